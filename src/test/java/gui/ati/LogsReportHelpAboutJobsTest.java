/*
 * Tests the audit trail, the Operation Logs panel and its log files, the summary report, Help and
 * About on one program instance started before the first test. @Order fixes the run order because
 * the log tests depend on what is already in the logs folder. removeFiles empties that folder and
 * deletes the lab group file both before start and after the last test. Files saved through the
 * program's Save dialogs go into a JUnit temporary folder.
 */
package gui.ati;

import static gui.ati.DialogDriver.onEdt;
import static gui.ati.DialogDriver.run;
import static gui.ati.DialogDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.fenvetec.Device;
import com.fenvetec.PatchProfile;
import com.fenvetec.RebootProfile;
import com.fenvetec.UpgradeManagerDirectory;

/** Audit trail, Operation Logs, summary report, Help and About. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LogsReportHelpAboutJobsTest {

    /**
     * The program's log folder. The tests read atum_log_NNN.log files from it, and the size test
     * rebuilds its contents.
     */
    static final File LOGS = new File(UpgradeManagerDirectory.getAbsoluteFolderName("logs"));
    /**
     * The size, in bytes, at which a log file counts as full, as the size-limit test shows.
     */
    static final int LOG_LIMIT = 2048000;

    /**
     * JUnit creates this static folder once for the class and deletes it afterwards, so Save As
     * targets never land among the program's folders.
     */
    @TempDir
    static File saves;

    @BeforeAll
    static void startProgram() throws Exception {
        // Emptying the logs folder before start means the first entries written go into
        // atum_log_000.log, which the second test reads.
        removeFiles();
        DialogDriver.startProgram();
    }

    /** Starts and leaves no log or group file, for this class and the ones after it. */
    @AfterAll
    static void removeFiles() {
        // Every file in the logs folder is deleted, not only ones this class wrote.
        for (File file : LOGS.listFiles()) {
            file.delete();
        }
        ProfileAndTaskJobsTest.LAB_GROUP_FILE.delete();
    }

    @AfterEach
    void closeLeftWindows() throws Exception {
        DialogDriver.closeLeftWindows();
    }

    @Test
    @Order(1)
    void auditTrailShowsTheDevicesOperationsNewestFirst() throws Exception {
        Device device = ProfileAndTaskJobsTest.labDevice();
        PatchProfile patch = new PatchProfile();
        patch.setFilename("8291-01.paz");
        patch.setServer("127.0.0.1");
        patch.setInstall("Preferred");
        // The two entries are dated one day apart (86400000 ms is 24 hours), so the frame can
        // order them: the newer reboot comes first.
        device.setDateLastProfileStarted(new Date(System.currentTimeMillis() - 86400000L));
        device.addNewAuditTrail("Patch Upgrade", "Successful", patch);
        device.setDateLastProfileStarted(new Date());
        device.addNewAuditTrail("Reboot Device", "Failed", new RebootProfile());
        ProfileAndTaskJobsTest.addLab(device);
        // Selecting the device in the tree is what tells the action which device's trail to show.
        onEdt(() -> TreeView.getInstance().selectDevice("AT-AR300", "lab", "127.0.0.5"));

        run("ViewDeviceAuditTrailAction");
        // showing waits for a shown FrameAuditTrail; the predicate accepts any such frame.
        FrameAuditTrail frame = DialogDriver.showing(FrameAuditTrail.class, any -> true);
        assertEquals("Device Audit Trail - 127.0.0.5", frame.getTitle());
        JTable table = frame.tblAuditTrail;
        assertEquals(2, table.getRowCount());
        // Column 1 holds the operation and column 3 the result, with the properties in column 2.
        assertEquals("Reboot Device", table.getValueAt(0, 1));
        assertEquals("Failed", table.getValueAt(0, 3));
        assertEquals("Patch Upgrade", table.getValueAt(1, 1));
        // The properties text also lists fields the test never set (Delete, Destination, Protocol,
        // Reboot) with their defaults, and it ends in a space.
        assertEquals("Filename=8291-01.paz Delete=No Server=127.0.0.1 Destination=FLASH Protocol=TFTP Reboot=No "
                + "Install=Preferred ", table.getValueAt(1, 2));
        assertTrue(table.getCellRenderer(1, 2) instanceof MultiLineTableCellRenderer);
        // The multi-line row is resized after rendering, so its greater height is polled for
        // rather than checked at once.
        waitUntil(() -> table.getRowHeight(1) > table.getRowHeight(0));
    }

    @Test
    @Order(2)
    void operationLogsAreKeptInTheLogFileSavedAsAndCleared() throws Exception {
        PanelLogs logs = PanelLogs.getInstance();
        logs.appendLog("first entry\r\n");
        logs.appendLog("second entry\r\n");
        String logged = "first entry\r\nsecond entry\r\n";
        // endsWith, not equals, so anything the program logged earlier in this run does not break
        // the check.
        assertTrue(Files.readString(new File(LOGS, "atum_log_000.log").toPath()).endsWith(logged));

        JPopupMenu popup = rightClick(logs);
        assertEquals(List.of("Clear", "Save As"), List.of(item(popup, 0).getText(), item(popup, 1).getText()));
        // Save As opens a modal file chooser, so the click runs later and chooseFiles answers the
        // chooser.
        SwingUtilities.invokeLater(item(popup, 1)::doClick);
        File saved = new File(saves, "logs.txt");
        DialogDriver.chooseFiles(saved);
        waitUntil(() -> Files.readString(saved.toPath()).equals(logged));

        popup = rightClick(logs);
        // invokeAndWait is enough for Clear because it opens no dialog.
        SwingUtilities.invokeAndWait(item(popup, 0)::doClick);
        assertEquals("", logText(logs));
        // Clear empties only the panel; the entries stay in the log file.
        assertTrue(Files.readString(new File(LOGS, "atum_log_000.log").toPath()).endsWith(logged));
        popup = rightClick(logs);
        // With the panel empty, both Clear and Save As are disabled.
        assertFalse(item(popup, 0).isEnabled());
        assertFalse(item(popup, 1).isEnabled());
    }

    @Test
    @Order(3)
    void theLogGoesToTheNewestFileUntilItReachesTheSizeLimit() throws Exception {
        // Starting from an empty folder gives a known numbering for the files made below.
        for (File file : LOGS.listFiles()) {
            file.delete();
        }
        // Files 000 to 028 are set to exactly the limit and file 029 to one byte under it.
        // setLength sets the size without writing any content.
        for (int i = 0; i < 30; i++) {
            try (RandomAccessFile file = new RandomAccessFile(log(i), "rw")) {
                file.setLength(i < 29 ? LOG_LIMIT : LOG_LIMIT - 1);
            }
        }
        // File 029 is still under the limit, so it takes the 5-byte "entry" even though that
        // pushes it past the limit: LOG_LIMIT - 1 + 5 = LOG_LIMIT + 4.
        PanelLogs.getInstance().appendLog("entry");
        assertEquals(LOG_LIMIT + 4, log(29).length());
        assertFalse(log(30).exists());

        // File 029 is now over the limit, so the next entry starts atum_log_030.log and 029 keeps
        // its length.
        PanelLogs.getInstance().appendLog("entry");
        assertEquals("entry", Files.readString(log(30).toPath()));
        assertEquals(LOG_LIMIT + 4, log(29).length());
    }

    @Test
    @Order(4)
    void summaryReportIsSavedAsPlainText() throws Exception {
        // The report is built and filled directly, not through an action.
        FrameReport report = new FrameReport();
        report.appendInfo("device verified\r\n");
        report.appendError("device not found\r\n");
        onEdt(report::showFrame);
        // Save opens a file chooser, so it is pressed later and chooseFiles answers it.
        DialogDriver.pressLater(report.getContentPane(), "Save");
        File saved = new File(saves, "report.txt");
        DialogDriver.chooseFiles(saved);
        // The saved text has an Info heading, a blank line and the info text, then two blank
        // lines, an Error heading, a blank line and the error text, all with CRLF line ends.
        waitUntil(() -> Files.readString(saved.toPath())
                .equals("Info\r\n\r\ndevice verified\r\n\r\n\r\nError\r\n\r\ndevice not found\r\n"));
        DialogDriver.pressLater(report.getContentPane(), "Close");
        waitUntil(() -> !report.isShowing());
    }

    @Test
    @Order(5)
    void helpOpensTheHelpPageOrTellsWhyItCannot() throws Exception {
        File page = new File(UpgradeManagerDirectory.getAbsoluteFolderName("doc"), "index.html");
        // The page must exist, so the message below reports a failure to open the page rather than
        // a missing file.
        assertTrue(page.exists());
        run("ShowHelpAction");
        assertTrue(DialogDriver.answerMessage("OK").startsWith("Cannot open file://" + page.getPath() + ": "));
        // TaskManager.isReady is polled so the next test's action is not run while Help is still
        // busy.
        waitUntil(() -> TaskManager.isReady);
    }

    @Test
    @Order(6)
    void aboutShowsTheVersionAndTheSupportedDevices() throws Exception {
        // About is opened twice, to check it opens again after being dismissed with OK.
        for (int time = 0; time < 2; time++) {
            run("ShowAboutAction");
            JDialog about = DialogDriver.waitForDialog(d -> d instanceof DialogAbout);
            assertTrue(about.getTitle().startsWith("About "));
            String text = DialogDriver.text(about);
            assertTrue(text.contains("Software Upgrade Manager Application<br>Version 1.7.1"));
            // The supported devices are listed one per line, each indented by a tab, with CRLF
            // line ends.
            assertTrue(text.contains("Supported devices list...\r\n\tAT-AR300\r\n"));
            assertTrue(text.contains("\tAT-SB4008\r\n"));
            DialogDriver.press("OK");
            waitUntil(() -> !about.isShowing());
        }
    }

    static File log(int number) {
        // %03d pads the number to three digits, so 29 becomes atum_log_029.log and 30 becomes
        // atum_log_030.log.
        return new File(LOGS, String.format("atum_log_%03d.log", number));
    }

    static String logText(PanelLogs logs) {
        return DialogDriver.all(logs, JTextArea.class).get(0).getText();
    }

    /** Right-clicks the log text and returns the popup menu that opens. */
    static JPopupMenu rightClick(PanelLogs logs) throws Exception {
        JTextArea text = DialogDriver.all(logs, JTextArea.class).get(0);
        // A synthetic right click at (5, 5) with popupTrigger set to true is dispatched on the
        // event thread, so the panel's mouse handling opens its menu.
        SwingUtilities.invokeAndWait(() -> text.dispatchEvent(new MouseEvent(text, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3)));
        // Swing puts a popup in the frame's layered pane when it fits and in a separate window
        // otherwise, so both places are searched.
        List<JPopupMenu> popups = DialogDriver.all(FrameMain.getInstance().getLayeredPane(), JPopupMenu.class);
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) {
                popups.addAll(DialogDriver.all(window, JPopupMenu.class));
            }
        }
        // orElseThrow fails the test if no popup menu is showing.
        return popups.stream().filter(JPopupMenu::isShowing).findFirst().orElseThrow();
    }

    static JMenuItem item(JPopupMenu popup, int index) {
        // The cast relies on the items sitting at indexes 0 and 1 with no separator before them.
        return (JMenuItem) popup.getComponent(index);
    }
}
