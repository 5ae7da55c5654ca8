package gui.ati;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the program's modal dialogs from a test thread: waits for a showing dialog, reads it
 * and presses its buttons, as a person would.
 */
final class DialogDriver {

    private DialogDriver() {
    }

    /** Waits up to 30 s for a showing dialog that the condition accepts. */
    static JDialog waitForDialog(Predicate<JDialog> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && condition.test((JDialog) window)) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog appeared");
    }

    /** Waits for a showing dialog that holds a button with the given text, and presses it. */
    static JDialog press(String buttonText) throws Exception {
        JDialog dialog = waitForDialog(d -> button(d, buttonText) != null);
        AbstractButton button = button(dialog, buttonText);
        SwingUtilities.invokeAndWait(button::doClick);
        return dialog;
    }

    /** Waits for a showing dialog with the given button, reads its text, then presses the button. */
    static String answer(String buttonText) throws Exception {
        JDialog dialog = waitForDialog(d -> button(d, buttonText) != null);
        String text = text(dialog);
        AbstractButton button = button(dialog, buttonText);
        SwingUtilities.invokeAndWait(button::doClick);
        return text;
    }

    /** Like answer, but only for a message box (a JOptionPane), so other dialogs with that button are left alone. */
    static String answerMessage(String buttonText) throws Exception {
        JDialog dialog = waitForDialog(d -> !all(d, JOptionPane.class).isEmpty() && button(d, buttonText) != null);
        String text = text(dialog);
        AbstractButton button = button(dialog, buttonText);
        SwingUtilities.invokeAndWait(button::doClick);
        return text;
    }

    /** Presses the button without waiting, for a button that opens a modal dialog of its own. */
    static void pressLater(Container container, String buttonText) {
        AbstractButton button = button(container, buttonText);
        if (button == null) {
            throw new AssertionError("no button " + buttonText);
        }
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Waits for a showing file chooser, selects the files in it and approves them, as a person would. */
    static JDialog chooseFiles(File... files) throws Exception {
        JDialog dialog = waitForDialog(d -> !all(d, JFileChooser.class).isEmpty());
        JFileChooser chooser = all(dialog, JFileChooser.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            if (chooser.isMultiSelectionEnabled()) {
                chooser.setSelectedFiles(files);
            } else {
                chooser.setSelectedFile(files[0]);
            }
            chooser.approveSelection();
        });
        return dialog;
    }

    static AbstractButton button(Container container, String text) {
        for (AbstractButton button : all(container, AbstractButton.class)) {
            if (text.equals(button.getText()) && button.isShowing()) {
                return button;
            }
        }
        return null;
    }

    /** All components of the given type inside the container, in depth-first order. */
    static <T extends Component> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }

    /** The text of every label and text component in the container, joined. */
    static String text(Container container) {
        StringBuilder text = new StringBuilder();
        for (Component component : all(container, Component.class)) {
            if (component instanceof javax.swing.JLabel) {
                text.append(((javax.swing.JLabel) component).getText()).append('\n');
            } else if (component instanceof javax.swing.text.JTextComponent) {
                text.append(((javax.swing.text.JTextComponent) component).getText()).append('\n');
            }
        }
        return text.toString();
    }
}
