/*
 * Drives the Display command and the Help items through the same menu entry a user triggers, then
 * reads the HTML from a JEditorPane found in a showing dialog. The display test builds a small
 * tree before choosing Display: a chapter div with a resource group, one image and a link to
 * res42. The expected links and resource text come from that tree, and a hyperlink event then
 * swaps the page to one division. Windows are disposed after each test and between help items, so
 * shownPage does not pick up a page from an earlier command.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Project > Display through the shipped stylesheet, and the pages of the Help menu. */
public class DisplayAndHelpTest extends ProjectTestBase {

    /**
     * Disposes every window, the display and help dialogs included, so a later test or loop pass
     * finds only its own page in Window.getWindows.
     */
    @After public void closeWindows() {
        for (Window window : Window.getWindows()) window.dispose();
    }

    @Test public void displayListsTheDivisionsAndAClickShowsOneWithItsResources() {
        choose("Display");
        // With no project open, Display is expected only to raise this message, which the
        // DialogAnswerer records and answers with OK.
        assertEquals(Arrays.asList("No Open Document."), dialogs.messages());

        Element top = newProject();
        Element chapter = menu.doc.createElement("div");
        chapter.setAttribute("id", "chapter1");
        chapter.setAttribute("label", "Chapter One");
        menu.domTree.insertNode(top, chapter, "div");
        Node resgrp = menu.domTree.createResgrp(chapter);
        // Maps a resource URL to its label; the label is expected on the division page only, not
        // on the top listing, as the assertFalse below checks.
        HashMap images = new HashMap();
        images.put("http://127.0.0.1/pics/map.gif", "Old Map");
        menu.domTree.addResourceList(resgrp, images);
        menu.domTree.linkRes("res42", resgrp);

        choose("Display");
        JEditorPane page = shownPage();
        String contents = page.getText();
        assertTrue(contents, contents.contains("new-project"));
        assertTrue(contents, contents.contains("<a href=\"" + top.getAttribute("id") + "\">Top-Div</a>"));
        assertTrue(contents, contents.contains("<a href=\"chapter1\">Chapter One</a>"));
        assertFalse(contents, contents.contains("Old Map"));

        // Firing ACTIVATED with a null URL and the description chapter1 reaches the page's
        // hyperlink listeners as a click on that link would. The page is then expected to hold
        // only that division, with its image label, URL and the linked id.
        page.fireHyperlinkUpdate(new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, null, "chapter1"));
        String division = page.getText();
        assertTrue(division, division.contains("Chapter One"));
        assertFalse(division, division.contains("Top-Div"));
        assertTrue(division, division.contains("Old Map"));
        assertTrue(division, division.contains("http://127.0.0.1/pics/map.gif"));
        assertTrue(division, division.contains("res42"));
    }

    @Test public void eachHelpItemShowsItsPage() throws Exception {
        for (String item : new String[] { "GDMSTool Guide", "GDMS DTD", "About GDMSTool" }) {
            choose(item);
            JEditorPane page = shownPage();
            // The help page may load after the dialog shows, so this polls the document title up
            // to 100 times at 50 ms, about five seconds, before comparing it with the item's
            // label.
            for (int wait = 0; wait < 100 && page.getDocument().getProperty(Document.TitleProperty) == null; wait++) {
                Thread.sleep(50);
            }
            assertEquals(item, page.getDocument().getProperty(Document.TitleProperty));
            // Closing between items lets shownPage find the next item's dialog rather than this
            // one.
            closeWindows();
        }
    }

    /** The page in the newest showing dialog. */
    static JEditorPane shownPage() {
        // Keeps the last JEditorPane found in any showing JDialog, in the order Window.getWindows
        // returns them; an AssertionError is thrown when none is found, so a missing page fails
        // with a clear reason.
        JEditorPane page = null;
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()) {
                JEditorPane found = DialogAnswerer.find(window, JEditorPane.class);
                if (found != null) page = found;
            }
        }
        if (page == null) throw new AssertionError("no page shown");
        return page;
    }
}
