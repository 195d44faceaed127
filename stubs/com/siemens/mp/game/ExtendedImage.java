/*
 * Stand-in for the Siemens phone API: wraps a mutable Image as a monochrome picture of one byte a
 * pixel, 0 for white and 1 for black, and copies it to the phone screen. The screen here is the
 * Canvas MicroEmulator shows: blitToScreen draws on it while the emulator paints it, and asks for
 * that paint when called at any other time.
 */
package com.siemens.mp.game;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class ExtendedImage {
    /** The screen's Graphics, on the thread that is painting it. */
    private static final ThreadLocal screen = new ThreadLocal();

    private final Image image;

    public ExtendedImage(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    static boolean isDark(int argb) {
        int lum = ((argb >> 16) & 0xFF) * 30 + ((argb >> 8) & 0xFF) * 59 + (argb & 0xFF) * 11;
        return (argb >>> 24) != 0 && lum < 128 * 100;
    }

    public void getPixelBytes(byte[] pixels, int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, x, y, width, height);
        for (int i = 0; i < rgb.length; i++)
            pixels[i] = (byte) (isDark(rgb[i]) ? 1 : 0);
    }

    public void setPixels(byte[] pixels, int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        for (int i = 0; i < rgb.length; i++)
            rgb[i] = pixels[i] == 0 ? 0xFFFFFFFF : 0xFF000000;
        image.getGraphics().drawRGB(rgb, 0, width, x, y, width, height, false);
    }

    public void clear(byte color) {
        byte[] pixels = new byte[image.getWidth() * image.getHeight()];
        java.util.Arrays.fill(pixels, color);
        setPixels(pixels, 0, 0, image.getWidth(), image.getHeight());
    }

    public void blitToScreen(int x, int y) {
        Graphics g = (Graphics) screen.get();
        if (g != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        MIDletAccess midlet = MIDletBridge.getMIDletAccess();
        DisplayAccess display = midlet == null ? null : midlet.getDisplayAccess();
        if (display == null)
            return;
        if (!Proxy.isProxyClass(display.getClass()))
            midlet.setDisplayAccess(display = watchPaint(display));
        display.repaint();
    }

    /** Wraps the emulator's DisplayAccess so that blitToScreen sees the Graphics of each paint. */
    private static DisplayAccess watchPaint(final DisplayAccess display) {
        return (DisplayAccess) Proxy.newProxyInstance(DisplayAccess.class.getClassLoader(),
                new Class[] {DisplayAccess.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        boolean paint = method.getName().equals("paint");
                        if (paint)
                            screen.set(args[0]);
                        try {
                            return method.invoke(display, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        } finally {
                            if (paint)
                                screen.set(null);
                        }
                    }
                });
    }
}
