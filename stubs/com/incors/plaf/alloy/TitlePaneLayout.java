// Stand-in for com.incors.plaf.alloy.TitlePaneLayout; written for this project from its callers.
package com.incors.plaf.alloy;

import com.incors.plaf.PlafUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;

import javax.swing.JButton;

/**
 * Lays out a title pane the way it paints itself: the system menu 4 pixels in from the leading
 * edge, and close, maximize and iconify from the trailing edge in 18-pixel slots after a 4-pixel
 * margin. The sides swap right-to-left. Only components the pane currently holds are placed.
 */
class TitlePaneLayout implements LayoutManager
{
    private final AbstractTitlePane pane;

    TitlePaneLayout(AbstractTitlePane pane)
    {
        this.pane = pane;
    }

    public void addLayoutComponent(String name, Component c)
    {
    }

    public void removeLayoutComponent(Component c)
    {
    }

    public Dimension preferredLayoutSize(Container c)
    {
        Font font = c.getFont();
        int textHeight = font == null ? 0 : c.getFontMetrics(font).getHeight();
        int width = 8 + 3 * 18;
        if (pane.systemMenuBar != null && pane.systemMenuBar.getParent() == pane)
            width += pane.systemMenuBar.getPreferredSize().width + 2;
        return new Dimension(width, Math.max(AbstractTitlePane.buttonHeight, textHeight) + 4);
    }

    public Dimension minimumLayoutSize(Container c)
    {
        return preferredLayoutSize(c);
    }

    public void layoutContainer(Container c)
    {
        boolean ltr = PlafUtils.isLeftToRight(c);
        int w = c.getWidth(), h = c.getHeight();
        int bw = AbstractTitlePane.buttonWidth, bh = AbstractTitlePane.buttonHeight;
        if (pane.systemMenuBar != null && pane.systemMenuBar.getParent() == pane)
        {
            Dimension d = pane.systemMenuBar.getPreferredSize();
            int mh = Math.min(d.height, h);
            pane.systemMenuBar.setBounds(ltr ? 4 : w - 4 - d.width, (h - mh) / 2, d.width, mh);
        }
        int slot = 0;
        for (JButton b : new JButton[] { pane.closeButton, pane.maximizeButton, pane.iconifyButton })
        {
            if (b == null || b.getParent() != pane)
                continue;
            int fromEdge = 4 + 18 * slot++ + (18 - bw) / 2;
            b.setBounds(ltr ? w - fromEdge - bw : fromEdge, (h - bh) / 2, bw, bh);
        }
    }
}
