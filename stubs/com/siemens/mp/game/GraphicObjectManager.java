/*
 * Stand-in for the Siemens phone API: paints its visible sprites, in the order they were added,
 * onto an ExtendedImage.
 */
package com.siemens.mp.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GraphicObjectManager {
    private final Vector objects = new Vector();

    public void addObject(GraphicObject object) {
        objects.addElement(object);
    }

    public void paint(ExtendedImage target, int x, int y) {
        Graphics g = target.getImage().getGraphics();
        for (int i = 0; i < objects.size(); i++) {
            Sprite s = (Sprite) objects.elementAt(i);
            if (s.visible && s.argb != null)
                g.drawRGB(s.argb, 0, s.width, x + s.x, y + s.y, s.width, s.argb.length / s.width, true);
        }
    }
}
