/*
 * Tests run in order against one program and share the options file and threads.dat, which are
 * deleted before start and after all tests. Tests 1 and 2 set the View check items through check,
 * which also runs each item's action, and then read the tree labels. Tests 3 and 4 cover the
 * thread limit dialog, whose value is saved to threads.dat, and ThreadHandler's bound on the
 * threads running in a group. Test 5 exits under a SecurityManager that turns System.exit into an
 * exception, so the JVM running the tests survives. Test 6 reads back the options that test 5
 * wrote.
 */
package gui.ati;

import static gui.ati.DeviceGroupJobsTest.addGroupWithDevices;
import static gui.ati.DeviceGroupJobsTest.children;
import static gui.ati.DeviceGroupJobsTest.groupFile;
import static gui.ati.DeviceGroupJobsTest.readGroup;
import static gui.ati.DialogDriver.onEdt;
import static gui.ati.DialogDriver.run;
import static gui.ati.DialogDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.security.Permission;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.fenvetec.ThreadControl;
import com.fenvetec.ThreadHandler;

/** Exit (options saved), tree display options and execution threads. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TreeAndOptionsJobsTest {

    static final File OPTIONS = new File(UMMenuBar.OPTION_PATH);
    /**
     * threads.dat is kept in the same folder as the options file.
     */
    static final File THREADS = new File(new File(UMMenuBar.OPTION_PATH).getParentFile(), "threads.dat");

    @BeforeAll
    static void startProgram() throws Exception {
        // Both files are deleted so start-up uses defaults: a thread limit of 1 and Sort by name
        // disabled.
        OPTIONS.delete();
        THREADS.delete();
        DialogDriver.startProgram();
    }

    @AfterAll
    static void removeSavedOptions() {
        // Removes the SecurityManager that test 5 installs.
        System.setSecurityManager(null);
        OPTIONS.delete();
        THREADS.delete();
    }

    @AfterEach
    void closeLeftDialogs() throws Exception {
        DialogDriver.closeLeftWindows();
    }

    @Test
    @Order(1)
    void showAllThenSortByNameRelabelAndReorderTheDevices() throws Exception {
        addGroupWithDevices("Rapier", "Lab View", "192.0.2.110", "192.0.2.9", "192.0.2.20");
        // Sort by name stays disabled until Show all is ticked.
        assertFalse(item(1).isEnabled());

        check(0, true, "ExecuteChangeTreeView");
        assertTrue(item(1).isEnabled());
        // Show all labels each device as its address followed by its system name in brackets. The
        // order follows the addresses as numbers, not the order the devices were added in.
        assertEquals(List.of("192.0.2.9 (sys-9)", "192.0.2.20 (sys-20)", "192.0.2.110 (sys-110)"), children("Rapier", "Lab View"));

        check(1, true, "SortDevicesAction");
        // Sort by name puts the name first and sorts by it as text, so sys-110 comes before sys-20
        // and sys-9.
        assertEquals(List.of("sys-110 (192.0.2.110)", "sys-20 (192.0.2.20)", "sys-9 (192.0.2.9)"), children("Rapier", "Lab View"));
        // Sorting changes only the display: the group file still holds three devices, and lookup
        // by address still works.
        assertEquals(3, readGroup(groupFile("Rapier", "Lab View")).size());
        assertEquals("192.0.2.9", DataCollectionManager.getDataCollection().getDeviceByIPAddress("192.0.2.9").getIPAddress());
    }

    @Test
    @Order(2)
    void showAllOffDisablesSortByNameAndShowsAddressesOnly() throws Exception {
        check(0, false, "ExecuteChangeTreeView");

        assertFalse(item(1).isEnabled());
        // Clearing Show all disables Sort by name but leaves its tick, while the menu bar reports
        // sorting as off.
        assertTrue(item(1).getState());
        assertFalse(UMMenuBar.getInstance().getSortByNameStatus());
        assertEquals(List.of("192.0.2.9", "192.0.2.20", "192.0.2.110"), children("Rapier", "Lab View"));
    }

    @Test
    @Order(3)
    void threadsDialogShowsTheLimitAndSavesANewOne() throws Exception {
        run("ThreadControlAction");
        JDialog dialog = DialogDriver.waitForDialog(d -> !DialogDriver.all(d, JSpinner.class).isEmpty());
        JSpinner spinner = DialogDriver.all(dialog, JSpinner.class).get(0);
        // The spinner starts at 1 because threads.dat was deleted before start-up.
        assertEquals(1, spinner.getValue());
        onEdt(() -> spinner.setValue(2));
        DialogDriver.press("OK");

        assertFalse(dialog.isShowing());
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(THREADS))) {
            // The limit is stored as a single serialized object.
            assertEquals(2, in.readObject());
        }
    }

    @Test
    @Order(4)
    void threadsLimitTakesOnlyWholeNumbersFrom1To100AndBoundsRunningThreads() throws Exception {
        run("ThreadControlAction");
        JDialog dialog = DialogDriver.waitForDialog(d -> !DialogDriver.all(d, JSpinner.class).isEmpty());
        JTextField field = ((JSpinner.DefaultEditor) DialogDriver.all(dialog, JSpinner.class).get(0).getEditor()).getTextField();
        // Each text is followed by a key release event on the field. Only the bounds 1 and 100
        // enable OK, while 0, 101, a non-number and empty text disable it.
        for (String typed : new String[] { "0", "101", "12a", "", "100", "1" }) {
            onEdt(() -> {
                field.setText(typed);
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                        KeyEvent.VK_0, KeyEvent.CHAR_UNDEFINED));
            });
            boolean inRange = typed.equals("100") || typed.equals("1");
            assertEquals(inRange, DialogDriver.button(dialog, "OK").isEnabled(), typed);
        }
        DialogDriver.press("Cancel");
        // Cancel leaves the limit saved by test 3 at 2.
        assertEquals(2, ThreadControl.getInstance().retrieveOptionSettings());

        ThreadGroup devices = new ThreadGroup("devices");
        // With a limit of 3, isAllowed is true while one thread is running in the group and false
        // while two are.
        ThreadHandler handler = new ThreadHandler(devices, 3);
        CountDownLatch stop = new CountDownLatch(1);
        new Thread(devices, () -> waitOn(stop)).start();
        assertTrue(handler.isAllowed());
        new Thread(devices, () -> waitOn(stop)).start();
        assertFalse(handler.isAllowed());
        // Releases both waiting threads so they end.
        stop.countDown();
    }

    @Test
    @Order(5)
    void exitAsksFirstThenSavesTheTreeOptionsAndEnds() throws Exception {
        // Clears Sort by name and ticks Show all, so the saved options should be true then false.
        onEdt(() -> item(1).setState(false));
        check(0, true, "ExecuteChangeTreeView");
        FrameMain frame = FrameMain.getInstance();

        // The close event goes through invokeLater because it opens a modal confirmation.
        SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        assertTrue(DialogDriver.answer("No").contains("Are you sure you want to exit"));
        onEdt(() -> { });
        assertTrue(frame.isShowing());
        // Answering No keeps the window open and writes no options file.
        assertFalse(OPTIONS.exists());

        // Every permission is allowed except exit, which throws, so a call to System.exit cannot
        // end the JVM running the tests.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        run("EndAction");
        DialogDriver.press("Yes");
        onEdt(() -> { });
        assertFalse(frame.isDisplayable());

        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(OPTIONS))) {
            // The options are saved as a Vector holding the Show all state and then the Sort by
            // name state.
            assertEquals(new Vector<>(List.of(true, false)), in.readObject());
        }
        // Exiting must also end every TaskManager thread.
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof TaskManager));
    }

    @Test
    @Order(6)
    void optionsSavedAtExitAreRestoredAtStart() throws Exception {
        // The changes are made in memory and then overwritten from the saved file, which turns
        // Show all and system status back on.
        onEdt(() -> {
            item(0).setState(false);
            UMMenuBar.getInstance().setShowSystemStatus(false);
            UMMenuBar.getInstance().retrieveOptionSettings();
        });
        assertTrue(item(0).getState());
        assertTrue(UMMenuBar.getInstance().getShowSystemStatus());
        assertTrue(item(1).isEnabled());

        // With no options file, retrieveOptionSettings falls back to defaults: Sort by name
        // disabled and system status shown.
        OPTIONS.delete();
        onEdt(() -> UMMenuBar.getInstance().retrieveOptionSettings());
        assertFalse(item(1).isEnabled());
        assertTrue(UMMenuBar.getInstance().getShowSystemStatus());
    }

    /** Menu 3 (View) item 0 "show all devices" or item 1 "sort by name". */
    static JCheckBoxMenuItem item(int index) {
        // The cast assumes that menu 3 holds check items at these two positions.
        return (JCheckBoxMenuItem) UMMenuBar.getInstance().getMenu(3).getMenuComponent(index);
    }

    /** Ticks or clears a View item as a click does, then runs its action. */
    static void check(int index, boolean state, String key) throws Exception {
        // The state is set before the action runs, as after a real click, and both steps happen on
        // the event thread.
        onEdt(() -> {
            item(index).setState(state);
            UMActions.getInstance().getAction(key)
                    .actionPerformed(new ActionEvent(item(index), ActionEvent.ACTION_PERFORMED, key));
        });
    }

    static void waitOn(CountDownLatch stop) {
        try {
            stop.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the interruption is not lost.
            Thread.currentThread().interrupt();
        }
    }
}
