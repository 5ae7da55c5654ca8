/*
 * A modal dialog that loads the thread count from ThreadControl into a spinner and saves it back
 * on OK. All the work runs from the constructor: jbInit lays out the widgets, wires both buttons,
 * packs, centers on FrameMain and makes the dialog visible. Constructing the dialog therefore
 * blocks until a button hides it. OK saves and hides only for values from 1 to 100, and Cancel
 * hides without saving.
 */
package gui.ati;

import com.fenvetec.ThreadControl;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public final class testThreadControlDialog extends JDialog
{
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
 	Border border1;
	JLabel threadLabel = new JLabel();
	JSpinner jSpinner1 = new JSpinner();
	JButton okButton = new JButton();
	JButton closeButton = new JButton();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	GridBagLayout gridBagLayout3 = new GridBagLayout();

    /**
     * The parent is the FrameMain instance. Setup exceptions are printed and not rethrown, so the
     * constructor returns normally even when jbInit stops early.
     */
    public testThreadControlDialog() throws HeadlessException
	{
		super( FrameMain.getInstance(), "Execution Threads", true );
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
		// Layout, including reading the saved setting, runs before the listeners are attached. An
		// exception there skips the wiring and the call that shows the dialog.
		layoutComponents();

		okButton.addActionListener(new ActionListener()
		{
            public void actionPerformed(ActionEvent e)
			{
                try
				{
					// Values outside 1 to 100, such as 0 or 150, leave the dialog open with
					// nothing saved. The Integer cast relies on the spinner holding an Integer,
					// which the seeding in layoutComponents provides.
					if( ( (Integer) jSpinner1.getValue()).intValue() >= 1 &&
						( (Integer) jSpinner1.getValue()).intValue() <= 100 )
					{
						// The spinner's Integer object itself is passed to saveOptionSettings. The
						// dialog is then hidden but not disposed.
						ThreadControl.getInstance().saveOptionSettings( jSpinner1.getValue() );
						setVisible( false );
					}
				}
				catch( Exception ex )
				{
					ex.printStackTrace();
				}
			}
		});
		closeButton.addActionListener(new ActionListener()
		{
            public void actionPerformed(ActionEvent e)
			{
                // Hides without saving, so spinner edits are discarded.
                setVisible( false );
			}
		});

		// pack sizes the dialog from the GridBag layout before centerWindow uses that size.
		// setVisible(true) on this modal dialog blocks the constructor until a button hides it.
		pack();
		FrameMain.getInstance().centerWindow(this);
		setVisible( true );
	}

	private void layoutComponents() throws Exception
	{
		// gui
		border1 = BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,Color.white,new Color(115, 114, 105),new Color(165, 163, 151));

		jPanel1.setLayout(gridBagLayout2);
		jPanel2.setBorder(border1);
		jPanel2.setLayout(gridBagLayout1);
		threadLabel.setFont(new Font("Dialog", 0, 13));
		threadLabel.setText("No. of Threads : ");
		okButton.setText("OK");
		closeButton.setText("Cancel");
		setResizable( false );
		this.getContentPane().setLayout(gridBagLayout3);

		this.getContentPane().add(jPanel1,       new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 12, 12, 12), 0, 0));

		jPanel2.add(threadLabel,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(21, 16, 25, 0), 0, 0));
        // The spinner takes all extra space in its row and gets 49 pixels of internal horizontal
        // padding.
        jPanel2.add(jSpinner1,   new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(21, 16, 25, 44), 49, 0));

		// jPanel2 spans both columns of row 0. OK and Cancel sit in columns 0 and 1 of row 1
		// beneath it.
		jPanel1.add(jPanel2,    new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(20, 16, 0, 0), 0, 0));
        jPanel1.add(okButton,      new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 23, 0, 0), 10, 0));
        jPanel1.add(closeButton,    new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(21, 20, 0, 93), 10, 0));

		// Seeds the spinner with the stored setting. If retrieveOptionSettings returns anything
		// other than an Integer, the cast throws ClassCastException, which the constructor catches
		// and prints.
		jSpinner1.setValue( new Integer( ( (Integer) ThreadControl.getInstance().retrieveOptionSettings() ).intValue() ) );
	}
}
