/*
 * Stand-in for the Siemens phone API: paints its visible sprites, in the order they were added,
 * onto an ExtendedImage.
 */
package com.siemens.mp.game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class GraphicObjectManager {
    private final Vector objects = new Vector();

    public void addObject(GraphicObject object) {
        objects.addElement(object);
    }

    public void paint(ExtendedImage target, int x, int y) {
        for (int i = 0; i < objects.size(); i++) {
            Sprite s = (Sprite) objects.elementAt(i);
            if (!s.visible || s.image == null)
                continue;
            Image img = s.image;
            int w = img.getWidth();
            int h = img.getHeight();
            int[] rgb = new int[w * h];
            img.getRGB(rgb, 0, w, 0, 0, w, h);
            int[] mask = rgb;
            if (s.mask != null) {
                mask = new int[w * h];
                s.mask.getRGB(mask, 0, w, 0, 0, w, h);
            }
            for (int p = 0; p < rgb.length; p++) {
                boolean drawn = s.mask != null ? ExtendedImage.isDark(mask[p]) : (rgb[p] >>> 24) != 0;
                if (!drawn)
                    rgb[p] = 0;
                else
                    rgb[p] |= 0xFF000000;
            }
            target.getImage().getGraphics().drawRGB(rgb, 0, w, x + s.x, y + s.y, w, h, true);
        }
    }
}
