/*
 * A modal dialog, owned by the main frame, lets the user pick a thread count from 1 to 100. On
 * open, the spinner is loaded from ThreadControl's stored setting. OK re-checks the range, saves
 * the spinner value through ThreadControl and hides the dialog, while Cancel disposes it without
 * saving. A key listener on the spinner's text field enables OK only while the typed text is a
 * whole number in range. The constructor runs jbInit, which lays out the components, wires the
 * buttons and centres the dialog; any exception on that path is printed rather than thrown.
 */
package gui.ati;

import com.fenvetec.ThreadControl;
import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import gui.ati.rsc.GenMsgResources;
import gui.ati.rsc.GuiResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;

/**
 * A dialog to set the number of threads.
 */

public final class ThreadControlDialog extends JDialog implements KeyListener
{
      /**
       * Shared resource bundle for the title, the button captions and the field label.
       */
      private static final GuiResources rscGui = new GuiResources();
      private static final GenMsgResources rscMsg = new GenMsgResources();
      private JButton btnSave = new JButton(rscGui.getString("btnOkay"));
      private JButton btnCancel = new JButton (rscGui.getString("btnCancel"));
      /**
       * Starts at 1 with bounds 1 to 100 and step 1, the same range the save handler and
       * keyReleased check by hand.
       */
      private JSpinner noSpinner = new JSpinner(new SpinnerNumberModel( 1, 1, 100, 1));
      private JPanel contentPane = new JPanel ( new VerticalFlowLayout (0, 20, 20, true, false));

      /**
      * Constructor
      */
      public ThreadControlDialog()
      {
        // The final true makes the dialog modal, so it blocks input to the main frame while it is
        // shown.
        super(FrameMain.getInstance(), 
              rscGui.getString("threadControl.Title"), true);
        // A failure while building, such as a stored setting that is not an Integer, is printed
        // and leaves a partly built dialog.
        try
         {
            jbInit();
         }
       catch(Exception e) { e.printStackTrace(); }
      }

      /**
       * The content pane is set before layoutComponents adds to it, and layoutComponents packs the
       * dialog before the centring call below, so centring works on the final size.
       */
      private void jbInit() throws Exception
      {
          setContentPane (contentPane);
          layoutComponents();
          btnSave.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
             {
                try
                {
                    // The spinner model holds Integers within its bounds, so a value out of range
                    // leaves the dialog open and saves nothing.
                    if (((Integer)noSpinner.getValue()).intValue() >= 1 &&
                        ((Integer)noSpinner.getValue()).intValue() <= 100)
                    {
                        // Passes the spinner's Integer object unchanged to the settings store.
                        ThreadControl.getInstance().saveOptionSettings (noSpinner.getValue());
                        // Only hides the dialog, while Cancel disposes it.
                        setVisible(false);
                    }
                }
                catch (Exception ex) { ex.printStackTrace(); }
             }
           });

         /*
         * Quit the dialog without saving
         */

         btnCancel.addActionListener(new ActionListener()
         {
          public void actionPerformed (ActionEvent e)
           {
              dispose();
           }
         });

   // Runs after pack, so the packed size is used when centring.
   FrameMain.getInstance().centerWindow (this);
   // Pressing Enter anywhere in the dialog fires the save handler.
   getRootPane().setDefaultButton(btnSave);
  }

  private void layoutComponents() throws Exception
  {
      JPanel panelSpinner = new JPanel();
      JPanel panelGroup = new JPanel ( new VerticalFlowLayout(1, 20, 20, true, false));

      panelGroup.setBorder (BorderFactory.createBevelBorder (BevelBorder.RAISED));
      noSpinner.setPreferredSize (new Dimension (100,27));

      panelSpinner.add (noSpinner);
      panelSpinner.add (new Label ());

      // Five leading spaces indent the caption inside its fixed-width label.
      panelGroup.add (new GroupDefPanel (this,
                                           "     " + rscGui.getString("threadControl.Label"),
                                           panelSpinner));

      contentPane.add (panelGroup);

      JPanel panelButtons = new JPanel();

      btnSave.setPreferredSize (new Dimension (80,27));
      panelButtons.add (btnSave);

      btnCancel.setPreferredSize (new Dimension (80,27));
      panelButtons.add (btnCancel);

      JPanel buttonPane = new JPanel (new BorderLayout());
      // WEST keeps the OK and Cancel buttons on the left instead of stretching them across the
      // pane.
      buttonPane.add (panelButtons, BorderLayout.WEST);
      contentPane.add (buttonPane);

      // register event handler
      ((JSpinner.DefaultEditor)noSpinner.getEditor()).getTextField().addKeyListener(this);

      // Reads the stored value and copies it into a new Integer before pack, so the dialog is
      // sized with the current setting shown.
      noSpinner.setValue( new Integer (((Integer) ThreadControl.getInstance().retrieveOptionSettings()).intValue())  );
      pack();
  }

  public void keyTyped( KeyEvent keyEvent )
  {
 
  }

  public void keyPressed( KeyEvent keyEvent )
  {
   
  }

  public void keyReleased( KeyEvent keyEvent )
  {
      // The source is always the spinner editor's text field, because this listener is registered
      // only there.
      JTextField tfNumThreads = (JTextField)keyEvent.getSource();
      // matches() needs the whole text to be digits, so an empty field, "-3" or "1.5" disables OK;
      // "42" enables it and "150" parses but disables it.
      Pattern patternNumber = Pattern.compile ("[0-9]+");
      Matcher matchNumber = patternNumber.matcher(tfNumThreads.getText());
 
      if(matchNumber.matches())
      {
          int nNumThreads = Integer.parseInt(tfNumThreads.getText());
      if ( (nNumThreads >= 1) &&
          (nNumThreads <= 100))
          btnSave.setEnabled(true);
          else
              btnSave.setEnabled (false);
          }
      else
          btnSave.setEnabled(false);
  }

  /**
   * One row of the form: a fixed-width label followed by an optional component.
   */
  static class GroupDefPanel extends JPanel
  {
    private final ThreadControlDialog dialog;

    GroupDefPanel (ThreadControlDialog dialog, String labelCaption,JComponent c)
    {
         this.dialog = dialog;
         setLayout ( new BoxLayout2());
         JLabel label = new JLabel (labelCaption);
         // A fixed 150 by 27 size keeps the label column the same width in every row.
         label.setPreferredSize (new Dimension(150,27));
         add (label);

         // With a null component the row shows only the label.
         if (c != null)
            add (c);
       }

     }//End of class GroupDefPanel

   }//End of class..

//////////////////////////// nothing beyond this point ////////////////
