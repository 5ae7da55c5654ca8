package gui.ati;

import com.fenvetec.Operation;
import com.fenvetec.ThreadControl;
import com.fenvetec.UpgradeManagerDirectory;
import com.fenvetec.license.AtpAuthentication;
import com.ireasoning.protocol.snmp.MibUtil;

import gui.ati.rsc.GenMsgResources;
import gui.ati.rsc.GuiResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

/**
 * This is the main frame for the Upgrade Manager. Components are placed here
 * receptacles of user events.
 * 
 */
public final class FrameMain extends JFrame implements Operation {
    static final GuiResources rscGui = new GuiResources();

    private static final GenMsgResources rscMsg = new GenMsgResources();

    private static JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

    private static JSplitPane splitRight = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

    private static UMMenuBar menubar = UMMenuBar.getInstance();

    private static TreeView treeView = TreeView.getInstance();

    private AtpAuthentication atpAuth;

    private static TaskManager taskManager;

    /**
     * Static initializers run in textual order, so the constructor runs after splitPane,
     * splitRight, menubar and treeView are set but before rscMenu is. Nothing reached from the
     * constructor may use rscMenu.
     */
    private static FrameMain frameMain = new FrameMain();

    private static final ResourceBundle rscMenu = ResourceBundle
            .getBundle("gui.ati.rsc.menu");

    final String keyMenu = "menu";

    static Class frameMainClass;

    /**
     * Private constructor for the single instance. Any exception during setup shows an error,
     * disposes the frame and ends the process with status 0.
     */
    private FrameMain() {
        super();

        try {
            setAuthenticationProperties();
            jbInit();
        } catch (Exception e) {
            TaskManager.isReady = false;
            JOptionPane.showMessageDialog(this, rscMsg.getString("msg.initFailed"),
                    rscGui.getString("appName"), JOptionPane.ERROR_MESSAGE);

            dispose();
            System.exit(0);
        }
    }

    /**
     * gets the instance of this class
     * 
     * @return the FrameMain instance
     */
    public static FrameMain getInstance() {
        return frameMain;
    }

    /**
     * Builds the components of the frame; called within the constructor.
     * 
     * @throws java.lang.Exception all possible exceptions
     */
    private void jbInit() throws Exception {
        setJMenuBar(menubar);

        // Creates the main pane of the frame.
        JPanel panelMain = new JPanel(new BorderLayout());

        setContentPane(panelMain);

        // Closing is left entirely to the windowClosing listener, so closeWindow can ask for
        // confirmation and save options. With any other close operation the frame could close
        // without either step.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setVisible(false);
        setTitle(rscGui.getString("upgradeName"));
        // getResource is relative to the gui.ati package, so the icon is looked up at
        // gui/ati/images/um_small.gif. The Class object is resolved once and cached in
        // frameMainClass.
        setIconImage(Toolkit.getDefaultToolkit().createImage(
                (frameMainClass == null ? (frameMainClass = classForName("gui.ati.FrameMain"))
                        : frameMainClass).getResource("images/um_small.gif")));

        JScrollPane scrollTreeView = new JScrollPane(treeView);

        scrollTreeView.setBorder(new TitledBorder(BorderFactory.createBevelBorder(
                BevelBorder.LOWERED, Color.white, Color.white, new Color(109, 109, 110),
                new Color(156, 156, 158)), rscGui.getString("panelTreeTitle")));

        // Constructs the instances of the JSplitPane's.
        JSplitPane splitLeft = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        PanelOperationOptions.getInstance(splitRight);

        // Adds the split panes, the tree view and other panels.
        splitLeft.setBottomComponent(PanelOperationOptions.getInstance());
        splitLeft.setTopComponent(scrollTreeView);
        splitRight.setBottomComponent(PanelLogs.getInstance());
        splitPane.setTopComponent(splitLeft);
        splitPane.setBottomComponent(splitRight);

        // Adds the splitter to the main panel.
        panelMain.add(splitPane, BorderLayout.CENTER);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closeWindow();
            }

            public void windowActivated(WindowEvent e) {
                // This is re-evaluated on every activation, so the add-device action is enabled
                // only while a group is loaded.
                if (DataCollectionManager.hasLoadedGroup()) {
                    UMMenuBar.getInstance()
                            .setEnableMenuItem("ShowAddDeviceDialogAction", true);
                } else {
                    UMMenuBar.getInstance().setEnableMenuItem(
                            "ShowAddDeviceDialogAction", false);
                }
            }
        });

        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                windowResized();
            }
        });

        // Resizes the main frame.
        pack();

        // Sets the minimum dimension.
        panelMain.setPreferredSize(getSize());
        // pack() must come first; before it getSize() is zero. The packed size becomes the
        // preferred and minimum size.
        panelMain.setMinimumSize(getSize());
        PanelOperationOptions.getInstance().setMinimumSize(
                PanelOperationOptions.getInstance().getSize());

        // Centers the frame on the screen.
        FrameMain.centerScreen(this);

        // load mibs
        String mibfile = UpgradeManagerDirectory
                .getAbsoluteFolderName("mib")
                + System.getProperty("file.separator") + "atrouter.mib";
        // The MIB file is expected as atrouter.mib in the "mib" folder.
        MibUtil.loadMib(mibfile);

        ThreadControl.getInstance().setFileName("threads.dat");

        // A default thread file is written only when none exists; an existing one is kept.
        if (!ThreadControl.getInstance().isThreadFileExist()) {
            ThreadControl.getInstance().createDefault();
        }

        // The task manager is created and started after everything above has succeeded;
        // closeWindow relies on taskManager being set.
        taskManager = new TaskManager(DataCollectionManager.getDataCollection());

        taskManager.start();

        UMMenuBar.getInstance().retrieveOptionSettings();
    }

    /**
     * Centers a dialog/frame with respect to the main window.
     * <p>
     * Warning: Should be called AFTER the dialog/frame's dimensions have been
     * setup.
     * 
     * @param window Window to center.
     * @throws Exception all possible exceptions
     */
    protected void centerWindow(Window window) throws Exception {
        // Centers relative to frameMain, the same object as this. Sizes are clamped to the main
        // window's size, so the offset is never negative. For example, with the main window
        // 800x600 at (100,50) and a window of 400x300, the location is (300,200); a window 1000
        // wide gets x = 100.
        window.validate();

        Dimension mainWindowSize = frameMain.getSize();
        Dimension windowSize = window.getSize();

        if (windowSize.height > mainWindowSize.height) {
            windowSize.height = mainWindowSize.height;
        }

        if (windowSize.width > mainWindowSize.width) {
            windowSize.width = mainWindowSize.width;
        }

        window.setLocation(frameMain.getX() + (mainWindowSize.width - windowSize.width)
                / 2, frameMain.getY() + (mainWindowSize.height - windowSize.height) / 2);
    }

    /**
     * Centers a dialog with respect to a frame
     * 
     * @param window : a Window to center
     * @param container : a Frame which the window will center to
     * @throws Exception all possible exceptions
     */
    public void centerWindow(Window window, Frame container) throws Exception {
        window.validate();

        Dimension mainWindowSize = container.getSize();
        Dimension windowSize = window.getSize();

        if (windowSize.height > mainWindowSize.height) {
            windowSize.height = mainWindowSize.height;
        }

        if (windowSize.width > mainWindowSize.width) {
            windowSize.width = mainWindowSize.width;
        }

        window.setLocation(container.getX()
                + (mainWindowSize.width - windowSize.width) / 2, container.getY()
                + (mainWindowSize.height - windowSize.height) / 2);
    }

    /**
     * Centers a dialog with respect to another dialog
     * 
     * @param window : a Window to center
     * @param container : a Dialog which the window will center to
     * @throws Exception all possible exceptions
     */
    public void centerWindow(Window window, Dialog container) throws Exception {
        window.validate();

        Dimension mainWindowSize = container.getSize();
        Dimension windowSize = window.getSize();

        if (windowSize.height > mainWindowSize.height) {
            windowSize.height = mainWindowSize.height;
        }

        if (windowSize.width > mainWindowSize.width) {
            windowSize.width = mainWindowSize.width;
        }

        window.setLocation(container.getX()
                + (mainWindowSize.width - windowSize.width) / 2, container.getY()
                + (mainWindowSize.height - windowSize.height) / 2);
    }

    /**
     * Centers a dialog at the center of the screen.
     * <p>
     * Warning: Should be called AFTER the dialog's dimensions have been setup.
     * 
     * @param window Window to center.
     * @throws Exception all possible exceptions
     */
    public static void centerScreen(Window window) throws Exception {
        window.validate();

        Dimension mainWindowSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension windowSize = window.getSize();

        if (windowSize.height > mainWindowSize.height) {
            windowSize.height = mainWindowSize.height;
        }

        if (windowSize.width > mainWindowSize.width) {
            windowSize.width = mainWindowSize.width;
        }

        // Example: on a 1280x1024 screen, a 640x480 window is placed at (320,272).
        window.setLocation((mainWindowSize.width - windowSize.width) / 2,
                (mainWindowSize.height - windowSize.height) / 2);
    }

    /**
     * Puts the operation panel in the frame.
     * 
     * @param operationPanel Operation panel to be shown.
     */
    protected void showOperationPanel(ProfilePane operationPanel) {
        // Replaces whatever component is currently in the upper half of the right split.
        splitRight.setTopComponent(operationPanel);
    }

    /**
     * Asks for confirmation, then saves the options and quits the program.
     */
    public void closeWindow() {
        try {
            // While the confirmation is open the task manager is marked not ready. It is set ready
            // again only when the user answers No.
            TaskManager.isReady = false;

            if (JOptionPane.showConfirmDialog(this, rscMsg.getString("msg.confirmExit"),
                    rscMsg.getString("title.confirm"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                // The task manager is ended before the frame is disposed. Options are saved after
                // disposal and before the process exits.
                taskManager.end();

                dispose();
                UMMenuBar.getInstance().saveOptionSettings();
                System.exit(0);
            } else {
                TaskManager.isReady = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adjusts divider position when the frame was resized.
     */
    final void windowResized() {
        // The right split's divider is kept at or above 560 pixels from the top.
        if (splitRight.getDividerLocation() > 560) {
            splitRight.setDividerLocation(560);
        }

        // Example: with a minimum content width of 900, a divider beyond 615 is moved back to 200.
        if (splitPane.getDividerLocation() > (getContentPane().getMinimumSize()
                .getWidth() - 285)) {
            splitPane.setDividerLocation(200);
        }
    }

    /**
     * @return the atpAuth
     */
    public AtpAuthentication getAtpAuthentication() {
        return atpAuth;
    }

    /**
     * All values, including the license file name and folder, must be set before
     * initializeProperties is called.
     */
    private void setAuthenticationProperties() {
        atpAuth = new AtpAuthentication();
        atpAuth.setAppName("AlliedView-UM");
        atpAuth.setAppVersion(1.3);
        atpAuth.setProductNumber(2);
        atpAuth.setExpiryMonth(12);
        atpAuth.setExpiryDay(31);
        atpAuth.setExpiryYear(2008);
        atpAuth.setLicenseFilename("upgrade.ini");

        String licFolder = UpgradeManagerDirectory
                .getAbsoluteFolderName("property");

        atpAuth.setLicenseDirectory(licFolder);
        atpAuth.initializeProperties();
    }

    /**
     * This is to enable/disables the menus everytime
     * registration/unregistration has been performed
     * 
     * @param isMenuEnable : enabled state of the menus other than "File" and "Help"
     * @param isMenuItemEnable : is true if we want the menu item activated
     */
    public void enablesMenuforRegistration(boolean isMenuEnable, boolean isMenuItemEnable) {
        // Menus at positions 0 and 4 stay enabled regardless of isMenuEnable. Item toggling only
        // reaches these two menus.
        int fileMenuIndex = 0;

        // indexes of the menubar which needs not to be disabled
        int helpMenuIndex = 4;

        for (int i = 0; i < menubar.getMenuCount(); i++) {
            // get the next menu
            JMenu menu = menubar.getMenu(i);

            // set it to the value of isMenuEnable as set by the parameter
            menu.setEnabled(isMenuEnable);

            // the menuFile and menuHelp are always enabled
            if ((i == fileMenuIndex) || (i == helpMenuIndex)) {
                // Every menu first takes isMenuEnable, then these two are forced back on.
                menu.setEnabled(true);
                // call the function to enable/disable the menuitems
                enablesMenuItemforRegistration(menu, isMenuItemEnable);
            }
        }
    }

    /**
     * Enables/disables the items of the "File" menu, except its last item.
     * 
     * @param menu : one of the menu from the menubar
     * @param isMenuItemEnable : if true then enable the menuItem else disable them
     */
    public void enablesMenuItemforRegistration(JMenu menu, boolean isMenuItemEnable) {
        // Only a menu whose text is "File", ignoring case, is affected; any other menu is left
        // unchanged.
        boolean isMenuItemEnabled = isMenuItemEnable;

        if (menu.getText().equalsIgnoreCase("File")) {
            // The last item is never touched. For example, with 5 items, indices 0 to 3 are
            // toggled. An empty menu gives a bound of -1, so nothing is done.
            for (int i = 0; i < menu.getItemCount() - 1; i++) {
                // JMenu.getItem returns null for separators, so these are skipped.
                if (menu.getItem(i) != null) {
                    menu.getItem(i).setEnabled(isMenuItemEnabled);
                }
            }
            return;
        }
    }

    /** Calls Class.forName and throws NoClassDefFoundError on error */
    static Class classForName(String className) {
        // The checked ClassNotFoundException is turned into an error so this can be called inside
        // expressions and field initializers that cannot throw.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
