/*
 * Shows a borderless, screen-centred image window through one shared instance, which starts
 * hidden. splashScreen loads the image, shows the window, and then blocks the calling thread for
 * the given number of milliseconds.
 */
package gui.ati;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

public final class SplashScreen 
                   extends  JWindow {
  private JLabel                lblImage = new JLabel();                           
  private final Dimension       splashDimension = new Dimension(420, 300);   
  private static final SplashScreen  frameSplash = new SplashScreen();
  
  private SplashScreen() {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.getContentPane().add(lblImage, BorderLayout.CENTER);
    this.setSize(splashDimension);
    this.setVisible(false);
  }

  /**
   * The window size was fixed in jbInit; the clamped values here only feed the centring. On a
   * 1920x1080 screen, the 420x300 window is placed at (750, 390).
   */
  public void splashScreen(String imgSrc, int wait) throws Exception{
    lblImage.setIcon(new ImageIcon(SplashScreen.class.getResource(imgSrc)));
    validate();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    if(splashDimension.height > screenSize.height)
      splashDimension.height = screenSize.height;
    if(splashDimension.width > screenSize.width)
      splashDimension.width = screenSize.width;
    setLocation((screenSize.width - splashDimension.width) / 2, (screenSize.height - splashDimension.height) / 2);
    setVisible(true);
    Thread.sleep(wait);
  }
  
  public static SplashScreen getInstance(){
    return frameSplash;
  }

}
