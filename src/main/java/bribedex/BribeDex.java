/*
 * MIDlet entry point: startApp turns on the backlight and, the first time only, builds the PSGame
 * canvas and shows its cover; on a resume the game in progress goes on. destroyApp clears the
 * display, ends the MIDlet and turns the light off. main creates the MIDlet and calls startApp
 * directly.
 */
package bribedex;

import com.siemens.mp.game.Light;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BribeDex extends MIDlet {
    private static Display display;
    private PSGame pStart;
    
    public static void main(String[] args) {
        BribeDex app = new BribeDex();
        app.startApp();
    }

    protected void pauseApp() {}
    
    protected void startApp() {
    	Light.setLightOn();
        if(pStart != null)
            return;
        display = Display.getDisplay(this);
        pStart = new PSGame(this);
   		pStart.activate(display);
    }
    
    protected void destroyApp(boolean unconditional) {
        display.setCurrent(null);
        notifyDestroyed();
    	Light.setLightOff();
    }
}
