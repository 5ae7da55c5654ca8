/*
 * Builds the patch-operation screen as a single shared pane, with a software-selection panel and
 * an upload-parameter panel above the inherited device list and buttons. Choosing or typing a
 * ".paz" file name runs refresh, which limits the device list to the families that
 * UMFileDefinition reports as supported by that patch. getProfile turns the current panel state
 * into a PatchProfile, and save, schedule and start all use that profile. Loading reads a profile
 * file, pushes it into the panels through displayProfile, and then checks its devices against the
 * loaded data collection.
 */
package gui.ati;

import com.fenvetec.DataCollection;
import com.fenvetec.InvalidFileException;
import com.fenvetec.OperationProfile;
import com.fenvetec.PatchProfile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class PatchProfilePane extends ProfilePane {

	/**
	 * Position matters here: the whole table is handed to UMFileDefinition, and refresh uses each
	 * index i both for that check and for dataCollection.elementAt(i). Entry i and data-collection
	 * element i are therefore read together, and the table's length sets how many positions are
	 * tested.
	 */
	private static final String[] strIDs =	
			{"8", "52", "54", "52", "55", "", "", "", "", "", "", "sr", "87", "86", "", "", "", "", "sb", "89", "", "89", "86", "sb"};

	private PanelSelectSoftware panelSelectSoftware = new PanelSelectSoftware();
	private PanelUploadParam panelUploadParam = new PanelUploadParam();

	/**
	 * Created eagerly when the class initializes, so the private constructor and jbInit have
	 * already run once by the time the first getInstance call returns.
	 */
	private static PatchProfilePane patchPane = new PatchProfilePane();

	/** creates a new PatchProfilePanel */
	private PatchProfilePane() {
		// Any exception from jbInit is printed and swallowed, so construction still completes,
		// possibly with a partly configured pane.
		try {
			jbInit();
		}
		catch (Exception excp) {
			excp.printStackTrace();
		}
	}

	/** gets PatchProfilePanel as a singleton */
	public static PatchProfilePane getInstance() {
		return patchPane;
	}

	/** initializes GUI components */
	private void jbInit() throws Exception {

		// set profile label
		setProfileLabel(rscGui.getString("operation.3"));
		
		// pack gui components
		add(panelSelectSoftware);
		// The add calls stack the panels below the label in this order. panelButtons was already
		// added by the superclass, and adding it again moves it to the end, below the device list.
		add(panelUploadParam);
		add(panelSelectDevice);
		add(panelButtons);

		// configure panelSelectSoftware
		panelSelectSoftware.setTitle(rscGui.getString("selectSW.label1"));
		panelSelectSoftware.setLabelFile1(rscGui.getString("selectSW.label.patch"));
		panelSelectSoftware.hideUpdateOption(4);
		panelSelectSoftware.hideUpdateOption(1);
		panelSelectSoftware.setEnableFile1(true);
		panelSelectSoftware.setFile2FieldVisible(false);
		panelSelectSoftware.setDeleteLabel(rscGui.getString("selectSW.chkDeletePatch.label"), rscGui.getString("selectSW.chkDelCurrentPatch.label"));
		panelSelectSoftware.setFile1Document();

		panelSelectSoftware.setBrowseAction(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				File file;
				try {
					// A null from showFileBrowser makes file.getName() throw NullPointerException.
					// The catch below then skips both setFile1 and refresh, so the field and the
					// device list stay as they were.
					file = panelSelectSoftware.showFileBrowser(new UMFileFilter(".paz"), false);
					panelSelectSoftware.setFile1(file.getName());
					refresh();
				}
				catch (NullPointerException excp) {
					// no file selected in the browser
				}
			}

		});

		panelSelectSoftware.setTxtFile1Action(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				// Only Enter re-filters. Typing other keys changes the field, but the device list
				// keeps the filter of the previous file until Enter is pressed or a file is
				// browsed.
				if (evt.getKeyCode() == KeyEvent. VK_ENTER) {
					refresh();
				}
			}
		});

	}

	/** gets OperationProfile of patch */
	public OperationProfile getProfile() throws Exception {

		PatchProfile profile = new PatchProfile();

		// The file is checked before the server, so when both are empty the user sees only the
		// missing-patch message. The server is trimmed, so a value of spaces counts as empty.
		String strPatch = panelSelectSoftware.getFile1();
		if (strPatch.length() == 0) {
			throw new Exception(rscMsg.getString("err.noPatchFile"));
		}

		String strServer = panelUploadParam.getServer();
		if (strServer.trim().length() == 0) {
			throw new Exception(rscMsg.getString("err.noServer"));
		}

		profile.setFilename(strPatch);
		// Option 3 maps to "Preferred" and option 2 to "Temporary". Any other option leaves
		// install unset on the new profile, which displayProfile later shows as option 0.
		if (panelSelectSoftware.getSelectedOperationOption() == 3) {
			profile.setInstall("Preferred");
		}
		else if (panelSelectSoftware.getSelectedOperationOption() == 2) {
			profile.setInstall("Temporary");
		}
		profile.setEnable(panelSelectSoftware.isEnable());
		profile.setDelete(panelSelectSoftware.isDeleteFile());
		profile.setDeleteAll(panelSelectSoftware.isDeleteCurrentFile());
		profile.setReboot(panelSelectSoftware.isReboot());
		profile.setServer(strServer);
		profile.setMethod(panelUploadParam.getProtocol());
		profile.setDestination(panelUploadParam.getDestination());

		// Selected devices are appended in the order the panel returns them. The resulting profile
		// size is what schedule and start test against zero.
		Object[] devices = panelSelectDevice.getSelectedDevices();
		for (int i = 0; i < devices.length; i++) {
			profile.addElement(devices[i]);
		}

		return profile;
	}

	/** refreshes PanelSelectDevice according to selected PatchProfile file */
	public void refresh() {
		try {
			String strFile = panelSelectSoftware.getFile1();
			Vector vFamily = new Vector();
			Vector vData = new Vector();
			// The upper-cased name is tested, so "fix.paz" and "FIX.PAZ" both pass. An empty name,
			// or one with another ending, leaves both vectors empty, and the empty vectors are
			// still pushed to the device panel below.
			if (strFile.length() > 0 && strFile.toUpperCase().endsWith("PAZ")) {
				UMFileDefinition fileDef = new UMFileDefinition(strIDs);
				DataCollection dataCollection = DataCollectionManager.getDataCollection();
				for (int i = 0; i < strIDs.length; i++) {
					// For each supported index, the family at that position joins the filter and
					// all of that family's devices are appended. A device is added once for every
					// supported family that returns it.
					if (fileDef.isPatchSupported(strFile, i)) {
						vFamily.addElement(dataCollection.elementAt(i));
						Vector vDevice = DataCollectionManager.getDevicesByFamily(dataCollection.elementAt(i).toString());
						for (int j = 0; j < vDevice.size(); j++) {
							vData.addElement(vDevice.elementAt(j));
						}
					}
				}
			}

			// The filter and the device vector are both set before panelSelectDevice.refresh, so
			// the rebuild sees the new values together.
			panelSelectDevice.setFamilyFilter(vFamily.toArray());
			panelSelectDevice.setDevices(vData);

			panelSelectDevice.refresh();

		}
		catch (Exception excp) {
			// Failures are only printed; the user gets no dialog and the device panel keeps
			// whatever state it reached.
			excp.printStackTrace();
		}

	}

	/** displays the content of PatchProfile in UI components */
	public void displayProfile(PatchProfile profile) throws Exception {
		panelSelectSoftware.setFile1(profile.getFilename());
		panelUploadParam.setServer(profile.getServer());
		panelUploadParam.setProtocol(profile.getMethod());

		panelUploadParam.setDestination(profile.getDestination());

		// The string literal is the receiver, so a null install value falls through to option 0
		// instead of throwing. Matching ignores case.
		if ("Preferred".equalsIgnoreCase(profile.getInstall())) {
			panelSelectSoftware.setOperationOption(3);
		}
		else if ("Temporary".equalsIgnoreCase(profile.getInstall())) {
			panelSelectSoftware.setOperationOption(2);
		}
		else {
			panelSelectSoftware.setOperationOption(0);
		}
		panelSelectSoftware.setReboot(profile.getReboot());
		panelSelectSoftware.setDeleteFile(profile.getDelete());
		panelSelectSoftware.setDeleteCurrentFile(profile.getDeleteAll());
	}

	/** checks if UI differs from corresponding device */
	public boolean isDirty() throws Exception {
		boolean isDirty = false;
		// The single | evaluates all three isDirty calls every time, rather than stopping at the
		// first true result.
		if (panelSelectSoftware.isDirty()
		|  panelUploadParam.isDirty()
		|  panelSelectDevice.isDirty()) {
			isDirty = true;
		}
		return isDirty;
	}

	/** loads PatchProfile file */
	public void loadProfile() {
		try {
			load();

		}
		catch (Exception excp) {
			JOptionPane.showMessageDialog(FrameMain.getInstance(), excp.getMessage(), rscMsg.getString("title.error"), JOptionPane.ERROR_MESSAGE);
		}
	}
	/**
	 * An InvalidFileException is turned into a localized message and rethrown, and loadProfile
	 * shows it. Other exceptions are shown here instead, so either path gives one error dialog.
	 */
	private void load() throws Exception {

		try {

			if (!DataCollectionManager.hasLoadedDevice()) {
				throw new Exception(rscMsg.getString("err.noLoadedDevice"));
			}			

			// The unsaved-changes check happens before the chooser opens. Answering anything but
			// Yes returns with the panels untouched.
			if (isDirty()) {
				if (JOptionPane.showConfirmDialog(FrameMain.getInstance(), rscMsg.getString("msg.confirmLoadProfile"), rscGui.getString("confirm.loadProfile"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)
						!= JOptionPane.YES_OPTION) {
					return;
				}
			}

			fileOpenChooser.setDialogTitle(rscGui.getString("fChooser.loadPatchProfile"));

			int returnVal = fileOpenChooser.showOpenDialog(FrameMain.getInstance());

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				FrameReport frameReport = new FrameReport();
				frameReport.appendInfo(rscMsg.getString("msg.loadPatchProfile"));
				frameReport.appendInfo(MessageFormat.format(rscMsg.getString("msg.profileFile"), new Object[] {fileOpenChooser.getSelectedFile().toString()}));

				PatchProfile profile = (PatchProfile) PatchProfile.load(fileOpenChooser.getSelectedFile().toString());
				// The file's settings are displayed first. verifyProfileDevice then selects only
				// the devices that exist and calls refresh, which re-filters the list using the
				// file name just displayed.
				displayProfile(profile);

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

	/** saves PatchProfile file */
	public void saveProfile() {
		try {
			// getProfile validates before the chooser opens, so a missing patch file or server is
			// reported without any save dialog appearing.
			PatchProfile profile = (PatchProfile) getProfile();

			fileSaveChooser.setDialogTitle(rscGui.getString("fChooser.savePatchProfile"));

			int returnVal = fileSaveChooser.showSaveDialog(FrameMain.getInstance());

			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return;
			}

			// Overwriting an existing file needs an explicit Yes. Any other answer returns without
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

	/** schedules patch operation */
	public void schedule() {
		try {
			// isReady is false while the profile is built and DialogSchedule is constructed. The
			// finally block sets it back to true on success, on a validation error and on any
			// other exception.
			TaskManager.isReady = false;

			PatchProfile profile = (PatchProfile) getProfile();

			// getProfile accepts an empty device selection, so that case is rejected here. For
			// example, a valid file and server with no devices ticked ends with the no-device
			// message.
			if (profile.size() == 0) {
				throw new Exception(rscMsg.getString("err.noSelectedDevice"));
			}

			new DialogSchedule(rscGui.getString("operation.3"), profile);

		}
		catch (Exception excp) {
			JOptionPane.showMessageDialog(FrameMain.getInstance(), excp.getMessage(), rscMsg.getString("title.error"), JOptionPane.ERROR_MESSAGE);
		}
		finally {
			TaskManager.isReady = true;
		}

	}

	/** starts patch operation */
	public void start() {
		try {
			// This follows the same isReady handling as schedule: false during setup, and restored
			// by finally whatever happens.
			TaskManager.isReady = false;

			PatchProfile profile = (PatchProfile) getProfile();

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
