// Stand-in for com.incors.plaf.alloy.CloseAction; written for this project from its callers.
package com.incors.plaf.alloy;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Closes the internal frame or window that holds the title pane the way its own close box would,
 * so its default close operation and listeners decide what happens.
 */
class CloseAction extends AbstractAction
{
    private final AbstractTitlePane pane;

    CloseAction(AbstractTitlePane pane)
    {
        super(UIManager.getString("InternalFrameTitlePane.closeButtonText"));
        this.pane = pane;
    }

    public void actionPerformed(ActionEvent e)
    {
        JInternalFrame internal = (JInternalFrame)SwingUtilities.getAncestorOfClass(JInternalFrame.class, pane);
        if (internal != null)
        {
            internal.doDefaultCloseAction();
            return;
        }
        Window window = SwingUtilities.getWindowAncestor(pane);
        if (window != null)
            window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
    }
}
