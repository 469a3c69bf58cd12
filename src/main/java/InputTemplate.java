import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.crimson.jaxp.DocumentBuilderFactoryImpl;
import org.apache.crimson.tree.XmlDocument;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class InputTemplate extends JPanel implements ActionListener
{
	ResourceSelector parent= null;
	GDMSMenu gdmsMenu;
	Schema schema;
	Node targetNode;
	String templateType;
	String fileUrl= null;
	EditPane editPane;
	DomTreeModel treeModel;
	XmlDocument doc;  //Template Document
	Node newRoot;
	JButton src= null; //Caller button
	Element resptr;  //Template resptr element
	Node resID;   //id attribute of the template res
	boolean validate= false;
	
	public InputTemplate(ResourceSelector parent, GDMSMenu gdmsMenu, String url, Node targetNode, String templateType, String fileUrl, Object src)
	{
		// The four-argument constructor builds the whole form before parent, fileUrl and src are
		// set. During that build the href written into resptr uses a null fileUrl, and the parent
		// check on failure sees a null parent, so ResourceSelector.createTemplate checks doc itself.
		this(gdmsMenu, url, targetNode, templateType);
		this.parent= parent;
		this.fileUrl= fileUrl;
		this.src= (JButton)src;
	}
	public InputTemplate(GDMSMenu gdmsMenu, String url, Node targetNode, String templateType)
	{
		this.gdmsMenu= gdmsMenu;
		// main runs the template with no menu and so with no schema.
		this.schema= gdmsMenu == null ? null : gdmsMenu.schema;
		this.targetNode= targetNode;
		this.templateType= templateType;
		this.doc= templateDoc(url);
		if (doc == null) {
			if (parent != null) {
				parent.disposeTemplate();
			}
			return;
		}
		//Create Mainline
		this.setLayout(new BorderLayout());

		JPanel panel= new JPanel();
		JButton button= new JButton("Save");
		button.addActionListener(this);
		panel.add(button);
		button= new JButton("Cancel");
		button.addActionListener(this);
		panel.add(button);
		this.add(panel, BorderLayout.SOUTH);

		// The edit pane must exist before createTemplate runs, because createInputFields adds
		// every label and field to it.
		editPane= new EditPane("Add", templateType);
		this.add(new JScrollPane(editPane), BorderLayout.CENTER);
		
		// The tree model is built over the template document and must exist before createTemplate,
		// which looks up and appends nodes through it.
		treeModel= new DomTreeModel(doc, schema); 
		newRoot= createTemplate(doc, treeModel, templateType, fileUrl);
	}
	
	/**
	 * Parse the base template document on the specified URL 
	 * 
	 * @param url    template Url 
	 * @return XmlDocument of Template (null if failed)
	 */
	public XmlDocument templateDoc(String url)
	{
		//Parse template document
		XmlDocument document= null;
		InputSource input= null;
		
		try{
			input = new InputSource(url);
		}
		catch(Exception e){
			System.out.println("Input Source"+e);
			// An InputSource failure returns null at once, like a parse failure below. The caller
			// treats null as "no template".
			return document;
		}
		DocumentBuilderFactoryImpl dbf = new DocumentBuilderFactoryImpl();
		// This is false unless changed before templateDoc runs, so the template is parsed without
		// DTD validation.
		dbf.setValidating(validate);
		DocumentBuilder parser = null;
		try{
			parser = dbf.newDocumentBuilder();
		}
		catch(ParserConfigurationException e){
			System.out.println("Parser"+e);
		}
		OutputStreamWriter err = new OutputStreamWriter(System.err);
		PrintWriter perr = new PrintWriter(err, true);
		// Parse warnings and errors go to standard error through this handler. A fatal parse error
		// surfaces as a SAXException and leaves document null.
		SaxErrorHandler seh = new SaxErrorHandler(perr);
		parser.setErrorHandler(seh);
		try{
			document = (XmlDocument) parser.parse(input);
		}
		catch(SAXException e){
			System.out.println("Sax: "+e);
		}
		catch(IOException e){
			System.out.println("I/O: "+e);
		}
		//Normalize document (important)
		if (document != null) {
			DomUtil.normalizeDocument(document.getDocumentElement());
		}
		return document;
	}
	
	  public Node createTemplate(XmlDocument doc, DomTreeModel treeModel, String templateType, String fileUrl)
	  {
			// This stays null when templateType matches none of the branches, so newRoot is null
			// in that case.
			Element cloneNode= null;
			//Verify top level DIV tag
			Element topDiv= (Element)treeModel.getFirstChildOfName(doc.getDocumentElement(), "div");
			if (topDiv == null) {
				displayDialog("Template file missing top level div tag - please correct and reselect.");
				return null;
			}
			// Each structural check below shows a dialog and returns null on the first missing
			// tag. The later tags are then not examined.
			if (templateType.equals("res")) {  //Create new Resource
				//Get resgrp Node
				Element resgrp= (Element)treeModel.getFirstChildOfName(topDiv, "resgrp");
				if (resgrp == null) {
					displayDialog("Template file missing resgrp tag - please correct and reselect.");
					return null;
				}
				Element resNode= (Element)treeModel.getFirstChildOfName(resgrp, "res");
				if (resNode == null) {
					displayDialog("Template file missing res tag - please correct and reselect.");
					return null;
				}
				cloneNode= resNode;
				//Add resptrgrp Node
				Element cloneChild= (Element)treeModel.getFirstChildOfName(resNode, "resptrgrp");
				if (cloneChild == null) {
					cloneChild= doc.createElement("resptrgrp");
					treeModel.appendNode(resNode, cloneChild);
				}
				//Add resptr Node
				resptr= (Element)treeModel.getFirstChildOfName(cloneChild, "resptr");
				if (resptr == null) {
					resptr= doc.createElement("resptr");
					treeModel.appendNode(cloneChild, resptr);
				}
				//Attach file Url to ptr
                gdmsMenu.domTree.setTargetAttributes(resptr, "resptr", "href", fileUrl);
				//Add Input fields for Resource
				createInputFields("res", resNode);
				//Add Input fields for each Node
				NodeList nodeList= resNode.getElementsByTagName("*");
				int len= nodeList.getLength();
				for (int i= 0; i < len; i++) {
					Node node= nodeList.item(i);
					createInputFields(node.getNodeName(), node);
				}    

			}
			else if (templateType.equals("resptr")) {  //Add Pointer to existing Resource
				//Get resgrp Node
				Element resgrp= (Element)treeModel.getFirstChildOfName(topDiv, "resgrp");
				if (resgrp == null) {
					displayDialog("Template file missing resgrp tag - please correct and reselect.");
					return null;
				}
				Element resNode= (Element)treeModel.getFirstChildOfName(resgrp, "res");
				if (resNode == null) {
					displayDialog("Template file missing res tag - please correct and reselect.");
					return null;
				}
				//Add resptrgrp Node
				Element cloneChild= (Element)treeModel.getFirstChildOfName(resNode, "resptrgrp");
				if (cloneChild == null) {
					cloneChild= doc.createElement("resptrgrp");  //カスタム(XML)ノード
					treeModel.appendNode(resNode, cloneChild);
				}
				//Add resptr Node
				resptr= (Element)treeModel.getFirstChildOfName(cloneChild, "resptr");
				if (resptr == null) {
					resptr= doc.createElement("resptr");  //カスタム(XML)ノード
					treeModel.appendNode(cloneChild, resptr);
				}
				//Attach file Url to ptr
                gdmsMenu.domTree.setTargetAttributes(resptr, "resptr", "href", fileUrl);
				//Add Input fields for resptr
				cloneNode= resptr;
				createInputFields("resptr", resptr);
			}
			else if (templateType.equals("div")) {  //Create new Div Element
				//div tag
				Element divNode= (Element)treeModel.getFirstChildOfName(topDiv, "div");
				if (divNode == null) {
					displayDialog("Template file missing div tag - please correct and reselect.");
					return null;
				}
				cloneNode= divNode;
				//Add Input fields for Div
				createInputFields("div", divNode);
				//Add input fields for each Node
				NodeList nodeList= divNode.getElementsByTagName("*");  //Recursive Gathers Descendants
				int len= nodeList.getLength();
				for (int i= 0; i < len; i++) {
					Node node= nodeList.item(i);
					createInputFields(node.getNodeName(), node);
				}
			}
			else {
				System.out.println("Unsupported templateType");
			}
			return cloneNode;
	  }

		public void createInputFields(String nodeName, Node node)
		{
			String[] items;
			//Schema section
			Element schemaElement= schema.getTopElement(nodeName);
			if (schemaElement != null) {
				editPane.addSpacerLabel("node", nodeName);  //No required flag for spacerLabel
				if (schema.isMixedContent(nodeName)) {
					editPane.addLabel(false, "Content");
					//Get node textNode ...
					String textValue= null;
					Node textNode= null;
					NodeList children= node.getChildNodes();
					// Only the first text child is edited. Any later text nodes of a mixed-content
					// element are left untouched.
					for (int j= 0; j < children.getLength(); j++) {
						Node textChild= children.item(j);					
						if(textChild.getNodeType() == Node.TEXT_NODE) {
							textNode= textChild;
							break;  //Single text node allowed
						}
					}    
					//Create new textNode?
					if (textNode != null) {
						textValue= textNode.getNodeValue();
					}
					else {
						//Create textNode
						textNode= doc.createTextNode(textValue);
						treeModel.appendNode(node, textNode);
					}
					editPane.addTextArea("PCDATA", textValue, textNode);
				}
				//XML section
				NamedNodeMap nodeMap= node.getAttributes();
				if (nodeMap != null) {
					for (int i= 0; i < nodeMap.getLength(); i++) {
						boolean edit= true;  //Default
						boolean required= false;  //Default
						Attr attr= (Attr)nodeMap.item(i);
						String name= attr.getName();
						String value= attr.getValue();
						editPane.addLabel(required, name);
						//Special Cases:
						if (name.equals("id") && nodeName.equals("res")) {
							resID= attr;   //Targetted for later
							edit= false;
						}
						//Are there enumerations???
						items= getEnumerations(schemaElement, name);
						if (items != null) {
							editPane.addComboBox(name, items, value, attr);
						}
						else {
							editPane.addTextField(name, value, edit, attr);
						}
					}
				}
				else {
					System.out.println("No Attributes");
				}
				//Spacer
				editPane.addSpacerBlank();
			}
			else {
				// Nodes without a schema definition get no fields, but the pane is still
				// revalidated.
				System.out.println("No "+nodeName+"Schema Element.");
			}
			editPane.revalidate();
		}
		
		/**
		 * Returns the enumeration values of the named attribute of the schema
		 * element, or null if there are none.
		 */
		protected String[] getEnumerations(Element schemaElement, String attrName)
		{
			String[] items= null;
			NodeList attributeElements= schema.getAttributeList(schemaElement);
			if (attributeElements != null) {
				for (int i= 0; i < attributeElements.getLength(); i++) {
					Node attributeElement= attributeElements.item(i);
					NamedNodeMap attParams= schema.getAttrParams((Element)attributeElement);
					//Compare name
					String name= ((Attr)attParams.getNamedItem("name")).getValue();
					// There is no break here, so if several attribute definitions share the name,
					// the last one's enumerations win.
					if (name.equals(attrName)) {
						//Get Enumeration List
						items= schema.getEnumerations((Element)attributeElement);
					}
				}
			}
			return items;
		}
		
		/**
		 * Return data to main edit view... 
		 * 
		 * TextField Update
		 * ComboBox Update  
		 * TextArea Update  (pdata single text node only)
		 */
		protected void saveEditPane(Node root, DomTreeModel treeModel)
		{
			// Each entry is {type, component, DOM node}. The node is an Attr for text fields and
			// combo boxes, and a text node for text areas.
			ArrayList<Object[]> userInput= (ArrayList<Object[]>)editPane.getUserInput();   
			Iterator<Object[]> iterator= userInput.iterator();
			while (iterator.hasNext()) {
				//Get data values
				Object listItem[]= iterator.next();
				String type= (String)listItem[0];
				Object obj= listItem[1];
				if (obj instanceof JTextField) {
					String value= ((JTextField)obj).getText();
					Attr attr= ((Attr)listItem[2]);
					//Not null Attr or Element...
					if (attr != null) {
						if (attr == resID) {
							//Get resource id
							value= gdmsMenu.getID();
						}
						if (attr.getName().equals("href")) {
							// Every href attribute is replaced with the current fileUrl at save
							// time, whatever was typed in its field.
							value= fileUrl;
						}
						treeModel.valueForNodeChanged(attr, value);
					}                                                                                              
					else {
						System.out.println("SaveEditPane Error (TextField): "+value);
					}
				}
				if (obj instanceof JComboBox) {
					//Null checking needed!
					if (((JComboBox)obj).getSelectedItem() == null) {
						continue;
					}
					String value= ((JComboBox)obj).getSelectedItem().toString();
					Attr attr= ((Attr)listItem[2]);
					if (attr != null) {
						treeModel.valueForNodeChanged(attr, value);
					}
					else {
						System.out.println("SaveEditPane Error (ComboBox): "+value);
					}
				}
				if (obj instanceof JTextArea) {
					String value= ((JTextArea)obj).getText();
					Node textNode= ((Node)listItem[2]);
					//Change text node to newValue
					if (textNode != null) {
						treeModel.valueForNodeChanged(textNode, value);
					}
					else {
						System.out.println("SaveEditPane Error (TextArea): "+value);
					}
				}
			}  //end of while
			//Clone Elements before inserting
			Node newNode;
			// A "res" target never receives the copy directly. The copy goes under its resptrgrp
			// child, which is created first if missing, and targetNode is overwritten with that
			// group.
			if (targetNode.getNodeName().equals("res")) {
				//Get/create resptrgrp
				newNode= (Node)gdmsMenu.domTree.treeModel.getFirstChildOfName(targetNode, "resptrgrp");
				if (newNode == null) {
					newNode= gdmsMenu.domTree.doc.createElement("resptrgrp");  
					gdmsMenu.domTree.treeModel.appendNode(targetNode, newNode);
				}
				targetNode= newNode;
			}
			// Deep-copies the template subtree into the main document before inserting. The
			// template document itself stays intact, so the same template can be saved again.
			newNode= gdmsMenu.domTree.doc.importNode(root, true);
			gdmsMenu.domTree.insertNode(targetNode, newNode, templateType);
		}

		//The following displays a generic dialog with a general error message

		public void displayDialog(String msg){

		// shows a standard JOptionPane dialog using the input message as the text
			JOptionPane.showMessageDialog(null,msg);
		}

	  public void actionPerformed(ActionEvent e)
	  {
			String cmd= e.getActionCommand();
			if (cmd.equals("Save")) {
				// Field edits are written into the template document itself, not a copy. When
				// updateTemplate reuses this panel, values entered last time remain as the
				// starting values.
				saveEditPane(newRoot, treeModel);   //Save input main view pane
				// When opened from a button, that button is disabled after saving. Otherwise the
				// main tree, presumably disabled while editing, is re-enabled.
				if (src != null) {
					src.setEnabled(false);
				}
				else {
					gdmsMenu.tree.setEnabled(true);
				}
				//Free resources
				if (this.parent != null) {
					// Both Save and Cancel hand disposal back to whichever owner opened the
					// template.
					parent.disposeTemplate();
				}
				else {
					gdmsMenu.disposeTemplate();
				}
			}
			else if (cmd.equals("Cancel")) {
				//Free resources
				if (this.parent != null) {
					this.parent.disposeTemplate();
				}
				else {
					gdmsMenu.disposeTemplate();
				}
			}
			else {
				System.out.println("Unrecognized action source");
			} 
	  }
	  
	  /**
	   *  When reused, updates template with new targets. 
	   */
	  public void updateTemplate(Node targetNode, String fileUrl, Object src)
		{
			//Save target while inserting...
			this.targetNode= targetNode;
			// The fileUrl stored here is what saveEditPane writes into href, so updating it is
			// enough to retarget the pointer.
			this.fileUrl= fileUrl;
			this.src= (JButton)src;
			//Display editor...
			if (parent != null) {
				this.parent.setVisible(true);
			}
		}

	  public static void main (String args[]) {
			JFrame f = new JFrame("Input Template");
			InputTemplate inputTemplate= new InputTemplate(null, null, null, null, "res", null, null);
			//Add listener and display frame
			f.getContentPane().add(inputTemplate, BorderLayout.CENTER);
			f.addWindowListener(new WindowAdapter() {
				 public void windowClosing(WindowEvent e) {System.exit(0);}
			});

			f.pack();
			f.setLocation(700, 100);
			f.setSize(400,500);
			f.setVisible(true);
	  }

}
