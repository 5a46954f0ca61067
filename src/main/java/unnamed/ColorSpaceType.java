/*
 * The two color spaces on offer: sRGB and Display P3.
 */
package unnamed;

public enum ColorSpaceType {
   SRGB,
   DISPLAY_P3;
}
