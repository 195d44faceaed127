/*
 * Stand-in for the Siemens phone API: an image placed at a position, drawn where its mask is dark
 * (or, with no mask, wherever the image is opaque).
 */
package com.siemens.mp.game;

import javax.microedition.lcdui.Image;

public class Sprite extends GraphicObject {
    final Image image;
    final Image mask;
    int x;
    int y;

    public Sprite(Image image, Image mask, int frames) {
        this.image = image;
        this.mask = mask;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
