/*
 * Drives operation profiles and scheduled tasks through the running program's own windows:
 * profiles are saved from the patch pane, loaded back into it and checked on disk, and tasks are
 * scheduled, edited, aborted, deleted and left to come due. The @BeforeAll writes two tasks to the
 * task file before DialogDriver.startProgram, so the program finds them when it starts, and
 * @AfterAll deletes every file the class writes. The tests run in @Order sequence and share state:
 * the static devicesAdded flag means the lab device is added only once per class, and tests 6 and
 * 8 add straight to TaskManager.taskCollection, the program's live collection. Helpers read tasks
 * either from that live collection or freshly from disk, so a test can compare what the program
 * holds with what it wrote.
 */
package gui.ati;

import static gui.ati.DialogDriver.onEdt;
import static gui.ati.DialogDriver.run;
import static gui.ati.DialogDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.fenvetec.Device;
import com.fenvetec.OperationProfile;
import com.fenvetec.OperationTask;
import com.fenvetec.OperationTaskCollection;
import com.fenvetec.PatchProfile;
import com.fenvetec.RebootProfile;
import com.fenvetec.UpgradeManagerDirectory;

/** Operation profiles saved to and loaded from profile/, scheduled tasks kept in task/tasks. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProfileAndTaskJobsTest {

    /**
     * Both .prf files the tests write go under this folder, and removeFiles deletes them by name.
     */
    static final File PROFILES = new File(UpgradeManagerDirectory.getAbsoluteFolderName("profile"));
    /**
     * LOADED is the address of the one device labDevice builds; NOT_LOADED is never added, so a
     * profile or task naming it meets the device-not-found path.
     */
    static final String LOADED = "127.0.0.5";
    static final String NOT_LOADED = "127.0.0.9";
    /** The file of the group "lab", which this class, LogsReportHelpAboutJobsTest and RegistrationJobTest load. */
    static final File LAB_GROUP_FILE = DeviceGroupJobsTest.groupFile("AT-AR300", "lab");
    /**
     * Static, so it survives from one ordered test to the next; it is set only after addLab
     * returns, so a failed add is tried again by the next test.
     */
    static boolean devicesAdded;

    /** The task file holds, before the start, a pending task already past and an aborted one soon due. */
    @BeforeAll
    static void startProgram() throws Exception {
        // Runs first so files left by an earlier class or run cannot reach the program; the task
        // file below is then written from scratch.
        removeFiles();
        OperationTaskCollection tasks = new OperationTaskCollection();
        // -3600000 ms puts "past" one hour before now while still pending, which test 7 expects to
        // find expired. "aborted" is due 2000 ms after this line, so test 7 can wait until that
        // time is 1500 ms gone and check that it stayed aborted.
        tasks.add(task("past", -3600000, OperationTask.STATUS_PENDING, LOADED));
        tasks.add(task("aborted", 2000, OperationTask.STATUS_ABORTED, LOADED));
        // Saved before startProgram, so both tasks are already on disk when the program reads its
        // task file.
        tasks.save();
        DialogDriver.startProgram();
    }

    /** Starts and leaves no task, group or profile file, for this class and the ones after it. */
    @AfterAll
    static void removeFiles() {
        // File.delete returns false when the file is absent, so running this both before and after
        // the class does no harm.
        new File(UpgradeManagerDirectory.getAbsoluteFolderName("task"), "tasks").delete();
        LAB_GROUP_FILE.delete();
        new File(PROFILES, "patch.prf").delete();
        new File(PROFILES, "patch-two.prf").delete();
    }

    @AfterEach
    void closeLeftWindows() throws Exception {
        // Closes windows a failing test left open, so they do not stay up into the next test.
        DialogDriver.closeLeftWindows();
    }

    @Test
    @Order(1)
    void loadingAProfileNeedsALoadedDevice() throws Exception {
        // Order 1 runs before any call to addDevices, so no device is loaded yet.
        run("LoadRebootProfileAction");
        assertTrue(DialogDriver.answerMessage("OK").contains("There are no loaded devices."));
    }

    @Test
    @Order(2)
    void saveProfileWritesThePaneSettingsAndDevicesToTheChosenFile() throws Exception {
        addDevices();
        PatchProfilePane pane = PatchProfilePane.getInstance();
        // All changes to the pane are made in one event-thread call, so they are complete before
        // Save Profile is pressed.
        onEdt(() -> {
            PanelOperationOptions.getInstance().showOperationProfilePane(3);
            ((PanelSelectSoftware) field(pane, "panelSelectSoftware")).setFile1("8291-01.paz");
            ((PanelUploadParam) field(pane, "panelUploadParam")).setServer("127.0.0.1");
            pane.panelSelectDevice.setSelectedDevices(new Vector<>(List.of(LOADED)));
        });
        // pressLater does not wait for the press, since Save Profile brings up a file chooser that
        // chooseFiles then answers.
        DialogDriver.pressLater(pane, "Save Profile");
        File file = new File(PROFILES, "patch.prf");
        DialogDriver.chooseFiles(file);

        // The load is retried until it yields a PatchProfile, because the file is written after
        // the chooser is answered, not in step with the test.
        waitUntil(() -> OperationProfile.load(file.getPath()) instanceof PatchProfile);
        PatchProfile saved = (PatchProfile) OperationProfile.load(file.getPath());
        assertEquals("8291-01.paz", saved.getFilename());
        assertEquals("127.0.0.1", saved.getServer());
        // The profile is itself a list of device addresses, so this equality proves the saved
        // devices are exactly LOADED.
        assertEquals(List.of(LOADED), saved);

        // A second file name is set and saved to the same path, to see what the replace prompt
        // does.
        onEdt(() -> ((PanelSelectSoftware) field(pane, "panelSelectSoftware")).setFile1("8291-02.paz"));
        DialogDriver.pressLater(pane, "Save Profile");
        DialogDriver.chooseFiles(file);
        // closeMessage dismisses the replace prompt without confirming it, so the first save must
        // survive.
        assertTrue(DialogDriver.closeMessage().contains("replace the file"));
        // An empty event-thread call lets queued work finish first, so a late overwrite would show
        // in the next check.
        onEdt(() -> { });
        // Still 8291-01.paz: declining the replace kept the file as first saved.
        assertEquals("8291-01.paz", ((PatchProfile) OperationProfile.load(file.getPath())).getFilename());
    }

    @Test
    @Order(3)
    void loadProfileKeyShowsTheProfileAndReportsWhichDevicesAreLoaded() throws Exception {
        addDevices();
        PatchProfile profile = new PatchProfile();
        profile.setFilename("8291-01.paz");
        profile.setServer("127.0.0.2");
        profile.addAll(List.of(LOADED, NOT_LOADED));
        File file = new File(PROFILES, "patch-two.prf");
        profile.save(file.getPath());
        PatchProfilePane pane = PatchProfilePane.getInstance();
        // The pane is set to another server and no devices, so the later checks can pass only if
        // the load replaced both.
        onEdt(() -> {
            ((PanelUploadParam) field(pane, "panelUploadParam")).setServer("127.0.0.3");
            pane.panelSelectDevice.setSelectedDevices(new Vector<>());
        });

        run("LoadPatchProfileAction");
        // The warning about altering the pane comes before the file chooser and must be answered
        // Yes to reach it.
        assertTrue(DialogDriver.answerMessage("Yes").contains("will be altered by the loaded operation profile"));
        DialogDriver.chooseFiles(file);

        // The report window lists each device of the profile with its status, one line for the
        // loaded device and one for the unknown one.
        FrameReport report = DialogDriver.showing(FrameReport.class, any -> true);
        assertTrue(DialogDriver.text(report.getContentPane()).contains(LOADED + "\tThe device has been verified."));
        assertTrue(DialogDriver.text(report.getContentPane()).contains(NOT_LOADED + ":\tThe device was not found in the collection."));
        // After the load only LOADED is selected; NOT_LOADED is dropped because no such device is
        // in the collection.
        assertEquals(List.of(LOADED), List.of(pane.panelSelectDevice.getSelectedDevices()));
        assertTrue(DialogDriver.text(pane).contains("127.0.0.2"));
        assertEquals(0, ((PanelSelectSoftware) field(pane, "panelSelectSoftware")).getSelectedOperationOption());
    }

    @Test
    @Order(4)
    void scheduleAddsAPendingTaskToTheTaskFile() throws Exception {
        addDevices();
        RebootProfilePane pane = RebootProfilePane.getInstance();
        onEdt(() -> {
            PanelOperationOptions.getInstance().showOperationProfilePane(9);
            pane.panelSelectDevice.setSelectedDevices(new Vector<>(List.of(LOADED)));
        });
        DialogDriver.pressLater(pane, "Schedule");
        // The Schedule button opens a DialogSchedule whose name field is prefilled with the
        // operation type followed by "Task ".
        JDialog schedule = DialogDriver.waitForDialog(d -> d instanceof DialogSchedule);
        assertTrue(taskName(schedule).getText().startsWith("Reboot Device Task "));
        // One hour ahead, so the time is in the future and passes the dialog's time check.
        Date time = new Date(System.currentTimeMillis() + 3600000);
        // Both changes are made on the event thread and finished before OK is pressed; the first
        // spinner in the dialog holds the execution time.
        SwingUtilities.invokeAndWait(() -> {
            taskName(schedule).setText("Nightly reboot");
            DialogDriver.all(schedule, JSpinner.class).get(0).setValue(time);
        });
        DialogDriver.pressLater(schedule, "OK");

        // The dialog closing marks the end of the save; the task file is then read afresh from
        // disk.
        waitUntil(() -> !schedule.isShowing());
        OperationTask task = savedTask("Nightly reboot");
        assertEquals("Reboot Device", task.getOperationType());
        assertEquals(OperationTask.STATUS_PENDING, task.getStatus());
        // Exact Date equality: the spinner value must reach the saved task unchanged.
        assertEquals(time, task.getExecutionTime());
        assertEquals(List.of(LOADED), task.getProfile());
    }

    @Test
    @Order(5)
    void aTaskNeedsANameOfAtMostSixtyCharactersAndAFutureTime() throws Exception {
        addDevices();
        // Opened directly with an empty RebootProfile, without any pane, to test the dialog's own
        // validation.
        SwingUtilities.invokeLater(() -> new DialogSchedule("Reboot Device", new RebootProfile()));
        JDialog schedule = DialogDriver.waitForDialog(d -> d instanceof DialogSchedule);
        JTextField name = taskName(schedule);

        DialogDriver.pressLater(schedule, "OK");
        // The name is still the prefilled one here, so this first refusal comes from the time
        // check.
        assertTrue(DialogDriver.answerMessage("OK").contains("Invalid Date and/or Time."));

        SwingUtilities.invokeAndWait(() -> name.setText(" "));
        DialogDriver.pressLater(schedule, "OK");
        // The time is still invalid, yet the name message appears, so a blank or whitespace-only
        // name is refused before the time is checked.
        assertTrue(DialogDriver.answerMessage("OK").contains("Please enter a Task Name."));

        SwingUtilities.invokeAndWait(() -> {
            // Sixty characters, then one more typed in at the caret; the field refuses the
            // sixty-first character, so the text stays at sixty.
            name.setText("x".repeat(60));
            name.replaceSelection("y");
        });
        assertEquals("x".repeat(60), name.getText());
        // No refusal closed the dialog.
        assertTrue(schedule.isShowing());
    }

    @Test
    @Order(6)
    void viewTasksEditsAbortsAndDeletesATask() throws Exception {
        addDevices();
        // Added to the live collection two hours ahead and saved, so the program's memory and the
        // file agree before the frame opens.
        TaskManager.taskCollection.add(task("maintain", 7200000, OperationTask.STATUS_PENDING, LOADED));
        TaskManager.taskCollection.save();
        run("ViewTaskAction");
        // Finds the FrameScheduledTask that ViewTaskAction brought up.
        FrameScheduledTask frame = DialogDriver.showing(FrameScheduledTask.class, any -> true);

        selectRow(frame, "maintain");
        DialogDriver.pressLater(frame.getContentPane(), "Edit");
        JDialog edit = DialogDriver.waitForDialog(d -> d instanceof DialogSchedule);
        // Edit opens the same DialogSchedule; the Start Now button is what this test expects in
        // its edit form.
        assertTrue(DialogDriver.button(edit, "Start Now") != null);
        SwingUtilities.invokeAndWait(() -> taskName(edit).setText("maintained"));
        DialogDriver.pressLater(edit, "OK");
        waitUntil(() -> !edit.isShowing());
        // Renaming kept the task pending.
        assertEquals(OperationTask.STATUS_PENDING, savedTask("maintained").getStatus());

        selectRow(frame, "maintained");
        DialogDriver.pressLater(frame.getContentPane(), "Abort");
        DialogDriver.answerMessage("Yes");
        // The aborted status is checked first in the file and then in column 4 of the task table.
        waitUntil(() -> savedTask("maintained").getStatus() == OperationTask.STATUS_ABORTED);
        waitUntil(() -> "Aborted".equals(frame.tblTask.getValueAt(row(frame, "maintained"), 4)));

        selectRow(frame, "maintained");
        DialogDriver.pressLater(frame.getContentPane(), "Edit");
        // Once aborted, the task can neither be edited nor aborted again, since only pending tasks
        // allow either.
        assertTrue(DialogDriver.answerMessage("OK").contains("not allowed to be modified"));
        selectRow(frame, "maintained");
        DialogDriver.pressLater(frame.getContentPane(), "Abort");
        assertTrue(DialogDriver.answerMessage("OK").contains("Only tasks that have Pending status"));

        selectRow(frame, "maintained");
        DialogDriver.pressLater(frame.getContentPane(), "Delete");
        DialogDriver.answerMessage("Yes");
        waitUntil(() -> row(frame, "maintained") < 0);
        // The task is gone both from the table and from the file.
        assertFalse(savedTasks().stream().anyMatch(t -> t.getTaskName().equals("maintained")));
    }

    @Test
    @Order(7)
    void pastPendingTasksExpireAtStartAndAbortedTasksStayAborted() throws Exception {
        // Waits until the aborted task's due time is 1.5 s past, so the program had its chance to
        // run it.
        waitUntil(() -> task("aborted").getExecutionTime().before(new Date(System.currentTimeMillis() - 1500)));
        // The pending task that was an hour past at start was marked expired.
        assertEquals(OperationTask.STATUS_EXPIRED, savedTask("past").getStatus());
        // Aborted both in the program's memory and on disk, so coming due did not change it.
        assertEquals(OperationTask.STATUS_ABORTED, task("aborted").getStatus());
        assertEquals(OperationTask.STATUS_ABORTED, savedTask("aborted").getStatus());
    }

    @Test
    @Order(8)
    void aDueTaskWhoseDevicesAreNotLoadedExpires() throws Exception {
        addDevices();
        // Due 1500 ms from now and naming only NOT_LOADED, so when it comes due its device is not
        // in the collection.
        TaskManager.taskCollection.add(task("unloaded", 1500, OperationTask.STATUS_PENDING, NOT_LOADED));
        TaskManager.taskCollection.save();

        // The test opens no window; this message comes up by itself when the task falls due.
        assertTrue(DialogDriver.answerMessage("OK").contains("Unable to execute task. Error: The device was not found"));
        waitUntil(() -> savedTask("unloaded").getStatus() == OperationTask.STATUS_EXPIRED);
    }

    /**
     * fromNow is added in milliseconds to the current time, so a negative value makes a task
     * already past; every task is a reboot whose profile names the one address ip.
     */
    static OperationTask task(String name, long fromNow, int status, String ip) {
        OperationTask task = new OperationTask();
        task.setTaskName(name);
        task.setOperationType("Reboot Device");
        task.setExecutionTime(new Date(System.currentTimeMillis() + fromNow));
        task.setStatus(status);
        task.setATRDevice("");
        RebootProfile profile = new RebootProfile();
        profile.add(ip);
        task.setOperationProfile(profile);
        return task;
    }

    /** The group "lab" with one device, made as the program makes them, once. */
    static void addDevices() throws Exception {
        // Later calls return at once, so tests after the first do not add the group again.
        if (devicesAdded) {
            return;
        }
        addLab(labDevice());
        devicesAdded = true;
    }

    /** The one device of the group "lab", made as the program makes it. */
    static Device labDevice() {
        Device device = new Device(LOADED);
        device.setFamily("AT-AR300");
        device.setGroup("lab");
        device.setModelName("AT-AR300");
        device.setSerialNumber("A1234567");
        device.setSystemName("lab-1");
        return device;
    }

    /** Adds the group "lab" with the device, as the program does. */
    static void addLab(Device device) throws Exception {
        // The group is added before the device, in one event-thread call, so the device's group
        // "lab" already exists when it is added.
        onEdt(() -> {
            DataCollectionManager.addGroup("AT-AR300", "lab");
            DataCollectionManager.addDevice(device);
        });
    }

    /**
     * A new collection loaded from the file on each call, apart from TaskManager.taskCollection,
     * so the result shows what is on disk.
     */
    static List<OperationTask> savedTasks() throws Exception {
        OperationTaskCollection tasks = new OperationTaskCollection();
        tasks.load();
        return new Vector<OperationTask>(tasks);
    }

    static OperationTask savedTask(String name) throws Exception {
        // Takes the first task with that exact name; with none, orElseThrow throws
        // NoSuchElementException.
        return savedTasks().stream().filter(t -> t.getTaskName().equals(name)).findFirst().orElseThrow();
    }

    /**
     * Searches the program's live collection, whose elements come out as Object and are cast.
     */
    static OperationTask task(String name) {
        for (Object task : TaskManager.taskCollection) {
            if (((OperationTask) task).getTaskName().equals(name)) {
                return (OperationTask) task;
            }
        }
        // Fails the test when the live collection has no task of that name.
        throw new AssertionError("no task " + name);
    }

    static JTextField taskName(JDialog schedule) {
        // Exact class match leaves out subclasses such as the spinner's JFormattedTextField, and
        // isEditable leaves out read-only fields, leaving the task name field.
        return DialogDriver.all(schedule, JTextField.class).stream()
                .filter(field -> field.getClass() == JTextField.class && field.isEditable()).findFirst().orElseThrow();
    }

    static int row(FrameScheduledTask frame, String name) {
        JTable table = frame.tblTask;
        for (int row = 0; row < table.getRowCount(); row++) {
            // Column 0 holds the task name; -1 is returned when no row has it, which the deletion
            // check waits for.
            if (name.equals(table.getValueAt(row, 0))) {
                return row;
            }
        }
        return -1;
    }

    static void selectRow(FrameScheduledTask frame, String name) throws Exception {
        // With a name not in the table, row returns -1 and setRowSelectionInterval throws
        // IllegalArgumentException.
        SwingUtilities.invokeAndWait(() -> frame.tblTask.setRowSelectionInterval(row(frame, name), row(frame, name)));
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, not its superclasses;
        // setAccessible lets private fields be read.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
