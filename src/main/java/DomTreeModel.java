import java.util.ArrayList;
import java.util.HashSet;
import java.util.ListIterator;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class shows an implementation of TreeModel
 * that implements certain tree model methods using
 * methods from the DOM Document Interface.
 *
 */
public class DomTreeModel implements TreeModel {

    Document doc;
    Schema schema;
    Node root;
    ArrayList listenerList = new ArrayList();
    HashSet nodesWithChildren;

    /** Constructs a DOMTreeModel */
    public DomTreeModel(Document doc, Schema schema) {
        this.doc = doc;
        this.schema = schema;
        // root is captured once here, so getPathToRoot and valueForNodeChanged compare against the
        // element that was root at construction.
        root = (Node) getRoot();
        // Holds the node names allowed to have children. isLeaf reports true for any name not in
        // this set, even if the DOM node really has children.
        nodesWithChildren = schema.getElementsWithChildren();
    }

    // **********************************************************************
    // TreeModel
    // **********************************************************************

    /** Returns the document root */
    public Object getRoot() {
        return doc.getDocumentElement();
    }

    /** Returns the indexed child of parent.  */
    public Object getChild(Object parent, int index) {
        // Returns null when index is out of range, because NodeList.item does that instead of
        // throwing.
        return ((Node) parent).getChildNodes().item(index);
    }

    /** Returns the number of children of parent,
     *  or zero if the node is a leaf or if it has
     *  no children.
     */
    public int getChildCount(Object parent) {
        return ((Node) parent).getChildNodes().getLength();
    }


    /** Returns the index of child in parent, or -1 if
     *  child is not a child of parent.
     */
    public int getIndexOfChild(Object parent, Object child) {
        NodeList children = ((Node) parent).getChildNodes();
        int i = 0, n = children.getLength();
        int ret = -1;
        while (i < n) {
            // Compares by identity, not equals, so an equal but distinct node is not found.
            if (children.item(i) == child) {
                ret = i;
                break;
            }
            i++;
        }
        return ret;
    }

    /** Returns the number of children of a given node name. */
    public int getChildCountOfName(Object parent, String name) {
        int ret = 0;
        NodeList children = ((Node) parent).getChildNodes();
        int i = 0, n = children.getLength();
        while (i < n) {
            // Uses the full node name, so a prefixed name such as "a:b" never matches "b". Text
            // nodes match only the name "#text".
            if (children.item(i).getNodeName().equals(name)) {
                ret++;
            }
            i++;
        }
        return ret;
    }

    /**
     * Collects every direct child with the given name, in document order. The result is empty,
     * never null, when none match.
     */
    public ArrayList getChildrenOfName(Object parent, String name) {
        ArrayList ret = new ArrayList();
        NodeList children = ((Node) parent).getChildNodes();
        int n = children.getLength();
        for (int i = 0; i < n; i++) {
            Node nd = children.item(i);
            if (nd.getNodeName().equals(name)) {
                ret.add(nd);
            }
        }
        return ret;
    }

    /** Returns last child of specified name. */
    public Object getLastChildOfName(Object parent, String name) {
        Node ret = null;
        NodeList children = ((Node) parent).getChildNodes();
        int i = 0, n = children.getLength();
        // The loop scans the whole list and keeps overwriting ret, so the last match wins. The
        // result is null when nothing matches.
        while (i < n) {
            Node node = children.item(i);
            if (node.getNodeName().equals(name)) {
                ret = node;
            }
            i++;
        }
        return ret;
    }

    /** Returns first child of specified name. */
    public Object getFirstChildOfName(Object parent, String name) {
        Node ret = null;
        NodeList children = ((Node) parent).getChildNodes();
        int i = 0, n = children.getLength();
        while (i < n) {
            Node node = children.item(i);
            if (node.getNodeName().equals(name)) {
                ret = node;
                break;
            }
            i++;
        }
        return ret;
    }

    // **********************************************************************

    /** Returns true if node cannot have children. */
    public boolean isLeaf(Object node) {

        boolean ret = false;
        if (nodesWithChildren.contains(((Node) node).getNodeName())) {
             ret = true;
        }

        // The result is inverted: a node is a leaf exactly when its name is absent from the schema
        // set.
        return (!ret);
    }

    /** Adds a listener for the TreeModelEvent posted by the model. */
    public void addTreeModelListener(TreeModelListener l) {
        // Null and duplicate listeners are ignored, so each listener is notified at most once per
        // event.
        if (l != null && !listenerList.contains(l)) {
            listenerList.add(l);
        }
    }

    /** Removes a listener previously added with addTreeModelListener.*/
    public void removeTreeModelListener(TreeModelListener l) {
        if (l != null) {
            listenerList.remove(l);
        }
    }

    /**
     * Args: path - the TreePath of the node that was changed
     *       newValue - the new value of the node
     */
    public void valueForPathChanged(TreePath path, Object newValue) {

        valueForNodeChanged((Node) path.getLastPathComponent(), newValue);
    }

    /**
     * Non-String values throw ClassCastException, which is not caught. A DOMException is only
     * printed, and the change event still fires afterward.
     */
    public void valueForNodeChanged(Node node, Object newValue) {
        int[]       index = new int[1];
        Object[]    removed = new Object[1];
        try {

            // reset the value in node based on type
            if (node instanceof Attr) {
                ((Attr) node).setValue((String) newValue);
            } else {
                node.setNodeValue((String) newValue);
            }
        } catch (DOMException ex) {
            System.out.println ("valueForNodeChanged Error: " + ex);
        }
        // The root has no parent to index into, so its event carries only the path. Attributes are
        // not children in the DOM, so getIndexOfChild would return -1 for them.
        if (node == root || node instanceof Attr) {
            fireTreeNodesChanged(new TreeModelEvent(this,
                                    getPathToRoot(node),
                                    null, null));
        } else {
            Node parent = node.getParentNode();
            // The event is reported as a change of the child at this index under its parent's
            // path, which is the form JTree expects.
            index[0] = getIndexOfChild(parent, node);
            removed[0] = node;
            fireTreeNodesChanged(new TreeModelEvent(this,
                                    getPathToRoot(parent),
                                    index, removed));
        }

    }

    /**
     * Appends specified newNode as the last child in node specifed
     * by treepath path.
     */

    public Object appendNode(TreePath path, Object newNode) {
        return appendNode((Node) path.getLastPathComponent(), newNode);
    }

    /** Appends newNode to Node nd. */
    public Object appendNode(Node nd, Object newNode) {
        Node app = null;
        int[] index = new int[1];
        Object[] inserted = new Object[1];
        try {
            app = nd.appendChild((Node) newNode);
        } catch (DOMException ex) {
            System.out.println ("appendNode Error: " + ex);
            return null;
        }
        index[0] = getIndexOfChild(nd, app);
        inserted[0] = app;
        fireTreeNodesInserted(new TreeModelEvent(this,
                                    getPathToRoot(nd),
                                    index, inserted));
        return app;
    }

    public Object replaceNode(Object newChild, Object oldChild) {
        Node app = null;
        int[] index = new int[1];
        Object[] inserted = new Object[1];
        // oldChild must already have a parent, otherwise the next call throws
        // NullPointerException.
        Node parent = ((Node)oldChild).getParentNode();
        try {
            app = parent.replaceChild((Node)newChild, (Node)oldChild);
        } catch (DOMException ex) {
            System.out.println ("replaceNode Error: " + ex);
            return null;
        }

        // replaceChild returns the removed oldChild, so the event reports newChild at its place.
        index[0] = getIndexOfChild(parent, newChild);
        inserted[0] = newChild;
        fireTreeNodesChanged(new TreeModelEvent(this,
                                    getPathToRoot(parent),
                                    index, inserted));
        return app;
    }

    public Object removeNode(Object node) {
        Node app = null;
        int[]       index = new int[1];
        Object[]    removed = new Object[1];

        Node parent = ((Node)node).getParentNode();
        // The index and node must be captured before removal, because afterwards the node is no
        // longer found under parent.
        index[0] = getIndexOfChild(parent, node);
        removed[0] = node;

        try {
            app = parent.removeChild((Node)node);
        } catch (DOMException ex) {
            System.out.println ("removeNode Error: " + ex);
            return null;
        }

        fireTreeNodesRemoved(new TreeModelEvent(this,
                                    getPathToRoot(parent),
                                    index, removed));
        return app;
    }

    /** Inserts newChild before refChild in the parent of refChild. */
    public Object insertBeforeNode(Object newChild, Object refChild) {

        Node app = null;
        int[] index = new int[1];
        Object[] inserted = new Object[1];

        Node parent = ((Node)refChild).getParentNode();
        try {
            // insertBefore returns newChild, so app is the inserted node and its index is looked
            // up after the insert.
            app = parent.insertBefore((Node)newChild, (Node)refChild);
        } catch (DOMException ex) {
            System.out.println ("insertNode Error: " + ex);
            return null;
        }

        index[0] = getIndexOfChild(parent, app);
        inserted[0] = app;
        fireTreeNodesInserted(new TreeModelEvent(this,
                                    getPathToRoot(parent),
                                    index, inserted));
        return app;

    }

    public Node[] getPathToRoot(Node node) {
        return getPathToRoot(node, 0);
    }

    /**
     * Builds the array from root down to node by recursing upward while counting depth. For
     * root/a/b, depth reaches 3 at root, giving [root, a, b]. Each level fills slot length minus
     * depth.
     */
    public Node[] getPathToRoot(Node node, int depth) {
        Node[] retNodes;
        /** Check for null, in case someone passed in a null node, or
         * they passed in an element that isn't rooted at root. */
        if (node == null) {
            // A node that never reaches root runs out of parents at null. A length-depth array is
            // then created whose slots above the topmost node stay null.
            if (depth == 0) {
                return null;
            } else {
                retNodes = new Node[depth];
            }
        } else {
            depth++;
            if (node == root) {
                retNodes = new Node[depth];
            } else {
                retNodes = getPathToRoot(node.getParentNode(), depth);
            }
            retNodes[retNodes.length - depth] = node;
        }

        return retNodes;
    }

    /**
     * The listeners are called in the order they were added. Adding or removing a listener during
     * dispatch makes the iterator throw ConcurrentModificationException.
     */
    public void fireTreeNodesChanged(TreeModelEvent e) {
         ListIterator iterator = listenerList.listIterator();
         TreeModelListener tml;

         while (iterator.hasNext()) {
             tml = (TreeModelListener)iterator.next();
             tml.treeNodesChanged(e);
         }
     }

    public void fireTreeNodesInserted(TreeModelEvent e) {
         ListIterator iterator = listenerList.listIterator();
         TreeModelListener tml;

         while (iterator.hasNext()) {
             tml = (TreeModelListener)iterator.next();
             tml.treeNodesInserted(e);
         }
     }

    public void fireTreeNodesRemoved(TreeModelEvent e) {
         ListIterator iterator = listenerList.listIterator();
         TreeModelListener tml;

         while (iterator.hasNext()) {
             tml = (TreeModelListener)iterator.next();
             tml.treeNodesRemoved(e);
         }
     }

    public void fireTreeStructureChanged(TreeModelEvent e) {
         ListIterator iterator = listenerList.listIterator();
         TreeModelListener tml;

         while (iterator.hasNext()) {
             tml = (TreeModelListener)iterator.next();
             tml.treeStructureChanged(e);
         }
     }
}
