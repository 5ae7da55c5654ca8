/*
 * Lets the user pick a device family, tick some of its groups, and hand the family name and the
 * ticked groups to DataCollectionManager.closeGroups. The family combo box drives the group list,
 * because each action event on it refills the CheckListBox through fillGroupList. The Close
 * button, and the Enter key as the default button, run closeSelectedGroups and then dispose the
 * dialog, while Cancel and the window's close box only dispose it. The dialog is modal over the
 * main frame.
 */
package gui.ati;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import gui.ati.rsc.GuiResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

// A dialog to close data collection for a device family with multiple
// groups.
//
public class DialogCloseDeviceGroup extends JDialog 
{
    // Reference to the resources object
    private static final GuiResources rscGui = new GuiResources();

    // Create the dialog components.
    private JComboBox	cmbFamily = new JComboBox();
    private CheckListBox chkLstGroups = new CheckListBox();
    private JButton 	btnSelectAll = 
			new JButton(rscGui.getString("btnSelectAll"));
    private JButton 	btnClearAll = 
			new JButton(rscGui.getString("btnClearAll"));
    private JButton 	btnOkay = new JButton(rscGui.getString("btnClose"));
    private JButton 	btnCloseAll = 
			new JButton(rscGui.getString("btnCloseAll"));
    private JButton 	btnCancel = new JButton(rscGui.getString("btnCancel"));


    // Constructor
    //
    public DialogCloseDeviceGroup()
    {
	// Passing true makes the dialog modal, so a caller's setVisible(true) blocks until the dialog
	// is disposed.
	super(FrameMain.getInstance(),rscGui.getString("closeDG.label"),true);
	try 
        {
            // Centering is in the same try, so if building the components throws, the trace is
            // printed and the dialog is left uncentered and possibly half built.
            jbInit();
	    // Center the dialog
	    FrameMain.getInstance().centerWindow(this);
	}
	catch(Exception e) 
        {
	    e.printStackTrace();
	}
    }
    
    // Initialize the dialog components.
    //
    private void jbInit() throws Exception 
    {
	getContentPane().setLayout(new VerticalFlowLayout());
	setResizable(false);
	
	JPanel panelFilter = new JPanel(new BoxLayout2());
	panelFilter.add(new JLabel(rscGui.getString("closeDG.filter.label")));
	panelFilter.add(cmbFamily);
	getContentPane().add(panelFilter);
	
	getContentPane().add(new JLabel(
				rscGui.getString("closeDG.listbox.label")));

	JScrollPane scrollGroup = new JScrollPane(chkLstGroups);
	// A fixed preferred size keeps the list area the same whatever the number of groups, and
	// longer lists scroll.
	scrollGroup.setPreferredSize(new Dimension(200,250));
	getContentPane().add(scrollGroup);
	
	// Set the size 
	btnSelectAll.setPreferredSize(new Dimension(85,27));
	btnClearAll.setPreferredSize(new Dimension(80,27));
	btnOkay.setPreferredSize(new Dimension(80,27));
	btnCancel.setPreferredSize(new Dimension(80,27));
	
	// Add the buttons to the dialog.
	JPanel panelButtonSelectAll = new JPanel();
	panelButtonSelectAll.add(btnSelectAll);
	panelButtonSelectAll.add(btnClearAll);
	panelButtonSelectAll.add(btnOkay);
	panelButtonSelectAll.add(btnCancel);
	JPanel panelButton = new JPanel(new BorderLayout());
	panelButton.add(panelButtonSelectAll,BorderLayout.WEST);
	getContentPane().add(panelButton);
	pack();

	// Add the action listeners
	btnSelectAll.addActionListener(
			new ActionListener()
			{
			    public void actionPerformed(ActionEvent e)
			    {
				chkLstGroups.setAllSelected(true);
			    }
			});
			
	btnClearAll.addActionListener(
			new ActionListener()
			{
			    public void actionPerformed(ActionEvent e)
			    {
				chkLstGroups.setAllSelected(false);
			    }
			});
			    
	btnOkay.addActionListener(
			new ActionListener()
			{
			    public void actionPerformed(ActionEvent e)
			    {
				// Groups are closed before the dialog is disposed. A failure there is
				// reported to the user, and the dialog still closes.
				closeSelectedGroups();
				closeWindow();
			    }
			});

	btnCancel.addActionListener(
			new ActionListener()
			{
			    public void actionPerformed(ActionEvent e)
			    {
				closeWindow();
			    }
			});

	addWindowListener(
			new WindowAdapter()
			{
			    public void windowClosing(WindowEvent e)
			    {
				closeWindow();
			    }
			});
			
	// The listener is registered before the combo box is filled. Swing makes the first item added
	// to an empty box the selected item and fires an action event, so the first family's groups
	// load straight away.
	cmbFamily.addActionListener(
			new ActionListener()
			{
			    public void actionPerformed(ActionEvent e)
			    {
				fillGroupList();
			    }
			});
			
	// Fill the combo box with the list of device families.
	String strFamily[] = DataCollectionManager.getAllFamilies();
	// An empty family array leaves both the combo box and the group list empty.
	for(int i = 0; i < strFamily.length; ++i)
	    cmbFamily.addItem(strFamily[i]);
	    
	// Enter therefore acts like the Close button and closes the ticked groups.
	getRootPane().setDefaultButton(btnOkay);
    }
    
    // Closes the dialog
    //
    final void closeWindow()
    {
	// Close, Cancel and the window's close box all end here, and an exception from dispose is only
	// printed.
	try
	{
	    this.dispose();
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	}
    }
    
    // Fill the group list for the device family.
    //
    private void fillGroupList()
    {
	try
	{
	    // A null selection makes toString throw, and the catch below only prints it, leaving the
	    // previous group list in place.
	    Object strGroups[] = DataCollectionManager.getGroups(
				    cmbFamily.getSelectedItem().toString());
	    chkLstGroups.setListData(strGroups);
	    // Index 0 is selected only when the family has at least one group, because that index does
	    // not exist otherwise.
	    if(strGroups.length > 0)
		chkLstGroups.setSelectedIndex(0);
	}
	catch(Exception ex)
	{
	   ex.printStackTrace();
	}
    }
    
    // Calls the data collection manager to close the selected groups.
    //
    private void closeSelectedGroups()
    {
	try
	{
	    // Whatever getSelectedValues returns, including nothing, is passed on unchanged together
	    // with the family currently shown.
	    Object selectedGroups[] = chkLstGroups.getSelectedValues();
	    DataCollectionManager.closeGroups(
	    			cmbFamily.getSelectedItem().toString(),
				selectedGroups);
	}
	catch(Exception ex)
	{
	    ex.printStackTrace();
	    // The error box is parented to this dialog and reuses its title, and after it is dismissed
	    // the Close handler still disposes the dialog.
	    JOptionPane.showMessageDialog(this, ex.toString(),
				rscGui.getString("closeDG.label"),
				JOptionPane.ERROR_MESSAGE);
	}
    }
}
