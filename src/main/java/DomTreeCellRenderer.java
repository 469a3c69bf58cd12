/*
 * Draws each node of a DOM tree in a JTree, choosing background and foreground colours by
 * selection, leaf state and element name, and choosing the icon by leaf, expanded and enabled
 * state. The cell text is the node name followed by a label or title found on the node itself or
 * in a child element.
 */
import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* DomTreeCellRenderer colours DOM tree cells by selection, leaf state and
* element name, and shows each node's label or title as its text.
**/
class DomTreeCellRenderer extends DefaultTreeCellRenderer {

    public DomTreeCellRenderer() { super(); }

    /**
     * The same component is returned for every cell, so every property it uses is set again on
     * each call.
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                  boolean expanded, boolean leaf, int row, boolean hasFocus) {

        Color selectedBackgroundColor = new Color(102, 255, 255);
        Color notSelectedForegroundColor = new Color(0, 51, 204);
        Color leafSelectedCellColor = new Color(195, 195, 250);

        // Non-leaf rows use a brighter selected background than leaf rows; when not selected, div
        // elements are magenta and other non-leaf nodes dark blue.
        if (!leaf) {
            this.setOpaque(true);

            if (sel) {
                this.setBackground(selectedBackgroundColor);
                this.setForeground(Color.black);
                this.setText(getDisplayText(value));
            }
            else {
                this.setBackground(Color.white);

                if ((((Node)value).getNodeName()).equals("div")) {
                    this.setForeground(Color.magenta);
                }
                else { this.setForeground(notSelectedForegroundColor); }

                this.setText(getDisplayText(value));
            }
        }
        else {
            this.setOpaque(true);

            if (sel) {
                this.setBackground(leafSelectedCellColor);
                this.setForeground(Color.black);
                this.setText(getDisplayText(value));
            }
            else {
                this.setBackground(Color.white);
                this.setForeground(Color.black);
                this.setText(getDisplayText(value));
            }
        }

        // A disabled tree gets the matching icon as the disabled icon, so the right shape still
        // shows greyed.
        if (!tree.isEnabled()) {
            this.setEnabled(false);

            if (leaf) { this.setDisabledIcon(getLeafIcon()); }
            else if (expanded) { this.setDisabledIcon(getOpenIcon()); }
            else { this.setDisabledIcon(getClosedIcon()); }
        }
        else {
            this.setEnabled(true);

            if (leaf) { this.setIcon(getLeafIcon()); }
            else if (expanded) { this.setIcon(getOpenIcon()); }
            else { this.setIcon(getClosedIcon()); }
        }

        return this;
    }

    /**
     * Returns "name: text", e.g. a res element with label="Maps" gives "res: Maps". Text and
     * comment nodes return fixed words, and other non-element types return an empty string.
     */
    public String getDisplayText(Object object) {
        String nodeType = ((Node)object).getNodeName();
        String textValue = null;
        Attr node = null;
        Node textNode = null;

        // Label and title elements show their own first text child.
        if (nodeType.equals("label")) {
            textNode = this.getTextNode((Node)object);
            if (textNode != null) textValue = textNode.getNodeValue();
            else textValue = "[no title]";
        }
        else if (nodeType.equals("title")) {
            textNode = this.getTextNode((Node)object);
            if (textNode != null) textValue = textNode.getNodeValue();
            else textValue = "[no title]";
        }
        else {
            // Other elements try, in order, a label attribute, a title attribute, a label child
            // element's text and a title child element's text, ending with "[no title]".
            if (((Node)object).getNodeType() == Node.ELEMENT_NODE ) {
                node = this.getAttr(((Node)object),"label");

                if (node != null) {
                    textValue = node.getValue();
                    // Has label
                }
                else {
                    node = this.getAttr(((Node)object),"title");
                    // Has title attribute
                    
                    if (node != null) {
                        textValue = node.getValue();
                    }
                    else {
                        Node labelNode = this.getNode(((Node)object),"label");
                        // Has label element
                        
                        if (labelNode != null) {
                            textNode = this.getTextNode(labelNode);
                            if (textNode != null ) {
                                textValue = textNode.getNodeValue();
                            } else { textValue = "[no title]"; }
                        }
                        else {
                            textNode = this.getNode(((Node)object),"title");
                            // Has title element

                            if (textNode != null) {
                                textNode = this.getTextNode(textNode);
                                
                                if (textNode != null) { textValue = textNode.getNodeValue(); }
                                else { textValue = "[no title]"; }
                            } else { textValue = "[no title]"; }
                        }
                    }
                }
            }
            else if (((Node)object).getNodeType() == Node.TEXT_NODE ) { return "Text"; }
            else if (((Node)object).getNodeType() == Node.COMMENT_NODE ) { return "Comment"; }
            else { System.out.println("Error: Not an Element Node"); return ""; }
        }

        return nodeType + ": " + textValue;
    }

    /**
     * Returns the first direct child with the given name, or null; deeper descendants are not
     * searched.
     */
    public Node getNode(Node nodeElement, String nodeType) {
        Node node = null;

        NodeList children = nodeElement.getChildNodes();
        int k = children.getLength();

        for (int i=0; i<k; i++) {
            Node childElement = children.item(i);
            String childName = childElement.getNodeName();

            if (childName.equals(nodeType)) {
                node = childElement;
                return node;
            }
        }
        return node;
    }

    /**
     * Returns the first direct text child, or null when the node has none.
     */
    public Node getTextNode(Node textElement) {
        Node node = null;

        NodeList children = textElement.getChildNodes();
        int k = children.getLength();

        for (int i=0; i<k; i++) {
            Node childNode = children.item(i);
            int type = childNode.getNodeType();

            if (type == Node.TEXT_NODE) {
                node = childNode;
                return node;
            }
        }
        return node;
    }

    /**
     * Only called with element nodes, since getAttributes is null for the text and comment nodes
     * handled earlier. Returns the first attribute with the given name, or null.
     */
    public Attr getAttr(Node node, String nodeName) {
        Attr attr = null;

        NamedNodeMap children = node.getAttributes();
        int k = children.getLength();
        for (int i=0; i<k; i++) {
            Attr childElement = (Attr)children.item(i);
            String childName = childElement.getNodeName();

            if (childName.equals(nodeName)) {
                attr = childElement;
                return attr;
            }
        }
        return attr;
    }
}
