/*
 * Builds a modal dialog for defining a network device and, on save, either adds a new device or
 * replaces the selected one through DataCollectionManager. The no-argument constructor puts it in
 * add mode; the other loads the fields from DataCollectionManager.getSelectedDevice(). The
 * retrieve button starts a SwingWorker that logs into the device and reads SNMP data to fill
 * family, model, serial number, system name, description and configuration file, then reloads the
 * group list for the found family. Save turns the fields into a Device with getDevice, validates
 * it, registers its group and stores it, then closes the dialog and calls morphTreeAction. A
 * loaded SNMP timeout or retry value that is not a usable number is shown by swapping that spinner
 * to a text list model, and stateChanged swaps it back to the numeric model on the first change.
 */
package gui.ati;

import com.fenvetec.Command;
import com.fenvetec.Device;
import com.fenvetec.DeviceInfoExtractor;
import com.fenvetec.L2DeviceInfoExtractor;
import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import gui.ati.rsc.GenMsgResources;
import gui.ati.rsc.GuiResources;
import gui.ati.util.SwingWorker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as a ChangeListener only for spinners that setSnmpTimeoutSpinnerModel or
 * setSnmpRetriesSpinnerModel switched to a list model.
 */
public class DialogDevice extends JDialog implements Command, ChangeListener {

	/**
	 * Static, so every dialog instance shares these lookups for captions, labels and messages.
	 */
	static final GuiResources rscGui = new GuiResources();
	static final GenMsgResources rscMsg = new GenMsgResources();

	private JPanel contentPane = new JPanel(new VerticalFlowLayout(
			VerticalFlowLayout.TOP, 5, 5, true, false));

	/**
	 * Supplies the length-limited documents that layoutComponents installs into the text fields
	 * and the group combo editor.
	 */
	UMTextDocument inputVerifier = new UMTextDocument();

	PanelIpAddress panelIpAddress = new PanelIpAddress();

	JTextField txtLogin = new JTextField(20);
	/**
	 * Maximum lengths handed to inputVerifier; SERIAL_NUMBER_LEN applies only to the layer-2
	 * retrieve path, while the SNMP path allows 16 characters.
	 */
	private static final int LOGIN_LEN = 50;
	private static final int GROUP_NAME_LEN = 32;
	JPasswordField txtPassword = new JPasswordField(20);
	private static final int PASSWORD_LEN = 50;
	JTextField txtSystemName = new JTextField(20);
	private static final int SYSTEM_NAME_LEN = 50;
	JTextArea txtSystemDescription = new JTextArea(2, 20);
	private static final int SYSTEM_DESCRIPTION_LEN = 255;
	JTextField txtSerialNumber = new JTextField(20);
	private static final int SERIAL_NUMBER_LEN = 8;

	private JButton btnCancel = new JButton(rscGui.getString("btnCancel"));
	private JButton btnSave = new JButton(rscGui.getString("btnSave"));

	/**
	 * Stays false unless the no-argument constructor sets it, and jbInit reads it to pick the save
	 * action, the button caption and whether to load the selected device.
	 */
	private boolean isAddDevice;

	JComboBox cmbGroup = new JComboBox();

	JTextField txtFamily = new JTextField(20);
	JTextField txtModel = new JTextField(20);

	JTextField txtConfigFile = new JTextField(20);
	/**
	 * Static and shared by every dialog; the override ignores an approve request unless the chosen
	 * file exists, so the chooser stays open on a typed name that doesn't exist.
	 */
	private static JFileChooser fileChooser = new JFileChooser() {
		public void approveSelection() {
			if (getSelectedFile() != null && getSelectedFile().exists())
				super.approveSelection();
		}
	};

	JTextField txtSnmpReadCommunity = new JTextField(20);
	private static int SNMP_READ_COMMUNITY_LENGTH = 50;
	/**
	 * Timeout runs 5 to 30 with default 20, retries 0 to 30 with default 3; stateChanged rebuilds
	 * models with these same bounds.
	 */
	JSpinner snmpTimeout = new JSpinner(new SpinnerNumberModel(new Integer(20), new Integer(5),
			new Integer(30), new Integer(1)));
	JSpinner snmpRetryCount = new JSpinner(new SpinnerNumberModel(new Integer(3), new Integer(0),
			new Integer(30), new Integer(1)));
	private JButton btnRetrieveInfo = new JButton(rscGui.getString("btnRetrieveInfo"));

	/**
	 * Remember which spinner was swapped to a list model so stateChanged can recognise its events;
	 * they stay null until a swap happens.
	 */
	private JSpinner snmpTimeoutSpinner;
	private JSpinner snmpRetriesSpinner;

	/**
	 * Edit mode: isAddDevice keeps its default false, so jbInit fills the fields from the selected
	 * device; an exception from jbInit is only printed and the dialog is still built.
	 */
	public DialogDevice(String deviceIdentifier) {
		super(FrameMain.getInstance(), DialogDevice.rscGui.getString("dd.edit"), true);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public DialogDevice() {
		super(FrameMain.getInstance(), DialogDevice.rscGui.getString("dd.add"), true);
		try {
			// Set before jbInit because jbInit branches on it.
			isAddDevice = true;
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Layout runs before setDevice because layoutComponents replaces each field's document with
	 * setDocument, which would discard any text loaded earlier.
	 */
	private void jbInit() throws Exception {
		this.setContentPane(contentPane);

		layoutComponents();

		btnRetrieveInfo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				retrieveDeviceInfo();
			}
		});

		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (isAddDevice)
					addDevice();
				else
					editDevice();
			}
		});

		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		if (isAddDevice) {
			btnSave.setText(rscGui.getString("btnAdd"));
		} else {
			setDevice(DataCollectionManager.getSelectedDevice());
			btnSave.setText(rscGui.getString("btnApply"));
		}
		// Pressing Enter anywhere in the dialog triggers Save, and with it add or edit.
		this.getRootPane().setDefaultButton(btnSave);
	}

	private void layoutComponents() throws Exception {

		txtSystemDescription.setLineWrap(true);
		txtSystemDescription.setWrapStyleWord(true);

		// A JTextArea normally inserts Tab characters; giving it plain Tab and Shift-Tab as
		// traversal keys lets the user leave the description field by keyboard.
		Set forwardTraversalKeys = new HashSet();
		forwardTraversalKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
		txtSystemDescription.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
				forwardTraversalKeys);
		Set backwardTraversalKeys = new HashSet();
		backwardTraversalKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK));
		txtSystemDescription.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
				backwardTraversalKeys);

		// Input Verifier
		txtSnmpReadCommunity.setDocument(inputVerifier.getStringDocument(
				SNMP_READ_COMMUNITY_LENGTH, true));
		txtLogin.setDocument(inputVerifier.getStringDocument(LOGIN_LEN, false));
		txtSystemName.setDocument(inputVerifier.getStringDocument(
				SYSTEM_NAME_LEN, true));
		txtSystemDescription.setDocument(inputVerifier.getStringDocument(
				SYSTEM_DESCRIPTION_LEN, true));
		txtPassword.setDocument(inputVerifier.getStringDocument(PASSWORD_LEN,
				false));
		// The configuration file name gets a file-name document limited to SYSTEM_DESCRIPTION_LEN
		// (255), and the editable group combo's editor field gets a 32-character document.
		txtConfigFile.setDocument(inputVerifier.getFileDocument(
				SYSTEM_DESCRIPTION_LEN, false));
		((JTextField) cmbGroup.getEditor().getEditorComponent()).setDocument(inputVerifier
				.getStringDocument(GROUP_NAME_LEN, true));

		// Set after the documents are installed, since setDocument drops existing text.
		txtSnmpReadCommunity.setText(rscGui.getString("defaultSnmpReadCommunity"));

		// SNMP and Telnet Parameters
		JPanel panelTelnetParam = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.TOP, 5, 5,
				true, false));
		panelTelnetParam.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		// Telnet
		panelTelnetParam.add(new DeviceDefPanel(this, rscGui.getString("dd.ipAddress.label"), panelIpAddress));
		panelTelnetParam.add(new DeviceDefPanel(this, rscGui.getString("dd.loginName.label"), txtLogin));
		panelTelnetParam.add(new DeviceDefPanel(this, rscGui.getString("dd.password.label"), txtPassword));
		contentPane.add(panelTelnetParam);

		JPanel panelSnmpParam = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.TOP, 5, 5,
				true, false));
		panelSnmpParam.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		// SNMP
		panelSnmpParam.add(new DeviceDefPanel(this, rscGui.getString("dd.snmpReadCommunity.label"),
				txtSnmpReadCommunity));
		panelSnmpParam.add(new DeviceDefPanel(this, rscGui.getString("dd.timeout.label"), snmpTimeout));
		panelSnmpParam.add(new DeviceDefPanel(this, rscGui.getString("dd.retries.label"), snmpRetryCount));
		contentPane.add(panelSnmpParam);

		// Device Info Panel
		JPanel panelRetrievedInfo = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.TOP, 5, 5,
				true, false));
		panelRetrievedInfo.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		// General Device Information
		txtFamily.setBackground(Color.lightGray); // Disable
		// Family, model and serial number cannot be typed; only the retrieve worker and setDevice
		// fill them.
		txtFamily.setEditable(false);
		panelRetrievedInfo
				.add(new DeviceDefPanel(this, rscGui.getString("dd.deviceFamily.label"), txtFamily));
		txtModel.setBackground(Color.lightGray); // Disable
		txtModel.setEditable(false);
		panelRetrievedInfo.add(new DeviceDefPanel(this, rscGui.getString("dd.deviceModel.label"), txtModel));
		txtSerialNumber.setBackground(Color.lightGray); // Disable
		txtSerialNumber.setEditable(false);
		panelRetrievedInfo.add(new DeviceDefPanel(this, rscGui.getString("dd.serialNumber.label"),
				txtSerialNumber));
		// group names may be typed in
		cmbGroup.setEditable(true);
		panelRetrievedInfo.add(new DeviceDefPanel(this, rscGui.getString("dd.deviceGroup.label"), cmbGroup));

		// Button Panel
		contentPane.add(panelRetrievedInfo);
		// The retrieve button is added to panelRetrievedInfo only at the end, so it appears below
		// the configuration file row.
		JPanel panelRetrieveButton = new JPanel();
		panelRetrieveButton.add(btnRetrieveInfo);

		JPanel retrieveButtonPane = new JPanel(new BorderLayout());
		retrieveButtonPane.add(panelRetrieveButton, BorderLayout.EAST);

		// System Information
		panelRetrievedInfo.add(new DeviceDefPanel(this, rscGui.getString("dd.systemName.label"), txtSystemName));
		JScrollPane scrollSystemDescription = new JScrollPane(txtSystemDescription,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		panelRetrievedInfo.add(new DeviceDefPanel(this, rscGui.getString("dd.systemDescription.label"), scrollSystemDescription));
		// Keeping the scrollbar out of focus lets Tab go from the description straight to the next
		// field.
		scrollSystemDescription.getVerticalScrollBar().setFocusable(false);
		// Configuration file

		fileChooser.resetChoosableFileFilters();
		// Only the .cfg filter is offered, with no accept-all option.
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setFileFilter(new UMFileFilter(".cfg"));

		JButton btnBrowseConfigFile = new JButton("...");
		btnBrowseConfigFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (fileChooser.showOpenDialog(FrameMain.getInstance()) == JFileChooser.APPROVE_OPTION) {
					// Only the file name is kept, not its directory path.
					txtConfigFile.setText(fileChooser.getSelectedFile().getName());
				}
			}
		});

		DeviceDefPanel configDefPanel = new DeviceDefPanel(this, rscGui
				.getString("dd.configurationFile.label"), txtConfigFile);
		configDefPanel.add(btnBrowseConfigFile);
		panelRetrievedInfo.add(configDefPanel);

		contentPane.add(panelRetrievedInfo);
		contentPane.add(new JLabel(rscGui.getString("dd.note.label")));

		panelRetrievedInfo.add(retrieveButtonPane);

		JPanel panelButtons = new JPanel();
		// Save and Cancel get the same fixed size so they line up.
		btnSave.setPreferredSize(new Dimension(80, 27));
		panelButtons.add(btnSave);
		btnCancel.setPreferredSize(new Dimension(80, 27));
		panelButtons.add(btnCancel);
		JPanel buttonPane = new JPanel(new BorderLayout());
		buttonPane.add(panelButtons, BorderLayout.WEST);

		contentPane.add(buttonPane);

		// Packing before setResizable and centering sizes the dialog to its contents first, then
		// fixes that size.
		pack();
		setResizable(false);
		FrameMain.getInstance().centerWindow(this);
	}

	/**
	 * Copies every field into a new Device. The password is read from its char array into a
	 * String. A null combo selection makes toString throw, which the catch turns into an empty
	 * group. A spinner still holding a list model returns a String, so the Integer cast throws
	 * ClassCastException and the value is stored through the L2 setter as text instead.
	 */
	private Device getDevice() throws Exception {
		Device newDevice = new Device();

		newDevice.setIPAddress(panelIpAddress.toString());
		newDevice.setLoginName(txtLogin.getText());
		newDevice.setPassword(new String(txtPassword.getPassword()));
		newDevice.setSystemName(txtSystemName.getText());
		newDevice.setSystemDescription(txtSystemDescription.getText());
		newDevice.setModelName(txtModel.getText());
		newDevice.setSerialNumber(txtSerialNumber.getText());
		newDevice.setAssignedConfig(txtConfigFile.getText());
		try {
			if (cmbGroup.getItemCount() > 0) {
				newDevice.setGroup(cmbGroup.getSelectedItem().toString());
			} else {
				newDevice.setGroup(cmbGroup.getSelectedItem().toString());
			}
		} catch (Exception Ex) {
			newDevice.setGroup("");
		}
		newDevice.setFamily(txtFamily.getText());
		newDevice.setSnmpReadCommunity(txtSnmpReadCommunity.getText());
		try {
			newDevice.setSnmpTimeout((Integer) snmpTimeout.getValue());
		} catch (ClassCastException classEx) {
			newDevice.setL2SnmpTimeout(snmpTimeout.getValue().toString());
		}
		try {
			newDevice.setSnmpRetries((Integer) snmpRetryCount.getValue());
		} catch (ClassCastException classEx) {
			newDevice.setL2SnmpRetries(snmpRetryCount.getValue().toString());
		}
		return newDevice;
	}

	/**
	 * Family is set before updateGroup because updateGroup lists the groups for the text in
	 * txtFamily; the selection is then DataCollectionManager.getSelectedGroup(), not the device's
	 * own group.
	 */
	private void setDevice(Device device) throws Exception {
		txtFamily.setText(device.getFamily());
		txtModel.setText(device.getModelName());
		updateGroup();
		cmbGroup.setSelectedItem(DataCollectionManager.getSelectedGroup());

		panelIpAddress.setIpAddress(device.getIPAddress());
		txtLogin.setText(device.getLoginName());
		txtPassword.setText(device.getPassword());
		txtSystemName.setText(device.getSystemName());
		txtSystemDescription.setText(device.getSystemDescription());
		txtSerialNumber.setText(device.getSerialNumber());
		txtConfigFile.setText(device.getAssignedConfig());
		txtSnmpReadCommunity.setText(device.getSnmpReadCommunity());
		// A number model rejects a null value with IllegalArgumentException, and a negative
		// timeout also means the real value is the L2 string; both cases show that string in a
		// list model, with null shown as an empty entry.
		try {
			snmpTimeout.setValue(device.getSnmpTimeout());
			if (device.getSnmpTimeout().intValue() < 0)
				setSnmpTimeoutSpinnerModel(snmpTimeout, device.getL2SnmpTimeout());
		} catch (IllegalArgumentException IAE) {
			String l2TimeoutParam = device.getL2SnmpTimeout();
			if (l2TimeoutParam == null)
				l2TimeoutParam = "";
			setSnmpTimeoutSpinnerModel(snmpTimeout, l2TimeoutParam);
		}

		try {
			// Same rule as the timeout: a null or negative retry count switches to the L2 string.
			snmpRetryCount.setValue(device.getSnmpRetries());
			if (device.getSnmpRetries().intValue() < 0)
				setSnmpRetriesSpinnerModel(snmpRetryCount, device.getL2SnmpRetries());
		} catch (IllegalArgumentException IAE) {
			String l2RetriesParam = device.getL2SnmpRetries();
			if (l2RetriesParam == null)
				l2RetriesParam = "";
			setSnmpRetriesSpinnerModel(snmpRetryCount, l2RetriesParam);
		}
	}

	/**
	 * The value is placed between "1" and "2" so either arrow moves off it. setValue runs before
	 * the listener is added, so loading the value doesn't trigger stateChanged. Example: value ""
	 * gives the list {"1", "", "2"}; pressing up selects "2", fires stateChanged, and the spinner
	 * returns to the number model showing 20.
	 */
	private void setSnmpTimeoutSpinnerModel(JSpinner snmpTimeoutSpinner, String timeoutValue) {
		this.snmpTimeoutSpinner = snmpTimeoutSpinner;
		String[] snmpTimeoutObject = { "1", timeoutValue, "2" };
		snmpTimeoutSpinner.setModel(new SpinnerListModel(snmpTimeoutObject));
		snmpTimeoutSpinner.setValue(timeoutValue);
		snmpTimeoutSpinner.addChangeListener(this);
	}

	/**
	 * Same scheme as the timeout spinner; a change returns it to the number model showing 3.
	 */
	private void setSnmpRetriesSpinnerModel(JSpinner snmpRetriesSpinner, String retriesValue) {
		this.snmpRetriesSpinner = snmpRetriesSpinner;
		String[] snmpRetriesObject = { "1", retriesValue, "2" };
		snmpRetriesSpinner.setModel(new SpinnerListModel(snmpRetriesObject));
		snmpRetriesSpinner.setValue(retriesValue);
		snmpRetriesSpinner.addChangeListener(this);
	}

	/**
	 * Only a spinner still on a SpinnerListModel is reset, so later changes on the numeric model
	 * pass through untouched; the reset value is always the default (20 or 3), whichever arrow was
	 * pressed.
	 */
	public void stateChanged(ChangeEvent e) {
		Object obj = e.getSource();
		if (obj == snmpTimeoutSpinner) {
			if (snmpTimeoutSpinner.getModel() instanceof SpinnerListModel) {
				snmpTimeoutSpinner.setModel(new SpinnerNumberModel(new Integer(20), new Integer(5),
						new Integer(30), new Integer(1)));
			}
		} else if (obj == snmpRetriesSpinner) {
			if (snmpRetriesSpinner.getModel() instanceof SpinnerListModel) {
				snmpRetriesSpinner.setModel(new SpinnerNumberModel(new Integer(3), new Integer(0),
						new Integer(30), new Integer(1)));
			}
		}
	}

	/**
	 * Picks the layer-2 or the standard validator by family. Any error keeps the dialog open and
	 * shows all messages joined by blank lines. A failure in addGroup is ignored so the device is
	 * still added. Any exception is shown with its message and the dialog stays open.
	 */
	private void addDevice() {
		try {
			Device device = getDevice();
			String errors[] = null;
			if (DataCollectionManager.isLayer2Family(device.getFamily())) {
				errors = DataCollectionManager.validateL2Device(device, true);
			} else {
				errors = DataCollectionManager.validateDevice(device, true);
			}

			if (errors.length != 0) {
				String strError = new String();
				for (int i = 0; i < errors.length; i++) {
					strError += errors[i] + "\r\n\r\n";
				}
				JOptionPane.showMessageDialog(FrameMain.getInstance(), strError, rscMsg
						.getString("title.error"), JOptionPane.ERROR_MESSAGE);
			} else {
				try {
					DataCollectionManager.addGroup(device.getFamily(), device.getGroup());
				} catch (Exception E) {
				}

				DataCollectionManager.addDevice(device);
				dispose();
				UMActions.getInstance().morphTreeAction();
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(FrameMain.getInstance(), e.getMessage(), rscMsg
					.getString("title.error"), JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the selected device with the one built from the fields, after validation and a
	 * choice about its audit trail.
	 */
	private void editDevice() {
		try {
			Device oldDevice = DataCollectionManager.getSelectedDevice();
			Device newDevice = getDevice();

			String[] errors = null;
			// A serial of "N/A" or empty marks a layer-2 device, since the layer-2 retrieve path
			// writes "N/A"; any other serial uses the standard validator.
			if (!newDevice.getSerialNumber().equals("N/A") && !newDevice.getSerialNumber().equals("")) {
				errors = DataCollectionManager.validateDevice(newDevice, true);
			} else {
				errors = DataCollectionManager.validateL2Device(newDevice, true);
			}

			// When editing, a lone err.deviceNotSupported message is tolerated; any other error
			// set blocks the save.
			if (errors.length != 0
					&& !(errors.length == 1 && errors[0].compareTo(rscMsg.getString("err.deviceNotSupported")) == 0)) {
				String strError = new String();
				for (int i = 0; i < errors.length; i++) {
					strError += errors[i] + "\r\n\r\n";
				}
				JOptionPane.showMessageDialog(FrameMain.getInstance(), strError, rscMsg.getString("title.error"),
						JOptionPane.ERROR_MESSAGE);
			} else {
				// if the device changed, ask whether to clear its audit trail
				if (!oldDevice.toString().equals(newDevice.toString())) {
					int ans = JOptionPane.showConfirmDialog(FrameMain.getInstance(), rscMsg
							.getString("msg.clearDeviceAudit"), rscMsg.getString("title.confirm"),
							JOptionPane.YES_NO_CANCEL_OPTION);
					if (ans == JOptionPane.NO_OPTION) {
						// keep the existing audit trail
						newDevice.setAuditTrail(oldDevice.getAuditTrails());
						newDevice.setLastTrailMap(oldDevice.getLastTrailMap());
					} else if (ans == JOptionPane.CANCEL_OPTION || ans == JOptionPane.CLOSED_OPTION) {
						return;
					}
				} else {
					newDevice.setAuditTrail(oldDevice.getAuditTrails());
					newDevice.setLastTrailMap(oldDevice.getLastTrailMap());
				}

				// add group
				try {
					DataCollectionManager.addGroup(newDevice.getFamily(), newDevice.getGroup());
				} catch (Exception E) {
				}

				// The family text and the combo's current selection are passed alongside both
				// devices.
				DataCollectionManager.editSelectedDevice(newDevice, oldDevice, txtFamily.getText(),
						cmbGroup.getSelectedItem().toString());
				dispose();
				UMActions.getInstance().morphTreeAction();
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(FrameMain.getInstance(), e.getMessage(), rscMsg
					.getString("title.error"), JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the currently selected device and refreshes the tree; failures are only printed.
	 */
	private void deleteDevice() {
		try {
			DataCollectionManager.deleteSelectedDevice();
			UMActions.getInstance().morphTreeAction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the combo from the groups of the family currently in txtFamily; removeAllItems also
	 * clears the typed or selected group. On an exception the trace is printed and the combo may
	 * be left empty.
	 */
	final void updateGroup() {
		try {
			String strFamily = txtFamily.getText();
			Object[] groups = DataCollectionManager.getGroups(strFamily);
			cmbGroup.removeAllItems();
			// With no known groups, one empty entry is added so the editable combo has an item.
			if (groups.length > 0) {
				for (int i = 0; i < groups.length; i++) {
					cmbGroup.addItem(groups[i].toString());
				}
			} else {
				cmbGroup.addItem(new String(""));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void retrieveDeviceInfo() {
		// checked exceptions from setting up the worker are rethrown unchecked
		try {
			SwingWorker threadAction = new SwingWorker() {
				// Created when the worker is built, with the IP address shown at that moment; the
				// SNMP path and getDeviceModel use it, and the finally block in construct
				// disconnects it.
				DialogWait waitDialog = DialogWait.getInstance(FrameMain.getInstance());
				DeviceInfoExtractor deviceInfoExtractor = new DeviceInfoExtractor(panelIpAddress.toString());

				// Message shown by finished; null means success. The local error declared inside
				// construct shadows it, so only the catch block at the end assigns this field.
				String error;

				public synchronized Object construct() {
					try {
						waitDialog.setMessage(rscGui.getString("WaitDialog.Message"));
						waitDialog.start();

						// Retrieved fields are cleared first so a failed query leaves nothing
						// stale behind.
						txtFamily.setText("");
						txtModel.setText("");
						txtSerialNumber.setText("");
						cmbGroup.setName("");
						StringBuffer errorBuffer = new StringBuffer();
						String error = DataCollectionManager.validateDeviceIpAddress(panelIpAddress.toString());
						if (error.length() > 0) {
							errorBuffer.append(error + "\r\n\r\n");
						}
						error = DataCollectionManager.validateDeviceLogin(txtLogin.getText());
						if (error.length() > 0) {
							errorBuffer.append(error + "\r\n\r\n");
						}

						// IP address and login are both checked before any connection, and all
						// their messages are reported together.
						if (errorBuffer.length() > 0) {
							throw new Exception(errorBuffer.toString());
						}

						// The layer-2 query runs first: a non-empty model string selects the
						// layer-2 path, an empty one falls through to the SNMP path.
						L2DeviceInfoExtractor l2Extractor = new L2DeviceInfoExtractor(panelIpAddress
								.toString());
						String deviceModel = l2Extractor.parseLayer2DeviceModel(l2Extractor
								.getLayer2DeviceModel(txtLogin.getText(), new String(txtPassword
										.getPassword())));
						// setFor8400 is switched on when the model text contains "AT-84".
						l2Extractor.setFor8400(deviceModel.indexOf("AT-84") >= 0);
						if (deviceModel.length() != 0) {
							String deviceFamily = l2Extractor.getLayer2Family(deviceModel);
							// An empty family means the model is not supported, and the family
							// "stacked" gets its own error.
							if (deviceFamily.length() == 0)
								throw new Exception(
										rscMsg.getString("err.deviceNotSupported"));
							else if (deviceFamily.equals("stacked")) {
								throw new Exception(rscMsg.getString("err.deviceOnStackMode"));
							}

							txtModel.setText(deviceModel);
							txtFamily.setText(l2Extractor.getLayer2Family(deviceModel));

							// The serial is set to "N/A", which editDevice later uses to choose
							// layer-2 validation.
							txtSerialNumber
									.setDocument(inputVerifier.getStringDocument(SERIAL_NUMBER_LEN,
											false));
							txtSerialNumber.setText("N/A");

							// If the family is not in isL2Family's list, the description is read
							// over SNMP with the fixed community "public", timeout 20 and 3
							// retries, not the dialog's values. Models containing "8000S" take
							// their description from sysObj[2] instead of getSysDesc.
							if (!isL2Family()) {
								DeviceInfoExtractor deviceInfoExtractor = new DeviceInfoExtractor(
										panelIpAddress.toString());

								deviceInfoExtractor.connect("public", 20, 3);
								try {
									// get system Description
									txtSystemDescription.setText(deviceInfoExtractor
											.getDeviceDescription());
								} finally {
									deviceInfoExtractor.disconnect();
								}
							} else if (deviceModel.indexOf("8000S") < 0) {
								String strSysDesc = l2Extractor.getSysDesc(txtLogin.getText(),
										new String(txtPassword.getPassword()));
								txtSystemDescription.setText(strSysDesc);
							}
							// Element 0 is used as the system name and element 1 as the
							// configuration file name.
							String[] sysObj = l2Extractor.getSysInfo(txtLogin.getText(),
									new String(txtPassword.getPassword()));
							txtSystemName.setText(sysObj[0]);
							txtConfigFile.setText(sysObj[1]);
							if (deviceModel.indexOf("8000S") >= 0) {
								txtSystemDescription.setText(sysObj[2]);
							}
							updateGroup();
						} else {
							// The read community is checked only on this SNMP path.
							error = DataCollectionManager.validateDeviceSnmpReadCommunity(txtSnmpReadCommunity.getText());
							if (error.length() > 0) {
								errorBuffer.append(error + "\r\n\r\n");
							}

							if (errorBuffer.length() > 0) {
								throw new Exception(errorBuffer.toString());
							}
							deviceInfoExtractor.connect();

							// The community is escaped by convertString before it goes to the
							// extractor.
							String strSnmpCommunity = convertString(txtSnmpReadCommunity.getText());

							// login
							try {
								deviceInfoExtractor.login(txtLogin.getText(), new String(txtPassword.getPassword()));

							} catch (Exception e) {
								if (e.getMessage().indexOf("Invalid Login Name or Password.") >= 0){
									throw e;
								}
								getDeviceModel();
								if (txtModel.getText().length()==0)
									throw new Exception(rscMsg.getString("err.deviceNotSupported"));
								throw e;
							}

							deviceInfoExtractor.setSnmpProperties(strSnmpCommunity);
							// enable the SNMP agent and community if needed
							if (!deviceInfoExtractor.isSnmpAgentEnabled()) {
								deviceInfoExtractor.enableSnmp(true);
							}
							if (!deviceInfoExtractor.isSnmpCommunityEnabled()) {
								deviceInfoExtractor.enableSnmpCommunity(strSnmpCommunity, true);
							}

							// Fills model and family from the SNMP object identifier.
							getDeviceModel();

							txtSerialNumber.setDocument(inputVerifier.getStringDocument(16, false));
							txtSerialNumber.setText(deviceInfoExtractor.getSerial());
							txtSystemDescription.setText(deviceInfoExtractor.getDeviceDescription());

							// restore the SNMP settings
							if (!deviceInfoExtractor.isSnmpAgentEnabled()) {
								deviceInfoExtractor.enableSnmp(false);
							}
							if (!deviceInfoExtractor.isSnmpCommunityEnabled()) {
								deviceInfoExtractor.enableSnmpCommunity(strSnmpCommunity, false);
							}

							// remove Snmp Community if not exist
							if (!deviceInfoExtractor.isSnmpCommunityExist()) {
								deviceInfoExtractor.destroySnmpCommunity(strSnmpCommunity);
							}

							String[] sysObj = deviceInfoExtractor.getSysInfo();
							txtSystemName.setText(sysObj[0]);
							txtConfigFile.setText(sysObj[1]);
							updateGroup();

							// Reaching here with no model means no known model identifier matched.
							if (txtModel.getText().length()==0)
								throw new Exception(rscMsg.getString("err.deviceNotSupported"));
						}
					} catch (Exception exception) {
						// Clearing the fields again keeps partial results from being saved after a
						// failure.
						error = exception.getMessage();
						txtFamily.setText("");
						txtModel.setText("");
						txtSerialNumber.setText("");
						cmbGroup.setName("");
						exception.printStackTrace();
					} finally {
						// Returning from finally discards any exception thrown in it, so construct
						// always yields null.
						deviceInfoExtractor.disconnect();
						return null;
					}
				}

				// Case-insensitive exact match of txtFamily against the ten listed family names;
				// an exception is printed and gives false.
				private boolean isL2Family(){
					boolean isL2Family = false;
					final String[] layer2Family = new String[] {
							"AT-8000", "AT-8000/8POE",
							"AT-8000S", "AT-8300GB",
							"AT-8400", "AT-8500",
							"AT-9000","AT-9400",
							"AT-9410GB", "AT-9700"};
					try {
						for (int index = 0; index < layer2Family.length; index++) {
							if (txtFamily.getText().equalsIgnoreCase(layer2Family[index]))
								isL2Family = true;
						}
					} catch (Exception eX) {
						eX.printStackTrace();
					}
					return isL2Family;
				}

				// Connects with the dialog's community, timeout and retries; parseInt on the
				// value's text works for both Integer and numeric list values, and a non-numeric
				// one ends in err.getModel. Models and model identifiers are matched by index. For
				// any object identifier other than "at-Rapier48" the index whose identifier equals
				// it is chosen; for "at-Rapier48" the first model whose name appears in the device
				// description, ignoring case, is chosen. With no match the fields are left as they
				// were. Any exception is rethrown as err.getModel.
				public void getDeviceModel() throws Exception {
					try {
						deviceInfoExtractor.connect(txtSnmpReadCommunity.getText(),
								Integer.parseInt(snmpTimeout.getValue().toString()),
								Integer.parseInt(snmpRetryCount.getValue().toString()));

						String sysOid = deviceInfoExtractor.getObjectIdentifier();
						String[] families = DataCollectionManager.getAllFamilies();

						for (int familyCtr = 0; familyCtr < families.length; familyCtr++) {
							Object[] models = DataCollectionManager.getModels(families[familyCtr]);
							Vector modelIds = DataCollectionManager.getModelIdentifier(families[familyCtr]);
							for (int modelCtr = 0; modelCtr < modelIds.size(); modelCtr++) {
								if (modelIds.contains(sysOid)) {
									String sysDesc = deviceInfoExtractor.getDeviceDescription();
									if (!(!sysOid.equals("at-Rapier48") && sysOid
											.equals(modelIds.elementAt(modelCtr)))) {
										if (!(sysOid.equals("at-Rapier48") && sysDesc.toUpperCase().indexOf(
												models[modelCtr].toString().toUpperCase()) >= 0)) {
											continue;
										}
									}
									txtModel.setText(models[modelCtr].toString());
									txtFamily.setText(families[familyCtr]);
									return;
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();

						throw new Exception(rscMsg.getString("err.getModel"));
					}
				}

				// Waits 100 ms before stopping the wait dialog, then shows the stored error if
				// there is one.
				public void finished() {
					try {
						Thread.sleep(100);
					} catch (InterruptedException ex) {
					}

					waitDialog.stop();
					if (error != null) {
						JOptionPane.showMessageDialog(FrameMain.getInstance(), error, rscGui
								.getString("dialog.error"), JOptionPane.ERROR_MESSAGE);
					}
				}
			};
			// Returns at once; the results arrive through construct and finished.
			threadAction.start();
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Puts a backslash before each backslash and each '$'. Example: a$b\c becomes a\$b\\c, where
	 * 'a' passes through, '$' gains a leading backslash, and '\' is doubled. An empty string gives
	 * an empty string.
	 */
	static String convertString(String str) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char aChar = str.charAt(i);
			if (aChar == '\\') {
				buffer.append(aChar);
			} else if (aChar == '$') {
				buffer.append('\\');
			}
			buffer.append(aChar);
		}
		return buffer.toString();
	}

	/**
	 * The unchecked cast to T is erased at runtime, so the original Throwable is thrown unchanged
	 * and unwrapped; the RuntimeException return type only lets callers write throw rethrow(...)
	 * so the compiler treats that statement as ending the method.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * One form row: a 150 by 27 label followed by the component, so every row's fields line up in
	 * one column; a null component gives a label-only row.
	 */
	static class DeviceDefPanel extends JPanel {
		private final DialogDevice dialog;

		DeviceDefPanel(final DialogDevice dialog, String labelCaption, JComponent c) {
			this.dialog = dialog;
			this.setLayout(new BoxLayout2());
			JLabel label = new JLabel(labelCaption);
			label.setPreferredSize(new Dimension(150, 27));
			add(label);
			if (c != null) {
				add(c);
			}
		}
	}
}
