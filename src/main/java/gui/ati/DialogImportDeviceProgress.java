/*
 * Imports a list of devices in a modal progress dialog by starting one worker thread per device
 * and polling every half second until the workers have finished. The constructor builds a full
 * extractor and a layer 2 extractor for each device, lays out the dialog, starts the workers in a
 * shared static thread group and starts the timer before the modal show() blocks. Each worker
 * either updates a device already stored in the data collection without contacting it, or probes
 * the device as layer 2 and then as layer 3, filling blank or "*" fields from the stored device or
 * from the device itself. All workers write results and errors into one FrameReport, which the
 * timer shows after disposing the dialog and refreshing the tree once the thread group has no
 * active threads.
 */
package gui.ati;

import com.fenvetec.Device;
import com.fenvetec.DeviceInfoExtractor;
import com.fenvetec.L2DeviceInfoExtractor;
import com.fenvetec.ObjectNotFoundException;
import com.borland.jbcl.layout.VerticalFlowLayout;

import gui.ati.rsc.GenMsgResources;
import gui.ati.rsc.GuiResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Device import dialog.
 */
public class DialogImportDeviceProgress extends JDialog {

    /**
     * GUI resources
     */
    private static GuiResources rscGui = new GuiResources();

    /**
     * Message resources
     */
    private static final GenMsgResources rscMsg = new GenMsgResources();

    /**
     * @label lbl_progress
     */
    private JLabel lblProgress = new JLabel();

    /**
     * @label progressbar
     */
    private JProgressBar progressbar = new JProgressBar();

    /**
     * @label button_cancel
     */
    private JButton btnCancel = new JButton(rscGui.getString("btnCancel"));

    /**
     * Reference to the frame report window.
     */
    private transient FrameReport frameReport = new FrameReport();

    /**
     * Thread group for the extractor.
     */
    private static ThreadGroup threadGroup;

    /**
     * Timer for checking if all threads are done.
     */
    private Timer timer;

    /**
     * The device info extractors to be used.
     */
    private DeviceInfoExtractor deviceInfoExtractors[];

    /**
     * The Layer 2 device info extractors to be used.
     */
    private L2DeviceInfoExtractor l2Extractors[];

    /**
     * Vector of imported devices
     */
    private Vector devices;

    /**
     * Import source file
     */
    private String sourceFile;

    /**
     * Tab character for format text.
     */
    private final String TAB = " \t";

    /**
     * New line character for format text.
     */
    private final String CR = " \r\n";

    /**
     * Constructor.
     * @param parent the parent frame
     * @param devices device list
     * @param sourceFile the import source file
     */
    public DialogImportDeviceProgress(Frame parent, Vector devices, String sourceFile) {
        // The dialog is modal, so show() at the end of this constructor blocks until dispose() is
        // called; the threads and the timer therefore have to be started before show().
        super(parent, true);
        // The group is static and is replaced for each dialog; the ImportDeviceThread constructor
        // reads it to place each worker in it, so it must be assigned before start(). The timer
        // then counts the group's active threads.
        threadGroup = new ThreadGroup("ImportDevices");
        this.devices = devices;
        this.sourceFile = sourceFile;
        // Both arrays run parallel to the vector: index ctr of each array belongs to
        // devices.elementAt(ctr), and start() and cancelOperation() rely on that pairing.
        deviceInfoExtractors = new DeviceInfoExtractor[devices.size()];
        l2Extractors = new L2DeviceInfoExtractor[devices.size()];
        for (int ctr = 0; ctr < devices.size(); ctr++) {
            // Each element's toString() is used as the address passed to the extractors, while
            // start() casts the same element to Device.
            String ipStr = devices.elementAt(ctr).toString();
            deviceInfoExtractors[ctr] = new DeviceInfoExtractor(ipStr);
            l2Extractors[ctr] = new L2DeviceInfoExtractor(ipStr);
        }
        // jbInit() creates the timer, so it must run before timer.start(). start() writes the
        // report header before any worker can append to the report.
        jbInit();
        start();
        timer.start();
        show();
    }

    /**
     * Import all devices.
     */
    private void start() {
        try {
            // The header lines are written before any thread starts, so they always come first in
            // the report.
            frameReport.appendInfo(rscMsg.getString("msg.importDevices"));
            frameReport.appendInfo(rscGui.getString("import.sourceFile.label") + sourceFile + CR + CR);

            // Each thread receives the device and the two extractors stored at the same index.
            for (int deviceCtr = 0; deviceCtr < devices.size(); deviceCtr++) {
                ImportDeviceThread importDeviceThread =
                    new ImportDeviceThread(this,
                    deviceInfoExtractors[deviceCtr],
                    (Device)devices.elementAt(deviceCtr),
                    l2Extractors[deviceCtr]);
                // Threads run at once and in parallel. Each appends to the shared frameReport in
                // whatever order it finishes.
                importDeviceThread.start();
            }
        } catch (Exception es){
            // A failure partway through the loop, such as an element that is not a Device, ends
            // the loop. Threads started before it keep running and the rest are never started.
            es.printStackTrace();
        }
    }

    /**
     * Initialize GUI components.
     */
    private void jbInit() {
        try {
            layoutComponents();
            // Cancel is the only user path to abort, because the window's close button is disabled
            // below.
            btnCancel.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    cancelOperation();
                }
            });
            // Closing the window does nothing, so the dialog is disposed only by the timer once
            // every worker has ended.
            setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            // A Swing Timer fires on the event dispatch thread every 500 ms, so the label and
            // progress bar updates in this listener are made on that thread.
            timer = new Timer(500, new ActionListener() {
                // This counter holds the active thread count at the last progress update. It
                // starts at the device count because every worker is started before the timer.
                int currentThreadCount = devices.size();
                public void actionPerformed(ActionEvent e) {
                    // Zero active threads means every worker has ended. The timer is stopped, the
                    // dialog is disposed, which releases the blocked show(), the tree is refreshed
                    // and the report is shown.
                    if (threadGroup.activeCount() == 0) {
                        timer.stop();
                        dispose();
                        UMActions.getInstance().morphTreeAction();
                        try{
                            frameReport.showFrame();
                            // The static group and the other references are cleared after the
                            // report is shown. The timer was stopped above, so clearing it ends
                            // the polling.
                            threadGroup = null;
                            deviceInfoExtractors = null;
                            timer = null;
                        }catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else {
                        // The display changes only when the count has dropped since the last tick.
                        // For example, with 5 devices, a previous count of 5 and 3 threads still
                        // active, the label gets the arguments "2" and "5", the bar rises by 5 - 3
                        // = 2, and the counter becomes 3.
                        if (currentThreadCount > threadGroup.activeCount()) {
                            lblProgress.setText(
                                MessageFormat.format(rscGui.getString("import.progress.label"),
                                                     String.valueOf(devices.size() - threadGroup.activeCount()),
                                                     String.valueOf(devices.size())));
                            // The bar moves by the number of threads that finished since the last
                            // update, so its value tracks finished workers against the maximum set
                            // to the device count.
                            progressbar.setValue(progressbar.getValue() + currentThreadCount -
                                                 threadGroup.activeCount());
                            currentThreadCount = threadGroup.activeCount();
                        }
                    }
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Checks whether an already known device can be updated without
     * retrieving its information from the device.
     * @param device the imported device
     */
    private boolean isNotForRetrieval(Device device){
        // Returns false when no device with this IP address is stored (ObjectNotFoundException),
        // or when the imported system name, description or assigned config is the literal "*",
        // which asks for the value to be read from the device. It returns true for a stored device
        // with no "*" fields, and also for any other exception, including a NullPointerException
        // from a null field.
        try {
            // The returned device is discarded; the call is made only so that an unknown address
            // throws ObjectNotFoundException.
            DataCollectionManager.getDataCollection().getDeviceByIPAddress(device.getIPAddress());
            if ( device.getSystemName().equals("*") ) return false;
            if ( device.getSystemDescription().equals("*") ) return false;
            if ( device.getAssignedConfig().equals("*") ) return false;
        } catch (ObjectNotFoundException e) {
            return false;
        }
        catch (Exception ex) {
            return true;
        }
        return true;

    }

    /**
     * Updates an existing device with the imported values.
     * @param newDevice the imported device
     */
    private void updateDevice(Device newDevice){
        String oldgroup = "";
        try {
            // d is the stored device with the same IP address. Each field below that is blank
            // after trimming in the imported device is taken from d. For example, a login name of
            // "  " becomes d's login name.
            Device d = DataCollectionManager.getDataCollection().getDeviceByIPAddress(newDevice.getIPAddress());
            oldgroup = d.getGroup();
            if ( newDevice.getLoginName().trim().equals("") ) newDevice.setLoginName(d.getLoginName() );
            if ( newDevice.getPassword().trim().equals("") ) newDevice.setPassword(d.getPassword());
            if ( newDevice.getSystemName().trim().equals("") ) newDevice.setSystemName(d.getSystemName());
            if ( newDevice.getSystemDescription().trim().equals("") ) newDevice.setSystemDescription(d.getSystemDescription() );
            if ( newDevice.getSnmpReadCommunity().trim().equals("") ) newDevice.setSnmpReadCommunity(d.getSnmpReadCommunity());
            if ( newDevice.getGroup().trim().equals("") ) newDevice.setGroup(d.getGroup());
            if ( newDevice.getAssignedConfig().trim().equals("") ) newDevice.setAssignedConfig(d.getAssignedConfig());
            // Missing retries and timeout get the fixed values 3 and 20, the same ones used
            // throughout the thread code.
            if ( newDevice.getSnmpRetries() == null ) newDevice.setSnmpRetries(new Integer(3));
            if ( newDevice.getSnmpTimeout() == null ) newDevice.setSnmpTimeout(new Integer(20));
            // Family, audit trail, layer 2 SNMP settings, model name and serial number are always
            // copied from the stored device, so an import cannot change them here.
            newDevice.setFamily(d.getFamily());
            newDevice.setAuditTrail(d.getAuditTrails());
            newDevice.setL2SnmpRetries(d.getL2SnmpRetries());
            newDevice.setL2SnmpTimeout(d.getL2SnmpTimeout());
            newDevice.setModelName(d.getModelName());
            newDevice.setSerialNumber(d.getSerialNumber());
            try{
                // Any exception from adding the group is ignored, and the finally block performs
                // the edit either way.
                DataCollectionManager.addGroup(newDevice.getFamily(),newDevice.getGroup());
            }catch (Exception exception) {
            }finally{
                try{
                    // When the group differs, editDevice moves the stored device into the new
                    // group. A false result is turned into the "device exists" error and reported
                    // by the catch below.
                    if(! newDevice.getGroup().equals(d.getGroup()) ){
                        String oldGroup = d.getGroup();
                        if (!DataCollectionManager.getDataCollection().editDevice(d.getFamily(),d.getGroup(),newDevice.getFamily(),newDevice.getGroup(),d,newDevice))
                            throw new Exception(rscMsg.getString("err.deviceExist"));
                        try{
                            // After a move, addGroup is called again with the old group name, and
                            // any failure there is ignored.
                            DataCollectionManager.addGroup(newDevice.getFamily(),oldGroup);
                        }catch (Exception exception) {
                        }finally{}
                    }
                    else{
                        newDevice.setFamily(d.getFamily());
                        // When the group is unchanged, the same editDevice call replaces the
                        // stored device in place.
                        if (!DataCollectionManager.getDataCollection().editDevice(d.getFamily(),d.getGroup(),newDevice.getFamily(),newDevice.getGroup(),d,newDevice))
                            throw new Exception(rscMsg.getString("err.deviceExist"));
                    }
                // A success line is appended only when editDevice returned true.
                frameReport.appendInfo(d.getIPAddress() + TAB + rscMsg.getString("info.deviceInfoEdited")
                                       + CR + CR);
                }catch(ArrayIndexOutOfBoundsException ae){
                    // An ArrayIndexOutOfBoundsException from the edit is reported as a duplicate
                    // device. Any other exception is reported as an error.
                    frameReport.appendError(d.getIPAddress() + TAB + rscMsg.getString("err.deviceExist")
                                            + CR + CR);
                }catch(Exception exception) {
                    // Any other failure is reported with its message and also printed as a stack
                    // trace.
                    frameReport.appendError(d.getIPAddress() + TAB + exception.getMessage()
                                           + CR + CR);
                    exception.printStackTrace();
                }finally{
                }
            }
        } catch (Exception e) {
            // This outer catch covers a failed lookup of the stored device, including an unknown
            // address. It uses the imported address because d may not exist.
            frameReport.appendError(newDevice.getIPAddress() + TAB + e.getMessage() + CR + CR);
        }

    }

    /**
     * Layout GUI components.
     */
    private void layoutComponents() throws Exception {
        setTitle(rscGui.getString("import.dialog.processing"));

        JPanel contentPane = (JPanel)getContentPane();
        // The content pane stacks the label, the progress bar and the button panel from top to
        // bottom.
        contentPane.setLayout(new VerticalFlowLayout(
            0,
            5,
            10,
            false,
            false));
        contentPane.add(lblProgress);
        contentPane.add(progressbar);

        JPanel panelButton = new JPanel(new BorderLayout());
        panelButton.add(btnCancel, BorderLayout.CENTER);
        contentPane.add(panelButton);

        btnCancel.setPreferredSize(new Dimension(80,27));
        lblProgress.setPreferredSize(new Dimension(250,17));
        // The label starts at "0" of the device count, using the same resource pattern that the
        // timer fills in later.
        lblProgress.setText(MessageFormat.format(rscGui.getString("import.progress.label"),
                                                 "0",
                                                 String.valueOf(devices.size())));
        progressbar.setValue(0);
        progressbar.setStringPainted(true);
        // The maximum equals the device count, so each finished worker is one step of the bar.
        progressbar.setMaximum(devices.size());
        progressbar.setPreferredSize(new Dimension(250,20));
        // pack() runs after the preferred sizes are set so the dialog takes its final size, and
        // centring afterwards uses that size.
        pack();
        setResizable(false);
        FrameMain.centerScreen(this);
    }

    /**
     * Cancel the importation of devices.
     */
    private void cancelOperation() {
        // The enabled check makes a second click after a confirmed abort do nothing. Declining the
        // confirmation leaves the import running unchanged.
        if (btnCancel.isEnabled()) {
            if (JOptionPane.showConfirmDialog(
                this,
                rscMsg.getString("msg.abortImport"),
                rscMsg.getString("title.confirm"),
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
            btnCancel.setEnabled(false);
            setTitle(rscGui.getString("import.dialog.aborting"));
            // The workers are not stopped directly. Only the full extractors receive abort(), and
            // the thread code learns of it through isAbort(), for example to rethrow a login
            // failure in run().
            for (int ctr = 0; ctr < deviceInfoExtractors.length; ctr++) {
                deviceInfoExtractors[ctr].abort();
            }
        }
    }

    /**
     * Import device thread class.
     */
    static class ImportDeviceThread extends Thread {
        /**
         * The class is static, so it reaches the dialog's report, TAB, CR and private helper
         * methods through owner. The static rscMsg, rscGui and threadGroup it reads directly.
         */
        Device device;
        DeviceInfoExtractor deviceInfoExtractor;
        L2DeviceInfoExtractor l2Extractor;
        /**
         * Holds validation messages for the device; an empty array means validation passed.
         */
        String errors[];
        private final DialogImportDeviceProgress owner;

        /**
         * Constructor.
         */
        ImportDeviceThread(DialogImportDeviceProgress owner, DeviceInfoExtractor deviceInfoExtractor,
                           Device device, L2DeviceInfoExtractor l2Extractor) {
            // The thread joins the dialog's static thread group, which the timer counts, and is
            // named after the device. It must be constructed after the dialog has assigned
            // threadGroup.
            super(threadGroup, device.toString());
            this.owner = owner;
            this.device = device;
            this.deviceInfoExtractor = deviceInfoExtractor;
            this.l2Extractor = l2Extractor;
        }

        /**
         * L2 device importation processing.
         * @param l2Extractor the layer 2 device info extractor
         * @param device the device object to be imported
         * @param deviceModel the layer 2 model of the device
         */
        public void importL2Device(L2DeviceInfoExtractor l2Extractor, Device device, String deviceModel){
            // This method makes its own extractor for the device address instead of using the one
            // passed in. That extractor serves only the connect and description calls below and is
            // disconnected in both the inner and the outer finally block.
            DeviceInfoExtractor deviceInfoExtractor = new DeviceInfoExtractor(device.getIPAddress());
            try{
                // An empty family means the model is not supported, and the family "stacked" gives
                // the stack-mode error. Both exceptions reach the outer catch and become one error
                // line in the report.
                String deviceFamily = l2Extractor.getLayer2Family(deviceModel);
                if(deviceFamily.length() == 0){
                    throw new Exception(rscMsg.getString("err.deviceNotSupported"));
                }
                if (deviceFamily.equals("stacked")){
                    throw new Exception(rscMsg.getString("err.deviceOnStackMode"));
                }
                device.setFamily(deviceFamily);
                device.setModelName(deviceModel);
                device.setSerialNumber("N/A");
                // This connect uses fixed arguments rather than the device's own SNMP settings.
                deviceInfoExtractor.connect("public",20,3);
                // The code uses element 0 of this array as the system name and element 1 as the
                // assigned config.
                String[] sysObj = l2Extractor.getSysInfo(device.getLoginName(),device.getPassword());
                try {
                    // For a stored device, blank fields are first taken from the stored device,
                    // and then any field holding "*" is read from the device. Because of this
                    // order, an imported blank name whose stored value is "*" becomes "*" at the
                    // first check and is then replaced with sysObj[0].
                    Device d = DataCollectionManager.getDataCollection().getDeviceByIPAddress(device.getIPAddress());
                    if ( device.getSystemName().equals("")) device.setSystemName(d.getSystemName());
                    if ( device.getAssignedConfig().equals("") ) device.setAssignedConfig(d.getAssignedConfig() );
                    if ( device.getSystemDescription().equals("") ) device.setSystemDescription(d.getSystemDescription() );
                    if ( device.getSystemDescription().equals("*") ) device.setSystemDescription(deviceInfoExtractor.getDeviceDescription());
                    if ( device.getSystemName().equals("*") ) device.setSystemName(sysObj[0]);
                    if ( device.getAssignedConfig().equals("*") )device.setAssignedConfig(sysObj[1]);

                } catch (ObjectNotFoundException e) {
                    // For a device that is not stored, there is nothing to inherit, so blank and
                    // "*" fields are both read from the device.
                    if ( device.getSystemDescription().equals("") || device.getSystemDescription().equals("*") ) device.setSystemDescription(deviceInfoExtractor.getDeviceDescription());
                    if ( device.getAssignedConfig().equals("") || device.getAssignedConfig().equals("*") ) device.setAssignedConfig(sysObj[1]);
                    if ( device.getSystemName().equals("") || device.getSystemName().equals("*") ) device.setSystemName(sysObj[0]);
                }
                finally {deviceInfoExtractor.disconnect();}
                // A failure to add the group is ignored; the device is added below either way.
                try{
                    // An Exception from adding the group is ignored. Any other Throwable, which is
                    // an Error, still goes through the add and report steps and is then rethrown,
                    // so the Exception catch at the end of this method does not handle it.
                    DataCollectionManager.addGroup(device.getFamily(), device.getGroup());
                }catch (Exception exception) {
                }catch(Throwable e) {
                    try{
                        DataCollectionManager.addDevice(device);
                        owner.frameReport.appendInfo(device.getIPAddress() + owner.TAB + rscMsg.getString("info.deviceAdded")
                                               + owner.CR + owner.CR);
                    }catch (Exception exception) {
                        // A duplicate is recognised by an exception message equal to the "device
                        // exists" resource text. The stored device is then selected in the tree,
                        // deleteSelectedDevice removes that selection, and the imported device is
                        // added in its place and reported as edited.
                        if ( ( exception.getMessage()).equals(rscMsg.getString("err.deviceExist")) ){
                            Device dev = DataCollectionManager.getDataCollection().getDeviceByIPAddress(device.getIPAddress());
                            TreeView.getInstance().selectDevice(dev.getFamily(),dev.getGroup(),dev.getIPAddress() );
                            DataCollectionManager.deleteSelectedDevice();
                            DataCollectionManager.addDevice(device);
                            owner.frameReport.appendInfo(device.getIPAddress() + owner.TAB + rscMsg.getString("info.deviceInfoEdited")
                                                   + owner.CR + owner.CR);
                        }
                        else
                        if(!  ( (device.getFamily() == null) || (device.getFamily().length() == 0) )  ){
                            owner.frameReport.appendError(device.getIPAddress() + owner.TAB + exception.getMessage() + owner.CR + owner.CR);
                        }
                    }finally{}
                    throw e;
                }
                finally{}

                try{
                    // This is the normal add. The catch below applies the same duplicate
                    // replacement and error rules as the Throwable branch above.
                    DataCollectionManager.addDevice(device);
                    owner.frameReport.appendInfo(device.getIPAddress() + owner.TAB + rscMsg.getString("info.deviceAdded")
                                           + owner.CR + owner.CR);
                }catch (Exception exception) {
                    if ( ( exception.getMessage()).equals(rscMsg.getString("err.deviceExist")) ){
                        Device dev = DataCollectionManager.getDataCollection().getDeviceByIPAddress(device.getIPAddress());
                        TreeView.getInstance().selectDevice(dev.getFamily(),dev.getGroup(),dev.getIPAddress() );
                        DataCollectionManager.deleteSelectedDevice();
                        DataCollectionManager.addDevice(device);
                        owner.frameReport.appendInfo(device.getIPAddress() + owner.TAB + rscMsg.getString("info.deviceInfoEdited")
                                               + owner.CR + owner.CR);
                    }
                    else
                    if(!  ( (device.getFamily() == null) || (device.getFamily().length() == 0) )  ){
                        owner.frameReport.appendError(device.getIPAddress() + owner.TAB + exception.getMessage() + owner.CR + owner.CR);
                    }
                }finally{}
            } catch (Exception exception) {

                // Every exception in this method lands here, including the unsupported and
                // stack-mode cases, and becomes one error line with the device address.
                owner.frameReport.appendError(device.getIPAddress() + owner.TAB + exception.getMessage() + owner.CR + owner.CR);
            }
            finally{
                deviceInfoExtractor.disconnect();
            }
        }

        /**
         * The run method of this thread.
         */
        public void run() {
            // A missing group is filled first: from the stored device if there is one, otherwise
            // from the default group resource. Any other lookup failure leaves the group as it is.
            try {
                Device d = DataCollectionManager.getDataCollection().getDeviceByIPAddress(device.getIPAddress());
                if (device.getGroup() == null || device.getGroup().length() == 0) device.setGroup(d.getGroup());
            } catch (ObjectNotFoundException ex) {
                if (device.getGroup() == null || device.getGroup().length() == 0) {
                    device.setGroup(rscGui.getString("defaultGroup"));
                }
            } catch (Exception e) {

            }

            try{
                // This is the fast path for a stored device with no "*" fields. Defaults are set,
                // the IP address is validated and the stored record is updated without contacting
                // the device.
                if ( owner.isNotForRetrieval(device) ){
                    String err = "";
                    if (  device.getSnmpRetries() == null ) {
                        device.setSnmpRetries(new Integer(3));
                    }
                    if (  device.getSnmpTimeout() == null ) {
                        device.setSnmpTimeout(new Integer(20));
                    }
                    if(DataCollectionManager.getDataCollection().getDeviceByIPAddress(device.getIPAddress()).l2Family()){
                        err = DataCollectionManager.validateDeviceIpAddress(device.getIPAddress());
                    }else{
                        err = DataCollectionManager.validateDeviceIpAddress(device.getIPAddress());
                    }
                    // validateDeviceIpAddress signals no problem with an empty string. Any other
                    // text is reported as the error and the update is skipped.
                    if ( err.length()  != 0){
                        owner.frameReport.appendError(err);
                    }
                    else
                        try{
                            owner.updateDevice(device);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    // The return ends the thread after the fast path. An exception inside this
                    // block is only printed, and execution falls through to the full import below.
                    return;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            /** Validate as a layer 2 device*/
            errors = DataCollectionManager.validateL2Device(device, false);
            String er;
            // For a stored device, the layer 2 validation result from the line above is replaced
            // by the IP check alone. When the device is not stored, the lookup throws
            // ObjectNotFoundException and the validateL2Device result stands.
            try {
                /**Check if Device already exists on the data collection*/
                Device d = DataCollectionManager.getDataCollection().getDeviceByIPAddress(device.getIPAddress());
                /**Validate the IP address of the existing device*/
                er = DataCollectionManager.validateDeviceIpAddress(device.getIPAddress());
                if(er.length()  != 0){
                    errors = new String[1];
                    errors[0] = er;
                }else{
                    errors = new String[0];
                    if (device.getSnmpReadCommunity()  == "") device.setSnmpReadCommunity(rscGui.getString(
                    "defaultSnmpReadCommunity"));
                    if (device.getSnmpRetries() == null) {
                        device.setSnmpRetries(new Integer(3));
                    }
                    if (device.getSnmpTimeout() == null) {
                        device.setSnmpTimeout(new Integer(20));
                    }
                    // Blank fields are inherited as in updateDevice. Family, audit trail, layer 2
                    // SNMP settings, model and serial are always taken from the stored device.
                    if (  device.getLoginName().trim().equals("") ) device.setLoginName(d.getLoginName()   );
                    if (  device.getPassword().trim().equals("") ) device.setPassword(d.getPassword());
                    if (  device.getSystemName().trim().equals("") ) device.setSystemName(d.getSystemName());
                    if (  device.getSystemDescription().trim().equals("") ) device.setSystemDescription(d.getSystemDescription() );
                    if (  device.getSnmpReadCommunity().trim().equals("") ) device.setSnmpReadCommunity(d.getSnmpReadCommunity());
                    if (  device.getGroup().trim().equals("") ) device.setGroup(d.getGroup());
                    if (  device.getAssignedConfig().trim().equals("") ) device.setAssignedConfig(d.getAssignedConfig());
                    if (  device.getSnmpRetries() == null ) device.setSnmpRetries(new Integer(3));
                    if (  device.getSnmpTimeout() == null ) device.setSnmpTimeout(new Integer(20));
                    device.setFamily(d.getFamily());
                    device.setAuditTrail(d.getAuditTrails());
                    device.setL2SnmpRetries(d.getL2SnmpRetries());
                    device.setL2SnmpTimeout(d.getL2SnmpTimeout());
                    device.setModelName(d.getModelName());
                    device.setSerialNumber(d.getSerialNumber());
                }
            } catch (ObjectNotFoundException ex) {

            } catch (Exception e) {

            }
            // Validation errors are reported as a list under the device's name, and no probing is
            // done.
            if (errors.length != 0) {
                owner.frameReport.appendError(device.toString(), errors);
            }
            else{
                String deviceModel;
                /** Check for L2  Device*/
                try{
                    // The layer 2 model is read with the device's login name and password. A
                    // non-empty parsed model sends the device down the layer 2 path; an empty one
                    // falls to the layer 3 import below.
                    deviceModel =
                        l2Extractor.parseLayer2DeviceModel(l2Extractor.getLayer2DeviceModel(device.getLoginName(),
                        device.getPassword()));
                    if ( deviceModel.length() != 0){
                        /** Layer 2 Device*/
                        importL2Device(l2Extractor,device,deviceModel);
                    }else{
                        // Defaults are set before validateDevice so that the validation sees the
                        // filled-in community, retries and timeout.
                        if ("".equals(device.getSnmpReadCommunity())) device.setSnmpReadCommunity(rscGui.getString(
                        "defaultSnmpReadCommunity"));
                        if (device.getSnmpRetries() == null) {
                            device.setSnmpRetries(new Integer(3));
                         }
                        if (device.getSnmpTimeout() == null) {
                            device.setSnmpTimeout(new Integer(20));
                        }
                        errors = DataCollectionManager.validateDevice(device, false);
                        /**Layer 3 Device*/
                        if (errors.length == 0) {
                            try {
                                // If login fails, an abort is rethrown as it is. Otherwise
                                // getDeviceModel decides the message: no model found gives "not
                                // supported", and a found model rethrows the login failure. Both
                                // reach the catch at the end of this try.
                                deviceInfoExtractor.connect();
                                try {
                                    deviceInfoExtractor.login(device.getLoginName(), device.getPassword());
                                } catch (Exception exception) {
                                    if (deviceInfoExtractor.isAbort()) {
                                        throw exception;
                                    }
                                    getDeviceModel();
                                    if (device.getModelName() == null ||
                                        device.getModelName().length() == 0) {
                                        throw new Exception(rscMsg.getString("err.deviceNotSupported"));
                                    }
                                    throw exception;
                                }
                                // SNMP settings are applied to the extractor, and the agent and
                                // the read community are enabled when their checks report them
                                // disabled, before the model, serial and system information are
                                // read.
                                deviceInfoExtractor.setSnmpProperties(device.getSnmpReadCommunity());
                                if (!deviceInfoExtractor.isSnmpAgentEnabled()) {
                                    deviceInfoExtractor.enableSnmp(true);
                                }

                                if (!deviceInfoExtractor.isSnmpCommunityEnabled()) {
                                    deviceInfoExtractor.enableSnmpCommunity(
                                        device.getSnmpReadCommunity(),
                                        true);
                                }

                                // getDeviceModel sets the model and family from the SNMP object
                                // identifier, and the serial and system information are read after
                                // it.
                                getDeviceModel();
                                device.setSerialNumber(deviceInfoExtractor.getSerial());
                                String[] sysObj = deviceInfoExtractor.getSysInfo();
                                // The same rules as in importL2Device apply: a stored device first
                                // supplies blank fields, then "*" fields are read from the device;
                                // an unknown device has both blank and "*" fields read from the
                                // device.
                                try {
                                    Device d = DataCollectionManager.getDataCollection().getDeviceByIPAddress(device.getIPAddress());
                                    if ( device.getSystemName().equals(""))
                                    {
                                        device.setSystemName(d.getSystemName())    ;
                                    }

                                    if ( device.getAssignedConfig().equals("") ) device.setAssignedConfig(d.getAssignedConfig() );

                                    if ( device.getSystemDescription().equals("") ) device.setSystemDescription(d.getSystemDescription() )     ;
                                    if ( device.getSystemDescription().equals("*") ) device.setSystemDescription(deviceInfoExtractor.getDeviceDescription());
                                    if ( device.getSystemName().equals("*") ) device.setSystemName(sysObj[0]);
                                    if ( device.getAssignedConfig().equals("*") )device.setAssignedConfig(sysObj[1]);


                                } catch (ObjectNotFoundException e) {
                                    if ( device.getSystemDescription().equals("") || device.getSystemDescription().equals("*") ) device.setSystemDescription(deviceInfoExtractor.getDeviceDescription());
                                    if ( device.getAssignedConfig().equals("") || device.getAssignedConfig().equals("*") ) device.setAssignedConfig(sysObj[1]);
                                    if ( device.getSystemName().equals("") || device.getSystemName().equals("*") ) device.setSystemName(sysObj[0]);
                                }
                                // These three calls run only when their check reports false; what
                                // each check reads at this point is decided by the extractor.
                                if (!deviceInfoExtractor.isSnmpAgentEnabled()) {
                                    deviceInfoExtractor.enableSnmp(false);
                                }
                                if (!deviceInfoExtractor.isSnmpCommunityEnabled()) {
                                    deviceInfoExtractor.enableSnmpCommunity(
                                        device.getSnmpReadCommunity(),
                                        false);
                                }

                                if (!deviceInfoExtractor.isSnmpCommunityExist()) {
                                    deviceInfoExtractor.destroySnmpCommunity(
                                        device.getSnmpReadCommunity());
                                }
                                // A device whose model was not found is rejected before any group
                                // or device is added.
                                if (device.getModelName() == null ||
                                    device.getModelName().length() == 0) {
                                    throw new Exception(rscMsg.getString("err.deviceNotSupported"));
                                }

                                // A failure to add the group is ignored; the device is added below either way.
                                try {
                                    // Group handling is as in importL2Device: an Exception is
                                    // ignored, and an Error still tries the add with duplicate
                                    // handling and is then rethrown.
                                    DataCollectionManager.addGroup(device.getFamily(),
                                        device.getGroup());
                                } catch (Exception exception) {
                                }catch (Throwable e) {

                                    try {
                                        DataCollectionManager.addDevice(device);
                                        owner.frameReport.appendInfo(device.getIPAddress() + owner.TAB + rscMsg.getString(
                                            "info.deviceAdded")
                                            + owner.CR + owner.CR);

                                    } catch (Exception exception) {
                                        // For a duplicate, blank fields are filled from the stored
                                        // device (exact "" only, not trimmed). The tree selection
                                        // points at the stored device when the groups differ,
                                        // otherwise at the new device's family, group and address,
                                        // and that selection is deleted before the add.
                                        if ( ( exception.getMessage()).equals(rscMsg.getString("err.deviceExist")) ){
                                            Device devs = DataCollectionManager.getDataCollection().getDeviceByIPAddress(device.getIPAddress());
                                            if (device.getSnmpRetries() == null) {
                                                device.setSnmpRetries(new Integer(3));
                                             }
                                            if (device.getSnmpTimeout() == null) {
                                                device.setSnmpTimeout(new Integer(20));
                                            }
                                            if(device.getSystemDescription().equals("") ) device.setSystemDescription(devs.getSystemDescription() );
                                            if(device.getAssignedConfig().equals("") ) device.setAssignedConfig(devs.getAssignedConfig() );
                                            if(device.getSystemName().equals("") ) device.setSystemName(devs.getSystemName() );
                                            if(device.getLoginName().equals("") ) device.setLoginName(devs.getLoginName() );
                                            if(device.getPassword().equals("") ) device.setPassword(devs.getPassword() );
                                            if(device.getSnmpReadCommunity().equals("") ) device.setSnmpReadCommunity(devs.getSnmpReadCommunity() );
                                            if(! devs.getGroup().equals(device.getGroup()) ) TreeView.getInstance().selectDevice(devs.getFamily(),devs.getGroup(),devs.getIPAddress() );
                                            else
                                                TreeView.getInstance().selectDevice(device.getFamily(),device.getGroup(),device.getIPAddress() );
                                            try{
                                                DataCollectionManager.deleteSelectedDevice();
                                                DataCollectionManager.addDevice(device);
                                            }
                                            catch(StringIndexOutOfBoundsException e1){
                                                // If the delete and add throw
                                                // StringIndexOutOfBoundsException, the stored device
                                                // is looked up again, selected by its own location
                                                // and deleted, and the imported device is filled and
                                                // added once more.
                                                Device dev = DataCollectionManager.getDataCollection().getDeviceByIPAddress(device.getIPAddress());
                                                TreeView.getInstance().selectDevice(dev.getFamily(),dev.getGroup(),dev.getIPAddress() );
                                                DataCollectionManager.deleteSelectedDevice();
                                                if(device.getSnmpRetries() == null) device.setSnmpRetries(new Integer(3));
                                                if(device.getSnmpTimeout() == null) device.setSnmpTimeout(new Integer(20));
                                                if(device.getSystemDescription().equals("") ) device.setSystemDescription(dev.getSystemDescription() );
                                                if(device.getAssignedConfig().equals("") ) device.setAssignedConfig(dev.getAssignedConfig() );
                                                if(device.getSystemName().equals("") ) device.setSystemName(dev.getSystemName() );
                                                DataCollectionManager.addDevice(device);
                                            }
                                            owner.frameReport.appendInfo(device.getIPAddress() + owner.TAB + rscMsg.getString(
                                                "info.deviceInfoEdited")
                                                + owner.CR + owner.CR);
                                        }
                                        else
                                            owner.frameReport.appendError(device.getIPAddress() + owner.TAB + exception.getMessage() +
                                                                    owner.CR + owner.CR);
                                    }finally{}
                                    throw e;
                                }finally{}
                                try {
                                    // This is the normal add. Its catch repeats the duplicate
                                    // replacement, including the second attempt on
                                    // StringIndexOutOfBoundsException.
                                    DataCollectionManager.addDevice(device);
                                    owner.frameReport.appendInfo(device.getIPAddress() + owner.TAB + rscMsg.getString(
                                        "info.deviceAdded")
                                        + owner.CR + owner.CR);

                                } catch (Exception exception) {
                                    if ( ( exception.getMessage()).equals(rscMsg.getString("err.deviceExist")) ){
                                        Device devs = DataCollectionManager.getDataCollection().getDeviceByIPAddress(device.getIPAddress());
                                        if (device.getSnmpRetries() == null) {
                                            device.setSnmpRetries(new Integer(3));
                                         }
                                        if (device.getSnmpTimeout() == null) {
                                            device.setSnmpTimeout(new Integer(20));
                                        }
                                        if(device.getSystemDescription().equals("") ) device.setSystemDescription(devs.getSystemDescription() );
                                        if(device.getAssignedConfig().equals("") ) device.setAssignedConfig(devs.getAssignedConfig() );
                                        if(device.getSystemName().equals("") ) device.setSystemName(devs.getSystemName() );
                                        if(device.getLoginName().equals("") ) device.setLoginName(devs.getLoginName() );
                                        if(device.getPassword().equals("") ) device.setPassword(devs.getPassword() );
                                        if(device.getSnmpReadCommunity().equals("") ) device.setSnmpReadCommunity(devs.getSnmpReadCommunity() );
                                        if(! devs.getGroup().equals(device.getGroup()) ) TreeView.getInstance().selectDevice(devs.getFamily(),devs.getGroup(),devs.getIPAddress() );
                                        else
                                            TreeView.getInstance().selectDevice(device.getFamily(),device.getGroup(),device.getIPAddress() );
                                        try{
                                            DataCollectionManager.deleteSelectedDevice();
                                            DataCollectionManager.addDevice(device);
                                        }
                                        catch(StringIndexOutOfBoundsException e){
                                            Device dev = DataCollectionManager.getDataCollection().getDeviceByIPAddress(device.getIPAddress());
                                            TreeView.getInstance().selectDevice(dev.getFamily(),dev.getGroup(),dev.getIPAddress() );
                                            DataCollectionManager.deleteSelectedDevice();
                                            if(device.getSnmpRetries() == null) device.setSnmpRetries(new Integer(3));
                                            if(device.getSnmpTimeout() == null) device.setSnmpTimeout(new Integer(20));
                                            if(device.getSystemDescription().equals("") ) device.setSystemDescription(dev.getSystemDescription() );
                                            if(device.getAssignedConfig().equals("") ) device.setAssignedConfig(dev.getAssignedConfig() );
                                            if(device.getSystemName().equals("") ) device.setSystemName(dev.getSystemName() );
                                            DataCollectionManager.addDevice(device);
                                        }
                                        owner.frameReport.appendInfo(device.getIPAddress() + owner.TAB + rscMsg.getString(
                                            "info.deviceInfoEdited")
                                            + owner.CR + owner.CR);
                                    }
                                    else
                                        owner.frameReport.appendError(device.getIPAddress() + owner.TAB + exception.getMessage() +
                                                                owner.CR + owner.CR);
                                }finally{}
                            }catch (ArrayIndexOutOfBoundsException ae) {
                                // An ArrayIndexOutOfBoundsException is treated as the device
                                // already being present. The stored device is replaced only when
                                // its group differs, and the device is reported as edited either
                                // way.
                                Device dev = DataCollectionManager.getDataCollection().getDeviceByIPAddress(device.getIPAddress());
                                if(! dev.getGroup().equals(device.getGroup()) ){
                                    TreeView.getInstance().selectDevice(dev.getFamily(),dev.getGroup(),dev.getIPAddress() );
                                    DataCollectionManager.deleteSelectedDevice();
                                    DataCollectionManager.addDevice(device);
                                }
                                owner.frameReport.appendInfo(device.getIPAddress() + owner.TAB + rscMsg.getString("info.deviceInfoEdited")
                                                       + owner.CR + owner.CR);
                            }
                            catch (Exception exception) {
                                // Any other failure, including not supported, login and abort, is
                                // printed and reported with the device address.
                                exception.printStackTrace();
                                owner.frameReport.appendError(device.getIPAddress() + owner.TAB + exception.getMessage() +
                                                        owner.CR + owner.CR);
                            }finally{
                                // The connection is closed whether or not the import succeeded.
                                deviceInfoExtractor.disconnect();
                            }
                        }else{
                            try{
                                // These are the layer 3 validation errors from validateDevice,
                                // reported under the device's name.
                                owner.frameReport.appendError(device.toString(), errors);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                catch(Exception eX){
                    // A failed probe of a device that is stored and has no "*" fields falls back
                    // to importL2Device with the device's current model name. That method writes
                    // its own report line, so the device can get two lines here.
                    if (owner.isNotForRetrieval(device) ) {
                        importL2Device(l2Extractor,device,device.getModelName());
                        owner.frameReport.appendInfo(device.getIPAddress() + owner.TAB + rscMsg.getString("info.deviceInfoEdited")
                                                       + owner.CR + owner.CR);

                    }else
                        owner.frameReport.appendError(device.getIPAddress() + owner.TAB + eX.getMessage()
                                                       + owner.CR + owner.CR);
                }

            }

        }

        /**
         * Get the model name of the target device.
         */
        public void getDeviceModel() throws Exception {
            try {
                // The device's own community, timeout and retries are used, so timeout and retries
                // must be non-null; run() sets them before any call. A null value fails here and
                // is turned into the get-model error.
                deviceInfoExtractor.connect(device.getSnmpReadCommunity(),
                                            Integer.parseInt(device.
                    getSnmpTimeout().toString()),
                                            Integer.parseInt(device.
                    getSnmpRetries().toString()));
                // The object identifier is matched against the model identifiers of every known
                // family.
                String sysOid = deviceInfoExtractor.getObjectIdentifier();
                String[] families = DataCollectionManager.getAllFamilies();
                for (int familyCtr = 0; familyCtr < families.length;
                                        familyCtr++) {
                    Object[] models = DataCollectionManager.getModels(families[
                        familyCtr]);
                    Vector modelIds = DataCollectionManager.
                        getModelIdentifier(families[familyCtr]);
                    // models and modelIds are read as parallel by index and are scanned from the
                    // last index down, so the highest matching index wins.
                    for (int modelCtr = modelIds.size() - 1;
                                      modelCtr >= 0; modelCtr--) {
                        if (modelIds.contains(sysOid)) {
                            String sysDesc =
                                deviceInfoExtractor.getDeviceDescription();
                            // For ordinary identifiers, the model whose identifier equals sysOid
                            // is chosen. For the single literal identifier tested here, a model is
                            // chosen instead when its name appears in the device description,
                            // ignoring case; for example, a description containing "Model 24"
                            // matches a model named "model 24".
                            if ( (!sysOid.equals("at-Rapier48") &&
                                  sysOid.equals(modelIds.elementAt(modelCtr))) ||
                                (sysOid.equals("at-Rapier48") &&
                                 (sysDesc.toUpperCase()
                                  .indexOf(models[modelCtr].toString()
                                           .toUpperCase()) >= 0))) {
                                device.setModelName(models[modelCtr].toString());
                                device.setFamily(families[familyCtr]);
                                // The first match sets the model and family and returns. If
                                // nothing matches, the method returns normally with the model
                                // unchanged, and the callers check for an empty model name.
                                return;
                            }
                        }
                    }
                }
            } catch (Exception exception) {
                // When the extractor was aborted, the original exception is rethrown; every other
                // failure becomes the generic get-model error message.
                if(deviceInfoExtractor.isAbort()){
                    throw exception;
                }
                throw new Exception(rscMsg.getString("err.getModel"));
            }
        }
    }
}
