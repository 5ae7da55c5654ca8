/*
 * Tests run in a fixed order against one program started once, and they share TaskManager's
 * in-memory task list and the task file on disk. Before start-up, a task whose due time is a
 * minute past is saved, and two ROUTER devices, E and F, are started; after start-up they are
 * loaded into GROUP. Each later test adds a task due one second ahead through schedule. It then
 * polls savedStatus, which reloads the file, until the saved status becomes DONE, EXPIRED or
 * ABORTED. The last test closes GROUP, so any test that needs loaded devices must come before it.
 */
package gui.ati;

import static gui.ati.DialogDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.fenvetec.OperationProfile;
import com.fenvetec.OperationTask;
import com.fenvetec.OperationTaskCollection;

import standin.StandInDevice;

/** The task manager runs due scheduled tasks on the loaded devices. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScheduledTaskJobTest {

    static final String GROUP = "Schedule Lab";
    /**
     * NOT_LOADED is never started or added to a group, so a task that names it reaches the
     * device-not-found path.
     */
    static final String E = "127.0.0.35", F = "127.0.0.36", NOT_LOADED = "127.0.0.37";
    /**
     * Kept so that stopDevices can stop both devices once every test has finished.
     */
    static StandInDevice[] standIns;

    @BeforeAll
    static void startDevicesAndProgram() throws Exception {
        standIns = new StandInDevice[] { StandInDevice.start(E, StandInDevice.ROUTER),
                StandInDevice.start(F, StandInDevice.ROUTER) };
        OperationTaskCollection tasks = new OperationTaskCollection();
        // An offset of -60000 ms sets the execution time one minute before now, so this pending
        // task is already past due when the program loads the saved list.
        tasks.add(task("Missed", RollbackJobsTest.help("missed.hlp", E), -60000));
        // The save must come before startProgram so the task is in the file that start-up reads.
        tasks.save();
        DialogDriver.startProgram();
        // E and F are loaded into GROUP here, and the scheduled tasks run on these loaded devices.
        RollbackJobsTest.addDevices(GROUP, E, F);
    }

    @AfterAll
    static void stopDevices() throws Exception {
        DialogDriver.stop(standIns);
    }

    @Test
    @Order(1)
    void aPendingTaskWhoseTimePassedWhileTheProgramWasClosedIsExpiredAtStart() throws Exception {
        // Index 0 is Missed, the only task saved before start; checking both the in-memory and the
        // saved status shows the expiry was also written back.
        assertEquals(OperationTask.STATUS_EXPIRED, ((OperationTask) TaskManager.taskCollection.get(0)).getStatus());
        assertEquals(OperationTask.STATUS_EXPIRED, savedStatus("Missed"));
    }

    @Test
    @Order(2)
    void aDueTaskWaitsWhileADialogHoldsTheTaskManagerAndRunsOnceItCloses() throws Exception {
        // The licence list dialog stays open while the next task falls due.
        DialogDriver.run("GenLicenseListAction");
        JDialog licenceList = DialogDriver.waitForDialog(d -> d instanceof DialogRawSNPass);
        OperationTask task = schedule("Held", RollbackJobsTest.help("held.hlp", E));
        // Three seconds is well past the one-second due time, so a status still at PENDING shows
        // the task waited for the dialog.
        Thread.sleep(3000);
        assertEquals(OperationTask.STATUS_PENDING, task.getStatus());

        // Cancelling the dialog lets the held task run, and closeProgress handles the run's
        // progress dialog before the saved status is polled.
        DialogDriver.pressLater(licenceList, "Cancel");
        RollbackJobsTest.closeProgress();
        waitUntil(() -> savedStatus("Held") == OperationTask.STATUS_DONE);
    }

    @Test
    @Order(3)
    void aDueTaskRunsItsOperationOnTheLoadedDevicesAndIsMarkedDone() throws Exception {
        // The object that schedule returns is the one in the task manager's list, so its status
        // can be checked alongside the saved one.
        OperationTask task = schedule("Help update", RollbackJobsTest.help("scheduled.hlp", E));
        RollbackJobsTest.closeProgress();
        waitUntil(() -> savedStatus("Help update") == OperationTask.STATUS_DONE);

        assertEquals(OperationTask.STATUS_DONE, task.getStatus());
        // The run must reach device E: its system report names the scheduled help file, and its
        // last audit trail entry is a Help File Update.
        assertTrue(RollbackJobsTest.systemReport(E).contains("Help file: scheduled.hlp"));
        assertEquals("Help File Update", DeviceGroupJobsTest.loaded(E).getLastAuditTrail().getOperation());
        // the countdown that would close the dialog is dropped with it, its timer thread ends
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !t.isDaemon() && t.getName().startsWith("Timer-")));
    }

    @Test
    @Order(4)
    void aTaskNamingADeviceThatIsNotLoadedExpires() throws Exception {
        // The profile names E and NOT_LOADED, and NOT_LOADED is not in the collection. The
        // not-found message must be answered with OK before the task is saved as EXPIRED.
        schedule("Lost device", RollbackJobsTest.help("lost.hlp", E, NOT_LOADED));
        assertTrue(DialogDriver.answerMessage("OK").contains("The device was not found in the collection."));
        waitUntil(() -> savedStatus("Lost device") == OperationTask.STATUS_EXPIRED);
    }

    @Test
    @Order(5)
    void aTaskCancelledWhileItRunsIsAborted() throws Exception {
        schedule("Cancelled", RollbackJobsTest.help("cancelled.hlp", E, F));
        // The wait is for a progress dialog that has a Cancel button. Naming both E and F gives
        // the run more than one device.
        JDialog progress = DialogDriver.waitForDialog(d -> d instanceof DialogOperationProgress && DialogDriver.button(d, "Cancel") != null);
        // invokeAndWait clicks on the event thread and returns only after the click's handler has
        // run.
        SwingUtilities.invokeAndWait(DialogDriver.button(progress, "Cancel")::doClick);
        RollbackJobsTest.closeProgress();
        waitUntil(() -> savedStatus("Cancelled") == OperationTask.STATUS_ABORTED);
        // F's last audit trail result records the abort.
        assertTrue(DeviceGroupJobsTest.loaded(F).getLastAuditTrail().getResult().contains("Operation aborted."));
    }

    @Test
    @Order(6)
    void aDueTaskWithNoLoadedDeviceExpires() throws Exception {
        // Closing GROUP on the event thread unloads E and F, which leaves no device for the next
        // task.
        DialogDriver.onEdt(() -> DataCollectionManager.closeGroups(RollbackJobsTest.FAMILY, new Object[] { GROUP }));
        schedule("Nothing loaded", RollbackJobsTest.help("none.hlp", E));
        assertTrue(DialogDriver.answerMessage("OK").contains("There are no loaded devices."));
        waitUntil(() -> savedStatus("Nothing loaded") == OperationTask.STATUS_EXPIRED);
    }

    // --- tasks as the Schedule dialog stores them ---

    static OperationTask task(String name, OperationProfile profile, long fromNow) {
        OperationTask task = new OperationTask();
        task.setTaskName(name);
        task.setOperationType("Help File Update");
        // fromNow is milliseconds from now: -60000 gives a time a minute past, and 1000 gives one
        // second ahead.
        task.setExecutionTime(new Date(System.currentTimeMillis() + fromNow));
        task.setStatus(OperationTask.STATUS_PENDING);
        task.setATRDevice("");
        task.setOperationProfile(profile);
        return task;
    }

    /** Adds a task due in a second to the task manager's list and saves it, as DialogSchedule does. */
    static OperationTask schedule(String name, OperationProfile profile) throws Exception {
        // The task is due one second ahead, so the task manager picks it up soon after, and
        // callers poll for the result.
        OperationTask task = task(name, profile, 1000);
        // The task is appended to the running task manager's shared list, and the list is saved so
        // the file matches it.
        TaskManager.taskCollection.addElement(task);
        TaskManager.taskCollection.save();
        return task;
    }

    /** The status of the named task in task/tasks; -1 while the file is being written. */
    static int savedStatus(String name) throws Exception {
        // A fresh collection loaded from disk is used rather than TaskManager's list, so callers
        // check what was actually saved.
        OperationTaskCollection saved = new OperationTaskCollection();
        try {
            saved.load();
        } catch (Exception fileBeingWritten) {
            // A load that fails while the file is being written returns -1, and a polling
            // waitUntil simply tries again.
            return -1;
        }
        for (Object task : saved) {
            if (((OperationTask) task).getTaskName().equals(name)) {
                return ((OperationTask) task).getStatus();
            }
        }
        // The method also returns -1 when no saved task has that name.
        return -1;
    }
}
