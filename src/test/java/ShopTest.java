/*
 * Drives the shop, the level 3 offer and the revive offer through key presses, with the SMS
 * gateway made to refuse or accept through Gateway.accept. Each test first clears dialogActive and
 * chooseActive and starts a new game, then sets the gateway back to refusing when it ends. Paid
 * steps are followed through CrackDialog.step: a refused send reaches step 4, an accepted one step
 * 3, and after a refusal step 0 comes back with a box awaiting an answer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Gateway;

/** The shop, the level 3 offer and the revive offer, against the SMS gateway's stand-in. */
public class ShopTest {

    @Before
    public void toPlay() throws Exception {
        if (Phone.canvas == null) {
            Phone.toMainMenu(false);
        }
        GameCanvas.enterGameState();
        GameCanvas.dialogActive = false;
        GameCanvas.chooseActive = false;
        Phone.newGame();
    }

    @After
    public void refuse() throws Exception {
        // accepting is a static flag, so without this reset an accepting gateway would carry into
        // the next test.
        Gateway.accept(false);
    }

    // Plays until the open message box has shown all its text.
    private static void answer(int key) {
        // Waits up to 200 frames for the box to confirm it has shown its text, then two more
        // frames, so the key lands on the finished box.
        assertTrue(Phone.until(Dialog::isConfirmed, 200));
        Phone.frames(2);
        Phone.press(key);
    }

    // Opens the shop with row k chosen.
    private static void openShop(int k) {
        // '0' opens the shop in state 26; DOWN is pressed at most five times until chooseIndex
        // equals k.
        Phone.press('0');
        assertEquals(26, GameCanvas.gameState);
        for (int i = 0; i < 5 && GameCanvas.chooseIndex != k; i++) {
            Phone.press(Phone.DOWN);
        }
    }

    @Test
    public void shopSellsBoostsForCoinsAndReturnsToPlay() throws Exception {
        openShop(1);
        // Rows wrap: UP from row 1 goes to row 5, and two DOWNs from row 5 reach row 2.
        Phone.press(Phone.UP);
        assertEquals(5, GameCanvas.chooseIndex);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(2, GameCanvas.chooseIndex);
        // With 200 coins, row 2 confirmed with LEFT_SOFT costs 160, leaving 40, and sets expBoost
        // to 1; a second buy answered with FIRE leaves expBoost at 1 and sets lastKey to 1; a
        // third answered with RIGHT_SOFT clears cheatsOn, and coins stay 40.
        GameCanvas.coins = 200;
        Phone.press(Phone.FIRE);
        assertTrue(GameCanvas.cheatsOn);
        answer(Phone.LEFT_SOFT);
        assertEquals(1, GameCanvas.expBoost);
        assertEquals(40, GameCanvas.coins);
        assertEquals(0, GameCanvas.lastKey);
        Phone.press(Phone.FIRE);
        answer(Phone.FIRE);
        assertEquals(1, GameCanvas.expBoost);
        assertEquals(1, GameCanvas.lastKey);
        Phone.press(Phone.FIRE);
        answer(Phone.RIGHT_SOFT);
        assertFalse(GameCanvas.cheatsOn);
        assertEquals(40, GameCanvas.coins);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(7, GameCanvas.gameState);
    }

    @Test
    public void coinsBySmsAreRefusedAndNoReturnsToTheShop() throws Exception {
        // Row 5 buys coins by SMS: with the gateway refusing, step goes from 2 to 4 and NetRequest
        // reports status 1, and once step is back at 0, RIGHT_SOFT closes the box with the shop
        // still open.
        openShop(5);
        Phone.press(Phone.FIRE);
        assertTrue(GameCanvas.dialogActive);
        answer(Phone.LEFT_SOFT);
        assertEquals(2, CrackDialog.step);
        assertTrue(Phone.await(() -> CrackDialog.step == 4));
        assertEquals(1, NetRequest.getStatus());
        assertTrue(Phone.until(() -> CrackDialog.step == 0, 200));
        answer(Phone.RIGHT_SOFT);
        Phone.frames(1);
        assertFalse(GameCanvas.dialogActive);
        assertEquals(26, GameCanvas.gameState);
    }

    @Test
    public void levelThreeOfferUnlocksWithCoinsElseAsksAnSmsThatIsRefused() throws Exception {
        // With no coins, level index 2 and the end panel shown, play moves to level 3 and makes
        // the offer; the SMS is refused, no choice opens, and declining leads to state 5.
        GameCanvas.coins = 0;
        GameCanvas.levelIndex = 2;
        GameCanvas.panelVisible = true;
        assertTrue(Phone.until(() -> GameCanvas.gameState == 7 && GameCanvas.levelIndex == 3, 300));
        answer(Phone.FIRE);
        assertTrue(Phone.await(() -> CrackDialog.step == 4));
        assertTrue(Phone.until(() -> CrackDialog.step == 0, 200));
        assertFalse(GameCanvas.chooseActive);
        answer(Phone.RIGHT_SOFT);
        Phone.frames(1);
        assertEquals(5, GameCanvas.gameState);
        assertFalse(GameCanvas.dialogActive);

        // The offer is then opened by hand with 450 coins: FIRE pays at once (step 3), and after
        // 40 frames 400 has been spent, leaving 50, with coins2 at 100 and play in state 7.
        GameCanvas.dialogActive = true;
        CrackDialog.mode = 0;
        GameCanvas.coins = 450;
        GameCanvas.gameState = 7;
        answer(Phone.FIRE);
        assertEquals(3, CrackDialog.step);
        Phone.frames(40);
        assertTrue(GameCanvas.chooseActive);
        assertEquals(50, GameCanvas.coins);
        assertEquals(100, GameCanvas.coins2);
        assertEquals(7, GameCanvas.gameState);
    }

    @Test
    public void reviveBySmsIsRefusedUnlessTheGatewayAccepts() throws Exception {
        // Life at 0 brings the game-over state, where RIGHT_SOFT offers the revive as mode 5; the
        // refused send keeps state 9, and after the gateway accepts, the second try restores full
        // life, the STAND action and play.
        GameCanvas.heroStats[3] = 0;
        Phone.frames(2);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(GameCanvas.dialogActive);
        assertEquals(5, CrackDialog.mode);
        answer(Phone.FIRE);
        assertTrue(Phone.await(() -> CrackDialog.step == 4));
        assertEquals(9, GameCanvas.gameState);

        Gateway.accept(true);
        assertTrue(Phone.until(() -> CrackDialog.step == 0, 200));
        answer(Phone.FIRE);
        assertTrue(Phone.await(() -> CrackDialog.step == 3));
        Phone.frames(40);
        assertEquals(7, GameCanvas.gameState);
        assertEquals(GameCanvas.heroStats[4], GameCanvas.heroStats[3]);
        assertEquals(Hero.STAND, Hero.heroes[0].actionIndex);
    }

    @Test
    public void decliningTheReviveLeadsThroughTheShopBackToGameOver() {
        // Declining the revive opens the shop, and leaving the shop goes back to game over with
        // gameLost still set.
        GameCanvas.heroStats[3] = 0;
        Phone.frames(2);
        Phone.press(Phone.RIGHT_SOFT);
        answer(Phone.RIGHT_SOFT);
        Phone.frames(1);
        assertEquals(26, GameCanvas.gameState);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(9, GameCanvas.gameState);
        assertTrue(GameCanvas.gameLost);
    }

    @Test
    public void whatAPaidPurchaseSetsIsLoadedAgain() throws Exception {
        // After a paid purchase, saveStats stores 777 coins; zeroing coins, re-entering the game
        // state and pressing FIRE must load 777 again.
        Gateway.accept(true);
        openShop(5);
        Phone.press(Phone.FIRE);
        answer(Phone.FIRE);
        assertTrue(Phone.await(() -> CrackDialog.step == 3));
        Phone.frames(40);
        GameCanvas.coins = 777;
        GameCanvas.saveStats();
        GameCanvas.coins = 0;
        GameCanvas.enterGameState();
        Phone.press(Phone.FIRE);
        assertEquals(777, GameCanvas.coins);
    }
}
