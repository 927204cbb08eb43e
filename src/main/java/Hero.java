import javax.microedition.lcdui.Graphics;

/**
 * The play engine and its actors. Every actor of a level is a Hero, kept in heroes[], heroes[0]
 * being the player; the level script that loadLevel reads gives each its type, place, kind and
 * strength. Positions are world pixels times 256, at the actor's feet.
 */
public final class Hero {
    // Actor kinds in the level script.
    static final int PLAYER = 0;
    static final int FIGURE = 1;
    static final int ENEMY = 2;
    // The animation rows the engine itself plays.
    static final int STAND = 0;
    static final int WALK = 1;
    static final int STRIKE = 2;
    static final int HURT = 3;
    static final int FALL = 4;
    // The size of one actor in the script: nine shorts.
    static final int RECORD = 18;
    // The view below the HUD's bottom bar.
    static final int VIEW_WIDTH = 240;
    static final int VIEW_HEIGHT = 304;
    // The story steps itself every this many updates (GameCanvas.updateEvent): about 16 s at the
    // game loop's 70 ms frames. Level 6 opens its dialogue on every step, one event of its
    // twelve each time, so its own lines last a player more than three minutes of play.
    static final int EVENT_TICKS = 225;
    static final int PLAYER_SPEED = 4;
    static final int ENEMY_SPEED = 2;
    // How far a strike reaches in front, and how far up or down.
    static final int REACH = 36;
    static final int DEPTH = 12;
    static final int STRIKE_DELAY = 20;

    public static DataBlock[] dataBlocks;
    public static Hero[] heroes = new Hero[0];
    // The camera: the world position of the view's top-left corner.
    public static int viewX;
    public static int viewY;
    private static byte[] script;
    private static int scriptLength;
    private static boolean enabled;

    DataBlock type;
    public int posX;
    int posY;
    int kind;
    int hp;
    int attack;
    int exp;
    int scene;
    // flags[0] visible, [1] active, [2] facing right, [3] held by the story (no AI, no control).
    public boolean[] flags = new boolean[4];
    public int actionIndex;
    int frame;
    int frameTick;
    int strikeTimer;

    public static void setScript(byte[] data, int length) {
        script = data;
        scriptLength = length;
    }

    // Off, the actors neither move nor show until loadLevel builds the next level's.
    public static void setEnabled(boolean on) {
        enabled = on;
    }

    /**
     * Builds heroes[] from the script: a short count, then per actor its type (the DataBlock),
     * x, y, kind, hit points, attack, the experience it gives, how it starts (1 visible, 2 active,
     * 4 held) and its scene number, a short each.
     */
    public static void loadLevel() {
        int count = scriptLength < 2 ? 0 : GameCanvas.readShort(script, 0);
        heroes = new Hero[count];
        for (int i = 0; i < count; i++) {
            int at = 2 + i * RECORD;
            Hero h = new Hero();
            h.type = dataBlocks[GameCanvas.readShort(script, at)];
            h.posX = GameCanvas.readShort(script, at + 2) << 8;
            h.posY = GameCanvas.readShort(script, at + 4) << 8;
            h.kind = GameCanvas.readShort(script, at + 6);
            h.hp = GameCanvas.readShort(script, at + 8);
            h.attack = GameCanvas.readShort(script, at + 10);
            h.exp = GameCanvas.readShort(script, at + 12);
            int start = GameCanvas.readShort(script, at + 14);
            h.flags[0] = (start & 1) != 0;
            h.flags[1] = (start & 2) != 0;
            h.flags[3] = (start & 4) != 0;
            // The player starts facing right, into the level; everyone else faces it.
            h.flags[2] = h.kind == PLAYER;
            h.scene = GameCanvas.readShort(script, at + 16);
            heroes[i] = h;
        }
        enabled = true;
    }

    // Back to the level's start: the player standing, the timers cleared, the camera on it.
    public void reset() {
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].strikeTimer = 0;
        }
        heroes[0].setState(STAND, 1);
        follow(heroes[0]);
    }

    public static void update() {
        if (!enabled || heroes.length == 0) {
            return;
        }
        Hero player = heroes[0];
        if (GameCanvas.heroStats[3] > 0 && !player.flags[3]) {
            player.control();
        }
        boolean enemyStanding = false;
        for (int i = 1; i < heroes.length; i++) {
            Hero h = heroes[i];
            if (h.kind == ENEMY && h.flags[0] && h.hp > 0) {
                enemyStanding = true;
                if (h.flags[1] && !h.flags[3]) {
                    h.chase(player);
                }
            } else if (h.kind == FIGURE && h.flags[0] && !h.flags[3] && h.actionIndex == WALK
                    && !h.move(h.flags[2] ? ENEMY_SPEED : -ENEMY_SPEED, 0)) {
                h.setState(STAND, 1);
            }
        }
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].animate();
        }
        // The player falls once; play that goes on with it down opens the game-over screen again.
        if (GameCanvas.heroStats[3] <= 0) {
            if (player.actionIndex != FALL) {
                GameCanvas.heroStats[3] = 0;
                player.setState(FALL, 1);
            }
            GameCanvas.startMenu();
        }
        follow(player);
        GameCanvas.updateEvent(EVENT_TICKS);
        if (!enemyStanding && (player.posX >> 8) >= mapWidth() - GameCanvas.tileWidth) {
            GameCanvas.panelVisible = true;
        }
    }

    // Every visible actor's frame, less the camera; mirrored when it faces left.
    public static void paint() {
        if (!enabled) {
            return;
        }
        Graphics g = GameCanvas.graphics;
        for (int i = 0; i < heroes.length; i++) {
            Hero h = heroes[i];
            if (!h.flags[0]) {
                continue;
            }
            DataBlock t = h.type;
            int row = h.actionIndex < t.frameCounts.length ? h.actionIndex : 0;
            int f = h.frame % t.frameCounts[row];
            int x = (h.posX >> 8) - viewX - t.frameWidth / 2;
            int y = (h.posY >> 8) - viewY - t.frameHeight;
            g.setClip(x, y, t.frameWidth, t.frameHeight);
            if (h.flags[2]) {
                g.drawImage(t.image, x - f * t.frameWidth, y - row * t.frameHeight, 20);
            } else {
                GameCanvas.directGraphics.drawImage(t.image, x - (t.image.getWidth() - (f + 1) * t.frameWidth),
                        y - row * t.frameHeight, 20, 0x2000);
            }
        }
    }

    // Actors with scene number n come on: visible and active.
    public static void triggerScene(int n) {
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].scene == n) {
                heroes[i].flags[0] = true;
                heroes[i].flags[1] = true;
            }
        }
    }

    // Starts animation row action; mode 1 restarts it from its first frame.
    public void setState(int action, int mode) {
        if (mode == 1 || action != actionIndex) {
            frame = 0;
            frameTick = 0;
        }
        actionIndex = action;
    }

    public void setAnimation(int action, int startFrame, int mode, boolean right) {
        setState(action, mode);
        frame = startFrame;
        flags[2] = right;
    }

    public void setFacing(boolean right) {
        flags[2] = right;
    }

    public void setVisible(boolean on) {
        flags[0] = on;
    }

    public void setActive(boolean on) {
        flags[1] = on;
    }

    private void control() {
        int held = GameCanvas.combo;
        int pressed = GameCanvas.pressedKeys;
        if ((pressed & 0x4020) != 0) {
            setState(STRIKE, 1);
            strike();
            return;
        }
        if ((pressed & 0x8a) != 0) {
            cast((pressed & 0x2) != 0 ? 0 : (pressed & 0x8) != 0 ? 1 : 2);
            return;
        }
        if (actionIndex == STRIKE || actionIndex == HURT) {
            return;
        }
        int dx = (held & 0x1010) != 0 ? -PLAYER_SPEED : (held & 0x2040) != 0 ? PLAYER_SPEED : 0;
        int dy = (held & 0x404) != 0 ? -PLAYER_SPEED : (held & 0x900) != 0 ? PLAYER_SPEED : 0;
        if (dx != 0) {
            flags[2] = dx > 0;
        }
        boolean moved = dx != 0 && move(dx, 0);
        moved |= dy != 0 && move(0, dy);
        setState(moved ? WALK : STAND, 0);
    }

    // Enemies standing in reach in front of the player lose its attack.
    private void strike() {
        int damage = GameCanvas.heroStats[1] * (1 + GameCanvas.attackBoost);
        for (int i = 1; i < heroes.length; i++) {
            Hero h = heroes[i];
            int dx = (h.posX - posX) >> 8;
            if (h.kind == ENEMY && h.flags[0] && h.hp > 0 && Math.abs((h.posY - posY) >> 8) <= DEPTH
                    && (flags[2] ? dx >= 0 && dx <= REACH : dx <= 0 && dx >= -REACH)) {
                GameCanvas.instance.startEffect(h.posX >> 8, (h.posY >> 8) - 24);
                h.hurt(damage);
            }
        }
    }

    // Skill k costs 10 * (k + 1) MP and hits every enemy on screen; its skill page level adds to it.
    private void cast(int k) {
        int cost = 10 * (k + 1);
        if (GameCanvas.heroStats[5] < cost) {
            return;
        }
        GameCanvas.heroStats[5] -= cost;
        setState(STRIKE, 1);
        GameCanvas.setMessage(k, (posX >> 8) - viewX, (posY >> 8) - viewY, 20);
        int damage = GameCanvas.heroStats[1] * (1 + GameCanvas.magicBoost) * (1 + GameCanvas.skillLevels[k]);
        for (int i = 1; i < heroes.length; i++) {
            Hero h = heroes[i];
            int x = (h.posX >> 8) - viewX;
            if (h.kind == ENEMY && h.flags[0] && h.hp > 0 && x >= 0 && x < VIEW_WIDTH) {
                h.hurt(damage);
            }
        }
    }

    private void hurt(int damage) {
        hp -= damage;
        if (hp > 0) {
            setState(HURT, 1);
            return;
        }
        hp = 0;
        setState(FALL, 1);
        flags[1] = false;
        GameCanvas.addExperience(exp);
    }

    // An enemy walks up to the player and strikes it in reach every STRIKE_DELAY updates.
    private void chase(Hero player) {
        if (actionIndex == HURT) {
            return;
        }
        int dx = (player.posX - posX) >> 8;
        int dy = (player.posY - posY) >> 8;
        flags[2] = dx > 0;
        if (Math.abs(dx) > REACH - 8 || Math.abs(dy) > DEPTH / 2) {
            int sx = Math.abs(dx) > REACH - 8 ? (dx > 0 ? ENEMY_SPEED : -ENEMY_SPEED) : 0;
            int sy = Math.abs(dy) > DEPTH / 2 ? (dy > 0 ? ENEMY_SPEED : -ENEMY_SPEED) : 0;
            boolean moved = sx != 0 && move(sx, 0);
            moved |= sy != 0 && move(0, sy);
            if (actionIndex != STRIKE) {
                setState(moved ? WALK : STAND, 0);
            }
        } else if (--strikeTimer <= 0 && GameCanvas.heroStats[3] > 0) {
            strikeTimer = STRIKE_DELAY;
            setState(STRIKE, 1);
            GameCanvas.heroStats[3] -= Math.max(1, attack - GameCanvas.heroStats[2]);
            GameCanvas.setFlashing(true);
        }
    }

    // Moves by dx, dy pixels where the map's tile is floor (type 0); false where it is not.
    private boolean move(int dx, int dy) {
        int x = (posX >> 8) + dx;
        int y = (posY >> 8) + dy;
        int row = (y - 1) / GameCanvas.tileHeight;
        if (x < 0 || y < 1 || row >= GameCanvas.mapRows[0] || GameCanvas.tileType(x / GameCanvas.tileWidth, row) != 0) {
            return false;
        }
        posX = x << 8;
        posY = y << 8;
        return true;
    }

    // Walking and standing loop; a strike or a hurt ends standing; a fall stays on its last frame.
    private void animate() {
        if (++frameTick < 3) {
            return;
        }
        frameTick = 0;
        int row = actionIndex < type.frameCounts.length ? actionIndex : 0;
        if (frame < type.frameCounts[row] - 1) {
            frame++;
        } else if (actionIndex == STRIKE || actionIndex == HURT) {
            setState(STAND, 1);
        } else if (actionIndex != FALL) {
            frame = 0;
        }
    }

    private static void follow(Hero player) {
        int mapHeight = GameCanvas.mapRows[0] * GameCanvas.tileHeight;
        viewX = Math.max(0, Math.min((player.posX >> 8) - VIEW_WIDTH / 2, mapWidth() - VIEW_WIDTH));
        viewY = Math.max(0, Math.min((player.posY >> 8) - VIEW_HEIGHT / 2, mapHeight - VIEW_HEIGHT));
    }

    private static int mapWidth() {
        return GameCanvas.mapColumns[0] * GameCanvas.tileWidth;
    }
}
