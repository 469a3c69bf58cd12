/*
 * Shows an XML document as a Swing tree and edits it, keeping element order within what a schema
 * allows. The document is either a fixed template or parsed from a file, and it is wrapped in a
 * DomTreeModel that every structural edit goes through. Cut, paste, move, link and resource-list
 * operations all place new nodes through insertNode, which follows the order of child names taken
 * from the schema. A mouse listener updates the menus and edit pane of a shared GDMSMenu and
 * GDMSTool on each click. writeTree streams the document to a file through a pipe read by a
 * separate thread.
 */
import gnu.regexp.RE;
import gnu.regexp.REException;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.crimson.jaxp.DocumentBuilderFactoryImpl;
import org.apache.crimson.jaxp.DocumentBuilderImpl;
import org.apache.crimson.tree.XmlDocument;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DomTree extends JPanel {
    /**
     * Only the file-loading constructor sets this; the template constructor leaves it null.
     */
    File filename;
    JTree tree;
    GDMSTool gdmsTool;
    GDMSMenu gdmsMenu;
    Schema schema;
    XmlDocument doc;
    DomTreeModel treeModel;
    /**
     * Replaced by a new ModifyDomTree on each click on a non-leaf node, so it only holds the add
     * menu of the last such node.
     */
    ModifyDomTree addPanel;
    boolean validate;
    boolean makeEditable = false;
    boolean displayRoot = true;

    /**
     * Compiled by setupRE and used by the click handler to turn escaped angle brackets back into
     * literal characters before display.
     */
    RE ltPattern = null;
    RE gtPattern = null;

    /**
     * Builds a new document from a fixed template, so the tree starts with a root, a header and
     * one top-level division instead of being empty.
     */
    public DomTree(GDMSMenu gdmsMenu, GDMSTool gdmsTool, Schema schema, boolean validate)
    {
        super();
        this.gdmsMenu = gdmsMenu;
        this.gdmsTool = gdmsTool;
        this.schema = schema;
        this.validate = validate;

        DocumentBuilderFactoryImpl dbf = new DocumentBuilderFactoryImpl();
        dbf.setValidating(validate);

        try {
            DocumentBuilderImpl db = (DocumentBuilderImpl)dbf.newDocumentBuilder();
            OutputStreamWriter osw = new OutputStreamWriter(System.err);
            db.setErrorHandler(new SaxErrorHandler(new PrintWriter(osw, true)));

            doc = (XmlDocument)db.newDocument();
        }
        catch (ParserConfigurationException e) { e.printStackTrace(); }

        // Points the document type at the local DTD path so that a saved file refers to it.
        doc.setDoctype(null, "file:lib/gdms.dtd", null);

        // Set up template document (gdms);
        Element gdms = doc.createElement("gdms");
        doc.appendChild(gdms);
        Element gdmsHead = doc.createElement("gdmshead");
        gdms.appendChild(gdmsHead);
        Element gdmsId = doc.createElement("gdmsid");
        Element fileDesc = doc.createElement("filedesc");
        gdmsHead.appendChild(gdmsId);
        gdmsHead.appendChild(fileDesc);
        Element system = doc.createElement("system");
        gdmsId.appendChild(system);
        system.appendChild(doc.createTextNode("URN://"));
        Element pubStmt = doc.createElement("pubstmt");
        fileDesc.appendChild(pubStmt);
        Element title = doc.createElement("title");
        pubStmt.appendChild(title);
        title.appendChild(doc.createTextNode("new-project"));
        // The top division gets a fresh id from gdmsMenu.getID, the same source used for catalogs
        // and resources.
        Element topDiv = doc.createElement("div");
        gdms.appendChild(topDiv);
        topDiv.setAttribute("id", gdmsMenu.getID());
        topDiv.setAttribute("label", "Top-Div");
        topDiv.setAttribute("type", "division");

        // The tree reads the document only through this model, so later edits through treeModel
        // are what the JTree sees.
        treeModel = new DomTreeModel(doc, schema);
        DomTreeCellRenderer treeRenderer = new DomTreeCellRenderer();

        tree = new JTree(treeModel);
        tree.setRootVisible(displayRoot);
        tree.setShowsRootHandles(true);
        tree.putClientProperty("JTree.lineStyle","Angled");
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // ml is a field initializer, so it has already run before this constructor body and the
        // listener passed here is not null.
        tree.addMouseListener(ml);
        tree.setCellRenderer(treeRenderer);
        tree.setEditable(makeEditable);

        this.add(tree);

        // Setting up the patterns must happen before any click, because the mouse handler uses
        // ltPattern and gtPattern with no null check.
        setupRE();
    }

    /**
     * Loads the tree from an existing xml file.
     **/
    public DomTree(GDMSMenu gdmsMenu, GDMSTool gdmsTool, Schema schema, File filename, boolean validate)
    {
        super();
        this.gdmsMenu = gdmsMenu;
        this.gdmsTool = gdmsTool;
        this.schema = schema;
        this.filename = filename;
        InputSource is = null;

        try {
            is = new InputSource(filename.toURL().toString());
        }
        catch (Exception e) { System.out.println("Input Source Error: " + e); }

        // Validation follows the flag, but unlike the template constructor this one does not store
        // it in the validate field.
        DocumentBuilderFactoryImpl dbf = new DocumentBuilderFactoryImpl();
        dbf.setValidating(validate);

        DocumentBuilder db = null;

        try { db = dbf.newDocumentBuilder(); }
        catch (ParserConfigurationException e) { System.out.println("Parser Error: " + e); }

        OutputStreamWriter osw = new OutputStreamWriter(System.err);
        db.setErrorHandler(new SaxErrorHandler(new PrintWriter(osw, true)));

        doc = null;
        // A SAX or I/O error leaves doc null, and the tree is then not built.
        try { doc = (XmlDocument)db.parse(is); }
        catch (SAXException e) { System.out.println("Sax Error: " + e); }
        catch (IOException e) { System.out.println("I/O Error: " + e); gdmsMenu.displayDialog("I/O Error: " + e); }
        if (doc == null) return;

        if (validate) doc.getDoctype();
        // Normalizes the parsed document before the model is built, so the tree is built from the
        // document as left by DomUtil.normalizeDocument.
        DomUtil.normalizeDocument(doc.getDocumentElement());

        treeModel = new DomTreeModel(doc, schema);
        DomTreeCellRenderer treeRenderer = new DomTreeCellRenderer();

        tree = new JTree(treeModel);
        tree.setRootVisible(displayRoot);
        tree.setShowsRootHandles(true);
        tree.putClientProperty("JTree.lineStyle","Angled");
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addMouseListener(ml);
        tree.setCellRenderer(treeRenderer);
        tree.setEditable(makeEditable);

        this.add(tree);

        setupRE();
    }

    /**
     * Transforms the document with the given stylesheet, passing one parameter to it.
     **/
    public String transformDoc(String stylesheet, String paramName, String paramValue)
    {
        // Stays null when the stylesheet cannot be compiled or the transform fails, so callers get
        // null rather than an exception.
        String docString = null;

        try {
            File stylesheetName = new File(stylesheet);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer(new StreamSource(stylesheetName));
            // Passes the single parameter to the stylesheet under paramName; a stylesheet that
            // declares no such parameter ignores it.
            transformer.setParameter(paramName, paramValue);

            DOMSource xmlSource = new DOMSource(doc);
            StringWriter xmlString = new StringWriter();
            StreamResult outputTarget = new StreamResult(xmlString);

            transformer.transform(xmlSource, outputTarget);

            try {
                xmlString.flush();
                xmlString.close();
            }
            catch (IOException e) { System.out.println(e); }

            docString = xmlString.toString();
        }
        catch (TransformerConfigurationException tce) {
            System.out.println("\n** Transformer Factory error");
            System.out.println("   " + tce.getMessage() );
            // Prints the wrapped cause's stack trace when there is one, because that usually
            // locates the real error better than the wrapper.
            Throwable x = tce;
            if (tce.getException() != null) x = tce.getException();
            x.printStackTrace();
        }
        catch (TransformerException te) {
            System.out.println("\n** Transformation error");
            System.out.println("   " + te.getMessage() );
            Throwable x = te;
            if (te.getException() != null) x = te.getException();
            x.printStackTrace();
        }

        return docString;
    }

    /**
     * Returns an edit panel bound to the selected node; the panel gets the document and model so
     * that its changes go through the same model.
     */
    public JPanel editNode(TreePath tPath) {
        Node eleNode = (Node)tPath.getLastPathComponent();
        JPanel modifyPanel = new ModifyDomTree(doc, treeModel, gdmsMenu, schema, eleNode);

        return modifyPanel;
    }

    /**
     * Reports success only when the model hands back the very node it was asked to remove.
     */
    public boolean deleteNode(TreePath tPath) {
        Node eleNode = (Node)tPath.getLastPathComponent();

        boolean result = false;
        Node delNode = (Node)treeModel.removeNode(eleNode);
        if (delNode == eleNode) result = true;
        return result;
    }

    /**
     * A deep clone with no parent, meant to be passed later to pasteNode; the original stays in
     * the tree.
     */
    public Node copyNode(TreePath tPath) {
        Node copyNode = ((Node)tPath.getLastPathComponent()).cloneNode(true);
        return copyNode;
    }

    public Node cutNode(TreePath tPath) {
        return (cutNode((Node)tPath.getLastPathComponent()));
    }

    /**
     * Returns the removed node, or null when the model returned some other node, so callers can
     * tell whether the cut worked.
     */
    public Node cutNode(Node cutNode) {
        Node delNode = (Node)treeModel.removeNode(cutNode);
        if (delNode != cutNode) delNode = null;
        return delNode;
    }

    public boolean pasteNode(TreePath tPath, Node pasteNode) {
        Node destNode = (Node)tPath.getLastPathComponent();
        return (pasteNode(destNode, pasteNode));
    }

    /**
     * Pastes only when the schema lists the pasted node's name among the allowed children of the
     * destination's element; otherwise returns false and leaves the tree unchanged.
     */
    public boolean pasteNode(Node destNode, Node pasteNode) {
        Element destEle = schema.getTopElement(destNode.getNodeName());
        ArrayList childList = schema.getSubElementNames(destEle);
        String pasteNodeName = pasteNode.getNodeName();

        boolean result = false;
        if (childList.contains(pasteNodeName)) {
            insertNode(destNode, pasteNode, pasteNodeName);
            result = true;
        }

        return result;
    }

    /**
     * Swaps the node with its neighbour in the given direction, but only when that neighbour has
     * the same element name, so nodes never cross into a group of another name.
     */
    public void moveNode(TreePath tPath, String direction) {
        Node moveELE = (Node)tPath.getLastPathComponent();
        String name = moveELE.getNodeName();
        Node parent = moveELE.getParentNode();

        if (!parent.hasChildNodes()) return;
        if (treeModel.getChildCountOfName(parent, name) == 0) return;

        // Any direction other than "up" is treated as down.
        if ( direction.equals("up") ) {
            Node eleNode = moveELE.getPreviousSibling();

            if (eleNode == null) return;
            if (!eleNode.getNodeName().equals(name)) return;
            
            cutNode(tPath);
            // After the cut, inserting before the previous sibling puts the node one place
            // earlier, e.g. siblings A B C with C moved up give A C B.
            treeModel.insertBeforeNode(moveELE, eleNode);
        }
        else {
            Node eleNode = moveELE.getNextSibling();

            if (eleNode == null) return;
            if (!eleNode.getNodeName().equals(name)) return;

            // Moving down means inserting before the node after the next sibling, e.g. A B C with
            // A moved down inserts A before C to give B A C; when there is no such node the cut
            // node is appended to the parent instead.
            Node newNode = eleNode.getNextSibling();

            if (newNode != null) {
                Node delNode = cutNode(tPath);
                treeModel.insertBeforeNode(delNode, newNode);
            }
            else {
                Node delNode = cutNode(tPath);
                treeModel.appendNode(parent, delNode);
            }
        }
    }

    /**
     * Picks the position for a new child: into an empty parent it is appended, after the last
     * child of the same name if there is one, else before the first existing child whose name
     * comes later in the schema's child order.
     */
    public void insertNode(Node destNode, Node pasteNode, String pasteNodeName) {
        if (treeModel.getChildCount(destNode) == 0) {
            treeModel.appendNode(destNode, pasteNode);
        }
        else if (treeModel.getChildCountOfName(destNode, pasteNodeName) >= 1) {
            // Places the new node right after the last same-named child; when that child is the
            // last of all children there is no next sibling to insert before, so the node is
            // appended.
            Node lastNode = (Node)treeModel.getLastChildOfName(destNode, pasteNodeName);

            int noElements = treeModel.getChildCount(destNode);
            int index = treeModel.getIndexOfChild(destNode, lastNode);

            if (index+1 == noElements) {
                treeModel.appendNode(destNode, pasteNode);
            }
            else {
                Node nextSib = (Node)treeModel.getChild(destNode, index+1);
                treeModel.insertBeforeNode(pasteNode, nextSib);
            }
        }
        else {
            // No sibling of the same name yet: insert before the first child that follows it in schema order
            String destNodeName = destNode.getNodeName();
            Element destEle = schema.getTopElement(destNodeName);
            ArrayList childList = schema.getSubElementNames(destEle);
            String siblingEleName = pasteNodeName;

            // Example: with schema order [head, div, cat] and a parent holding head and cat,
            // pasting a div gives index 1, the loop checks cat, finds it, and inserts the div
            // before it.
            int siblingEleIndex = childList.indexOf(siblingEleName);

            // The name is last in schema order, so nothing may follow it and the node is appended.
            if (siblingEleIndex+1 == childList.size()) {
                treeModel.appendNode(destNode, pasteNode);
            } else
            {
                boolean found = false;
                for (int i = siblingEleIndex+1; i < childList.size(); i++) {
                    String childName = (String)childList.get(i);
                    if (treeModel.getChildCountOfName(destNode,childName) >= 1) {
                            Node nextNode = (Node)treeModel.getFirstChildOfName(destNode,childName);
                            treeModel.insertBeforeNode(pasteNode, nextNode);
                            found = true;
                            break;
                    }
                }

                // None of the names allowed after this one is present, so the node goes at the
                // end.
                if (!found) treeModel.appendNode(destNode, pasteNode);
            }
        }
    }

    /**
     * Creates a catalog with a fresh id and the given label under the document element, placed in
     * schema order.
     */
    public Node createCatalog(String catLabel) {
        Element docEle = doc.getDocumentElement();
        Element catNode = doc.createElement("cat");
        catNode.setAttribute("id", gdmsMenu.getID());
        catNode.setAttribute("label", catLabel);

        insertNode(docEle, catNode, "cat");
        return catNode;
    }

    /**
     * Creates an empty resource group under the given node; no attributes are set here.
     */
    public Node createResgrp(Node destNode) {
        Element resGrpNode = doc.createElement("resgrp");
        insertNode(destNode, resGrpNode, "resgrp");
        return resGrpNode;
    }

    public void linkRes(String id, Node destNode) {
        Element resIncNode = doc.createElement("resinc");
        insertNode(destNode, resIncNode, "resinc");
        // Attributes are set after the insert; setTargetAttributes fills schema defaults and sets
        // idref to the given id.
        setTargetAttributes(resIncNode, "resinc", "idref", id);
    }

    /**
     * Moves a resource by cutting it and pasting the returned node under the destination, which
     * applies the schema check in pasteNode.
     */
    public void moveRes(Node resNode, Node destNode) {
        if (resNode == null) {
           System.out.println("Null resNode.");
        }
        else {
            Node moveNode = cutNode(resNode);
            pasteNode(destNode, moveNode);
        }
    }

    /**
    * Add the targets of <resptr> to a resource <res> or resource pointer group <resptrgrp> or create a new <res> element
    * if no <res> element with that label exists in a catalog <cat> or resource group <resgrp>.
    **/
    public boolean addResourceList(Node dropNode, HashMap resources) {
        // Each key is the href of one pointer and its value is the label of the resource it
        // belongs to.
        Set keys = resources.keySet();
        Element parent = null;

        Iterator itr = keys.iterator();

        while (itr.hasNext()) {
            Object key = itr.next();
            String label = (String)resources.get(key);

            // The drop target decides where each pointer goes: on a catalog or group, into the
            // pointer group of the resource with the matching label, created when missing; on a
            // resource, into its pointer group; on a pointer group, straight into it.
            String dropNodeName = dropNode.getNodeName();

            if (dropNodeName.equals("cat") || dropNodeName.equals("resgrp")) {
                ArrayList resList = treeModel.getChildrenOfName(dropNode, "res");

                if (resList != null) {
                    // Every resource whose label matches is checked, so with duplicate labels the
                    // pointer group of the last match is used.
                    for (int i=0; i<resList.size(); i++) {
                        Element resEle = (Element)resList.get(i);
                        String resLabel = resEle.getAttribute("label");

                        if (resLabel.equals(label))
                        {
                            parent = (Element)treeModel.getFirstChildOfName(resEle, "resptrgrp");
                        }
                    }
                }

                // No matching resource gave a pointer group, so a new resource with a fresh id and
                // this label is appended together with an empty pointer group.
                if (parent == null) {
                    Element resNode = doc.createElement("res");
                    resNode.setAttribute("id", gdmsMenu.getID());
                    resNode.setAttribute("label", label);
                    treeModel.appendNode(dropNode, resNode);
                    parent = doc.createElement("resptrgrp");
                    treeModel.appendNode(resNode, parent);
                }
            }
            else if (dropNodeName.equals("res")) {
                parent = (Element)treeModel.getFirstChildOfName(dropNode, "resptrgrp");
                if (parent == null) {
                    parent = doc.createElement("resptrgrp");
                    treeModel.appendNode(dropNode, parent);
                }
            }
            else if (dropNodeName.equals("resptrgrp")) { parent = (Element)dropNode; }

            Element resNode = doc.createElement("resptr");
            treeModel.appendNode(parent, resNode);
            setTargetAttributes(resNode, "resptr", "href", (String)key);
            // Cleared so that the next key looks up its own parent again instead of reusing this
            // one.
            parent = null;
        }
        // Always returns true; the result does not report whether any pointer was added.
        return true;
    }

    /**
     * Walks every attribute definition the schema gives for targetNode and sets schema defaults on
     * resNode, then sets attrName to attrValue when a definition with that name exists.
     */
    public void setTargetAttributes(Element resNode, String targetNode, String attrName, String attrValue) {
        Element targetEle = schema.getTopElement(targetNode);
        NodeList attrList = schema.getAttributeList(targetEle);

        if (attrList != null) {
            for (int k=0; k<attrList.getLength(); k++) {
                NamedNodeMap attrParams = schema.getAttrParams((Element)attrList.item(k));

                for (int j=0; j<attrParams.getLength(); j++) {
                    Attr param = (Attr)attrParams.item(j);
                    String paramName = param.getName();
                    String paramValue = param.getValue();

                    Attr useAttr = null;
                    boolean use = false;
                    boolean fixed = false;

                    // Only the "name" parameter triggers work; the use and value parameters are
                    // read from the same map at that point.
                    if (paramName.equals("name")) {
                        useAttr = (Attr)attrParams.getNamedItem("use");
                        if (useAttr != null) {
                            String useValue = useAttr.getValue();

                            if (useValue.equals("default")) { use = true; }
                            else if (useValue.equals("fixed")) { fixed = true; }
                        }

                        // An attribute declared with use "default" or "fixed" gets the schema's
                        // value when one is given, e.g. a fixed type value is copied onto every
                        // new resptr.
                        if (use == true || fixed == true) {
                            Attr valueAttr = (Attr)attrParams.getNamedItem("value");

                            if (valueAttr != null) {
                                String valueString = valueAttr.getValue();
                                resNode.setAttribute(paramValue, valueString);
                            }
                        }

                        // Set after the default, so the caller's value overrides any default for
                        // the same attribute.
                        if (paramValue.equals(attrName)) { resNode.setAttribute(attrName, attrValue); }
                    }
                }
            }
        }
    }

    public XmlDocument getDoc() { return doc; }

    public JTree getTree() { return tree; }

    /**
     * A failed compile only prints a message and leaves the patterns unchanged.
     */
    public void setupRE() {
        try {
            ltPattern = new RE("&lt;");
            gtPattern = new RE("&gt;");
        }
        catch (REException e) { System.out.println("RegExp Error: " + e.getMessage()); }
    }

    /**
     * Handles a click on a tree row: resets the add and modify menus, rebuilds the add menu for a
     * non-leaf node, passes resource nodes to the viewer and shows the node's text in the edit
     * pane.
     */
    MouseListener ml = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            int xPos = e.getX();
            int yPos = e.getY();

            // Clicks outside any row give a null path and are ignored.
            TreePath tPath = tree.getPathForLocation(xPos, yPos);

            if (tPath != null) {
                Node eleNode = (Node)tPath.getLastPathComponent();

                // Both menus are disabled first so that they stay off while the edit pane is in
                // use.
                gdmsMenu.disableAddMenu();
                gdmsMenu.disableModifyMenu();

                if (!gdmsMenu.editPaneInUse) {
                    gdmsMenu.enableModifyMenu();

                    // Leaf nodes get no add menu, since only a non-leaf node has one built here.
                    if (!treeModel.isLeaf(eleNode)) {
                        addPanel = new ModifyDomTree(doc, treeModel, gdmsMenu, schema);

                        addPanel.createAddMenu(eleNode);
                        gdmsMenu.enableAddMenu();
                    }
                }

                if (eleNode.getNodeName().equals("res") && gdmsMenu.viewer != null) {
                    gdmsMenu.viewer.getResources(eleNode);
                }

                // The node's string form is shown read-only and replaces whatever the edit pane
                // held.
                if (gdmsMenu.display && !gdmsMenu.editPaneInUse) {
                    String value = eleNode.toString();

                    if (value != null) {
                        // The escaped forms are turned back into angle brackets before display,
                        // e.g. "&lt;b&gt;" becomes "<b>".
                        String replace1 = ltPattern.substituteAll(value, "<");
                        String replace2 = gtPattern.substituteAll(replace1, ">");
                        JEditorPane textBlock = new JEditorPane();
                        textBlock.setEditable(false);
                        textBlock.setText(replace2);

                        gdmsTool.clearEditPane();
                        gdmsTool.addToEditPane(textBlock);
                    }
                    else { gdmsTool.clearEditPane(); }
                }
            }
        }
    };

    /**
     * doc.write fills one end of a pipe while the WriteDoc thread drains the other into the file.
     * Writing on this thread without a reader started would block once the pipe buffer is full.
     * Returns false when the file cannot be created or the document cannot be written.
     */
    public boolean writeTree(File filename) {
        try {
            PipedOutputStream outStream = new PipedOutputStream();
            PipedInputStream inStream = new PipedInputStream(outStream);
            WriteDoc thread = new WriteDoc(inStream, filename);
            thread.start();

            doc.write(outStream);
            // Closing the output end lets the reading thread see end of stream; the method returns
            // true without waiting for that thread to finish the file.
            outStream.close();
            return true;
         }
         catch (IOException e) { System.out.println("Write: " + e); return false; }
    }

}
