/*
 * Shows the image files that resptr elements under one DOM node point to, as scaled and labelled
 * thumbnails stacked in one scrollable column. When the constructor gets a parent menu, it passes
 * the node selected in the parent's tree to getResources. getResources keeps only hrefs with an
 * image extension, loads each one through the Toolkit, waits for it on the shared MediaTracker and
 * stores it in the images map. displayImages then rebuilds the panel from that map. Resizing
 * changes imgScale and redraws from the same map without loading again, and exitApp clears the
 * parent's viewer field before the window goes away.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// Tool for viewing images according to content.
//

public class ResourceViewer extends JFrame implements ActionListener {

    JPanel screen = new JPanel();
    Container cp = getContentPane();
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    /**
     * Length in pixels that the longer side of each thumbnail is scaled to; 130 is not one of the
     * resize choices.
     */
    int imgScale = 130;
    MediaTracker tracker;
    /**
     * Maps each href string to its loaded Image; getResources fills it, displayImages reads it,
     * and it survives resizes.
     */
    HashMap images = new HashMap();
    
    // Parent menu
    GDMSMenu gdmsMenu = null;
    
    //...........................................................

    public ResourceViewer(GDMSMenu gdmsMenu) {
	
	setTitle("Resource Viewer");

	JMenuBar menuBar = new JMenuBar();
	setJMenuBar(menuBar);
	
	JButton button = new JButton("Close");
	button.addActionListener(this);
	menuBar.add(button);
	
	button = new JButton("Resize Images");
	button.addActionListener(this);
	menuBar.add(button);
	
	// Zero rows and one column lets the grid take any number of labels, one under another.
	screen.setLayout(new GridLayout(0, 1));
	JScrollPane iscrollPane = new JScrollPane(screen);

	cp.add(iscrollPane, BorderLayout.CENTER);
	
	tracker = new MediaTracker(this);
	
	// Display images if jTree parent.
	if (gdmsMenu != null) {
	    this.gdmsMenu = gdmsMenu;
	    // Only the main tree's current selection is shown; with no selection the screen stays
	    // empty.
	    TreePath path = gdmsMenu.tree.getSelectionPath();
	    if (path != null) {
		Node node = 
		    (Node)path.getLastPathComponent();
		getResources(node);
	    }
	}
    }
    //..........................................................

    // Display jTree resources.
    //
    public void getResources(Node node) { 
  	
	// Emptied first so the map holds only the images of the node now being shown.
	images.clear();
	URL imageUrl = null;
	
	Element elt = (Element)node;
	// Searches all descendants in document order, so a div shows every resptr below it at any
	// depth.
	NodeList resptrs = elt.getElementsByTagName("resptr");

	for (int k = 0; k < resptrs.getLength(); k++) {
	    Element resptr = (Element)resptrs.item(k);
	    String src = resptr.getAttribute("href");
	    if (src.equals("")) {
		continue;
	    }
	    
	    String name = 
		src.substring(src.lastIndexOf('/')+1, src.length());
	    if (!name.endsWith(".jpg") && 
		!name.endsWith(".JPG") &&
		!name.endsWith(".jpeg") &&
		!name.endsWith(".JPEG") &&
		!name.endsWith(".gif") &&
		!name.endsWith(".GIF")) {

		System.out.println("Non-Image File: " + name);
		continue;
	    }
	    
	    // Create image from URL.
	    try {
		imageUrl = new URL(src);
	    }
	    catch (MalformedURLException e) {
		System.out.println("Bad URL: " + e);
		continue;
	    }

	    // Load image.
	    Image image = toolkit.getImage(imageUrl);
	    // All images share ID 1, so each wait also covers images added before. An image that
	    // fails is taken out again so it marks no later image.
	    tracker.addImage(image, 1);

	    // Wait for image load.
	    try {
		// Blocks until every image registered under ID 1 has finished loading or failed.
		tracker.waitForID(1);
		if (tracker.isErrorID(1)) {
		    System.out.println("Image error.");
		    tracker.removeImage(image);
		}
	    }
	    catch (java.lang.InterruptedException e) {
		System.out.println("MediaTracker error: " + e);
	    }
	    if (image == null) {
		System.out.println("Null Image: " + name);
		return;
	    }
	    // Keyed by href, so the same file name from two paths keeps both images.
	    images.put(src, image);
	}
	displayImages();
    }
    //..........................................................

    // Display images in side range.
    //
    public void displayImages() {

	// Clear panel before display, so nothing loaded leaves it empty.
	screen.removeAll();
	screen.repaint();

	if (images.isEmpty()) {
	    System.out.println("Nothing to display.");
	    return;
	}

	// Collect and display all images.
	String name = null;
	Image image = null;
	Image scaledImg = null;
	
	// Create scaled labels for each image.
	Iterator it = images.keySet().iterator();
	while (it.hasNext()) {
	    name = (String)it.next();
	    image = (Image)images.get(name);

	    int oWidth = image.getWidth(this);
	    int oHeight = image.getHeight(this);

	    // Scale the longer side to imgScale.
	    if (oWidth > oHeight) {
		// Passing -1 for one side keeps the aspect ratio, e.g. 400x300 at scale 130 becomes 130
		// wide and about 98 high; a square image takes the else branch and is scaled by height.
		scaledImg = image.getScaledInstance(imgScale, -1, 
						 Image.SCALE_FAST);
	    }
	    else {
		scaledImg = image.getScaledInstance(-1, imgScale, 
						 Image.SCALE_FAST);
	    }

	    ImageIcon icon = new ImageIcon(scaledImg);
	    // Shows the file name and the unscaled size, e.g. "b.JPG, 400x300".
	    String labeltxt = name.substring(name.lastIndexOf('/')+1) + ", " + oWidth +"x" + oHeight;
	    JLabel label = new JLabel(labeltxt, icon, JLabel.CENTER);
	    label.setVerticalTextPosition(JLabel.BOTTOM);
	    label.setHorizontalTextPosition(JLabel.CENTER);
	    screen.add(label);
	}
	// Lays the content pane out again so the newly added labels appear.
	cp.validate();

    } // end displayImages()
    //..........................................................

    // Exit from App.
    //
    public void exitApp() {
	if (gdmsMenu != null) {
	    // Lets the parent menu see that no viewer is open.
	    gdmsMenu.viewer = null;
	}
	this.dispose();
	// Only a viewer started from main, with no parent, ends the JVM.
	if (gdmsMenu == null) {
	    System.exit(0);
	}
    }
    
    //..........................................................

    // Checks for menu events.
    //
    public void actionPerformed(ActionEvent evt) {

	String evtStr = evt.getActionCommand();

	if (evtStr.equals("Exit") ||
	    evtStr.equals("Close")) {
	   
	    exitApp();
	}
	else if (evtStr.equals("Resize Images")) { 
	    
	    // Menu selection for image size.
	    Object[] sizes = { "80", "100" , "120", "140", "160" };

	    // Preselects the current scale if it is in the list, otherwise "120"; at the starting
	    // scale of 130 the dialog opens on "120".
	    Object init = sizes[2];
	    int len = sizes.length;
	    for (int k = 0; k < len; k++) {
		if (Integer.parseInt((String)sizes[k]) == imgScale) {
		    init = sizes[k];
		}
	    }

	    String newSize = (String)
		JOptionPane.showInputDialog(null, "Choose Size",
					    "Image Size", 
					    JOptionPane.INFORMATION_MESSAGE, 
					    null, sizes, init);
	    // A null result means the dialog was cancelled and the scale stays as it is.
	    if (newSize != null) {
		imgScale = Integer.parseInt(newSize);
		displayImages();
	    }
	}
    }
    //..........................................................

    // Test Routine.
    //
    public static void main(String [] args) {
	
	ResourceViewer rview = new ResourceViewer(null);
	// Closing the window is handled by the listener below, which ends the JVM.
	rview.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	rview.addWindowListener(
				new WindowAdapter() {
					public void 
					    windowClosing(WindowEvent e) {
						System.exit(0);
					    }
				    }
				);
	rview.pack();
	rview.setLocation(650, 100);
	rview.setSize(300, 300);
	rview.setVisible(true);
    }
    //............................................................

}
