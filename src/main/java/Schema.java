import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.crimson.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

// Class Schema //
//////////////////
// This class loads an XML Schema file
// and provides methods for retrieving information
// about element definitions.
public class Schema {
	// Class Variables
	File filename;	// User filename input from command line
	Document doc;
	Element root;
	
	// Class Constructor
	public Schema(String filename) {
		this.filename = new File(filename);
		InputSource source = null;
		// Create input source with URL of the file.
		try {source = new InputSource(this.filename.toURL().toString());
		} catch (java.lang.Exception e) {System.out.println("Input Source" + e);}
	
		// Parse file into Document structure.
		DocumentBuilderFactoryImpl dbfi = new DocumentBuilderFactoryImpl();
		DocumentBuilder db = null;
		try {db = dbfi.newDocumentBuilder();
		} catch (ParserConfigurationException e) {System.out.println("Parser"+e);}
	
		// Create ErrorHandlers
		OutputStreamWriter output = new OutputStreamWriter(System.err);
		db.setErrorHandler(new SaxErrorHandler (new PrintWriter(output, true)));
		// Parse the file
		doc = null;
		try {doc = db.parse(source);
		} catch (org.xml.sax.SAXException e) {
			System.out.println("Sax: " + e);
		} catch (java.io.IOException e) {System.out.println("I/O: " + e);}
		
		// Nothing can be edited without the schema, so a file that could not be read ends the
		// program here. db is null at the error handler setup when the builder could not be created.
		if (doc == null) {
			System.err.println("Cannot read schema: " + filename);
			System.exit(1);
		}
		root = doc.getDocumentElement();
	}
	
	// Retrieves the Element definition for a top level element.
	// Used to find out the structure of each element.
	// ARGS
	// 		type 	Top level element name
	// RETURNS
	//		Element	Element Definition
	public Element getTopElement(String type) {
		Element elem = null;
	
		// Retrieve a list of all elements definitions
		NodeList nl = root.getElementsByTagName("element");
		boolean found = false;
		int i = 0;
		// Stops at the first top-level match; getElementsByTagName searches all descendants, so
		// a nested local element with the same name is kept only if no top-level one exists.
		while (!found && i<nl.getLength()) {
			Element candidate = (Element)nl.item(i);
			// For each element, compare its name attribute against
			// the one entered by the user.
			if (candidate.getAttribute("name").equals(type)) {
				found = candidate.getParentNode() == root;
				if (found || elem == null) elem = candidate;
			}
			i++;
		}
	return elem;
	}
	
	// Retrieves a list of the element definition tags in the Schema.
	// Used to identify which Elements contain child elements.
	// RETURNS
	//		HashSet	Element Definition Name Values
	public HashSet getElementsWithChildren() {
		HashSet childElements = new HashSet();
		
		// Retrieve a list of all elements definitions
		NodeList elements = root.getElementsByTagName("element");
		for (int i=0; i < elements.getLength(); i++) {
			Element e = (Element) elements.item(i);
			// Counts any descendant element tag, not only direct children, so an element whose
			// definition nests elements at any depth is included.
			NodeList child = e.getElementsByTagName( "element" );
			if (child.getLength() != 0) {
				childElements.add(e.getAttribute("name"));
			}
		}

		return childElements;
	}

	public boolean isMixedContent(String elementName) {
		boolean mixed = false;
		Element e = getTopElement(elementName);
		// Only the first complexType found anywhere under the element is checked; getTopElement
		// returning null for an unknown name makes this call throw.
		Element com = getElementByName(e, "complexType", 0);
		if (com != null) {
			// Only the literal "true" counts; "1" and a missing attribute both give false.
			if (com.getAttribute("mixed").equals("true"))
				mixed = true;
		}
		return mixed;
	}

	// Retrieves a list of sub-element names that make up the element tag.
	// ARGS
	//		el	Element definition returned by getTopElement()
	// RETURNS
	//		ArrayList	Names of sub-elements
	public ArrayList getSubElementNames(Element el) {
		ArrayList subElements = new ArrayList();
		
		NodeList elements = el.getElementsByTagName("element");	// Get the list of Element elements
		for (int i=0; i<elements.getLength(); i++) {			// Get the value of the ref attrib.
			Element e = (Element)elements.item(i);
			String name = e.getAttribute("ref");
			// Strips a namespace prefix, so "xs:title" gives "title"; with no colon indexOf
			// returns -1 and the whole value is kept. An element with no ref attribute yields an
			// empty string.
			subElements.add(name.substring(name.indexOf(':')+1));
		}
		return subElements;
	}
	
	public ArrayList getSubElementParams(Element el) {
		ArrayList subElements = new ArrayList();
		
		NodeList elements = el.getElementsByTagName("element");	// Get the list of Element elements
		for (int i=0; i<elements.getLength(); i++) {			// Get the value of the ref attrib.
			// Each entry holds name, minOccurs and maxOccurs in that order; absent attributes come
			// back as empty strings, not the schema defaults.
			String[] parms = new String[3];
			Element e = (Element)elements.item(i);
			String name = e.getAttribute("ref");
			parms[0] = name.substring(name.indexOf(':')+1);
			parms[1] = e.getAttribute("minOccurs");
			parms[2] = e.getAttribute("maxOccurs");
			subElements.add(parms);
		}
		return subElements;
	}
	

	// Retrieves a list of all sub-elements that make up the XML tag.
	// ARGS
	//		el	Element definition returned by getTopElement()
	// RETURNS
	//		NodeList	Element Elements 
	public NodeList getSubElementList(Element el) {
		
		NodeList elements = el.getElementsByTagName("element");
		return elements;
	}

	// Retrieves a particular sub Element out of a sub Element list.
	// Use to retrieve child list
	// ARGS
	//		el	Element definition to search through
	// 		name	Name of sub-element to return.
	// RETURNS
	//		Element	Definition of sub-element
	public Element getSubElement(Element el, String name) {
		
		NodeList elements = getSubElementList(el);
		
		if (elements != null) {
			for (int i=0; i< elements.getLength(); i++) {
				NamedNodeMap map = getAttrParams((Element)elements.item(i));
				for (int j=0; j<map.getLength(); j++) {
					Attr attribute = (Attr)map.item(j);
					if (attribute.getName().equals("ref")) {
						// Matches the whole name, with or without a namespace prefix.
						if (attribute.getValue().equals(name) || attribute.getValue().endsWith(":" + name)) {
							return (Element)elements.item(i);
						}
					}
				}
			}
		}
		return null;
	}
	
	public String[] getAttributeNames(Element el) {
		
		NodeList attributes = el.getElementsByTagName("attribute");
		// An element with no attribute definitions returns null rather than an empty array, which
		// callers test for.
		String[] list = new String[attributes.getLength()];
		if (list.length != 0) {
			for (int i=0; i<attributes.getLength(); i++) {
				list[i] = ((Element)attributes.item(i)).getAttribute("name");
			}
		} else {list = null;}
		return list;
	}
	
	public NodeList getAttributeList(Element el) {
		NodeList attributes = el.getElementsByTagName("attribute");
		return attributes;
	}

	// Returns list of parameters for a particular attribute.
	// Use to iterate over the attributes definition.
	// ARGS
	//		attr	Element value of the attribute to evaluate.
	// RETURNS
	//		NamedNodeMap	List of parameters
	public NamedNodeMap getAttrParams(Element attr) {
		NamedNodeMap nnm = attr.getAttributes();
		return nnm;
	}

	// Returns the values for an attribute enumeration
	// Use to find the possible values of an attribute
	// ARGS
	//		attr	Enumeration definition to search.
	// RETURNS
	//		String[]	List of values.
	public String[] getEnumerations(Element attr) {
		NodeList elements = attr.getElementsByTagName("enumeration");
		String list[] = null;
		if (elements.getLength() > 0) {
			// Create an array of the correct size
			list = new String[elements.getLength()+1];
			list[0] = "";
			// Parse the enumeration elements
			for (int i=0; i<elements.getLength(); i++) {
				list[i+1] = ((Element)elements.item(i)).getAttribute("value");
			}
		}
		return list;
	}
	
	// Retrieves a sub element from a top level element definition.
	public Element getElementByName(Element el, String type, int i) {
		Element rt = null;
		NodeList nl = el.getElementsByTagName(type);
		// Returns null when fewer than i+1 matches exist, e.g. i of 0 needs at least one.
		if (nl.getLength() >= i+1) rt = (Element)nl.item(i);
		return rt;
	}


	public static void main(String arg[]) {
	// Check arguments
		if (arg.length < 2) {
			System.err.println("Usage: java Schema <schema-filename> <tag>");
			System.exit(1);
		}
	// Load schema into object
		Schema data = new Schema(arg[0]);
	// Get top global element definition
		Element el = data.getTopElement(arg[1]);
		
		if (el != null) {
			System.out.println("Element: " + arg[1]);
			
			// Display subelements
			ArrayList subs = data.getSubElementNames(el);
			// getSubElementNames never returns null, so an element without children prints the
			// heading with nothing under it rather than the fallback message.
			if (subs != null) {
				System.out.println("SubElements: ");
				Iterator i = subs.iterator();
				while (i.hasNext()) {
					System.out.println(i.next());
				}
			} else {System.out.println("No Child Elements");}
			
			// Display subelements and their parameters
			subs = data.getSubElementParams(el);
			if (subs != null) {
				Iterator i = subs.iterator();
				while (i.hasNext()) {
					String str[] = (String[])(i.next());
					System.out.println("Name: "+ str[0]+ ", minOccurs: "+str[1]+ ", maxOccurs: "+str[2]);
				}
			} else {System.out.println("No Child Elements");}
			
			// Display attributes that can be in the tag
			String attr[] = data.getAttributeNames(el);
			if (attr != null) {
				System.out.println("Attributes: ");
				for (int i=0; i<attr.length;i++) System.out.println(attr[i]);
			} else {System.out.println("No Attributes");}
			
			// For each attribute, display its parameters.
			NodeList elms =  data.getAttributeList(el);
			// getElementsByTagName returns an empty list rather than null, so this branch always
			// runs and the "No Attributes" message here is never printed.
			if (elms != null) {
				for (int i=0; i<elms.getLength(); i++) {
					NamedNodeMap nnm = data.getAttrParams((Element)elms.item(i));
					for (int j=0; j<nnm.getLength(); j++) {
						Attr param = (Attr)nnm.item(j);
						System.out.println("Attribute: " + param.getName() + ", Value = " + param.getValue());
					}
					String values[] = data.getEnumerations((Element)elms.item(i));
					if (values != null) {
						System.out.println("Values: ");
						for (int k=0; k<values.length;k++) System.out.println(values[k]);
					} else {System.out.println("No Values");}
				}
			} else {System.out.println("No Attributes");}
			
		} else System.out.println("No Element of that name.");
	}
}
