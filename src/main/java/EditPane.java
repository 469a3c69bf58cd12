/*
 * Builds a Swing form panel for editing a DOM node, laid out as rows in a GridBagLayout. Each row
 * is a label added with RELATIVE width, followed by an input component added with REMAINDER width,
 * which ends the row. All add methods share one GridBagConstraints object and change it in place,
 * so callers must add a label before its input. Every input is also recorded as a {label,
 * component, node} triple in a list that getUserInput hands back, so the caller can read the
 * entered values and apply them to the matching DOM nodes.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

import org.w3c.dom.Node;

/**
 * <b>EditPane</b> generates generic swing edit panes for a
 * given DOM Node.
 */

public class EditPane extends JPanel {

     GridBagLayout gridbag;
     /**
      * Each add method overwrites gridwidth and anchor. fill and insets are never reset, so after
      * the first addLabel every later component also fills its cell.
      */
     GridBagConstraints c;
     /**
      * Holds Object[3] entries in insertion order: the label string, the input component
      * (JTextField, JTextArea or JComboBox), and the Node passed as attr.
      */
     ArrayList userInputList;

     public EditPane(String elementType, String nodeType) {

           // create border and title that describes type of node being edited
           this.setBorder(BorderFactory.createCompoundBorder(
                       BorderFactory.createTitledBorder(elementType + " " +
                                                            nodeType + " Node"),
                       BorderFactory.createEmptyBorder(15,15,15,15)));
          // layout using gridbag layout manager

          gridbag = new GridBagLayout();
          c = new GridBagConstraints();
          c.insets = new Insets(5,5,5,5);

          this.setLayout(gridbag);

           userInputList = new ArrayList();

     }

     public ArrayList getUserInput() {
          return userInputList;
     }

     /**
      * RELATIVE width places the next component added with REMAINDER in the same row. A required
      * label is drawn red, otherwise in the default color.
      */
     public void addLabel(boolean required, String label) {

          JLabel textLabel = new JLabel(label + ": ", JLabel.TRAILING);
          textLabel.setVerticalAlignment(SwingConstants.TOP);

          c.gridwidth = GridBagConstraints.RELATIVE;
          c.fill = GridBagConstraints.BOTH;
          c.anchor = GridBagConstraints.NORTHEAST;

          gridbag.setConstraints(textLabel, c);
          this.add(textLabel);

          if (required == true) {
               textLabel.setForeground(Color.red);
          }
     }

     /**
      * The type must be "normal", "required" or "node". Any other value leaves textLabel null, so
      * the call below throws NullPointerException.
      */
     public void addLabel(String type, String label) {

          JLabel textLabel = null;
          if (type.equals("normal")) {
               textLabel = new JLabel(label + ": ", JLabel.TRAILING);
               textLabel.setForeground(Color.black);
          } else if (type.equals("required")) {
               textLabel = new JLabel(label + ": ", JLabel.TRAILING);
               textLabel.setForeground(Color.red);
          } else if (type.equals("node")) {
               textLabel = new JLabel(label + ": ", JLabel.LEADING);
               textLabel.setForeground(Color.blue);
          }

          textLabel.setVerticalAlignment(SwingConstants.TOP);

          c.gridwidth = GridBagConstraints.RELATIVE;
          c.fill = GridBagConstraints.BOTH;
          c.anchor = GridBagConstraints.NORTHEAST;
          gridbag.setConstraints(textLabel, c);
          this.add(textLabel);

     }

     /**
      * REMAINDER ends the row started by the preceding label. The field is 30 columns wide and
      * starts with value.
      */
     public void addTextField(String label, String value, boolean editable, Node attr) {

          // init textfield contents with value
          JTextComponent tField = new JTextField(value, 30);

          c.gridwidth = GridBagConstraints.REMAINDER;
          c.anchor = GridBagConstraints.NORTHWEST;

          gridbag.setConstraints(tField, c);
          this.add(tField);

          if (editable == false) {
               tField.setEditable(false);
          } else {
               tField.setEditable(true);
          }

          Object[] retInputObj = new Object[3];
          retInputObj[0] = label;
          retInputObj[1] = tField;
          retInputObj[2] = attr;

          userInputList.add(retInputObj);
     }

    /**
     * The area starts at 2 rows and 30 columns, wraps at word boundaries, and always shows its
     * vertical scroll bar. Its list entry holds the JTextArea itself, not the scroll pane.
     */
    public void addTextArea(String label, String value, Node attr) {

          // init text area contents with value
          JTextArea tArea = new JTextArea(value);

          tArea.setColumns(30);
          tArea.setRows(2);
          tArea.setLineWrap(true);
          tArea.setWrapStyleWord(true);
          JScrollPane tAreaSP = new JScrollPane(tArea);
          tAreaSP.setVerticalScrollBarPolicy(
              JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

          c.gridwidth = GridBagConstraints.REMAINDER;
          c.anchor = GridBagConstraints.NORTHWEST;

          gridbag.setConstraints(tAreaSP, c);
          this.add(tAreaSP);

          Object[] retInputObj = new Object[3];
          retInputObj[0] = label;
          retInputObj[1] = tArea;
          retInputObj[2] = attr;

          userInputList.add(retInputObj);
          // After the text area, a black "Attributes" heading row with 20 pixels of padding
          // follows, so later fields appear under that heading.
          addSpacerLabel("normal", "Attributes");
     }

     public void addComboBox(String label, String[] optList, String selectedItem,
                                                                    Node attr) {

          // init combo box options and selection
          JComboBox box = new JComboBox(optList);
          box.setSelectedItem(selectedItem);

          c.gridwidth = GridBagConstraints.REMAINDER;
          c.anchor = GridBagConstraints.NORTHWEST;

          gridbag.setConstraints(box, c);
          this.add(box);

          Object[] retInputObj = new Object[3];
          retInputObj[0] = label;
          retInputObj[1] = box;
          retInputObj[2] = attr;

          userInputList.add(retInputObj);
     }

     /**
      * The blank label ends the row begun by addLabel. ipady is set back to 0 afterwards so that
      * later rows get no extra height.
      */
     public void addSpacerLabel(String type, String label) {

          addLabel(type, label);
          JLabel textLabel = new JLabel();

          c.gridwidth = GridBagConstraints.REMAINDER;
          c.ipady = 20;

          gridbag.setConstraints(textLabel, c);
          this.add(textLabel);
          c.ipady = 0;

     }

     /**
      * Adds an empty full-width row with 10 pixels of internal vertical padding, then resets
      * ipady.
      */
     public void addSpacerBlank() {

          JLabel textLabel = new JLabel();

          c.gridwidth = GridBagConstraints.REMAINDER;
          c.ipady = 10;

          gridbag.setConstraints(textLabel, c);
          this.add(textLabel);
          c.ipady = 0;

     }

     /**
      * Weights of 1.0 let this empty cell take all spare space, which keeps the earlier rows
      * packed at the top. The weights are never reset, so anything added after this also takes
      * extra space.
      */
     public void addBottomBlank() {

          JLabel textLabel = new JLabel();

          c.gridwidth = GridBagConstraints.REMAINDER;
          c.weightx = 1.0;
          c.weighty = 1.0;

          gridbag.setConstraints(textLabel, c);
          this.add(textLabel);

     }
    /**
     * Shows an empty pane titled "Edit Test Node" in a 400 by 500 frame. Closing the window exits
     * the JVM.
     */
    public static void main(String[] args) {

         JFrame frame = new JFrame("Input Template");
         EditPane test = new EditPane("Edit","Test");
         frame.getContentPane().add(test, BorderLayout.CENTER);
         frame.addWindowListener(new WindowAdapter() {
             public void windowClosing(WindowEvent e) { System.exit(0); }
         });

         frame.pack();
         frame.setLocation(700, 100);
         frame.setSize(400, 500);

         frame.setVisible(true);

    }

}
