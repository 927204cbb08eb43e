/*
 * Drives level 0 through the Phone helper with key presses and frame steps, then checks static
 * state in GameCanvas and Hero. Before each test, toPlay starts a new game only when the state is
 * not already 7, so a test can inherit the game an earlier one left running. Enemies are then
 * held, and the story is played up to event step 3. Positions are fixed point with 8 fraction
 * bits, so they are shifted right by 8 before being compared with pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Level 0 played: moving, fighting, skills, the story, pause, status, game over and the end. */
public class PlayTest {

    // A new game from the main menu, its intro skipped, and level 0's first three story events.
    @Before
    public void toPlay() throws Exception {
        // In state 7 the running game is reused with its stats and positions as they are; only the
        // enemy hold and the story wait below still run.
        if (GameCanvas.gameState != 7) {
            // A null canvas means the program has not reached the main menu yet in this run, so it
            // is brought there first.
            if (Phone.canvas == null) {
                Phone.toMainMenu(false);
            }
            GameCanvas.enterGameState();
            Phone.newGame();
        }
        Phone.holdEnemies();
        // Waits up to four event lengths in ticks for eventStep 3 with no event busy; the tests
        // assume the story stands at this point.
        Phone.playThroughDialogue(() -> GameCanvas.eventStep == 3 && !GameCanvas.eventBusy, 4 * Hero.EVENT_TICKS);
    }

    private static Hero player() {
        return Hero.heroes[0];
    }

    // Puts enemy i just in front of the player, ready to fight.
    private static Hero enemyInFront(int i) {
        Hero e = Hero.heroes[i];
        // 24 << 8 is 24 pixels in posX's fixed point, so the enemy stands 24 pixels to the
        // player's right on the same row.
        e.posX = player().posX + (24 << 8);
        e.posY = player().posY;
        e.setVisible(true);
        e.setActive(true);
        player().setFacing(true);
        return e;
    }

    @Test
    public void b_playerWalksUntilWallsAndEdgesAndTheCameraFollows() throws Exception {
        // Thirty frames to the right must carry the player past pixel 100 and move the camera;
        // sixty to the left must bring viewX back to 0 and keep posX non-negative.
        Phone.hold(Phone.RIGHT, 30);
        assertTrue(player().posX >> 8 > 100);
        assertTrue(player().flags[2]);
        assertTrue(Hero.viewX > 0);
        Phone.hold(Phone.LEFT, 60);
        assertEquals(0, Hero.viewX);
        assertTrue(player().posX >> 8 < 4 && player().posX >= 0);
        Phone.hold(Phone.UP, 40);
        // Tile rows are (pixelY - 1) / 16: pixel 129 gives 128 / 16 = 8, the highest row
        // reachable, and holding DOWN stops on row 17.
        assertEquals(8, ((player().posY >> 8) - 1) / 16);
        Phone.hold(Phone.DOWN, 60);
        assertEquals(17, ((player().posY >> 8) - 1) / 16);
    }

    @Test
    public void c_strikeHurtsTheEnemyInFrontWhichStrikesBackAndGivesExperience() {
        Hero e = enemyInFront(5);
        int hp = e.hp;
        Phone.press(Phone.FIRE);
        // One strike takes exactly heroStats[1] off the enemy, and the enemy must hurt the player
        // within 60 frames.
        assertEquals(hp - GameCanvas.heroStats[1], e.hp);
        assertTrue(Phone.canvas.effectActive);
        int life = GameCanvas.heroStats[3];
        assertTrue(Phone.until(() -> GameCanvas.heroStats[3] < life, 60));
        assertTrue(GameCanvas.flashing);
        // The enemy's exp is raised to 500 so that killing it brings one level-up; the loop
        // strikes every 10 frames until its hp is gone.
        e.exp = 500;
        GameCanvas.energy = 0;
        int level = GameCanvas.heroStats[0];
        while (e.hp > 0) {
            Phone.press(Phone.FIRE);
            Phone.frames(10);
        }
        // After the kill, the enemy's flags[1], the flag the wave test reads as woken, is clear;
        // life heroStats[3] is refilled to heroStats[4], and heroStats[7] holds new points.
        assertFalse(e.flags[1]);
        assertEquals(level + 1, GameCanvas.heroStats[0]);
        assertEquals(GameCanvas.heroStats[4], GameCanvas.heroStats[3]);
        assertTrue(GameCanvas.heroStats[7] > 0);
        assertTrue(GameCanvas.firstRun);
    }

    @Test
    public void d_skillsHitEveryEnemyOnScreenWhileMpLasts() {
        Hero e = enemyInFront(6);
        e.hp = 10000;
        // 35 MP pays for skill 1 (35 to 25) and skill 3 (25 to 5); with 5 left, skill 7 must
        // change neither MP nor the enemy's hp.
        GameCanvas.heroStats[5] = 35;
        Phone.press('1');
        assertEquals(25, GameCanvas.heroStats[5]);
        assertEquals(0, GameCanvas.enemyMaxHp);
        assertTrue(GameCanvas.enemyAttack > 0);
        // Skill 1 deals heroStats[1] times (1 + skillLevels[0]): attack 12 at skill level 1 takes
        // 24 off the 10000.
        assertEquals(10000 - GameCanvas.heroStats[1] * (1 + GameCanvas.skillLevels[0]), e.hp);
        Phone.press('3');
        assertEquals(5, GameCanvas.heroStats[5]);
        assertEquals(1, GameCanvas.enemyMaxHp);
        int hp = e.hp;
        Phone.press('7');
        assertEquals(5, GameCanvas.heroStats[5]);
        assertEquals(hp, e.hp);
        e.setVisible(false);
    }

    // Opens the pause overlay in play and chooses one of its five entries.
    private static void pauseItem(int item) {
        // LEFT_SOFT is pressed only in play; after leaving help with RIGHT_SOFT, the caller
        // expects to be back in state 9 already.
        if (GameCanvas.gameState == 7) {
            Phone.press(Phone.LEFT_SOFT);
        }
        assertEquals(9, GameCanvas.gameState);
        // Fifteen frames let the overlay settle; at most five DOWN presses cover its five entries,
        // and the loop stops once menuCursor equals item.
        Phone.frames(15);
        for (int i = 0; i < 5 && GameCanvas.menuCursor != item; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.frames(15);
    }

    @Test
    public void e_pauseOverlayTogglesSoundOpensHelpResumesAndLeaves() {
        // The test reads menuVisible as the sound setting, since entry 3 flips it; entry 4 opens
        // state 11 with menuAction 3, entry 1 returns to 7, and entry 2 to 5.
        boolean sound = GameCanvas.menuVisible;
        pauseItem(3);
        assertEquals(!sound, GameCanvas.menuVisible);
        pauseItem(4);
        assertEquals(11, GameCanvas.gameState);
        assertEquals(3, GameCanvas.menuAction);
        Phone.press(Phone.RIGHT_SOFT);
        pauseItem(1);
        assertEquals(7, GameCanvas.gameState);
        pauseItem(2);
        assertEquals(5, GameCanvas.gameState);
    }

    @Test
    public void e_pauseOverlayExitEndsTheGameLoop() {
        pauseItem(5);
        assertEquals(0, GameCanvas.gameState);
    }

    @Test
    public void f_statusSpendsAPointUpToTheCap() {
        // With two points, '5' spends one and raises heroStats[1] by 2; making progressBars[0]
        // equal to coins2 puts attack at its cap, so FIRE then leaves it unchanged with a point
        // still left.
        GameCanvas.heroStats[7] = 2;
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(23, GameCanvas.gameState);
        int attack = GameCanvas.heroStats[1];
        Phone.press('5');
        assertEquals(attack + 2, GameCanvas.heroStats[1]);
        assertEquals(1, GameCanvas.heroStats[7]);
        GameCanvas.progressBars[0] = GameCanvas.coins2;
        Phone.press(Phone.FIRE);
        assertEquals(attack + 2, GameCanvas.heroStats[1]);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(7, GameCanvas.gameState);
    }

    @Test
    public void g_hiddenInPlayOpensThePauseOverlayWhenShown() {
        // Hiding the canvas during play moves to state 9, and FIRE there must resume play within
        // 30 frames.
        Phone.canvas.showNotify();
        Phone.canvas.hideNotify();
        assertEquals(9, GameCanvas.gameState);
        Phone.frames(15);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.until(() -> GameCanvas.gameState == 7, 30));
    }

    @Test
    public void h_wavesWakeOneAfterAnother() {
        // setDialog(2, true, 0) starts the waves: enemy 11 wakes within 3 frames while 13 still
        // waits, 15 wakes 8 frames later, and canSave stays false.
        GameCanvas.setDialog(2, true, 0);
        Phone.frames(3);
        assertTrue(Hero.heroes[11].flags[1]);
        assertFalse(Hero.heroes[13].flags[1]);
        Phone.frames(8);
        assertTrue(Hero.heroes[15].flags[1]);
        assertFalse(GameCanvas.canSave);
    }

    @Test
    public void k_levelEndsAtTheRightEndOnceNoEnemyStands() {
        for (int i = 1; i < Hero.heroes.length; i++) {
            if (Hero.heroes[i].kind == Hero.ENEMY && i != 7) {
                Hero.heroes[i].setVisible(false);
            }
        }
        // The player is put at pixel 100 * 16 - 8 = 1592; the level must not end while enemy 7
        // still shows, and once it is hidden the panel appears in one frame and state 25 follows.
        player().posX = (100 * 16 - 8) << 8;
        Phone.frames(3);
        assertFalse(GameCanvas.panelVisible);
        Hero.heroes[7].setVisible(false);
        Phone.frames(1);
        assertTrue(GameCanvas.panelVisible);
        assertTrue(Phone.until(() -> GameCanvas.gameState == 25, 30));
    }

    @Test
    public void i_gameOverReturnsToTheMainMenu() {
        // Life at 0 is enough: within 2 frames the state is 9, gameLost is set and the player is
        // in the FALL action, and LEFT_SOFT then leads to state 5.
        GameCanvas.heroStats[3] = 0;
        Phone.frames(2);
        assertEquals(9, GameCanvas.gameState);
        assertTrue(GameCanvas.gameLost);
        assertEquals(Hero.FALL, player().actionIndex);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(5, GameCanvas.gameState);
    }
}
