import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Full-screen Nokia canvas that also runs as a thread body. Nearly all state is static, so every
 * instance shares one copy, and the static block below sets it up once when the class loads.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    int scrollX;
    int scrollY;
    int timer;
    int delay;
    public static boolean musicOn;
    public static boolean soundOn;
    public static int gameState;
    int selection;
    int[] optionValues;
    int[] optionLimits;
    String[] menuItems;
    public static String[] hintTexts;
    public static String[] statNames;
    String[] helpLines;
    static int pageIndex;
    static int pageCount;
    String[] dialogLines;
    String[] speakerNames;
    public static int[] statBase;
    public static int[] statBonus;
    public static int[] statMax;
    static int statCursor;
    static int statPoints;
    static boolean confirmShown;
    static boolean dialogOpen;
    static int dialogIndex;
    static boolean shopOpen;
    public static boolean paused;
    byte direction;
    int[] keyStates;
    static int keyCode;
    final int[][] framePositions;
    static int[] itemCounts;
    final int[] frameSequence;
    int frameTick;
    byte actionState;
    public static int money;
    public static String[] payPrompts;
    public static String[] payResults;
    public static Image payImage;
    public static int payIndex;
    static boolean payPending;
    public static Image dialogImage;
    static boolean payDone;
    public static int payState;
    public static int payResultIndex;
    public int payCursor;
    public static int[] payPrices;
    public static boolean sceneReady;
    byte fadeDirection;
    Image screenBuffer;
    Image backgroundImage;
    public static boolean loaded;
    public static boolean loading;
    static boolean repaintNeeded;
    int loadStep;
    String[] tips;
    public static int level;
    static boolean levelUp;
    String[] enemyNames;
    String[] rewardTexts;
    int enemyCount;
    int enemyIndex;
    int[] enemyStates;
    int spawnTimer;
    int spawnInterval;
    public static int score;
    static int highScore;
    public static int experience;
    public static int nextLevelExp;
    public static int hp;
    public static int mp;
    static int lives;
    static byte difficulty;
    public static ByteArrayInputStream[] soundStreams;
    public static int hpBarX;
    public static int hpBarY;
    static int hpBarWidth;
    /**
     * Nokia extension wrappers, one for drawing to the screen and one for the off-screen buffer.
     * Keep each one paired with its matching Graphics field.
     */
    public static DirectGraphics directGraphics;
    public static DirectGraphics bufferDirectGraphics;
    public static int screenOffsetX;
    public static int screenOffsetY;
    public static int shakeTimer;
    int[][] enemyPositions;
    public static Font font;
    public static Graphics graphics;
    public static Graphics bufferGraphics;
    private static GameCanvas instance;
    public static int fontHeight;
    int[] damageValues;
    public static int damageTimer;
    public static Engine engine;
    static int screenHeight;
    int cameraX;
    static int cameraY;
    boolean moving;
    static boolean attacking;
    public static int mpBarX;
    public static int mpBarY;
    int playerX;
    int playerY;
    int playerFrame;
    static int playerState;
    public static boolean gameOver;
    public static int comboCount;
    int comboTimer;
    int hitX;
    int hitY;
    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;
    public long lastFrameTime;
    /**
     * Starts true so the thread loop can run as soon as it starts, without waiting for a separate
     * start flag.
     */
    public static boolean running = true;
    public String[] messageLines;
    static String[] pauseMenuItems;
    public static int upgradeCursor;
    public static int upgradePage;
    public static int[] statLevels;
    public static int maxStatLevel;
    public static int skillCursor;
    public static int skillLevel;
    public static int skillCooldown;
    public static String[] skillNames;
    public static String[] statTitles;
    public static int menuX;
    public static int menuY;
    public static int menuWidth;
    public static int menuSpacing;
    static int menuScroll;
    static int menuTimer;
    int menuFrame;
    static int menuState;
    public static Player[] players;
    public static Random random;
    static int musicIndex;
    static int musicState;
    static int soundIndex;
    static int soundState;
    public static Image splashImage;
    public static boolean showSplash;
    public static boolean showLogo;
    static boolean introDone;
    public static boolean vibrationOn;
    public static boolean cheatOn;
    private static boolean exiting;
    public static boolean firstRun;
    public static boolean saved;
    public static Image titleImage;
    public static Image menuImage;
    public static Image cursorImage;
    public static byte[] soundTypes;
    public static byte soundCount;
    public static byte currentSound;
    public static byte[] emptyBytes;
    public static byte[][] soundData;
    public static byte[][] musicData;
    public static int loadProgress;
    public static Image hudImage;
    public static Image hpBarImage;
    public static Image mpBarImage;
    public static Image numberImage;
    public static Image heroImage;
    public static Image enemyImage;
    public static Image bossImage;
    public static Image effectImage;
    public static Image itemImage;
    public static Image panelImage;
    public static Image buttonImage;
    public static Image arrowImage;
    public static int heroX;
    public static int heroY;
    public static int heroFrame;
    public static byte heroDirection;
    static int idleLimit;
    public static int heroState;
    public static short heroAction;
    public static int heroSpeed;
    public static int heroHp;
    public static int heroMaxHp;
    public static int heroMp;
    public static int heroMaxMp;
    public static int heroAttack;
    public static int[] soundSizes;
    public static int heroDefense;
    int heroTimer;
    public static int stageIndex;
    private static int[][] levelTables;
    public static int[] stageEnemies;
    public static int stage;
    public static int stageTimer;
    public static int[][] cellStates;
    public static int[] mapTiles;
    public static int[] mapLayers;
    public static int tileWidth;
    public static int[] mapFlags;
    public static int tileHeight;
    public static int mapWidth;
    public static Image tileImage;
    public static Image mapImage;
    public static Image shadowImage;
    public Image leftImage;
    public Image rightImage;
    public static Image logoImage;
    public static Image loadingImage;
    public static Image[][] cellImages;
    public static Image frameImage;
    public static Image[] iconImages;
    private static Image[] digitImages;
    int digitWidth;
    public static Image dialogFrameImage;
    public static Image faceImage;
    public static Image nameImage;
    public static Image hintImage;
    public static Image keyImage;
    public static Image starImage;
    public static Image swordImage;
    public static int[] heroStats;
    public static Image doorImage;
    public static Image waterImage;
    public static Image fireImage;
    public static Image lightImage;
    public static Image smokeImage;
    static int effectFrame;
    public static boolean effectsOn;
    public static int effectTimer;
    public static Image skillImage;
    public static Image skillIcon;
    public static boolean skillActive;
    public static Image winImage;
    public static Image loseImage;
    public static Image pauseImage;
    public static Image menuBackground;
    public static Image helpImage;
    public static Image aboutImage;
    public static Image soundImage;
    public static int soundVolume;
    public static String[] mimeTypes;
    public static Image upgradeImage;
    public static Image shopImage;
    public static Image coinImage;
    public static Image lockImage;
    public static Image buyImage;
    public static Image confirmImage;
    public static Image cancelImage;
    public static int panelX;
    public static int panelY;
    int panelFrame;
    static int panelWidth;
    static int panelRows;
    public static int panelCursor;
    static int panelScroll;
    static int panelState;
    public static int[] purchased;
    public static int[] eventTimes;
    public static String inputText;
    static int inputCursor;
    int inputTimer;
    static int screenWidth;
    public int[][] collisionBoxes;

    static {
        mp = 0;
        stage = 1;
        // Built without a seed, so the sequence differs from run to run.
        random = new Random();
        skillActive = false;
        gameOver = false;
        heroSpeed = 3;
        musicData = new byte[1][];
        // cellStates and cellImages must keep the same 8-by-2 shape so one index pair addresses
        // both.
        cellStates = new int[8][2];
        cellImages = new Image[8][2];
        int[] cornerFlags = {0, 1, 1, 0};
        iconImages = new Image[3];
        digitImages = new Image[4];
        // Tiles are 16x16, so a 240x320 screen holds 15 columns and 20 rows of tiles.
        tileHeight = 16;
        tileWidth = 16;
        loading = false;
        loaded = false;
        musicOn = false;
        firstRun = true;
        byte[] levelSteps = {1, 4, 6, 8, 10};
        // statBase, statBonus and statMax are index-aligned, with 16 entries each. Every base
        // value is at most its max, for example 50 against 300 in the last slot. Bonuses start at
        // zero.
        statBase = new int[]{10, 15, 15, 15, 20, 25, 30, 30, 30, 30, 35, 40, 40, 40, 45, 50};
        statBonus = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        statMax = new int[]{40, 50, 50, 50, 60, 70, 80, 80, 90, 100, 100, 110, 110, 120, 120, 300};
        (new String[1])[0] = "^";
        inputText = "";
        // The rows have different lengths (8, 14, 5, 8, 4, 4, 4). Any loop over a row must use
        // that row's own length, never a fixed width.
        levelTables = new int[][]{{39, 1, 2, 3, 4, 5, 39, 36}, {39, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 35, 36},
                {3, 19, 21, 35, 36}, {39, 1, 2, 3, 4, 5, 35, 36}, {39, 26, 28, 27}, {39, 32, 34, 33}, {39, 29, 31, 30}};
        int[] columnWidths = {7, 7, 6, 11, 10, 2, 2, 7, 6, 11, 10, 2, 2, 7, 6, 11, 10, 2, 2, 7, 6, -1, -1, 3, 2, 7, 6, -1, -1, 2,
                2, 7, 6, -1, -1, 2, 2, 7, 6, -1, -1, 2, 2, 7, 6, -1, -1, 2, 2, 17, 15, -1, -1, 5};
        eventTimes = new int[]{134, 543, 1034, 1288, 1080, 0, 400, 420, 520, 1811};
        vibrationOn = true;
        cheatOn = false;
        paused = false;
        // soundStreams, soundData and soundTypes each have 5 slots. Resize all three together.
        soundStreams = new ByteArrayInputStream[5];
        // Only one Player slot, so at most one clip is held at a time.
        players = new Player[1];
        // Standard MMAPI content types for tone sequence, MIDI and WAV. If a stored type byte is
        // used as an index here, reordering this array changes how every sound is created.
        mimeTypes = new String[]{"audio/x-tone-seq", "audio/midi", "audio/x-wav"};
        soundSizes = new int[]{8649, 1, 0, 1, 0, 1, 0, 1, 0, 1};
        soundData = new byte[5][];
        soundTypes = new byte[5];
        // Shared zero-length array, so callers can get an empty buffer without allocating one.
        emptyBytes = new byte[0];
        attacking = false;
        itemCounts = new int[]{0, 0, 0, 0, 0};
        keyCode = 0;
        statPoints = 0;
        idleLimit = 60;
        // Five pause entries. The selection index must stay within 0 to 4.
        pauseMenuItems = new String[]{"Tr\u1edf l\u1ea1i Game", "Quay l\u1ea1i menu ch\u00ednh", "Game \u00e2m thanh",
                "Tr\u01a1\u0323 gi\u00fap", "Thoa\u0301t"};
        payDone = false;
        payPending = false;
        playerState = 0;
        musicState = 0;
        soundState = 0;
        musicIndex = 0;
        soundIndex = 0;
        panelWidth = 111;
        panelRows = 4;
        // Eight entries. Code indexing heroStats relies on this fixed order.
        heroStats = new int[]{1, 20, 0, 100, 100, 100, 100, 0};
        upgradePage = 0;
        upgradeCursor = 0;
        // HP and MP bar positions in pixels. They must fall inside the 240x320 screen set below.
        hpBarX = 40;
        hpBarY = 168;
        mpBarX = 74;
        mpBarY = 158;
        // The last entry equals maxStatLevel (20).
        statLevels = new int[]{1, 1, 1, 1, 0, 0, 20};
        // statTitles, hintTexts and statNames are index-aligned with 6 entries each. The last two
        // are empty in all three, so adding a stat means filling the same slot in each array.
        statTitles = new String[]{"C\u1ea5p t\u1ea5n c\u00f4ng", "Pho\u0300ng thu\u0309 c\u00e1c c\u1ea5p", "HP maximum rating",
                "MP maximum rating", "", ""};
        // Three skills. A skill cursor must stay within 0 to 2.
        skillNames = new String[]{"Tai Chi s\u00f3ng Kh\u00ed c\u00f4ng", "Tai Chi Double Push c\u1ecd",
                "Seven Star Sword Tai Chi"};
        panelState = 0;
        panelScroll = 0;
        menuSpacing = 8;
        hintTexts = new String[]{"T\u0103ng l\u00ean", "T\u0103ng l\u00ean", "T\u0103ng l\u00ean", "T\u0103ng l\u00ean", "", ""};
        statNames = new String[]{"L\u1ef1c l\u01b0\u1ee3ng t\u1ea5n c\u00f4ng", "Pho\u0300ng thu\u0309",
                "Gi\u01a1\u0301i ha\u0323n HP", "Gi\u01a1\u0301i ha\u0323n MP", "", ""};
        String[] statLabels = {"L\u1ef1c l\u01b0\u1ee3ng t\u1ea5n c\u00f4ng", "Pho\u0300ng thu\u0309", "\u7684HP\u4e0a\u9650",
                "\u7684MP\u4e0a\u9650", "", ""};
        lives = 2;
        panelX = 88;
        panelY = 85;
        int[] toggleValues = {0, 1};
        int[] walkFrames = {5, 6, 11, 12, 17};
        int[] attackFrames = {8, 13, 14, 15, 16};
        int[] hurtFrames = {7, 8, 14, 15, 16};
        int[] barColors = {16711680, 14811136, 12517376, 10485760, 0, 0, 0, 0};
        // Fixed 240x320 screen size. Layout values such as panelX, panelY and the bar positions
        // assume it.
        screenWidth = 240;
        screenHeight = 320;
        effectsOn = true;
        purchased = new int[]{0, 0, 0, 0, 0};
        // Starts at 1 because entry 0 of payPrompts and payPrices is empty or zero.
        payIndex = 1;
        maxStatLevel = 20;
        // Index-aligned with payPrices. The amounts written in prompts 1 to 4 (160, 160, 80, 160)
        // must stay in step with the prices.
        payPrompts = new String[]{"",
                "Ch\u1ec9 ph\u1ea3i tr\u1ea3 160 nh\u00e2n d\u00e2n t\u1ec7 Tai Chi quy\u1ec1n l\u1ef1c t\u1ea5n c\u00f4ng c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c t\u0103ng g\u1ea5p \u0111\u00f4i.",
                "Ch\u1ec9 ph\u1ea3i tr\u1ea3 160 c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c t\u0103ng g\u1ea5p \u0111\u00f4i gi\u00e1 tr\u1ecb c\u1ee7a ti\u1ec1n t\u1ec7 kinh nghi\u1ec7m Tai Chi.",
                "Ch\u1ec9 tr\u1ea3 80 nh\u00e2n d\u00e2n t\u1ec7 Tai Chi c\u00f3 th\u1ec3 t\u0103ng m\u1ed9t t\u0103ng 1 c\u00e2\u0301p va\u0300 h\u00f4\u0300i HP. ",
                "Ch\u1ec9 c\u1ea7n tr\u1ea3 ti\u1ec1n \u0111i\u1ec7n t\u1ea5n c\u00f4ng k\u1ef3 di\u1ec7u c\u1ee7a 160 Tai Chi c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c t\u0103ng g\u1ea5p \u0111\u00f4i."};
        payResults = new String[]{"Thanh to\u00e1n th\u00e0nh c\u00f4ng!",
                "\u60a8\u7684\u4f59\u989d\u4e0d\u8db3\u3002\u8bf7\u5145\u503c\uff01"};
        payResultIndex = 2;
        // Index 0 costs nothing and pairs with the empty prompt. If a price changes, the matching
        // prompt text must change with it.
        payPrices = new int[]{0, 160, 160, 80, 160};
    }
}
