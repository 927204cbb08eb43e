/*
 * Plays one game through its level ends, from continuing without a save to the credits and level
 * six's long story. Tests run in name order on the single game Phone starts once, so each begins
 * where the last left off (level, save, cursor, state), and some set levelIndex or gameState
 * directly to skip ahead.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** From level to level: story pages, door and skill page, the purchase offer, chapters, the end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelFlowTest {

    // Plays the level to its end: no enemy left standing and the player at the map's right end.
    private static void finishLevel() {
        // Waits for play in state 7, then turns any story dialogue with fire.
        Phone.until(() -> GameCanvas.gameState == 7, 300);
        Phone.playThroughDialogue(() -> !GameCanvas.eventBusy, 300);
        for (int i = 1; i < Hero.heroes.length; i++) {
            if (Hero.heroes[i].kind == Hero.ENEMY) {
                // Hero.update counts only visible enemies with hit points as standing, so hiding
                // them all lets the level end without a fight.
                Hero.heroes[i].setVisible(false);
            }
        }
        // Positions are pixels times 256, so this is pixel 1592; Hero.update shows the end panel
        // once the player is within one tile's width of the map's right end and no enemy stands.
        Hero.heroes[0].posX = (100 * 16 - 8) << 8;
        Phone.until(() -> GameCanvas.gameState != 7, 100);
    }

    // Turns the story pages between levels with fire; how many there were.
    private static int storyPages() {
        int pages = 0;
        while (GameCanvas.gameState == 25 && pages < 40) {
            Phone.press(Phone.FIRE);
            pages++;
        }
        return pages;
    }

    @Test
    public void a_continueWithoutASaveIsANewGame() throws Exception {
        Phone.toMainMenu(false);
        // Entry 2 is continue; with no save it lands in state 10 like a new game, and right soft
        // skips the intro.
        Phone.choose(2);
        assertEquals(10, GameCanvas.gameState);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void b_levelZeroEndsInItsStoryThenLevelOne() {
        finishLevel();
        assertEquals(25, GameCanvas.gameState);
        assertEquals(7, storyPages());
        assertEquals(1, GameCanvas.levelIndex);
        assertEquals(1, GameCanvas.coinCount);
        assertEquals(2, GameCanvas.gameState);
    }

    @Test
    public void c_levelOneEndsThroughTheDoorOnTheSkillPage() {
        finishLevel();
        assertEquals(13, GameCanvas.gameState);
        // The door leads through state 13 to the skill page within 80 frames, the level index
        // already advanced.
        assertTrue(Phone.until(() -> GameCanvas.gameState == 14, 80));
        assertEquals(2, GameCanvas.levelIndex);
    }

    @Test
    public void d_skillPageTurnsSpendsAndStartsTheLevel() {
        Phone.press(Phone.DOWN);
        Phone.frames(20);
        assertEquals(1, Phone.canvas.skillIndex);
        Phone.press(Phone.UP);
        Phone.frames(20);
        assertEquals(0, Phone.canvas.skillIndex);
        GameCanvas.energy = 50;
        // Fifty energy held on fire for 30 frames raises skill 0 to level 2 with 10 progress and
        // spends it all.
        Phone.hold(Phone.FIRE, 30);
        assertEquals(2, GameCanvas.skillLevels[0]);
        assertEquals(10, Phone.canvas.skillProgress[0]);
        assertEquals(0, GameCanvas.energy);
        // At a level equal to attributes[0], holding fire spends nothing, so energy stays 25.
        GameCanvas.skillLevels[0] = Phone.canvas.attributes[0];
        GameCanvas.energy = 25;
        Phone.hold(Phone.FIRE, 10);
        assertEquals(25, GameCanvas.energy);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, GameCanvas.gameState);
    }

    @Test
    public void e_levelTwoOpensLevelThreeWithThePurchaseOffer() {
        finishLevel();
        assertEquals(2, GameCanvas.gameState);
        assertEquals(3, GameCanvas.levelIndex);
        assertTrue(GameCanvas.dialogActive);
        assertEquals(0, CrackDialog.mode);
        // Closes the purchase offer without buying: the state is entered anew and the dialog flag
        // cleared by hand.
        GameCanvas.enterGameState();
        GameCanvas.dialogActive = false;
    }

    @Test
    public void f_continueListsTheChaptersReached() {
        // With a save, continue opens the chapter list in state 22; up moves the cursor to 1 then
        // 0, and down then fire picks chapter 1.
        Phone.choose(2);
        assertEquals(22, GameCanvas.gameState);
        Phone.press(Phone.UP);
        assertEquals(1, GameCanvas.menuCursor2);
        Phone.press(Phone.UP);
        assertEquals(0, GameCanvas.menuCursor2);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(2, GameCanvas.gameState);
        assertEquals(1, GameCanvas.levelIndex);
        assertEquals(14, Phone.canvas.chapterTarget);
        Phone.until(() -> GameCanvas.gameState == 7, 300);
        GameCanvas.enterGameState();
    }

    @Test
    public void g_newGameWithASaveAsksFirst() {
        Phone.choose(1);
        // A new game over a save asks first; right soft declines to the main menu, and left soft
        // accepts into the intro.
        assertEquals(18, GameCanvas.gameState);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(5, GameCanvas.gameState);
        Phone.choose(1);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(10, GameCanvas.gameState);
        GameCanvas.enterGameState();
        Phone.choose(2);
        assertEquals(10, GameCanvas.gameState);
        GameCanvas.enterGameState();
    }

    @Test
    public void h_levelFifteenEndsInTheCreditsThenTheMenu() {
        // Its end shows the credits in state 15, then the main menu, state 5, within 1500 frames.
        GameCanvas.levelIndex = 15;
        GameCanvas.gameState = 2;
        finishLevel();
        assertEquals(15, GameCanvas.gameState);
        assertTrue(Phone.until(() -> GameCanvas.gameState == 5, 1500));
    }

    @Test
    public void i_aNewGameAfterTheEndTellsTheStoryFromItsFirstPage() {
        Phone.choose(1);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        finishLevel();
        assertEquals(25, GameCanvas.gameState);
        assertEquals(7, storyPages());
        assertEquals(1, GameCanvas.levelIndex);
    }

    @Test
    public void j_levelSixShowsOnlyItsOwnLinesForAPlayersTimeThenEndsIntoLevelSeven() {
        GameCanvas.levelIndex = 6;
        GameCanvas.difficulty = 3;
        Phone.canvas.chapterTarget = 40;
        GameCanvas.gameState = 2;
        assertTrue(Phone.until(() -> GameCanvas.gameState == 7, 300));
        // Three minutes of play at the game loop's 70 ms frames, the player kept standing and the
        // dialogue's pages turned while it shows.
        for (int played = 0; played < 180000 / 70; ) {
            // Frames played while turning pages don't count, so the loop plays 2571 idle frames,
            // about eleven story steps of Hero.EVENT_TICKS.
            if (GameCanvas.eventBusy) {
                int page = GameCanvas.scrollEndY;
                assertTrue(page >= 234 && page <= 322);
                assertFalse((Phone.canvas.dialogueLines[page] + Phone.canvas.dialogueLines[page + 1]).isEmpty());
                Phone.press(Phone.FIRE);
            } else {
                // Refilling hit points from heroStats[4] each frame keeps the player from falling
                // into the game-over menu.
                GameCanvas.heroStats[3] = GameCanvas.heroStats[4];
                Phone.frame();
                played++;
            }
        }
        assertFalse(GameCanvas.eventBusy);
        assertEquals(43, GameCanvas.lastSelection);
        assertEquals(324, GameCanvas.scrollEndY);
        finishLevel();
        assertEquals(25, GameCanvas.gameState);
        assertEquals(1, storyPages());
        assertEquals(7, GameCanvas.levelIndex);
    }
}
