/*
 * Builds the configuration-profile tab from a software-options panel, an upload-parameter panel
 * and the inherited device and button panels. getProfile reads the panels into a new
 * ConfigProfile, and displayProfile writes a loaded profile back into them. The load, save,
 * schedule and start actions are built on these two methods. Each action clears the shared
 * TaskManager.isReady flag while it runs and sets it again in a finally block, so the flag is
 * restored after early returns and errors. refresh limits the device list to devices whose
 * assigned configuration names a .cfg file.
 */
package gui.ati;

import com.fenvetec.ConfigProfile;
import com.fenvetec.Device;
import com.fenvetec.InvalidFileException;
import com.fenvetec.OperationProfile;

import gui.ati.rsc.GenMsgResources;
import gui.ati.rsc.GuiResources;

import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * This panel class represents the panel corresponding
 * to the "Config Profile" tab in the main window.
 */
public class ConfigProfilePane extends ProfilePane {
	
	/**
	 * The static resource bundles are declared above the static singleton field, so they are
	 * already set when its constructor runs jbInit and reads labels from them.
	 */
	private static final GuiResources rscGui = new GuiResources();
	private static final GenMsgResources rscMsg = new GenMsgResources();
    private PanelSelectSoftware panelSelectSoftware = new PanelSelectSoftware();
    private PanelUploadParam panelUploadParam = new PanelUploadParam();
    
    // static reference to this class
    private static ConfigProfilePane configPane = new ConfigProfilePane();
    
    /**
     * Constructor.
     */
    private ConfigProfilePane() {
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns only reference to this class.
     * This method follows the singleton pattern.
     */
    public static ConfigProfilePane getInstance() {
    	return configPane; 
    }
    
    /**
     * Does component initialization.
     *
     * @exception Exception
     */
    private void jbInit() throws Exception {
    	setProfileLabel(rscGui.getString("operation.4"));

		add(this.panelSelectSoftware);
		add(this.panelUploadParam);
		add(this.panelSelectDevice);
		add(this.panelButtons);
		
		// The two file fields are hidden, since getProfile reads only the operation option, the
		// two delete choices and the reboot choice from this panel.
		panelSelectSoftware.setFile1FieldVisible(false);
		panelSelectSoftware.setFile2FieldVisible(false);
		panelSelectSoftware.setTitle(rscGui.getString("selectSW.label2"));
		panelSelectSoftware.hideUpdateOption(1);
		panelSelectSoftware.hideUpdateOption(3);
		panelSelectSoftware.hideUpdateOption(2);
		
		panelSelectSoftware.setDeleteLabel(
			rscGui.getString("selectSW.chkDeleteConfig.label"),
			rscGui.getString("selectSW.chkDelCurrentConfig.label"));
		
		panelSelectDevice.setFamilyFilter(DataCollectionManager.getAllFamilies());
		
		refresh();
    }

    /* (non-Javadoc)
     * @see gui.ati.ProfilePane#getProfile()
     */
	public OperationProfile getProfile() throws Exception {
		ConfigProfile configProfile = new ConfigProfile();
		
		// Only option 4 sets the flag. On reload, displayProfile selects option 4 when the flag is
		// set and option 0 otherwise, so any other option reads back as 0.
		if (panelSelectSoftware.getSelectedOperationOption() == 4) {
			configProfile.setSetFlag(true);
		}

		String strServer = panelUploadParam.getServer();
		// The server is checked after trimming, so a value of only spaces counts as empty. The
		// thrown message is what the calling action shows in its error dialog.
		if (strServer.trim().length() == 0) {
			throw new Exception(rscMsg.getString("err.noServer"));
		}
		configProfile.setDelete(panelSelectSoftware.isDeleteFile());
		configProfile.setDeleteAll(panelSelectSoftware.isDeleteCurrentFile());
		configProfile.setReboot(panelSelectSoftware.isReboot());
		configProfile.setServer(strServer);
		configProfile.setMethod(panelUploadParam.getProtocol());
		configProfile.setDestination(panelUploadParam.getDestination());

		// Each selected device becomes one element of the profile, so size() later gives the
		// device count that schedule and start check.
		Object[] devices = panelSelectDevice.getSelectedDevices();
		for (int i=0; i<devices.length; i++) {
			configProfile.addElement(devices[i]);
		}

		return configProfile;
	}

	/* (non-Javadoc)
	 * @see gui.ati.ProfilePane#isDirty()
	 */
	public boolean isDirty() throws Exception {
		// have any options been chosen ?
		if (panelSelectSoftware.isDirty() ||
			panelUploadParam.isDirty() ||
			panelSelectDevice.isDirty()) {
			return true;
		}
		return false;
	}
	
    /**
     * Shows the given profile in the panels.
     */
	public void displayProfile(ConfigProfile profile) throws Exception {
		// set upload param panel
		panelUploadParam.setServer(profile.getServer());
		panelUploadParam.setProtocol(profile.getMethod());
		panelUploadParam.setDestination(profile.getDestination());

		// set select software panel
		if (profile.getSetFlag()) {
			panelSelectSoftware.setOperationOption(4);
		}
		else {
			panelSelectSoftware.setOperationOption(0);
		}
		
		panelSelectSoftware.setReboot(profile.getReboot());
		panelSelectSoftware.setDeleteFile(profile.getDelete());
		panelSelectSoftware.setDeleteCurrentFile(profile.getDeleteAll());
	}
	
	/**
	 * Refreshes this tab pane.
	 */
	public void refresh() {
		try {
			Vector devices = DataCollectionManager.getDataCollection().getDevices();
			Vector deviceSelectionList = new Vector();

			for (int i=0; i<devices.size(); i++) {
				// The test ignores case and needs ".cfg" after at least one character. For
				// example, "router.CFG" matches at index 6, while ".cfg" alone gives index 0 and
				// is left out.
				if (((Device)devices.elementAt(i)).
					getAssignedConfig().toLowerCase().indexOf(".cfg") > 0) {
					deviceSelectionList.addElement(devices.elementAt(i).toString());
				}
			}
			// Device names, not Device objects, are passed on. If reading the collection throws,
			// setDevices is skipped and the error is only printed.
			panelSelectDevice.setDevices(deviceSelectionList);
			panelSelectDevice.refresh();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads config profile from a file.
	 */
	public void loadProfile() {
		try {
			load();
		}
		catch (Exception ex) {
			// An InvalidFileException from load arrives here rewrapped with the invalid-file
			// message. The flag is cleared while the modal dialog is open and set again once it
			// closes.
			TaskManager.isReady = false;
			
			JOptionPane.showMessageDialog(FrameMain.getInstance(),
				ex.getMessage(), 
				rscMsg.getString("title.error"), 
				JOptionPane.ERROR_MESSAGE);
			
			TaskManager.isReady = true;
		}
	}
	
	/**
	 * Loads config profile from a file.
	 */
	private void load() throws Exception {
		try {
			TaskManager.isReady = false;
			
			// Loading needs a loaded device. Without one, the error goes to the generic catch
			// below and is shown there.
			if (!DataCollectionManager.hasLoadedDevice()) {
				throw new Exception(rscMsg.getString("err.noLoadedDevice"));
			}
			
			// if dirty, then confirm if user wants to continue
			if (isDirty()) {
				// Any answer but Yes cancels, closing the confirm dialog too.
				if (JOptionPane.showConfirmDialog(FrameMain.getInstance(),
					rscMsg.getString("msg.confirmLoadProfile"), 
					rscGui.getString("confirm.loadProfile"), 
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE) != 
						JOptionPane.YES_OPTION) {
					TaskManager.isReady = true;
					return;
				}
			}
			
			fileOpenChooser.setDialogTitle(rscGui.getString("fChooser.loadConfigProfile"));
			if (fileOpenChooser.showOpenDialog(FrameMain.getInstance()) == JFileChooser.APPROVE_OPTION) {
				FrameReport frameReport = new FrameReport();
				frameReport.appendInfo(rscMsg.getString("msg.loadConfigProfile"));
				frameReport.appendInfo(
					MessageFormat.format(rscMsg.getString("msg.profileFile"),
					fileOpenChooser.getSelectedFile().toString()));

				// The report frame records the file name before the file is read. The profile is
				// shown in the panels before verifyProfileDevice gets it, and the report appears
				// last.
				ConfigProfile profile = (ConfigProfile)ConfigProfile.load(fileOpenChooser.getSelectedFile().toString());
				displayProfile(profile);
				verifyProfileDevice(profile, fileOpenChooser.getSelectedFile().toString(), frameReport);
				
				frameReport.showFrame();
			}
		}
		catch (InvalidFileException e) {
			// This rethrow leaves load, because the sibling catch does not handle exceptions
			// thrown from another catch, so loadProfile shows it. Any other exception is shown
			// right here.
			throw new Exception(rscMsg.getString("err.fileInvalid"));
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(FrameMain.getInstance(),
				e.getMessage(), 
				rscMsg.getString("title.error"), 
				JOptionPane.ERROR_MESSAGE);
		}
		finally {
			TaskManager.isReady = true;
		}
	}

	/**
	 * Saves the current profile to a file.
	 */
	public void saveProfile() {
		try {
			TaskManager.isReady = false;
			
			// build the profile from the panels
			ConfigProfile configProfile = (ConfigProfile)getProfile();

			// The profile is built before this dialog opens, so a blank server stops the save
			// without asking for a file.
			fileSaveChooser.setDialogTitle(rscGui.getString("fChooser.saveConfigProfile"));
			// Returning inside try still runs finally, so the ready flag is set again on cancel.
			if (fileSaveChooser.showSaveDialog(FrameMain.getInstance()) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			
			if (fileSaveChooser.getSelectedFile().exists()) {
            	if (JOptionPane.showConfirmDialog(FrameMain.getInstance(),
		    		rscMsg.getString("msg.replaceFile"),
		    		rscMsg.getString("title.replaceFile"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE) != 
					JOptionPane.YES_OPTION) {
            		return;
		    	}
			}
			
			configProfile.save(fileSaveChooser.getSelectedFile().toString());
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(FrameMain.getInstance(),
				e.getMessage(), 
				rscMsg.getString("title.error"), 
				JOptionPane.ERROR_MESSAGE);
		}
		finally {
			TaskManager.isReady = true;
		}
	}

	/**
	 * Schedules an operation.
	 */
	public void schedule() {
		try {
			TaskManager.isReady = false;

			// build the profile from the panels
			ConfigProfile profile = (ConfigProfile)getProfile();

			// getProfile accepts an empty device selection, so an empty profile is refused here.
			if (profile.size() == 0) {
				throw new Exception(rscMsg.getString("err.noSelectedDevice"));
			}
			
			new DialogSchedule(rscGui.getString("operation.4"), profile);
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(FrameMain.getInstance(),
				e.getMessage(), 
				rscMsg.getString("title.error"), 
				JOptionPane.ERROR_MESSAGE);
		}
		finally {
			TaskManager.isReady = true;
		}
	}

	/**
	 * Starts an operation.
	 */
	public void start() {
		try {
			TaskManager.isReady = false;

			// build the profile from the panels
			ConfigProfile profile = (ConfigProfile)getProfile();

			if (profile.size() == 0) {
				throw new Exception(rscMsg.getString("err.noSelectedDevice"));
			}
			
			// Same checks as schedule, but the profile goes to the progress dialog instead.
			new DialogOperationProgress(profile, false);
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(FrameMain.getInstance(),
				e.getMessage(), 
				rscMsg.getString("title.error"), 
			JOptionPane.ERROR_MESSAGE);
		}
		finally {
			TaskManager.isReady = true;
		}
	}
}
