// Stand-in for JBuilder's BoxLayout2; written for this project from its callers.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.io.Serializable;

import javax.swing.BoxLayout;

/**
 * Lays the container's children out in a row, left to right. javax.swing.BoxLayout needs its
 * container when it is made, so it is made on the first call that names the container.
 */
public class BoxLayout2 implements LayoutManager2, Serializable {

    private BoxLayout box = null;

    private BoxLayout box(Container target) {
        if (box == null) {
            box = new BoxLayout(target, BoxLayout.X_AXIS);
        }
        return box;
    }

    public void addLayoutComponent(Component comp, Object constraints) {
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container target) {
        return box(target).preferredLayoutSize(target);
    }

    public Dimension minimumLayoutSize(Container target) {
        return box(target).minimumLayoutSize(target);
    }

    public Dimension maximumLayoutSize(Container target) {
        return box(target).maximumLayoutSize(target);
    }

    public float getLayoutAlignmentX(Container target) {
        return box(target).getLayoutAlignmentX(target);
    }

    public float getLayoutAlignmentY(Container target) {
        return box(target).getLayoutAlignmentY(target);
    }

    public void invalidateLayout(Container target) {
        box(target).invalidateLayout(target);
    }

    public void layoutContainer(Container target) {
        box(target).layoutContainer(target);
    }
}
