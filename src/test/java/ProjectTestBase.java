/*
 * Builds a fresh Schema, GDMSTool, GDMSMenu and DialogAnswerer before every test and stops the
 * answerer after it, so each test starts with no document and an empty answer queue. Subclasses
 * drive the program by calling the menu's actionPerformed with a label, by selecting tree paths
 * and by clicking buttons inside edit panels. They then read the DOM through the static child,
 * children and names helpers. Answers for dialogs must be queued before the command that opens
 * them.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Test helper: the program as GDMSTool.main joins it (schema, work panes and menu bar), with
 * helpers that use it as a user does: menu items, clicks on tree nodes and answered dialogs.
 */
public abstract class ProjectTestBase {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    Schema schema;
    GDMSTool tool;
    GDMSMenu menu;
    DialogAnswerer dialogs;

    /**
     * The schema and stylesheet paths are relative, so tests must run from the folder that holds
     * lib.
     */
    @Before public void startProgram() {
        schema = new Schema("lib/gdms.xsd");
        tool = new GDMSTool();
        menu = new GDMSMenu(tool, schema, "lib/gdms.xsl");
        dialogs = new DialogAnswerer();
    }

    /**
     * Ends the answerer's polling loop; its thread is a daemon, so it cannot keep the JVM alive.
     */
    @After public void stopDialogs() {
        dialogs.finish();
    }

    /** Chooses the menu item or button with this label. */
    void choose(String label) {
        // The event source is a new JMenuItem carrying only the label, and the action command is
        // that same label, so the menu must dispatch on the text alone.
        menu.actionPerformed(new ActionEvent(new JMenuItem(label), ActionEvent.ACTION_PERFORMED, label));
    }

    /** Clicks the node in the project tree, as the user selects it. */
    void click(Node node) {
        // The path is selected first, and the click is sent one pixel inside the row's bounds, so
        // the mouse listener sees the clicked point on the already selected node.
        TreePath path = new TreePath(menu.domTree.treeModel.getPathToRoot(node));
        menu.tree.setSelectionPath(path);
        Rectangle bounds = menu.tree.getPathBounds(path);
        menu.domTree.ml.mouseClicked(new MouseEvent(menu.tree, MouseEvent.MOUSE_CLICKED, 0, 0,
                                                    bounds.x + 1, bounds.y + 1, 1, false));
    }

    /** Project > New, returning the top div. */
    Element newProject() {
        choose("New");
        // Expects New to leave exactly one div directly under the document element, which is
        // returned as the top div.
        return child(menu.doc.getDocumentElement(), "div", 0);
    }

    /** Saves through Project > Save and waits until the file is written. */
    File save(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        dialogs.queue(file);
        choose("Save");
        // Save writes on a separate WriteDoc thread. This loop finds any such thread and waits up
        // to ten seconds for it, failing if it is still running, so the file is complete before it
        // is reopened.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof WriteDoc) {
                thread.join(10000);
                assertFalse("the file is still open", thread.isAlive());
            }
        }
        return file;
    }

    /** Adds a child through the Add menu and its panel's Save, giving it a label. */
    Element add(Node parent, String name, String label) {
        click(parent);
        item(name).doClick();
        fill(tool.editPane, "label", label);
        press(tool.editPane, "Save");
        // Returns the last child with this name and label in document order, so when labels repeat
        // the later one wins; get throws if none matches.
        return (Element)children(parent, name).stream()
            .filter(n -> label.equals(((Element)n).getAttribute("label"))).reduce((a, b) -> b).get();
    }

    /**
     * Matches Add menu items by exact text and throws AssertionError rather than returning null.
     */
    JMenuItem item(String name) {
        for (int i = 0; i < menu.addMenu.getItemCount(); i++) {
            if (menu.addMenu.getItem(i).getText().equals(name)) return menu.addMenu.getItem(i);
        }
        throw new AssertionError("no Add item " + name);
    }

    void select(Node node) {
        menu.tree.setSelectionPath(path(node));
    }

    TreePath path(Node node) {
        return new TreePath(menu.domTree.treeModel.getPathToRoot(node));
    }

    /**
     * Each getUserInput entry is a pair of field name and text component. Every entry whose name
     * matches is set, and an unknown name changes nothing.
     */
    static void fill(Container panel, String field, String value) {
        EditPane pane = DialogAnswerer.find(panel, EditPane.class);
        for (Object entry : pane.getUserInput()) {
            Object[] input = (Object[])entry;
            if (input[0].equals(field)) ((JTextComponent)input[1]).setText(value);
        }
    }

    static void press(Container panel, String label) {
        JButton button = button(panel, label);
        if (button == null) throw new AssertionError("no button " + label);
        button.doClick();
    }

    /**
     * Searches nested containers depth first and returns the first button whose text equals the
     * label, or null.
     */
    static JButton button(Container panel, String label) {
        for (Component component : panel.getComponents()) {
            if (component instanceof JButton && label.equals(((JButton)component).getText())) return (JButton)component;
            JButton inside = component instanceof Container ? button((Container)component, label) : null;
            if (inside != null) return inside;
        }
        return null;
    }

    static Element child(Node parent, String name, int index) {
        return (Element)children(parent, name).get(index);
    }

    /**
     * A null name returns every child node in document order, text nodes included.
     */
    static List<Node> children(Node parent, String name) {
        List<Node> found = new ArrayList<Node>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (name == null || child.getNodeName().equals(name)) found.add(child);
        }
        return found;
    }

    /**
     * Gives the child node names separated by spaces, or an empty string when there are none; text
     * children appear as #text.
     */
    static String names(Node parent) {
        StringBuilder names = new StringBuilder();
        for (Node child : children(parent, null)) names.append(child.getNodeName()).append(' ');
        return names.toString().trim();
    }
}
