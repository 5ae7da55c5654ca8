/*
 * Lets the user paste license enabling commands and choose between release and feature licenses,
 * then parses the pasted lines and opens the result in DialogParsedSNPass. On OK, the pasted text
 * and the chosen type are stored in CacheData. The lines are then matched against a release or a
 * feature pattern through LicenseListUtil, the function code may be tagged with =ANY or =MULTI
 * based on the first line, and this dialog is disposed before the parsed dialog opens. The
 * function code lives in a static field shared by every instance and the static table method.
 * forCancel rebuilds a new dialog from the cached values.
 */
package gui.ati;

import com.fenvetec.util.CacheData;
import com.fenvetec.util.LicenseListUtil;
import com.fenvetec.util.Tokenizer;
import com.borland.jbcl.layout.VerticalFlowLayout;

import gui.ati.rsc.GenMsgResources;
import gui.ati.rsc.GuiResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

public class DialogRawSNPass extends JDialog implements ActionListener
{
	private static final GuiResources rscGui = new GuiResources();
	private static final GenMsgResources rscMsg = new GenMsgResources();
    /**
     * Static and shared across all instances; holds "REL" or "FEAT", possibly followed by "=ANY"
     * or "=MULTI" once setFunction(String[]) has run.
     */
    private static String g_strFunction = null;
    private String temp;

	protected static final String g_strCmdOk = "Ok";
	protected static final String g_strCmdCancel = "Cancel";
	protected static final String g_strCmdRelease = "REL";
	protected static final String g_strCmdFeature = "FEAT";
	/**
	 * Two alternatives joined by '|': one for an enable line with rel=any, a num of the form
	 * digits.digits and a pass; the other for an enable line whose rel names a file ending in .rez
	 * or .pkg, followed by num and pass.
	 */
	private static StringBuffer strRELPattern = new StringBuffer("[\\p{Upper}\\p{Digit}]+")
                                                .append("[\\s]+(enable|Enable)[\\t]*[\\s]+")
                                                .append("(rel|Rel)=(any|ANY)[\\s]+(num|Num)=[0-9]+[.]+[0-9]+[\\s]+")
                                                .append("(pass|Pass)=[[a-zA-Z]\\p{Digit}]+|")
                                                .append("[\\p{Upper}\\p{Digit}]+")
                                                .append("[\\s]+(enable|Enable)[\\s]+")
                                                .append("(rel|Rel)=[\\w\\\\.\\\\_\\\\-]+")
												.append("\\.(rez|pkg)[\\s]+(num|Num)=[0-9]+[.]+[0-9]+[\\s]+")
                                                .append("(Pass|pass)=[[a-zA-Z]\\p{Digit}]+");
	/**
	 * Matches an enable line with a quoted feature value followed by a pass.
	 */
	private StringBuffer strFEATPattern = new StringBuffer("[\\p{Upper}\\p{Digit}]+")
                                            .append("[\\s]+(Enable|enable)[\\s]+")
												.append("(feature|FEATURE)=\"[\\w\\W[\\s]*]+\"[\\s]+")
                                                .append("(pass|Pass)=[[a-zA-Z]\\p{Digit}]+");
	// Frame
	public JTextArea textArea = new JTextArea();
	private JButton btnOk = new JButton("OK");
	private JButton btnCancel = new JButton("Cancel");
	private JScrollPane areaScrollPane = null;
	public JRadioButton btnRelease = new JRadioButton("Release License");
	public JRadioButton btnFeature = new JRadioButton("Feature License");
	private JPanel contentPane = new JPanel(new VerticalFlowLayout(0, 20, 20, true, false));
	private static final ResourceBundle rscVersions = ResourceBundle.getBundle("gui.ati.rsc.versions");

	public DialogRawSNPass()
	{
		super(FrameMain.getInstance(), rscGui.getString("saveSN.label"), true);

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
	 * Builds the same components through the implicit no-argument JDialog constructor, so this
	 * dialog gets no owner, title or modality and is not centered.
	 */
	public DialogRawSNPass(String strDesc)
    {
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

		// Starts as REL to match the release radio button, which layoutComponents selects by
		// default.
		g_strFunction = g_strCmdRelease;
		
		btnOk.setActionCommand(g_strCmdOk);		
		btnCancel.setActionCommand(g_strCmdCancel);
		btnRelease.setActionCommand(g_strCmdRelease);
		btnFeature.setActionCommand(g_strCmdFeature);

		btnOk.addActionListener(this);		
		btnCancel.addActionListener(this);
		btnRelease.addActionListener(this);
		btnFeature.addActionListener(this);
	}

	private void layoutComponents() throws Exception
    {
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		
		btnRelease.setSelected(true);
		
		ButtonGroup group = new ButtonGroup();
		group.add(btnRelease);
		group.add(btnFeature);
		
		JPanel pnlButtons = new JPanel(new VerticalFlowLayout(0, 10, 10, true, false));
		pnlButtons.add(btnRelease);
		pnlButtons.add(btnFeature);
		
		JScrollPane areaScrollPane = new JScrollPane(textArea);
		areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		areaScrollPane.setPreferredSize(new Dimension(500, 250));
				
		areaScrollPane.setBorder(BorderFactory.createCompoundBorder(
							BorderFactory.createCompoundBorder(
								BorderFactory.createTitledBorder("Paste Enabling Commands Here"),
								BorderFactory.createEmptyBorder(5, 5, 5, 5)),										
								areaScrollPane.getBorder()));
		
		JPanel panelGroup = new JPanel(new VerticalFlowLayout(0, 10, 10, true, false));
		panelGroup.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		panelGroup.add(pnlButtons);
		panelGroup.add(areaScrollPane);	
		
		contentPane.add(panelGroup);
										
		JPanel panelButtons = new JPanel();
		
		btnOk.setPreferredSize(new Dimension(80, 27));
		panelButtons.add(btnOk);		
		
		btnCancel.setPreferredSize(new Dimension(80, 27));
		panelButtons.add(btnCancel);
		
		JPanel pnlAllButtons = new JPanel(new VerticalFlowLayout(0, 10, 10, true, false));
		pnlAllButtons.add(panelButtons);
		
		JPanel buttonPane = new JPanel(new BorderLayout());
		buttonPane.add(pnlAllButtons, BorderLayout.WEST);
		
		contentPane.add(buttonPane);
						
		pack();
		setResizable(false);
	}

	public void actionPerformed(ActionEvent e)
    {
		// Button OK
		if(g_strCmdOk.equals(e.getActionCommand()))
        {
			try
            {
				// cached license list
				CacheData.getInstance().setCacheData("license", textArea.getText());

				if(btnRelease.isSelected())
				{
					CacheData.getInstance().setCacheData("license.value", "release");
				}
				else if(btnFeature.isSelected())
				{
					CacheData.getInstance().setCacheData("license.value", "feature");
				}

				// On success getLicenseListTable has already disposed this dialog; if it throws,
				// the error is shown and this dialog stays open with focus back in the text area.
				Vector vRowData = getLicenseListTable();

				createAndShowTable(vRowData);
			}
            catch(Exception ex)
			{
                JOptionPane.showMessageDialog(this, ex.getMessage(),
                            rscMsg.getString("title.error"), JOptionPane.ERROR_MESSAGE);
                textArea.grabFocus();
			}
		}
		else if(g_strCmdRelease.equals(e.getActionCommand()))
        {
			// The radio buttons only record the choice here; the OK branch reads their selection
			// for the cache and g_strFunction for the pattern.
			g_strFunction = g_strCmdRelease;
		}
		else if(g_strCmdFeature.equals(e.getActionCommand()))
		{
			g_strFunction = g_strCmdFeature;
		}
		else if(g_strCmdCancel.equals(e.getActionCommand()))
        {
           dispose();
		}
	}

	/**
	 * Splits the pasted text on newlines, parses the lines with the pattern for the current
	 * function, tags the function from the first line, and disposes this dialog. Empty text throws
	 * with the empty-commands message instead.
	 */
	public Vector getLicenseListTable() throws Exception
    {
		StringBuffer strbInput = new StringBuffer(textArea.getText());
		Vector vRowData = null;
		
		try
        {
			if(strbInput.length() > 0)
            {
				// parsing license list
				String[] astrLines = Tokenizer.tokenize(strbInput.toString(), "\n", false);
                
                if(g_strFunction.equals(g_strCmdRelease))
				{					
					vRowData = LicenseListUtil.getLicenseList(astrLines, strRELPattern);
                    // Any newline in the text means more than one line was pasted, which triggers
                    // a notice that the release file name comes from the first line.
                    if(strbInput.indexOf("\n") >= 0)
                    {
                        JOptionPane.showMessageDialog(null, "Release filename specified on the " +
                                "first line will be used in generating the license list file.");
                    }
				}
				else
				{
					vRowData = LicenseListUtil.getLicenseList(astrLines, strFEATPattern);
				}

				// Mark the function as ANY or MULTI for the parsed license table
				setFunction(astrLines);

                dispose();
			}
            else
            {
				throw new Exception(rscMsg.getString("err.enablingCommEmpty"));
			}
		}
        catch(Exception ex)
        {
			throw ex;
		}

		return vRowData;
	}

	/**
	 * indexOf rather than equals, so "REL=ANY" also gets the release title; any other value,
	 * including "FEAT=MULTI", gets the feature title.
	 */
	public static void createAndShowTable(Vector vRowData)
	{			
		DialogParsedSNPass frame = null;

		if(g_strFunction.indexOf(g_strCmdRelease) != -1)
		{			
			frame = new DialogParsedSNPass(vRowData, g_strFunction,
					rscGui.getString("releaseLicenses.label"));
		}
		else
		{			
			frame = new DialogParsedSNPass(vRowData, g_strFunction,
					rscGui.getString("featureLicenses.label"));
		}
		
		frame.show();		
	}

	/**
	 * Opens a fresh dialog filled from the cached text and type, and sets g_strFunction to match;
	 * any stored type other than "release" (ignoring case) selects feature.
	 */
	public void forCancel()
	{
		DialogRawSNPass frame = null;

		frame = new DialogRawSNPass();		

		frame.textArea.setText(CacheData.getInstance().getCacheData("license"));

		String group = CacheData.getInstance().getCacheData("license.value");

		if(group.equalsIgnoreCase("release"))
		{
			frame.btnRelease.setSelected(true);
			g_strFunction = g_strCmdRelease;
		}
		else
		{
			frame.btnFeature.setSelected(true);
			g_strFunction = g_strCmdFeature;
		}

		frame.show();
	}
	
	private void setFunction(String[] astrLines)
	{
		// Only the first line is checked, for the text after a space or tab; the rel=any check
		// ignores case, the multi check needs lowercase. For example, "AB12 enable rel=any num=1.0
		// pass=x" turns "REL" into "REL=ANY", as does "Enable rel=ANY".
		if(astrLines[0].toLowerCase().indexOf(" enable rel=any") != -1 ||
			astrLines[0].toLowerCase().indexOf("\tenable rel=any") != -1)
		{			
			g_strFunction = new StringBuffer().append(g_strFunction)
				.append("=ANY").toString();
		}
		else if(astrLines[0].indexOf(" enable feature=\"multi\"") != -1 ||
				astrLines[0].indexOf("\tenable feature=\"multi\"") != -1)
		{			
			g_strFunction = new StringBuffer().append(g_strFunction)
				.append("=MULTI").toString();
		}	
	}
	
	public JTextArea getTextArea() 
	{
		return textArea;
	}
	
	/**
	 * Overwrites the shared static function code directly, with no check against the REL or FEAT
	 * values.
	 */
	public void setFunction(String strFunction)
	{
		g_strFunction = strFunction;
	}
}
