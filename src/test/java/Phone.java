import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless mode, then holds its thread back (as hideNotify
 * does) and plays it frame by frame instead, each frame through the canvas's own paint.
 */
final class Phone {
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int FIRE = -5;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    static GameCanvas canvas;
    private static Graphics graphics;

    static synchronized void start() throws Exception {
        if (canvas != null) {
            return;
        }
        Headless.main(new String[]{"--appclassloader", "system", "cMIDlet"});
        long end = System.currentTimeMillis() + 20000;
        while ((GameCanvas.instance == null || !GameCanvas.instance.isShown()) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        canvas = GameCanvas.instance;
        while (GameCanvas.gameState != 1 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        canvas.hideNotify();
        // a frame the thread had begun ends before the test plays its own
        Thread.sleep(400);
        graphics = Image.createImage(240, 320).getGraphics();
    }

    // One frame, as the game loop runs it.
    static void frame() {
        if (GameCanvas.cooldown > 0) {
            GameCanvas.cooldown--;
        }
        canvas.paint(graphics);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    static void press(int key) {
        canvas.keyPressed(key);
        frame();
        canvas.keyReleased(key);
        frame();
    }

    static void hold(int key, int n) {
        canvas.keyPressed(key);
        frames(n);
        canvas.keyReleased(key);
    }

    // Plays frames until the condition holds; false after max frames.
    static boolean until(BooleanSupplier c, int max) {
        for (int i = 0; i < max; i++) {
            if (c.getAsBoolean()) {
                return true;
            }
            frame();
        }
        return c.getAsBoolean();
    }

    // Plays a frame every 10 ms until the condition holds, for what runs on a thread of its own.
    static boolean await(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
            frame();
            Thread.sleep(10);
        }
        return c.getAsBoolean();
    }

    // Moves the main menu's cursor to the entry and chooses it.
    static void choose(int entry) {
        for (int i = 0; i < 6 && GameCanvas.menuCursor != entry; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    // From the main menu: a new game, its intro skipped, and level 0 until its first dialogue ends.
    static void newGame() {
        press(FIRE);
        until(() -> GameCanvas.cooldown == 0, 20);
        press(RIGHT_SOFT);
        until(() -> GameCanvas.gameState == 7, 300);
        playThroughDialogue(() -> !GameCanvas.eventBusy, 300);
    }

    // Holds the level's enemies where they stand, while a test waits on the story's slow steps.
    static void holdEnemies() {
        for (int i = 1; i < Hero.heroes.length; i++) {
            if (Hero.heroes[i].kind == Hero.ENEMY) {
                Hero.heroes[i].setActive(false);
            }
        }
    }

    // Plays, turning the story's dialogue pages with fire while they show, until done holds.
    static boolean playThroughDialogue(BooleanSupplier done, int max) {
        return until(() -> {
            if (GameCanvas.eventBusy) {
                press(FIRE);
            }
            return done.getAsBoolean();
        }, max);
    }

    // From the start to the main menu, sound on or off.
    static void toMainMenu(boolean sound) throws Exception {
        start();
        until(() -> GameCanvas.gameState == 8 && canvas.introStep == 1, 400);
        press(sound ? LEFT_SOFT : RIGHT_SOFT);
        until(() -> GameCanvas.gameState == 5, 100);
    }
}
