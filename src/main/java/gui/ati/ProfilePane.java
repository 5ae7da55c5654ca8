/*
 * Provides the shared base for operation panes: a title label, a device-selection panel, and
 * Load/Save/Schedule/Start buttons. Each button calls the abstract method that a subclass
 * implements. Subclasses add their own panels and set the label in their own initializer, which
 * runs after this constructor has already laid out the label and button row. verifyProfileDevice
 * is used by the loaders: it checks each device of a loaded profile against the data collection,
 * reports every result, selects the valid devices and then calls the subclass refresh.
 */
package gui.ati;

import com.fenvetec.Install;
import com.fenvetec.Operation;
import com.fenvetec.OperationProfile;
import com.borland.jbcl.layout.VerticalFlowLayout;

import gui.ati.rsc.GenMsgResources;
import gui.ati.rsc.GuiResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public abstract class ProfilePane extends JPanel implements Operation, Install {

	/**
	 * These are static, so every pane shares one instance of each resource bundle.
	 */
	protected static final GuiResources	rscGui = new GuiResources();
	protected static final GenMsgResources	rscMsg = new GenMsgResources();

	private JLabel lblProfile = new JLabel();
	protected PanelSelectDevice panelSelectDevice = new PanelSelectDevice();
	protected JPanel panelButtons = new JPanel(new BorderLayout());

	private JButton btnLoad = new JButton(rscGui.getString("btnLoadProfile"));
	private JButton btnSave = new JButton(rscGui.getString("btnSaveProfile"));
	private JButton btnStart = new JButton(rscGui.getString("btnStart"));
	private JButton btnSchedule = new JButton(rscGui.getString("btnSchedule"));

	protected JFileChooser fileOpenChooser =
		new JFileChooser(PROFILE_PATH) {
			public void approveSelection() {
				// A selection is approved only when the file exists. Otherwise approveSelection
				// returns without closing the dialog, so load code reaching APPROVE_OPTION gets an
				// existing file.
				if (getSelectedFile() != null && (getSelectedFile().exists())) {
					super.approveSelection();
				}
				else {
					return;
				}
			}
		};
	/**
	 * The save chooser has no existence check. Saving code asks for confirmation itself when the
	 * chosen file already exists.
	 */
	protected JFileChooser fileSaveChooser = new JFileChooser(PROFILE_PATH);

	/** creates a new ProfilePanel, an abstract class */
	public ProfilePane() {
		try {
			jbInit();
		}
		catch (Exception excp) {
			excp.printStackTrace();
		}
	}

	/** initializes GUI components */
	private void jbInit() throws Exception {

		// lay components onto panel
		layoutComponents();

		// register actions
		// button - Load
		btnLoad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				loadProfile();  // invokes corresponding method
			}
		});

		// button - Save
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveProfile();  // invokes corresponding method
			}
		});

		// button - Start
		btnStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				start();  // invokes corresponding method
			}
		});

		// button - Schedule
		btnSchedule.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				schedule();  // invokes corresponding method
			}
		});

	}

	/** lays out GUI components onto panel */
	private void layoutComponents() throws Exception {

		setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 20, 3, true, false));
		setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		// Minimum and preferred size are both 690x561, so the layout is not asked to shrink the
		// pane below that.
		setMinimumSize(new Dimension(690, 561));
		setPreferredSize(new Dimension(690, 561));
		setDoubleBuffered(true);

		lblProfile.setFont(new Font("", Font.BOLD, 20));
		// add label to panel
		add(lblProfile);

		// set each button preferredSize to 100x27
		btnLoad.setPreferredSize(new Dimension(100, 27));
		btnSave.setPreferredSize(new Dimension(100, 27));
		btnStart.setPreferredSize(new Dimension(100, 27));
		btnSchedule.setPreferredSize(new Dimension(100, 27));

		// Load and Save sit on the WEST side of panelButtons, and Schedule and Start sit on the
		// EAST side.
		JPanel panelLoad = new JPanel();
		panelLoad.add(btnLoad);
		panelLoad.add(btnSave);
		panelButtons.add(panelLoad, BorderLayout.WEST);

		JPanel panelStart = new JPanel();
		panelStart.add(btnSchedule);
		panelStart.add(btnStart);
		panelButtons.add(panelStart, BorderLayout.EAST);

		// The button row is added right after the label. Subclasses add it again after their own
		// panels to move it to the bottom.
		add(panelButtons);

	}

	/** sets profile type */
	protected void setProfileLabel(String profileName) {
		lblProfile.setText(profileName);
	}

	/** verifies if selected devices in profile exist in data collection */
	protected void verifyProfileDevice(OperationProfile profile, String filename, FrameReport frameReport) throws Exception {

		// Membership is tested with contains, so a profile device is valid when it equals an
		// element of the loaded device list.
		Vector vDevice = DataCollectionManager.getDataCollection().getDeviceList();

		Vector vDeviceValid = new Vector();

		frameReport.appendInfo(rscMsg.getString("msg.verifyDeviceProfile"));

		for (int i = 0; i < profile.size(); i++) {
			try {
				// Example: a profile holding A and B when only A is loaded logs A as verified and
				// B as not found, and only A goes into the valid list.
				if (!vDevice.contains(profile.elementAt(i))) {
					throw new Exception(rscMsg.getString("err.deviceNotFound"));
				}
				else {
					vDeviceValid.addElement(profile.elementAt(i));
					frameReport.appendInfo(profile.elementAt(i).toString() + "\t" + rscMsg.getString("info.deviceVerified") + "\r\n\r\n");
				}
			}
			catch (Exception excp) {
				frameReport.appendError(profile.elementAt(i).toString() + ":\t" + excp.getMessage() + "\r\n\r\n");
			}
		}

		// The valid devices replace the current selection before refresh rebuilds the subclass's
		// device list.
		panelSelectDevice.setSelectedDevices(vDeviceValid);

		refresh();

	}

	/**
	 * refreshes PanelSelectDevice according to selected file,
	 * subclass implements the method
	 */
	abstract void refresh();

	/** checks if UI differs from corresponding device */
	abstract boolean isDirty() throws Exception;

	/** gets OperationProfile object */
	abstract OperationProfile getProfile() throws Exception;

	/** loads profile file */
	abstract void loadProfile();

	/** saves profile file */
	abstract void saveProfile();

	/** starts operation */
	abstract void start();

	/** schedules operation */
	abstract public void schedule();

	/** gets default button */
	public JButton getDefaultButton() {
		// The Start button is the one handed out as the default button.
		return btnStart;
	}
	
}
