/*
 * Shows one mutually exclusive toggle button per operation and swaps the matching profile pane
 * into the top of a split pane held in a static field. Buttons and panes are both indexed by the
 * operation constants inherited from Operation, so button i and profilePanes[i] must describe the
 * same operation. A single instance is created at class load. getInstance(JSplitPane) must be
 * called first to hand over the split pane and show the release pane; after that, clicks and the
 * public methods switch, load or refresh panes by index. Showing and loading catch and print
 * errors, while refreshing lets them through.
 */
package gui.ati;

import com.fenvetec.Operation;
import com.borland.jbcl.layout.VerticalFlowLayout;

import gui.ati.rsc.GuiResources;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

public final class PanelOperationOptions
  extends JPanel
  implements Operation {

  /**
   * Initialised before the instance below, because the button labels and the border title are read
   * from it during construction.
   */
  private static final GuiResources rscGui = new GuiResources();

  // operation buttons
  private JToggleButton[] btnOperationOptions =
    new JToggleButton[]{
    new JToggleButton(rscGui.getString("operation.0")),
    new JToggleButton(rscGui.getString("operation.1")),
    new JToggleButton(rscGui.getString("operation.2")),
    new JToggleButton(rscGui.getString("operation.3")),
    new JToggleButton(rscGui.getString("operation.4")),
    new JToggleButton(rscGui.getString("operation.5")),
    new JToggleButton(rscGui.getString("operation.6")),
    new JToggleButton(rscGui.getString("operation.7")),
    new JToggleButton(rscGui.getString("operation.8")),
    new JToggleButton(rscGui.getString("operation.9"))
  };

  // button group
  private ButtonGroup btnGroup = new ButtonGroup();

  // left pane
  private static JSplitPane splitLeft;

  /**
   * Built while the class initialises and before profilePanes is assigned, so the constructor and
   * jbInit must not touch profilePanes; splitLeft is also still null at this point.
   */
  private static PanelOperationOptions panelOperationOptions = new PanelOperationOptions();

  /**
   *
   * Profile panes
   *
   */
  private static ProfilePane[] profilePanes =
    new ProfilePane[] {
    ReleaseProfilePane.getInstance(),
    ReleaseL2ProfilePane.getInstance(),
    InterimProfilePane.getInstance(),
    PatchProfilePane.getInstance(),
    ConfigProfilePane.getInstance(),
    ExecuteScriptFilePane.getInstance(),
    GuiProfilePane.getInstance(),
    FeatureProfilePane.getInstance(),
    HelpProfilePane.getInstance(),
    RebootProfilePane.getInstance()
  };

  /**
   *
   * Private constructor
   *
   */
  private PanelOperationOptions() {
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * UI Manager
   */
  private void jbInit() throws Exception {
    this.setLayout(new VerticalFlowLayout());
    this.setBorder(new TitledBorder(
      BorderFactory.createBevelBorder(BevelBorder.LOWERED,
                                      Color.white, Color.white,
                                      new java.awt.Color(109, 109, 110),
                                      new java.awt.Color(156, 156, 158)), rscGui.getString("panelOperationTitle")));

    // The ButtonGroup keeps only one button selected, including when setSelected is called from
    // the methods below.
    for (int i = 0; i < btnOperationOptions.length; i++) {
      this.add(btnOperationOptions[i]);
      btnGroup.add(btnOperationOptions[i]);
    }


    // Each listener passes its own operation constant, so a button's position in the array, not
    // the order in which these listeners are added, decides which pane it shows.
    btnOperationOptions[RELEASE_OPERATION].addActionListener(
      new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        showOperationProfilePane(RELEASE_OPERATION);
      }
    });

    btnOperationOptions[RELEASEL2_OPERATION].addActionListener(
      new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        showOperationProfilePane(RELEASEL2_OPERATION);
      }
    });

    btnOperationOptions[INTERIM_OPERATION].addActionListener(
      new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        showOperationProfilePane(INTERIM_OPERATION);
      }
    });

    btnOperationOptions[PATCH_OPERATION].addActionListener(
      new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        showOperationProfilePane(PATCH_OPERATION);
      }
    });

    btnOperationOptions[REBOOT_OPERATION].addActionListener(
      new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        showOperationProfilePane(REBOOT_OPERATION);
      }
    });

    btnOperationOptions[CONFIG_OPERATION].addActionListener(
      new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        showOperationProfilePane(CONFIG_OPERATION);
      }
    });

    btnOperationOptions[SCRIPT_OPERATION].
      addActionListener(
        new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        showOperationProfilePane(SCRIPT_OPERATION);
      }
    });

    btnOperationOptions[GUI_OPERATION].addActionListener(
      new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        showOperationProfilePane(GUI_OPERATION);
      }
    });

    btnOperationOptions[FEATURE_OPERATION].addActionListener(
      new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        showOperationProfilePane(FEATURE_OPERATION);
      }
    });

    btnOperationOptions[HELP_OPERATION].addActionListener(
      new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        showOperationProfilePane(HELP_OPERATION);
      }
    });
  }

  /**
   * Sets the left split pane and returns the single instance of this class
   *
   * @return PanelOperationOptions
   */
  public static PanelOperationOptions getInstance(JSplitPane c) {
    // Every call replaces the shared split pane and resets the view to the release pane, even if
    // another operation was selected.
    splitLeft = c;

    panelOperationOptions.showOperationProfilePane(RELEASE_OPERATION);
    return panelOperationOptions;
  }

  /**
   *
   * Returns an instance for this class.
   *
   * @return PanelOperationOptions
   */
  public static PanelOperationOptions getInstance() {
    return panelOperationOptions;
  }

  /**
   * Load Selected file
   */
  public void loadOperationProfileFile(int profilePaneIndex) {
    try {
      // An index outside the arrays or a failing loadProfile is caught and only printed, so
      // callers get no sign of failure.
      profilePanes[profilePaneIndex].loadProfile();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * show Profile Panels
   */
  public void showOperationProfilePane(int profilePaneIndex) {
    try {
      // The button is selected first, so the highlight changes even when splitLeft is still null;
      // in that case setTopComponent throws, the exception is printed, and no pane is shown.
      btnOperationOptions[profilePaneIndex].setSelected(true);
      splitLeft.setTopComponent(profilePanes[profilePaneIndex]);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Refresh profile pages
   */
  public void refreshOperationProfilePanes() {
    // All ten panes are refreshed in array order; an exception from one pane is not caught here
    // and stops the rest.
    for (int i = 0; i < profilePanes.length; i++) {
      profilePanes[i].refresh();
    }
  }

  /**
   * Returns ReleaseProfile as default
   */
  public ProfilePane getDefaultProfilePane() {
    // Selects the release button but does not put its pane into the split pane; the caller places
    // the returned pane.
    btnOperationOptions[RELEASE_OPERATION].setSelected(true);
    return profilePanes[RELEASE_OPERATION];
  }
}
