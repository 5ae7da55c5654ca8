// Stand-in for com.incors.plaf.alloy.util.ColorUtils; written for this project from its callers.
package com.incors.plaf.alloy.util;

import java.awt.Color;

public final class ColorUtils
{
    private ColorUtils()
    {
    }

    /**
     * Shifts a colour in three steps, keeping its alpha: dr/dg/db are added to red, green and
     * blue; then dSat and dBright are added to saturation and brightness (HSB, 0..1); then a
     * positive mix moves that share of the way to white, a negative one toward black.
     * With all six at 0 the colour is returned as given.
     */
    public static Color adjust(Color c, int dr, int dg, int db, float dSat, float dBright, float mix)
    {
        if (dr == 0 && dg == 0 && db == 0 && dSat == 0 && dBright == 0 && mix == 0)
            return c;
        int r = clamp(c.getRed() + dr), g = clamp(c.getGreen() + dg), b = clamp(c.getBlue() + db);
        if (dSat != 0 || dBright != 0)
        {
            float[] hsb = Color.RGBtoHSB(r, g, b, null);
            int rgb = Color.HSBtoRGB(hsb[0], clamp01(hsb[1] + dSat), clamp01(hsb[2] + dBright));
            r = (rgb >> 16) & 0xFF;
            g = (rgb >> 8) & 0xFF;
            b = rgb & 0xFF;
        }
        if (mix != 0)
        {
            int target = mix > 0 ? 255 : 0;
            float s = clamp01(Math.abs(mix));
            r = Math.round(r + (target - r) * s);
            g = Math.round(g + (target - g) * s);
            b = Math.round(b + (target - b) * s);
        }
        return new Color(r, g, b, c.getAlpha());
    }

    /** Mixes two colours, alpha included; amount/255 is the share of the first (255 gives a). */
    public static Color blend(Color a, Color b, int amount)
    {
        float s = clamp(amount) / 255f;
        return new Color(mix(a.getRed(), b.getRed(), s), mix(a.getGreen(), b.getGreen(), s),
                         mix(a.getBlue(), b.getBlue(), s), mix(a.getAlpha(), b.getAlpha(), s));
    }

    /** Hue, saturation and brightness of an RGB value, in reuse when it is given. */
    public static float[] toHsb(int rgb, float[] reuse)
    {
        return Color.RGBtoHSB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, reuse);
    }

    /** The same colour with the alpha given (clamped to 0..255). */
    public static Color withAlpha(Color c, int alpha)
    {
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), clamp(alpha));
    }

    private static int mix(int a, int b, float shareOfA)
    {
        return clamp(Math.round(a * shareOfA + b * (1 - shareOfA)));
    }

    private static int clamp(int v)
    {
        return Math.max(0, Math.min(255, v));
    }

    private static float clamp01(float v)
    {
        return Math.max(0f, Math.min(1f, v));
    }
}
