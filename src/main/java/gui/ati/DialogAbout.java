package gui.ati;

import com.borland.jbcl.layout.VerticalFlowLayout;

import gui.ati.rsc.GuiResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * This class represents a dialog box to show "About" info.
 */ 
@SuppressWarnings("serial")
public final class DialogAbout extends JDialog {
	/**
	 * Each entry becomes one tab-indented line of the supported list, in this order.
	 */
	private static final String[] strSupportedDevices = {
		"AT-AR300",
		"AT-AR300L",
		"AT-AR320",
		"AT-AR330",
		"AT-AR350",
		"AT-AR370(S)",
		"AT-AR370(U)",
		"AT-AR390",
		"AT-AR395",
		"AT-AR410",
		"AT-AR415S",
		"AT-AR440S",
		"AT-AR441S",
		"AT-AR442S",
		"AT-AR450S",
		"AT-AR720",
		"AT-AR725",
		"AT-AR740",
		"AT-AR745",
		"AT-AR750S",
		"AT-AR770S",
		"AT-8000/8POE",
		"AT-8000S/16",
		"AT-8000S/24",
		"AT-8000S/24POE",
		"AT-8000S/48",
		"AT-8000S/48POE",
		"AT-8012M",
		"AT-8012M-QS",
		"AT-8016F/MT",
		"AT-8016F/SC",
		"AT-8016F/ST",
		"AT-8024",
		"AT-8024GB",
		"AT-8024M",
		"AT-8026FC",
		"AT-8026T",
		"AT-8088/MT",
		"AT-8088/SC",
		"AT-8326GB",
		"AT-8350GB",
		"AT-8400",
		"AT-9000/24",
		"AT-9410GB",
		"AT-8516F/SC",
		"AT-8524M",
		"AT-8524POE",
		"AT-8550GB",
		"AT-8550SP",
		"AT-8724XL",
		"AT-8748XL",
		"AT-9408LC/SP",
		"AT-9424T/GB",
		"AT-9424T/SP",
		"AT-9424Ts",
		"AT-9424Ts/XP",
		"AT-9448T/SP",
		"AT-9448Ts/XP",
		"AT-8624POE",
		"AT-8624T/2M",
		"AT-8648T/2SP",
		"AT-8824",
		"AT-8848",
		"Rapier 16F/MT",
		"Rapier 16F/SC",
		"Rapier 16Fi/MT",
		"Rapier 16Fi/SC",
		"Rapier 24",
		"Rapier 24i",
		"Rapier 48",
		"Rapier 48i",
		"Rapier G6",
		"Rapier G6FLX/SC",
		"Rapier G6FSX/MT",
		"Rapier G6FSX/SC",
		"AT-8948",
		"AT-9724TS",
		"AT-9748TS/XP",
		"AT-9924SP",
		"AT-9924T",
		"AT-9924T/4SP",
		"AT-9924Ts",
		"AT-x900-24XS",
		"AT-x900-24XT",
		"AT-x900-24XT-N",
		"AT-x900-48FE",
		"AT-9812T",
		"AT-9816GB",
		"AT-SB4004",
		"AT-SB4008"};
	
	// this class's resource bundle
	private static final GuiResources rscGui = new GuiResources();

	// swing objects
	private JTextArea txtSupported = new JTextArea();
    /**
     * This reads rscGui during construction. That works because rscGui is declared above the
     * static singleton field, and static initializers run in textual order.
     */
    private JButton btnOk = new JButton(rscGui.getString("btnOkay"));
	
	// static reference to this class. Only one instance allowed.
	private static DialogAbout frameAbout = new DialogAbout();

    /**
	 * Constructor. Access is private to enforce the 
	 * only one instance of this class rule.
	 */
	private DialogAbout() {
		// create a modal dialog box
		super(FrameMain.getInstance(), rscGui.getString("about.title"), true);
        // jbInit sets the size before centerWindow is called. A failure in either step is only
        // printed.
        try {
        	jbInit();
        	FrameMain.getInstance().centerWindow(this);
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Gets the single instance of this class.
	 * Follows singleton pattern;
	 */
	public static DialogAbout getInstance() {
		return frameAbout; 
	}
	
   /**
	* Component initialization.
	*/
   private void jbInit() throws Exception {		
		getContentPane().setLayout(new BorderLayout());
		setResizable(false);
		// The size is fixed. The centre column's preferred heights add up to 70 + 200 + 47 = 317
		// pixels before gaps.
		setSize(385, 381);
		
		/**
		 * Icon label
		 */
		JLabel iconLabel = new JLabel(new ImageIcon(DialogAbout.class.getResource("images/um.gif")));
		iconLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		iconLabel.setPreferredSize(new Dimension(36, 35));
		JPanel panelIcon = new JPanel(new VerticalFlowLayout(0, 5, 20, false, false));
		panelIcon.add(iconLabel);
		getContentPane().add(panelIcon, BorderLayout.WEST);
		
		/**
		 * Ok button
		 */
		JPanel panelButton = new JPanel(new VerticalFlowLayout(0, 5, 20, false, false));
		panelButton.add(btnOk);
		// As the default button, OK also fires when Enter is pressed in the dialog.
		getRootPane().setDefaultButton(btnOk);
		getContentPane().add(panelButton, BorderLayout.EAST);
		
		/**
		 * Central text labels
		 */
		JPanel panelCenter = new JPanel(new VerticalFlowLayout(
			1, 5, 5, true, true));
		
		JLabel lblVersion = new JLabel(rscGui.getString("about.version"), 
			JLabel.CENTER);
		lblVersion.setPreferredSize(new Dimension(175, 70));
		panelCenter.add(lblVersion);
	        
	    txtSupported.setTabSize(2);
	    txtSupported.setEditable(false);
	    txtSupported.setBackground(Color.white);
		setSupportedList();
		JScrollPane scrollSupported = new JScrollPane(txtSupported);
		scrollSupported.setPreferredSize(new Dimension(175, 200));
		// Moving the caret to the start after appending keeps the scroll pane at the heading
		// rather than at the end of the list.
		txtSupported.setCaretPosition(0);
		panelCenter.add(scrollSupported);
		
		JLabel lblCopyright = new JLabel(rscGui.getString("about.copyright"), 
			JLabel.CENTER);
		lblCopyright.setPreferredSize(new Dimension(175, 47));
		panelCenter.add(lblCopyright);

		getContentPane().add(panelCenter, BorderLayout.CENTER);

		/**
		 * Ok button action performed
		 */
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	closeWindow();
            }
        });
	}
	
	/**
	 * Closes this window.
	 */
	private void closeWindow() {
		// dispose hides the dialog and frees its native resources. The singleton object stays and
		// can be shown again.
		dispose();
	}
	
	/**
	 * Displays the list of supported devices.
	 */
	private void setSupportedList() throws Exception {
		// Lines end in CR LF, and each model gets a leading tab, which the tab size of 2 set in
		// jbInit shows as a short indent under the heading.
		String LINEFEED = "\r\n";
		String TAB = "\t";
		txtSupported.append(rscGui.getString("about.supported") + LINEFEED);
		for (int nIndex=0; nIndex<strSupportedDevices.length; nIndex++) {
			txtSupported.append(TAB + strSupportedDevices[nIndex] + LINEFEED);
		}
	}	
}
