/*
 * Checks kick judging and the cup's group standings and knockout draw by calling the game's own
 * classes directly, without the emulator. Judging sets PSKernel statics and invokes its private
 * Judge method. Cup tests feed MatchFlow a sequence of results and compare the code getSubInfo
 * gives after each one.
 */
package bribedex;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

/** The judging of a kick and the cup's standings and draw, each through the game's own class. */
public class RulesTest {
    static boolean judge(int manjump, int x, int y) throws Exception {
        GameTest.set(PSKernel.class, "manjump", manjump);
        GameTest.set(PSKernel.class, "shootx", x);
        GameTest.set(PSKernel.class, "shooty", y);
        Method judge = PSKernel.class.getDeclaredMethod("Judge", boolean.class);
        judge.setAccessible(true);
        // True means the kick counts as scored, as the asserts below use it. The kernel is built
        // with null because only Judge runs.
        return (boolean) judge.invoke(new PSKernel(null), true);
    }

    @Test
    public void keeperSavesInReachAndShotsOffTargetMiss() throws Exception {
        assertFalse(judge(0, 37, 30));
        assertTrue(judge(0, 20, 30));
        assertFalse(judge(0, 8, 30));
        assertFalse(judge(0, 30, 17));
        // Dive 2 covers the band between y = x - 7 and y = x + 16.
        assertFalse(judge(2, 20, 30));
        assertTrue(judge(2, 12, 30));
        assertFalse(judge(6, 20, 30));
    }

    /**
     * Each result, 1 for a win and -1 for a loss, is reported against the next opponent. The codes
     * record where the cup stands after each result.
     */
    static int[] play(MatchFlow flow, int... results) {
        int[] codes = new int[results.length];
        for (int i = 0; i < results.length; i++) {
            flow.getNextTeam();
            flow.ReportResult(results[i]);
            codes[i] = flow.getSubInfo();
        }
        return codes;
    }

    @Test
    public void winningEveryGameTopsTheGroupAndTakesTheCup() {
        MatchFlow flow = new MatchFlow();
        flow.Init(10);
        assertArrayEquals(new int[] {0, 0, 1}, play(flow, 1, 1, 1));
        // Three wins put team 10 first in its group with 9 points.
        assertArrayEquals(new int[] {10, 9}, new int[] {MatchFlow.orderTeam[0], MatchFlow.orderIntegral[0]});
        assertTrue(MatchFlow.orderIntegral[1] >= MatchFlow.orderIntegral[2]);
        assertTrue(MatchFlow.orderIntegral[2] >= MatchFlow.orderIntegral[3]);
        // Group 2's winner meets group 7's runner-up.
        assertEquals(7, flow.getNextTeam() / 4);
        flow.ReportResult(1);
        assertEquals(4, flow.getSubInfo());
        assertArrayEquals(new int[] {5, 6, 8}, play(flow, 1, 1, 1));
    }

    @Test
    public void losingEveryGroupGameIsLastAndOut() {
        MatchFlow flow = new MatchFlow();
        flow.Init(10);
        assertArrayEquals(new int[] {0, 0, -1}, play(flow, -1, -1, -1));
        assertArrayEquals(new int[] {10, 0}, new int[] {MatchFlow.orderTeam[3], MatchFlow.orderIntegral[3]});
    }

    @Test
    public void semiFinalLossLeadsToTheThirdPlaceGame() {
        MatchFlow flow = new MatchFlow();
        flow.Init(10);
        play(flow, 1, 1, 1, 1, 1);
        int semi = flow.getNextTeam();
        flow.ReportResult(-1);
        // After five wins, a semi-final loss gives code -6, and the next opponent is neither the
        // semi-final rival nor team 10.
        assertEquals(-6, flow.getSubInfo());
        int third = flow.getNextTeam();
        assertNotEquals(semi, third);
        assertNotEquals(10, third);
        flow.ReportResult(-1);
        assertEquals(-7, flow.getSubInfo());
    }
}
