/*
 * Drives the running program's group and device jobs through its own actions, dialogs and
 * DataCollectionManager, and checks that three places agree afterwards: the .grp files under
 * Filename.DATA_PATH, the nodes in TreeView and the loaded DataCollection. DialogDriver starts the
 * program once, and every test shares it, so each test works on group names of its own.
 * OrderAnnotation runs the Order(1) test before the unannotated ones, so it sees no loaded groups.
 * The helpers at the end set up data on the event thread and read results back through the
 * program's own loader and tree.
 */
package gui.ati;

import static gui.ati.DialogDriver.onEdt;
import static gui.ati.DialogDriver.run;
import static gui.ati.DialogDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.fenvetec.DataCollection;
import com.fenvetec.Device;
import com.fenvetec.Family;
import com.fenvetec.Filename;
import com.fenvetec.Group;
import com.fenvetec.ObjectNotFoundException;

/** Device groups and devices, kept in data/&lt;family&gt;_&lt;group&gt;.grp under ATUM_HOME. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DeviceGroupJobsTest {

    /**
     * The family most tests put their groups in; group names differ per test, so the files and
     * nodes checked belong only to that test.
     */
    static final String FAMILY = "Rapier";
    /** A family with "/" in its name; its files use "!" instead. */
    static final String SLASH_FAMILY = "AT-8000/8POE";

    /**
     * One program instance for the whole class: groups added by one test are still loaded in the
     * next, which is why no two tests reuse a group name.
     */
    @BeforeAll
    static void startProgram() throws Exception {
        DialogDriver.startProgram();
    }

    /**
     * Closes any dialog a failing test left open, so the next test does not press buttons in it.
     */
    @AfterEach
    void closeLeftDialogs() throws Exception {
        DialogDriver.closeLeftWindows();
    }

    @Test
    @Order(1)
    void closeGroupsWithNothingLoadedShowsAnError() throws Exception {
        // This only works while no group is loaded at all, which is why this test has Order(1) and
        // runs first.
        run("ShowCloseGroupDialogAction");
        // answer presses OK on the message box and returns its text for the check.
        assertTrue(DialogDriver.answer("OK").contains("There are no loaded groups."));
    }

    @Test
    void addGroupWritesAnEmptyGroupFileAndAddsItsNode() throws Exception {
        run("ShowAddGroupDialogAction");
        JDialog dialog = DialogDriver.waitForDialog(d -> DialogDriver.button(d, "Add") != null);
        onEdt(() -> {
            // Choosing the family with "/" in its name checks that its group file is written under
            // the name with "!" in its place.
            DialogDriver.all(dialog, JComboBox.class).get(0).setSelectedItem(SLASH_FAMILY);
            DialogDriver.all(dialog, JTextField.class).get(0).setText("Lab East");
        });
        DialogDriver.press("Add");

        // A successful Add closes the dialog; a refused one leaves it showing, as in the tests
        // below.
        assertFalse(dialog.isShowing());
        Group group = readGroup(groupFile("AT-8000!8POE", "Lab East"));
        assertEquals("Lab East", group.toString());
        assertTrue(group.isEmpty());
        assertTrue(children(SLASH_FAMILY).contains("Lab East"));
    }

    @Test
    void groupNameFieldTakesAtMost32CharactersAndNoForbiddenOnes() throws Exception {
        run("ShowAddGroupDialogAction");
        JDialog dialog = DialogDriver.waitForDialog(d -> DialogDriver.button(d, "Add") != null);
        JTextField name = DialogDriver.all(dialog, JTextField.class).get(0);

        // The field refuses the whole 33-character text rather than cutting it, so the text stays
        // empty; 32 characters are accepted in full.
        onEdt(() -> name.setText("x".repeat(33)));
        assertEquals("", name.getText());
        onEdt(() -> name.setText("x".repeat(32)));
        assertEquals(32, name.getText().length());

        onEdt(() -> name.setText("Lab"));
        // Each character is inserted into the text "Lab" at offset 3, the end of the text, so a
        // refused one leaves exactly "Lab".
        for (String forbidden : new String[] { "*", "+", "=", "\"", "|", "\\", "[", "]", ";", ":", "?", "/", ",", "<", ">" }) {
            // invokeLater and not onEdt: the refusal opens a modal message, which would block a
            // waiting call until answered from this thread.
            SwingUtilities.invokeLater(() -> {
                try {
                    name.getDocument().insertString(3, forbidden, null);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            assertTrue(DialogDriver.answer("OK").contains("cannot contain"));
            // Waits for the insertString call to return after the message is closed, so the text
            // check sees the field's final state.
            onEdt(() -> { });
            assertEquals("Lab", name.getText(), forbidden);
        }
        DialogDriver.press("Cancel");
    }

    @Test
    void addGroupRefusesAnEmptyNameAndAnExistingNameInAnyCase() throws Exception {
        // Added directly so the dialog meets an existing group; the name "CORE" below differs only
        // in case.
        onEdt(() -> DataCollectionManager.addGroup(FAMILY, "Core"));
        run("ShowAddGroupDialogAction");
        JDialog dialog = DialogDriver.waitForDialog(d -> DialogDriver.button(d, "Add") != null);
        JComboBox<?> family = DialogDriver.all(dialog, JComboBox.class).get(0);
        JTextField name = DialogDriver.all(dialog, JTextField.class).get(0);
        onEdt(() -> family.setSelectedItem(FAMILY));

        // Three spaces count as an empty name, so the field's text is trimmed before the check.
        onEdt(() -> name.setText("   "));
        // invokeLater because the refusal message is modal; answer then closes it from this
        // thread.
        SwingUtilities.invokeLater(() -> DialogDriver.button(dialog, "Add").doClick());
        assertTrue(DialogDriver.answer("OK").contains("Failed. The device Group is empty."));

        onEdt(() -> name.setText("CORE"));
        SwingUtilities.invokeLater(() -> DialogDriver.button(dialog, "Add").doClick());
        assertTrue(DialogDriver.answer("OK").contains("Failed. The Group is already added in the collection."));

        assertTrue(dialog.isShowing());
        DialogDriver.press("Cancel");
        // Neither refused Add created a second group, in any spelling of the name.
        assertEquals(1, children(FAMILY).stream().filter(g -> g.equalsIgnoreCase("core")).count());
    }

    @Test
    void renameGroupMovesItsFileAndDevicesToTheNewName() throws Exception {
        addGroupWithDevices(FAMILY, "Lab West", "192.0.2.11");
        // Rename works on the group selected in the tree, so the selection must come first.
        onEdt(() -> TreeView.getInstance().selectGroup(FAMILY, "Lab West"));

        run("ShowRenameGroupDialogAction");
        JDialog dialog = DialogDriver.waitForDialog(d -> DialogDriver.button(d, "Rename") != null);
        JComboBox<?> family = DialogDriver.all(dialog, JComboBox.class).get(0);
        JTextField name = DialogDriver.all(dialog, JTextField.class).get(0);
        assertEquals(FAMILY, family.getSelectedItem());
        // The family cannot be changed while renaming.
        assertFalse(family.isEnabled());
        assertEquals("Lab West", name.getText());
        onEdt(() -> name.setText("Lab North"));
        DialogDriver.press("Rename");

        // The old file is gone, not copied, and the group name inside the file and in each device
        // has changed too.
        assertFalse(groupFile(FAMILY, "Lab West").exists());
        Group renamed = readGroup(groupFile(FAMILY, "Lab North"));
        assertEquals("Lab North", renamed.toString());
        assertEquals("Lab North", ((Device) renamed.get(0)).getGroup());
        assertEquals("Lab North", loaded("192.0.2.11").getGroup());
        assertTrue(children(FAMILY).contains("Lab North"));
        assertFalse(children(FAMILY).contains("Lab West"));
    }

    @Test
    void renameToAnotherGroupsNameIsRefusedAndKeepsBothFiles() throws Exception {
        addGroupWithDevices(FAMILY, "Lab A", "192.0.2.21");
        addGroupWithDevices(FAMILY, "Lab B");
        onEdt(() -> TreeView.getInstance().selectGroup(FAMILY, "Lab A"));

        run("ShowRenameGroupDialogAction");
        JDialog dialog = DialogDriver.waitForDialog(d -> DialogDriver.button(d, "Rename") != null);
        // The lower-case name clashes with the other group's name, so the check is
        // case-insensitive here as well.
        onEdt(() -> DialogDriver.all(dialog, JTextField.class).get(0).setText("lab b"));
        SwingUtilities.invokeLater(() -> DialogDriver.button(dialog, "Rename").doClick());
        assertTrue(DialogDriver.answer("OK").contains("Failed. The Group is already added in the collection."));
        DialogDriver.press("Cancel");

        // The refused rename left the first group's file with its one device.
        assertEquals(1, readGroup(groupFile(FAMILY, "Lab A")).size());
        assertTrue(groupFile(FAMILY, "Lab B").exists());
        assertTrue(children(FAMILY).contains("Lab A"));
    }

    @Test
    void deleteGroupRemovesItsFileAndNode() throws Exception {
        addGroupWithDevices(FAMILY, "Lab Old", "192.0.2.31");
        onEdt(() -> TreeView.getInstance().selectGroup(FAMILY, "Lab Old"));

        run("DeleteGroupAction");
        assertTrue(DialogDriver.answer("Yes").contains("Are you sure you want to delete the device group?"));
        // The deletion is done after the Yes answer, so the file is polled until it is gone before
        // the tree and collection are checked.
        waitUntil(() -> !groupFile(FAMILY, "Lab Old").exists());

        assertFalse(children(FAMILY).contains("Lab Old"));
        assertFalse(((Family) DataCollectionManager.getDataCollection().get(FAMILY)).exist("Lab Old"));
        // loaded throws ObjectNotFoundException once the device is no longer in the collection.
        assertThrows(ObjectNotFoundException.class, () -> loaded("192.0.2.31"));
    }

    @Test
    void deleteDeviceRemovesItFromTheGroupFileAndTree() throws Exception {
        addGroupWithDevices(FAMILY, "Lab Dev", "192.0.2.41", "192.0.2.42");
        // Selects the first of the two devices; only that one should go.
        onEdt(() -> TreeView.getInstance().selectDevice(FAMILY, "Lab Dev", "192.0.2.41"));

        run("DeleteDeviceAction");
        assertTrue(DialogDriver.answer("Yes").contains("Are you sure you want to delete the device?"));
        // Waits until the tree shows a single device under the group before checking the file.
        waitUntil(() -> children(FAMILY, "Lab Dev").size() == 1);

        // The device left in the file is the second one.
        assertEquals("192.0.2.42", readGroup(groupFile(FAMILY, "Lab Dev")).get(0).toString());
        assertThrows(ObjectNotFoundException.class, () -> loaded("192.0.2.41"));
    }

    @Test
    void answeringNoToADeleteKeepsTheGroupAndTheDevice() throws Exception {
        addGroupWithDevices(FAMILY, "Lab Keep", "192.0.2.51");

        onEdt(() -> TreeView.getInstance().selectDevice(FAMILY, "Lab Keep", "192.0.2.51"));
        run("DeleteDeviceAction");
        // No on the device question; the group question that follows gets No as well.
        DialogDriver.press("No");
        onEdt(() -> TreeView.getInstance().selectGroup(FAMILY, "Lab Keep"));
        run("DeleteGroupAction");
        DialogDriver.press("No");
        // Drains the event queue so any work queued after the No answers has run before the
        // checks.
        onEdt(() -> { });

        assertEquals(1, readGroup(groupFile(FAMILY, "Lab Keep")).size());
        assertEquals(1, children(FAMILY, "Lab Keep").size());
        assertEquals("Lab Keep", loaded("192.0.2.51").getGroup());
    }

    @Test
    void closeGroupsTakesTheCheckedGroupsOutOfTheTreeButKeepsTheirFiles() throws Exception {
        addGroupWithDevices(FAMILY, "Lab Close", "192.0.2.61");
        addGroupWithDevices(FAMILY, "Lab Stay", "192.0.2.62");

        run("ShowCloseGroupDialogAction");
        JDialog dialog = DialogDriver.waitForDialog(d -> DialogDriver.button(d, "Close") != null);
        CheckListBox list = DialogDriver.all(dialog, CheckListBox.class).get(0);
        // Choosing the family makes the list show that family's loaded groups.
        onEdt(() -> DialogDriver.all(dialog, JComboBox.class).get(0).setSelectedItem(FAMILY));
        // Clear All unticks every group first, so the click below leaves exactly one ticked.
        DialogDriver.press("Clear All");
        assertEquals(0, list.getSelectedValues().length);
        onEdt(() -> click(list, "Lab Close"));
        DialogDriver.press("Close");

        assertFalse(dialog.isShowing());
        assertFalse(children(FAMILY).contains("Lab Close"));
        assertTrue(children(FAMILY).contains("Lab Stay"));
        assertThrows(ObjectNotFoundException.class, () -> loaded("192.0.2.61"));
        // Closing only unloads the group: its file still holds the device.
        assertEquals("192.0.2.61", readGroup(groupFile(FAMILY, "Lab Close")).get(0).toString());
    }

    @Test
    void loadGroupsBringsBackAGroupAndItsDevicesFromTheFile() throws Exception {
        addGroupWithDevices(SLASH_FAMILY, "Lab Load", "192.0.2.71", "192.0.2.72");
        // Closed directly so the group exists only in its file when Load reads it back.
        onEdt(() -> DataCollectionManager.closeGroups(SLASH_FAMILY, new Object[] { "Lab Load" }));
        assertFalse(children(SLASH_FAMILY).contains("Lab Load"));
        File file = groupFile("AT-8000!8POE", "Lab Load");

        run("LoadDeviceGroupsAction");
        // chooseFiles answers the program's file chooser with the given files.
        DialogDriver.chooseFiles(file);
        // The load is done once both device nodes are back in the tree.
        waitUntil(() -> children(SLASH_FAMILY, "Lab Load").size() == 2);

        Device device = loaded("192.0.2.72");
        assertEquals(SLASH_FAMILY, device.getFamily());
        // The serial number is the one the device helper set ("SN0000" then the address), so the
        // fields come from the file, not from the device.
        assertEquals("SN0000192.0.2.72", device.getSerialNumber());
        assertEquals(2, readGroup(file).size());
        // No report window means the load met no errors.
        assertNull(report());
    }

    @Test
    void loadGroupsReportsAnUnreadableFileAndARefusedDevice() throws Exception {
        File broken = groupFile(FAMILY, "Lab Broken");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // A file with the .grp name but text the loader cannot read as a group.
            out.write("not a group".getBytes());
        }
        addGroupWithDevices(FAMILY, "Lab Twin A", "192.0.2.81");
        // The first twin group is closed, so only its file holds the device; the second twin group
        // then loads a device with the same address.
        onEdt(() -> DataCollectionManager.closeGroups(FAMILY, new Object[] { "Lab Twin A" }));
        addGroupWithDevices(FAMILY, "Lab Twin B", "192.0.2.81");

        run("LoadDeviceGroupsAction");
        // Both files are chosen at once; the report lists every failure of the load.
        DialogDriver.chooseFiles(broken, groupFile(FAMILY, "Lab Twin A"));
        waitUntil(() -> report() != null);

        FrameReport report = report();
        String text = DialogDriver.text(report);
        // Each report line is the file name or device address, a tab, then the message.
        assertTrue(text.contains("Lab Broken.grp\tThe specified file is invalid."), text);
        assertTrue(text.contains("192.0.2.81\tFailed. The device is already added in the collection."), text);
        // The refused device stays in the group that held it before the load.
        assertEquals("Lab Twin B", loaded("192.0.2.81").getGroup());
        // The report is closed and the broken file deleted, so they are not met again while this
        // program instance runs.
        onEdt(report::dispose);
        broken.delete();
    }

    @Test
    void aDeviceWhoseAddressIsLoadedInAnyFamilyIsRefused() throws Exception {
        addGroupWithDevices(FAMILY, "Lab Ip", "192.0.2.91");
        addGroupWithDevices(SLASH_FAMILY, "Lab Ip");

        // The exception thrown by addDevice on the event thread reaches this thread through onEdt,
        // where assertThrows catches it.
        Exception refused = assertThrows(Exception.class,
                () -> onEdt(() -> DataCollectionManager.addDevice(device(SLASH_FAMILY, "Lab Ip", "192.0.2.91"))));
        assertEquals("Failed. The device is already added in the collection.", refused.getMessage());
        // The refused device was neither written to the other family's group file nor shown in its
        // tree.
        assertTrue(readGroup(groupFile("AT-8000!8POE", "Lab Ip")).isEmpty());
        assertTrue(children(SLASH_FAMILY, "Lab Ip").isEmpty());
        assertEquals(FAMILY, loaded("192.0.2.91").getFamily());
    }

    // --- set-up through the program's own classes, and reading its results ---

    /** A device set up as the Add Device dialog does after Retrieve Info. */
    static Device device(String family, String group, String ip) {
        // The fields the program keeps for a device; each test's assertions read some of them
        // back.
        Device device = new Device();
        device.setIPAddress(ip);
        device.setLoginName("manager");
        device.setPassword("friend");
        // The system name takes the address's last byte: an address ending in .20 gives "sys-20",
        // as DeviceJobsTest checks after opening Edit.
        device.setSystemName("sys-" + ip.substring(ip.lastIndexOf('.') + 1));
        device.setSystemDescription("");
        device.setModelName("AT-8024");
        // Unique per address, so a serial number read back shows which device it came from.
        device.setSerialNumber("SN0000" + ip);
        device.setAssignedConfig("");
        device.setGroup(group);
        device.setFamily(family);
        device.setSnmpReadCommunity("public");
        device.setSnmpTimeout(20);
        device.setSnmpRetries(3);
        return device;
    }

    static void addGroupWithDevices(String family, String group, String... ips) throws Exception {
        // The group and its devices are added in one event-thread call, in the order Add Group
        // then Add Device.
        onEdt(() -> {
            DataCollectionManager.addGroup(family, group);
            for (String ip : ips) {
                DataCollectionManager.addDevice(device(family, group, ip));
            }
        });
    }

    static File groupFile(String fileFamily, String group) {
        // The caller gives the family as it appears in file names, with "!" for "/" where needed.
        return new File(Filename.DATA_PATH + fileFamily + "_" + group + ".grp");
    }

    /**
     * The group kept in a .grp file, read by the program's own loader once the event thread is
     * done (the tree's re-sort after a dialog closes writes every group file again).
     */
    static Group readGroup(File file) throws Exception {
        onEdt(() -> { });
        // loadGroup returns a collection whose first element is the Family, and that Family's
        // first element is the Group.
        return (Group) ((Family) DataCollection.loadGroup(file).firstElement()).firstElement();
    }

    /** The device as its group's file keeps it. */
    static Device saved(String family, String group, String ip) throws Exception {
        for (Object device : readGroup(groupFile(family, group))) {
            // Devices are matched by toString, which gives the IP address.
            if (device.toString().equals(ip)) {
                return (Device) device;
            }
        }
        // Fails the test with the address and group named.
        throw new AssertionError(ip + " not in " + group);
    }

    static Device loaded(String ip) throws Exception {
        // Throws ObjectNotFoundException when no loaded device has this address, which the delete
        // and close tests rely on.
        return DataCollectionManager.getDataCollection().getDeviceByIPAddress(ip);
    }

    /** The labels of the tree nodes under the node reached by the given labels from the root. */
    static List<String> children(String... path) throws Exception {
        List<String> labels = new ArrayList<>();
        onEdt(() -> {
            // The tree is walked on the event thread, one label per level from the root.
            TreeNode node = (TreeNode) TreeView.getInstance().getModel().getRoot();
            for (String label : path) {
                TreeNode next = null;
                for (int i = 0; i < node.getChildCount(); i++) {
                    // Labels compare with equals on the node's user object, so the match is
                    // case-sensitive; if two children share a label, the last one is taken.
                    if (((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject().equals(label)) {
                        next = node.getChildAt(i);
                    }
                }
                if (next == null) {
                    // A label not found leaves the list empty, so a missing group reads the same
                    // as an empty one.
                    return;
                }
                node = next;
            }
            for (int i = 0; i < node.getChildCount(); i++) {
                labels.add(((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject().toString());
            }
        });
        return labels;
    }

    /** Clicks the row with the given text, as a person ticks it. */
    static void click(CheckListBox list, String text) {
        for (int i = 0; i < list.getModel().getSize(); i++) {
            if (list.getModel().getElementAt(i).toString().equals(text)) {
                // The press and release land a few pixels inside the row's cell, so the list's own
                // mouse handling toggles the tick as for a real click.
                java.awt.Rectangle cell = list.getCellBounds(i, i);
                // Every row with this text is clicked, not only the first.
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON1_DOWN_MASK, cell.x + 5, cell.y + 2, 1, false, MouseEvent.BUTTON1));
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                        0, cell.x + 5, cell.y + 2, 1, false, MouseEvent.BUTTON1));
            }
        }
    }

    static FrameReport report() {
        for (Window window : Window.getWindows()) {
            // Only a showing report counts, so a report disposed earlier is not found again.
            if (window instanceof FrameReport && window.isShowing()) {
                return (FrameReport) window;
            }
        }
        return null;
    }
}
