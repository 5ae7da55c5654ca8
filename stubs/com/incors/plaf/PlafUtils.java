// Stand-in for com.incors.plaf.PlafUtils; written for this project from its callers.
package com.incors.plaf;

import java.awt.Component;

public final class PlafUtils
{
    /** When set, painting avoids shared Paint objects and draws line by line. */
    public static boolean legacyPainting = false;

    private PlafUtils()
    {
    }

    public static boolean isLeftToRight(Component c)
    {
        return OrientationUtils.isLeftToRight(c);
    }
}
