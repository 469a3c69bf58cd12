import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class ModifyDomTree extends JPanel implements ActionListener {
 static Document doc;//GDMS workspace document
 static DomTreeModel treeModel;
 static GDMSMenu gdmsMenu;
 static Schema schema;
 EditPane editPane;
 Node parent;
 String idref;
 String newNodeType;
 boolean edit;

 public ModifyDomTree(Document doc,
		 DomTreeModel treeModel, GDMSMenu gdmsMenu, Schema schema){

    // The fields are static, so each construction replaces the document, model, menu and schema
    // shared by every instance.
    this.doc = doc;
    this.treeModel = treeModel;
    this.gdmsMenu = gdmsMenu;
    this.schema = schema;

 }//constructor for ModifyDomTree


  public void setupEditPane(JPanel guiPanel){
    guiPanel.setLayout(new BorderLayout());
    JPanel buttonPanel = new JPanel();
    JButton save = new JButton( "Save" );
    save.addActionListener( this );
    buttonPanel.add( save );
    JButton cancel = new JButton( "Cancel" );
    cancel.addActionListener( this );
    buttonPanel.add( cancel );
    guiPanel.add(buttonPanel,BorderLayout.SOUTH);
  }//setupEditPane

  public ModifyDomTree(Document doc,
                       DomTreeModel treeModel,
                       GDMSMenu gdmsMenu,
                       Schema schema,
                       Node node){
   this(doc,treeModel,gdmsMenu,schema);

   //DEAL WITH NODES THAT EXIST ALREADY, WE ARE EDITING THEM

   this.parent = node;
   // Edit mode: Save changes the given node rather than creating a new one.
   edit = true;
   newNodeType = null;
   String nodeName = node.getNodeName();
   setupEditPane(this);

   // Content,PCDATA indicates editing PCDATA for the CONTENT attribute
   editPane = new EditPane("Edit",nodeName);
   add(new JScrollPane(editPane),BorderLayout.CENTER);

   // CHECK IF IT IS AN ELEMENT, IF IT IS, GET ITS ATTRIBUTES
   Element el = schema.getTopElement(nodeName);

   if(el != null){

      // CHECK IF THIS ELEMENT IS MIXED CONTENT, for elements having PCDATA CONTENT
      if( schema.isMixedContent(nodeName) ){
        editPane.addLabel(false, "Content");       
        //GET THE FIRST PCDATA CHILD TO USE AS THE CONTENT IN THE EDIT TEXTFIELD
        Node pcDataNode = null;//null means we haven't found yet.
        //SEARCH CHILDREN FOR A TEXT NODE
        NodeList childList = node.getChildNodes();
        // Only the first direct text child is edited; further text nodes of mixed content are left
        // untouched.
        for(int k = 0; k < childList.getLength(); k++){
           Node pcdata = childList.item(k);
           if( pcdata.getNodeType() == Node.TEXT_NODE ){
             pcDataNode = pcdata; 
             break; 
           }  
        }

        String content = null;
        if( pcDataNode != null ){
          content = pcDataNode.getNodeValue();
        }
        // A null node tells the save step to append a new text node instead of changing an
        // existing one.
        editPane.addTextArea("PCDATA",content,pcDataNode);
      }

      //NEED TO KNOW THE ATTRIBUTE LIST ON THAT ELEMENT
      NodeList attrList = schema.getAttributeList(el);

       if(attrList!= null){
             //for each attribute
             for(int i = 0; i < attrList.getLength(); i++){

               NamedNodeMap attrParams = schema.getAttrParams((Element)attrList.item(i));

              //find the attribute name
              for(int j= 0; j< attrParams.getLength(); j++){

                 Attr a = (Attr)attrParams.item(j);
                 String attrName = a.getName();
                 String attrValue = a.getValue();
                 String[] enumList = null;
                 String defaultValue = null;
                 int required = 0;//not required...
                 int fixed = 0;//not fixed yet
                 int defaulted = 0;//not defaulted
                 boolean editable = true;//field is editable
                 int unique = 0;//not unique(id) by default

                 //look for "name" attribute
                 if(attrName.equals("name")){ //the attribute's title is name

                    // HERE WE EXTRACT THE ATTRIBUTE USE INFO, RATHER THAN
                    // THE ATTRIBUTE VALUE.
                    Attr attrUse = (Attr)attrParams.getNamedItem("use");

                    // LOOK AT THE ATTRIBUTE USE TO GET THE REQUIRED INFO
                    if(attrUse != null){
                       String attrUseValue= attrUse.getValue();
                       if(attrUseValue.equals("required")){
                         required = 1;
                         // The attribute's value here is the attribute name declared in the
                         // schema, so an attribute declared as "id" and marked required becomes
                         // read-only and unique.
                         if(attrValue.equals("id")){
                            unique = 1;
                            editable = false;
                         }
                       }
                       else if(attrUseValue.equals("default")){
                         defaulted = 1;
                       }
                       else if(attrUseValue.equals("fixed")){
                         fixed = 1;
                         editable = false;
                       }
                       else{
                         // then it is optional or "prohibited" use values
                       }
                    }

                    //LOOK FOR DEFAULT OR FIXED ATTRIBUTE VALUE
                    if(defaulted==1 || fixed==1){
                      required = 1;
                      Attr defVal = (Attr)attrParams.getNamedItem("value");
                      if(defVal!= null){
                        defaultValue = defVal.getValue();
                      }
                    }

                  // *******************************************************************
                  // USE THE ATTRIBUTE RESULTS PRODUCED HERE TO FILL THE EDITPANE WITH
                  // ITS ADDITIONAL LABELS, COMPONENTS, ETC.
                  // *********************

                 editPane.addLabel(required==1,attrValue);
                 Attr attributeNode = ((Element)node).getAttributeNode(attrValue);
                 String initVal = ((Element)node).getAttribute(attrValue);

                 // Only a required, non-editable id field that is still blank gets a freshly
                 // generated id; an id already present on the node is kept as is.
                 if(required==1 && editable==false && unique==1 && "".equals(initVal)){
                    //generate id
                    initVal = gdmsMenu.getID();
                 }
                 else if( (defaulted == 1 || fixed == 1) && "".equals(initVal)){
                   initVal = defaultValue;
                 }

                 //Restricted options list: use a combo box
                 enumList = schema.getEnumerations((Element)attrList.item(i));

                 if(enumList != null){
                   // The existing attribute node is passed along so that saving changes it in
                   // place; a null here makes saving create the attribute instead.
                   editPane.addComboBox(attrValue,enumList,initVal,attributeNode);
                 }
                 else{
                   editPane.addTextField(attrValue,initVal,editable,attributeNode);

                 }

                }//if attr name
              }//for j (attributes)
            }//for i (attributeslist)
         }//if
         else{
           System.out.println("No Attributes");
         }
      }//if
    else{
      System.out.println("No "+ nodeName+ "Schema Element.");
    }
    editPane.addBottomBlank();
  }//constructor for EDITING EXISTING attributes

  public void addChildNode(String selectedNode){

    // HERE WE ARE ADDING NEW NODES
    edit = false;
    this.newNodeType = selectedNode;
    setupEditPane(this);
    editPane = new EditPane("Add",selectedNode);
    add(new JScrollPane(editPane),BorderLayout.CENTER);

    // CHECK IF IT IS AN ELEMENT, IF IT IS, GET ITS ATTRIBUTES
    Element el = schema.getTopElement(selectedNode); //GETTING THE TOP LEVEL EL 
    if(el != null){

      // PROVIDE BLANK CONTENT FOR NEW ELEMENTS: MIXED CONTENT SINGLE TEXT AREA
      if( schema.isMixedContent(selectedNode) ){
        editPane.addLabel(false, "Content");
        editPane.addTextArea("PCDATA",null,null);
      }

      //NEED TO KNOW THE ATTRIBUTE LIST ON THAT ELEMENT
      NodeList attrList = schema.getAttributeList(el);

      if(attrList!= null){
         //for each attribute
         for(int i = 0; i < attrList.getLength(); i++){

           NamedNodeMap attrParams = schema.getAttrParams((Element)attrList.item(i));

           //find the attribute name
           for(int j= 0; j< attrParams.getLength(); j++){

              Attr a = (Attr)attrParams.item(j);
              String attrName = a.getName();
              String attrValue = a.getValue();
              
              String[] enumList = null;
              String defaultValue = null;
              int required = 0;//not required
              int fixed = 0;//not fixed
              int defaulted = 0;//not defaulted
              boolean editable = true;//editable
              int unique = 0; //not unique

              //look for "name" attribute
              if(attrName.equals("name")){

                 // HERE WE EXTRACT THE ATTRIBUTE USE INFO, RATHER THAN
                 // THE ATTRIBUTE VALUE.
                 Attr attrUse = (Attr)attrParams.getNamedItem("use");

                 // LOOK AT THE ATTRIBUTE USE TO GET THE REQUIRED INFO
                 if(attrUse != null){
                    String attrUseValue= attrUse.getValue();
                    if(attrUseValue.equals("required")){
                      required = 1;
                      if(attrValue.equals("id")){
                         editable = false;
                         // New elements get a fresh id up front, shown in a read-only field.
                         defaultValue = gdmsMenu.getID();
                      }
                    }
                    else if(attrUseValue.equals("default")){
                      defaulted = 1;
                    }
                    else if(attrUseValue.equals("fixed")){
                      fixed = 1;
                      editable = false;
                    }
                    else{
                      // then it is optional or "prohibited" use val
                    }
                 }

                 //LOOK FOR DEFAULT OR FIXED ATTRIBUTE
                 if(defaulted==1 || fixed==1){
                   required = 1;
                   Attr defVal = (Attr)attrParams.getNamedItem("value");
                   if(defVal!= null){
                     defaultValue = defVal.getValue();
                   }
                 }

               // *******************************************************************
               // USE THE ATTRIBUTE RESULTS PRODUCED HERE TO FILL THE EDITPANE WITH
               // ITS ADDITIONAL LABELS, COMPONENTS, ETC.
               // *********************

                editPane.addLabel(required==1,attrValue);

                //Restricted options list: use a combo box
                enumList = schema.getEnumerations((Element)attrList.item(i));

                if(enumList != null){
                  // New elements have no existing attribute nodes, so null makes saving set every
                  // non-empty value on the new element.
                  editPane.addComboBox(attrValue,enumList,defaultValue,null);
                }
                else{
                  editPane.addTextField(attrValue,defaultValue,editable,null);
                }
              }//if attr name
           }//for j (attributes)
         }//for i (attributeslist)
      }//if
      else{
        System.out.println("No Attributes");
      }
    }//if
    else{
      System.out.println("No "+ selectedNode+ "Schema Element.");
    }
    editPane.addBottomBlank();
  }//addChildNode


  //This gets called when we select a node and click "ADD" to get the sub menu
 public void createAddMenu(Node node){
    parent = node;
    // The add menu is rebuilt from scratch each time so items and their colour and enabled state
    // reflect the current children of this node.
    gdmsMenu.addMenu.removeAll();

    String nodeName = node.getNodeName();
    Element el = schema.getTopElement(nodeName);

    //This is a list of element parameters from the schema
    AbstractList elParams = schema.getSubElementParams(el);

    if(elParams != null){
      //For each Node we can create a Menu Item
      for (Iterator citer=elParams.iterator(); citer.hasNext(); ) {
         String[] strings = (String[])citer.next();

         String elTitle = strings[0];
         String minOccurs = strings[1];//This might be empty for element or group
         String maxOccurs = strings[2];
         JMenuItem mi = new JMenuItem(elTitle);

         gdmsMenu.addMenu.add(mi);
         mi.addActionListener(this);

         int numOfTypes = treeModel.getChildCountOfName(node,elTitle);
         Node child = schema.getSubElement(el,elTitle);
         // This local parent shadows the field; it is the schema element (sequence or choice)
         // enclosing the child declaration, not a tree node.
         Node parent = child.getParentNode();
         String parentName = parent.getNodeName();

         //IF OUR PARENT IS SEQUENCE, WE GET THE MIN/MAX OCCURS OF THAT
         if(parentName.equals("sequence")){
           String minSeqOccurs = ((Element)parent).getAttribute("minOccurs");
           String maxSeqOccurs = ((Element)parent).getAttribute("maxOccurs");

           //No limits on the sequence: use the element's own limits
           if(minSeqOccurs.equals("")&& maxSeqOccurs.equals("")){
             //Missing required elements are marked red
             if(numOfTypes == 0){
                if(minOccurs.equals("1")||minOccurs.equals("")){
                  mi.setForeground(Color.red);
                }
             }

             //Disable once maxOccurs is reached (a missing maxOccurs means one)
             else{
                if(!maxOccurs.equals("unbounded")){
                  // A missing maxOccurs counts as a limit of one, so the item is disabled as soon
                  // as any child of this name exists; a numeric value is compared against the
                  // current count, e.g. maxOccurs "3" with 3 children disables it. A non-numeric
                  // value throws NumberFormatException here.
                  if(maxOccurs.equals("") || numOfTypes >= Integer.parseInt(maxOccurs))
                  mi.setEnabled(false);
                }
             }
           }
           //Handle explicit occurence limits for the sequence within which this is a child
           else{
             if(numOfTypes == 0){
               // Without a sequence minOccurs, a sequence that carries only a maxOccurs is still
               // treated as required (schema default of one), so an absent child is flagged red.
               if( (minSeqOccurs.equals("1") ) ||
                    (minSeqOccurs.equals("")&&!maxSeqOccurs.equals("")) ) {
                 mi.setForeground(Color.red);
               }
             }
             // An empty or "unbounded" maxOccurs on the sequence puts no cap on this item, unlike
             // the element-level rule above where empty means one.
             if(!maxSeqOccurs.equals("unbounded") && !maxSeqOccurs.equals("") ){
               if(numOfTypes >= Integer.parseInt(maxSeqOccurs)){
                 mi.setEnabled(false);
               }
             }
           }
         }
         else if(parentName.equals("choice")){
           String minChoiceOccurs = ((Element)parent).getAttribute("minOccurs");
           String maxChoiceOccurs = ((Element)parent).getAttribute("maxOccurs");

           //Count the children already present for every element of this choice
           AbstractList elementList = schema.getSubElementNames((Element)parent);
           // The choice limits apply to all its alternatives together, so the count sums existing
           // children of every element named in the choice, not just this one.
           int sum = 0;
           if(elementList != null){
             for (Iterator citer2=elementList.iterator(); citer2.hasNext(); ) {
                String childElTitle = (String)citer2.next();
                sum += treeModel.getChildCountOfName(node,childElTitle);
             }
           }

           // An empty minOccurs or maxOccurs on the choice is read as one; yellow marks items that
           // belong to a choice with such a limit, red marks that none of its alternatives is
           // present yet.
           if(minChoiceOccurs.equals("1") || minChoiceOccurs.equals("")){
             mi.setBackground(Color.yellow);
             if(sum == 0){
               mi.setForeground(Color.red);
             }
           }
           // With a limit of one, any existing alternative disables every item of the choice, e.g.
           // one child of either alternative greys out both.
           if(maxChoiceOccurs.equals("1") || maxChoiceOccurs.equals("")){
             mi.setBackground(Color.yellow);
             if (sum >= 1){
              mi.setEnabled(false);
             }
           }
           if(!maxChoiceOccurs.equals("unbounded") && !maxChoiceOccurs.equals("")){
             if (sum >= Integer.parseInt(maxChoiceOccurs) ){
               mi.setEnabled(false);
             }
           }
         }//choice
         else{
           System.out.println("No sequence or choice parent.");
         }
      }//for citer
      // Needed after adding items so the popup resizes to fit the new list.
      gdmsMenu.addMenu.validate();//recalculate the popup menu size
      gdmsMenu.enableAddMenu();
    }//if elParams
     else{
       System.out.println("No Schema Child Elements");
     }
 }//createAddMenu


 public void saveEditPane(){
    Element newNode = null;
    // The new element is created and inserted before any values are read, so all attributes and
    // text below can be set on it; in edit mode it stays null and the existing parent is changed
    // instead.
    if(edit == false && newNodeType != null){//construct node when we need to
      newNode = doc.createElement(newNodeType);
      gdmsMenu.domTree.insertNode(parent,newNode,newNodeType);
    }

    ArrayList al = editPane.getUserInput();
    Iterator iter = al.iterator();
    while(iter.hasNext() ){
      Object[] targetObjects = (Object[])iter.next();
      String targetName = (String)targetObjects[0];
      Object targetComponent = targetObjects[1];

      //Assure the cast is correct for the target component
      if(targetComponent instanceof JTextField){
       JTextField tf = (JTextField)targetComponent;
       String input = tf.getText();
       Attr changeNode = (Attr)targetObjects[2];

       // Existing attributes go through the tree model so the displayed tree updates; an empty
       // input still overwrites an existing value.
       if(changeNode != null)//modify an existing node
           treeModel.valueForNodeChanged(changeNode,input);
       else{//or just construct it if we need to
         // Empty input for an absent attribute creates nothing, so optional attributes left blank
         // are not written.
         if(!input.equals("")){
           if(edit == true){//modified a value of an existing element
              ((Element)parent).setAttribute(targetName,input);
           }
           else{//wrote a value for the new element
              newNode.setAttribute(targetName,input);
           }
         }
       }

      }//if JTextField

      if(targetComponent instanceof JComboBox){
       JComboBox cb = (JComboBox)targetComponent;
       // A combo box with no selection is skipped entirely.
       if(cb.getSelectedItem() != null){
         String input = cb.getSelectedItem().toString();

         Attr changeNode = (Attr)targetObjects[2];
         if(changeNode != null){
             treeModel.valueForNodeChanged(changeNode,input);
         }
         else{//or just construct it if we need to
           if(!input.equals("")){
             if(edit == true){//modified a value of an existing element
                ((Element)parent).setAttribute(targetName,input);
             }
             else{//wrote a value for the new element
                newNode.setAttribute(targetName,input);
             }
           }
         }
       }
      }//if JComboBox

     if(targetComponent instanceof JTextArea){
       JTextArea ta = (JTextArea)targetComponent;
       String input = ta.getText();
       Node changeNode = (Node)targetObjects[2];
       if(changeNode != null){//modify an existing node
           treeModel.valueForNodeChanged(changeNode,input);
       }
       else{//or just construct it if we need to
         if(!input.equals("")){
           Text text = doc.createTextNode(input);
           if(edit == true){//modified a value of an existing element
             // Appended through the tree model so the new text child shows up in the tree.
             treeModel.appendNode(parent,text);
           }
           else{//wrote a value for the new element
              treeModel.appendNode(newNode,text);
           }
         }
       }
      }//if JTextArea
    }
 }//saveEditPane

 public void actionPerformed(ActionEvent ae){
   Object ob = ae.getSource();

   if(ob instanceof AbstractButton){
      AbstractButton button = (AbstractButton)ob;
      String action = button.getActionCommand();

      // Buttons are told apart by their action command, which defaults to the button text; any
      // other command is a menu item from the add menu whose text is the element name to add.
      if(action.equals("Save")){
        saveEditPane();//put data in the workspace
        gdmsMenu.cleanUp();//removes the states of the gdms menu screen
      }
      else if(action.equals("Cancel")){//get out of editing without doing anything
        gdmsMenu.cleanUp();//removes the states of the gdms menu screen
      }
      else{
        // The menu item text is the element type, so a new edit pane for that type is built and
        // handed to the menu.
        addChildNode(action);
        gdmsMenu.addNode(this);
      }
   }
   else{ //nothing else can be the source
     System.out.println("Unrecognized action source");
   }
 }//actionPerformed

}
