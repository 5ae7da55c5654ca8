/*
 * Runs each kind of operation through its profile pane and checks the result on StandInDevice
 * instances at fixed loopback addresses. A test sets the pane's software, upload and device panels
 * on the event thread and presses Start. It then waits through RollbackJobsTest.closeProgress,
 * which returns the Operation Logs text. Afterwards it checks the device state the program holds,
 * asks the device itself over telnet or SNMP, and checks the records through assertRecorded. The
 * devices, the singleton panes, the group and the thread limit of one are set up once and shared
 * by all tests. That is why tests change pane settings only for their own run and use distinct
 * file names.
 */
package gui.ati;

import static gui.ati.DeviceGroupJobsTest.loaded;
import static gui.ati.DialogDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenvetec.AuditTrail;
import com.fenvetec.Device;
import com.fenvetec.InterimProfile;
import com.fenvetec.OperationProfile;
import com.fenvetec.ProfileRollback;
import com.fenvetec.ThreadControl;
import com.ireasoning.protocol.snmp.SnmpSession;
import com.ireasoning.protocol.snmp.SnmpTarget;

import de.mud.telnet.TelnetWrapper;
import standin.StandInDevice;

/**
 * Run an operation now, for each of the ten kinds, from its pane's Start through
 * DialogOperationProgress to the device threads, against stand-in devices.
 */
class OperationJobsTest {

    /**
     * NOBODY has no StandInDevice behind it, so a connection to it fails. SERVER is only the
     * upload server address that appears in the load commands. GROUP is the one group name used
     * for both families.
     */
    static final String ROUTER = "127.0.0.20", SWITCH = "127.0.0.21", ROUTER_B = "127.0.0.22", ROUTER_C = "127.0.0.23",
            NOBODY = "127.0.0.29", SERVER = "127.0.0.28", GROUP = "hD ops";
    /**
     * ATUM_HOME must be set: new File(null) throws a NullPointerException while the class loads.
     */
    static final File HOME = new File(System.getProperty("ATUM_HOME"));
    static StandInDevice router, l2, routerB, routerC;

    @BeforeAll
    static void startProgramAndDevices() throws Exception {
        // The four devices start before the program, so they already answer when the first test
        // runs.
        router = StandInDevice.start(ROUTER, StandInDevice.ROUTER);
        l2 = StandInDevice.start(SWITCH, StandInDevice.L2);
        routerB = StandInDevice.start(ROUTER_B, StandInDevice.ROUTER);
        routerC = StandInDevice.start(ROUTER_C, StandInDevice.ROUTER);
        DialogDriver.startProgram();
        // one device thread at a time, the default limit
        ThreadControl.getInstance().saveOptionSettings(Integer.valueOf(1));
        onEdt(() -> {
            // A group named GROUP is added under each family before the devices that name it.
            DataCollectionManager.addGroup("AT-AR400S", GROUP);
            DataCollectionManager.addGroup("AT-8500", GROUP);
            // All four router addresses share the router model and the assigned config hd.cfg,
            // including NOBODY. The switch has no assigned config.
            for (String ip : new String[] { ROUTER, ROUTER_B, ROUTER_C, NOBODY })
                DataCollectionManager.addDevice(device(ip, "AT-AR400S", "AT-AR450S", "hd.cfg"));
            DataCollectionManager.addDevice(device(SWITCH, "AT-8500", "AT-8524M", ""));
            // onEdt takes a value-returning lambda, hence the null.
            return null;
        });
    }

    @AfterEach
    void closeLeftWindows() throws Exception {
        DialogDriver.closeLeftWindows();
    }

    @AfterAll
    static void stopDevices() throws Exception {
        DialogDriver.stop(router, l2, routerB, routerC);
    }

    static Device device(String ip, String family, String model, String config) {
        Device d = new Device();
        d.setIPAddress(ip);
        d.setLoginName("manager");
        d.setPassword("friend");
        d.setSystemName("");
        d.setSystemDescription("");
        d.setModelName(model);
        d.setSerialNumber(String.format("SI%08d", Integer.parseInt(ip.substring(ip.lastIndexOf('.') + 1))));
        d.setAssignedConfig(config);
        d.setGroup(GROUP);
        d.setFamily(family);
        d.setSnmpReadCommunity("public");
        return d;
    }

    // ------------------------------------------------------------------ the ten kinds

    @Test
    void releaseWithLicenceInstallsThePreferredReleaseAndReboots() throws Exception {
        File licences = licenceFile("hd-release.xml", "<swFileName>54-200.rez</swFileName><swVersion>2.0.0</swVersion>"
                + "<swLicencePassword>a1b2c3d4</swLicencePassword><swLicenseType>SPECIFIC</swLicenseType>");
        ReleaseProfilePane pane = ReleaseProfilePane.getInstance();
        // getLicenseFile loads the licence list into the pane, which supplies the release, number
        // and password for the run.
        onEdt(() -> pane.getLicenseFile(licences.toString()));
        // A null file keeps whatever file the licence list set, and true makes the run reboot the
        // router.
        String logs = runOnRouter(pane, null, PanelSelectSoftware.UPLOAD_PREF, true);

        assertTrue(logs.contains("enable release=54-200.rez password=a1b2c3d4 number=2.0.0"), logs);
        String install = ask(ROUTER, "show install");
        // (?s) lets .* span line breaks. The second match only holds if the router restarted from
        // the new Preferred release.
        assertTrue(install.matches("(?s).*Preferred\\s+flash:54-200\\.rez.*"), install);
        assertTrue(install.matches("(?s).*Current\\s+install is Preferred\\s+flash:54-200\\.rez.*"), install);
        assertRecorded(ROUTER, "Release Upgrade (AlliedWare)", "License_Password=a1b2c3d4", "54-200.rez");
    }

    @Test
    void releaseOtherLoadsTheImageOntoTheLayer2Switch() throws Exception {
        ReleaseL2ProfilePane pane = ReleaseL2ProfilePane.getInstance();
        onEdt(() -> {
            software(pane).setFile1("at-s62-2.0.0.img");
            // refresh is called after the file changes and before the server is set and the device
            // is selected.
            pane.refresh();
            upload(pane).setServer(SERVER);
            return select(pane, SWITCH);
        });
        String logs = start(pane);

        assertEquals(7, state(SWITCH));
        assertTrue(logs.contains("load method=tftp server=" + SERVER + " file=at-s62-2.0.0.img destfile=at-s62-2.0.0.img"), logs);
        // The switch's SNMP system description names the loaded image.
        assertTrue(sysDescr(SWITCH).endsWith("image at-s62-2.0.0.img"), sysDescr(SWITCH));
        assertRecorded(SWITCH, "Release Upgrade (Other)", "Filename=at-s62-2.0.0.img", "destfile=at-s62-2.0.0.img");
    }

    @Test
    void interimEnablesTheNumberFromItsNameAndSetsItPreferred() throws Exception {
        // The number 2.0.1 in the enable command comes from the name 54-201.rez; nothing else in
        // the test supplies it.
        String logs = runOnRouter(InterimProfilePane.getInstance(), "54-201.rez", PanelSelectSoftware.UPLOAD_PREF, false);

        assertTrue(logs.contains("enable release=54-201.rez number=2.0.1"), logs);
        assertTrue(ask(ROUTER, "show install").matches("(?s).*Preferred\\s+flash:54-201\\.rez.*"));
        assertRecorded(ROUTER, "Interim/Maintenance Release Upgrade", "Install=Preferred", "54-201.rez");
    }

    @Test
    void patchIsInstalledWithThePreferredRelease() throws Exception {
        String logs = runOnRouter(PatchProfilePane.getInstance(), "hd-01.paz", PanelSelectSoftware.UPLOAD_PREF, false);

        // \S+ accepts whatever release the router already has as Preferred, since this test sets
        // only the patch.
        assertTrue(logs.matches("(?s).*set install=Preferred release=\\S+\\.rez patch=hd-01\\.paz.*"), logs);
        assertTrue(ask(ROUTER, "show install").matches("(?s).*Preferred\\s+flash:\\S+\\.rez\\s+flash:hd-01\\.paz.*"));
        assertRecorded(ROUTER, "Patch Upgrade", "Filename=hd-01.paz", "hd-01.paz");
    }

    @Test
    void configLoadsTheAssignedConfigurationAndSetsIt() throws Exception {
        // With a null file the run uses the device's assigned config, hd.cfg.
        String logs = runOnRouter(ConfigProfilePane.getInstance(), null, PanelSelectSoftware.UPLOAD_SET, false);

        assertTrue(logs.contains("set config=hd.cfg"), logs);
        assertTrue(ask(ROUTER, "show config").contains("Boot configuration file: flash:hd.cfg (exists)"));
        assertRecorded(ROUTER, "Configuration File Update", "Filename=hd.cfg", "hd.cfg");
    }

    @Test
    void executeScriptLoadsAndActivatesTheScript() throws Exception {
        // "Upload and execute" runs as Preferred: activate script=hdrun.scp, which fails the run unless
        // the device answers Info (1034003)
        String logs = runOnRouter(ExecuteScriptFilePane.getInstance(), "hdrun.scp", PanelSelectSoftware.UPLOAD_SET, null);

        assertTrue(logs.contains("load method=TFTP server=" + SERVER + " file=hdrun.scp destination=FLASH"), logs);
        assertTrue(ask(ROUTER, "show file=*:hdrun.scp").contains("hdrun.scp"));
        assertRecorded(ROUTER, "Execute Script File", "Install=Preferred", "hdrun.scp");
    }

    @Test
    void guiResourceIsLoadedAndInstalledPreferred() throws Exception {
        String logs = runOnRouter(GuiProfilePane.getInstance(), "hd-gui.rsc", PanelSelectSoftware.UPLOAD_PREF, false);

        assertTrue(logs.contains("set install=Preferred gui=hd-gui.rsc"), logs);
        // hd-gui.rsc is expected as the third entry after Preferred on its line.
        assertTrue(ask(ROUTER, "show install").matches("(?s).*Preferred\\s+\\S+\\s+\\S+\\s+hd-gui\\.rsc.*"));
        assertRecorded(ROUTER, "GUI Resource File Update", "Filename=hd-gui.rsc", "hd-gui.rsc");
    }

    @Test
    void featureLicenceEnablesTheFeature() throws Exception {
        // The feature entries are written for serial SI00000020, that is, ROUTER.
        File licences = licenceFile("hd-feature.xml", "<featureName>hdfeat</featureName><featurePassword>f00d</featurePassword>");
        FeatureProfilePane pane = FeatureProfilePane.getInstance();
        onEdt(() -> {
            pane.getLicenseFile(licences.toString());
            return select(pane, ROUTER);
        });
        String logs = start(pane);

        assertEquals(7, state(ROUTER));
        assertTrue(logs.contains("enable feature=\"hdfeat\" password=f00d"), logs);
        assertTrue(ask(ROUTER, "show feature=hdfeat").contains("The Included features are: hdfeat"));
        assertRecorded(ROUTER, "Enable Features", "Feature_Password=f00d", "hdfeat");
    }

    @Test
    void helpFileIsLoadedAndSet() throws Exception {
        String logs = runOnRouter(HelpProfilePane.getInstance(), "hd.hlp", PanelSelectSoftware.UPLOAD_SET, null);

        assertTrue(logs.contains("set help=hd.hlp"), logs);
        assertTrue(ask(ROUTER, "show system").contains("Help file: hd.hlp"));
        assertRecorded(ROUTER, "Help File Update", "Install=Set", "hd.hlp");
    }

    @Test
    void rebootRestartsTheRouterAndLeavesTheHistoryFileAlone() throws Exception {
        RebootProfilePane pane = RebootProfilePane.getInstance();
        // Restarts are counted before the run, so the check holds however often other tests have
        // restarted ROUTER_B.
        int restarts = count(ask(ROUTER_B, "show install"), "Restarted from");
        onEdt(() -> select(pane, ROUTER_B));
        File history = new File(HOME, "history/history");
        // A missing history file counts as 0, so the check also holds when the file was absent
        // before the run and is still absent after it.
        long stamp = history.exists() ? history.lastModified() : 0;
        String logs = start(pane);

        assertEquals(7, state(ROUTER_B));
        assertTrue(logs.contains("restart reboot"), logs);
        assertEquals(restarts + 1, count(ask(ROUTER_B, "show install"), "Restarted from"));
        assertEquals("Reboot Device", last(ROUTER_B).getOperation());
        assertEquals(stamp, history.exists() ? history.lastModified() : 0);
    }

    // ------------------------------------------------------------------ the rules they rest on

    @Test
    void aRefusedLoadFailsAndAnUnreachableAddressFailsToConnect() throws Exception {
        HelpProfilePane pane = HelpProfilePane.getInstance();
        onEdt(() -> {
            software(pane).setFile1("help.hlp"); // already in flash: the device refuses the load
            software(pane).setOperationOption(PanelSelectSoftware.UPLOAD);
            software(pane).setDeleteFile(false);
            upload(pane).setServer(SERVER);
            // One device refuses the load and the other cannot be reached, so both failure paths
            // run in a single operation.
            return select(pane, ROUTER_C, NOBODY);
        });
        String logs = start(pane);

        // The refused load and the failed connection leave two different end states.
        assertEquals(8, state(ROUTER_C));
        assertTrue(logs.contains("Error (3048262)"), logs);
        assertEquals(9, state(NOBODY));
        assertTrue(logs.contains("*** Connection failed."), logs);
        assertTrue(logs.contains("Successful: 0"), logs);
        assertEquals("\r\n*** Operation failed.\r\n\r\n", last(ROUTER_C).getResult());
        assertEquals("\r\n*** Operation failed.\r\n\r\n", last(NOBODY).getResult());
    }

    @Test
    void cancelAbortsEveryDeviceAndTheNextRunStillRuns() throws Exception {
        InterimProfilePane pane = InterimProfilePane.getInstance();
        onEdt(() -> {
            software(pane).setFile1("54-300.rez");
            software(pane).setOperationOption(PanelSelectSoftware.UPLOAD_PREF);
            software(pane).setReboot(true);
            upload(pane).setServer(SERVER);
            return select(pane, ROUTER_B, ROUTER_C);
        });
        // invokeLater lets Start open the progress dialog while this thread presses its Cancel.
        SwingUtilities.invokeLater(pane::start);
        DialogDriver.press("Cancel");
        String logs = RollbackJobsTest.closeProgress();

        // Both devices end in the same aborted state, ROUTER_C included, even though only one
        // device thread runs at a time.
        assertEquals(11, state(ROUTER_B));
        assertEquals(11, state(ROUTER_C));
        assertTrue(logs.contains("*** Operation aborted."), logs);
        assertEquals("\r\n*** Operation aborted.\r\n\r\n", last(ROUTER_C).getResult());
        assertFalse(ask(ROUTER_C, "show install").contains("54-300.rez"));

        // A reboot on ROUTER_C right after the cancel still ends done, so the cancel leaves
        // nothing blocked.
        RebootProfilePane reboot = RebootProfilePane.getInstance();
        onEdt(() -> select(reboot, ROUTER_C));
        start(reboot);
        assertEquals(7, state(ROUTER_C));
    }

    @Test
    void closingTheConfirmToDeleteTheCurrentReleaseStartsNothing() throws Exception {
        InterimProfilePane pane = InterimProfilePane.getInstance();
        onEdt(() -> {
            software(pane).setFile1("54-203.rez");
            software(pane).setOperationOption(PanelSelectSoftware.UPLOAD_PREF);
            software(pane).setDeleteFile(true);
            // Deleting the current release makes Start ask for confirmation, and closeMessage
            // closes that question without choosing an answer.
            software(pane).setDeleteCurrentFile(true);
            upload(pane).setServer(SERVER);
            return select(pane, ROUTER_B);
        });
        try {
            SwingUtilities.invokeLater(pane::start);
            DialogDriver.closeMessage();
            // An empty onEdt task runs after everything already queued, so a progress dialog, had
            // one been opened, would be showing by now.
            onEdt(() -> { });
            assertFalse(onEdt(() -> java.util.Arrays.stream(java.awt.Window.getWindows())
                    .anyMatch(window -> window instanceof DialogOperationProgress && window.isShowing())));
            assertTrue(TaskManager.isReady);
        } finally {
            // The pane is a shared singleton, so both delete flags are reset even when an
            // assertion fails.
            onEdt(() -> {
                software(pane).setDeleteCurrentFile(false);
                software(pane).setDeleteFile(false);
            });
        }
    }

    @Test
    void aSavedAndReloadedProfileRunsWithoutAnInstallMode() throws Exception {
        InterimProfilePane pane = InterimProfilePane.getInstance();
        OperationProfile built = onEdt(() -> {
            software(pane).setFile1("54-202.rez");
            // UPLOAD_ENABLE is the option under test, and the saved and reloaded profile carries
            // no install mode.
            software(pane).setOperationOption(PanelSelectSoftware.UPLOAD_ENABLE);
            upload(pane).setServer(SERVER);
            select(pane, ROUTER_B);
            return pane.getProfile();
        });
        File saved = new File(HOME, "profile/hd-interim.prf");
        saved.getParentFile().mkdirs();
        built.save(saved.toString());
        InterimProfile loaded = (InterimProfile) InterimProfile.load(saved.toString());
        assertNull(loaded.getInstall());

        // The reloaded profile runs directly, without going through a pane.
        String logs = RollbackJobsTest.runOperation(loaded);

        assertEquals(7, state(ROUTER_B));
        assertFalse(logs.contains("set install"), logs);
        // With no install mode, the new release is enabled but never installed, so show install
        // does not list it.
        assertFalse(ask(ROUTER_B, "show install").contains("54-202.rez"));
    }

    @Test
    void thePaneRejectsAProfileWithoutFileOrDevices() throws Exception {
        PatchProfilePane pane = PatchProfilePane.getInstance();
        onEdt(() -> {
            // The file is empty while a device is selected, so the missing-file message comes
            // first. The second attempt has a file but no devices.
            software(pane).setFile1("");
            upload(pane).setServer(SERVER);
            return select(pane, ROUTER);
        });
        SwingUtilities.invokeLater(pane::start);
        assertTrue(DialogDriver.answer("OK").contains("There is no specified Patch file."));

        onEdt(() -> {
            software(pane).setFile1("hd-02.paz");
            // select with no addresses clears the selection.
            return select(pane);
        });
        SwingUtilities.invokeLater(pane::start);
        assertTrue(DialogDriver.answer("OK").contains("There are no selected devices."));

        RebootProfilePane reboot = RebootProfilePane.getInstance();
        // The reboot pane needs no file, so only the device check applies.
        onEdt(() -> select(reboot));
        SwingUtilities.invokeLater(reboot::start);
        assertTrue(DialogDriver.answer("OK").contains("There are no selected devices."));
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Sets the pane's file (unless null), option, reboot (unless null) and server, runs it on ROUTER
     * and checks that the router ends done (state 7); returns the Operation Logs text.
     */
    private static String runOnRouter(ProfilePane pane, String file, int option, Boolean reboot) throws Exception {
        onEdt(() -> {
            if (file != null) {
                software(pane).setFile1(file);
            }
            software(pane).setOperationOption(option);
            if (reboot != null) {
                software(pane).setReboot(reboot);
            }
            upload(pane).setServer(SERVER);
            return select(pane, ROUTER);
        });
        String logs = start(pane);
        // Every caller expects the router to end done.
        assertEquals(7, state(ROUTER));
        return logs;
    }

    /** Presses the pane's Start and waits for the operation to end; returns the Operation Logs text. */
    static String start(ProfilePane pane) throws Exception {
        // Start opens the progress dialog, so it runs later and closeProgress waits for that
        // dialog to close.
        SwingUtilities.invokeLater(pane::start);
        return RollbackJobsTest.closeProgress();
    }

    static PanelSelectSoftware software(ProfilePane pane) {
        // The first panel of its type inside the pane, found by searching the component tree.
        return DialogDriver.all(pane, PanelSelectSoftware.class).get(0);
    }

    static PanelUploadParam upload(ProfilePane pane) {
        return DialogDriver.all(pane, PanelUploadParam.class).get(0);
    }

    static Object select(ProfilePane pane, String... ips) throws Exception {
        // An empty ips list gives an empty Vector, which clears the selection.
        Vector<String> devices = new Vector<>(java.util.Arrays.asList(ips));
        pane.panelSelectDevice.setSelectedDevices(devices);
        return null;
    }

    static int state(String ip) throws Exception {
        // The device as the program currently holds it, through DeviceGroupJobsTest.loaded.
        return loaded(ip).getState();
    }

    static AuditTrail last(String ip) throws Exception {
        return loaded(ip).getLastAuditTrail();
    }

    /**
     * The run is in the device's audit trail, in the re-saved group file, in the log file and (for
     * all but a reboot) in history/history.
     */
    static void assertRecorded(String ip, String operation, String property, String logged) throws Exception {
        Device device = loaded(ip);
        AuditTrail trail = device.getLastAuditTrail();
        assertEquals(operation, trail.getOperation());
        assertEquals("\r\n*** Operation is successful.\r\n\r\n", trail.getResult());
        assertTrue(trail.getProperties().contains(property), trail.getProperties());

        // The group file is read back, and equal audit trail counts show it was saved again after
        // this run.
        Device saved = DeviceGroupJobsTest.saved(device.getFamily(), GROUP, ip);
        assertEquals(device.getAuditTrails().size(), saved.getAuditTrails().size());
        assertEquals(operation, saved.getLastAuditTrail().getOperation());

        StringBuilder log = new StringBuilder();
        // Only names with exactly three digits are read. ISO-8859-1 maps every byte to a
        // character, so any content decodes.
        for (File f : new File(HOME, "logs").listFiles((dir, name) -> name.matches("atum_log_\\d{3}\\.log")))
            log.append(new String(Files.readAllBytes(f.toPath()), "ISO-8859-1"));
        assertTrue(log.indexOf("[Begin Operation: " + operation + "]") >= 0);
        assertTrue(log.indexOf(logged) >= 0);

        ProfileRollback history = new ProfileRollback();
        history.load();
        // history/history must now name this operation and include the device.
        assertEquals(operation, history.getOperationProfile());
        assertTrue(history.getDevices().contains(ip));
    }

    static File licenceFile(String name, String entry) throws Exception {
        File file = new File(HOME, "license/" + name);
        file.getParentFile().mkdirs();
        // The entry is wrapped in a device element for serial SI00000020, which is ROUTER's serial
        // from device().
        Files.write(file.toPath(), ("<?xml version=\"1.0\"?>\n<upgradeList>\n<device serialNumber=\"SI00000020\">" + entry
                + "</device>\n</upgradeList>\n").getBytes("UTF-8"));
        return file;
    }

    /** Logs in to a stand-in router as a person would and returns its answer to one command. */
    static String ask(String ip, String command) throws Exception {
        TelnetWrapper telnet = new TelnetWrapper();
        // 23 is the standard telnet port.
        telnet.connect(ip, 23);
        try {
            telnet.waitfor("login:");
            telnet.send("manager");
            telnet.waitfor("Password:");
            telnet.send("friend");
            telnet.waitfor("# ");
            // Once the prompt is set, send returns the device's output up to the next "# ".
            telnet.setPrompt("# ");
            return telnet.send(command);
        } finally {
            // The connection is closed even when a waitfor fails.
            telnet.disconnect();
        }
    }

    static String sysDescr(String ip) throws Exception {
        // 161 is the standard SNMP port, and the public community matches the one device() gives
        // every device.
        SnmpTarget target = new SnmpTarget(ip, 161);
        target.setReadCommunity("public");
        target.setVersion(0);
        SnmpSession session = new SnmpSession(target);
        try {
            // 1.3.6.1.2.1.1.1.0 is the standard MIB-II sysDescr.0 object.
            return session.snmpGetRequest("1.3.6.1.2.1.1.1.0").getFirstVarBind().getValue().toString();
        } finally {
            session.close();
        }
    }

    static int count(String text, String part) {
        // Pattern.quote treats part as literal text. The -1 limit keeps trailing empty pieces, so
        // "a X b X" split on X gives three pieces and a count of 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
