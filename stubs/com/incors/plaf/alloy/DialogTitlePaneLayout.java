// Stand-in for com.incors.plaf.alloy.DialogTitlePaneLayout; written for this project from its callers.
package com.incors.plaf.alloy;

import com.incors.plaf.PlafUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Lays out a palette/dialog title pane: only the palette close button, sized to its icon plus one
 * pixel around, 2 pixels in from the trailing edge, in the gap the stripes leave for it.
 */
class DialogTitlePaneLayout implements LayoutManager
{
    private final AbstractTitlePane pane;

    DialogTitlePaneLayout(AbstractTitlePane pane)
    {
        this.pane = pane;
    }

    public void addLayoutComponent(String name, Component c)
    {
    }

    public void removeLayoutComponent(Component c)
    {
    }

    private int buttonSize()
    {
        Icon icon = pane.paletteCloseButton == null ? null : pane.paletteCloseButton.getIcon();
        return (icon == null ? 7 : Math.max(icon.getIconWidth(), icon.getIconHeight())) + 2;
    }

    public Dimension preferredLayoutSize(Container c)
    {
        int s = buttonSize();
        return new Dimension(s + 4, s + 4);
    }

    public Dimension minimumLayoutSize(Container c)
    {
        return preferredLayoutSize(c);
    }

    public void layoutContainer(Container c)
    {
        JButton b = pane.paletteCloseButton;
        if (b == null || b.getParent() != pane)
            return;
        int s = buttonSize();
        b.setBounds(PlafUtils.isLeftToRight(c) ? c.getWidth() - 2 - s : 2, (c.getHeight() - s) / 2, s, s);
    }
}
