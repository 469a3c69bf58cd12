/*
 * Tests the template and resource tools on a project opened fresh for each test, with a pictures
 * folder holding a 60x40 GIF, a 40x80 JPEG and a text file. Image sizes are checked in button and
 * label text such as red.gif, 60x40. Resources are often created straight through domTree rather
 * than through menus, which lets each test go directly to the tool it checks. The selector is
 * driven through its location field's action event, its image list and its buttons. The HTTP test
 * serves the temporary folder with the JDK's built-in server and a generated HTML listing, and
 * stops the server in finally.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpServer;

/** The Template menu and the Resources menu's Selector, Sorter and Viewer. */
public class ResourceToolsTest extends ProjectTestBase {

    /**
     * Set before each test: pictures is the image folder and top is the project's top div;
     * selector is set only once openSelector has run.
     */
    File pictures;
    Element top;
    ResourceSelector selector;

    @Before public void openProjectWithPictures() throws Exception {
        pictures = folder.newFolder("pictures");
        // The two images have different sizes, so the dimensions in the shown text identify which
        // image was read.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "gif", new File(pictures, "red.gif"));
        ImageIO.write(new BufferedImage(40, 80, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "blue.jpg"));
        Files.write(new File(pictures, "notes.txt").toPath(), "notes".getBytes());
        top = newProject();
    }

    /**
     * Disposes the selector, sorter and any other windows so later tests do not find stale
     * components.
     */
    @After public void closeWindows() {
        for (Window window : Window.getWindows()) window.dispose();
    }

    /**
     * Template addition is refused while gdms is selected, and also while an edit pane is open, in
     * which case no InputTemplate appears; Cancel then closes the edit. Each later pass fills id
     * and label, so the second div gets the id Chapter-2 from its label with the space replaced by
     * a hyphen.
     */
    @Test public void addDivisionUsingTemplateAddsAFilledCopyEachTime() {
        openTemplateFile();
        assertEquals("template.xml  ", menu.templateLabel.getText());
        select(menu.doc.getDocumentElement());
        choose("Add Division Using Template");
        assertEquals(Arrays.asList("Wrong parent type, please select 'div'."), dialogs.messages());
        select(top);
        choose("Edit");
        choose("Add Division Using Template");
        assertEquals("Edit Pane in use - please close first.", dialogs.messages().get(1));
        assertEquals(null, DialogAnswerer.find(tool.editPane, InputTemplate.class));
        press(tool.editPane, "Cancel");

        for (String label : new String[] { "Chapter 1", "Chapter 2" }) {
            select(top);
            choose("Add Division Using Template");
            fill(tool.editPane, "id", label.replace(' ', '-'));
            fill(tool.editPane, "label", label);
            press(tool.editPane, "Save");
        }
        assertEquals("div div", names(top));
        assertEquals("Chapter-2", child(top, "div", 1).getAttribute("id"));
        assertEquals("Chapter 2", child(top, "div", 1).getAttribute("label"));
        assertTrue(menu.tree.isEnabled());
    }

    /**
     * A local listing is expected to split by extension into imgFiles and miscFiles, with baseUrl
     * set to the folder's file URL.
     */
    @Test public void localDirectoryAndHttpListingSplitIntoImageAndOtherFiles() throws Exception {
        openSelector(pictures.getPath());
        assertEquals(new HashSet(Arrays.asList("red.gif", "blue.jpg")), new HashSet(selector.imgFiles));
        assertEquals(Arrays.asList("notes.txt"), selector.miscFiles);
        assertEquals(pictures.toURI().toURL(), selector.baseUrl);

        // Port 0 lets the system pick a free port, which is read back from getAddress to build the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Request paths map onto the temporary folder, and a directory returns an HTML list of
            // links, so over HTTP the selector is expected to find the same names as on disk.
            File file = new File(folder.getRoot(), exchange.getRequestURI().getPath());
            byte[] body = file.isDirectory() ? listing(file) : Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pictures";
            selector.location.setText(url);
            selector.location.postActionEvent();
            assertEquals(new HashSet(Arrays.asList("red.gif", "blue.jpg")), new HashSet(selector.imgFiles));
            assertEquals(Arrays.asList("notes.txt"), selector.miscFiles);
            showImages();
            // The button text ends with width x height, which shows the GIF was fetched and
            // measured over HTTP.
            assertTrue(imageButton("red.gif").getText().endsWith("60x40"));
        }
        finally { server.stop(0); }
    }

    /**
     * Create New Catalog asks for a label, answered Photos, and selects the new cat. Cancelling
     * the label question for an image leaves the tree enabled. Answering Red and pressing save
     * adds a res whose first href is baseUrl plus the file name.
     */
    @Test public void selectorWithoutTemplateSavesImagesIntoACatalogAResgrpAndARes() {
        openSelector(pictures.getPath());
        showImages();
        dialogs.queue("Photos");
        selectorDoes("Create New Catalog");
        Element cat = child(menu.doc.getDocumentElement(), "cat", 0);
        assertEquals("Photos", cat.getAttribute("label"));
        assertEquals(cat, menu.tree.getSelectionPath().getLastPathComponent());
        dialogs.queue(JOptionPane.CANCEL_OPTION);
        imageButton("red.gif").doClick();
        assertTrue(menu.tree.isEnabled());

        dialogs.queue("Red");
        imageButton("red.gif").doClick();
        selector.saveButton.doClick();
        Element red = child(cat, "res", 0);
        assertEquals("Red", red.getAttribute("label"));
        assertEquals(selector.baseUrl + "red.gif", href(red, 0));

        // With a new resgrp under top selected, the same steps put the Blue res inside that
        // resgrp.
        select(top);
        selectorDoes("Create New Resgrp");
        Element resgrp = child(top, "resgrp", 0);
        dialogs.queue("Blue");
        imageButton("blue.jpg").doClick();
        selector.saveButton.doClick();
        assertEquals("Blue", child(resgrp, "res", 0).getAttribute("label"));

        // With an existing res selected, clicking an image and saving is expected to add the image
        // as a second href of that res.
        showImages();
        select(red);
        imageButton("blue.jpg").doClick();
        selector.saveButton.doClick();
        assertEquals(selector.baseUrl + "blue.jpg", href(red, 1));
        assertTrue(menu.tree.isEnabled());
    }

    /**
     * With a template open, clicking an image while a cat is selected fills
     * selector.inputTemplate. Filling the label and saving adds a res each time, each with its own
     * generated id beginning with uva.
     */
    @Test public void resTemplateFromAnImageButtonAddsAResourceEachTime() {
        openTemplateFile();
        Element cat = (Element)menu.domTree.createCatalog("Photos");
        openSelector(pictures.getPath());
        showImages();

        for (String image : new String[] { "red.gif", "blue.jpg" }) {
            select(cat);
            imageButton(image).doClick();
            fill(selector.inputTemplate, "label", image);
            press(selector.inputTemplate, "Save");
        }
        assertEquals("res res", names(cat));
        assertEquals("blue.jpg", child(cat, "res", 1).getAttribute("label"));
        assertEquals(selector.baseUrl + "blue.jpg", href(child(cat, "res", 1), 0));
        assertTrue(child(cat, "res", 0).getAttribute("id").startsWith("uva"));
        assertNotEquals(child(cat, "res", 0).getAttribute("id"), child(cat, "res", 1).getAttribute("id"));
    }

    /**
     * With a res selected, the template instead adds a pointer to that res: cat still holds one
     * res, whose second href is the clicked image.
     */
    @Test public void resptrTemplateFromAnImageButtonAddsAPointerToTheResource() {
        Element cat = (Element)menu.domTree.createCatalog("Photos");
        Element res = resource(cat, "Map", "red.gif");
        openTemplateFile();
        openSelector(pictures.getPath());
        showImages();

        select(res);
        imageButton("blue.jpg").doClick();
        press(selector.inputTemplate, "Save");

        assertEquals("res", names(cat));
        assertEquals(selector.baseUrl + "blue.jpg", href(res, 1));
    }

    /**
     * The res holds one image and also a relative path, but the sorter shows a single label, so
     * the relative entry is expected not to appear. Link Resource on the chapter creates a resgrp
     * holding a resinc with the res id. Move Resource then moves the res out of cat into that
     * resgrp, ahead of the resinc.
     */
    @Test public void sorterLinksAndMovesTheResourceSelectedInItsTree() {
        Element cat = (Element)menu.domTree.createCatalog("Photos");
        Element res = resource(cat, "Map", "red.gif");
        HashMap relative = new HashMap();
        relative.put("elsewhere/green.gif", null);
        menu.domTree.addResourceList(res, relative);
        Element chapter = menu.doc.createElement("div");
        menu.domTree.insertNode(top, chapter, "div");
        choose("Open Resource Sorter");
        ResourceSorter sorter = DialogAnswerer.find(tool.editPane, ResourceSorter.class);

        sorter.srcTree.setSelectionPath(path(res));
        assertEquals(1, sorter.imageScreen.getComponentCount());
        assertEquals("red.gif, 60x40", ((JLabel)sorter.imageScreen.getComponent(0)).getText());
        select(chapter);
        press(sorter, "Link Resource");
        Element resgrp = child(chapter, "resgrp", 0);
        assertEquals(res.getAttribute("id"), child(resgrp, "resinc", 0).getAttribute("idref"));

        select(resgrp);
        press(sorter, "Move Resource");
        assertEquals("", names(cat));
        assertEquals("res resinc", names(resgrp));
    }

    /**
     * The res ends up with four hrefs: two images, a text file and a relative path. Only the two
     * images are expected in the viewer, each labelled with its size.
     */
    @Test public void viewerShowsTheImagesOfTheClickedResource() {
        Element cat = (Element)menu.domTree.createCatalog("Photos");
        Element res = resource(cat, "Map", "red.gif");
        HashMap more = new HashMap();
        more.put(new File(pictures, "blue.jpg").toURI().toString(), null);
        more.put(new File(pictures, "notes.txt").toURI().toString(), null);
        more.put("elsewhere/green.gif", null);
        menu.domTree.addResourceList(res, more);
        choose("Open Resource Viewer");

        click(res);
        HashSet shown = new HashSet();
        for (Component label : menu.viewer.screen.getComponents()) shown.add(((JLabel)label).getText());
        assertEquals(new HashSet(Arrays.asList("red.gif, 60x40", "blue.jpg, 40x80")), shown);
    }

    void openTemplateFile() {
        // The chooser gets the absolute path of lib/template.xml, so the test must run from the
        // folder that holds lib.
        dialogs.queue(new File("lib/template.xml").getAbsoluteFile());
        choose("Open Template File");
    }

    /**
     * The command opens the selector, which is then read from menu; posting the location field's
     * action makes it list that location.
     */
    void openSelector(String location) {
        choose("Open Resource Selector");
        selector = menu.selector;
        selector.location.setText(location);
        selector.location.postActionEvent();
    }

    /**
     * Selects every image in the list, so that Display builds one image button per file on
     * selector.screen.
     */
    void showImages() {
        selector.imgList.setSelectionInterval(0, selector.imgFiles.size() - 1);
        selector.displayButton.doClick();
    }

    /**
     * Sends a command straight to the selector with a new JMenuItem as its source, as choose does
     * for the menu.
     */
    void selectorDoes(String command) {
        selector.actionPerformed(new ActionEvent(new JMenuItem(command), ActionEvent.ACTION_PERFORMED, command));
    }

    /**
     * Buttons are matched by the file name followed by a comma, as in blue.jpg, 40x80, so one name
     * cannot match another that merely starts with it.
     */
    javax.swing.JButton imageButton(String name) {
        for (Component button : selector.screen.getComponents()) {
            if (((javax.swing.JButton)button).getText().startsWith(name + ",")) return (javax.swing.JButton)button;
        }
        throw new AssertionError("no image button " + name);
    }

    /**
     * Adds one image under cat with its file URL and label, and returns the first res of cat,
     * which is the new one only when cat had no res before.
     */
    Element resource(Element cat, String label, String image) {
        HashMap images = new HashMap();
        images.put(new File(pictures, image).toURI().toString(), label);
        menu.domTree.addResourceList(cat, images);
        return child(cat, "res", 0);
    }

    /**
     * Reads the href of the resptr at this index inside the first resptrgrp of the res.
     */
    static String href(Element res, int index) {
        return child(child(res, "resptrgrp", 0), "resptr", index).getAttribute("href");
    }

    /**
     * Builds an HTML list with one link per file name, in the order directory.list returns them;
     * the list items are left unclosed.
     */
    static byte[] listing(File directory) {
        StringBuilder html = new StringBuilder("<html><body><ul>");
        for (String name : directory.list()) html.append("<li><a href=\"").append(name).append("\">").append(name).append("</a>");
        return html.append("</ul></body></html>").toString().getBytes();
    }
}
