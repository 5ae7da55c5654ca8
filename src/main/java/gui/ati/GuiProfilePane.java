/*
 * Swing pane, kept as a single shared instance, that builds GUI-file upload profiles. The user
 * picks an .rsc file, and refresh matches its name against a per-family key table to limit which
 * families, models and devices can be selected. getProfile turns the panel state into a
 * GuiProfile, which saveProfile writes to disk and schedule and start hand to a dialog. load reads
 * a saved profile back into the panels. The isGuiFileNew flag is shared state: refresh or load
 * sets it, and getProfile copies it into the profile, so refresh must run after the file field
 * changes.
 */
package gui.ati;

import com.fenvetec.GuiProfile;
import com.fenvetec.InvalidFileException;
import com.fenvetec.OperationProfile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class GuiProfilePane extends ProfilePane {

	// GUI file keys per model, one row per family in the order of DataCollectionManager.getAllFamilies()
	// ("-" marks a model without a GUI file)
	private static final String[][] newGuiFiles = {
		{"-", "-", "-", "-", "-", "-", "-", "-", "-", "-"},
		{"_410"},
		{"415s", "440s", "441s", "442s", "450s"},
		{"_720", "_725", "-", "_745"},
		{"750s", "551s", "552s"},
		{},
		{},
		{},
		{},
		{},
		{},
		{"-", "sr24", "-"},
		{"8724", "8748"},
		{"8824", "8848"},
		{},
		{},
		{},
		{},
		{"9812", "9816"},
		{"9924", "9924", "9924"},
		{},
		{},
		{"r16f", "r16f", "r16i", "r16i", "_r24", "r24i", "_r48", "r48i", "_rg6", "rg6f", "rg6f", "rg6f"},
        {"_sb4", "_sb8"},
	};
	
	// GUI files that cannot be installed as preferred or temporary
	private static final String[] oldGuiFiles = {
		"r_410e05.rsc",
		"r_410e04.rsc",
		"r_720e05.rsc",
		"r_720e03.rsc",
		"r_745e05.rsc",
		"r_725e05.rsc",
		"lr16fe01.rsc",
		"l_r24e06.rsc",
		"l_r48e01.rsc",
		"l_rg6e01.rsc",
		"lrg6fe01.rsc",
		"sr16fe03.rsc",
		"s_r24e03.rsc",
		"sr24ie03.rsc",
		"s_r48e03.rsc",
		"sr48ie03.rsc",
		"s_rg6e03.rsc",
		"srg6fe03.rsc",
		"s9812e04.rsc",
		"s9812e00.rsc",
		"s9816e04.rsc",
		"s9816e00.rsc",
		"s_sb8e06.rsc",
		"s_sb8e04.rsc",
		"s_sb8e02.rsc",
		"s_sb8e01.rsc",
	};
		
	private PanelSelectSoftware panelSelectSoftware = new PanelSelectSoftware();
	private PanelUploadParam panelUploadParam = new PanelUploadParam();

	/**
	 * True when the chosen .rsc name is not in oldGuiFiles. getProfile sends it as the unlock
	 * flag, and load restores it from a saved profile.
	 */
	private boolean isGuiFileNew = false;
	/**
	 * Created eagerly, so the constructor and jbInit run when the class is first used.
	 */
	private static GuiProfilePane guiPane = new GuiProfilePane();
	
	private GuiProfilePane() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static GuiProfilePane getInstance() {
		return guiPane;
	}
	
	/**
	 * The add order sets the order of the panels on screen. Update options 1 and 4 are hidden
	 * here.
	 */
	private void jbInit() throws Exception {	
		setProfileLabel(rscGui.getString("operation.6"));
		
		add(panelSelectSoftware);
		add(panelUploadParam);
		add(panelSelectDevice);
		add(panelButtons);
		
		panelSelectSoftware.setTitle(rscGui.getString("selectSW.label1"));
		panelSelectSoftware.setLabelFile1(rscGui.getString("selectSW.label.gui"));
		panelSelectSoftware.setFile2FieldVisible(false);
		panelSelectSoftware.setEnableFile1(true);
		panelSelectSoftware.setFile1Document();
		panelSelectSoftware.hideUpdateOption(1);
		panelSelectSoftware.hideUpdateOption(4);
		panelSelectSoftware.setEnableRebootOption(true);
		panelSelectSoftware.setDeleteLabel(rscGui.getString("selectSW.chkDeleteGui.label"),
				rscGui.getString("selectSW.chkDelCurrentGui.label"));
		panelSelectSoftware.setBrowseAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// If the browser returns no file, getName throws. The catch then leaves both
					// the field and the device filter unchanged.
					panelSelectSoftware.setFile1(
							panelSelectSoftware.showFileBrowser(new UMFileFilter(".rsc"), false).getName());
					GuiProfilePane.this.refresh();
				} catch (NullPointerException ex) {
					// Do nothing.
				}
			}
		});
		panelSelectSoftware.setTxtFile1Action(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Enter reruns refresh, so a typed file name filters the devices just as a browsed
				// one does.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) GuiProfilePane.this.refresh();
			}
		});
	}

	/**
	 * Checks run in order, first the file name and then the server, so a missing file is reported
	 * first. Option 3 maps to "Preferred", option 2 to "Temporary", and any other option leaves
	 * the install unset. Each selected device becomes an element, so size() counts the target
	 * devices.
	 */
	public OperationProfile getProfile() throws Exception {
		GuiProfile profile = new GuiProfile();
		String strGuiFile = panelSelectSoftware.getFile1();
		
		if (strGuiFile.length() == 0) throw new Exception(rscMsg.getString("err.noGuiFile"));
		if (panelSelectSoftware.getSelectedOperationOption() == 4) {
			profile.setSetFlag(true);
		}
			
		String strServer = panelUploadParam.getServer();
		if (strServer.trim().length() == 0) {
			throw new Exception(rscMsg.getString("err.noServer"));
		} else {
			profile.setFilename(strGuiFile);
			profile.setDelete(panelSelectSoftware.isDeleteFile());
			profile.setDeleteAll(panelSelectSoftware.isDeleteCurrentFile());
			profile.setReboot(panelSelectSoftware.isReboot());
			profile.setServer(strServer);
			profile.setMethod(panelUploadParam.getProtocol());
			profile.setDestination(panelUploadParam.getDestination());
			profile.setUnlockGuiFlag(isGuiFileNew);
			
			if (panelSelectSoftware.getSelectedOperationOption() == 3) {
				profile.setInstall("Preferred");
			} else {
				if (panelSelectSoftware.getSelectedOperationOption() == 2) {
					profile.setInstall("Temporary");
				}
			}

			Object[] strDevices = panelSelectDevice.getSelectedDevices();
			for (int i = 0; i < strDevices.length; i++) {
				profile.addElement(strDevices[i]);
			}
		}
		return profile;
	}

	public boolean isDirty() throws Exception {
		if (panelSelectSoftware.isDirty() || panelUploadParam.isDirty() || panelSelectDevice.isDirty()) return true;
		return false;
	}

	/**
	 * The install mapping reverses the one in getProfile, ignoring case, and anything else falls
	 * back to option 0.
	 */
	public void displayProfile(GuiProfile profile) throws Exception {
		panelUploadParam.setServer(profile.getServer());
		panelUploadParam.setProtocol(profile.getMethod());
		panelUploadParam.setDestination(profile.getDestination());	
		
		if ("Preferred".equalsIgnoreCase(profile.getInstall()) ) {
			panelSelectSoftware.setOperationOption(3);
		} else if ("Temporary".equalsIgnoreCase(profile.getInstall())) {
			panelSelectSoftware.setOperationOption(2);
		} else {
			panelSelectSoftware.setOperationOption(0);
		}
		
		panelSelectSoftware.setFile1(profile.getFilename());
		panelSelectSoftware.setDeleteFile(profile.getDelete());
		panelSelectSoftware.setDeleteCurrentFile(profile.getDeleteAll());
		panelSelectSoftware.setReboot(profile.getReboot());
	}

	/**
	 * Example: "s_r24e03.rsc" is in oldGuiFiles, so the install options are disabled and
	 * isGuiFileNew becomes false. Its old-style pattern "_r24" matches column 4 of the "r16f" row,
	 * which selects model index 4 of that family. Names not ending in RSC leave all three vectors
	 * empty, and those empty arrays are passed to the device panel.
	 */
	public void refresh() {
		try {
			String strFile = panelSelectSoftware.getFile1();
			Vector vModel = new Vector();
			Vector vFamily = new Vector();
			Vector vDevice = new Vector();

			if ((strFile.length() > 0) && (strFile.toUpperCase().endsWith("RSC"))) {
				panelSelectSoftware.setEnableUpdateOption(3, true);
				panelSelectSoftware.setEnableUpdateOption(2, true);
				// Refreshes after enabling, so the old-file check below can still disable the
				// options again.
				panelSelectSoftware.refresh();
				isGuiFileNew = true;
				
				// If old file, disable the install options and fall back to option 0
				for (int ctr = 0; ctr < oldGuiFiles.length; ctr++) {
					if (oldGuiFiles[ctr].compareToIgnoreCase(strFile) == 0) {
						panelSelectSoftware.setEnableUpdateOption(3, false);
						panelSelectSoftware.setEnableUpdateOption(2, false);
						panelSelectSoftware.setOperationOption(0);
						isGuiFileNew = false;
					}
				}
				
				String[] families = DataCollectionManager.getAllFamilies();
				boolean isGuiSupported = false;

				for (int allGuiKeyCtr = 0; allGuiKeyCtr < newGuiFiles.length; allGuiKeyCtr++) {
					String[] guiKey = newGuiFiles[allGuiKeyCtr];
					// Reset for each row. vModel is cumulative, so this flag alone decides whether
					// the current family is added.
					isGuiSupported = false;
					
					for (int guiKeyCtr = 0; guiKeyCtr < guiKey.length; guiKeyCtr++) {
						// Several columns in one row can match, e.g. the three "9924" keys. That
						// adds models 0, 1 and 2 but the family only once.
						if (isGuiSupported(guiKey[guiKeyCtr], strFile)) {
							isGuiSupported = true;
							boolean bOutOfBound = false;
							int iMaxIndex = 0;
		    				
		    				// For AT-AR750 and AT-AR770, clamp the key index to the last model
		    				if (families[allGuiKeyCtr].compareToIgnoreCase("AT-AR750") == 0 
		    						|| families[allGuiKeyCtr].compareToIgnoreCase("AT-AR770") == 0) {
		    					Object models[] = DataCollectionManager.getModelsNoDuplicate(families[allGuiKeyCtr]);
		    					if (guiKeyCtr >= models.length) {
		    						bOutOfBound = true;
		    						iMaxIndex = models.length - 1;
		    					}
		    				}
		    				
							String model = DataCollectionManager.getModelsNoDuplicate(families[allGuiKeyCtr])
		    	    		[(bOutOfBound) ? iMaxIndex : guiKeyCtr].toString();
							vModel.addElement(model);
		    				
		    				// Every device of the matched model is added to the selectable list.
		    				Vector devices = DataCollectionManager.getDevicesByModel(families[allGuiKeyCtr], model);
		    				
		    				for (int deviceCtr = 0; deviceCtr < devices.size(); deviceCtr++) {
		    					vDevice.addElement(devices.elementAt(deviceCtr));
		    				}
						}
					}
					
					if (vModel.isEmpty() == false && isGuiSupported) {
						vFamily.addElement(families[allGuiKeyCtr]);
					}
				}
			}

			// Filters are set first, then the device list, and only then is the panel redrawn.
			panelSelectDevice.setFamilyFilter(vFamily.toArray());
			panelSelectDevice.resetModelFilter(vModel.toArray());
			panelSelectDevice.setDevices(vDevice);
			panelSelectDevice.refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// For caller objects' usage
	public void loadProfile() {
		try {
			load();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(FrameMain.getInstance(),
				ex.getMessage(), rscMsg.getString("title.error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	private void load() throws Exception{
		try {
			if (DataCollectionManager.hasLoadedDevice() == false) throw new Exception(rscMsg.getString("err.noLoadedDevice"));
			// Asks before the loaded profile overwrites unsaved edits. Any answer but Yes cancels.
			if (isDirty()) {
				if (JOptionPane.showConfirmDialog(FrameMain.getInstance(),
						rscMsg.getString("msg.confirmLoadProfile"), rscGui.getString("confirm.loadProfile"),
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
					return;
			}
			fileOpenChooser.setDialogTitle(rscGui.getString("fChooser.loadGuiProfile"));
			if (fileOpenChooser.showOpenDialog(FrameMain.getInstance()) == JFileChooser.APPROVE_OPTION) {
				FrameReport frameReport = new FrameReport();
				frameReport.appendInfo(rscMsg.getString("msg.loadGuiProfile"));
				frameReport.appendInfo(MessageFormat.format(rscMsg.getString("msg.profileFile"),
						new Object[]{fileOpenChooser.getSelectedFile().toString()}));

				GuiProfile profile = (GuiProfile)GuiProfile.load(fileOpenChooser.getSelectedFile().toString());
				// Restored from the file because displayProfile only sets the file field and does
				// not recompute this flag.
				isGuiFileNew = profile.getUnlockGuiFlag();

				displayProfile(profile);
				verifyProfileDevice(profile, fileOpenChooser.getSelectedFile().toString(), frameReport);

				frameReport.showFrame();
			}
		} catch (InvalidFileException e)  {
			// Rethrown with a readable message, which the caller shows. Other failures are shown
			// below and do not propagate.
			throw new Exception(rscMsg.getString("err.fileInvalid"));
		} catch (Exception e) {
			JOptionPane.showMessageDialog(FrameMain.getInstance(),
					e.getMessage(), rscMsg.getString("title.error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	public void saveProfile() {
		try {
			// Builds the profile first, so validation errors appear before any file dialog opens.
			GuiProfile guiProfile = (GuiProfile)getProfile();
			fileSaveChooser.setDialogTitle(rscGui.getString("fChooser.saveGuiProfile"));
			if (fileSaveChooser.showSaveDialog(FrameMain.getInstance()) == JFileChooser.APPROVE_OPTION) {
				// Overwriting an existing file needs confirmation.
				if (fileSaveChooser.getSelectedFile().exists()) {
					if (JOptionPane.showConfirmDialog(FrameMain.getInstance(),
							rscMsg.getString("msg.replaceFile"), rscMsg.getString("title.replaceFile"),
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
						return;
				}
				guiProfile.save(fileSaveChooser.getSelectedFile().toString());
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(FrameMain.getInstance(),
					e.getMessage(), rscMsg.getString("title.error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	public void schedule() {
		try {
			// isReady stays false while the profile is built and the dialog is created. The
			// finally block resets it on every path, including errors.
			TaskManager.isReady = false;
			GuiProfile profile = (GuiProfile)getProfile();
			
			// A profile with no selected devices is rejected before the dialog opens.
			if (profile.size() == 0) throw new Exception(rscMsg.getString("err.noSelectedDevice"));
			new DialogSchedule(rscGui.getString("operation.6"), profile);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(FrameMain.getInstance(),
					e.getMessage(), rscMsg.getString("title.error"), JOptionPane.ERROR_MESSAGE);
		} finally {
			TaskManager.isReady = true;
		}
	}

	public void start() {
		try {
			TaskManager.isReady = false;
			GuiProfile profile = (GuiProfile)getProfile();
			
			if (profile.size() == 0) throw new Exception(rscMsg.getString("err.noSelectedDevice"));
			// Same checks as schedule, but the operation runs at once in a progress dialog.
			new DialogOperationProgress(profile, false);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(FrameMain.getInstance(),
					e.getMessage(), rscMsg.getString("title.error"), JOptionPane.ERROR_MESSAGE);
		} finally {
			TaskManager.isReady = true;
		}
	}
	
	/**
	 * The key can match in two ways, ignoring case: characters 1–4 for the old naming or
	 * characters 0–3 for the new. "r_720e05.rsc" gives "_720". A name starting "725" or "745" gets
	 * a leading "_", so "745a.rsc" gives the new-style pattern "_745". The name must be at least
	 * five characters after that prefix, or substring throws.
	 */
	private boolean isGuiSupported(String guiKey, String strFile) {
		if (strFile.indexOf("725") == 0 || strFile.indexOf("745") == 0)
			strFile = "_" + strFile; // Insert "_" in _725 and _745
		String oldPattern = strFile.substring(1, 5); // Four characters after the first one
		String newPattern = strFile.substring(0, 4); // First four characters
		
		if (guiKey.compareToIgnoreCase(oldPattern) != 0 
				&& guiKey.compareToIgnoreCase(newPattern) != 0) 
			return false;
		else 
			return true;
	}
}
