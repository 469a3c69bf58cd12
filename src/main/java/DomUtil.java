import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers for documents read from files.
 */
public class DomUtil {

    /**
     * Joins adjacent text nodes and removes whitespace-only text nodes under element, at every
     * depth, so the indentation of a pretty-printed file does not show up as nodes in the tree.
     */
    public static void normalizeDocument(Element element) {
        // Merges adjacent text nodes first, so whitespace split over several nodes is tested as
        // one node below.
        element.normalize();
        Node child = element.getFirstChild();
        while (child != null) {
            // Read before any removal, because a removed node no longer links to its former
            // siblings and the loop would stop early.
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0) {
                element.removeChild(child);
            }
            else if (child.getNodeType() == Node.ELEMENT_NODE) {
                normalizeDocument((Element)child);
            }
            child = next;
        }
    }
}
