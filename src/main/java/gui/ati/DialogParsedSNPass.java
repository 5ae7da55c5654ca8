/*
 * Shows parsed serial-number rows in a modal, read-only table and saves them as an XML license
 * list. The constructor stores the row vector and the mode string, then jbInit picks the column
 * headers from the mode and layoutComponents builds the table and buttons. In REL=ANY mode a
 * release-filename field is added and Save stays disabled until actionPerformed accepts a .rez or
 * .pkg name found in the versions bundle and writes it, with its version, into every row. Save
 * asks for a target file and hands the rows and mode to LicenseListUtil. Cancel disposes this
 * dialog and calls forCancel on a new DialogRawSNPass.
 */
package gui.ati;

import com.fenvetec.InvalidFileException;
import com.fenvetec.UpgradeManagerDirectory;
import com.fenvetec.util.LicenseListUtil;
import com.borland.jbcl.layout.VerticalFlowLayout;

import gui.ati.rsc.GenMsgResources;
import gui.ati.rsc.GuiResources;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableModel;

public class DialogParsedSNPass extends JDialog implements
		ActionListener {

    /**
     * Resource lookups for GUI captions (file chooser title) and for error and confirmation
     * messages.
     */
    private static final GuiResources rscGui = new GuiResources();
    private static final GenMsgResources rscMsg = new GenMsgResources();
	/**
	 * Receives the mode string, because jbInit is called with strFunction as its argument.
	 */
	private String g_strInput = null;
	private String g_strSwVersion = null;
	private String g_strSwFilename = null;
	/**
	 * Column header names, filled by createRELColumns or createFEATColumns depending on the mode.
	 */
	private Vector g_vColumns = null;
	/**
	 * Rows passed to the constructor, each a Vector of cell values in header order; handed to the
	 * table model and to LicenseListUtil on save.
	 */
	private Vector g_vRowData = null;
	private String[] g_astrCol2List = null;

	/**
	 * The action commands double as the Save and Cancel button captions.
	 */
	protected static final String strCmdSave = "Save";
	protected static final String strCmdCancel = "Cancel";
	protected static final String strCmdFirmware = "Set Firmware";

	/**
	 * Mode string compared case-insensitively against REL, REL=ANY, FEAT and FEAT=MULTI.
	 */
	String g_strFunction = null;

	JButton btnSave = null;
	JButton btnCancel = null;
	JButton btnFirmware = null;

	JScrollPane areaScrollPane = null;
	
	JLabel[] alblLabels = null;
	JTextField[] atxtFields = null;
	JTable table = null;	
	
	 /**
	  * Maps a release filename, the trimmed field text, to its version string; a missing key means
	  * the filename is rejected.
	  */
	 private static final ResourceBundle rscVersions =
	    ResourceBundle.getBundle("gui.ati.rsc.versions");

	/**
	 * Vertical stack with 20-pixel gaps holding the table group and then the button row.
	 */
	private JPanel contentPane=new javax.swing.JPanel(
		new VerticalFlowLayout(VerticalFlowLayout.TOP,20,20,true,false));

	/**
  	 *
  	 * @param strInput Vector - Column Data based on parse results
  	 * @param strFunction String - REL, REL=ANY, FEAT, FEAT=MULTI, REL (default)
  	 * @param strTitle String
  	 */

  	public DialogParsedSNPass(Vector strInput, String strFunction, String strTitle) {
    	// Modal dialog owned by the FrameMain singleton, so it blocks that frame while open.
    	super(FrameMain.getInstance(), strTitle, true);
    	// Any exception while building the components is only printed, which can leave the dialog
    	// partly built.
    	try {

    		g_vRowData = strInput;
    		g_strFunction = strFunction;
    		jbInit(strFunction);
        } catch(Exception ex) {
      		ex.printStackTrace();
    	}
  	}

  	private void jbInit(String strInput) throws Exception {
  		g_strInput = strInput;
  		// An unrecognised mode creates no headers, leaving g_vColumns null.
  		if( g_strFunction.equalsIgnoreCase( "REL" ) ) {
  			createRELColumns();
  		} else if( g_strFunction.equalsIgnoreCase( "REL=ANY" ) ) {
  			createRELColumns();

  			// Only REL=ANY creates the label and field arrays; other modes leave them null, so
  			// addLabelTextRows adds nothing.
  			alblLabels = new JLabel[1];
  			atxtFields = new JTextField[1];
  			alblLabels[0] = new JLabel( "Release Filename" );
  			atxtFields[0] = new JTextField(20);
  			
  			// The firmware button exists only in this mode and is placed after the label and field
  			// pair by addLabelTextRows.
  			btnFirmware = new JButton("Set Release Filename");
  			btnFirmware.setActionCommand(strCmdFirmware);
  			btnFirmware.addActionListener(this);

  		} else if( g_strFunction.equalsIgnoreCase( "FEAT" ) ||
  				g_strFunction.equalsIgnoreCase( "FEAT=MULTI" ) ) {
  			createFEATColumns();
  		}

  		setContentPane(contentPane);
    	layoutComponents();
    	// This must run after layoutComponents, because btnSave is created there; Save stays
    	// disabled until a release filename is accepted.
    	if( g_strFunction.equalsIgnoreCase( "REL=ANY" ) ) {
    		atxtFields[0].grabFocus();
    		btnSave.setEnabled(false);
    	}
    	// Centering runs after pack inside layoutComponents, so the final dialog size is known.
    	FrameMain.getInstance().centerWindow( this );
  	}

  	/**
  	 * Columns 1 and 2 (filename and version) are the cells overwritten when a release filename is
  	 * set.
  	 */
  	private void createRELColumns() {
    	g_vColumns = new Vector();
    	g_vColumns.addElement( "Serial Number" );
    	g_vColumns.addElement( "Release Filename" );
    	g_vColumns.addElement( "Version" );
    	g_vColumns.addElement( "Password" );
  	}

  	/**
  	 * Feature rows have three cells and no filename or version.
  	 */
  	private void createFEATColumns() {
    	g_vColumns = new Vector();
    	g_vColumns.addElement( "Serial Number" );
    	g_vColumns.addElement( "Feature Name" );
    	g_vColumns.addElement( "Password" );
  	}


	private void layoutComponents() throws Exception {
		//Create the data model.
		MyTableModel mdlCustomized = new MyTableModel(this);

		//Create a pane to contain the data model in a table
    	table = new JTable(mdlCustomized); //Create a table based on data model data
    	// The model holds the rows and headers from here on; the table shows them through the
    	// model given at construction.
    	mdlCustomized.setDataVector(g_vRowData, g_vColumns);
    	table.setPreferredScrollableViewportSize(new Dimension(500, 70));
      
    	btnSave = new JButton(strCmdSave);
    	btnSave.setActionCommand(strCmdSave);
    	btnSave.addActionListener(this);

    	btnCancel = new JButton(strCmdCancel);
    	btnCancel.setActionCommand(strCmdCancel);
    	btnCancel.addActionListener(this);
    	//************ Customized Table ************
    	JPanel pnlSettings = new JPanel();
  	      

    	// Only REL=ANY supplies arrays, so other modes get an empty settings panel.
    	addLabelTextRows(alblLabels, atxtFields, pnlSettings);


		JScrollPane areaScrollPane = new JScrollPane(table);
		areaScrollPane.setVerticalScrollBarPolicy(
	    	JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    	areaScrollPane.setPreferredSize(new Dimension(600, 250));

    	JPanel panelGroup = new JPanel(
      		new VerticalFlowLayout(VerticalFlowLayout.TOP,10,10,true,false));
    	panelGroup.setBorder(BorderFactory.createBevelBorder(
      		BevelBorder.RAISED));



    	panelGroup.add(areaScrollPane);
    	panelGroup.add(pnlSettings);
    	contentPane.add(panelGroup);

    	//************ Eof Customized Table ************

    	JPanel panelButtons = new JPanel();
    	btnSave.setPreferredSize(new Dimension(80, 27));
    	panelButtons.add(btnSave);
    	btnCancel.setPreferredSize(new Dimension(80, 27));
    	panelButtons.add(btnCancel);

    	JPanel pnlAllButtons = new JPanel(
      		new VerticalFlowLayout(VerticalFlowLayout.TOP,10,10,true,false));
    	pnlAllButtons.add(panelButtons);
    	JPanel buttonPane = new JPanel(new BorderLayout());
    	buttonPane.add(pnlAllButtons, BorderLayout.WEST);

	    contentPane.add(buttonPane);

    	// Sizes the dialog to its components' preferred sizes and then fixes that size.
    	pack();
    	setResizable(false);
  	}

  	/**
  	 * Builds rows of labels paired with text fields, followed by the firmware button
  	 * labels - an array of labels
  	 * textFields - an array of fields (paired with the labels)
  	 * container - the container the rows are added to
 	 */
 	private void addLabelTextRows( JLabel[] labels, JTextField[] textFields, Container container ) {
		// Each label uses RELATIVE width and no fill; its field uses REMAINDER and stretches
		// horizontally to end the row.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
	 	int numLabels = 0;

	  if (labels != null && textFields != null) {
		    numLabels = labels.length;
			for (int i = 0; i < numLabels; ++i) {
				c.gridwidth = GridBagConstraints.RELATIVE; //next-to-last
				c.fill = GridBagConstraints.NONE;      //reset to default
			    c.weightx = 0.0;                       //reset to default
			    container.add(labels[i], c);

			    c.gridwidth = GridBagConstraints.REMAINDER; //end row
			    c.fill = GridBagConstraints.HORIZONTAL;
			    c.weightx = 1.0;
			    container.add(textFields[i], c);
			}
			container.add(btnFirmware);
		}
	}


    /**
     * Implementation necessary for ActionListener
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
    	String prefix = "You typed \"";
    	StringBuffer strbInput = null;
    	if( strCmdSave.equals( e.getActionCommand() ) ) {
    		saveXmlFile();
    	} else if( strCmdCancel.equals( e.getActionCommand() ) ) {
    		// The raw-entry dialog is built before this one is disposed, and forCancel runs on it
    		// afterwards.
    		DialogRawSNPass frame = null;
    		frame = new DialogRawSNPass();
    		dispose();
    		frame.forCancel();
    	} else if( strCmdFirmware.equals( e.getActionCommand() )
    			&& g_strFunction.equalsIgnoreCase( "REL=ANY" ) ) {
    		// Verify the input value

            if( atxtFields[0].getText().trim().length() == 0 ) {
                // An empty or blank-only filename shows an error and returns focus to the field.
                JOptionPane.showMessageDialog(this,
                  rscMsg.getString("err.fileNotSpecified"),
                  rscMsg.getString("title.error"),
                  JOptionPane.ERROR_MESSAGE);

                atxtFields[0].grabFocus();
                return;
            } else if( atxtFields[0].getText().trim().endsWith( ".rez" ) ||
                    	atxtFields[0].getText().trim().endsWith( ".pkg" ) ) {
                // The extension check is case-sensitive, so ".REZ" falls through to the
                // invalid-file branch.
                Vector astrRow = null;
                String strVersion = null;

                // A filename missing from the versions bundle throws MissingResourceException,
                // which is mapped to null and rejected below.
                try {
                    strVersion = rscVersions.getString(atxtFields[0].getText().trim());
                } catch(MissingResourceException ex) {
                    strVersion = null;
                }

                if( strVersion != null ) {
                    // Each row keeps its size: [A1, f, v, pw] becomes [A1, pw-less remove…] step
                    // by step as remove(1) giving [A1, v, pw], insert(name,1) giving [A1, name, v,
                    // pw], remove(2) giving [A1, name, pw], insert(version,2) giving [A1, name,
                    // version, pw]; rows need at least three cells.
                    for (int ctr = 0; ctr < g_vRowData.size(); ctr++) {
                        astrRow = (Vector)g_vRowData.get(ctr);
                        astrRow.removeElementAt(1);
                        astrRow.insertElementAt(atxtFields[0].getText().trim(), 1);
                        astrRow.removeElementAt(2);
                        astrRow.insertElementAt(strVersion, 2);

                        editRow(astrRow, ctr);
                    } //end for
                    // Saving is allowed once every row has a filename, and the field is cleared
                    // for another entry.
                    btnSave.setEnabled(true);
                    table.selectAll();
                    table.clearSelection();
                    atxtFields[0].setText("");
                } else {
                    // The name has a valid extension but no version entry.
                    JOptionPane.showMessageDialog(this,
                            rscMsg.getString("err.fileInvalid"),
                            rscMsg.getString("title.error"),
                            JOptionPane.ERROR_MESSAGE);

                    atxtFields[0].grabFocus();
                } //end if - valid strVersion
            } else {
                // Any other extension is rejected without touching the rows.
                JOptionPane.showMessageDialog(this,
                        rscMsg.getString("err.fileInvalid"),
                        rscMsg.getString("title.error"),
                        JOptionPane.ERROR_MESSAGE);

                atxtFields[0].grabFocus();
                return;
            } // end if end file in pkg or rez

    	} // end if save, cancel or set firmware
  	}// end actionPerformed

 	/**
 	 * Replace the old row (given the index in the vector) with the new updated row
	 * @param vRow Vector
     * @param index int
 	 */
	void editRow(Vector vRow, int index) {
		// Replaces the row at index with vRow in the shared row vector; index must lie in
		// 0..size-1, otherwise removeElementAt throws ArrayIndexOutOfBoundsException.
		g_vRowData.removeElementAt(index);
		table.addNotify();
		g_vRowData.insertElementAt(vRow, index);
		table.addNotify();
	}

  	/**
   	*  Customized table model
   	*/
  	static class MyTableModel extends DefaultTableModel {

      	private final DialogParsedSNPass owner;
      	MyTableModel(DialogParsedSNPass owner) {
    	    this.owner = owner;
      	}
      	/**
      	 * The column type is taken from row 0, so this needs at least one row and non-null cells
      	 * there.
      	 */
      	public Class getColumnClass(int c) {
    	    return getValueAt(0, c).getClass();
      	}

      	/**
      	 * Cells are never edited in the table; rows change only through editRow.
      	 */
      	public boolean isCellEditable(int row, int col) {
    	    return false;
      	}

  	}
  	/**
   	* Implement logic to generate result xml file
   	*/
    private void saveXmlFile() {
        // The chooser starts in the "license" folder, with a trailing separator so it opens inside
        // that folder.
        String EXPORT_SERIAL_PATH = new StringBuffer()
                .append(UpgradeManagerDirectory.getAbsoluteFolderName("license"))
                .append(System.getProperty("file.separator")).toString();

        JFileChooser fc = new JFileChooser( EXPORT_SERIAL_PATH );

        // Only the .xml filter is offered, because the all-files filter is removed.
        fc.addChoosableFileFilter(new UMFileFilter(".xml"));
        fc.setAcceptAllFileFilterUsed(false);
        try {
            fc.setDialogTitle(rscGui.getString("fChooser.saveLicense"));
            // Cancelling or closing the chooser leaves without writing anything.
            if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            //**** Customized Write Output to XML ****
            String fileName = appendExt(fc.getSelectedFile().toString(), ".xml");
            // The chooser is given the name with its .xml ending, so the existence check and
            // LicenseListUtil both see the final file.
            fc.setSelectedFile(new File(fileName));

            // Ask before replacing an existing file
            if (fc.getSelectedFile().exists()) {
                int n = JOptionPane.showConfirmDialog(this,
                        rscMsg.getString("msg.replaceFile"),
                        rscMsg.getString("title.replaceFile"),
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                // Only an explicit Yes continues the save. Closing the confirm dialog returns
                // CLOSED_OPTION, which stops the save like No.
                if (n != JOptionPane.YES_OPTION) {
                    return;
                }
            }


            // Writing is delegated with the chooser, the rows and the mode, which together decide
            // the file's location, content and form.
            LicenseListUtil.generateLicListFile( this, fc, g_vRowData, g_strFunction, rscMsg);
            
        } catch ( InvalidFileException e) {
            // Reports the selected path as having bad syntax; any other exception shows its own
            // message below.
            JOptionPane.showMessageDialog(this, fc.getSelectedFile() +
                            " (The filename, directory name, path, or " +
                            "volume level syntax is incorrect.) ",
                            rscMsg.getString("title.error"),
                            JOptionPane.ERROR_MESSAGE);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this,
                    e.getMessage(), rscMsg.getString("title.error"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

  	/**
   	* Append ext to fname if fname
   	* does not have extension string.
   	*/
    private String appendExt(String strFname, String strExt) {
    	// The check ignores case: "out.XML" is kept as is, while "out" becomes "out.xml".
    	strFname = strFname.toLowerCase().endsWith(strExt.toLowerCase()) ?
                strFname : strFname + strExt;
    	return strFname;
  	}

  	private int showConfirmDialog() {
    	/*
    	1 = No or Cancel
    	0 = Yes
    	*/
    	return JOptionPane.showConfirmDialog(
      		this,
      		rscMsg.getString("msg.confirm"),
      		"Confirm Delete",
      		JOptionPane.YES_NO_OPTION
    	);
  	}
}
