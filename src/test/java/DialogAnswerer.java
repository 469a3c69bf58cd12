import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: answers the modal dialogs the program opens, which would otherwise block a test.
 * A file chooser takes the next queued File (or is cancelled); an option pane records its message
 * and takes the next queued answer: an Integer option, or a String typed as input. With nothing
 * queued it gets OK. A dialog is answered on the pass after the one that first sees it showing,
 * once Swing has handled its being shown (which resets an option pane's value).
 */
class DialogAnswerer extends Thread {

    private final List<String> messages = new ArrayList<String>();
    private final LinkedList<Object> answers = new LinkedList<Object>();
    private final Set<Window> seen = new HashSet<Window>();
    private volatile boolean stopped = false;

    DialogAnswerer() {
        // Daemon, so a test run never waits on this thread to exit.
        setDaemon(true);
        start();
    }

    synchronized void queue(Object... values) {
        answers.addAll(Arrays.asList(values));
    }

    synchronized List<String> messages() {
        // Returns a copy, so callers can read it while this thread keeps adding messages.
        return new ArrayList<String>(messages);
    }

    void finish() {
        stopped = true;
    }

    public void run() {
        while (!stopped) {
            try {
                // Each pass runs on the event thread, where Swing components are read and changed,
                // and passes never overlap; any failure or interruption ends the thread.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() { answerShowing(); }
                });
                Thread.sleep(50);
            }
            catch (Exception e) { return; }
        }
    }

    /**
     * Synchronized on the same lock as queue and messages, so answers queued by a test are seen
     * whole.
     */
    private synchronized void answerShowing() {
        Set<Window> showing = new HashSet<Window>();
        for (Window window : Window.getWindows()) {
            if (!(window instanceof JDialog) || !window.isShowing()) continue;
            showing.add(window);
            // The first pass that sees a dialog only records it; it is answered on the next pass.
            if (seen.add(window)) continue;
            JFileChooser chooser = find(window, JFileChooser.class);
            JOptionPane pane = find(window, JOptionPane.class);
            if (chooser != null) {
                // Always consumes one entry; anything that is not a File, or an empty queue,
                // cancels the chooser.
                Object file = answers.poll();
                if (file instanceof File) {
                    chooser.setSelectedFile((File)file);
                    chooser.approveSelection();
                }
                else chooser.cancelSelection();
            }
            else if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
                // Reached only while the pane is still unanswered, so a pane answered but not yet
                // closed is never answered twice.
                messages.add(String.valueOf(pane.getMessage()));
                Object answer = answers.isEmpty() ? Integer.valueOf(JOptionPane.OK_OPTION) : answers.poll();
                // A String answers an input dialog: it becomes the typed value and the pane is
                // closed with OK.
                if (answer instanceof String) {
                    pane.setInputValue(answer);
                    answer = Integer.valueOf(JOptionPane.OK_OPTION);
                }
                pane.setValue(answer);
            }
        }
        // Closed dialogs are forgotten, so a dialog shown again is waited on for one more pass.
        seen.retainAll(showing);
    }

    static <T> T find(Component component, Class<T> type) {
        if (type.isInstance(component)) return type.cast(component);
        if (component instanceof Container) {
            for (Component child : ((Container)component).getComponents()) {
                T found = find(child, type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
