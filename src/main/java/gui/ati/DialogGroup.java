/*
 * Builds a modal form with a family combo box and a group-name field that either adds a new device
 * group or renames one, depending on which constructor ran. The no-argument constructor sets
 * isAddGroup before jbInit, so the Save button reads Add and calls addGroup. The two-argument
 * constructor leaves the flag false, pre-fills both fields and disables the family box, so only
 * the name can be edited. Both paths pass the trimmed name to DataCollectionManager, close the
 * dialog on success, and keep it open behind an error box on failure.
 */
package gui.ati;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import gui.ati.rsc.GenMsgResources;
import gui.ati.rsc.GuiResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

//
// A dialog class to either create or rename a device group.
// The parent window is the main window.
//
public final class DialogGroup extends JDialog
{
    private static final GuiResources rscGui = new GuiResources();
    private static final GenMsgResources rscMsg = new GenMsgResources();
    private JButton   btnSave = new JButton(rscGui.getString("btnSave"));
    private JButton   btnCancel = new JButton(rscGui.getString("btnCancel"));
    private JTextField txtGroupName = new JTextField(35);
    /**
     * Passed with true to getGroupDocument to build the name field's document, while the 35
     * columns given to txtGroupName only size the field on screen.
     */
    private static final int GROUP_NAME_LEN = 32;
    /**
     * The family list is fetched once per dialog instance, at construction, so later changes in
     * DataCollectionManager are not shown in an open dialog.
     */
    private JComboBox cmbFamily = 
				new JComboBox(DataCollectionManager.getAllFamilies());
				
    private JPanel contentPane = new JPanel(
                    new VerticalFlowLayout(0,20,20,true,false));
    /**
     * Stays false unless the no-argument constructor sets it, and it chooses both the Save
     * button's caption and whether Save adds or renames.
     */
    private boolean isAddGroup;
    
    // Constructor for renaming a group.
    //
    public DialogGroup(String familyName,String groupName)
    {
        super(FrameMain.getInstance(),
                        rscGui.getString("deviceGroupInfo.rename"), true);
        try
        {
            jbInit();
            // The combo box is not editable, so a family name that is not among the loaded items
            // is ignored and the selection stays on the first family.
            cmbFamily.setSelectedItem(familyName);
            txtGroupName.setText(groupName);
            
            // Disable the family combo box.
            cmbFamily.setEnabled(false);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    // Constructor for adding a new device group.
    //
    public DialogGroup()
    {
        super(FrameMain.getInstance(),
                        rscGui.getString("deviceGroupInfo.add"), true);
        // Must be set before jbInit, which reads it to choose the Save button's text.
        isAddGroup = true;
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        setContentPane(contentPane);
        
        layoutComponents();
        
	btnSave.addActionListener(
			    new ActionListener()
			    {
				public void actionPerformed(ActionEvent e)
				{
				    // One button serves both modes, and the flag fixed at construction decides
				    // which handler runs.
				    if(isAddGroup)
					addGroup();
				    else
					renameGroup();
				}
			    });
			    
	btnCancel.addActionListener(
			    new ActionListener()
			    {
				public void actionPerformed(ActionEvent e)
				{
				    dispose();
				}
			    });
			    
	// Set the button text.
        if(isAddGroup)
	    btnSave.setText(rscGui.getString("btnAdd"));
	else
	    btnSave.setText(rscGui.getString("btnRename"));

	// Center the dialog on the parent frame.
	FrameMain.getInstance().centerWindow(this);
	
	// Enter in the name field triggers Save, whether that adds or renames.
	getRootPane().setDefaultButton(btnSave);
    }

    // Layout the dialog components
    //
    private void layoutComponents() throws Exception
    {
        UMTextDocument doc = new UMTextDocument(); 
        txtGroupName.setDocument(doc.getGroupDocument(GROUP_NAME_LEN,true));
        
        JPanel panelGroup = 
                new JPanel(new VerticalFlowLayout(0,10,10,true,false));
        panelGroup.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        
        // Add the group family information.
        panelGroup.add(new GroupDefPanel(this,
                            rscGui.getString("deviceGroupInfo.family"),
                            cmbFamily));
        panelGroup.add(new GroupDefPanel(this,
                            rscGui.getString("deviceGroupInfo.group"),
                            txtGroupName));
                            
        contentPane.add(panelGroup);

        // Add the buttons to the dialog.
        JPanel panelButtons = new JPanel();
        btnSave.setPreferredSize(new Dimension(80,27));
        panelButtons.add(btnSave);
        btnCancel.setPreferredSize(new Dimension(80,27));
        panelButtons.add(btnCancel);

        JPanel buttonPane = new JPanel(new BorderLayout());
        buttonPane.add(panelButtons,BorderLayout.WEST);
        contentPane.add(buttonPane);
        
        pack();
    }

    // Add the device group to the database.
    //
    private void addGroup()
    {
        // With no families loaded, getSelectedItem is null, and the resulting exception ends up in
        // the error box below rather than closing the dialog.
        try
        {
            // Add the device group to the database.
            DataCollectionManager.addGroup(cmbFamily.getSelectedItem().toString(),
                                        txtGroupName.getText().trim());
                                        
            // Close this window 
            dispose();
        }
        catch(Exception e)
        {
            // The dialog is not disposed on failure, so the user can correct the name and press
            // the button again.
            JOptionPane.showMessageDialog(FrameMain.getInstance(),
                                    e.getMessage(),
                                    rscMsg.getString("title.error"),
                                    JOptionPane.ERROR_MESSAGE);
        }
    }
    
    private void renameGroup()
    {
        try
        {
            // Only the new trimmed name is passed, and the family and old name given to the
            // constructor are not sent with it.
            DataCollectionManager.renameGroup(txtGroupName.getText().trim());
            
            // Close this window 
            dispose();
        }
        catch(Exception e)
        {
            JOptionPane.showMessageDialog(FrameMain.getInstance(),
                                    e.getMessage(),
                                    rscMsg.getString("title.error"),
                                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * One labelled row: a caption with a fixed 150 by 27 preferred size followed by its component,
     * so the family and group rows start their inputs at the same offset.
     */
    static class GroupDefPanel extends JPanel
    {
        private final DialogGroup owner;

        GroupDefPanel(DialogGroup owner, String labelCaption, JComponent c)
        {
            this.owner = owner;
            setLayout(new BoxLayout2());

            JLabel label = new JLabel(labelCaption);
            label.setPreferredSize(new Dimension(150, 27));
            add(label);

            // A null component yields a row that holds only the caption.
            if (c != null)
                add(c);
        }

    }
}
