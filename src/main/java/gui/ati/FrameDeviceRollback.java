/*
 * Shows a modal dialog that lists a device's rollback entries and, on Start, runs the rollback and
 * reports the result. getInstance keeps one dialog and reloads the shared table model with the
 * given device's rows. start() runs the rollback through a SwingWorker: construct polls
 * DeviceRollback until it is done, then finished stops the wait dialog, writes the log and audit
 * trail, and shows a success or failure message. The static device and deviceRollback fields are
 * shared by every method, so each call works on the device most recently passed to getInstance.
 */
package gui.ati;

import com.fenvetec.Device;
import com.fenvetec.DeviceRollback;
import com.fenvetec.OperationStatus;

import gui.ati.rsc.GenMsgResources;
import gui.ati.rsc.GuiResources;
import gui.ati.util.SwingWorker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class FrameDeviceRollback extends JDialog {
    static final GuiResources rscGui = new GuiResources();
    static final GenMsgResources rscMsg = new GenMsgResources();
    JTable tblRollback = new JTable();
    /**
     * Column titles come from resource keys rollback.col.0 to rollback.col.2; the model below
     * declares one String type per title, so the two arrays must stay the same length.
     */
    private static final String[] tblHeader = { rscGui.getString( "rollback.col.0" ), rscGui.getString( "rollback.col.1" ), rscGui.getString( "rollback.col.2" ) };
    /**
     * The model is static and outlives any one dialog, so every reload must clear its rows first,
     * as getInstance does with setRowCount(0). All cells are read-only.
     */
    private static DefaultTableModel tblModel = new DefaultTableModel( new Object[][]{}, tblHeader )  {
            Class[] types = new Class[] { String.class, String.class, String.class };

            public Class getColumnClass( int columnIndex ) {
                return types[ columnIndex ];
            }

            public boolean isCellEditable( int row, int column ) {
                return false;
            }
     };
    /**
     * One renderer instance is shared by all columns; layoutComponents installs it.
     */
    private MultiLineTableCellRenderer tblCellRenderer = new MultiLineTableCellRenderer();
    private JButton btnStart = new JButton( rscGui.getString( "btnStart" ) );
    private JButton btnCancel = new JButton( rscGui.getString( "btnCancel" ) );
    /**
     * These three statics hold the current device, its rollback job and the single dialog;
     * getInstance replaces the first two on every call.
     */
    static DeviceRollback deviceRollback;
    static Device device;
    static FrameDeviceRollback frameDeviceRollback;

    /**
     * Indexed directly by device.getState() in finished(), so entry order must follow the state
     * numbers. There are 17 entries, so only states 0 to 16 can be looked up. For example, state 9
     * picks the progress.status.connection_failed text.
     */
    static String[] strStatus = {
        rscGui.getString( "progress.status.idle" ),
        rscGui.getString( "progress.status.connecting" ),
        rscGui.getString( "progress.status.logging_in" ),
        rscGui.getString( "progress.status.loading" ),
        rscGui.getString( "progress.status.enabling" ),
        rscGui.getString( "progress.status.installing" ),
        rscGui.getString( "progress.status.rebooting" ),
        rscGui.getString( "progress.status.successful" ),
        rscGui.getString( "progress.status.failed" ),
        rscGui.getString( "progress.status.connection_failed" ),
        rscGui.getString( "progress.status.login_failed" ),
        rscGui.getString( "progress.status.aborted" ),
        rscGui.getString( "progress.status.setting_config" ),
        rscGui.getString( "progress.status.setting_help" ),
        rscGui.getString( "progress.status.setting_gui" ),
        rscGui.getString( "progress.status.flash_compact" ),
        rscGui.getString( "progress.status.running" ),
    };

    /**
     * Private so that dialogs are made only through getInstance. Modal and owned by the main
     * frame, with the device's IP address in the title.
     */
    private FrameDeviceRollback( Device d ) {
        super( FrameMain.getInstance(), rscGui.getString( "rollback.dialog.title" ) + " - " + d.getIPAddress(), true );
        try {
            // device and deviceRollback must be set before the rows are read, and jbInit must run
            // before rows are added so that the table already uses tblModel. Any exception is
            // printed and swallowed, which leaves a partly built dialog.
            device = d;
            deviceRollback = new DeviceRollback( device );

            jbInit();

            Vector rollbackData = deviceRollback.getRollbackData();
            // Each element of the rollback data is cast to String[] and becomes one row, with one
            // string per column.
            for( int ctr = 0; ctr < rollbackData.size(); ctr++ )
                tblModel.addRow( ( String[] )rollbackData.elementAt( ctr ) );

        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the existing dialog when there is one: switches to the new device, updates the title,
     * empties the shared model and reloads rows from a new DeviceRollback. Otherwise it builds the
     * dialog, and the constructor does the same loading. dispose() from Cancel does not clear
     * frameDeviceRollback, so a later call reuses that disposed dialog object.
     */
    public static FrameDeviceRollback getInstance( Device d ) {
        if( frameDeviceRollback != null ) {
            device = d;
            frameDeviceRollback.setTitle( rscGui.getString( "rollback.dialog.title" ) + " - " + device.getIPAddress() );
            tblModel.setRowCount( 0 );
            deviceRollback = new DeviceRollback( device );
            Vector rollbackData = deviceRollback.getRollbackData();
            for( int ctr = 0; ctr < rollbackData.size(); ctr++ )
                tblModel.addRow( ( String[] )rollbackData.elementAt( ctr ) );
        } else {
            frameDeviceRollback = new FrameDeviceRollback( d );
        };

        return frameDeviceRollback;
    }

    /**
     * frameDeviceRollback is only set by getInstance, so this must not be called before
     * getInstance has run once.
     */
    public static void hideFrame() {
        frameDeviceRollback.hide();
    }

    public static boolean isFrameDeviceRollbackVisible() {
        // Returns false before the first getInstance call instead of failing on the null field.
        if( frameDeviceRollback == null ) return false;
        else return frameDeviceRollback.isVisible();
    }

    /**
     * Builds the layout, centres the dialog on the main frame, then wires the buttons. Start
     * launches the background rollback and Cancel disposes the dialog.
     */
    private void jbInit() throws Exception {
        this.layoutComponents();
        FrameMain.getInstance().centerWindow( this );

        btnStart.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    start();
                }
            }
       );

        btnCancel.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    dispose();
                }
            }
       );

        // Resets every row to 16 pixels when the dialog is resized and when a mouse press on the
        // header ends, which covers column resizing because the header allows it.
        addComponentListener( new ComponentAdapter() {
                public void componentResized( ComponentEvent e ) {
                    tblRollback.setRowHeight( 16 );
                }
            }
         );

        tblRollback.getTableHeader().addMouseListener( new MouseAdapter() {
                public void mouseReleased( MouseEvent e ) {
                    tblRollback.setRowHeight( 16 );
                }
            }
        );
    }

    private void layoutComponents() {
        // The model must be set before the loop below, because getColumnCount comes from the
        // model; with the three headers the renderer is installed on columns 0 to 2.
        tblRollback.setModel( tblModel );
        tblRollback.setRowSelectionAllowed( true );
        tblRollback.setColumnSelectionAllowed( false );
        tblRollback.setPreferredScrollableViewportSize( new Dimension( 600, 400 ) );
        tblRollback.getTableHeader().setReorderingAllowed( false );
        tblRollback.getTableHeader().setResizingAllowed( true );
        for( int i = 0; i < tblRollback.getColumnCount(); i++ ) {
            tblRollback.getColumnModel().getColumn( i ).setCellRenderer( tblCellRenderer );
        }

        JPanel contentPane = ( JPanel )this.getContentPane();
        contentPane.setLayout( new BorderLayout() );
        JPanel panelButton = new JPanel();

        btnStart.setPreferredSize( new Dimension( 80, 27 ) );
        btnCancel.setPreferredSize( new Dimension( 80, 27 ) );

        panelButton.add( btnStart );
        panelButton.add( btnCancel );

        JPanel buttonPane = new JPanel( new BorderLayout() );
        // The buttons sit together at the left of the bottom strip, and the table takes the rest
        // of the space.
        buttonPane.add( panelButton, BorderLayout.WEST );
        contentPane.add( buttonPane, BorderLayout.SOUTH );
        contentPane.add( new JScrollPane( tblRollback ), BorderLayout.CENTER );

        // pack() sizes the dialog from the 600x400 viewport and the 80x27 buttons. The packed size
        // then becomes the content pane's minimum.
        pack();
        contentPane.setMinimumSize( contentPane.getPreferredSize() );
    }

    private void start() {
        SwingWorker threadAction = new SwingWorker() {
            DialogWait waitDialog;

            // Clears TaskManager.isReady, opens the wait dialog with a message for the job's
            // current status, starts the rollback and checks isDone every 100 ms. The wait message
            // is set once, before start, and is not refreshed inside this loop. Exceptions are
            // printed, and null is always returned.
            public synchronized Object construct() {
                try {
                    TaskManager.isReady = false;
                    waitDialog = DialogWait.getInstance( FrameMain.getInstance(), rscGui.getString( "rollback.device.progress.title" ) );
                    waitDialog.setMessage( getStatus( deviceRollback.getStatus() ) );

                    deviceRollback.start();
                    waitDialog.start();
                    while( !deviceRollback.isDone() ) {
                        Thread.sleep( 100 );
                    }
                } catch( Exception exception ) {
                    exception.printStackTrace();
                }

                return null;
            }

            // Waits 100 ms, closes the wait dialog and logs the outcome before showing any
            // message.
            public void finished() {
                try{
                    Thread.sleep(100);
                }catch( InterruptedException ie ){};

                waitDialog.stop();
                logDeviceMessage();

                // This pane is never displayed; the static showMessageDialog calls below do not
                // touch it, so its value stays at the initial UNINITIALIZED_VALUE.
                JOptionPane optionPane = new JOptionPane();
                TaskManager.isReady = false;
                // Message choice: success gives an information box. A state above 8 gives an error
                // with the privilege-violation text when login failed and checkUserPrivilege
                // holds, or else the strStatus text for the state. DONE_FAILED at 8 or below gives
                // a plain failure message. Any other state shows nothing.
                if( deviceRollback.isSuccess() ) {
                    JOptionPane.showMessageDialog( frameDeviceRollback, rscMsg.getString( "msg.rollbackSuccessful" ), rscMsg.getString( "title.information" ), JOptionPane.INFORMATION_MESSAGE );
                } else if( device.getState() > 8 ) {
                    if( device.getState() == OperationStatus.DONE_LOGIN_FAILED && device.checkUserPrivilege() ) {
                        JOptionPane.showMessageDialog( frameDeviceRollback, rscMsg.getString( "msg.rollbackFailed" ) + " - " + rscGui.getString( "progress.status.privilege_violation" ) + ".", rscMsg.getString( "title.error" ), JOptionPane.ERROR_MESSAGE );
                    } else {
                        JOptionPane.showMessageDialog( frameDeviceRollback, rscMsg.getString( "msg.rollbackFailed" ) + " - " + strStatus[ device.getState() ] + ".", rscMsg.getString( "title.error" ), JOptionPane.ERROR_MESSAGE );
                    }
                } else if( device.getState() == OperationStatus.DONE_FAILED ) {
                    JOptionPane.showMessageDialog( frameDeviceRollback, rscMsg.getString( "msg.rollbackFailed" ) + ".", rscMsg.getString( "title.error" ), JOptionPane.ERROR_MESSAGE );
                }

                // Because optionPane keeps UNINITIALIZED_VALUE, this branch runs after every
                // message. It disposes the dialog and is the only place that sets
                // TaskManager.isReady back to true.
                if( optionPane.getValue() == JOptionPane.UNINITIALIZED_VALUE
                    || optionPane.getValue().equals( JOptionPane.UNINITIALIZED_VALUE ) ) {
                    dispose();
                    TaskManager.isReady = true;
                }
            }

            // Replaces the log panel contents with a block for this run: a begin line with the
            // dialog title, every device message, one status line and an end line. It also adds an
            // audit trail entry for the rollback. Exceptions are printed and swallowed.
            private void logDeviceMessage() {
                try {
                    PanelLogs panelLogs = PanelLogs.getInstance();
                    int success = 0;
                    int fail = 0;

                    panelLogs.clearLogs();
                    panelLogs.appendLog( MessageFormat.format( rscMsg.getString( "log.begin" ), FrameDeviceRollback.this.getTitle() ) );

                    String[] msg = device.getMessage();
                    String status = "";
                    for( int j = 0; j < msg.length; j++ ) {
                        panelLogs.appendLog( msg[ j ] );
                    }

                    if( device.getState() == OperationStatus.DONE_SUCCEED ) {
                        success++;
                        status = rscMsg.getString( "log.deviceSuccess" );
                        device.addNewAuditTrail( rscGui.getString( "rollback.operationTitle" ), status, device.getDateLastProfileStarted(), deviceRollback.getRollbackDetails() );
                    } else {
                        fail++;
                        // Aborted runs record their own abort status in the audit trail. Every
                        // other failure records the generic log.deviceFail text, even when the log
                        // line below is more specific.
                        if( device.getState() == OperationStatus.DONE_ABORTED ) {
                            status = rscMsg.getString( "log.deviceAbort" );
                            device.addNewAuditTrail( rscGui.getString( "rollback.operationTitle" ), status, device.getDateLastProfileStarted(), deviceRollback.getRollbackDetails() );
                        } else {
                            if( device.getState() == OperationStatus.DONE_CONNECT_FAILED ) {
                                status = rscMsg.getString( "log.deviceConnectFail" );
                            } else if( device.getState() == OperationStatus.DONE_LOGIN_FAILED ) {
                                status = rscMsg.getString( "log.deviceLoginFail" );
                                // A privilege violation replaces the plain login-failure text, but
                                // only in the log line.
                                if( device.checkUserPrivilege() ) {
                                    status = rscMsg.getString( "log.devicePrivilegeViolation" );
                                };
                            } else {
                                status = rscMsg.getString( "log.deviceFail" );
                            }
                            device.addNewAuditTrail( rscGui.getString( "rollback.operationTitle" ), rscMsg.getString( "log.deviceFail" ), device.getDateLastProfileStarted(), deviceRollback.getRollbackDetails() );
                        }
                    }

                    panelLogs.appendLog( status );
                    // Passes the updated device to the data collection manager after its audit
                    // entry is added.
                    DataCollectionManager.editSelectedDevice( device );

                    panelLogs.appendLog( rscMsg.getString( "log.end" ) );

                    // If the profile rollback window is open, getInstance is called on it and its
                    // return value is ignored.
                    if( FrameProfileRollback.isFrameOperationRollbackVisible() ) {
                        FrameProfileRollback.getInstance();
                    }
                } catch( Exception e ) {
                    e.printStackTrace();
                }
            }
        };
        threadAction.start();
    }

    /**
     * Maps a DeviceRollback status code to its resource text. There are three codes each, for
     * processing, success and failure, for release, interim, patch, GUI, config, help, feature and
     * releaseL2 rollback. Any other code returns null. In start() this text is used only for the
     * wait dialog's first message.
     */
    public static String getStatus( int status ) {
        switch( status ) {
            case DeviceRollback.STATUS_RELEASE_ROLLBACK_PROCESSING :
                return rscGui.getString( "rollback.release.processing" );
            case DeviceRollback.STATUS_RELEASE_ROLLBACK_SUCCESS :
                return rscGui.getString( "rollback.release.success" );
            case DeviceRollback.STATUS_RELEASE_ROLLBACK_FAILED :
                return rscGui.getString( "rollback.release.failed" );
            case DeviceRollback.STATUS_INTERIM_ROLLBACK_PROCESSING :
                return rscGui.getString( "rollback.interim.processing" );
            case DeviceRollback.STATUS_INTERIM_ROLLBACK_SUCCESS :
                return rscGui.getString( "rollback.interim.success" );
            case DeviceRollback.STATUS_INTERIM_ROLLBACK_FAILED :
                return rscGui.getString( "rollback.interim.failed" );
            case DeviceRollback.STATUS_PATCH_ROLLBACK_PROCESSING :
                return rscGui.getString( "rollback.patch.processing" );
            case DeviceRollback.STATUS_PATCH_ROLLBACK_SUCCESS :
                return rscGui.getString( "rollback.patch.success" );
            case DeviceRollback.STATUS_PATCH_ROLLBACK_FAILED :
                return rscGui.getString( "rollback.patch.failed" );
            case DeviceRollback.STATUS_GUI_ROLLBACK_PROCESSING :
                return rscGui.getString( "rollback.gui.processing" );
            case DeviceRollback.STATUS_GUI_ROLLBACK_SUCCESS :
                return rscGui.getString( "rollback.gui.success" );
            case DeviceRollback.STATUS_GUI_ROLLBACK_FAILED :
                return rscGui.getString( "rollback.gui.failed" );
            case DeviceRollback.STATUS_CONFIG_ROLLBACK_PROCESSING :
                return rscGui.getString( "rollback.config.processing" );
            case DeviceRollback.STATUS_CONFIG_ROLLBACK_SUCCESS :
                return rscGui.getString( "rollback.config.success" );
            case DeviceRollback.STATUS_CONFIG_ROLLBACK_FAILED :
                return rscGui.getString( "rollback.config.failed" );
            case DeviceRollback.STATUS_HELP_ROLLBACK_PROCESSING :
                return rscGui.getString( "rollback.help.processing" );
            case DeviceRollback.STATUS_HELP_ROLLBACK_SUCCESS :
                return rscGui.getString( "rollback.help.success" );
            case DeviceRollback.STATUS_HELP_ROLLBACK_FAILED :
                return rscGui.getString( "rollback.help.failed" );
            case DeviceRollback.STATUS_FEATURE_ROLLBACK_PROCESSING :
                return rscGui.getString( "rollback.feature.processing" );
            case DeviceRollback.STATUS_FEATURE_ROLLBACK_SUCCESS :
                return rscGui.getString( "rollback.feature.success" );
            case DeviceRollback.STATUS_FEATURE_ROLLBACK_FAILED :
                return rscGui.getString( "rollback.feature.failed" );
            case DeviceRollback.STATUS_RELEASEL2_ROLLBACK_PROCESSING :
                return rscGui.getString( "rollback.releaseL2.processing" );
            case DeviceRollback.STATUS_RELEASEL2_ROLLBACK_SUCCESS :
                return rscGui.getString( "rollback.releaseL2.success" );
            case DeviceRollback.STATUS_RELEASEL2_ROLLBACK_FAILED :
                return rscGui.getString( "rollback.releaseL2.failed" );
            default : return null;
        }
    }
}
