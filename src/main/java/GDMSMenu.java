/*
 * Builds the tool's menu bar (Project, Modify, Add, Resources, Help and Template menus, a
 * template-name label and two combo boxes) and handles every menu command in actionPerformed by
 * matching the button's action command text. The open project is held in doc, domTree and tree,
 * and doc being null means no project is open, so most commands check it first. Ownership of the
 * GDMSTool edit pane is tracked by editPaneInUse and oldSelected. A command that puts a panel
 * there disables the tree, and cleanUp or closeResourceMenu must run afterwards to release it. The
 * combo boxes only set the validate and display flags.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

// GDMSMenu provides a menu frame for control of the GDMS Tool

public class GDMSMenu extends JPanel implements ActionListener, ItemListener {
   
   /**
    * Frame whose tree pane and edit pane this menu fills and clears.
    */
   GDMSTool gdmsTool;
   Schema schema;
   String stylesheet;
   /**
    * No items are added to addMenu here, and disableAddMenu removes whatever it holds each time it
    * runs.
    */
   JMenu addMenu, modifyMenu, resourceMenu;
   /**
    * Kept as a field so Cut, Copy and Paste can switch it on and off; it is enabled only while
    * cutPasteNode holds a node.
    */
   JMenuItem pasteItem;
   JLabel templateLabel;
   JComboBox xmlDisplay; 
   /**
    * Last opened or saved project file; saveFile preselects it in the save dialog.
    */
   File inFile;
   JTree tree;
   Document doc;
   DomTree domTree;
   JPanel editPanel;
   /**
    * selected is re-read from the tree by each command; a non-null oldSelected marks an open edit
    * session started by Edit or addNode, and only cleanUp clears it.
    */
   TreePath selected, oldSelected;
   /**
    * validate is handed to DomTree when a document is created or read, so changing it does not
    * affect the open document; editPaneInUse is true while a panel owns the edit pane.
    */
   boolean validate = false,
           display = false, editPaneInUse = false;
   /**
    * cutPasteNode holds the node from the latest Cut or Copy until a Paste succeeds; a new Cut or
    * Copy replaces it.
    */
   Node cutPasteNode = null, moveNode = null;
   /**
    * selector is set when the resource selector opens and cleared by closeResourceMenu; viewer is
    * non-null only while the viewer window exists.
    */
   ResourceSelector selector = null;
   ResourceViewer viewer = null;
   /**
    * Path chosen with Open Template File; it stays null until a file is approved and keeps its old
    * value when the dialog is cancelled.
    */
   String templateFile = null;
   /**
    * Counter appended by getID so ids made in the same millisecond still differ.
    */
   int idCount = 0;
   
   /**
    * Builds every menu and control in display order; actionPerformed dispatches on the item
    * labels, so a label must stay identical to the string it is compared with there.
    */
   public GDMSMenu(GDMSTool toolFrame, Schema gdmsSchema, String xslStylesheetFile) {
   
      gdmsTool = toolFrame;
      schema = gdmsSchema;
      stylesheet = xslStylesheetFile;
      
      // Build menu items
      setLayout(new BorderLayout());
      
      JMenuBar menuBar = new JMenuBar();
      add(menuBar, BorderLayout.NORTH);
         
      JMenuItem menuItem;
      JMenu menu = new JMenu("Project");
      menuBar.add(menu);
      
      menuItem = new JMenuItem("New");
      menuItem.addActionListener(this);
      menu.add(menuItem);
         
      menuItem = new JMenuItem("Open");
      menuItem.addActionListener(this);
      menu.add(menuItem);
      
      menuItem = new JMenuItem("Close");
      menuItem.addActionListener(this);
      menu.add(menuItem);
      
      menuItem = new JMenuItem("Save");
      menuItem.addActionListener(this);
      menu.add(menuItem);
   
      menuItem = new JMenuItem("Display");
      menuItem.addActionListener(this);
      menu.add(menuItem);
         
      menuItem = new JMenuItem("Exit");
      menuItem.addActionListener(this);
      menu.addSeparator();
      menu.add(menuItem);
   
      modifyMenu = new JMenu("Modify");
      menuBar.add(modifyMenu);
      // Disabled before its items are added; it stays disabled until enableModifyMenu is called,
      // and the Add and Resources menus start disabled the same way.
      disableModifyMenu();
      
      menuItem = new JMenuItem("Edit");
      menuItem.addActionListener(this);
      modifyMenu.add(menuItem);
         
      menuItem = new JMenuItem("Delete");
      menuItem.addActionListener(this);
      modifyMenu.add(menuItem);
         
      menuItem = new JMenuItem("Cut");
      menuItem.addActionListener(this);
      modifyMenu.add(menuItem);
         
      menuItem = new JMenuItem("Copy");
      menuItem.addActionListener(this);
      modifyMenu.add(menuItem);
   
      pasteItem = new JMenuItem("Paste");
      pasteItem.addActionListener(this);
      modifyMenu.add(pasteItem);
      // Paste starts disabled because nothing has been cut or copied yet.
      pasteItem.setEnabled(false);
   
      menuItem = new JMenuItem("Move Up");
      menuItem.addActionListener(this);
      modifyMenu.add(menuItem);
         
      menuItem = new JMenuItem("Move Down");
      menuItem.addActionListener(this);
      modifyMenu.add(menuItem);
   
      addMenu = new JMenu("Add");
      menuBar.add(addMenu);
      disableAddMenu();
      
      resourceMenu = new JMenu("Resources");
      menuBar.add(resourceMenu);
      disableResourceMenu();
   
      menuItem = new JMenuItem("Open Resource Selector");
      menuItem.addActionListener(this);
      resourceMenu.add(menuItem);
   
      menuItem = new JMenuItem("Open Resource Sorter");
      menuItem.addActionListener(this);
      resourceMenu.add(menuItem);
   
      menuItem = new JMenuItem("Open Resource Viewer");
      menuItem.addActionListener(this);
      resourceMenu.add(menuItem);  
   
      menu = new JMenu("Help");
      menuBar.add(menu);
      
      menuItem = new JMenuItem("GDMSTool Guide");
      menuItem.addActionListener(this);
      menu.add(menuItem);
      
      menuItem = new JMenuItem("GDMS DTD");
      menuItem.addActionListener(this);
      menu.add(menuItem);
   
      menuItem = new JMenuItem("About GDMSTool");
      menuItem.addActionListener(this);
      menu.add(menuItem);
      
      JMenu templateMenu = new JMenu("Template:");
      menuItem = new JMenuItem("Open Template File");
      menuItem.addActionListener(this);
      templateMenu.add(menuItem);  
   
      menuItem = new JMenuItem("Add Division Using Template");
      menuItem.addActionListener(this);
      templateMenu.add(menuItem);   
      menuBar.add(templateMenu);  
   
      // Shows "None" until a template file is chosen, then the file's name.
      templateLabel = new JLabel("None  ");
      templateLabel.setForeground(Color.magenta);
      menuBar.add(templateLabel);
   
      // The listener is added after the box is built, so no event fires for the initial first
      // item; that item matches validate starting as false.
      String[] currentValidate = { "Non-Validate", "Validate" };
      JComboBox valType = new JComboBox(currentValidate);
      valType.setMaximumSize(new Dimension(100, 50));
      valType.addItemListener(this);
      menuBar.add(valType);
   
      // The first item likewise matches display starting as false.
      String[] currentXML = { "Do Not Display XML", "Display XML" };
      xmlDisplay = new JComboBox(currentXML);
      xmlDisplay.setMaximumSize(new Dimension(140, 50));
      xmlDisplay.addItemListener(this);
      menuBar.add(xmlDisplay);
   
      display = false;
   
   }
   
   /**
    * Every branch compares the command text with a menu label; a source that is not a button, or a
    * label with no branch, is only logged to standard output.
    */
   public void actionPerformed(ActionEvent e) {
   
      Object object = e.getSource();
      
      if (object instanceof AbstractButton) {
      
         String command = ((AbstractButton)object).getActionCommand();
      
         if (command.equals("New")) {
            // New works only with no open project; DomTree builds an empty document, its tree
            // replaces the tree pane and the Resources menu becomes usable.
            if (doc == null) {
               domTree = new DomTree(this, gdmsTool, schema, validate); // New Document
               doc = domTree.getDoc();
               tree = domTree.getTree();
               gdmsTool.addToTreePane(domTree);
               enableResourceMenu();           
            }
            else displayDialog("A Project is already open- please close first.");
         }
         
         else if (command.equals("Open")) {
            if (doc == null) {
               // Starts in the working directory and filters the list with XmlFilter.
               JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));
               XmlFilter filter = new XmlFilter();
               fc.setFileFilter(filter);
               int status = fc.showOpenDialog(gdmsTool);
               if (status == JFileChooser.APPROVE_OPTION) {
                  inFile = fc.getSelectedFile();
                  // The file is read with the current validate setting.
                  domTree = new DomTree(this, gdmsTool, schema, inFile, validate); 
                  doc = domTree.getDoc(); // Open Document
                  // A file that could not be read leaves no document; the error was already shown.
                  if (doc == null) return;
                  tree = domTree.getTree();
                  gdmsTool.addToTreePane(domTree);
                  enableResourceMenu();  
               }
            }
            else displayDialog("A Project is already open- please close first.");
         }         
         else if (command.equals("Close")) {
            if (doc == null) displayDialog("Nothing selected to close.");
            else promptSave(); // Close Document
         }
         
         else if (command.equals("Save")) saveFile();
         
         else if (command.equals("Display")) {
            if (doc == null) displayDialog("No Open Document.");
            else showFile();
         }
         
         else if (command.equals("Exit")) exitApp();
         
         else if (command.equals("Edit")) {
            if (doc != null) {
               // The oldSelected check allows one edit session at a time, and disabling the tree
               // stops the selection from changing under the edit panel until cleanUp re-enables
               // it.
               selected = tree.getSelectionPath(); // Edit
               if (selected != null) {
                  if (oldSelected == null) {
                     oldSelected = selected;
                     editPanel = domTree.editNode(selected);
                     gdmsTool.addToEditPane(editPanel);
                     tree.setEnabled(false);
                     editPaneInUse = true;
                  }
                  else displayDialog("Please close current edit session.");
               }
               else displayDialog("Nothing selected to edit.");
            }
            else displayDialog("No document to edit.");
         }
         
         else if (command.equals("Delete")) {
            if (doc != null) {
               selected = tree.getSelectionPath();
               if (selected != null) {
                  // YES_OPTION deletes; NO_OPTION or closing the dialog leaves status false, so
                  // nothing is deleted or reset.
                  int confirm = JOptionPane.showConfirmDialog (
                                null, "Do You Really Want to Delete This Node?",
                                "Confirm Delete",JOptionPane.YES_NO_OPTION);
                  boolean status = false;
                  switch (confirm) { 
                  case JOptionPane.YES_OPTION:                // Delete
                     status = domTree.deleteNode(selected);
                     break;
                  case JOptionPane.NO_OPTION:
                     break;
                  }
                  // Only after a successful delete: clears the selection and edit pane and
                  // disables Add and Modify.
                  if (status) cleanUp(); 
               }
               else displayDialog("Nothing selected to delete.");
            }
            else displayDialog("Nothing selected to delete.");
         }
         
         else if (command.equals("Cut")) { 
            if (doc != null) {
               selected = tree.getSelectionPath();
               if (selected != null) {                   // Cut
                  // Paste is enabled only when cutNode hands back a node; a null result leaves
                  // Paste as it was.
                  cutPasteNode = domTree.cutNode(selected);
                  if (cutPasteNode != null) pasteItem.setEnabled(true);
               }
               else displayDialog("Nothing selected to cut.");
            }
            else displayDialog("Nothing selected to cut.");
         }
         
         else if (command.equals("Copy")) { 
            if (doc != null) {
               selected = tree.getSelectionPath();  // Copy
               if (selected != null) {
                  cutPasteNode = domTree.copyNode(selected);
                  if (cutPasteNode != null) pasteItem.setEnabled(true);
               }
               else displayDialog("Nothing selected to copy.");
            }
            else displayDialog("Nothing selected to copy.");
         }
         
         else if (command.equals("Paste")) {
            if (doc != null) {
               selected = tree.getSelectionPath();
               if (selected != null) {
                  if (cutPasteNode != null) {      // Paste
                     // A successful paste empties the clipboard, so each cut or copied node is
                     // pasted at most once; a refused paste keeps it for another try.
                     if (domTree.pasteNode(selected, cutPasteNode)){
                        cutPasteNode = null;
                        pasteItem.setEnabled(false);
                     }
                     else displayDialog("Illegal selection for paste.");
                  }
                  else displayDialog("Must cut something first.");
               }
               else displayDialog("Nothing selected to paste.");
            }
            else displayDialog("Nothing selected to paste.");
         }
         
         else if (command.equals("Move Up")) {
            if (doc != null) {   
               selected = tree.getSelectionPath();
               // The direction is passed as the string "up"; Move Down passes "down".
               if (selected != null)  domTree.moveNode(selected, "up");
               else displayDialog("Nothing selected to move.");
            }
            else displayDialog("Nothing selected to move.");
         }
                  
         else if (command.equals("Move Down")) {
         
            if (doc != null) {
               selected = tree.getSelectionPath();
               if (selected != null) domTree.moveNode(selected, "down");
               else displayDialog("Nothing selected to move.");
            }
            else displayDialog("Nothing selected to move.");
         }
         
         else if (command.equals("Open Template File")) { 
            // Refuses to pick a new template while the resource selector reports unsaved work.
            if ((selector != null) && (!selector.saved)) {
               displayDialog("There are unsaved images - Please save first.");
               return;
            }
            JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));
            XmlFilter filter = new XmlFilter();
            fc.setFileFilter(filter);
            int status = fc.showOpenDialog(this);
            // Local variable shadows the inFile field, so the project's save target is not
            // changed.
            File inFile = null;
            if (status == JFileChooser.APPROVE_OPTION) {
               inFile = fc.getSelectedFile();
               templateFile = inFile.toString();
            }
            // Runs after a cancel as well, showing the earlier template; for a path ending in a
            // separator then "div.xml", the label reads "div.xml  ".
            if (templateFile != null) {
               String tName = templateFile.substring(templateFile.lastIndexOf(File.separator)+1);
               templateLabel.setText(tName+"  ");
            }
         }
         
         else if (command.equals("Add Division Using Template")) {
         
            if (doc != null) {
               if (templateFile != null) {
                  selected = tree.getSelectionPath();
                  if (selected != null) {
                     Node node = (Node)selected.getLastPathComponent();
                     String nName = node.getNodeName();
                     // A template division may be added only under a node named "div".
                     if (!nName.equals("div")) {
                        displayDialog("Wrong parent type, please select 'div'.");
                        return;
                     }
                     if (editPaneInUse) {
                        displayDialog("Edit Pane in use - please close first.");
                        return;
                     }
                     // The form gets this menu, the template path, the chosen parent node and its
                     // name; a null doc means the template could not be loaded.
                     InputTemplate inputTemplate = new InputTemplate(this, templateFile, node, nName);
                     // A template file that could not be read gives no form to show.
                     if (inputTemplate.doc == null) return;
                     gdmsTool.addToEditPane(inputTemplate);
                     tree.setEnabled(false);
                     // Marks the edit pane in use and locks Modify, Add and the XML display;
                     // disposeTemplate undoes this through closeResourceMenu.
                     openResourceMenu();
                  }
                  else displayDialog("Select Parent Node.");
               }
               else displayDialog("Open Template File");
            }
            else displayDialog("No Open Document.");
         }
         
         else if (command.equals("Open Resource Selector")) {
            // The selector shares the edit pane, so it is refused while another panel holds it;
            // openResourceMenu runs first to lock the other menus.
            if (editPaneInUse) { 
               displayDialog("Edit Pane in use - please close first.");
            }
            else {
               openResourceMenu();
               selector = new ResourceSelector(this);
               gdmsTool.addToEditPane(selector);
            }
         }
         
         else if (command.equals("Open Resource Sorter")) {
            // Same rule as the selector; the sorter is kept in no field, so only closeResourceMenu
            // releases the pane.
            if (editPaneInUse) { 
               displayDialog("Edit Pane in use - please close first.");
            }
            else {
               openResourceMenu();
               ResourceSorter sorter = new ResourceSorter(this);
               gdmsTool.addToEditPane(sorter);
            }
         }        
         else if (command.equals("Open Resource Viewer")) {
            // At most one viewer window exists; a second request just makes the existing one
            // visible.
            if (viewer == null) {
               viewer = new ResourceViewer(this);
               // Closing is handled by the listener so viewer is reset to null before disposal,
               // and the next request builds a fresh window.
               viewer.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
               viewer.addWindowListener(new WindowAdapter() {
                  public void windowClosing(WindowEvent e) {
                     viewer = null;
                     e.getWindow().dispose();
                  }
               });
               viewer.pack();
               viewer.setLocation(800, 100);
               // Set after pack, so this fixed size replaces the packed size.
               viewer.setSize(220, 220);
               viewer.setVisible(true);
            }
            else {
               viewer.setVisible(true);
            }
         }          
         else if (command.equals("GDMSTool Guide")) {
            // Relative file: URLs, so the help pages load only when the program runs from the
            // directory holding lib and html.
            displayHelp("GDMSTool Guide", "file:lib/guide.html");
         }
         else if (command.equals("GDMS DTD")) {
            displayHelp("About GDMS", "file:html/index.html");
         }
         else if (command.equals("About GDMSTool")) {
            displayHelp("About GDMSTool", "file:lib/about.html");
         }
         else System.out.println("Unrecognized AbstractButton Action");
      } 
      else System.out.println("Unrecognized action source");
   }
   
   /**
    * Each change fires a DESELECTED event for the old item and a SELECTED event for the new one;
    * only SELECTED is handled, so each change acts once.
    */
   public void itemStateChanged(ItemEvent e) {
   
      if (e.getStateChange() == ItemEvent.SELECTED) {
      
         if (e.getItem().toString().equals("Validate")) {
            validate = true;
            if (doc != null) displayDialog("Change Will Take Effect Reading Next Document");
         }
         else if (e.getItem().toString().equals("Non-Validate")) {
            validate = false;
            if (doc != null) displayDialog("Change Will Take Effect Reading Next Document");
         }
         
         else if (e.getItem().toString().equals("Display XML")) {
            display = true;
         }
         
         else if (e.getItem().toString().equals("Do Not Display XML")) {
            display = false;
            // Clears the edit pane unless an edit session or resource panel owns it.
            if (!editPaneInUse) {
               gdmsTool.clearEditPane();
            }
         }   
      }
   }
   
  /**
   * Shows a caller-built panel for adding a child under the selected node, with the same
   * one-session rule and tree lock as Edit; cleanUp ends it.
   */
  public void addNode(JPanel panel) {
  
      if (doc != null) {
         selected = tree.getSelectionPath();
         if (selected != null) {
            if (oldSelected == null) {
               oldSelected = selected;
               gdmsTool.addToEditPane(panel);
               tree.setEnabled(false);
               editPaneInUse = true;
            }
            else displayDialog("Please close current edit session.");
         }
         else displayDialog("Please select which node to add child.");
      }
      else displayDialog("No document to edit.");
   }
  
   /**
    * With an open project the program quits only when promptSave returns true; Cancel or a failed
    * save keeps it running. The window close button also calls this.
    */
   public void exitApp() {
   
      if (doc != null) {   
         if (!promptSave()) return;
         System.exit(0);
      }
      else System.exit(0); 
   }
   
   /**
    * Yes saves first, and a cancelled or failed save returns false with the project still open. No
    * discards the project. Both paths drop the document, reset the edit state, empty both panes
    * and disable Resources. Cancel or closing the dialog returns false and changes nothing.
    */
   public boolean promptSave() {
   
      boolean saved = false;
      
      int confirm = JOptionPane.showConfirmDialog(null, "Save Changes?");
      
      switch (confirm) {
      
         case JOptionPane.YES_OPTION:
            if (!saveFile()) return saved;
            doc = null;
            cleanUp();
            gdmsTool.clearEditSplitPane();
            disableResourceMenu();
            saved = true;
            break;
            
         case JOptionPane.NO_OPTION:
            doc = null;
            cleanUp();
            gdmsTool.clearEditSplitPane();
            disableResourceMenu();
            saved = true;
            break;
      }
      
      return saved;
   }
   
   /**
    * Returns true only when writeTree succeeds; cancelling the dialog returns false. inFile
    * becomes the chosen file even when writing fails.
    */
   public boolean saveFile () {
   
      boolean saved = false;
      
      if (doc == null) { 
         JOptionPane.showMessageDialog(null, "No Document to Save!");
      }
      
      else {
         JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));
         XmlFilter filter = new XmlFilter();
         fc.setFileFilter(filter);
         if (inFile != null) fc.setSelectedFile(inFile);
         int status = fc.showSaveDialog(this);
         File outFile = null;
         if (status == JFileChooser.APPROVE_OPTION) {
            outFile = fc.getSelectedFile();
            saved = domTree.writeTree(outFile);
            if (!saved) displayDialog("Could not save " + outFile + ".");
            inFile = outFile; 
         }
      }
      
      return saved;
   }
      
   /**
    * Renders the document to HTML with the XSL stylesheet; the first rendering passes the pair
    * "junk", "junk".
    */
   public void showFile() {
   
      String html = domTree.transformDoc(stylesheet, "junk", "junk");
   
      final JEditorPane editorPane = new JEditorPane();
      editorPane.setContentType("text/html");
      editorPane.setEditable(false);
      editorPane.setText(html);
   
      editorPane.addHyperlinkListener(new HyperlinkListener() {
         public void hyperlinkUpdate(HyperlinkEvent e) {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) { 
               // getDescription gives the link's href text; it is passed with "divid", and the new
               // HTML replaces the pane's content.
               String divID = e.getDescription();
               String divHtml = domTree.transformDoc(stylesheet, "divid", divID);
               editorPane.setText(divHtml);
            }
         }
      });
   
      JDialog dialog = new JDialog();
      dialog.setTitle("GDMSTool");
     
      JComponent newContentPane = new JScrollPane(editorPane);
       
      // Preferred size sets the dialog's packed size; the minimum keeps the pane from collapsing.
      newContentPane.setPreferredSize(new Dimension(650, 700));
      newContentPane.setMinimumSize(new Dimension(100, 100));
      dialog.getContentPane().add(newContentPane, BorderLayout.CENTER);
   
      dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
   
      dialog.pack();
      dialog.setVisible(true);
   }
   
   /**
    * Modal message box with no parent window, so it is centred on the screen.
    */
   public void displayDialog(String message) {
   
      JOptionPane.showMessageDialog(null, message);
   }
     
   /**
    * title only chooses the size: "About GDMSTool" gets a 300 by 160 pane and every other title
    * 650 by 700. The dialog itself gets no title. Links followed in the page load into the same
    * pane.
    */
   public void displayHelp(String title, final String link) {  
   
      final JEditorPane editorPane = new JEditorPane();
      editorPane.setContentType("text/html");
      editorPane.setEditable(false);
   
      URL url = null;
      try {
         // A malformed link is only logged, and url stays null.
         url = new URL(link);
      } catch(MalformedURLException e) {
         System.out.println("Error creating Help Url: "+e);
      }
      try {
         editorPane.setPage(url);
      } catch (java.io.IOException e) {   
            System.err.println("Error reading Help URL: " + url);
      }
   
      editorPane.addHyperlinkListener(new HyperlinkListener() {
         public void hyperlinkUpdate(HyperlinkEvent e) {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) { 
               try {
                  editorPane.setPage(e.getURL());    // GDMS Guide links
               } catch (java.io.IOException ex) {
                  System.err.println("Error reading new link URL"+ex);
               }
            }
         }
      });
   
      JDialog dialog = new JDialog();
     
      JComponent newContentPane = new JScrollPane(editorPane);
   
      if (title.equals("About GDMSTool")) {
         newContentPane.setPreferredSize(new Dimension(300, 160));
      }
      else {
         newContentPane.setPreferredSize(new Dimension(650, 700));
      }
      newContentPane.setMinimumSize(new Dimension(100, 100));
      dialog.getContentPane().add(newContentPane, BorderLayout.CENTER);
   
      dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
   
      dialog.pack();
      dialog.setVisible(true);
   }
   
   /**
    * Removing all items means anything shown in Add must be added again before enableAddMenu makes
    * it usable.
    */
   public void disableAddMenu() {
   
      addMenu.removeAll();
      addMenu.setEnabled(false);
   }
   
   public void enableAddMenu() {
   
      addMenu.setEnabled(true);
   }
   
   public void disableModifyMenu() {
   
      modifyMenu.setEnabled(false);
   }
   
   public void enableModifyMenu() {
   
      modifyMenu.setEnabled(true);
   }
   
   public void disableResourceMenu() {
   
      resourceMenu.setEnabled(false);
   }
   
   public void enableResourceMenu() {
   
      resourceMenu.setEnabled(true);
   }
   
   public void disableXmlDisplay() {
      
      xmlDisplay.setEnabled(false);
   }
   
   public void enableXmlDisplay() {
   
      xmlDisplay.setEnabled(true);
   }
   
   /**
    * Locks the XML display, Modify and Add while a resource panel or template form holds the edit
    * pane; the tree is not disabled here.
    */
   public void openResourceMenu() {
   
      disableXmlDisplay();
      disableModifyMenu();
      disableAddMenu();
      editPaneInUse = true;
   }
   
   /**
    * Re-enables only the XML display and the tree, not Modify or Add, and forgets the selector so
    * its unsaved flag no longer blocks Open Template File.
    */
   public void closeResourceMenu() {
   
      enableXmlDisplay();
      gdmsTool.clearEditPane();
      editPaneInUse = false;
      selector = null;
      tree.setEnabled(true);
   }
   
   /**
    * Ends any edit session: clearing oldSelected lets Edit and addNode start a new one, and the
    * tree is unlocked.
    */
   public void cleanUp() {
   
      selected = null;
      oldSelected = null;
      gdmsTool.clearEditPane();
      tree.setEnabled(true);
      editPaneInUse = false;
      disableAddMenu();
      disableModifyMenu();
      enableXmlDisplay();
   }
   
   public void disposeTemplate() {
   
      closeResourceMenu();
   }
   
   /**
    * Joins "uva", the current time in milliseconds and the counter; at time 1000 with idCount 3
    * the result is "uva10003", and the counter then becomes 4.
    */
   public String getID() {
   
      Date date = new Date();
      String sid = "uva"+date.getTime()+idCount;
      idCount++;
      return sid;
   }
}
//----------------------------------------------------------------------
