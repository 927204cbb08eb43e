/*
 * Starts the program once and walks from the start to the main menu, then through each menu screen
 * and back. Tests run in name order because each one goes on from the state the one before it
 * left. a1 must come first since it calls Phone.start, and z must come last since choosing exit
 * ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** From the start to the main menu and its screens; exit last, since it ends the program. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void a1_startShowsLogoChapterBoxMusicPromptLoadingAndMenu() throws Exception {
        // States follow in order: 1 at start, then 3, then 8 until introStep is 1; LEFT_SOFT at
        // the prompt sets menuVisible and state 6, and loading then reaches the menu at 5 with
        // engine, data blocks and map buffer set.
        Phone.start();
        assertEquals(1, GameCanvas.gameState);
        assertTrue(Phone.until(() -> GameCanvas.gameState == 3, 100));
        assertTrue(Phone.until(() -> GameCanvas.gameState == 8, 100));
        assertTrue(Phone.until(() -> Phone.canvas.introStep == 1, 200));
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(GameCanvas.menuVisible);
        assertEquals(6, GameCanvas.gameState);
        assertTrue(Phone.until(() -> GameCanvas.gameState == 5, 100));
        assertTrue(GameCanvas.engine != null && Hero.dataBlocks.length > 0 && GameCanvas.mapBuffer != null);
        // gridData[0][8] must change within 3 frames, so the menu screen keeps updating while it
        // waits.
        int x = Phone.canvas.gridData[0][8];
        Phone.frames(3);
        assertTrue(Phone.canvas.gridData[0][8] != x);
    }

    @Test
    public void a2_menuWrapsBothWays() {
        // The cursor runs from 1 to 6 and wraps: LEFT from 1 gives 6, DOWN from 6 gives 1, and
        // RIGHT then UP come back to 1.
        assertEquals(1, GameCanvas.menuCursor);
        Phone.press(Phone.LEFT);
        assertEquals(6, GameCanvas.menuCursor);
        Phone.press(Phone.DOWN);
        assertEquals(1, GameCanvas.menuCursor);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.UP);
        assertEquals(1, GameCanvas.menuCursor);
    }

    @Test
    public void b_soundScreenTogglesMusic() {
        Phone.choose(3);
        assertEquals(11, GameCanvas.gameState);
        Phone.frames(2);
        // FIRE flips menuVisible, the music setting here, and after two frames emptyText must end
        // with the label chosen by the old value.
        boolean on = GameCanvas.menuVisible;
        Phone.press(Phone.FIRE);
        assertEquals(!on, GameCanvas.menuVisible);
        Phone.frames(2);
        assertTrue(GameCanvas.emptyText.endsWith(on ? "T\u0103\u0301t" : "B\u00e2\u0323t"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(5, GameCanvas.gameState);
    }

    @Test
    public void c_helpTurnsPages() {
        Phone.choose(4);
        Phone.frames(2);
        // DOWN and UP each turn one page, with two frames for the page to change.
        assertEquals(0, GameCanvas.currentPage);
        Phone.press(Phone.DOWN);
        Phone.frames(2);
        assertEquals(1, GameCanvas.currentPage);
        Phone.press(Phone.UP);
        Phone.frames(2);
        assertEquals(0, GameCanvas.currentPage);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(5, GameCanvas.gameState);
    }

    @Test
    public void d_aboutReturns() {
        Phone.choose(5);
        assertEquals(11, GameCanvas.gameState);
        Phone.frames(2);
        assertEquals(1, GameCanvas.maxIndex);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(5, GameCanvas.gameState);
    }

    @Test
    public void e_hiddenWaitsAndShownGoesOnAtMostAFrameEvery70ms() throws Exception {
        // The test treats cooldown as a frame count going down from 1000: frames may run only
        // while the canvas is shown, about 700 ms, so at most 700 / 70 + 1 = 11 can pass, and
        // frames run during the 400 ms hidden wait would push past that bound.
        GameCanvas.cooldown = 1000;
        long start = System.currentTimeMillis();
        Phone.canvas.showNotify();
        Thread.sleep(700);
        Phone.canvas.hideNotify();
        long shown = System.currentTimeMillis() - start;
        Thread.sleep(400);
        int played = 1000 - GameCanvas.cooldown;
        GameCanvas.cooldown = 0;
        assertTrue(played > 0 && played <= shown / 70 + 1);
        assertTrue(GameCanvas.canvasReady);
        assertEquals(5, GameCanvas.gameState);
    }

    @Test
    public void z_exitEndsTheProgram() throws Exception {
        // After exit sets state 0 and the canvas is shown, the test polls every 20 ms for up to 10
        // s until the emulator's current MIDlet is no longer the game's.
        Phone.choose(6);
        assertEquals(0, GameCanvas.gameState);
        Phone.canvas.showNotify();
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getCurrentMIDlet() == cMIDlet.instance && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotSame(cMIDlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
