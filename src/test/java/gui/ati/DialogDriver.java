package gui.ati;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.BindException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.fenvetec.Device;

import standin.StandInDevice;

/**
 * Drives the program from a test thread, as a person would: starts it, runs its actions, waits
 * for a showing dialog, reads it and presses its buttons; and the few steps every test class shares.
 */
final class DialogDriver {

    private DialogDriver() {
    }

    /** Starts the program as its launcher does, answers the licence message with OK and returns the message. */
    static String startProgram() throws Exception {
        return answerWhile(() -> UpgradeManager.main(new String[0]), "OK");
    }

    /** Runs the work on a thread of its own, answers the message box it shows, waits up to 30 s for the work to end. */
    static String answerWhile(Runnable work, String buttonText) throws Exception {
        Thread thread = new Thread(work);
        thread.start();
        String text = answerMessage(buttonText);
        thread.join(30000);
        return text;
    }

    /** Runs the action as its menu item does, on the event thread, without waiting for it. */
    static void run(String key) {
        SwingUtilities.invokeLater(() -> UMActions.getInstance().getAction(key)
                .actionPerformed(new ActionEvent(FrameMain.getInstance(), ActionEvent.ACTION_PERFORMED, key)));
    }

    interface Step {
        void run() throws Exception;
    }

    static void onEdt(Step step) throws Exception {
        onEdt(() -> {
            step.run();
            return null;
        });
    }

    /** Runs the work on the event thread, waits for it and passes on its result or what it threw. */
    static <T> T onEdt(Callable<T> work) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(work.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** Polls the condition for up to 30 s; one that throws (e.g. a file read while it is written) counts as not yet met. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        Exception last = null;
        while (true) {
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception e) {
                last = e;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out", last);
            }
            Thread.sleep(100);
        }
    }

    /** A failed test leaves no dialog or frame but the main window open for the next one. */
    static void closeLeftWindows() throws Exception {
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                if ((window instanceof JDialog || window instanceof JFrame && !(window instanceof FrameMain))
                        && window.isShowing()) {
                    window.dispose();
                }
            }
        });
    }

    /** Stops the stand-in devices that were started, and removes a device left at this machine's own address. */
    static void stop(StandInDevice... devices) throws Exception {
        for (StandInDevice device : devices) {
            if (device != null) {
                device.stop();
            }
        }
        forgetOwnDevice();
    }

    /**
     * This machine's own non-loopback IPv4 address, where the forms can reach a stand-in (the
     * program refuses 127.x); the system property standin.address overrides it.
     */
    static String ownAddress() throws Exception {
        String address = System.getProperty("standin.address");
        for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress candidate : Collections.list(nic.getInetAddresses())) {
                if (address == null && nic.isUp() && candidate instanceof Inet4Address && !candidate.isLoopbackAddress()) {
                    address = candidate.getHostAddress();
                }
            }
        }
        if (address == null) {
            throw new AssertionError("this machine has no non-loopback IPv4 address for the stand-in device");
        }
        return address;
    }

    /**
     * Starts a stand-in of the kind on this machine's own address, once a device that an earlier
     * test left there is removed. The ports of one stopped just before may take a moment to be
     * free again.
     */
    static StandInDevice standIn(String kind) throws Exception {
        forgetOwnDevice();
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                return StandInDevice.start(ownAddress(), kind);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Deletes the device at this machine's own address, as the tree's Delete does, when the program knows one. */
    static void forgetOwnDevice() throws Exception {
        String own = ownAddress();
        onEdt(() -> {
            if (DataCollectionManager.getDataCollection().getDeviceList().contains(own)) {
                Device device = DataCollectionManager.getDataCollection().getDeviceByIPAddress(own);
                TreeView.getInstance().selectDevice(device.getFamily(), device.getGroup(), own);
                DataCollectionManager.deleteSelectedDevice();
            }
        });
    }

    /** Waits up to 30 s for a showing window of the type that the condition accepts. */
    static <T extends Window> T showing(Class<T> type, Predicate<? super T> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing() && condition.test(type.cast(window))) {
                    return type.cast(window);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " appeared");
    }

    /** Waits up to 30 s for a showing dialog that the condition accepts. */
    static JDialog waitForDialog(Predicate<JDialog> condition) throws InterruptedException {
        return showing(JDialog.class, condition);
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

    /** Waits for a message box, reads its text, then closes it with its window's close control. */
    static String closeMessage() throws Exception {
        JDialog dialog = waitForDialog(d -> !all(d, JOptionPane.class).isEmpty());
        String text = text(dialog);
        SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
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
