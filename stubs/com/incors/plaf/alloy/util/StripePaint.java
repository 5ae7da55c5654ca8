// Stand-in for com.incors.plaf.alloy.util.StripePaint; written for this project from its callers.
package com.incors.plaf.alloy.util;

import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

/**
 * Horizontal stripes: one colour per row, repeating down the area. The rows are counted from
 * y = 2, where the title bar's stripe bands begin, so the pattern matches their row-by-row
 * painting.
 */
public final class StripePaint implements Paint
{
    private final TexturePaint texture;

    /** withAlpha: the values are ARGB; otherwise they are RGB and painted opaque. */
    public StripePaint(int[] rowColors, boolean withAlpha)
    {
        BufferedImage rows = new BufferedImage(1, rowColors.length, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < rowColors.length; i++)
            rows.setRGB(0, i, withAlpha ? rowColors[i] : rowColors[i] | 0xFF000000);
        texture = new TexturePaint(rows, new Rectangle(0, 2, 1, rowColors.length));
    }

    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
                                      AffineTransform xform, RenderingHints hints)
    {
        return texture.createContext(cm, deviceBounds, userBounds, xform, hints);
    }

    public int getTransparency()
    {
        return texture.getTransparency();
    }
}
