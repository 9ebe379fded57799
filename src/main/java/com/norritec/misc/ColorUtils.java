/*
 * Reads 8-bit channels from packed int colors; toArgbWithAlpha puts alpha in the top byte, swaps
 * the lowest and third bytes, and keeps the middle byte.
 */
package com.norritec.misc;

public class ColorUtils {


    public static int toArgbWithAlpha(int color, int alpha) {
        return ((alpha & 0xFF) << 24) | ((color & 0xFF0000) >> 16) | ((color & 0xFF00))| ((color &0xFF)<< 16);
    }

    public static int getBlue(int color) {
        return (color &0xFF);
    }
    public static int getGreen(int color) {
        return (color &0xFF00)>>8;
    }
    public static int getRed(int color) {
        return (color &0xFF0000)>>16;
    }
}
