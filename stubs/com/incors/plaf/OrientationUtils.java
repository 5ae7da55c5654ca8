// Stand-in for com.incors.plaf.OrientationUtils; written for this project from its callers.
package com.incors.plaf;

import java.awt.Component;

public final class OrientationUtils
{
    private OrientationUtils()
    {
    }

    /** A missing component counts as left-to-right. */
    public static boolean isLeftToRight(Component c)
    {
        return c == null || c.getComponentOrientation().isLeftToRight();
    }
}
