/*
 * Shows an implicit list of 32 team names taken from MatchFlow.Team; any command on it, including
 * choosing an entry, switches the screen back to the PSGame.
 */
package bribedex;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class TeamList extends List implements CommandListener {
    private PSGame pGame;

    /**
     * Static, set by activate, which must run before commandAction uses it.
     */
    private static Display display;

    public TeamList(PSGame game) {
        super("请选择球队", Choice.IMPLICIT);
        pGame = game;

        int i = 0;
        // MatchFlow.Team needs at least 32 entries, or this loop throws
        // ArrayIndexOutOfBoundsException.
        while (i < 32) {
            this.append(MatchFlow.Team[i++],null);
        }
        this.setCommandListener(this);
    }

    public void activate(Display disp) {
        display = disp;
        display.setCurrent(this);
        this.setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        pGame.activate(display);
    }
}
