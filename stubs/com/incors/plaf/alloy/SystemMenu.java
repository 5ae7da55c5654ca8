// Stand-in for com.incors.plaf.alloy.SystemMenu; written for this project from its callers.
package com.incors.plaf.alloy;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JMenu;

/** A title pane's system menu: shows the icon given, or else the pane's title logo. */
class SystemMenu extends JMenu
{
    private final AbstractTitlePane pane;

    SystemMenu(AbstractTitlePane pane, Icon icon)
    {
        this.pane = pane;
        setIcon(icon);
        setOpaque(false);
    }

    public Dimension getPreferredSize()
    {
        if (getIcon() != null)
            return super.getPreferredSize();
        return new Dimension(pane.getTitleIconWidth(), AbstractTitlePane.buttonHeight);
    }

    protected void paintComponent(Graphics g)
    {
        if (getIcon() != null)
            super.paintComponent(g);
        else
            pane.paintTitleLogo(g, (getWidth() - pane.getTitleIconWidth()) / 2,
                                (getHeight() - AbstractTitlePane.buttonHeight) / 2);
    }
}
