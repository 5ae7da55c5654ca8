// Stand-in for com.incors.plaf.alloy.AlloyUtils; written for this project from its callers.
package com.incors.plaf.alloy;

import com.incors.plaf.PaintableColor;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

final class AlloyUtils
{
    private AlloyUtils()
    {
    }

    /** Fills with the colour, or lets a PaintableColor paint itself; null paints nothing. */
    static void fillRect(Graphics g, Color c, int x, int y, int w, int h)
    {
        if (c == null)
            return;
        if (c instanceof PaintableColor)
        {
            ((PaintableColor)c).paintArea(g, x, y, w, h);
            return;
        }
        Color old = g.getColor();
        g.setColor(c);
        g.fillRect(x, y, w, h);
        g.setColor(old);
    }

    /** The text if it fits, else its longest start that fits with "..." added, else "". */
    static String clipString(String text, FontMetrics fm, int available)
    {
        if (fm.stringWidth(text) <= available)
            return text;
        for (int n = text.length() - 1; n > 0; n--)
        {
            String clipped = text.substring(0, n) + "...";
            if (fm.stringWidth(clipped) <= available)
                return clipped;
        }
        return "";
    }

    /** Copies src into dest. */
    static void setInsets(Insets dest, Insets src)
    {
        dest.set(src.top, src.left, src.bottom, src.right);
    }
}
