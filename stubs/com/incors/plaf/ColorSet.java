// Stand-in for com.incors.plaf.ColorSet; written for this project from its callers.
package com.incors.plaf;

import java.awt.Color;

/** The colours of one kind of control; subclasses derive them from the base colour. */
public class ColorSet
{
    protected Color baseColor;
    protected Color borderColor;
    protected Color fillColor;
    protected Color outerColor;
    protected Color bottomColor;

    public ColorSet(Color baseColor)
    {
        this.baseColor = baseColor;
    }
}
