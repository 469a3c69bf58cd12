/*
 * Exercises the project, edit and add commands by choosing menu labels and clicking tree nodes
 * through ProjectTestBase, then checks the DOM in menu.doc and the messages the DialogAnswerer
 * recorded. Modal questions are answered by queueing values before the command that raises them,
 * in the order the dialogs will appear: a File for a chooser, an Integer option for a confirm.
 * Several tests save to the temporary folder and reopen the file, so these round trips rely on
 * save waiting for the writer thread. The last tests call Schema directly and start a separate JVM
 * rather than going through the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** The Project, Modify and Add menus, and the Schema command. */
public class ProjectMenuTest extends ProjectTestBase {

    /**
     * New is expected to build gdms with a gdmshead and one top div of type division, whose
     * generated id begins with uva, and to enable the resource menu; a second New only raises a
     * message.
     */
    @Test public void newBuildsTheProjectSkeletonAndRefusesASecond() {
        Element top = newProject();

        Element gdms = menu.doc.getDocumentElement();
        assertEquals("gdmshead div", names(gdms));
        assertEquals("gdmsid filedesc", names(child(gdms, "gdmshead", 0)));
        assertTrue(top.getAttribute("id").startsWith("uva"));
        assertEquals("division", top.getAttribute("type"));
        assertTrue(menu.resourceMenu.isEnabled());

        choose("New");
        assertEquals(Arrays.asList("A Project is already open- please close first."), dialogs.messages());
    }

    /**
     * describe includes whitespace text, so equal descriptions after the round trip show that the
     * reopened tree has no whitespace-only text nodes the built tree lacked.
     */
    @Test public void saveThenOpenGivesBackTheSameElementsWithoutWhitespaceText() throws Exception {
        Element top = newProject();
        add(top, "div", "Chapter 1");
        String before = describe(menu.doc.getDocumentElement());

        File file = save("project.xml");
        // Close asks Save Changes?; NO_OPTION discards, so doc becomes null, and the file queued
        // next answers Open's chooser.
        dialogs.queue(JOptionPane.NO_OPTION);
        choose("Close");
        assertNull(menu.doc);
        dialogs.queue(file);
        choose("Open");

        assertEquals(before, describe(menu.doc.getDocumentElement()));
    }

    @Test public void validateChecksTheOpenedFileAgainstTheDtd() throws Exception {
        Element top = newProject();
        Node cat = menu.domTree.createCatalog("Photos");
        HashMap images = new HashMap();
        images.put("file:/pics/a.jpg", "A");
        menu.domTree.addResourceList(cat, images);
        Node resgrp = menu.domTree.createResgrp(add(top, "div", "Chapter 1"));
        menu.domTree.linkRes(child(cat, "res", 0).getAttribute("id"), resgrp);
        menu.domTree.addResourceList(resgrp, images);
        File file = save("full.xml");
        dialogs.queue(JOptionPane.NO_OPTION);
        choose("Close");
        // Toggles the Validate option through an item event on a throwaway combo box, so the next
        // Open is expected to check the file against the DTD.
        menu.itemStateChanged(new ItemEvent(new JComboBox(), ItemEvent.ITEM_STATE_CHANGED, "Validate",
                                            ItemEvent.SELECTED));

        dialogs.queue(file);
        choose("Open");
        // After a validating load, the resgrp under the nested chapter div still holds its resinc
        // ahead of its res.
        assertEquals("resinc res", names(child(child(child(menu.doc.getDocumentElement(), "div", 0), "div", 0), "resgrp", 0)));
        // Only the first Close question has been recorded so far, so opening a valid file raised
        // no message.
        assertEquals(Arrays.asList("Save Changes?"), dialogs.messages());

        File invalid = folder.newFile("invalid.xml");
        FileWriter writer = new FileWriter(invalid);
        // The doctype names the DTD, but a div sits directly under gdms with no gdmshead, so
        // validation is expected to fail.
        writer.write("<!DOCTYPE gdms SYSTEM 'file:lib/gdms.dtd'><gdms><div/></gdms>");
        writer.close();
        // Answers are consumed in order: NO_OPTION for Close's save question, then the invalid
        // file for Open's chooser.
        dialogs.queue(JOptionPane.NO_OPTION, invalid);
        choose("Close");
        choose("Open");
        assertNull(menu.doc);
        // There are three messages, two Save Changes? questions and the error, and the failed open
        // leaves no document.
        assertEquals(3, dialogs.messages().size());
        assertTrue(dialogs.messages().get(2).startsWith("Error: "));
    }

    /**
     * A chooser answer naming a file that does not exist is expected to give an I/O Error message
     * and no document. New afterwards adds no further message, so the failed open left nothing
     * that blocks a new project.
     */
    @Test public void openOfAMissingFileIsReportedAndLeavesNoProject() {
        dialogs.queue(new File(folder.getRoot(), "missing.xml"));
        choose("Open");
        assertNull(menu.doc);
        assertTrue(dialogs.messages().get(0).startsWith("I/O Error: "));

        newProject();
        assertEquals(1, dialogs.messages().size());
    }

    /**
     * The target lies in a folder that does not exist, so each write is expected to fail. Close
     * answered YES then tries to save again, fails, and keeps the project open, which gives the
     * message order checked below.
     */
    @Test public void saveThatFailsIsReportedAndCloseThenKeepsTheProject() {
        newProject();
        File missing = new File(folder.getRoot(), "missing/project.xml");
        dialogs.queue(missing);
        choose("Save");
        dialogs.queue(JOptionPane.YES_OPTION, missing);
        choose("Close");

        assertNotNull(menu.doc);
        String failed = "Could not save " + missing + ".";
        assertEquals(Arrays.asList(failed, "Save Changes?", failed), dialogs.messages());
    }

    /**
     * Clicking gdms builds the Add menu for its children: gdmshead and div are disabled while
     * present, and cat is allowed but not shown red. Once the top div is deleted, div becomes
     * enabled and red as a missing child.
     */
    @Test public void addMenuMarksMissingChildrenRedAndDisablesFullOnes() {
        Element top = newProject();
        Element gdms = menu.doc.getDocumentElement();

        click(gdms);
        assertFalse(item("gdmshead").isEnabled());
        assertTrue(item("cat").isEnabled());
        assertNotEquals(Color.red, item("cat").getForeground());
        assertFalse(item("div").isEnabled());

        menu.domTree.deleteNode(path(top));
        click(gdms);
        assertTrue(item("div").isEnabled());
        assertEquals(Color.red, item("div").getForeground());
    }

    /**
     * cat is added after the div in time but is expected between gdmshead and div, in the order
     * the schema gives.
     */
    @Test public void addSavesTheNewChildInSchemaOrder() {
        newProject();
        Element gdms = menu.doc.getDocumentElement();

        Element cat = add(gdms, "cat", "Photos");

        assertEquals("gdmshead cat div", names(gdms));
        assertEquals("Photos", cat.getAttribute("label"));
        assertTrue(cat.getAttribute("id").startsWith("uva"));
        assertTrue(menu.tree.isEnabled());
    }

    /**
     * While the title's edit panel is open, a second Edit is refused with a message, and the typed
     * text reaches the DOM only on Save. Editing the label afterwards must leave the generated id
     * unchanged.
     */
    @Test public void editChangesTextContentAndAttributes() {
        Element top = newProject();
        Element title = (Element)menu.doc.getElementsByTagName("title").item(0);

        select(title);
        choose("Edit");
        fill(menu.editPanel, "PCDATA", "My Project");
        select(top);
        choose("Edit");
        assertEquals(Arrays.asList("Please close current edit session."), dialogs.messages());
        press(menu.editPanel, "Save");
        assertEquals("My Project", title.getFirstChild().getNodeValue());

        String id = top.getAttribute("id");
        select(top);
        choose("Edit");
        fill(menu.editPanel, "label", "Renamed");
        press(menu.editPanel, "Save");
        assertEquals("Renamed", top.getAttribute("label"));
        assertEquals(id, top.getAttribute("id"));
    }

    /**
     * NO_OPTION on the confirm keeps the div; YES_OPTION removes it and leaves top with no
     * children.
     */
    @Test public void deleteRemovesTheNodeOnlyWhenConfirmed() {
        Element top = newProject();
        Element chapter = add(top, "div", "Chapter 1");

        select(chapter);
        dialogs.queue(JOptionPane.NO_OPTION);
        choose("Delete");
        assertEquals("div", names(top));

        dialogs.queue(JOptionPane.YES_OPTION);
        choose("Delete");
        assertEquals("", names(top));
    }

    /**
     * Copy then Paste on top adds a second div with the same label, and paste is expected to be
     * disabled afterwards. A cut cat cannot go under a div, so that paste is refused with a
     * message and stays enabled until it succeeds under gdms, which puts cat back in its schema
     * place.
     */
    @Test public void pasteInsertsTheCutOrCopiedNodeWhereTheSchemaAllowsIt() {
        Element top = newProject();
        Element gdms = menu.doc.getDocumentElement();
        add(top, "div", "Chapter 1");

        select(child(top, "div", 0));
        choose("Copy");
        select(top);
        choose("Paste");
        assertEquals("div div", names(top));
        assertEquals("Chapter 1", child(top, "div", 1).getAttribute("label"));
        assertFalse(menu.pasteItem.isEnabled());

        Element cat = add(gdms, "cat", "Photos");
        select(cat);
        choose("Cut");
        assertEquals("gdmshead div", names(gdms));
        select(top);
        choose("Paste");
        assertEquals(Arrays.asList("Illegal selection for paste."), dialogs.messages());
        assertTrue(menu.pasteItem.isEnabled());
        select(gdms);
        choose("Paste");
        assertEquals("gdmshead cat div", names(gdms));
    }

    /**
     * Move Up swaps the second div with the first. A second Move Up leaves the order unchanged
     * because the sibling above is the resgrp, not a div. Move Down then restores A before B.
     */
    @Test public void moveSwapsOnlyWithASiblingOfTheSameName() {
        Element top = newProject();
        menu.domTree.createResgrp(top);
        Element first = add(top, "div", "A");
        Element second = add(top, "div", "B");
        assertEquals("resgrp div div", names(top));

        select(second);
        choose("Move Up");
        assertEquals(second, child(top, "div", 0));
        select(second);
        choose("Move Up");
        assertEquals("resgrp div div", names(top));
        assertEquals(second, child(top, "div", 0));

        select(second);
        choose("Move Down");
        assertEquals(first, child(top, "div", 0));
        assertEquals(second, child(top, "div", 1));
    }

    /**
     * System.out is swapped for a buffer and restored in finally, so a failure in Schema.main
     * cannot leave the console redirected. The expected text lists the sub elements, attributes
     * and attribute facets of res, joined by the line separator and ending with a trailing one.
     */
    @Test public void schemaCommandPrintsTheRulesOfOneElement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true));
        try { Schema.main(new String[] { "lib/gdms.xsd", "res" }); }
        finally { System.setOut(console); }

        assertEquals(String.join(System.lineSeparator(),
            "Element: res", "SubElements: ", "resptrgrp",
            "Name: resptrgrp, minOccurs: 0, maxOccurs: ",
            "Attributes: ", "id", "label",
            "Attribute: name, Value = id", "Attribute: use, Value = required", "No Values",
            "Attribute: name, Value = label", "No Values", ""), out.toString());
    }

    /**
     * Starts the main class in a new JVM with the test's classpath and a schema path that cannot
     * be read. Stderr is merged into stdout so the message is captured, and exit code 1 is
     * expected.
     */
    @Test public void startWithASchemaThatCannotBeReadStopsWithAMessage() throws Exception {
        Process start = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), "GDMSTool", "missing.xsd", "lib/gdms.xsl").redirectErrorStream(true).start();
        String output = new String(start.getInputStream().readAllBytes());
        assertEquals(1, start.waitFor());
        assertTrue(output, output.contains("Cannot read schema: missing.xsd"));
    }

    /**
     * head lists subtitle before title, and subtitle contains the text title, so asking for title
     * must return the element whose ref is exactly title.
     */
    @Test public void subElementIsFoundByItsWholeName() throws Exception {
        File file = folder.newFile("names.xsd");
        FileWriter writer = new FileWriter(file);
        writer.write("<schema><element name='head'><complexType><sequence>"
                     + "<element ref='subtitle' minOccurs='0'/><element ref='title'/></sequence></complexType></element></schema>");
        writer.close();
        Schema names = new Schema(file.getPath());
        assertEquals("title", names.getSubElement(names.getTopElement("head"), "title").getAttribute("ref"));
    }

    /** Names, attributes and text of the subtree, whitespace included. */
    static String describe(Node node) {
        // Text nodes print quoted so whitespace shows; elements print their name, each attribute
        // as name=value in NamedNodeMap order, then their children in parentheses. For example, a
        // div with id x and one text child holding a space gives div id=x(' ').
        if (node.getNodeType() == Node.TEXT_NODE) return "'" + node.getNodeValue() + "'";
        StringBuilder text = new StringBuilder(node.getNodeName());
        NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            text.append(' ').append(attributes.item(i).getNodeName()).append('=').append(attributes.item(i).getNodeValue());
        }
        text.append('(');
        for (Node child : children(node, null)) text.append(describe(child));
        return text.append(')').toString();
    }
}
