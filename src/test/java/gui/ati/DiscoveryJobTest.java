package gui.ati;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenvetec.Device;
import com.fenvetec.thread.DeviceDiscoveryThread;
import com.fenvetec.thread.ThreadPool;
import com.fenvetec.util.DeviceDAO;

import gui.ati.component.JProgressWindow;
import standin.StandInDevice;

/**
 * J12 Device discovery: DialogDiscover, ThreadPool and DeviceDiscoveryThread over 127.0.0.16-18,
 * with a stand-in router on .16 and a stand-in layer-2 switch on .17. The program refuses loopback
 * addresses in the dialog's networks and in the device check before a device is added, so the
 * threads are run as discoverDevices runs them, and the retrieval is checked on its own.
 */
class DiscoveryJobTest {

    static final String ROUTER = "127.0.0.16", SWITCH = "127.0.0.17", NOBODY = "127.0.0.18";
    static final String INVALID = "Failed. The device IP Address is invalid.";
    static StandInDevice router, l2;

    @BeforeAll
    static void startProgramAndDevices() throws Exception {
        DialogDriver.startProgram();
        router = StandInDevice.start(ROUTER, StandInDevice.ROUTER);
        l2 = StandInDevice.start(SWITCH, StandInDevice.L2);
    }

    @AfterAll
    static void stopDevices() {
        DialogDriver.stop(router, l2);
    }

    @AfterEach
    void closeLeftDialogs() throws Exception {
        DialogDriver.closeLeftWindows();
    }

    @Test
    void discoveryTriesEveryAccountOnEachAddressAndCollectsEveryResult() throws Exception {
        JProgressWindow progress = new JProgressWindow();
        SwingUtilities.invokeAndWait(() -> progress.init(3, new DialogDiscover()));
        ThreadPool pool = new ThreadPool(10);
        DeviceDiscoveryThread.resetSummVectors();
        for (String ip : new String[] { ROUTER, SWITCH, NOBODY }) {
            pool.assign(new DeviceDiscoveryThread(progress, ip, "manager,wrong manager,friend", 20, 3, "public", 3));
        }
        pool.complete();

        assertTrue(progress.isComplete());
        assertTrue(DeviceDiscoveryThread.getAdded().isEmpty());
        assertTrue(DeviceDiscoveryThread.getUpdated().isEmpty());
        List<String> errors = new ArrayList<>(DeviceDiscoveryThread.getError());
        Collections.sort(errors);
        assertEquals(3, errors.size(), errors.toString());
        // both devices were read with the second account; only the add refused their addresses
        assertEquals(ROUTER + " \t" + INVALID + "\r\n\r\n \r\n \r\n", errors.get(0));
        assertEquals(SWITCH + " \t" + INVALID + "\r\n\r\n \r\n \r\n", errors.get(1));
        assertTrue(errors.get(2).startsWith(NOBODY + " \tFailed. Unable to connect."), errors.get(2));
    }

    @Test
    void retrieveInfoReadsFamilyModelSerialAndNameFromTheRouterAndTheSwitch() throws Exception {
        Device routerInfo = new DeviceDAO().retrieveInfo(ROUTER, "manager", "friend", 20, 3, "public");
        assertEquals("AT-AR400S", routerInfo.getFamily());
        assertEquals("AT-AR450S", routerInfo.getModelName());
        assertEquals("SI00000016", routerInfo.getSerialNumber());
        assertEquals("router-16", routerInfo.getSystemName());
        assertEquals("boot.cfg", routerInfo.getAssignedConfig());
        assertEquals("AT-AR400S", routerInfo.getGroup());

        Device switchInfo = new DeviceDAO().retrieveInfo(SWITCH, "manager", "friend", 20, 3, "public");
        assertEquals("AT-8500", switchInfo.getFamily());
        assertEquals("AT-8524M", switchInfo.getModelName());
        assertEquals("N/A", switchInfo.getSerialNumber());
        assertEquals("l2-17", switchInfo.getSystemName());
        assertEquals("AT-8500", switchInfo.getGroup());
    }

    @Test
    void discoverDialogChecksLoginsAndNetworksBeforeAnyScan() throws Exception {
        DialogDriver.run("DiscoverDevicesAction");
        DialogDiscover dialog = (DialogDiscover) DialogDriver.waitForDialog(d -> d instanceof DialogDiscover);
        JTable networks = DialogDriver.all(dialog, JTable.class).get(0);

        SwingUtilities.invokeAndWait(() -> {
            dialog.btnSetOfNodes.doClick();
            dialog.txtIpAdd.setText("127.0.0.0");
            dialog.txtNetmask.setText("255.255.255.0");
            dialog.txtStartIpAdd.setText("127.0.0.16");
            dialog.txtEndIpAdd.setText("127.0.0.18");
        });
        SwingUtilities.invokeLater(() -> DialogDriver.button(dialog, "Add").doClick());
        String loopback = DialogDriver.answer("OK");
        assertTrue(loopback.contains("Failed. Invalid IP Address."), loopback);
        assertTrue(loopback.contains("Failed. Invalid Start IP Address."), loopback);
        assertEquals(0, networks.getRowCount());

        SwingUtilities.invokeAndWait(() -> {
            dialog.txtIpAdd.setText("192.0.2.0");
            dialog.txtStartIpAdd.setText("192.0.2.12");
            dialog.txtEndIpAdd.setText("192.0.2.10");
        });
        SwingUtilities.invokeLater(() -> DialogDriver.button(dialog, "Add").doClick());
        assertTrue(DialogDriver.answer("OK").contains("Failed. Invalid IP address range."));
        assertEquals(0, networks.getRowCount());

        SwingUtilities.invokeAndWait(() -> {
            dialog.txtTelnetLogin.setText("manager");
            dialog.txtSNMPReadComm.setText("private");
        });
        SwingUtilities.invokeLater(() -> DialogDriver.button(dialog, "Start Scan").doClick());
        String scan = DialogDriver.answer("OK");
        assertTrue(scan.contains("Failed. Telnet Login is invalid."), scan);
        assertTrue(scan.contains("Failed. No IP ranges to scan."), scan);
        assertTrue(dialog.isShowing());

        // Cancel keeps the access settings for the next discovery
        SwingUtilities.invokeAndWait(() -> dialog.txtTelnetLogin.setText("admin,secret"));
        DialogDriver.press("Cancel");
        DialogDriver.run("DiscoverDevicesAction");
        DialogDiscover again = (DialogDiscover) DialogDriver.waitForDialog(d -> d instanceof DialogDiscover);
        assertEquals("admin,secret", again.txtTelnetLogin.getText());
        assertEquals("private", again.txtSNMPReadComm.getText());
    }
}
