// Stand-in for com.incors.plaf.DualColor; written for this project from its callers.
package com.incors.plaf;

import java.awt.Color;

/** A colour with an active and an inactive state; used as a plain colour it is the active one. */
public class DualColor extends Color
{
    private final Color active;
    private final Color inactive;

    public DualColor(Color active, Color inactive)
    {
        super(active.getRGB(), true);
        this.active = active;
        this.inactive = inactive;
    }

    public Color getActiveColor()
    {
        return active;
    }

    public Color getInactiveColor()
    {
        return inactive;
    }
}
