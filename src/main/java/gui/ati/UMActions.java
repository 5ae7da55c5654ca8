/*
 * Builds one shared table of Swing Action objects, keyed by command strings, that callers fetch
 * through getInstance().getAction(key). Each action's actionPerformed opens a dialog or frame,
 * runs the shared file chooser, or calls into DataCollectionManager, PanelOperationOptions or
 * UMMenuBar. Three pieces of state are shared across the actions: the static hashAction table, the
 * static fileOpenChooser (which initFileChooser reconfigures before each use), and the
 * TaskManager.isReady flag, which many actions clear while modal UI is up and then set back.
 * morphTreeAction and morphTree rebuild every group in the tree by closing it and reloading it
 * from its .grp file in sorted order, driven by two check items in menu 3. Most failures are only
 * printed; some are shown in error dialogs.
 */
package gui.ati;

import com.fenvetec.AuditTrail;
import com.fenvetec.Device;
import com.fenvetec.Filename;
import com.fenvetec.Operation;
import com.fenvetec.UpgradeManagerDirectory;
import com.fenvetec.license.AtpAuthentication;
import com.fenvetec.license.gui.LicenseRegistrationDialog;
import com.fenvetec.util.BrowserLauncher;
import com.fenvetec.util.CacheData;

import gui.ati.component.JProgressWindow;
import gui.ati.rsc.GenMsgResources;
import gui.ati.rsc.GuiResources;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class UMActions implements UMActionCommand, Operation
{
    /**
     * Both lookups map keys to display text. rscGui supplies chooser and confirm titles, and
     * rscMsg supplies messages and the "title.error" caption used by every error dialog here. They
     * are static so that the nested action classes can reach them without an instance.
     */
    private static final GuiResources rscGui = new GuiResources();
    private static final GenMsgResources rscMsg = new GenMsgResources();

    /**
     * Raw Hashtable from command key to Action, filled once by jbInit; getAction casts on the way
     * out. A key that was never put here makes getAction return null.
     */
    private static Hashtable hashAction = new Hashtable();

    /**
     * One chooser serves both LoadDeviceGroupsAction and ImportDevicesAction. Because each sets
     * its own filter, multi-select flag and title before showing it, settings from one action do
     * not carry into the other; only the current folder carries over, and only when
     * initFileChooser gets a null directory.
     */
    private static JFileChooser fileOpenChooser = new JFileChooser()
    {
        // The Open button is ignored unless the selected file is non-null and exists on disk, so
        // typing the name of a missing file keeps the dialog open instead of returning
        // APPROVE_OPTION.
        public void approveSelection()
        {
            if (getSelectedFile() != null && getSelectedFile().exists())
                super.approveSelection();
        }
    };

    // created after the static fields above, since the constructor fills hashAction
    private static UMActions actions = new UMActions();

    /**
     * Private, and called only by the static field above, so exactly one instance exists. If
     * jbInit throws, the trace is printed and the object is still built, with hashAction holding
     * only the actions put before the failure.
     */
    private UMActions()
    {
        try { jbInit(); }
        catch (Exception e){e.printStackTrace();}
    }

    /**
     * Each action receives this instance as its owner. Callers must pass these keys, not the class
     * names, to getAction, and a few differ: "ShowLicenseRegistrationAction" yields
     * ShowLicenseAction and "LoadInterimReleaseProfileAction" yields LoadInterimProfileAction.
     * Putting the same key twice would keep only the later action.
     */
    private void jbInit() throws Exception
    {
        hashAction.put("ShowCloseGroupDialogAction", new ShowCloseGroupDialogAction(this));
        hashAction.put("ShowSaveSerialDialogAction", new ShowSaveSerialDialogAction(this));
        hashAction.put("LoadDeviceGroupsAction", new LoadDeviceGroupsAction(this));
        hashAction.put("EndAction", new EndAction(this));
        hashAction.put("ImportDevicesAction", new ImportDevicesAction(this));
        hashAction.put("ShowHelpAction", new ShowHelpAction(this));
        hashAction.put("ShowAboutAction", new ShowAboutAction(this));
        hashAction.put("ShowLicenseRegistrationAction", new ShowLicenseAction(this));
        hashAction.put("ShowAddGroupDialogAction", new ShowAddGroupDialogAction(this));
        hashAction.put("ShowRenameGroupDialogAction", new ShowRenameGroupDialogAction(this));
        hashAction.put("DeleteGroupAction", new DeleteGroupAction(this));
        hashAction.put("ShowAddDeviceDialogAction", new ShowAddDeviceDialogAction(this));
        hashAction.put("ShowEditDeviceDialogAction", new ShowEditDeviceDialogAction(this));
        hashAction.put("DeleteDeviceAction", new DeleteDeviceAction(this));
        hashAction.put("LoadReleaseProfileAction", new LoadReleaseProfileAction(this));
        hashAction.put("LoadReleaseL2ProfileAction", new LoadReleaseL2ProfileAction(this));
        hashAction.put("LoadInterimReleaseProfileAction", new LoadInterimProfileAction(this));
        hashAction.put("LoadPatchProfileAction", new LoadPatchProfileAction(this));
        hashAction.put("LoadRebootProfileAction", new LoadRebootProfileAction(this));
        hashAction.put("LoadConfigProfileAction", new LoadConfigProfileAction(this));
        hashAction.put("LoadGuiProfileAction", new LoadGuiProfileAction(this));
        hashAction.put("LoadFeatureProfileAction", new LoadFeatureProfileAction(this));
        hashAction.put("LoadHelpProfileAction", new LoadHelpProfileAction(this));
        hashAction.put("ViewDeviceAuditTrailAction", new ViewDeviceAuditTrailAction(this));
        hashAction.put("ShowDeviceRollbackAction", new ShowDeviceRollbackAction(this));
        hashAction.put("ViewTaskAction", new ViewTaskAction(this));
        hashAction.put("ShowRollbackProfileAction", new ShowRollbackProfileAction(this));
        hashAction.put("GenLicenseListAction", new GenLicenseListAction(this));
        hashAction.put("DiscoverDevicesAction", new DiscoverDevicesAction(this));
        hashAction.put("ExecuteChangeTreeView", new ExecuteChangeTreeView(this));
        hashAction.put("SortDevicesAction", new SortDevicesAction(this));
        hashAction.put("ThreadControlAction", new ThreadControlAction(this));
        hashAction.put("LoadExecuteProfileAction", new LoadExecuteProfileAction(this));
    }

    /**
     * Returns the single instance made during class initialization, whose constructor has already
     * filled hashAction.
     */
    public static UMActions getInstance()
    { return actions; }

    /**
     * Returns null for an unknown key, since Hashtable.get does, so callers must use one of the
     * exact strings registered in jbInit.
     */
    public Action getAction(String key)
    { return (Action)hashAction.get(key); }

    /**
     * Resets the shared chooser for one use. A non-null strDir moves it to that folder. A null
     * strDir keeps the folder last browsed. strExt, for example ".grp", adds a filter built from
     * that extension, and isAcceptAllFile decides whether the "all files" filter stays in the
     * list.
     */
    private static void initFileChooser(String strDir, String strExt, boolean isMultiSelect,
                                        boolean isAcceptAllFile, JFileChooser fileChooser)
    {
        if (strDir != null)
        {
            fileChooser.changeToParentDirectory();
            fileChooser.setCurrentDirectory(new File(strDir));
        }
        else
          //index the current directory path of the fileChoose object
          fileChooser.setCurrentDirectory(fileChooser.getCurrentDirectory());

        // The accept-all flag is applied last because resetChoosableFileFilters puts the "all
        // files" filter back whenever that flag is on, and setFileFilter adds its filter to the
        // list; the final setAcceptAllFileFilterUsed call decides whether "all files" is offered.
        fileChooser.resetChoosableFileFilters();
        fileChooser.setSelectedFile(new File(""));
        fileChooser.setMultiSelectionEnabled(isMultiSelect);
        if (strExt != null)
            fileChooser.setFileFilter(new UMFileFilter(strExt));
        fileChooser.setAcceptAllFileFilterUsed(isAcceptAllFile);
    }

    /**
     * Opens the close-group dialog only when at least one group is loaded.
     */
    static class ShowCloseGroupDialogAction extends AbstractAction
    {
        private final UMActions owner;
        ShowCloseGroupDialogAction(UMActions owner)
        {
            super("ShowCloseGroupDialogAction");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // isReady is held false while the dialog or error message is up and set true
                // afterwards.
                TaskManager.isReady = false;
                // Without a loaded group, the error dialog with "err.noLoadedGroup" appears
                // instead; any exception is printed, and the finally block resets isReady on every
                // path.
                if (DataCollectionManager.hasLoadedGroup())
                {
                    DialogCloseDeviceGroup frameCloseDG
                        = new DialogCloseDeviceGroup();
                    frameCloseDG.show();
                }
                else
                    JOptionPane.showMessageDialog(FrameMain.getInstance(),
                        rscMsg.getString("err.noLoadedGroup"),
                        rscMsg.getString("title.error"),
                        JOptionPane.ERROR_MESSAGE);
            }

            catch (Exception ex){ex.printStackTrace();}
            finally {TaskManager.isReady = true;}
        }
    }

    /**
     * Opens the save-serial dialog only when a device is loaded; otherwise it shows
     * "err.noLoadedDevice".
     */
    static class ShowSaveSerialDialogAction extends AbstractAction
    {
        private final UMActions owner;
        ShowSaveSerialDialogAction(UMActions owner)
        {
            super("ShowSaveSerialDialogAction");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // The flag is cleared inside the try, so the finally block below sets it back even
                // if the check or the dialog throws.
                TaskManager.isReady = false;
                if (DataCollectionManager.hasLoadedDevice())
                {
                    DialogSaveSerial frameSaveSerial = new DialogSaveSerial();
                    frameSaveSerial.show();
                }
                else
                    JOptionPane.showMessageDialog(FrameMain.getInstance(),
                        rscMsg.getString("err.noLoadedDevice"),
                        rscMsg.getString("title.error"),
                        JOptionPane.ERROR_MESSAGE);
            }

            catch (Exception ex){ex.printStackTrace();}
            finally {TaskManager.isReady = true;}
        }
    }

    /**
     * Loads one or more .grp files chosen by the user, adds each group's devices, and writes a
     * line per group and per device to a report frame.
     */
    static class LoadDeviceGroupsAction extends AbstractAction
    {
        private final UMActions owner;
        /**
         * TAB is a space followed by a tab, placed between the group name and the "group added"
         * message in each report line.
         */
        private final String TAB;
        private final String CR;

        LoadDeviceGroupsAction(UMActions owner)
        {
            super("LoadDeviceGroupsAction");
            this.owner = owner;
            TAB = " \t";
            CR = " \r\n";
        }
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // Multi-select is on and accept-all is off, so only the ".grp" filter is offered
                // and several group files can be chosen at once.
                initFileChooser(Filename.DATA_PATH, ".grp", true, false, fileOpenChooser);
                fileOpenChooser.setCurrentDirectory(new File(Filename.DATA_PATH));
                fileOpenChooser.setDialogTitle(rscGui.getString("fChooser.loadGroup"));

			    // isReady goes false only after the chooser is set up and is restored at the end
			    // whether or not a file was chosen.
			    TaskManager.isReady = false;

                if (fileOpenChooser.showOpenDialog(FrameMain.getInstance()) == JFileChooser.APPROVE_OPTION)
                {
                    FrameReport frameReport = new FrameReport();
                    frameReport.appendInfo(rscMsg.getString("header.loadGroups"));

                    // Each file and each device is handled in its own try. For example, with three
                    // files where the second fails in loadGroup, the report holds info lines for
                    // files one and three and an error line for file two, and the loop still
                    // reaches file three.
                    File[] groupFiles = fileOpenChooser.getSelectedFiles();
                    Device[] devices;
                    for (int i = 0; i < groupFiles.length; i++)
                    {
                        try
                        {
                            // The info line names DataCollectionManager.getSelectedGroup() as read
                            // right after this loadGroup call, not the file name.
                            devices = DataCollectionManager.loadGroup(groupFiles[i]);
                            frameReport.appendInfo(DataCollectionManager.getSelectedGroup()+
                                                    TAB + rscMsg.getString("info.groupAdded") +
                                                    "\r\n\r\n");

                            // A device that addDevice rejects gets an error line with its
                            // exception message, and the remaining devices of the same group are
                            // still tried.
                            for (int deviceCtr = 0; deviceCtr < devices.length; deviceCtr++)
                            {
                                try
                                {
                                    DataCollectionManager.addDevice(devices[deviceCtr]);
                                    frameReport.appendInfo(devices[deviceCtr].toString() + ":\t" +
                                                            rscMsg.getString("info.deviceAdded") +
                                                            "\r\n\r\n");
                                }
                                catch (Exception addDeviceException)
                                {
                                    frameReport.appendError(devices[deviceCtr] + "\t" +
                                                            addDeviceException.getMessage() +
                                                            "\r\n\r\n");
                                }
                            }
                        }

                        catch (Exception loadGroupException)
                        {
                            frameReport.appendError(groupFiles[i].getName() + "\t" + loadGroupException.getMessage() + "\r\n\r\n");
                        }
                    }

                    // The report frame appears only when at least one error line was written, so a
                    // fully successful load shows nothing beyond the updated data.
                    if (frameReport.hasError())
                        frameReport.showFrame();
                }
            }

            catch (Exception guiException){guiException.printStackTrace();}
            finally {TaskManager.isReady = true;}
        }
    }

    /**
     * Asks the main frame to close its window; it does not touch isReady.
     */
    static class EndAction extends AbstractAction
     {
        private final UMActions owner;
        EndAction(UMActions owner)
        {
            super("EndAction");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            try{FrameMain.getInstance().closeWindow();}
            catch (Exception ex){ex.printStackTrace();}
        }
    }

    /**
     * Imports devices from one chosen .csv file and hands them to a progress dialog.
     */
    static class ImportDevicesAction extends AbstractAction
    {
        private final UMActions owner;
        ImportDevicesAction(UMActions owner)
        {
            super("ImportDevicesAction");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            // A null directory keeps the folder last browsed in the shared chooser; single
            // selection, with only the ".csv" filter.
            initFileChooser(null, ".csv", false, false, fileOpenChooser);
            fileOpenChooser.setDialogTitle(rscGui.getString("fChooser.importDevice"));

            // There is no finally block here, so each of the three exits below sets isReady back
            // to true itself; any new exit path must do the same.
            TaskManager.isReady = false;

            if (fileOpenChooser.showOpenDialog(FrameMain.getInstance()) == JFileChooser.APPROVE_OPTION)
            {
                try
                {
                    // The Vector from importDevice and the chosen path as a string go to
                    // DialogImportDeviceProgress. If either step throws, the exception message is
                    // shown in an error dialog instead.
                    Vector devices = DataCollectionManager.importDevice(
                                                fileOpenChooser.getSelectedFile());
                    new DialogImportDeviceProgress(FrameMain.getInstance(),
                            devices, fileOpenChooser.getSelectedFile().toString());
                    TaskManager.isReady = true;
                }

                catch (Exception exception)
                {
                    exception.printStackTrace();
                    JOptionPane.showMessageDialog(FrameMain.getInstance(),
                        exception.getMessage(),
                        rscMsg.getString("title.error"),
                        JOptionPane.ERROR_MESSAGE);

                    TaskManager.isReady = true;
                }
            }
            else
                TaskManager.isReady = true;
        }
    }

    /**
     * Opens the local help page in a browser through BrowserLauncher.
     */
    static class ShowHelpAction extends AbstractAction
    {
        private final UMActions owner;
        ShowHelpAction(UMActions owner)
        {
            super("ShowHelpAction");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                String helpUrl = "file:" + System.getProperty("file.separator") +
                    System.getProperty("file.separator") +
                    UpgradeManagerDirectory.getAbsoluteFolderName("doc") +
                    System.getProperty("file.separator") + "index.html";
                BrowserLauncher.openURL (helpUrl);
            }
            catch(Exception ex)
            {
                // isReady is only touched on the failure path, around the error dialog.
                TaskManager.isReady = false;

                JOptionPane.showMessageDialog(FrameMain.getInstance(), ex.getMessage(), rscMsg.getString("title.error"), JOptionPane.ERROR_MESSAGE);

                TaskManager.isReady = true;
            }
        }
    }

    /**
     * Shows the shared DialogAbout instance; it does not touch isReady.
     */
    static class ShowAboutAction extends AbstractAction
    {
        private final UMActions owner;
        ShowAboutAction(UMActions owner)
        {
            super("ShowAboutAction");
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e)
        {
            DialogAbout.getInstance().show();
        }
    }

    /**
     * Runs license registration and then enables or locks the menus depending on the
     * authentication result.
     */
    static class ShowLicenseAction extends AbstractAction
    {
        private final UMActions owner;

        ShowLicenseAction(UMActions owner)
        {
            super("ShowLicenseRegistrationAction");
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e)
        {
            FrameMain frameMain = FrameMain.getInstance();
            AtpAuthentication atpAuth = frameMain.getAtpAuthentication();
            LicenseRegistrationDialog licenseDialog = null;

            // isReady is cleared only while the registration dialog is constructed and positioned.
            TaskManager.isReady = false;
            licenseDialog = new LicenseRegistrationDialog(frameMain, atpAuth);
            licenseDialog.setLocationRelativeTo(frameMain);
            TaskManager.isReady = true;

            // The result is read after the dialog is constructed, from the same atpAuth object
            // that was passed to it. A failed check shows atpAuth's error message, turns off both
            // menu flags and closes every loaded group.
            if(atpAuth.isOK())
                frameMain.enablesMenuforRegistration(true, true);
            else
            {
                JOptionPane.showMessageDialog(frameMain, atpAuth.getErrorMessage(),
                                                FrameMain.rscGui.getString("appName"), JOptionPane.ERROR_MESSAGE);
                frameMain.enablesMenuforRegistration(false, false);
                removeAllGroups();
            }
        }

        /**
         * Closes every group of every family. A family with a null group array is skipped.
         */
        private void removeAllGroups()
        {
            String[] strFamilies = DataCollectionManager.getAllFamilies();

            for(int index = 0; index < strFamilies.length; index++)
            {
                // The try covers one family at a time, so a failure prints a fixed line to
                // standard output and the loop moves on to the next family.
                try
                {
                    Object[] groups = DataCollectionManager.getGroups(strFamilies[index]);

                    if(groups != null)
                        DataCollectionManager.closeGroups(strFamilies[index], groups);
                }
                catch(Exception eX)
                {
                    System.out.println("UMActions.ShowLicenseAction.removeAllGroups::Null");
                }
            }
        }
    }

    /**
     * Opens an empty DialogGroup for creating a group, with isReady cleared while the dialog is
     * up.
     */
    static class ShowAddGroupDialogAction extends AbstractAction
    {
        private final UMActions owner;
        ShowAddGroupDialogAction(UMActions owner)
        {
            super("ShowAddGroupDialogAction");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            TaskManager.isReady = false;
            DialogGroup frameGroup = new DialogGroup();
            frameGroup.show();
            TaskManager.isReady = true;
        }
    }

    /**
     * Opens DialogGroup filled with the currently selected family and group for renaming.
     * Exceptions are printed, and isReady is left unchanged.
     */
    static class ShowRenameGroupDialogAction extends AbstractAction
    {
        private final UMActions owner;
        ShowRenameGroupDialogAction(UMActions owner)
        {
            super("ShowRenameGroupDialogAction");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                DialogGroup frameGroup = new DialogGroup(
                                DataCollectionManager.getSelectedFamily(),
                                DataCollectionManager.getSelectedGroup());
                frameGroup.show();
            }

            catch (Exception ex){ex.printStackTrace();}
        }
    }

    /**
     * Deletes the selected group after a yes/no confirmation.
     */
    static class DeleteGroupAction extends AbstractAction
    {
        private final UMActions owner;
        DeleteGroupAction(UMActions owner)
        {
            super("DeleteGroupAction");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            TaskManager.isReady = false;

            // Only YES deletes; NO or closing the dialog leaves the group. A delete failure is
            // caught inside, so isReady is still set back afterwards.
            if (JOptionPane.showConfirmDialog(FrameMain.getInstance(),
                                rscMsg.getString("msg.confirmDeleteGroup"),
                                rscGui.getString("confirm.delete"),
                                JOptionPane.YES_NO_OPTION) ==
               JOptionPane.YES_OPTION)
            {
                try { DataCollectionManager.deleteSelectedGroup(); }
                catch (Exception ex){ex.printStackTrace();}
            }

            TaskManager.isReady = true;
        }
    }

    /**
     * Opens an empty DialogDevice for adding a device, with isReady cleared while it is up.
     */
    static class ShowAddDeviceDialogAction extends AbstractAction
    {
        private final UMActions owner;
        ShowAddDeviceDialogAction(UMActions owner)
        {
            super("ShowAddDeviceDialogAction");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            TaskManager.isReady = false;
            DialogDevice frameDevice = new DialogDevice();
            frameDevice.show();
            TaskManager.isReady = true;
        }
    }

    static class ShowEditDeviceDialogAction extends AbstractAction
    {
        private final UMActions owner;
        ShowEditDeviceDialogAction(UMActions owner)
        {
            super("ShowEditDeviceDialogAction");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // The dialog is built from the selected device's toString text. Any exception from
                // the lookup or the dialog is printed, and no dialog appears.
                DialogDevice fDevice = new DialogDevice(DataCollectionManager.getSelectedDevice().toString());
                fDevice.show();
            }

            catch (Exception ex){ex.printStackTrace();}
        }
    }

    /**
     * Deletes the selected device after confirmation, following the same yes/no rule and isReady
     * handling as DeleteGroupAction.
     */
    static class DeleteDeviceAction extends AbstractAction
    {
        private final UMActions owner;
        DeleteDeviceAction(UMActions owner)
        {
            super("DeleteDeviceAction");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            TaskManager.isReady = false;

            if (JOptionPane.showConfirmDialog(FrameMain.getInstance(),
                            rscMsg.getString("msg.confirmDeleteDevice"),
                            rscGui.getString("confirm.delete"),
                            JOptionPane.YES_NO_OPTION) ==
                    JOptionPane.YES_OPTION)
            {
                try{ DataCollectionManager.deleteSelectedDevice(); }
                catch (Exception ex){ex.printStackTrace();}
            }

            TaskManager.isReady = true;
        }
    }

    /**
     * RELEASE_OPERATION and the other operation constants used by the profile actions are fields
     * of the Operation interface, which UMActions implements, so the nested classes can read them
     * by their simple names.
     */
    static class LoadReleaseProfileAction extends AbstractAction
    {
        private final UMActions owner;
        LoadReleaseProfileAction(UMActions owner)
        {
            super("LoadReleaseProfileAction");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // The pane is shown before its profile file is loaded, and both calls must use the
                // same operation.
                PanelOperationOptions.getInstance().showOperationProfilePane(RELEASE_OPERATION);
                PanelOperationOptions.getInstance().loadOperationProfileFile(RELEASE_OPERATION);
            }

            catch (Exception ex){ex.printStackTrace();}
        }
    }

    /**
     * Same show-then-load pair as the release action, for RELEASEL2_OPERATION.
     */
    static class LoadReleaseL2ProfileAction extends AbstractAction
    {
        private final UMActions owner;
        LoadReleaseL2ProfileAction(UMActions owner)
        {
            super("LoadReleaseL2ProfileAction");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                PanelOperationOptions.getInstance().showOperationProfilePane(RELEASEL2_OPERATION);
                PanelOperationOptions.getInstance().loadOperationProfileFile(RELEASEL2_OPERATION);
            }

            catch (Exception ex){ex.printStackTrace();}
        }
    }

    /**
     * Show-then-load pair for INTERIM_OPERATION.
     */
    static class LoadInterimProfileAction extends AbstractAction
    {
        private final UMActions owner;
        LoadInterimProfileAction(UMActions owner)
        {
            super("LoadReleaseProfileAction");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                PanelOperationOptions.getInstance().showOperationProfilePane(INTERIM_OPERATION);
                PanelOperationOptions.getInstance().loadOperationProfileFile(INTERIM_OPERATION);
            }

            catch (Exception ex){ex.printStackTrace();}
        }
    }

    /**
     * Show-then-load pair for PATCH_OPERATION.
     */
    static class LoadPatchProfileAction extends AbstractAction
    {
        private final UMActions owner;
        LoadPatchProfileAction(UMActions owner)
        {
            super("LoadPatchProfileAction");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                PanelOperationOptions.getInstance().showOperationProfilePane(PATCH_OPERATION);
                PanelOperationOptions.getInstance().loadOperationProfileFile(PATCH_OPERATION);
            }

            catch (Exception ex){ex.printStackTrace();}
        }
    }

    /**
     * Show-then-load pair for REBOOT_OPERATION.
     */
    static class LoadRebootProfileAction extends AbstractAction
    {
        private final UMActions owner;
        LoadRebootProfileAction(UMActions owner)
        {
            super("LoadRebootProfileAction");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                PanelOperationOptions.getInstance().showOperationProfilePane(REBOOT_OPERATION);
                PanelOperationOptions.getInstance().loadOperationProfileFile(REBOOT_OPERATION);
            }

            catch (Exception ex){ex.printStackTrace();}
        }
    }

    static class LoadConfigProfileAction extends AbstractAction
    {
        private final UMActions owner;
        LoadConfigProfileAction(UMActions owner)
        {
            super("LoadConfigProfileAction");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // Fetches the panel once and then calls show and load on it in the same order as
                // the other profile actions.
                PanelOperationOptions operationOptionPane
                    = PanelOperationOptions.getInstance();

                operationOptionPane.showOperationProfilePane(CONFIG_OPERATION);
                operationOptionPane.loadOperationProfileFile(CONFIG_OPERATION);
            }

            catch (Exception ex){ex.printStackTrace();}
        }
    }

    /**
     * Show-then-load pair for GUI_OPERATION.
     */
    static class LoadGuiProfileAction extends AbstractAction
    {
        private final UMActions owner;
        LoadGuiProfileAction(UMActions owner)
        {
            super("LoadGuiProfileAction");
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                PanelOperationOptions.getInstance().showOperationProfilePane(GUI_OPERATION);
                PanelOperationOptions.getInstance().loadOperationProfileFile(GUI_OPERATION);
            }

            catch (Exception ex) { ex.printStackTrace(); }
        }
    }

    /**
     * Show-then-load pair for FEATURE_OPERATION.
     */
    static class LoadFeatureProfileAction extends AbstractAction
    {
        private final UMActions owner;
        LoadFeatureProfileAction(UMActions owner)
        {
            super("LoadConfigProfileAction");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                PanelOperationOptions.getInstance().showOperationProfilePane(FEATURE_OPERATION);
                PanelOperationOptions.getInstance().loadOperationProfileFile(FEATURE_OPERATION);
            }

            catch (Exception ex){ex.printStackTrace();}
        }
    }

    /**
     * Show-then-load pair for HELP_OPERATION.
     */
    static class LoadHelpProfileAction extends AbstractAction
    {
        private final UMActions owner;
        LoadHelpProfileAction(UMActions owner)
        {
            super("LoadHelpProfileAction");
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                PanelOperationOptions.getInstance().showOperationProfilePane(HELP_OPERATION);
                PanelOperationOptions.getInstance().loadOperationProfileFile(HELP_OPERATION);
            }
            catch (Exception ex){ ex.printStackTrace(); }
        }
    }

    /**
     * Opens an audit-trail frame for the selected device, titled by its IP address.
     */
    static class ViewDeviceAuditTrailAction extends AbstractAction
    {
        private final UMActions owner;
        ViewDeviceAuditTrailAction(UMActions owner)
        {
            super("ViewDeviceAuditTrailAction");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                Device device = DataCollectionManager.getSelectedDevice();
                // The frame receives a clone of the device's Vector. Vector.clone is shallow, so
                // entries added to or removed from the device's list later do not change the
                // frame's list, but the AuditTrail objects themselves are shared.
                FrameAuditTrail frmAuditTrail
                    = new FrameAuditTrail(device.getIPAddress(),
                                            (Vector)device.getAuditTrails().clone());
                frmAuditTrail.show();
            }
            catch (Exception ex){ex.printStackTrace();}
        }
    }

    /**
     * Opens the device rollback frame only when the device's latest audit entry allows rollback.
     */
    static class ShowDeviceRollbackAction extends AbstractAction
    {
        private final UMActions owner;
        ShowDeviceRollbackAction(UMActions owner)
        {
            super("ShowDeviceRollbackAction");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                Device device = DataCollectionManager.getSelectedDevice();
                Vector auditTrail = device.getAuditTrails();

                // The size check runs first so that lastElement is never called on an empty
                // Vector, where it would throw. A device with no audit entries falls through to
                // the "rollbackNotPossible" error.
                if (auditTrail.size() > 0 &&
                    (((AuditTrail)device.getAuditTrails().lastElement()).
                        isRollbackPossible()))
                {
                    FrameDeviceRollback frameRollback =
                        FrameDeviceRollback.getInstance(device);
                    frameRollback.show();
                }
                else
                {
                    TaskManager.isReady = false;

                    JOptionPane.showMessageDialog(FrameMain.getInstance(),
                            rscMsg.getString("error.rollbackNotPossible"),
                            rscMsg.getString("title.error"),
                            JOptionPane.ERROR_MESSAGE);

                    TaskManager.isReady = true;
                }
            }

            catch (Exception ex){ex.printStackTrace();}
        }
    }

    /**
     * Shows the shared scheduled-task frame.
     */
    static class ViewTaskAction extends AbstractAction
    {
        private final UMActions owner;
        ViewTaskAction(UMActions owner)
        {
            super("ViewTaskAction");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            FrameScheduledTask.getInstance().show();
        }
    }

    //PROFILE ROLLBACK
    static class ShowRollbackProfileAction extends AbstractAction
    {
        private final UMActions owner;
        ShowRollbackProfileAction(UMActions owner)
        {
            super("ShowRollbackProfileAction");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // An open device rollback frame is hidden before the profile rollback frame is
                // shown, so the two are not visible together.
                if (FrameDeviceRollback.isFrameDeviceRollbackVisible())
                    FrameDeviceRollback.hideFrame();

                FrameProfileRollback.getInstance().show();
            }

            catch (FileNotFoundException fneException)
            {
                // This handler must stay ahead of the IOException one because
                // FileNotFoundException is its subclass; swapped, the compiler rejects the later
                // catch as unreachable. A missing history file shows "noHistoryFound", and other
                // I/O errors show "historyFileInvalid".
                TaskManager.isReady = false;

                JOptionPane.showMessageDialog(FrameMain.getInstance(),
                        rscMsg.getString("error.noHistoryFound"),
                        rscMsg.getString("title.error"),
                        JOptionPane.ERROR_MESSAGE);

                fneException.printStackTrace();

                TaskManager.isReady = true;
            }

            catch (IOException ioException)
            {
                TaskManager.isReady = false;

                JOptionPane.showMessageDialog(FrameMain.getInstance(),
                        rscMsg.getString("error.historyFileInvalid"),
                        rscMsg.getString("title.error"),
                        JOptionPane.ERROR_MESSAGE);

                ioException.printStackTrace();

                TaskManager.isReady = true;
            }

            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Shows DialogRawSNPass, with isReady cleared while it is up.
     */
    static class GenLicenseListAction extends AbstractAction
    {
        private JProgressWindow g_Progress;
        private final UMActions owner;
        GenLicenseListAction(UMActions owner)
        {
            super("GenLicenseListAction");
            this.owner = owner;
            g_Progress = new JProgressWindow();
        }
        public void actionPerformed(ActionEvent e)
        {
            TaskManager.isReady = false;
            DialogRawSNPass frame = new DialogRawSNPass();
            frame.show();
            TaskManager.isReady = true;
        }
    }

    /**
     * Opens the discovery dialog, prefilled from cached values when a cached login exists.
     */
    static class DiscoverDevicesAction extends AbstractAction
    {
        private JProgressWindow g_Progress;
        private final UMActions owner;
        DiscoverDevicesAction(UMActions owner)
        {
            super("DiscoverDevicesAction");
            this.owner = owner;
            g_Progress = new JProgressWindow();
        }
        public void actionPerformed(ActionEvent e)
        {
            TaskManager.isReady = false;
            DialogDiscover frameDiscover = new DialogDiscover();

           // Only "discover.login" is checked. When it is present, the other discover keys are
           // read and copied into the dialog's fields as they stand.
           if(CacheData.getInstance().isAvailable("discover.login"))
            {
                frameDiscover.txtTelnetLogin.setText(CacheData.getInstance().getCacheData("discover.login"));
                frameDiscover.txtSNMPReadComm.setText(CacheData.getInstance().getCacheData("discover.SNMP"));
                frameDiscover.txtIpAdd.setText(CacheData.getInstance().getCacheData("discover.IP"));
                frameDiscover.txtStartIpAdd.setText(CacheData.getInstance().getCacheData("discover.startIP"));
                frameDiscover.txtEndIpAdd.setText(CacheData.getInstance().getCacheData("discover.endIP"));
                frameDiscover.txtNetmask.setText(CacheData.getInstance().getCacheData("discover.netmask"));

                String group = CacheData.getInstance().getCacheData("discover.group");
                // The comparison ignores case, so a cached "EntireNetwork" selects the
                // entire-network button. Any other value selects the set-of-nodes button and
                // enables the start and end IP fields.
                if(group.equalsIgnoreCase("entirenetwork"))
                    frameDiscover.btnEntireNetwork.setSelected(true);
                else
                {
                    frameDiscover.btnSetOfNodes.setSelected(true);
                    frameDiscover.txtStartIpAdd.setEnabled(true);
                    frameDiscover.txtEndIpAdd.setEnabled(true);
                }

                frameDiscover.show();
            }
            else
                frameDiscover.show();
            TaskManager.isReady = true;
        }
    }

    /**
     * Toggles the system-status view of the tree and rebuilds it.
     */
    static class ExecuteChangeTreeView extends AbstractAction
    {
        private final UMActions owner;
        ExecuteChangeTreeView(UMActions owner)
        {
            super("ExecuteChangeTreeView");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // The event source is cast to a check-box menu item, so this action only works
                // when fired from one; any other source throws, and the exception is printed.
                JCheckBoxMenuItem showStatusItem = (JCheckBoxMenuItem) e.getSource();
                JCheckBoxMenuItem sortByNameItem = new JCheckBoxMenuItem();

                // Checked: item 1 of menu 3 is enabled and status display is turned on. Unchecked:
                // item 1 is disabled and status display is turned off, which also makes
                // morphTreeAction force sort-by-name off.
                if(showStatusItem.getState())
                {
                    sortByNameItem = (JCheckBoxMenuItem)UMMenuBar.getInstance().getMenu(3).getMenuComponent(1);
                    sortByNameItem.setEnabled(true);

                    UMMenuBar.getInstance().setShowSystemStatus(true);
                    owner.morphTreeAction();
                }
                else
                {
                    sortByNameItem = (JCheckBoxMenuItem)UMMenuBar.getInstance().getMenu(3).getMenuComponent(1);
                    sortByNameItem.setEnabled(false);

                    UMMenuBar.getInstance().setShowSystemStatus(false);
                    owner.morphTreeAction();
                }

            }

            catch (Exception ex){ex.printStackTrace();}
        }
    }

    /**
     * Rebuilds the tree. The sort setting itself is read from the menu inside morphTreeAction.
     */
    static class SortDevicesAction extends AbstractAction
    {
        private final UMActions owner;
        SortDevicesAction(UMActions owner)
        {
            super("SortDevicesAction");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            owner.morphTreeAction();
        }
    }

    /**
     * Opens a new ThreadControlDialog on each invocation.
     */
    public static class ThreadControlAction extends AbstractAction
    {
        private final UMActions owner;

        ThreadControlAction(UMActions owner)
        {
            super("ThreadControlAction");
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e)
        {
            new ThreadControlDialog().show();
        }
    }

    /**
     * Copies the two check items of menu 3 into UMMenuBar: item 1 sets the sort-by-name status and
     * item 0 sets the system-status flag. It then rebuilds every group of every family through
     * morphTree.
     */
    public void morphTreeAction()
    {
        try
        {
            JCheckBoxMenuItem jcb;

            jcb = (JCheckBoxMenuItem)UMMenuBar.getInstance().getMenu(3).getMenuComponent(1);
            if(jcb.getState())
                UMMenuBar.getInstance().setSortByNameStatus(true);
            else
                UMMenuBar.getInstance().setSortByNameStatus(false);

            jcb = (JCheckBoxMenuItem)UMMenuBar.getInstance().getMenu(3).getMenuComponent(0);
            if(jcb.getState())
                UMMenuBar.getInstance().setShowSystemStatus(true);
            else
                UMMenuBar.getInstance().setShowSystemStatus(false);

            // A disabled item 1 overrides its check mark. For example, if it is checked but
            // disabled, sort-by-name is first set true and then forced to false here.
            jcb = (JCheckBoxMenuItem)UMMenuBar.getInstance().getMenu(3).getMenuComponent(1);
            if(!jcb.isEnabled())
                UMMenuBar.getInstance().setSortByNameStatus(false);

            // One try wraps the whole loop, so an exception while rebuilding any group stops the
            // remaining groups from being rebuilt; the trace is printed.
            String[] family = DataCollectionManager.getAllFamilies();
            for(int f = 0; f < family.length; f++)
            {
                Object[] groups = DataCollectionManager.getGroups(family[f]);
                for(int g = 0; g < groups.length; g++)
                    morphTree(family[f], groups[g].toString());
            }
        }
        catch(Exception e) { e.printStackTrace(); }     
    }

    /**
     * Public entry point; it allows one retry of the private rebuild if the select or close steps
     * throw.
     */
    public void morphTree(String family, String group)
    {
        morphTree(family, group, true);
    }

    /**
     * Rebuilds one group in the tree: selects it, closes it, reloads it from its .grp file and
     * adds its devices back in sorted order.
     */
    private void morphTree(String family, String group, boolean retry)
    {
        Vector objDevices = new Vector();
        try
        {
            // The selection order matters: the family is selected, then the group inside it, so
            // that closeSelectedGroup closes this group; the family is then reselected before the
            // reload.
            DataCollectionManager.getDataCollection();
            TreeView.getInstance().selectFamily (family);
            TreeView.getInstance().selectGroup (family, group);
            DataCollectionManager.closeSelectedGroup();
            TreeView.getInstance().selectFamily (family);

            try
            {
                // Slashes in the family become "!" only when the first slash is past position 0.
                // For example, "A/B" and group "G1" give DATA_PATH + "A!B_G1.grp", while "/A" is
                // left unchanged.
                if (family.indexOf ("/") > 0)
                    family = family.replaceAll ("/", "!");
                File groupFile = new File (Filename.DATA_PATH + family + "_" + group + ".grp");
                Device[] devices = DataCollectionManager.loadGroup (groupFile);
                // sortDeviceTreeNodes returns the sorted order, and the loops below add the loaded
                // Device objects in that order by matching toString text.
                objDevices = DataCollectionManager.sortDeviceTreeNodes(devices);

                for(int x = 0; x < objDevices.size(); x++)
                {
                    try
                    {
                        // Each sorted entry adds every device whose text equals it, so two devices
                        // with the same text are each passed to addDevice once per matching entry.
                        // An exception skips the remaining devices for this entry only, and the
                        // next entry is still processed.
                        for (int deviceCtr = 0; deviceCtr < devices.length; deviceCtr++)
                        {                            
                            if(objDevices.get(x).toString().equals(devices[deviceCtr].toString()))
                                DataCollectionManager.addDevice(devices[deviceCtr]);
                        }

                    }
                    catch (Exception addDeviceException) { addDeviceException.printStackTrace(); }
                }
            }
            catch (Exception loadGroupException)
            {
                loadGroupException.printStackTrace();
                // A failed load or sort shows the group name and the exception message, and then
                // the method returns normally, without a retry.
                JOptionPane.showMessageDialog(FrameMain.getInstance(),
                        group + "\t" + loadGroupException.getMessage(),
                        rscMsg.getString("title.error"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        catch(Exception e)
        {
            // Any exception from the select and close steps reruns the whole method once with the
            // same arguments. A step that fails again only prints its trace.
            // The trace prints only after the retried call returns.
            if (retry)
                morphTree(family, group, false);
            e.printStackTrace();
        }
    }

    /**
     * Show-then-load pair for SCRIPT_OPERATION.
     */
    static class LoadExecuteProfileAction extends AbstractAction
    {
        private final UMActions owner;
        LoadExecuteProfileAction(UMActions owner)
        {
            super("LoadExecuteProfileAction");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                PanelOperationOptions.getInstance().showOperationProfilePane(SCRIPT_OPERATION);
                PanelOperationOptions.getInstance().loadOperationProfileFile(SCRIPT_OPERATION);
            }

            catch (Exception ex){ex.printStackTrace();}
        }
    }
}
