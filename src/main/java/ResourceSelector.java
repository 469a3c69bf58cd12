/*
 * Swing panel that reads a directory listing from an http URL or a local directory and sorts the
 * linked file names into all, image and non-image lists. It shows the selected images as scaled
 * thumbnail buttons. Clicking a thumbnail attaches that image's URL to the node selected in the
 * GDMSMenu tree, either through an InputTemplate form or by queuing it in fileTitles until Save or
 * Close writes the queue with addResourceList. Control enters through actionPerformed: Location or
 * Browse calls getFiles then displayImageFilesList, Display Images calls displayImages and
 * getImage, and a thumbnail click picks a target node and a template or the queue. getFiles must
 * run first, because it sets baseUrl and the file vectors that every later step reads.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import org.w3c.dom.Node;

/**
 * The panel is the listener for every menu item, button, text field and thumbnail it creates, so
 * actionPerformed tells them apart only by action command; a thumbnail's command is its caption,
 * which no named command matches, so thumbnails reach the final else branch.
 */
public class ResourceSelector extends JPanel
                              implements ActionListener {
   
   
  /**
   * Holds a directory path or an http URL; pressing Enter fires the "Location" command, which
   * loads it.
   */
  JTextField location = new JTextField("", 30);
  /**
   * Shows one of the three file-name lists at a time, on the west side.
   */
  JPanel listPane = new JPanel();
  /**
   * Thumbnail grid, two buttons per row.
   */
  JPanel screen = new JPanel();
  JMenu shortcutMenu, modeMenu;
  JButton closeButton, saveButton, displayButton, browseButton;
  Toolkit toolkit = Toolkit.getDefaultToolkit();
  /**
   * Length in pixels of a thumbnail's longer side; Resize Images sets it to 80, 100, 120, 140 or
   * 160.
   */
  int imgScale = 130;
  /**
   * Lets getImage block until an image has loaded, so that its real width and height are known;
   * every image is registered under ID 1.
   */
  MediaTracker tracker;
  /**
   * Set by getFiles; an image URL is this string with a file name appended, so for http it always
   * ends with a slash.
   */
  URL baseUrl = null;
  /**
   * Every accepted href; imgFiles and miscFiles split the same names by extension.
   */
  Vector allFiles = new Vector();
  Vector imgFiles = new Vector();
  Vector miscFiles = new Vector();
  /**
   * Set only by displayImageFilesList; displayImages reads its selection, and openTemplate and
   * closeTemplate toggle it.
   */
  JList imgList = null;
  /**
   * One of "image", "all" or "misc", matching the list shown; thumbnails are displayed, and clicks
   * on them handled, only in "image".
   */
  String mode = "image";
  
  /**
   * Image URL to resource title, with a null title for entries aimed at res or resptrgrp nodes;
   * filled by thumbnail clicks when no template file is set, and emptied after a successful Save.
   */
  HashMap fileTitles = new HashMap();
  /**
   * False while fileTitles holds entries not yet written; Close then asks before dropping them.
   */
  boolean saved = true;
  GDMSMenu gdmsMenu = null;
  /**
   * Tree node chosen at the last thumbnail click or Create New Resgrp; Save and Close write the
   * queue under it.
   */
  Node targetNode = null;
  String targetName = null;
  /**
   * Last resource name typed, offered as the default in the next name prompt.
   */
  String title = null;
  /**
   * "res" or "resptr": the kind of form the current template was built for, which decides whether
   * a hidden template can be reused.
   */
  String templateType = null;
  JFrame template = null;
  InputTemplate inputTemplate = null;

  /**
   * The menu may be null, as in main; button and item labels double as the action commands tested
   * in actionPerformed.
   */
  public ResourceSelector(GDMSMenu menu) {
    if(menu != null) gdmsMenu = menu;
    setLayout(new BorderLayout());
    JMenuBar menubar = new JMenuBar();
    shortcutMenu = new JMenu("Shortcuts");
    JMenuItem newCatalog = new JMenuItem("Create New Catalog");
    newCatalog.addActionListener(this);
    shortcutMenu.add(newCatalog);
    JMenuItem newResgrp = new JMenuItem("Create New Resgrp");
    newResgrp.addActionListener(this);
    shortcutMenu.add(newResgrp);
    menubar.add(shortcutMenu);
    modeMenu = new JMenu("Mode");
    JMenuItem allFilesItem = new JMenuItem("All Files");
    allFilesItem.addActionListener(this);
    modeMenu.add(allFilesItem);
    JMenuItem imgFilesItem = new JMenuItem("Image Files");
    imgFilesItem.addActionListener(this);
    modeMenu.add(imgFilesItem);
    JMenuItem miscFilesItem = new JMenuItem("Non-Image Files");
    miscFilesItem.addActionListener(this);
    modeMenu.add(miscFilesItem);
    menubar.add(modeMenu);
    closeButton = new JButton("Close");
    closeButton.addActionListener(this);
    menubar.add(closeButton);
    saveButton = new JButton("Save");
    saveButton.addActionListener(this);
    // Save stays disabled until a thumbnail click queues something.
    saveButton.setEnabled(false);
    menubar.add(saveButton);
    displayButton = new JButton("Display Images");
    displayButton.addActionListener(this);
    menubar.add(displayButton);
    JButton scaleButton = new JButton("Resize Images");
    scaleButton.addActionListener(this);
    menubar.add(scaleButton);
    JButton pasteURL = new JButton("Paste URL");
    pasteURL.addActionListener(this);
    menubar.add(pasteURL);

    JPanel containPanel = new JPanel();
    containPanel.add(new JLabel("Directory or URL: "));
    // Gives Enter in the field its own command, distinct from any button label.
    location.setActionCommand("Location");
    containPanel.add(location);
    browseButton = new JButton("Browse Local Files");
    browseButton.addActionListener(this);
    containPanel.add(browseButton);

    JPanel topPanel = new JPanel();
    // One column with any number of rows, so the menu bar sits above the path row.
    topPanel.setLayout(new GridLayout(0,1));
    topPanel.add(menubar);
    topPanel.add(containPanel);
    add(topPanel, BorderLayout.NORTH);
    add(new JScrollPane(listPane), BorderLayout.WEST);
    screen.setLayout(new GridLayout(0,2));
    add(new JScrollPane(screen), BorderLayout.CENTER);
    location.addActionListener(this);
    tracker = new MediaTracker(this);
  }
  
  /**
   * Clears the lists and panes, then reads the whole listing before parsing it, so a read failure
   * shows a dialog and leaves all three vectors empty.
   */
  public void getFiles(String urlname) {
    URL url = null;
    StringBuffer line = new StringBuffer();
    String text;

    allFiles.clear();
    imgFiles.clear();
    miscFiles.clear();
    listPane.removeAll();
    screen.removeAll();
    try {
      if(urlname.startsWith("http")) {
        // The trailing slash lets file names be appended directly to baseUrl.
        if(!urlname.endsWith("/")) urlname += "/";
        url = new URL(urlname);
        baseUrl = url;
      } else {
        File dir = new File(urlname);
        // For an existing directory File.toURL returns a file URL ending in a slash, which keeps
        // the appending rule the same as for http.
        url = dir.toURL();
        baseUrl = url;
      }

      // The whole response is read one byte at a time and each byte is cast to a char, so only
      // single-byte text decodes correctly.
      InputStream in = url.openConnection().getInputStream();
      int ch = 0;
      while((ch = in.read()) != -1) {
        line.append((char) ch);
      }
      in.close();
      // The file URL handler lists a directory as plain names, one a line; each becomes the
      // anchor an http listing would give.
      if(url.getProtocol().equals("file"))
        line = new StringBuffer(line.toString().replaceAll("(?m)^(.+)$", "<a href=\"$1\">"));
     
      // Splitting on angle brackets makes each tag's inside one token, e.g. <a href="cat.jpg">
      // yields the token a href="cat.jpg".
      StringTokenizer st = new StringTokenizer(line.toString(),"<>");
      while(st.hasMoreTokens()) {
        text = st.nextToken();
        // Look for file name
        if(text.startsWith("A HREF") || text.startsWith("a href")) {
          // Files not directories; an href not in double quotes is skipped.
          if(text.indexOf('.') != -1 && text.indexOf(':') == -1 && text.indexOf('\"') != text.lastIndexOf('\"')) {
            // The href value is taken between the first pair of double quotes after the tag name.
            String fname = text.substring(text.indexOf('\"')+1);	
            String href = fname.substring(0,fname.indexOf('\"'));
            allFiles.addElement(href);
            // The extension test is case-sensitive on the listed forms only, so "cat.Jpg" goes to
            // miscFiles.
            if(href.endsWith(".jpg") || href.endsWith(".JPG") ||
               href.endsWith(".jpeg") || href.endsWith(".JPEG") ||
               href.endsWith(".gif") || href.endsWith(".GIF"))
              imgFiles.addElement(href);
            else
              miscFiles.addElement(href);
          }
        }
      }
    } catch (MalformedURLException e) {
      System.out.println("Bad URL: " + e);
      displayDialog("Bad URL: " + e);
    } catch (IOException e) {
      System.out.println(e);
      displayDialog("Cannot read " + urlname + ": " + e);
    }
  }

  /**
   * Like the other two list methods, does nothing when its vector is empty, so the pane keeps
   * whatever it showed before.
   */
  public void displayAllFilesList() {
    if(allFiles.isEmpty()) return;
    JList list = new JList(allFiles);
    listPane.removeAll();
    listPane.repaint();
    listPane.setBorder(BorderFactory.createTitledBorder("All Files"));
    listPane.add(list);
    validate();
  }

  public void displayImageFilesList() {
    if(imgFiles.isEmpty()) return;
    // Kept in a field, unlike the other lists, because displayImages and the template methods need
    // it later.
    imgList = new JList(imgFiles);
    listPane.removeAll();
    listPane.repaint();
    listPane.setBorder(BorderFactory.createTitledBorder("Image Files"));
    listPane.add(imgList);
    validate();
  }

  public void displayMiscFilesList() {
    if(miscFiles.isEmpty()) return;
    JList list = new JList(miscFiles);
    listPane.removeAll();
    listPane.repaint();
    listPane.setBorder(BorderFactory.createTitledBorder("Misc Files"));
    listPane.add(list);
    validate();
  }

  public void clearImages() {
    screen.removeAll();
    screen.repaint();
  }

  /**
   * Each button's listener is this panel, so clicking a thumbnail arrives in actionPerformed with
   * its caption as the command.
   */
  public void displayImages() {
    if(imgFiles.isEmpty()) return;
    screen.removeAll();
    screen.repaint();
    Object[] selected = imgList.getSelectedValues();
    if(selected.length == 0) {
        displayDialog("No image files selected.");
        return;
    }
    JButton button;
    for (int i = 0, n = selected.length; i < n; i++) {
      try {
        String imgname = (String) selected[i];
        URL url = new URL(baseUrl.toString() + imgname);
        button = getImage(url, imgname);
        button.addActionListener(this);
        screen.add(button);
      } catch (MalformedURLException e) {
        System.out.println("Bad URL: " + e);
      }
    }
    validate();
  }
  
  /* Get a button with scaled image icon */
  public JButton getImage(URL url, String imgname) {
      // toolkit.getImage returns before the image loads; the wait below is what makes getWidth and
      // getHeight return real sizes.
      Image fullImg = toolkit.getImage(url);
      tracker.addImage(fullImg, 1);
      // Wait to download image 
      try {
        tracker.waitForID(1);
        if(tracker.isErrorID(1)) System.out.println("Image error.");
      } catch (InterruptedException e) {
        System.out.println("MediaTracker error: " + e);
      }
      if(fullImg == null) {
          System.out.println("Null Image: " + imgname);
          return null;
      }
      int width = fullImg.getWidth(this);
      int height = fullImg.getHeight(this);
      Image scaledImg;
      // The longer side becomes imgScale and -1 keeps the aspect ratio: at 130, a 400x200 image
      // becomes 130x65 and a 200x400 one 65x130.
      if(width > height)
          scaledImg = fullImg.getScaledInstance(imgScale, -1, Image.SCALE_FAST);
      else
          scaledImg = fullImg.getScaledInstance(-1, imgScale, Image.SCALE_FAST);
      ImageIcon icon = new ImageIcon(scaledImg);
      // actionPerformed recovers the file name as the text before the first comma of this caption.
      String caption = imgname + ", " + width + "x" + height;
      JButton button = new JButton(caption, icon);
      button.setVerticalTextPosition(AbstractButton.BOTTOM);
      button.setHorizontalTextPosition(AbstractButton.CENTER);
      return button;
  }
  
//displays a message in a dialog box
  public void displayDialog(String message){
  	JOptionPane.showMessageDialog(null, message);
  }
  
  //displays an input dialog to get a value and returns value
  public String displayInputDialog(String prompt){
  	//null if the user hits cancel, do error check on the string returned
  	return JOptionPane.showInputDialog(prompt);
  }
  
  //creates a template frame to insert info
  public void createTemplate(String url, Object bt){
  	   	
  	// The frame is shown before the form is built, so a failed build disposes an already visible
  	// frame.
  	template = new JFrame("Input Template");
  	template.pack();
    template.setLocation(800, 100);
    template.setSize(470, 600);
    template.setVisible(true);
    
    // The form gets this panel, the menu, the target node, the template type, the image URL and
    // the clicked button.
    inputTemplate = new InputTemplate(this, gdmsMenu, gdmsMenu.templateFile, targetNode, templateType, url, bt);
    // A template file that could not be read gives no form: close the frame and build anew next time.
    if (inputTemplate.doc == null) { disposeTemplate(); template = null; return; }
    template.getContentPane().add(inputTemplate, BorderLayout.CENTER);
   
    // Closing goes through disposeTemplate so that the selector controls and the tree are always
    // re-enabled.
    template.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
  	template.addWindowListener(new WindowAdapter() {
  		public void windowClosing(WindowEvent e) {
  			disposeTemplate();      	  		
  		}
  	});
  	
  	template.validate();
  	openTemplate();
  }
  
  //disables the selector controls while the template is open
  public void openTemplate(){
  	// Save and the thumbnail buttons are left enabled; closeTemplate undoes exactly these calls.
  	shortcutMenu.setEnabled(false);
  	modeMenu.setEnabled(false);
  	closeButton.setEnabled(false);
  	displayButton.setEnabled(false);
  	location.setEnabled(false);
  	browseButton.setEnabled(false);
  	imgList.setEnabled(false);
  }
  
  //re-enables the selector controls once the template is closed
  public void closeTemplate(){
  	shortcutMenu.setEnabled(true);
  	modeMenu.setEnabled(true);
  	closeButton.setEnabled(true);
  	displayButton.setEnabled(true);
  	location.setEnabled(true);
  	browseButton.setEnabled(true);
  	imgList.setEnabled(true);
  }
    
  //disposes of the template, reenables the main frame
  public void disposeTemplate(){
  	// template stays non-null after dispose, so a later click of the same type can re-show it
  	// through updateTemplate instead of building a new one.
  	if(template != null) {
  		template.dispose();
		//reenable the tree
      	gdmsMenu.tree.setEnabled(true);
  	}
  	closeTemplate();
  }
  
  public void actionPerformed(ActionEvent event) {
    String command = event.getActionCommand();
    
    // Yes closes the panel only if saving succeeds; No closes and discards the queue; Cancel or
    // dismissing the dialog matches no case and leaves the panel open.
    if(command.equals("Exit") || command.equals("Close")) {
    	if (!saved) {
    		int response = JOptionPane.showConfirmDialog(null, "There are unsaved images. Save Images?");
    		switch (response){
    			case JOptionPane.YES_OPTION:
    				if (!gdmsMenu.domTree.addResourceList(targetNode, fileTitles)){
    					displayDialog("There was an error saving images.");
    				}else{
    					gdmsMenu.closeResourceMenu();
    				}
    				break;
    			case JOptionPane.NO_OPTION:
    				gdmsMenu.closeResourceMenu();
    				break;
    		} 
    	}
    	else if (gdmsMenu != null) {
    		gdmsMenu.closeResourceMenu();
    	}
    }	   		  		  	
    else if(command.equals("Save")){
    	if(gdmsMenu == null || gdmsMenu.doc == null) {
    		displayDialog("There is no open project.\nPlease open an existing project or start a new project.");
    	}
    	else if (fileTitles.isEmpty()) {
    		displayDialog("No images have been selected to save.");
    	}
    	else if (gdmsMenu != null && targetName != null){  		
    		if (gdmsMenu.domTree.addResourceList(targetNode, fileTitles)){
    			saved = true;
    			saveButton.setEnabled(false);
    			// Re-enables the tree that the thumbnail click disabled while entries were queued.
    			gdmsMenu.tree.setEnabled(true);
    			fileTitles.clear();
    		}else{
    			 System.out.println("Save Resource Error");
    		}
    	}
    }
    else if(command.equals("Create New Catalog")) {
    	if(gdmsMenu.doc == null) {
    		displayDialog("Please create or open a project in main window.");
    		return;
    	}
    	String name = displayInputDialog("Please give new Catalog name. ");
        if (name != null && !name.equals("")) {
        	Node newNode = gdmsMenu.domTree.createCatalog(name);
        	// Selecting the new catalog makes it the target of the next thumbnail click.
        	Object[] nodePathArray = gdmsMenu.domTree.treeModel.getPathToRoot(newNode);
        	TreePath nodePath = new TreePath(nodePathArray);
        	gdmsMenu.tree.setSelectionPath(nodePath);
        }
    }
    	
    else if(command.equals("Create New Resgrp")) {
    	TreePath path;
    	path = gdmsMenu.tree.getSelectionPath();
    	if (path == null) {
    		displayDialog("Please select a division (div) to add resgrp.");
    		return;
    	}
    	targetNode = (Node)path.getLastPathComponent();
    	targetName = targetNode.getNodeName();
    	// A resgrp may only be created under a div; any other selected node gets a dialog.
    	if (targetName.equals("div") == true){
    		Node newNode = gdmsMenu.domTree.createResgrp(targetNode);
        	Object[] nodePathArray = gdmsMenu.domTree.treeModel.getPathToRoot(newNode);
    		TreePath nodePath = new TreePath(nodePathArray);
    		gdmsMenu.tree.setSelectionPath(nodePath);
    	}
    	else{
    		displayDialog("Please select a division (div) to add resgrp.");
    	}
    }
    else if(command.equals("Paste URL")){
    	Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    	// Get the text content from the clipboard. 
      	Transferable contents = clipboard.getContents(this);
      	try {
       		// Only fills the field; loading still needs Enter in it. Clipboard content that is not
       		// text fails here and is only printed.
       		String urlText = (String)contents.getTransferData(DataFlavor.stringFlavor);
       		location.setText(urlText);
	  	} catch(Exception pasteErr) {
       		System.out.println("Paste error " + pasteErr);
	  	}
    }
    	
    else if(command.equals("Location")) {
      String textloc = location.getText();
      // An empty field is ignored and the current lists stay.
      if(!textloc.equals("")) {
        getFiles(textloc);
        displayImageFilesList();
        mode = "image";
      }
    } else if(command.equals("Browse Local Files")) {
      // Starts in the working directory and accepts only directories, since getFiles lists a
      // directory.
      JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      int returnVal = chooser.showOpenDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        String fname = chooser.getSelectedFile().toString();
        location.setText(fname);
        getFiles(fname);
        displayImageFilesList();
        mode = "image";
      }
    } else if(command.equals("All Files")) {
      displayAllFilesList();
      mode = "all";
    } else if(command.equals("Image Files")) {
      displayImageFilesList();
      mode = "image";
    } else if(command.equals("Non-Image Files")) {
      displayMiscFilesList();
      mode = "misc";
    } else if(command.equals("Display Images")) {
      if(mode.equals("image"))
        displayImages();
      else
        displayDialog("Please choose 'Mode/Image Files'.");
    } else if(command.equals("Resize Images")) {
      Object[] values = { "80", "100", "120", "140", "160" };
      // The default scale of 130 is not among the choices, so 120 is preselected until a listed
      // size has been chosen.
      Object selectedValue = values[2];
      int n = values.length;
      for(int i = 0; i < n; i++) {
        int num = Integer.parseInt((String) values[i]);
        if(num == imgScale) selectedValue = values[i];
      }
      String scale = (String) JOptionPane.showInputDialog(null, "Choose Size", "Image Size", JOptionPane.INFORMATION_MESSAGE, null, values, selectedValue);
      if(scale != null) {
        imgScale = Integer.parseInt(scale);
        // Rebuilds the thumbnails at the new size from the current selection.
        displayImages();
      }
    } else {
      Object source = event.getSource();
      if(source instanceof JButton) {
        if(mode.equals("image")) {
          // The extension may appear anywhere in the caption, so the whole "name, WxH" text is
          // searched.
          if(command.indexOf("jpg") != -1 || command.indexOf("JPG") != -1 ||
             command.indexOf("jpeg") != -1 || command.indexOf("JPEG") != -1 ||
             command.indexOf("gif") != -1 || command.indexOf("GIF") != -1) {
            if(gdmsMenu.doc == null) {
        		displayDialog("No project - please create or open a project.");
        		return;
            }
            TreePath path;
            path = gdmsMenu.tree.getSelectionPath();
            if (path == null) {
            	displayDialog("Please select a catalog, resource, resgrp or resptrgrp or create a new catalog (Choose: Shortcuts/Create New Catalog).");
            	return;
            }
            else {
            	targetNode = (Node)path.getLastPathComponent();
            	targetName = targetNode.getNodeName();
            	// The tree stays locked while the target matters; it is unlocked on a wrong node
            	// type, after Save, or when a cancelled or empty prompt leaves the queue empty.
            	gdmsMenu.tree.setEnabled(false);
            	
            	// Get filename from button label
            	String imgname = command.substring(0,command.indexOf(','));
            	//url <resptr>
            	String url = baseUrl.toString() + imgname;
            	
            	// A div never takes images directly; the user must pick or create a resgrp.
            	if (targetName.equals("div") == true){
            		displayDialog("Please select a resgrp or create a new resgrp (Choose: Shortcuts/Create New Resgrp).");
            		gdmsMenu.tree.setEnabled(true);
            	}
            	else if (!targetName.equals("cat") && !targetName.equals("resgrp")){
            		if (!targetName.equals("res") && !targetName.equals("resptrgrp")){
            			displayDialog("Wrong node type, please select a catalog,resource, resgrp or resptrgrp.");
            			gdmsMenu.tree.setEnabled(true);
            		}else{
            			if (gdmsMenu.templateFile != null){
            				// Template rules: none yet builds one; a visible one blocks; a hidden
            				// one of the same type is refilled and re-shown; a hidden one of the
            				// other type is replaced.
            				if (template == null){
            				  	templateType = "resptr";
            					createTemplate(url, source);
            				}else if(template.isShowing()){
            					displayDialog("A Template is already open - please close first.");
            				}else if (templateType.equals("resptr")){
            					inputTemplate.updateTemplate(targetNode, url, source);
            					template.setVisible(true);
            					openTemplate();
            				}else{
            					template = null;
            				  	templateType = "resptr";
            					createTemplate(url, source);
            				}
            			}
            			else{
            				// A null title marks this entry as a resptr, and the clicked button is
            				// disabled so the same image is not queued twice.
            				fileTitles.put(url, null);
            				((JButton)source).setEnabled(false);
            				saved = false;
            				saveButton.setEnabled(true);     				
            			}
            		}
            	}
            	//<res>
            	else{
            		// Same reuse rules as the resptr branch, for "res" templates.
            		if (gdmsMenu.templateFile != null){
            			if (template == null){
            				templateType = "res";
            				createTemplate(url, source);
            			}else if(template.isShowing()){
            				displayDialog("A Template is already open - please close first.");
            			}else if(templateType.equals("res")){
            				inputTemplate.updateTemplate(targetNode, url, source);
            				template.setVisible(true);
        					openTemplate();
            			}else{
            				template = null;
            			  	templateType = "res";
            				createTemplate(url, source);
            			}
            		}
            		else{
            			// Without a template file the resource name is asked for directly,
            			// prefilled with the last name entered.
            			String message = "Please give Resource name for " + imgname;
            			JOptionPane pane = new JOptionPane (message, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            			pane.setWantsInput(true);
            			// A cancelled earlier prompt leaves title as the uninitialized marker; it
            			// is reset so the prompt opens empty.
            			if (title == null || title.equals(JOptionPane.UNINITIALIZED_VALUE)){title = "";}
            			pane.setInitialSelectionValue(title);
            			(pane.createDialog(this, "Resource")).show();
            			title = (String)pane.getInputValue();
            			// getInputValue returns JOptionPane.UNINITIALIZED_VALUE when the dialog is
            			// cancelled or closed without input.
            			// With nothing queued, the tree is released again.
            			if (title.equals(JOptionPane.UNINITIALIZED_VALUE)){
            				if (fileTitles.isEmpty()) gdmsMenu.tree.setEnabled(true);
            				return;
            			}
            			else if (title != null && !title.equals("")) {
            				fileTitles.put(url, title);
            				((JButton)source).setEnabled(false);
            				saved = false;
            				saveButton.setEnabled(true);
            			}
            			else if (fileTitles.isEmpty()) gdmsMenu.tree.setEnabled(true);
            		}           		
            	}           	
            }                      
          }
        }
      } else
        System.out.println("Unrecognized action command.");
    }
  }
  
  /**
   * Runs the panel on its own with no menu, in a window that exits the program when closed.
   */
  public static void main(String[] args) {
    JFrame window = new JFrame("Resource Selector");
    ResourceSelector panel = new ResourceSelector(null);
    window.getContentPane().add(panel);
    window.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    window.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) { System.exit(0); }
    });
    window.pack();
    window.setLocation(500, 100);
    window.setSize(600, 700);
    window.setVisible(true);
  }
  
}
