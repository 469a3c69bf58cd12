import java.awt.BorderLayout;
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
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// Tool for sorting image resources according to content.
//
public class ResourceSorter extends JPanel implements ActionListener,
    TreeSelectionListener  {

    JPanel srcPane = new JPanel();
    JPanel imageScreen = new JPanel();

    Toolkit toolkit = Toolkit.getDefaultToolkit();
    int imgWidth = 130;
    MediaTracker tracker;
    Vector labelList = new Vector();
    
    JList resList = null;
    JTree srcTree;
    HashMap images = new HashMap();
    HashMap resources = new HashMap();
    
    boolean link = true;
    
    // Parent menu
    GDMSMenu gdmsMenu = null;
    
    // TreeView components
    DomTreeModel treeModel = null;

    String idref = null;
    Node resNode = null;
    
    //...........................................................

    public ResourceSorter(GDMSMenu gdmsMenu) {
	
	setLayout(new BorderLayout());

	JMenuBar menuBar = new JMenuBar();
	add(menuBar, BorderLayout.NORTH);
	
	AbstractButton button = new JButton("Close");
	button.addActionListener(this);
	menuBar.add(button);
	
	button = new JButton("Resize Images");
	button.addActionListener(this);
	menuBar.add(button);
	
	button = new JButton("Link Resource");
	button.addActionListener(this);
	menuBar.add(button);
	
	button = new JButton("Move Resource");
	button.addActionListener(this);
	menuBar.add(button);
	
	imageScreen.setLayout(new GridLayout(0, 1));
	JScrollPane iscrollPane = new JScrollPane(imageScreen);

	add(new JScrollPane(srcPane), BorderLayout.CENTER);
	add(iscrollPane, BorderLayout.EAST);
	srcPane.setBorder(BorderFactory.createTitledBorder(
			     "Resource Source"));
	
	// Fill initial display area.
	JLabel label = new JLabel("   Resource Display Area");
	imageScreen.add(label);
	// This panel is the image observer for loads waited on in getResource.
	tracker = new MediaTracker(this);
	
	// Display jTree if jTree parent.
	if (gdmsMenu != null) {
	    this.gdmsMenu = gdmsMenu;
	    // Needs gdmsMenu set first because openDoc reads its domTree.
	    openDoc();
	}
    }
    //..........................................................

    // Load jTree Document.
    //
    public void openDoc() { 
	
	// Obtain treeModel from parent.
	treeModel = gdmsMenu.domTree.treeModel;

	// Create JTree.
	srcTree = new JTree(treeModel);
	DomTreeCellRenderer renderer = new DomTreeCellRenderer();
	srcTree.setShowsRootHandles(true);
	srcTree.putClientProperty("JTree.lineStyle", "Angled");
	srcTree.getSelectionModel().setSelectionMode
	    (TreeSelectionModel.SINGLE_TREE_SELECTION);
	srcTree.addTreeSelectionListener(this);
	srcTree.setCellRenderer(renderer);
	srcTree.setEditable(false);
	// Each call adds another tree; clearResources removes them.
	srcPane.add(srcTree);

	validate();
    }
    //..........................................................

    // Close jTree Document.
    //
    public void closeDoc() { 

	// Empties both panes, then the placeholder label is added back.
	clearResources();

	// Fill display area.
	JLabel label = new JLabel("   Resource Display Area");
	imageScreen.add(label);

	treeModel = null;
	validate();
    }
    //..........................................................

    // Clear new Resource Sorter jTree
    //
    public void clearResources() { 

	srcPane.removeAll();
	srcPane.repaint();

	imageScreen.removeAll();
	imageScreen.repaint();
	
	labelList.clear();
	resources.clear();
	images.clear();
	idref = null;
	resNode = null;
    }
    //..........................................................

    // Display selected jTree resource; returns its id if it
    // references at least one image file, otherwise null.
    //
    public String getResource(Element division) { 
  	
	// Clearing first means a res with no images leaves the map, and so the panel, empty.
	images.clear();
	URL imageUrl = null;
	String name = null;
	String resId = null;
	
	String id = division.getAttribute("id");
	NodeList resptrs = division.getElementsByTagName("resptr");

	for (int k = 0; k < resptrs.getLength(); k++) {
	    Element resptr = (Element)resptrs.item(k);
	    String src = resptr.getAttribute("href");
	    if (src.equals("")) {
		continue;
	    }
	    
	    // Keeps only the text after the last '/', so "a/b/pic.gif" gives "pic.gif"; with no '/'
	    // the index is -1 and the whole href is kept.
	    name = src.substring(src.lastIndexOf('/')+1, src.length());
	    // Only these six suffixes count as images, so a mixed-case name such as ".Jpg" is skipped.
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
	    // Every image shares tracker ID 1, so waitForID also waits again on images added by
	    // earlier calls. An image that fails is taken out again so it marks no later image.
	    tracker.addImage(image, 1);

	    // Wait for image load.
	    try {
		tracker.waitForID(1);
		if (tracker.isErrorID(1)) {
		    System.out.println("Image error.");
		    tracker.removeImage(image);
		    continue;
		}
	    }
	    catch (java.lang.InterruptedException e) {
		System.out.println("MediaTracker error: " + e);
	    }
	    if (image == null) {
		System.out.println("Null Image: " + name);
	    }
	    else {
		// Keyed by href, so two files of the same name in different folders are both kept.
		images.put(src, image);
	    }
	    // Set only once an image loads, so a res with no loadable images returns null and
	    // disables linking.
	    resId = id;
	}
	
	displayImages();
	return resId;
    }
    //..........................................................

    // Display images in side range.
    //
    public void displayImages() {

	// Clear panel before display, so nothing loaded leaves it empty.
	imageScreen.removeAll();
	imageScreen.repaint();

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

	    // These may be -1 if the image has not finished loading, and the label then shows "-1x-1".
	    int oWidth = image.getWidth(this);
	    int oHeight = image.getHeight(this);

	    // Width is fixed at imgWidth and -1 keeps the aspect ratio, so tall images can grow very
	    // high.
	    scaledImg = image.getScaledInstance(imgWidth, -1, 
					     Image.SCALE_FAST);

	    ImageIcon icon = new ImageIcon(scaledImg);
	    String labeltxt = name.substring(name.lastIndexOf('/')+1) + ", " + oWidth +"x" + oHeight;
	    JLabel label = new JLabel(labeltxt, icon, JLabel.CENTER);
	    label.setVerticalTextPosition(JLabel.BOTTOM);
	    label.setHorizontalTextPosition(JLabel.CENTER);
	    imageScreen.add(label);
	}

	validate();

    } // end displayImages()
    //..........................................................

    // Checks for menu events.
    //
    public void actionPerformed(ActionEvent evt) {
	String evtStr = evt.getActionCommand();

	if (evtStr.equals("Exit") ||
	    evtStr.equals("Close")) {

	    // gdmsMenu is null when built from main, where closing the window ends the run.
	    if (gdmsMenu != null) gdmsMenu.closeResourceMenu();
	}
	else if (evtStr.equals("Open Document")) {
	    openDoc();
	}
	else if (evtStr.equals("Close Document")) { 
	    closeDoc();
	}
	else if (evtStr.equals("Change Image Size") ||
		 evtStr.equals("Resize Images")) { 

	    // Menu selection for image size.
	    Object[] sizes = { "100" , "120", "140", "160", 
			       "180" };
	    
	    String newSize = (String)
		JOptionPane.showInputDialog(null, "Choose Size",
					    "Image Size", 
					    JOptionPane.INFORMATION_MESSAGE, 
					    null, sizes, sizes[2]);
	    if (newSize != null) {
		// Safe to parse because the dialog only offers the fixed size strings.
		imgWidth = Integer.parseInt(newSize);
		displayImages();
	    }
	}
	else if (evtStr.equals("Link Resource")) {

	    // Use copy/pate in main jTree.
	    if (idref == null) {
		// idref is set only by a res selection that had at least one image.
		displayDialog("Please select a Resource source.");
		return;
	    }

	    // Obtain targeted jTree node.
	    TreePath tPath = gdmsMenu.tree.getSelectionPath();
	    if (tPath == null) {
		displayDialog("Please select a destination in " + 
			      "main tree.");
		return;
	    }
	    
	    // Insert reference in selected resgrp.
	    Node resgrp = (Node)tPath.getLastPathComponent();
	    if (resgrp.getNodeName().equals("resgrp")) {
		gdmsMenu.domTree.linkRes(idref, resgrp);
	    }
	    // Retrieve the single resgrp child or create new one.
	    else if (resgrp.getNodeName().equals("div")) {
		NodeList children = 
		    ((Element)resgrp).getElementsByTagName("resgrp");
		int length = children.getLength();
		// getElementsByTagName searches all descendants, so nested resgrps also count towards this
		// limit.
		if (length > 1) {
		    displayDialog("Please select resgrp.");
		    return;
		}
		Node node = null;
		if (length == 1)
		    node = children.item(0);
		else if (length == 0) {
		    // Only when the div has no resgrp; the new one becomes the target.
		    node = gdmsMenu.domTree.createResgrp(resgrp);
		}

		gdmsMenu.domTree.linkRes(idref, node);
	    }
	    else {	
		displayDialog("Please select a resgrp or div.");
	    }
	}
	else if (evtStr.equals("Move Resource")) {
	    
	    // Use cut/pate in main jTree.
	    if (idref == null) {
		displayDialog("Please select a Resource source.");
		return;
	    }

	    // Obtain targeted jTree node.
	    TreePath tPath = gdmsMenu.tree.getSelectionPath();
	    if (tPath == null) {
		displayDialog("Please select a destination in " + 
			      "main tree.");
		return;
	    }
	    
	    // Move resource to selected resgrp.
	    Node resgrp = (Node)tPath.getLastPathComponent();
	    if (resgrp.getNodeName().equals("resgrp")) {
		// Moves resNode, not idref, so this also works after a later non-res selection that showed
		// the dialog.
		gdmsMenu.domTree.moveRes(resNode, resgrp);
	    }
	    // Retrieve resgrp child or create new one.
	    else if (resgrp.getNodeName().equals("div")) {
		NodeList children = 
		    ((Element)resgrp).getElementsByTagName("resgrp");
		int length = children.getLength();
		if (length > 1) {
		    displayDialog("Please select resgrp.");
		    return;
		}
		Node node = null;
		if (length == 1)
		    node = children.item(0);
		else if (length == 0) {
		    node = gdmsMenu.domTree.createResgrp(resgrp);
		}
		gdmsMenu.domTree.moveRes(resNode, node);
	    }
	    else {	
		displayDialog("Please select a resgrp or div.");
	    }
	}
    }
    //..........................................................

    // Checks for jTree events.
    //
    public void valueChanged(TreeSelectionEvent event) {

	TreePath path = event.getNewLeadSelectionPath();

	// Display resource associated with selected jTree node.
	if (path != null) {
	    Node treeNode = 
		(Node)path.getLastPathComponent();
	    // Any other node shows a dialog but leaves the last resource selection in place.
	    if (treeNode.getNodeName().equals("res")) {
		resNode = treeNode;
		// Stores null when the res has no images, which blocks Link Resource.
		idref = getResource((Element) resNode);
	    }
	    else {
		displayDialog("Please select Resource.");
	    }
	}	
    }
    //..........................................................
    
    // Display message dialog.
    //
    public void displayDialog(String message) {
	JOptionPane.showMessageDialog(null, message);
    }
    //..........................................................

    // Display input dialog.
    //
    public String displayInputDialog(String message) {
	
	// Returns the dialog text unchanged; null means cancelled.
	return JOptionPane.showInputDialog(message);
    }
    //..........................................................

    // Test Routine.
    //
    public static void main(String [] args) {

	JFrame frame = new JFrame("Resource Sorter");
	// With a null menu no tree is built, so only the buttons that need no document work.
	ResourceSorter rsorter = new ResourceSorter(null);
	frame.getContentPane().add(rsorter);
	// Closing is handled by the listener below, which ends the process.
	frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	frame.addWindowListener(
				new WindowAdapter() {
					public void 
					    windowClosing(WindowEvent e) {
						System.exit(0);
					    }
				    }
				);
	frame.pack();
	frame.setLocation(650, 100);
	frame.setSize(500, 500);
	frame.setVisible(true); 
    }
    //............................................................

}
