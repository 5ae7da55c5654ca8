// Stand-in for com.incors.plaf.alloy.RestoreAction; written for this project from its callers.
package com.incors.plaf.alloy;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.UIManager;

/** Restores the window from maximized size through the pane's onRestore hook. */
class RestoreAction extends AbstractAction
{
    private final AbstractTitlePane pane;

    RestoreAction(AbstractTitlePane pane)
    {
        super(UIManager.getString("InternalFrameTitlePane.restoreButtonText"));
        this.pane = pane;
    }

    public void actionPerformed(ActionEvent e)
    {
        pane.onRestore();
    }
}
