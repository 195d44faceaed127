/*
 * Drives the whole game inside a headless MicroEmulator. It presses keys and chooses commands on
 * the live PSGame, and reads or overwrites its private static state by reflection. All tests share
 * one running MIDlet and the static game field, and each test starts from where the one before it
 * stopped. JUnit therefore runs them in ascending name order, so renaming a test can reorder the
 * chain and break it. Helpers poll with await instead of sleeping a fixed time, because the game
 * changes state some time after a key or command.
 */
package bribedex;

import static org.junit.Assert.*;

import com.siemens.mp.game.Light;
import com.siemens.mp.game.Melody;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/** Plays the game in MicroEmulator, one test for each thing a player does. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    /**
     * Set in start and replaced in h_, so i_ acts on the rebuilt instance.
     */
    static PSGame game;
    /**
     * The settings file in the stub file store's folder. It is deleted before launch so that a_
     * sees the defaults used when it is missing.
     */
    static final java.io.File para = new java.io.File(System.getProperty("com.siemens.mp.io.dir"), "para");

    @BeforeClass
    public static void start() throws Exception {
        para.delete();
        // The MIDlet's classes go through the system class loader, which the static reads and
        // writes by reflection below rely on.
        Headless.main(new String[] {"--appclassloader", "system", "bribedex.BribeDex"});
        // Waits up to 5 s for the game canvas to become the current screen.
        await(() -> current() instanceof PSGame, 5000);
        game = (PSGame) current();
    }

    static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /**
     * Reads a static field, private or not. Because the target is null, passing an instance field
     * would throw NullPointerException.
     */
    static Object get(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static String team(int i) {
        try {
            return ((String[]) get(PSKernel.class, "MatchTeam"))[i];
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Going through Number lets this read both short and int fields.
     */
    static int kernel(String name) throws Exception {
        return ((Number) get(PSKernel.class, name)).intValue();
    }

    /**
     * Delivers one of PSGame's private Command fields as if the player had chosen it on the
     * current screen.
     */
    static void command(String name) throws Exception {
        game.commandAction((Command) get(PSGame.class, name), current());
    }

    /**
     * Tests the condition before each 20 ms sleep, so a condition that is already true returns at
     * once. Once the deadline passes, the assertion fails with "timed out".
     */
    static void await(BooleanSupplier done, long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean(); Thread.sleep(20))
            assertTrue("timed out", System.currentTimeMillis() < end);
    }

    static <T> T screen(Class<T> type) throws Exception {
        await(() -> type.isInstance(current()), 3000);
        return type.cast(current());
    }

    /**
     * Wraps reflection's checked exceptions so the helper fits inside a BooleanSupplier.
     */
    static boolean status(int s) {
        try {
            return kernel("Status") == s;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void press(int key) {
        game.keyPressed(key);
        game.keyReleased(key);
    }

    /**
     * True as soon as one display pixel has a low byte under 0x40, that is, a dark blue channel.
     * An all-white screen gives false.
     */
    static boolean screenHasInk() {
        int[] pixels = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getData();
        for (int p : pixels)
            if ((p & 0xFF) < 0x40)
                return true;
        return false;
    }

    /** Whether the top strip of the lasting picture holds both dark and light pixels. */
    static boolean captionShows() {
        try {
            Field f = PSDraw.class.getDeclaredField("MatchByte");
            f.setAccessible(true);
            byte[] pixels = (byte[]) f.get(((PSKernel) get(PSGame.class, "pKernel")).pDraw);
            int ink = 0;
            // Sums rows 0 to 12 and columns 0 to 101 of a strip whose rows are 104 bytes apart.
            // The check passes only when the sum lies strictly between 0 and 1326 (102 × 13): zero
            // is an all-zero strip, and 1326 is an all-one strip.
            for (int y = 0; y < 13; y++)
                for (int x = 0; x < 102; x++)
                    ink += pixels[y * 104 + x];
            return ink > 0 && ink < 102 * 13;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void a_startShowsCoverWithLightOn() throws Exception {
        assertTrue(Light.on);
        assertSame(game, current());
        assertEquals((short) 0, get(PSGame.class, "Page"));
        // With no "para" file yet, sound and vibration start on.
        assertTrue(PSGame.Snd && PSGame.Vib);
    }

    @Test
    public void b_newGamePicksTeamAndStartsMatch() throws Exception {
        command("StartCmd");
        TeamList teams = screen(TeamList.class);
        assertEquals(32, teams.size());
        // TeamList offers 32 teams; choosing index 10 leads into that team's first match.
        teams.setSelectedIndex(10, true);
        teams.commandAction(List.SELECT_COMMAND, teams);
        screen(PSGame.class);
        // Team 10 opens its group against team 11; the VS screen reaches the canvas.
        await(() -> "哥斯达黎加".equals(team(1)) && screenHasInk(), 3000);
        // c_ aims and shoots once Status is back to 0.
        await(() -> status(0), 6000);
        assertEquals("中国", team(0));
    }

    @Test
    public void c_shotIsAimedJudgedAndScored() throws Exception {
        int x = kernel("aimx");
        // Holding 6 for 200 ms, rather than tapping it, gives the aim time to move right.
        game.keyPressed(Canvas.KEY_NUM6);
        Thread.sleep(200);
        game.keyReleased(Canvas.KEY_NUM6);
        assertTrue(kernel("aimx") > x);
        press(Canvas.KEY_NUM5);
        await(() -> status(2), 6000);
        int[][] tune = Melody.lastPlayed.notes;
        // The first note of the last melody must be 36 exactly when wScore is 1 after this kick.
        assertEquals(kernel("wScore") == 1, tune[0][0] == 36);
    }

    @Test
    public void d_keeperDiveIsJudgedAndScored() throws Exception {
        // The kicking side's caption is legible on its strip.
        await(GameTest::captionShows, 2000);
        press(Canvas.KEY_NUM2);
        await(() -> status(0), 6000);
        // White's kick and black's dive together advance Round from 0 to 1.
        assertEquals(1, kernel("Round"));
        assertEquals(kernel("bScore") == 1, Melody.lastPlayed.notes[0][0] == 36);
    }

    @Test
    public void da_leadOutOfReachEndsMatchAndNextGroupGameBegins() throws Exception {
        // At 0–3 after three rounds white can no longer level, so its next kick ends the match:
        // the win goes to team 11 and team 8 comes next.
        await(() -> status(0), 6000);
        set(PSKernel.class, "Round", (short) 3);
        set(PSKernel.class, "wScore", (short) 0);
        set(PSKernel.class, "bScore", (short) 3);
        // This kick is white's fourth, so the match ends whatever it scores.
        press(Canvas.KEY_NUM5);
        await(() -> "巴西".equals(team(1)), 12000);
        // Only team 11, the winner, has points: 3.
        assertArrayEquals(new int[] {0, 0, 0, 3}, (int[]) get(MatchFlow.class, "Integral"));
        assertEquals(0, kernel("Round"));
    }

    @Test
    public void e_hidingPausesMatchAndShowingResumesIt() throws Exception {
        await(() -> status(0), 6000);
        press(Canvas.KEY_NUM5);
        javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        display.setCurrent(new Form("other"));
        await(() -> !game.isShown(), 2000);
        // Shooting must hold still for 300 ms while the canvas is hidden.
        int frame = kernel("Shooting");
        Thread.sleep(300);
        assertEquals(3, kernel("Status"));
        assertEquals(frame, kernel("Shooting"));
        display.setCurrent(game);
        await(() -> status(2), 6000);
        // 继续游戏 resumes a match paused behind the phone's own screens.
        press(Canvas.KEY_NUM5);
        // hideNotify is called directly, without changing the current Displayable.
        game.hideNotify();
        frame = kernel("Shooting");
        Thread.sleep(300);
        assertEquals(frame, kernel("Shooting"));
        command("ContCmd");
        await(() -> status(0), 6000);
        // The help screen pauses a ball in flight too; OK brings the match back.
        press(Canvas.KEY_NUM5);
        await(() -> status(3), 2000);
        command("HelpCmd");
        screen(Form.class);
        frame = kernel("Shooting");
        Thread.sleep(300);
        assertEquals(frame, kernel("Shooting"));
        command("OKCmd");
        await(() -> status(2), 6000);
    }

    @Test
    public void f_finalEndsTournamentAndReturnsToCover() throws Exception {
        // The match in play is made the final, level after five rounds: sudden death ends it only
        // on a lead, then the outcome shows and, after a key, the cover.
        set(MatchFlow.class, "matchindex", 8);
        set(PSKernel.class, "Round", (short) 5);
        set(PSKernel.class, "wScore", (short) 0);
        set(PSKernel.class, "bScore", (short) 0);
        await(() -> {
            try {
                // Presses 5 whenever the game waits for input, whether Status is 0, Status is 2 or
                // waitkey is set, until Page returns to 0. The 120 s limit covers however many
                // sudden death rounds are needed.
                if (status(0) || status(2) || (boolean) get(PSKernel.class, "waitkey"))
                    press(Canvas.KEY_NUM5);
                return (short) get(PSGame.class, "Page") == 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 120000);
        assertSame(game, current());
        assertNotEquals(kernel("wScore"), kernel("bScore"));
    }

    @Test
    public void g_helpShowsTextAndOkReturnsToCover() throws Exception {
        command("HelpCmd");
        Form help = screen(Form.class);
        assertTrue(((javax.microedition.lcdui.StringItem) help.get(0)).getText().contains("5-射门"));
        command("OKCmd");
        screen(PSGame.class);
        assertEquals((short) 0, get(PSGame.class, "Page"));
    }

    @Test
    public void h_soundAndVibrationTogglesAreSavedAndReadBack() throws Exception {
        command("SndCmd");
        command("VibCmd");
        assertFalse(PSGame.Snd);
        assertEquals("开启声音", ((Command) get(PSGame.class, "SndCmd")).getLabel());
        // Both settings were switched off, and the file holds exactly one zero byte for each.
        byte[] saved = java.nio.file.Files.readAllBytes(para.toPath());
        assertArrayEquals(new byte[] {0, 0}, saved);
        // Set true first, so the asserts below prove that the new PSGame reads them back from the
        // file.
        PSGame.Snd = PSGame.Vib = true;
        // The field now points at this new instance, which i_ uses.
        game = new PSGame((BribeDex) MIDletBridge.getCurrentMIDlet());
        assertFalse(PSGame.Snd);
        assertFalse(PSGame.Vib);
        assertEquals("开启振动", ((Command) get(PSGame.class, "VibCmd")).getLabel());
    }

    @Test
    public void i_exitTurnsLightOffAndEndsMidlet() throws Exception {
        command("ExitCmd");
        assertFalse(Light.on);
    }
}
