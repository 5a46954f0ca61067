/*
 * Holds a fixed set of color appearance parameters and builds one shared DEFAULT instance in a
 * static block from the white point, matrix and mid luminance held by ApkInstallUtils. The block
 * turns the white point into three channel responses, derives adaptation and luminance factors
 * from the mid luminance, compresses the adapted responses and sums them into aw. Each constructor
 * argument lands in the field at its position, whatever that field is named, so the constructor
 * call is the guide to what each field holds.
 */
package unnamed;

public final class ViewingConditions {
    public static final ViewingConditions DEFAULT;
    public final float adaptingLuminance;
    public final float brightness;
    public final float baseLightness;
    public final float chromaticity;
    public final float nonlinearity;
    public final float surroundFactor;
    public final float[] whitePoint;
    public final float achromaticResponse;
    public final float fourthRootLuminance;
    public final float backgroundInduction;

    public ViewingConditions(
            float adaptingLuminance,
            float brightness,
            float baseLightness,
            float chromaticity,
            float nonlinearity,
            float surroundFactor,
            float[] whitePoint,
            float achromaticResponse,
            float fourthRootLuminance,
            float backgroundInduction) {
        this.adaptingLuminance = adaptingLuminance;
        this.brightness = brightness;
        this.baseLightness = baseLightness;
        this.chromaticity = chromaticity;
        this.nonlinearity = nonlinearity;
        this.surroundFactor = surroundFactor;
        this.whitePoint = whitePoint;
        this.achromaticResponse = achromaticResponse;
        this.fourthRootLuminance = fourthRootLuminance;
        this.backgroundInduction = backgroundInduction;
    }

    static {

        float[] xyz = ApkInstallUtils.d65WhitePoint;
        // adapting is midLuminance() times the constant over 100; the unscaled midLuminance() is
        // used again later for n.
        float adapting = (float) (ApkInstallUtils.midLuminance() * 63.66197723675813 / 100.0);

        float[][] M = ApkInstallUtils.cat02Matrix;

        // Each channel is one row of the matrix times the white point.
        float rgbW_R = xyz[0] * M[0][0] + xyz[1] * M[0][1] + xyz[2] * M[0][2];
        float rgbW_G = xyz[0] * M[1][0] + xyz[1] * M[1][1] + xyz[2] * M[1][2];
        float rgbW_B = xyz[0] * M[2][0] + xyz[1] * M[2][1] + xyz[2] * M[2][2];

        float surround = 1.0f;
        float d = 0.69f;
        // With surround fixed at 1.0 this test fails, so d stays 0.69.
        if (surround < 0.9) {
            d = 0.655f;
        }

        // Degree of adaptation, clamped to [0, 1]
        float degree = (1.0f - (float) Math.exp((-adapting - 42.0f) / 92.0f) * 0.2777778f) * surround;
        if (degree > 1.0) {
            degree = 1.0f;
        } else if (degree < 0.0) {
            degree = 0.0f;
        }


        // Each factor blends scaling the channel to 100 with no scaling, by degree: degree 1 gives
        // 100 divided by the channel, degree 0 gives 1.
        float rWF = degree * (100.0f / rgbW_R) + 1.0f - degree;
        float gWF = degree * (100.0f / rgbW_G) + 1.0f - degree;
        float bWF = degree * (100.0f / rgbW_B) + 1.0f - degree;
        float[] rgbWFactored = {rWF, gWF, bWF};


        // k falls as adapting grows; e.g. adapting 1 gives k = 1/6 and k4 about 0.00077, so fl is
        // about 0.17, almost all from the cube-root term.
        float k = 1.0f / (5.0f * adapting + 1.0f);
        float k4 = k * k * k * k;

        float fl = 0.1f * (1.0f - k4) * (1.0f - k4) * (float) Math.cbrt(adapting * 5.0)
                + k4 * adapting;

        float n = ApkInstallUtils.midLuminance() / xyz[1];
        float z = 1.48f + (float) Math.sqrt(n);
        float nbb = 0.725f / (float) Math.pow(n, 0.2);


        float rwA0 = (float) Math.pow(fl * rgbWFactored[0] * rgbW_R / 100.0, 0.42);
        float gwA0 = (float) Math.pow(fl * rgbWFactored[1] * rgbW_G / 100.0, 0.42);
        float bwA0 = (float) Math.pow(fl * rgbWFactored[2] * rgbW_B / 100.0, 0.42);

        // Each response is squashed below 400, since x / (x + 27.13) approaches 1 as x grows.
        float rgbAR = (400.0f * rwA0) / (rwA0 + 27.13f);
        float rgbAG = (400.0f * gwA0) / (gwA0 + 27.13f);
        float rgbAB = (400.0f * bwA0) / (bwA0 + 27.13f);

        // Weights are 2 for red, 1 for green and 0.05 for blue before scaling by nbb.
        float aw = (2.0f * rgbAR + rgbAG + 0.05f * rgbAB) * nbb;

        // Arguments map by position: n becomes adaptingLuminance, aw brightness, nbb both
        // baseLightness and chromaticity, d nonlinearity, fl achromaticResponse, its fourth root
        // fourthRootLuminance, and z backgroundInduction.
        DEFAULT = new ViewingConditions(
                n,
                aw,
                nbb,
                nbb,
                d,
                surround,
                rgbWFactored,
                fl,
                (float) Math.pow(fl, 0.25),
                z);
    }
}
