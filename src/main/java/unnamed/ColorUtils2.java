/*
 * Static color helpers: alpha compositing of two ARGB colors, replacing the alpha byte of a color,
 * and converting XYZ values to a clamped sRGB color.
 */
package unnamed;

import android.graphics.Color;

public abstract class ColorUtils2 {
    public static final ThreadLocal threadLocalTemp = new ThreadLocal();

    /**
     * Blends one channel, weighting the first color's value by its alpha and the second's by its
     * alpha times the first's remaining coverage, then divides by the output alpha. For example,
     * red 255 at alpha 128 over red 0 at alpha 255 with output alpha 255 gives 255*255*128 /
     * (255*255) = 128.
     */
    public static int compositeChannel(int i, int i2, int i3, int i4, int i5) {
        // A fully transparent result has no defined channel values and would divide by zero, so
        // the channel becomes 0.
        if (i5 == 0) {
            return 0;
        }
        return (((i * 255) * i2) + ((i3 * i4) * (255 - i2))) / (i5 * 255);
    }

    public static int compositeColors(int i, int i2) {
        int iAlpha = Color.alpha(i2);
        int iAlpha2 = Color.alpha(i);
        // Output alpha is 255 minus the product of both transparencies. For example, alphas 128
        // and 255 give 255 - (127*0)/255 = 255, and two alphas of 0 give 0.
        int i3 = 255 - (((255 - iAlpha2) * (255 - iAlpha)) / 255);
        return Color.argb(i3, compositeChannel(Color.red(i), iAlpha2, Color.red(i2), iAlpha, i3), compositeChannel(Color.green(i), iAlpha2, Color.green(i2), iAlpha, i3), compositeChannel(Color.blue(i), iAlpha2, Color.blue(i2), iAlpha, i3));
    }

    public static int setAlphaComponent(int i, int i2) {
        if (i2 < 0 || i2 > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // Keeps the low 24 RGB bits and puts the alpha in the top byte, e.g. 0xFF112233 with alpha
        // 0x80 becomes 0x80112233.
        return (i & 16777215) | (i2 << 24);
    }

    /**
     * The matrix results are divided by 100, so inputs are on a 0 to 100 scale. Each linear
     * channel is gamma-encoded with exponent 1/2.4 above 0.0031308, or scaled by 12.92 below it,
     * then rounded to 0 to 255 and clamped.
     */
    public static int xyzToColor(double d, double d2, double d3) {
        double dPow;
        double d7 = (((-1.5372d) * d2) + (3.2406d * d) + ((-0.4986d) * d3)) / 100.0d;
        double d8 = ((1.8758d * d2) + ((-0.9689d) * d) + (0.0415d * d3)) / 100.0d;
        double d9 = (((-0.204d) * d2) + (d * 0.0557d) + (d3 * 1.057d)) / 100.0d;
        if (d7 > 0.0031308d) {
            d7 = (Math.pow(d7, 0.4166666666666667d) * 1.055d) - 0.055d;
        } else {
            d7 *= 12.92d;
        }
        if (d8 > 0.0031308d) {
            d8 = (Math.pow(d8, 0.4166666666666667d) * 1.055d) - 0.055d;
        } else {
            d8 *= 12.92d;
        }
        if (d9 > 0.0031308d) {
            dPow = (Math.pow(d9, 0.4166666666666667d) * 1.055d) - 0.055d;
        } else {
            dPow = d9 * 12.92d;
        }
        int iRound = (int) Math.round(d7 * 255.0d);
        int iMin = iRound < 0 ? 0 : Math.min(iRound, 255);
        int iRound2 = (int) Math.round(d8 * 255.0d);
        int iMin2 = iRound2 < 0 ? 0 : Math.min(iRound2, 255);
        int iRound3 = (int) Math.round(dPow * 255.0d);
        return Color.rgb(iMin, iMin2, iRound3 < 0 ? 0 : Math.min(iRound3, 255));
    }
}
