// Stand-in for com.incors.plaf.PaintableColor; written for this project from its callers.
package com.incors.plaf;

import java.awt.Graphics;

/** A colour that paints an area itself, e.g. with a gradient. */
public interface PaintableColor
{
    void paintArea(Graphics g, int x, int y, int w, int h);
}
