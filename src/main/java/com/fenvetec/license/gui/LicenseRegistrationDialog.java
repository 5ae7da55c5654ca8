/*
 * Shows a modal dialog listing at most one license row (key and description) read from the shared
 * AtpAuthentication object, with toolbar buttons to add, edit or delete it. The constructor builds
 * and shows the dialog in one step; setVisible(true) at the end of layoutComponents blocks until
 * the dialog is closed. Add, Edit and a double click open InputLicenseDialog, which writes the key
 * through AtpAuthentication. On success, updateData rereads that state, refills the table and
 * resets the buttons through enableControl.
 */
package com.fenvetec.license.gui;

import com.fenvetec.license.AtpAuthentication;
import com.fenvetec.license.Res;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class LicenseRegistrationDialog extends javax.swing.JDialog {
	private AtpAuthentication atpAuth = null;
	private boolean validKeyAdded = false;
	private boolean validKeyRemove = false;
	private String licenseStr = "";
	private String descriptionStr = "";
	/**
	 * Table coordinates used by updateTable: the single row is 0, the key goes in column 0 and the
	 * description in column 1.
	 */
	private final int FIRST_ROW = 0;
	private final int LICENSE_COL = 0;
	private final int DESC_COL = 1;
	/**
	 * Both bundles are resolved once per class by base name: ResGui supplies labels and tooltips,
	 * and Res supplies the delete confirmation title.
	 */
	private static ResourceBundle res = ResGui.getBundle("com.fenvetec.license.gui.ResGui");
	private static ResourceBundle resMsg = Res.getBundle("com.fenvetec.license.Res");
	private JTable	 	tblLicense = new JTable();
	private DefaultTableModel tblModel;
	/**
	 * Icons are loaded from the images folder next to this class in the same package.
	 */
	private JButton	btnAdd = new JButton(new ImageIcon(LicenseRegistrationDialog.class.getResource("images/add.gif")));
	private JButton	btnEdit = new JButton(new ImageIcon(LicenseRegistrationDialog.class.getResource("images/edit.gif")));
	private JButton	btnDelete = new JButton(new ImageIcon(LicenseRegistrationDialog.class.getResource("images/remove.gif")));
	private JButton	btnClose = new JButton(res.getString("LicenseRegistrationDialog.Close"));
	private JFrame	parent;

	public LicenseRegistrationDialog(JFrame parent, AtpAuthentication atpAuth) {
		// Modal with the given frame as owner, so the frame gets no input while this dialog is
		// shown.
		super(parent, res.getString("LicenseRegistrationDialog.Title"), true);
		this.atpAuth = atpAuth;
		this.parent = parent;
		try {
			layoutComponents();
		} catch( Exception eX ) {
			eX.printStackTrace();
		}
	}

	/**
	 * Set up GUI components and layout
	 */
	private void layoutComponents() throws Exception {
		// The model must exist before updateData runs, because updateData writes into it through
		// updateTable.
		initializeLicenseTable(); //Initilaize DefaultTableModel
		updateData();
		tblLicense.setModel( tblModel );
 		tblLicense.setRowSelectionAllowed( true );
 		tblLicense.setColumnSelectionAllowed( false );
		tblLicense.setPreferredScrollableViewportSize( new Dimension( 400, 86 ) );
		tblLicense.getTableHeader().setReorderingAllowed( false );
		tblLicense.getTableHeader().setResizingAllowed( true );
		// Tells whether or not this selection model can only have a single selection
		tblLicense.getSelectionModel().setSelectionMode( DefaultListSelectionModel.SINGLE_SELECTION );
		// Each selection change reruns enableControl, which may itself select row 0 again when a
		// license entry exists.
		tblLicense.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Enable or disable the buttons as required.
				enableControl();	
			}
		});
		// Both constructor arguments are this dialog; the adapter forwards clicks to
		// licenseTbl_mouseClicked.
		tblLicense.addMouseListener( new tblLicense_mouseAdapter( this, this ) );
		tblModel.addTableModelListener( tblLicense );
		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout( new BorderLayout() );

		JToolBar toolBar = new JToolBar();
		addButtons( toolBar );
		JPanel buttonPane = new JPanel( new BorderLayout() );
		JPanel closeButtonPane = new JPanel();
		closeButtonPane.add( btnClose );
		buttonPane.add( closeButtonPane, BorderLayout.EAST );
		contentPane.add(toolBar, BorderLayout.NORTH);
		contentPane.add( buttonPane, BorderLayout.SOUTH );
		contentPane.add( new JScrollPane( tblLicense ), BorderLayout.CENTER );
		pack();
		contentPane.setMinimumSize( contentPane.getPreferredSize() );
        	setContentPane(contentPane);
		// Width and height are capped at the screen size so the centring offsets never go
		// negative. For example, a 500x200 dialog on a 1920x1080 screen is placed at (710, 440).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int dialogHeight = getHeight();
		if ( dialogHeight > screenSize.height ){
			 dialogHeight = screenSize.height;
		}
		int dialogWidth = getWidth();
		if ( dialogWidth > screenSize.width ){
			 dialogWidth = screenSize.width;
		}
		this.setLocation( 	(screenSize.width - dialogWidth) / 2,
                           		(screenSize.height - dialogHeight) / 2  );
		// The dialog is modal, so this call blocks and the constructor returns only after the user
		// closes it.
		this.setVisible(true);
	}

	/**
	 * Puts Add, Delete and Edit on the toolbar in that order. The Close button is only wired here;
	 * layoutComponents places it.
	 */
	protected void addButtons( JToolBar toolBar ) {
		btnAdd.setToolTipText( res.getString("LicenseRegistrationDialog.Add") );
		btnAdd.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) { addLicense(); }
		});
		toolBar.add(btnAdd);

		btnDelete.setToolTipText( res.getString("LicenseRegistrationDialog.Delete") );
		btnDelete.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) { removeLicense(); }
		});
		toolBar.add(btnDelete);

		btnEdit.setToolTipText( res.getString("LicenseRegistrationDialog.Edit") );
		btnEdit.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) { editLicense(); }
		});
		toolBar.add(btnEdit);

		// Init close button.
		btnClose.setToolTipText(res.getString("LicenseRegistrationDialog.Close"));
		btnClose.addActionListener(new ActionListener() {
			// Disposing ends the blocking setVisible call in layoutComponents.
			public void actionPerformed( ActionEvent e ) { dispose() ; }
		});
	}

	/**
	 * Get update information from AtpAuthentication instance and update Interface.
	*/
	public void updateData() {
		// Key and description are first reset to empty, then filled from AtpAuthentication. A demo
		// license gets the 60 or 90 day text; any other demo period leaves the description empty.
		// For example, a demo with period 90 that has an entry shows its key with "Demo License
		// Key (90)".
		boolean bIsDemoLicense = atpAuth.isDemoLicense();
		int nDemoPeriod = 0;
		int row = 0;
		setDescription("");
		setLicenseKey("");

		if(  bIsDemoLicense ) {
			nDemoPeriod = atpAuth.getDemoPeriod();

 			if( nDemoPeriod == 60 ) {
 				setDescription(res.getString("LicenseRegistrationDialog.60DayDemo"));
			}

			if( nDemoPeriod == 90 ) {
 				setDescription(res.getString("LicenseRegistrationDialog.90DayDemo")); 
			}
		}

		// A row is shown when the license is activated or has an entry; a non-demo license then
		// gets the standard description.
		if( atpAuth.isActivated() || atpAuth.hasLicenseEntry() ) {
			row = 1;
			atpAuth.getLicenseKey();
			// Requires getLicenseKey() to return a non-null key whenever either condition above
			// holds.
			setLicenseKey(atpAuth.getLicenseKey().getLicenseString());

			if( !bIsDemoLicense ) {
				setDescription( res.getString("LicenseRegistrationDialog.StandardKey") );
			}
		}
		// The table shows one row or none. enableControl decides button states from
		// hasLicenseEntry, not from this row count.
		updateTable(row);
		enableControl();
	}

	/**
	 * Initilaize TableModel.
	 */
	private void initializeLicenseTable() {
		String[] columnNames = { res.getString("LicenseRegistrationDialog.LicenseKey"),
								 res.getString("LicenseRegistrationDialog.Desc")
								};
		// Cells are read-only, so the table changes only through updateTable.
		tblModel = new DefaultTableModel (columnNames, 0)
		{
			public boolean isCellEditable(int x, int y)
			{
				return false;
			}
		};
	}

	/*
	 * Update table with license data; row is the number of rows to show
	 */
	private void updateTable(int  row) {
		// Clearing first drops the old row, so any value other than 1 leaves the table empty.
		tblModel.setRowCount(0);
		if( row == 1 ) {
			tblModel.setRowCount(1);
			tblModel.setValueAt( getLicenseKey(), FIRST_ROW, LICENSE_COL );
			tblModel.setValueAt( getDescription(), FIRST_ROW, DESC_COL );
		}
	}

	/**
	 * Add a new License.
	 */
	public void addLicense() {
		// InputLicenseDialog is modal and shows itself from its constructor, so getLicensOk is
		// read only after the user is done. The current key prefills its field.
		InputLicenseDialog input = new InputLicenseDialog(this, atpAuth, getLicenseKey());
		// On success the input dialog was only hidden, so it is disposed here after the refresh.
		// Cancel had already disposed it.
		if( input.getLicensOk() ) {
			updateData();
			input.closeDialog();
		}
	}

	/**
	 * Edit an existing License entry.
	 */
	public void editLicense() {
		// Same flow as addLicense, including the prefilled current key.
		InputLicenseDialog input = new InputLicenseDialog(this, atpAuth, getLicenseKey());
		if( input.getLicensOk() ) {
			updateData();
			input.closeDialog();
		}
	}

	/**
	 * Remove the License entry
	 */
	public void removeLicense() {
		String msg = res.getString("LicenseRegistrationDialog.RemoveSerialMsg");
		String title = resMsg.getString("AtpAuthentication.Message.Title");
		atpAuth.getAppName();

		int answer = JOptionPane.showConfirmDialog(this, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		// Only YES removes the key; NO or closing the confirmation leaves everything unchanged.
		if ( answer == JOptionPane.YES_OPTION ) {
			// The table is refreshed only when removeSN reports success; otherwise the old row
			// stays.
			if( atpAuth.removeSN() ) {
				updateData();
			}
		}
    	}

	/**
	 * Enables/Disables the various buttons on the dialog box.
	 */
	void enableControl() {
		// With no license entry, only Add is usable. With an entry, Add is disabled, so a key can
		// be changed only through Edit or Delete, and row 0 is selected so those two buttons
		// become usable.
		boolean isEmpty = atpAuth.hasLicenseEntry() != true;

		if( isEmpty ) {
			btnAdd.setEnabled( true );
			btnEdit.setEnabled( false );
			btnDelete.setEnabled( false );
		} else {
			try {
				// The cast assumes the table keeps its default selection model. Any exception is
				// printed, and the buttons are still set from the current selection.
				DefaultListSelectionModel oSelectModel = (DefaultListSelectionModel)tblLicense.getSelectionModel();
				if(oSelectModel != null) oSelectModel.setSelectionInterval(0,0);
			} catch (Exception eX) {
				eX.printStackTrace();
			}
			// Selection mode is single, so Edit and Delete depend on whether the one row is
			// selected.
			boolean isSelected = tblLicense.getSelectedRowCount() == 1;
			btnAdd.setEnabled( false );
			btnEdit.setEnabled( isSelected );
			btnDelete.setEnabled( isSelected );
		}
	}

	/**
	* Sets the license description
	*/
	private void setDescription( String descriptionStr ) {
		this.descriptionStr = descriptionStr;
	}

	/**
	* Sets the license key
	*/
	private void setLicenseKey( String licenseStr ) {
		this.licenseStr = licenseStr;
	}

	/**
	 * get the license description
	 *return	descriptionStr
	 */
	private String getDescription(){
		return descriptionStr;
	}

	/**
	 * get the license key
	 * return licenseStr
	 */
	private String getLicenseKey(){
		return licenseStr;
	}

	/**
	 * Forwards every mouse click on the table to licenseTbl_mouseClicked of registrationDialog.
	 */
	static class tblLicense_mouseAdapter extends java.awt.event.MouseAdapter {
		LicenseRegistrationDialog registrationDialog;
		private final LicenseRegistrationDialog owner;

		tblLicense_mouseAdapter( LicenseRegistrationDialog owner, LicenseRegistrationDialog registrationDialog ) {
			this.owner = owner;
			this.registrationDialog = registrationDialog;
		}

		public void mouseClicked( MouseEvent mEvent ) {
			registrationDialog.licenseTbl_mouseClicked( mEvent );
		}
	}

	void licenseTbl_mouseClicked( MouseEvent e ) {
		// A click count of 2 or more opens the same edit flow as the Edit button.
		if ( e.getClickCount() >= 2 ){
			editLicense();
		}
	}
}
