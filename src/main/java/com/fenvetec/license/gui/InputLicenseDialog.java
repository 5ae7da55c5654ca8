package com.fenvetec.license.gui;

import com.fenvetec.license.AtpAuthentication;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class InputLicenseDialog extends javax.swing.JDialog {
	JPanel mainPanel = new JPanel(); //Used in the dialog box as the content pane
	BorderLayout borderLayout1 = new BorderLayout();// The main panel's layout manager
	JPanel licenseKeyPanel = new JPanel(); // Holds the license key value and its label
	GridBagLayout gridBagLayout1 = new GridBagLayout();// Layout manager for panel
	JLabel licenseKeyLabel = new JLabel(); // Holds the "License Key" label.
	JTextField licenseKeyText = new JTextField(); // Holds the license key value.
	JPanel buttonPanel = new JPanel(); // Holds the "OK" & "Cancel" buttons.
	FlowLayout flowLayout1 = new FlowLayout(); //Layout manager for panel
	JButton okButton = new JButton(); 	// OK button
	JButton cancelButton = new JButton(); // Cancel button

	// Vars
	AtpAuthentication atpAuth = null;
	private static ResourceBundle res = ResGui.getBundle("com.fenvetec.license.gui.ResGui");
	private String licenseStr;
	JDialog owner;
	/**
	 * Stays false on Cancel, since only validateLicense sets it.
	 */
	boolean licenseOk;// used by externals to find out if valid key was entered in setVisible()

	/**
	 * Construct the dialog
	 */
	public InputLicenseDialog(JDialog owner, AtpAuthentication atpAuth, String licenseStr) {
		super(owner, true);
		setTitle(res.getString("InputLicenseDialog.Title")); 
		this.licenseStr = licenseStr;
		this.atpAuth = atpAuth;
		this.owner = owner;
		
		try {
			jbInit();
			initLicenseKeyTextfied(); // This sets the licence key value to the saved value and sets up an event listener to enable the OK button when text is entered in the key field.
			// Runs after the text is set so a pre-filled key starts with OK enabled.
			enableOkButton(); // Enable the OK button when text exists in the license key text field.
			getContentPane().add(mainPanel);
			pack();
			// The dialog is modal, so this call blocks until OK hides it or Cancel disposes it;
			// callers read getLicensOk() right after the constructor returns.
			setVisible( true );
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Component initialization
	 */
	private void jbInit() throws Exception {
		mainPanel.setLayout(borderLayout1);
		licenseKeyPanel.setLayout(gridBagLayout1);
		buttonPanel.setLayout(flowLayout1);
		licenseKeyLabel.setText(res.getString("InputLicenseDialog.Label")); 
		okButton.setText(res.getString("InputLicenseDialog.Ok"));
		cancelButton.setText(res.getString("InputLicenseDialog.Cancel")); 
		licenseKeyPanel.add(licenseKeyLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            		,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 12, 6, 10), 0, 0));
		licenseKeyPanel.add(licenseKeyText, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            		,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 6, 12), 0, 0));
		buttonPanel.add(okButton, null);
		buttonPanel.add(cancelButton, null);
		mainPanel.add(licenseKeyPanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		Dimension size = licenseKeyText.getPreferredSize();
		// Fixes the width at 180 pixels and keeps the preferred height.
		size.width = 180;
		licenseKeyText.setPreferredSize( size );
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}
		});
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				validateLicense();
			}
		});
		// Needs a non-null owner, so owner must be assigned before jbInit(). Example: owner at
		// (100,200), 400x300, places the dialog at (150,275).
		Point ownerPoint = owner.getLocation();
		double ownerPointX = ownerPoint.getX() + (owner.getWidth()/8);
		double ownerPointY = ownerPoint.getY() + (owner.getHeight()/4);
		setLocation( (int)ownerPointX, (int)ownerPointY);
	}

	/**
	 * Add a document listener that enables the OK button when the key text changes
	 * @param	licenseKeyText	component that contains the license key
	 */
	void addLicenseKeyListener(JTextField licenseKeyText) {
		// Callers pass this same field, so the listener watches the displayed text field.
		this.licenseKeyText = licenseKeyText;
		licenseKeyText.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				enableOkButton();
			}
	
			public void removeUpdate(DocumentEvent e) {
				enableOkButton();
			}
	
			public void insertUpdate(DocumentEvent e) {
				enableOkButton();
			}
		});
	}
	
	// Sets the license key value and adds the listener that enables the OK button.
	void initLicenseKeyTextfied() {
		// licenseStr must be non-null; an empty string leaves the field blank.
		if ( licenseStr.length() > 0 ) {
			licenseKeyText.setText(licenseStr);
		}
		addLicenseKeyListener(licenseKeyText);
	}

	/**
	 * Enable the OK button when text exists in the license key text field.
	 */
	void enableOkButton() {
		if( licenseKeyText.getText().length() > 0 ) {
			okButton.setEnabled(true);
			// Enter triggers OK only when a key is typed; with an empty field Enter falls to
			// Cancel.
			getRootPane().setDefaultButton(okButton);
		} else {
			okButton.setEnabled(false);
			getRootPane().setDefaultButton(cancelButton);
		}
	}
	
	/**
	 * Validate the license entered by the user.
	 */
	void validateLicense() {
		String authKey = licenseKeyText.getText();
		if( !check( authKey ) ) {
			setLicenseOk(false);
			String appName = atpAuth.getAppName();
			String msg = atpAuth.getErrorMessage();
			new JOptionPane();
			JOptionPane.showMessageDialog(this, msg, appName, JOptionPane.ERROR_MESSAGE);
			// On failure the dialog stays open so the user can correct the key.
			licenseKeyText.requestFocus();
		} else {
			setLicenseOk(true);
			// Hiding instead of disposing ends the modal block while keeping licenseOk readable;
			// the caller then calls closeDialog().
			setVisible(false); // Hide the Input License dialog
		}
	}

	/**
	 * Check if the license key generated by the user is valid
	 * @param authKey The license key entered by the user.
	 * @return boolean True if the key is ok else false
	 */
	boolean check( String authKey ) {
		// Clears any error code left by an earlier attempt before writeSN runs.
		atpAuth.setErrorCode(0);
		return atpAuth.writeSN( authKey );
	}

	/**
	 * Close the dialog
	 */
	void closeDialog() {
		dispose();
	}

	/**
	 * Set the flag which indicates if a valid licence was entered.
	 * @param licenseOk boolean true if valid license. 
	 */
	void setLicenseOk(boolean licenseOk) {
		this.licenseOk = licenseOk;
	}

	/**
	 * Returns true if a valid license key was entered
	 */
	boolean getLicensOk() {
		return licenseOk;
	}
} // end class InputLicenseDialog
