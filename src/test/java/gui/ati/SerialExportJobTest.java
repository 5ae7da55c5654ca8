/*
 * Tests run in order against one program started once, and later tests rely on groups loaded by
 * earlier ones. The first runs the export action with nothing loaded and expects an error. The
 * second loads a Rapier group with two devices and an AT-8000 group whose one device has serial
 * N/A, selects every device and exports them. The third covers Export with no selection, a
 * declined replace, a path that cannot be written and a confirmed overwrite. closeLeftWindows runs
 * after each test so that a failed test's dialogs do not block the next one.
 */
package gui.ati;

import static gui.ati.DeviceGroupJobsTest.addGroupWithDevices;
import static gui.ati.DialogDriver.onEdt;
import static gui.ati.DialogDriver.run;
import static gui.ati.DialogDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.fenvetec.Device;
import com.fenvetec.UpgradeManagerDirectory;

/** The serial numbers of the chosen devices go to a plain text file, one a line. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SerialExportJobTest {

    static final File EXPORT = new File(UpgradeManagerDirectory.getAbsoluteFolderName("export"));

    @BeforeAll
    static void startProgram() throws Exception {
        DialogDriver.startProgram();
    }

    @AfterEach
    void closeLeftDialogs() throws Exception {
        DialogDriver.closeLeftWindows();
    }

    @Test
    @Order(1)
    void exportWithNoDeviceLoadedShowsAnError() throws Exception {
        run("ShowSaveSerialDialogAction");
        // This test must run before any group is loaded; answer presses OK and returns the message
        // text.
        assertTrue(DialogDriver.answer("OK").contains("There are no loaded devices."));
    }

    @Test
    @Order(2)
    void exportWritesTheSelectedDevicesSerialNumbersOneALine() throws Exception {
        addGroupWithDevices("Rapier", "Lab Serial", "192.0.2.1", "192.0.2.2");
        addGroupWithDevices("AT-8000", "Lab L2");
        onEdt(() -> {
            Device layer2 = DeviceGroupJobsTest.device("AT-8000", "Lab L2", "192.0.2.3");
            // The serial N/A is written as it is, as the third line of the file.
            layer2.setSerialNumber("N/A");
            DataCollectionManager.addDevice(layer2);
        });
        File file = new File(EXPORT, "serials.txt");
        // The file is deleted first so that no replace prompt appears and the content read
        // afterwards comes from this export.
        file.delete();

        run("ShowSaveSerialDialogAction");
        JDialog dialog = DialogDriver.press(">>");
        // The click goes through invokeLater because Export opens a file chooser that would block
        // the caller; chooseFiles then picks the file in it.
        SwingUtilities.invokeLater(() -> DialogDriver.button(dialog, "Export").doClick());
        DialogDriver.chooseFiles(file);
        waitUntil(() -> !dialog.isShowing());

        // The expected file has the two Rapier serials and then N/A, in load order, each ending in
        // \r\n.
        assertEquals("SN0000192.0.2.1\r\nSN0000192.0.2.2\r\nN/A\r\n", Files.readString(file.toPath()));
    }

    @Test
    @Order(3)
    void exportNeedsASelectionAsksBeforeReplacingAndReportsAFileItCannotWrite() throws Exception {
        File file = new File(EXPORT, "group.txt");
        // An existing file with known content lets the test check that declining the replace
        // leaves it untouched.
        Files.writeString(file.toPath(), "kept\r\n");
        run("ShowSaveSerialDialogAction");
        JDialog dialog = DialogDriver.waitForDialog(d -> DialogDriver.button(d, "Export") != null);

        SwingUtilities.invokeLater(() -> DialogDriver.button(dialog, "Export").doClick());
        // Running an empty onEdt body waits until the queued Export click has been handled, so the
        // check below sees its result.
        onEdt(() -> { });
        // With no device selected, Export opens no file chooser.
        assertFalse(chooserShowing());

        onEdt(() -> {
            // Choosing family Rapier and group Lab Serial in the first two combo boxes limits the
            // list to those two devices.
            select(DialogDriver.all(dialog, JComboBox.class).get(0), "Rapier");
            select(DialogDriver.all(dialog, JComboBox.class).get(1), "Lab Serial");
        });
        DialogDriver.press(">>");
        SwingUtilities.invokeLater(() -> DialogDriver.button(dialog, "Export").doClick());
        DialogDriver.chooseFiles(file);
        // Answering No leaves the old content in place and keeps the export dialog open.
        assertTrue(DialogDriver.answer("No").contains("Are you sure you want to replace the file?"));
        onEdt(() -> { });
        assertEquals("kept\r\n", Files.readString(file.toPath()));
        assertTrue(dialog.isShowing());

        SwingUtilities.invokeLater(() -> DialogDriver.button(dialog, "Export").doClick());
        // The folder does not exist, so the write fails, and the error message names the path.
        DialogDriver.chooseFiles(new File(EXPORT, "no-such-folder/serials.txt"));
        assertTrue(DialogDriver.answer("OK").contains("no-such-folder"));
        assertTrue(dialog.isShowing());

        SwingUtilities.invokeLater(() -> DialogDriver.button(dialog, "Export").doClick());
        DialogDriver.chooseFiles(file);
        DialogDriver.press("Yes");
        waitUntil(() -> !dialog.isShowing());
        // Only the two Lab Serial devices were selected, so the file holds just their two serials.
        assertEquals("SN0000192.0.2.1\r\nSN0000192.0.2.2\r\n", Files.readString(file.toPath()));
    }

    /**
     * Selects each item whose text matches, so the last match wins; when nothing matches, the
     * selection is left as it was.
     */
    static void select(JComboBox<?> box, String text) {
        for (int i = 0; i < box.getItemCount(); i++) {
            if (box.getItemAt(i).toString().equals(text)) {
                box.setSelectedIndex(i);
            }
        }
    }

    /**
     * Returns true when any showing JDialog contains a JFileChooser.
     */
    static boolean chooserShowing() {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()
                    && !DialogDriver.all((JDialog) window, JFileChooser.class).isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
