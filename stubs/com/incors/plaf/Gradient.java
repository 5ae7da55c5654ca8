// Stand-in for com.incors.plaf.Gradient; written for this project from its callers.
package com.incors.plaf;

import java.awt.Color;

/**
 * Colour stops for a vertical gradient. Fractions lie in 0..1 and rise strictly; they need not
 * reach 0 or 1, the end colours then fill the rest.
 */
public class Gradient
{
    private final Color[] colors;
    private final float[] fractions;

    public Gradient(Color[] colors, float[] fractions)
    {
        if (colors.length < 2 || colors.length != fractions.length)
            throw new IllegalArgumentException("need two or more colours, one fraction each");
        for (int i = 0; i < fractions.length; i++)
            if (fractions[i] < 0 || fractions[i] > 1 || (i > 0 && fractions[i] <= fractions[i - 1]))
                throw new IllegalArgumentException("fractions must rise within 0..1");
        this.colors = colors.clone();
        this.fractions = fractions.clone();
    }

    public Color[] getColors()
    {
        return colors.clone();
    }

    public float[] getFractions()
    {
        return fractions.clone();
    }
}
