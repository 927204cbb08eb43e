/*
 * Plays a new game with no save through the intro to level zero's opening dialogue, then waits on
 * the story steps that move its figures; the second test continues the first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game without a save, up to level 0's story steps. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {

    @Test
    public void a_newGameIntroScrollsThenLevelZeroOpensWithItsDialogue() throws Exception {
        Phone.toMainMenu(false);
        Phone.press(Phone.FIRE);
        assertEquals(10, GameCanvas.gameState);
        Phone.frames(40);
        int y = Phone.canvas.battleTurn;
        Phone.hold(Phone.DOWN, 6);
        // Holding down six frames scrolls the intro by at least 40.
        assertTrue(Phone.canvas.battleTurn >= y + 40);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.until(() -> GameCanvas.gameState == 2, 100));
        assertTrue(Phone.until(() -> GameCanvas.gameState == 7, 200));
        assertEquals(0, GameCanvas.levelIndex);
        assertTrue(GameCanvas.eventBusy);
        assertEquals(45, Hero.heroes.length);
        Phone.press(Phone.FIRE);
        // Closing the dialogue hides actor 2 and shows actor 4.
        assertFalse(Hero.heroes[2].flags[0]);
        assertTrue(Hero.heroes[4].flags[0]);
        assertFalse(GameCanvas.eventBusy);
    }


    @Test
    public void b_storyStepsMoveTheFiguresAndShowTheGoArrows() {
        // Enemies stay still, so the long waits on story steps can't end in a fight.
        Phone.holdEnemies();
        assertTrue(Phone.until(() -> GameCanvas.eventBusy, Hero.EVENT_TICKS + 1));
        Hero figure = Hero.heroes[3];
        assertEquals(Hero.WALK, figure.actionIndex);
        int x = figure.posX;
        Phone.press(Phone.FIRE);
        assertFalse(GameCanvas.eventBusy);
        assertFalse(Hero.heroes[4].flags[3]);
        Phone.frames(5);
        // A free figure walks at ENEMY_SPEED the way it faces, and figures start facing left, so
        // its x drops.
        assertTrue(figure.posX < x);
        assertTrue(Phone.until(() -> GameCanvas.effectLeft, Hero.EVENT_TICKS));
        assertEquals(Hero.STRIKE, figure.actionIndex);
        assertTrue(Phone.until(() -> GameCanvas.eventBusy, Hero.EVENT_TICKS));
        // 362496 is pixel 1416 times 256; actor 4 is moved there and held again.
        assertEquals(362496, Hero.heroes[4].posX);
        assertTrue(Hero.heroes[4].flags[3]);
    }
}
