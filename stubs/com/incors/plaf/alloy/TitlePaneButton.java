// Stand-in for com.incors.plaf.alloy.TitlePaneButton; written for this project from its callers.
package com.incors.plaf.alloy;

import java.awt.Insets;

import javax.swing.JButton;

/** An icon-only title bar button: no focus, border or fill, with rollover icons. */
class TitlePaneButton extends JButton
{
    TitlePaneButton()
    {
        setFocusable(false);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setOpaque(false);
        setRolloverEnabled(true);
        setMargin(new Insets(0, 0, 0, 0));
    }
}
