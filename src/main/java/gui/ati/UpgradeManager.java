/*
 * Starts the application. The constructor configures the Alloy look and feel before any window is
 * built. start() then shows a splash image, checks the authentication result held by FrameMain,
 * and brings up the main frame. main runs these in that order, so Alloy is already installed when
 * the SplashScreen and FrameMain instances are fetched, and any Swing components created after
 * that point use it.
 */
package gui.ati;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.incors.plaf.alloy.AlloyTheme;
import com.incors.plaf.alloy.themes.CustomFontTheme;
import com.incors.plaf.alloy.themes.custom.CustomThemeFactory;

import java.awt.Color;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public final class UpgradeManager
{
	public UpgradeManager()
	{
		String ALLOY_LIC = "YOUR_ALLOY_LICENSE_CODE";
        // The license code is registered with Alloy before any AlloyLookAndFeel instance is
        // created in this constructor.
        AlloyLookAndFeel.setProperty("alloy.licenseCode", ALLOY_LIC);
		AlloyLookAndFeel.setProperty("alloy.frameButtonStyle", "classic"); 
        
		String osLanguage;
		osLanguage = System.getProperty("user.language");
        // Any system language other than English gets a custom theme. English systems keep Alloy's
        // default theme.
        if( !osLanguage.equals("en") )
		{
			AlloyLookAndFeel alloy = new AlloyLookAndFeel();
            
			// The custom font theme reuses the font name Alloy reports for user text, passing 10
			// for both numeric arguments.
			String fontName = alloy.getUserTextFont().getName();
			CustomFontTheme fontTheme =
					new CustomFontTheme(new String[] { fontName }, 10, 10);
        
			Color contrast = new Color(151, 182, 224);
			Color standard = new Color(241, 240, 227);
			Color arrow = new Color(236, 234, 226);
			Color frame = new Color(90, 144, 218);
			Color desktop  = new Color(164, 164, 158);
			Color selection = new Color(96, 128, 172);
			Color rollover = new Color(255, 207, 49);
			Color highlight = new Color(249, 224, 137);       
        
			AlloyTheme upgradeManagerTheme =
					CustomThemeFactory.createTheme(contrast, standard, arrow, frame, desktop, selection, rollover, highlight, fontTheme);
			// The theme is applied to this local instance with true as the second argument. The
			// look and feel installed further down is a separate new AlloyLookAndFeel.
			alloy.setTheme(upgradeManagerTheme, true);
		}

        String osName = System.getProperty("os.name");
        // Any os.name containing "Windows" turns on frame decoration by the look and feel. Every
        // other platform gets "false".
        if( osName.indexOf("Windows") >= 0 )
			AlloyLookAndFeel.setProperty("alloy.isLookAndFeelFrameDecoration", "true");
		else
			AlloyLookAndFeel.setProperty("alloy.isLookAndFeelFrameDecoration", "false");

        // A failure to install the look and feel is only printed, and startup continues with
        // whatever look and feel Swing already has.
        try
        {
            UIManager.setLookAndFeel( new AlloyLookAndFeel() );
        }
        catch ( Exception e )
        {
			e.printStackTrace();
        }
	}

	private void start()
	{
		int wait = 3000;
        String imgSrc = "images/um_splash.gif";
		SplashScreen frameSplash = SplashScreen.getInstance();
        FrameMain frameMain = FrameMain.getInstance();       
		try
        {
            frameSplash.splashScreen(imgSrc, wait);
			// When authentication fails, the error text goes into a modal error dialog titled with
			// the appName resource, and the registration menu items are then disabled.
			if( !frameMain.getAtpAuthentication().isOK() )
			{
				//ATP authentication failed
                String authMessage = frameMain.getAtpAuthentication().getErrorMessage();
                JOptionPane optionPane = new JOptionPane();
                // showMessageDialog is static, so it builds and shows its own pane. The optionPane
                // created above is never displayed and keeps its initial value,
                // JOptionPane.UNINITIALIZED_VALUE.
                optionPane.showMessageDialog(
                        frameMain,authMessage,FrameMain.rscGui.getString("appName"),JOptionPane.ERROR_MESSAGE);

				// Because optionPane still holds UNINITIALIZED_VALUE, this test is true once the
				// modal dialog returns, so the main frame is shown on the failure path as well.
				if( optionPane.getValue() == JOptionPane.UNINITIALIZED_VALUE ||
					optionPane.getValue().equals(JOptionPane.UNINITIALIZED_VALUE) )
                {
					// The splash is hidden and disposed before the main frame appears, the same
					// order as on the success path.
					frameSplash.setVisible( false );
                    frameSplash.dispose();
					frameMain.show();
				}

				// disable menu item for registration
				frameMain.enablesMenuforRegistration( false, false );
				
			}
			else
			{
                frameSplash.setVisible( false );
                frameSplash.dispose();
				frameMain.show();
			}
        }
        catch (Exception e)
        {
			e.printStackTrace();
        }
	}
	
	/**
	 * Entry point. Command-line arguments are ignored.
	 */
	public static void main(String args[])
	{
		UpgradeManager upgradeManager = new UpgradeManager();
		// start runs on the thread that called main, not on the Swing event thread.
		upgradeManager.start();
	}
}
