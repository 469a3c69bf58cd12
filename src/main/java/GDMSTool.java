/*
 * Lays out the main window's content as a horizontal split: a tree pane on the left and an edit
 * pane on the right, each holding one component at a time. GDMSMenu fills and empties both panes
 * through the add and clear methods. main needs exactly two arguments, a schema path and an XSL
 * stylesheet path. It builds the Schema, puts the menu above this panel in a frame and sends
 * window closing to the menu's exitApp.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

public class GDMSTool extends JPanel {

   JPanel treePane, editPane;
   JSplitPane editSplitPane;

   public GDMSTool() {
   
      setLayout(new BorderLayout());
      
      treePane = new JPanel();
      editPane = new JPanel();
      treePane.setBackground(Color.white);
      editPane.setBackground(Color.white);
      
      treePane.setLayout(new BorderLayout());
      editPane.setLayout(new BorderLayout());
   
      editSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePane, editPane);
      // Gives the tree pane an initial width of 200 pixels.
      editSplitPane.setDividerLocation(200);
      add(editSplitPane, BorderLayout.CENTER);
   }
   
   /**
    * Wraps the component in a scroll pane and replaces anything already in the tree pane;
    * revalidate lays out the new content.
    */
   public void addToTreePane(JComponent component) {
   
      component.setBackground(Color.white);
      JScrollPane scrollPane = new JScrollPane(component);
      clearTreePane();
      treePane.add(scrollPane, BorderLayout.CENTER);
      treePane.revalidate(); 
   }
   
   /**
    * Replaces the edit pane's content; unlike the tree pane, no scroll pane is added.
    */
   public void addToEditPane(JComponent component) {
   
      component.setBackground(Color.white);
      clearEditPane();
      editPane.add(component, BorderLayout.CENTER);
      editPane.revalidate(); 
   }
   
   public void clearTreePane() { 
   
      treePane.removeAll();
      // getGraphics is null while the pane is not displayable, hence the check before dispose;
      // update repaints the emptied pane at once.
      Graphics g = treePane.getGraphics();
      treePane.update(g);
      if (g != null) g.dispose();
   }
   
   public void clearEditPane() { 
   
      editPane.removeAll();
      Graphics g = editPane.getGraphics();
      editPane.update(g);
      if (g != null) g.dispose();
   }
   
   public void clearEditSplitPane() { 
   
      clearTreePane();
      clearEditPane();
   }
   
   public static void main(String[] args) {
   
      if (args.length != 2) {
         System.err.println("Usage: java GDMSTool <gdms-schema> <xsl stylesheet");
         System.exit(1);
      }
      
      try{
         // Asks for the Windows look and feel; if it cannot be set, the error is printed and the
         // default look is kept.
         UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
      } catch(Exception e) {
         System.out.println("UIManager Error: "+e);
      }
      
      // Read GDMS schema
      Schema schema = new Schema(args[0]);
   
      JFrame frame = new JFrame("GDMS Toolkit");
   
      GDMSTool tool = new GDMSTool();
   
      final GDMSMenu menu = new GDMSMenu(tool, schema, args[1]);
      Container contents = frame.getContentPane();
      contents.add(menu, BorderLayout.NORTH);
      contents.add(tool, BorderLayout.CENTER);
   
      // The frame does not close by itself, so exitApp decides; choosing Cancel in the save prompt
      // leaves the window open.
      frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      frame.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent event) {
            menu.exitApp();
         }
      });
   
      frame.pack();
      frame.setLocation(0, 100);
      // Set after pack, so this size replaces the packed size.
      frame.setSize(800, 600);
      frame.setVisible(true);
   }
}
//---------------------------------------------------------------------------
