/*
 * Builds the reboot-operation screen as a single shared pane that shows only the device list and
 * buttons, with no file or upload settings. The device filter is built from all families, and
 * refresh lists every device in the data collection. getProfile wraps the selected devices in a
 * RebootProfile, which save, schedule and start use. Loading reads a RebootProfile file and
 * applies it only through verifyProfileDevice, which selects the devices that exist and then calls
 * refresh.
 */
package gui.ati;

import com.fenvetec.InvalidFileException;
import com.fenvetec.OperationProfile;
import com.fenvetec.RebootProfile;

import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class RebootProfilePane extends ProfilePane {

	/**
	 * Created eagerly when the class initializes, so the constructor runs once before getInstance
	 * first returns.
	 */
	private static RebootProfilePane rebootPane = new RebootProfilePane();

	/** creates a new RebootProfilePanel */
	private RebootProfilePane() {
		// Exceptions from jbInit are printed and swallowed, so the singleton still exists if setup
		// fails partway.
		try {
			jbInit();
		}
		catch (Exception excp) {
			excp.printStackTrace();
		}
	}

	/** gets RebootProfilePanel as a singleton */
	public static RebootProfilePane getInstance() {
		return rebootPane;
	}

	/** initializes GUI component */
	private void jbInit() throws Exception {

		// set profile label
		setProfileLabel(rscGui.getString("operation.9"));

		// configure panelSelectDevice and pack panels
		panelSelectDevice.setFamilyFilter(DataCollectionManager.getAllFamilies());

		// The family filter above comes from getAllFamilies at the moment the singleton is built.
		// panelButtons is added again so it moves below the device panel.
		add(panelSelectDevice);
		add(panelButtons);

	}

	/** gets OperationProfile object of reboot operation */
	public OperationProfile getProfile() throws Exception {

		RebootProfile profile = new RebootProfile();

		// No validation happens here. With nothing selected, the profile is empty; schedule and
		// start reject that, but saveProfile writes it.
		Object[] devices = panelSelectDevice.getSelectedDevices();
		for (int i = 0; i < devices.length; i++) {
			profile.addElement(devices[i]);
		}

		return profile;
	}

	/** checks if panelSelectDevice has changed */
	public boolean isDirty() throws Exception {
		boolean isDirty = false;
		// Only the device panel is checked, because it is the only input panel this pane adds.
		if (panelSelectDevice.isDirty()) {
			isDirty = true;
		}
		return isDirty;
	}

	/** loads RebootProfile file */
	public void loadProfile() {
		try {
			load();

		}
		catch (Exception excp) {
			JOptionPane.showMessageDialog(FrameMain.getInstance(), excp.getMessage(), rscMsg.getString("title.error"), JOptionPane.ERROR_MESSAGE);
		}
	}
	private void load() throws Exception {

		// An InvalidFileException becomes a localized message and is rethrown for loadProfile to
		// show. Other exceptions are shown directly by the catch below.
		try {

			if (!DataCollectionManager.hasLoadedDevice()) {
				throw new Exception(rscMsg.getString("err.noLoadedDevice"));
			}			
			
			// Unsaved selection changes need a Yes before the chooser opens. Any other answer
			// returns with the selection kept.
			if (panelSelectDevice.isDirty()) {
				if (JOptionPane.showConfirmDialog(FrameMain.getInstance(), rscMsg.getString("msg.confirmLoadProfile"), rscGui.getString("confirm.loadProfile"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)
						!= JOptionPane.YES_OPTION) {
					return;
				}
			}

			fileOpenChooser.setDialogTitle(rscGui.getString("fChooser.loadRebootProfile"));

			int returnVal = fileOpenChooser.showOpenDialog(FrameMain.getInstance());

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				FrameReport frameReport = new FrameReport();
				frameReport.appendInfo(rscMsg.getString("msg.loadRebootProfile"));
				frameReport.appendInfo(MessageFormat.format(rscMsg.getString("msg.profileFile"), new Object[] {fileOpenChooser.getSelectedFile().toString()}));

				// Nothing from the file except its device list reaches the UI, and that list is
				// applied by verifyProfileDevice.
				RebootProfile profile = (RebootProfile) RebootProfile.load(fileOpenChooser.getSelectedFile().toString());

				verifyProfileDevice(profile, fileOpenChooser.getSelectedFile().toString(), frameReport);

				frameReport.showFrame();
			}

		}
		catch (InvalidFileException excp) {
			throw new Exception(rscMsg.getString("err.fileInvalid"));
		}
		catch (Exception excp) {
			JOptionPane.showMessageDialog(FrameMain.getInstance(), excp.getMessage(), rscMsg.getString("title.error"), JOptionPane.ERROR_MESSAGE);
		}

	}

	/** saves RebootProfile file */
	public void saveProfile() {
		try {
			// getProfile never rejects here, so the save chooser opens even when no device is
			// selected.
			RebootProfile profile = (RebootProfile) getProfile();

			fileSaveChooser.setDialogTitle(rscGui.getString("fChooser.saveRebootProfile"));

			int returnVal = fileSaveChooser.showSaveDialog(FrameMain.getInstance());

			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return;
			}

			// Replacing an existing file needs an explicit Yes; any other answer returns without
			// saving.
			if (fileSaveChooser.getSelectedFile().exists()) {
				if (JOptionPane.showConfirmDialog(FrameMain.getInstance(), rscMsg.getString("msg.replaceFile"), rscMsg.getString("title.replaceFile"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
						!= JOptionPane.YES_OPTION) {
					return;
				}
			}

			profile.save(fileSaveChooser.getSelectedFile().toString());

		}
		catch (Exception excp) {
			JOptionPane.showMessageDialog(FrameMain.getInstance(), excp.getMessage(), rscMsg.getString("title.error"), JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * refreshes PanelSelectDevice with all devices of the data collection
	 */
	public void refresh() {
		try {
			// Every device in the data collection is listed, with no file-based narrowing as in
			// the patch pane.
			panelSelectDevice.setDevices(DataCollectionManager.getDataCollection().getDeviceList());
			panelSelectDevice.refresh();

		}
		catch (Exception excp) {
			excp.printStackTrace();
		}

	}

	/** schedules reboot operation */
	public void schedule() {
		try {
			// isReady is false while the profile is built and the schedule dialog is constructed.
			// The finally block restores true on every path.
			TaskManager.isReady = false;

			RebootProfile profile = (RebootProfile) getProfile();

			// An empty selection is caught here, since getProfile itself accepts it.
			if (profile.size() == 0) {
				throw new Exception(rscMsg.getString("err.noSelectedDevice"));
			}

			new DialogSchedule(rscGui.getString("operation.9"), profile);

		}
		catch (Exception excp) {
			JOptionPane.showMessageDialog(FrameMain.getInstance(), excp.getMessage(), rscMsg.getString("title.error"), JOptionPane.ERROR_MESSAGE);
		}
		finally {
			TaskManager.isReady = true;
		}

	}

	/** starts reboot operation */
	public void start() {
		try {
			// This uses the same isReady handling as schedule, with finally restoring the flag
			// even when the empty-selection check throws.
			TaskManager.isReady = false;

			RebootProfile profile = (RebootProfile) getProfile();

			if (profile.size() == 0) {
				throw new Exception(rscMsg.getString("err.noSelectedDevice"));
			}

			new DialogOperationProgress(profile, false);

		}
		catch (Exception excp) {
			JOptionPane.showMessageDialog(FrameMain.getInstance(), excp.getMessage(), rscMsg.getString("title.error"), JOptionPane.ERROR_MESSAGE);
		}
		finally {
			TaskManager.isReady = true;
		}

	}

}
