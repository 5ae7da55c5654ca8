/*
 * Shows a report window with two read-only, word-wrapping text areas, one for informational
 * messages and one for errors. Other code fills them through the synchronized append methods and
 * then reveals the window with showFrame. The Save button writes both areas under their titled
 * headings to a file the user picks, and sets TaskManager.isReady to false while it does so. Close
 * and the window's close box both dispose the frame. hasError lets callers check whether any
 * non-blank error text was appended.
 */
package gui.ati;

import gui.ati.rsc.GenMsgResources;
import gui.ati.rsc.GuiResources;
import gui.ati.util.Writer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

public class FrameReport extends JFrame 
{	
	private static final GuiResources rscGui = new GuiResources();
	private static final GenMsgResources rscMsg = new GenMsgResources();	
	/**
	 * Both text areas are filled only through the append methods below and are made non-editable
	 * in jbInit, so the user can read and copy the report but not change it.
	 */
	private JTextArea txtInfo = new JTextArea();
	private JTextArea txtError = new JTextArea();	
	private JButton btnSave = new JButton(rscGui.getString("btnSave"));
	private JButton btnClose = new JButton(rscGui.getString("btnClose"));
	
	public FrameReport() 
	{
		super(rscGui.getString("report.label")); //the frame's title	
				   
		// Layout errors and a failure to center are printed and swallowed, so the frame is still
		// constructed, possibly with an incomplete layout.
		try 
		{
			jbInit();
			FrameMain.getInstance().centerWindow(this);
		}
		catch(Exception e) 
		{ 
			e.printStackTrace();
		}
	}

	/**
	 * Builds a GridBag column with the info panel above the error panel, both at weight 1.0 and
	 * fill BOTH so each grows with the window, plus a button row along the south edge; the button
	 * and window listeners are attached after pack.
	 */
	private void jbInit() throws Exception 
	{		
    // Set the icon image
    this.setIconImage(Toolkit.getDefaultToolkit().createImage(FrameMain.class
													  .getResource("images/um_small.gif")));
	  
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		
		JPanel panel = new JPanel(new BorderLayout());
		this.setContentPane(panel);
		
		JPanel panelReport = new JPanel(layout);
		
		JPanel panelInfo = new JPanel(new BorderLayout());
		panelInfo.setPreferredSize(new Dimension(500, 200));
		panelInfo.setBorder(new TitledBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, 
					Color.white, Color.white, new Color(109, 109, 110), new Color(156, 156, 158)),
					rscGui.getString("report.info.label")));
		panelInfo.add(new JScrollPane(txtInfo), BorderLayout.CENTER);
		// RELATIVE puts each panel in the next row below the previous one, giving one column of
		// two stacked panels that share the same fill and weights.
		gc.gridy = GridBagConstraints.RELATIVE;
		layout.setConstraints(panelInfo, gc);
		panelReport.add(panelInfo);
		
		JPanel panelError = new JPanel(new BorderLayout());
		panelError.setPreferredSize(new Dimension(450, 200));
		panelError.setBorder(new TitledBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,
					Color.white, Color.white, new Color(109, 109, 110), new Color(156, 156, 158)),
					rscGui.getString("report.error.label")));
		panelError.add(new JScrollPane(txtError), BorderLayout.CENTER);
		gc.gridy = GridBagConstraints.RELATIVE;
		layout.setConstraints(panelError, gc);
		panelReport.add(panelError);
						
		txtInfo.setLineWrap(true);
		txtInfo.setWrapStyleWord(true);
		txtInfo.setEditable(false);
		txtInfo.setBackground(Color.white);
		// This tab width applies to the tab that appendError(String, String[]) puts before each
		// error line.
		txtInfo.setTabSize(12);
				
		txtError.setLineWrap(true);
		txtError.setWrapStyleWord(true);
		txtError.setEditable(false);
		txtError.setBackground(Color.white);
		txtError.setTabSize(12);
		
		JPanel panelButtonSave = new JPanel();
		btnSave.setPreferredSize(new Dimension(80, 27));
		btnClose.setPreferredSize(new Dimension(80, 27));
		panelButtonSave.add(btnSave);
		panelButtonSave.add(btnClose);
		
		JPanel panelButton = new JPanel(new BorderLayout());
		panelButton.add(panelButtonSave, BorderLayout.WEST);
				
		panel.add(panelButton, BorderLayout.SOUTH);
		panel.add(panelReport, BorderLayout.CENTER);		
		
		// pack sizes the frame from the preferred sizes of the 500x200 and 450x200 panels and the
		// 80x27 buttons; the content panel's minimum is then pinned to that preferred size.
		pack();
    panel.setMinimumSize(panel.getPreferredSize());
    
		// Pressing Enter activates Close rather than Save.
		getRootPane().setDefaultButton(btnClose);				
		
		btnSave.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent e)
      { saveInfoError(); }
    });
    
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				closeWindow();
			}
		});
		
		this.addWindowListener( new WindowAdapter() 
		{
			public void windowClosing( WindowEvent e ) 
			{
				closeWindow();
			}
		});
	}
	
	/**
	 * Shared by the Close button and the window-closing event; any exception from dispose is
	 * printed and not rethrown.
	 */
	final void closeWindow()
	{
		try
		{
			dispose();
		}
		catch(Exception e) 
		{ 
			e.printStackTrace(); 
		}
	}
	
	/**
	 * Sets TaskManager.isReady to false while the dialogs are open and the file is written; the
	 * outer finally sets it back to true on every exit, including a cancelled chooser, a declined
	 * overwrite and any error, and errors are shown to the user with the exception message.
	 */
	private void saveInfoError()
	{
		try
		{
		  TaskManager.isReady = false;
		  
      JFileChooser fChooser = new JFileChooser();
	  
      fChooser.setDialogTitle(rscGui.getString("fChooser.saveReport"));

      // Cancelling or closing the chooser returns without writing anything.
      if (fChooser.showSaveDialog(FrameReport.this) != JFileChooser.APPROVE_OPTION)
      {
  		  return;
      }

      // Prompt to replace the file if it already exists	    
      if (fChooser.getSelectedFile().exists())
      {
        // Only an explicit Yes carries on and overwrites the file; No or closing the confirm
        // dialog without choosing aborts.
        if (JOptionPane.showConfirmDialog(this, rscMsg.getString("msg.replaceFile"),
        		                          rscGui.getString("appName"), JOptionPane.YES_NO_OPTION,
        		                          JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
        {
          return;
        }
      }
	  
		  // Lines end in CR LF whatever the platform; the file holds the info heading, a blank
		  // line, the info text, a blank line, the error heading, a blank line and the error text.
		  String LINEFEED = "\r\n"; 
		  // This is the project's gui.ati.util.Writer, not java.io.Writer; the inner finally
		  // closes it even when a write throws, before the outer catch reports the error.
		  Writer writer = new Writer(fChooser.getSelectedFile(), false);
		  
		  try
		  {
		  writer.write(rscGui.getString("report.info.label") + LINEFEED + LINEFEED);
		  writer.write(txtInfo.getText());
		  writer.write(LINEFEED + LINEFEED + rscGui.getString("report.error.label") + LINEFEED + LINEFEED);
		  writer.write(txtError.getText());		  
		  }
		  finally
		  {
		  writer.close();
		  }
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage(),
			rscGui.getString("appName"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		finally
		{
			TaskManager.isReady = true;
		}
	}
	
	/**
	 * Synchronized on the frame, so this append cannot run while another synchronized append on
	 * the same frame is in progress.
	 */
	public synchronized void appendInfo(String strInfo) 
	{
		txtInfo.append(strInfo); 
	}
	
	public synchronized void appendError(String strError) 
	{
		txtError.append(strError); 
	}
	
	/**
	 * Appends the header, then each error on its own tab-indented line ending in CR LF, then a
	 * blank line; e.g. header "H" with {"a","b"} adds "H\ta\r\n\tb\r\n\r\n", and an empty array
	 * adds only "H\r\n". Holding the monitor keeps the block together, and notify wakes one thread
	 * waiting on this frame, if any.
	 */
	public synchronized void appendError(String header, String[] errors)
	{
		txtError.append(header);
		
		for (int i = 0; i < errors.length; i++)
			txtError.append("\t" + errors[i] + "\r\n");
			
		txtError.append("\r\n");
		
		notify();
	}
	
	/**
	 * Moves both carets to the start so each area opens scrolled to its first line, then shows the
	 * frame.
	 */
	public void showFrame() throws Exception { txtInfo.setCaretPosition(0); txtError.setCaretPosition(0); show(); }
	/**
	 * True only when the error text contains something other than whitespace.
	 */
	public boolean hasError() throws Exception { if (txtError.getText().trim().length() > 0) return true; return false; }
}
