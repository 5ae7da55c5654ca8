/*
 * Starts the program and checks the order of start-up: first the licence failure message, then a
 * showing main window with the MIB files loaded. It also checks which menus are enabled on the
 * five-menu bar.
 */
package gui.ati;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

import com.ireasoning.protocol.snmp.MibUtil;

/** The program starts behind its licence check. */
class StartupTest {

    @Test
    void startShowsTheLicenceMessageThenTheMainWindowWithOnlyFileExitAndHelp() throws Exception {
        assertTrue(DialogDriver.startProgram().contains("Invalid License Key"));

        FrameMain frame = FrameMain.getInstance();
        assertTrue(frame.isShowing());
        assertTrue(MibUtil.isMibFileLoaded());
        JMenuBar bar = frame.getJMenuBar();
        assertEquals(5, bar.getMenuCount());
        // Menus 1 to 3 are disabled, while File keeps only its last item enabled and menu 4 stays
        // enabled.
        for (int i = 1; i < 4; i++) {
            assertFalse(bar.getMenu(i).isEnabled());
        }
        JMenu file = bar.getMenu(0);
        assertTrue(file.isEnabled());
        assertTrue(file.getItem(file.getItemCount() - 1).isEnabled());
        assertFalse(file.getItem(0).isEnabled());
        assertTrue(bar.getMenu(4).isEnabled());
    }
}
