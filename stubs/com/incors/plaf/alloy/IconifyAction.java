// Stand-in for com.incors.plaf.alloy.IconifyAction; written for this project from its callers.
package com.incors.plaf.alloy;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/** Iconifies the internal frame or the frame that holds the title pane. */
class IconifyAction extends AbstractAction
{
    private final AbstractTitlePane pane;

    IconifyAction(AbstractTitlePane pane)
    {
        super(UIManager.getString("InternalFrameTitlePane.minimizeButtonText"));
        this.pane = pane;
    }

    public void actionPerformed(ActionEvent e)
    {
        JInternalFrame internal = (JInternalFrame)SwingUtilities.getAncestorOfClass(JInternalFrame.class, pane);
        if (internal != null)
        {
            try
            {
                internal.setIcon(true);
            }
            catch (PropertyVetoException vetoed)
            {
                // a listener refused: the frame stays as it is
            }
            return;
        }
        Window window = SwingUtilities.getWindowAncestor(pane);
        if (window instanceof Frame)
            ((Frame)window).setExtendedState(((Frame)window).getExtendedState() | Frame.ICONIFIED);
    }
}
