/*
 * Stand-in for the Siemens phone API: an object a GraphicObjectManager paints while it is
 * visible.
 */
package com.siemens.mp.game;

public class GraphicObject {
    boolean visible = true;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
