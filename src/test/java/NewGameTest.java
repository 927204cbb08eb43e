import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGameIntroScrollsThenLevelZeroOpensWithItsDialogue() throws Exception {
        Phone.toMainMenu(false);
        Phone.press(Phone.FIRE);
        assertEquals(10, GameCanvas.gameState);
        Phone.frames(40);
        int y = Phone.canvas.battleTurn;
        Phone.hold(Phone.DOWN, 6);
        assertTrue(Phone.canvas.battleTurn >= y + 40);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.until(() -> GameCanvas.gameState == 2, 100));
        assertTrue(Phone.until(() -> GameCanvas.gameState == 7, 200));
        assertEquals(0, GameCanvas.levelIndex);
        assertTrue(GameCanvas.eventBusy);
        assertEquals(45, Hero.heroes.length);
        Phone.press(Phone.FIRE);
        assertFalse(Hero.heroes[2].flags[0]);
        assertTrue(Hero.heroes[4].flags[0]);
        assertFalse(GameCanvas.eventBusy);
    }

}
