// Stand-in for com.incors.plaf.alloy.MaximizeAction; written for this project from its callers.
package com.incors.plaf.alloy;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.UIManager;

/** Maximizes the window through the pane's onMaximize hook. */
class MaximizeAction extends AbstractAction
{
    private final AbstractTitlePane pane;

    MaximizeAction(AbstractTitlePane pane)
    {
        super(UIManager.getString("InternalFrameTitlePane.maximizeButtonText"));
        this.pane = pane;
    }

    public void actionPerformed(ActionEvent e)
    {
        pane.onMaximize();
    }
}
