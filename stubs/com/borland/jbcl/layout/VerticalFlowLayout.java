// Stand-in for JBuilder's VerticalFlowLayout; written for this project from its callers.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * Stacks the visible components from top to bottom at their preferred heights, vgap apart and
 * inside a margin of hgap at the sides and vgap at top and bottom. align places the stack in the
 * container's height; hfill stretches each component to the width (otherwise it is centred), and
 * vfill gives the last component the height left over.
 */
public class VerticalFlowLayout implements LayoutManager, Serializable {

    public static final int TOP = 0;
    public static final int MIDDLE = 1;
    public static final int BOTTOM = 2;

    private int align;
    private int hgap;
    private int vgap;
    private boolean hfill;
    private boolean vfill;

    public VerticalFlowLayout() {
        this(MIDDLE, 5, 5, true, false);
    }

    public VerticalFlowLayout(int align, int hgap, int vgap, boolean hfill, boolean vfill) {
        this.align = align;
        this.hgap = hgap;
        this.vgap = vgap;
        this.hfill = hfill;
        this.vfill = vfill;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    public Dimension minimumLayoutSize(Container target) {
        return layoutSize(target, false);
    }

    private Dimension layoutSize(Container target, boolean preferred) {
        synchronized (target.getTreeLock()) {
            Insets in = target.getInsets();
            int width = 0;
            int height = vgap;
            for (int i = 0; i < target.getComponentCount(); i++) {
                Component c = target.getComponent(i);
                if (c.isVisible()) {
                    Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                    width = Math.max(width, d.width);
                    height += d.height + vgap;
                }
            }
            return new Dimension(in.left + in.right + width + 2 * hgap, in.top + in.bottom + height);
        }
    }

    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets in = target.getInsets();
            int width = target.getWidth() - in.left - in.right - 2 * hgap;
            int free = target.getHeight() - layoutSize(target, true).height;
            int y = in.top + vgap;
            if (!vfill && align == MIDDLE) {
                y += Math.max(0, free / 2);
            } else if (!vfill && align == BOTTOM) {
                y += Math.max(0, free);
            }
            int last = target.getComponentCount() - 1;
            while (last >= 0 && !target.getComponent(last).isVisible()) {
                last--;
            }
            for (int i = 0; i <= last; i++) {
                Component c = target.getComponent(i);
                if (!c.isVisible()) {
                    continue;
                }
                Dimension d = c.getPreferredSize();
                int w = hfill ? width : Math.min(d.width, width);
                int h = vfill && i == last ? Math.max(d.height, d.height + free) : d.height;
                c.setBounds(in.left + hgap + (width - w) / 2, y, w, h);
                y += h + vgap;
            }
        }
    }
}
