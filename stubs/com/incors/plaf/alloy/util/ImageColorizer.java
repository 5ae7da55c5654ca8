// Stand-in for com.incors.plaf.alloy.util.ImageColorizer; written for this project from its callers.
package com.incors.plaf.alloy.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Tints images with one colour: each pixel keeps its alpha, and its grey level scales the
 * colour (white gives the colour, black stays black).
 */
public final class ImageColorizer
{
    private final Color color;

    /** With a null colour images are returned unchanged. */
    public ImageColorizer(Color color)
    {
        this.color = color;
    }

    public Image colorize(Image image)
    {
        int w = image == null ? -1 : image.getWidth(null), h = image == null ? -1 : image.getHeight(null);
        if (color == null || w <= 0 || h <= 0)
            return image;
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
            {
                int p = out.getRGB(x, y);
                int grey = (((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000;
                out.setRGB(x, y, (p & 0xFF000000) | (color.getRed() * grey / 255) << 16
                                 | (color.getGreen() * grey / 255) << 8 | color.getBlue() * grey / 255);
            }
        return out;
    }
}
