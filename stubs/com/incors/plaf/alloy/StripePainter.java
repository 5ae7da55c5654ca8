// Stand-in for com.incors.plaf.alloy.StripePainter; written for this project from its callers.
package com.incors.plaf.alloy;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Paints a band of grooves, one every 4 pixels: a shadow line followed by a highlight line,
 * running across the band (rows) or, when vertical, down it (columns).
 */
final class StripePainter
{
    private StripePainter()
    {
    }

    /** background, when given, fills the band first; a null shadow or highlight is skipped. */
    static void paintStripes(Graphics g, Color background, Color shadow, Color hilite,
                             int x, int y, int w, int h, boolean vertical)
    {
        if (w <= 0 || h <= 0 || !g.hitClip(x, y, w, h))
            return;
        Color old = g.getColor();
        if (background != null)
        {
            g.setColor(background);
            g.fillRect(x, y, w, h);
        }
        int length = vertical ? w : h;
        for (int i = 0; i + 1 < length; i += 4)
            for (int k = 0; k < 2; k++)
            {
                Color c = k == 0 ? shadow : hilite;
                if (c == null)
                    continue;
                g.setColor(c);
                if (vertical)
                    g.fillRect(x + i + k, y, 1, h);
                else
                    g.fillRect(x, y + i + k, w, 1);
            }
        g.setColor(old);
    }
}
