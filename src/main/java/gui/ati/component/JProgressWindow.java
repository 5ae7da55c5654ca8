/*
 * Wraps a modal progress dialog holding a bar and a Cancel button. A caller runs init to build the
 * dialog and then showWindow, which blocks the calling thread while the modal dialog is up, so
 * showProgress updates made during that time come from another thread. closeWindow clears the
 * flags and drops the dialog, so init must run again before the next show. A window-closing
 * request sets a cancel flag that worker code can poll with isHitCancel. The Cancel button gets no
 * listener here and is handed out through getCancelButton.
 */
package gui.ati.component;

import com.borland.jbcl.layout.VerticalFlowLayout;

import gui.ati.DialogDiscover;

import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

public class JProgressWindow
{
	private JProgressBar m_pBar = null;
	private JDialog m_dlg = null;
	private JButton m_btnCancel = null;

	/**
	 * Label style read by showProgress: PERCENT or ELEMENTS. BOTH and any other value produce an
	 * empty label.
	 */
	private int m_iLabel = 0;
	/**
	 * Value that counts as complete and the divisor for the percentage. It stays zero until init
	 * sets it.
	 */
	private int m_iMax = 0;
	private final int WIDTH = 300;
	private final int HEIGHT = 50;

	public final static int PERCENT = 0;
	public final static int ELEMENTS = 1;
	public final static int BOTH = 2;

	private boolean m_bComplete = false;
	private boolean m_bIsAliveThread = false;
	/**
	 * volatile, so a set made by the closing handler on the event thread is seen by threads
	 * polling isHitCancel.
	 */
	private volatile boolean m_bHitCancel = false;
	private boolean m_isPending = false;
	

	public JProgressWindow() {
	}

	public boolean isComplete()	{
		return m_bComplete;
	}

	public boolean isHitCancel() {
		return m_bHitCancel;
	}

	public void setLabel(int iLabel) {
		m_iLabel = iLabel;
	}

	public void onWindowClosing() {
		System.out.println("***********CANCEL was hit ******************"); 	
		m_bHitCancel = true;
	}
	
	/**
	 * Builds a fresh modal dialog owned by dlgOwner on each call and clears the complete flag.
	 * iMax becomes both the bar maximum and the completion value.
	 */
	public void init(int iMax , DialogDiscover dlgOwner) {
		m_dlg = new JDialog(dlgOwner,"Processing. Please wait." ,true) ;
		m_iMax = iMax;
		m_bComplete = false;
		m_pBar = new JProgressBar();
		m_pBar.setMaximum(iMax);		
		// A null string with string painting on makes the bar show its default percentage text
		// until showProgress sets an explicit label.
		m_pBar.setString(null);
		m_pBar.setStringPainted(true);
		m_pBar.setPreferredSize(new Dimension(WIDTH,25));

		JPanel panel = new JPanel(new VerticalFlowLayout(0,10,10,false,false));
		panel.add(m_pBar);
		m_btnCancel = new JButton("Cancel");
		panel.add(m_btnCancel);				
		m_dlg.getContentPane().add(panel);		
		// The dialog is undecorated on any OS whose upper-cased name contains "WIN".
		m_dlg.setUndecorated(System.getProperty("os.name").toUpperCase().indexOf("WIN") >= 0);
		// A close request leaves the dialog open. The listener below only records that cancel was
		// requested.
		m_dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		m_dlg.addWindowListener( 
			new WindowListener(){
				public void windowOpened(WindowEvent e) {
				}

				public void windowClosing(WindowEvent e) {
					onWindowClosing();
				}

				public void windowClosed(WindowEvent e) {					
				}

				public void windowIconified(WindowEvent e) {					
				}

				public void windowDeiconified(WindowEvent e) {					
				}

				public void windowActivated(WindowEvent e) {
				}

				public void windowDeactivated(WindowEvent e) {					
				}
			}
		);
		
		// This size is replaced when showWindow calls pack. Passing null to setLocationRelativeTo
		// centers the dialog on the screen.
		m_dlg.setSize(WIDTH,HEIGHT);
		m_dlg.setLocationRelativeTo(null);
		
	}

	/**
	 * Does nothing if init has not run or closeWindow already cleared the dialog. On a modal
	 * dialog, show blocks until the dialog is hidden.
	 */
	public void showWindow()
	{
		if( m_dlg != null )
		{
			m_dlg.pack();
			if( m_dlg != null )
			m_dlg.show();
		}			
	}

	/**
	 * Must follow init. With m_dlg already null, for example on a second call, this throws
	 * NullPointerException.
	 */
	public void closeWindow() {
		this.reset();
		m_dlg.setVisible(false);			
		m_dlg.dispose();	
		m_dlg = null;
	}

	public boolean isPending() 	{
		return m_isPending;
	}
	
	private void reset(){
		m_bComplete = false;
		m_bIsAliveThread = false;
		m_bHitCancel = false;
	}
	
	/**
	 * Requires init and, for PERCENT, a nonzero m_iMax. Completion is set only when iValue equals
	 * m_iMax exactly. With m_iMax 200 and iValue 50, PERCENT gives "25" (5000/200) and ELEMENTS
	 * gives "50 of 200". Integer division truncates, so 1 of 3 shows "33".
	 */
	public void showProgress(int iValue) {
		String strLabel = "";
		if( m_iMax == iValue )
			m_bComplete = true;

		m_pBar.setValue(iValue);
		switch( m_iLabel ){
			case PERCENT: strLabel = String.valueOf( (iValue * 100) / m_iMax ); 
						break;
			case ELEMENTS: strLabel = String.valueOf(iValue) + " of " + String.valueOf(m_iMax); 
						break;					
		}
		// For BOTH or an unknown style the empty string replaces the default percentage text with
		// a blank label.
		m_pBar.setString(strLabel); 	
	}

	public JDialog getDialog()
	{
		return m_dlg;
	}
	
	public JButton getCancelButton()
	{
		return m_btnCancel;
	}
}
