/*
 * Stand-in for the Siemens phone API: an image placed at a position, drawn where its mask is dark
 * (or, with no mask, wherever the image is opaque).
 */
package com.siemens.mp.game;

import javax.microedition.lcdui.Image;

public class Sprite extends GraphicObject {
    /** The image's pixels, opaque where drawn and fully transparent elsewhere; null for none. */
    final int[] argb;
    final int width;
    int x;
    int y;

    public Sprite(Image image, Image mask, int frames) {
        if (image == null) {
            argb = null;
            width = 0;
            return;
        }
        width = image.getWidth();
        int h = image.getHeight();
        argb = new int[width * h];
        image.getRGB(argb, 0, width, 0, 0, width, h);
        int[] maskRgb = argb;
        if (mask != null) {
            maskRgb = new int[width * h];
            mask.getRGB(maskRgb, 0, width, 0, 0, width, h);
        }
        for (int p = 0; p < argb.length; p++) {
            boolean drawn = mask != null ? ExtendedImage.isDark(maskRgb[p]) : (argb[p] >>> 24) != 0;
            argb[p] = drawn ? argb[p] | 0xFF000000 : 0;
        }
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
