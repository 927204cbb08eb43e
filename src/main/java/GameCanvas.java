/*
 * Runs a side-scrolling action game on one full-screen canvas. Its run() thread loads start-up
 * images and music, then repaints in a loop that gives each frame at least 70 ms, until gameState
 * becomes 0. Each paint goes through render, which turns the key masks left by keyPressed and
 * keyReleased into this frame's new presses (pressedKeys) and held keys (combo), then calls the
 * handler chosen by gameState: logo, loader, menus, level setup, play, story pages, shop, skill
 * page or stat panel. Handlers hand control to each other only by assigning gameState, so nearly
 * all state sits in shared static fields, and the static graphics field is valid only while render
 * runs. setupLevel builds a level over several frames from a script and a two-layer tile map,
 * which drawMapView keeps in a wrapping off-screen buffer, and dialogue pages fire scripted events
 * strictly in order. Progress and purchases are kept in two record stores, "wudangs" and
 * "wudangsmsgd".
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The canvas and the game thread in one object. The constructor fills the text and table fields,
 * run() starts the loop, and the key callbacks only record bit masks, which render consumes on the
 * next frame.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    int cursorX;
    int scrollX;
    int frameCount;
    int offsetX;
    int cursorY2;
    int scrollY;
    int stateTimer;
    int offsetY;
    int tickCount;
    int timer;
    int menuIndex;
    int delay;
    /**
     * When set, drawHud draws nothing and drawMapView only blanks the screen; setupLevel clears
     * it.
     */
    public static boolean isPaused;
    public static boolean paused;
    public static boolean isFlashing;
    public static boolean soundOn;
    public static int frameTimer;
    public static int menuMode;
    public static int combo2;
    int cursor;
    int selection;
    int stepCount;
    int[] cellIds;
    int[] optionValues;
    int[] values;
    int[] rowData;
    int[] cellScores;
    int[] itemCounts;
    int[] optionLimits;
    int[] extraValues;
    int[] columnData;
    String[] dialogueLines;
    public static String[] hintTexts;
    public static String[] messageLines;
    public static String[] hints;
    public static String[] menuLabels2;
    public static String[] statNames;
    public static String[] storyLines;
    String[] labels;
    String[] helpLines;
    String[] messages;
    String[] textLines;
    static int lastSelection;
    static int pageIndex;
    static int pending;
    static int difficulty;
    static int pageCount;
    static int starCount;
    static int tickCounter;
    String[] menuItems;
    String[] dialogLines;
    String[] optionTitles;
    String[] chapterTitles;
    String[] speakerNames;
    String[] options;
    public static int[] statBase;
    public static int[] levelCosts;
    public static int[] flagData;
    public static int[] statBonus;
    public static int[] levelBonuses;
    public static int[] statMax;
    static int effectPhase;
    static int statCursor;
    static int idleCounter;
    static int battleState;
    static int chooseTimer;
    static boolean effectLeft;
    static boolean confirmShown;
    static boolean effectRight;
    static boolean dialogOpen;
    static boolean blinkVisible;
    static int flashPhase;
    static int dialogIndex;
    static int textScroll;
    static int dialogueType;
    static boolean flashing;
    static boolean shopOpen;
    static boolean screenTransition;
    public static boolean blinkEnabled;
    public static boolean showHud;
    /**
     * Frames the spend key has been held on the skill page. Past 6 the page spends ten points a
     * frame instead of one, and releasing the key sets it back to 0.
     */
    byte comboCount;
    byte phaseByte;
    int[] skillProgress;
    int[] keyStates;
    /**
     * The experience pool. addExperience adds to it and zeroes it on a level-up, the skill page
     * spends it, drawHud draws it against the level threshold, and saveProgress writes it as the
     * last int.
     */
    static int energy;
    final int[][] levelThresholds;
    static int[] skillLevels;
    /**
     * Level cap of each of the five skills. The skill page stops spending once skillLevels reaches
     * it, which keeps the levelThresholds column index inside its five entries.
     */
    final int[] attributes;
    int frame;
    int frameTick;
    int animTick;
    byte menuLayer;
    byte actionState;
    public static int confirmState;
    public static int money;
    public static int fontOffset;
    public static String[] payPrompts;
    public static String[] hintLines;
    public static String[] payResults;
    public static Image splashImage;
    public static Image payImage;
    public static Image backIcon;
    /**
     * Shop cursor, 1 to 5, with rows 20 pixels apart; entries 1 to 4 also index payPrompts and
     * payPrices.
     */
    public static int chooseIndex;
    public static int bonusScore;
    static boolean chooseActive;
    static boolean initialized;
    public static Image logoImage;
    public static Image dialogBox;
    static boolean dialogActive;
    static boolean introDone;
    /**
     * Shop currency. It is compared with payPrices and reduced by a purchase; loadSettings and
     * saveStats keep it in the second record store.
     */
    public static int coins;
    public static int payState;
    /**
     * Result of the last shop purchase: 0 shows payResults[0], 1 shows payResults[1], and any
     * other value shows nothing. updateGame sets 2 on the way into the shop.
     */
    public static int lastKey;
    /**
     * Frame counter shared by the shop's result message and drawBlinkHint; each draws on frames
     * where blinkTick % 10 is below 5.
     */
    public int blinkTick;
    public int payCursor;
    public static int[] payPrices;
    public static int[] dataTable;
    /**
     * True while the shop's confirm dialog for entry chooseIndex is open; each answer clears it.
     */
    public static boolean cheatsOn;
    public static boolean sceneReady;
    byte direction;
    byte fadeDirection;
    byte facing;
    Image bgImage;
    Image screenBuffer;
    Image skillSheet;
    Image frameImage;
    public static boolean levelStarted;
    public static boolean gameOver;
    public static boolean cheatEnabled;
    /**
     * Set by updateEvent step 8 to run the closing wipe in updateEffects; drawWipe clears it when
     * the wipe ends and the level hands over.
     */
    static boolean panelVisible;
    static boolean repaintNeeded;
    int phase;
    int loadStep;
    int dialogueTimer;
    String[] introTexts;
    String[] tips;
    String[] optionLabels;
    /**
     * Index of the last unlocked chapter, 0 to 8. saveProgress derives it from levelIndex, and
     * updateSaveMenu lets the cursor reach it but not pass it.
     */
    public static int coinCount;
    public static int level;
    /**
     * Set by setupLevel and cleared by enterGameState, so it is true once a level has been
     * entered; drawMenu then returns to the pause overlay instead of the main menu.
     */
    static boolean firstRun2;
    static boolean levelUp;
    String[] creditsText;
    String[] enemyNames;
    String[] aboutText;
    String[] rewardTexts;
    /**
     * Pixels the text of drawCredits has scrolled so far.
     */
    int battleTurn;
    /**
     * Scroll speed of drawCredits in pixels a frame: 1, or 8 while down, '8' or the left soft key
     * is held.
     */
    int playerCount;
    int enemyIndex;
    /**
     * Which icon of the skill sheet sits in each of the five carousel slots; rotateSlots turns it
     * with each move.
     */
    int[] actorOrder;
    int[] enemyStates;
    /**
     * Source offset of the tile inside its tile image. drawTiles sets it, and computeRotation
     * mirrors it when the tile is flipped.
     */
    int drawX;
    int spawnTimer;
    int drawY;
    int spawnInterval;
    public static int gameMode;
    public static int score;
    /**
     * Non-zero while a menu choice stored in experience waits to be handled; updateOverlay clears
     * it after calling handleKey.
     */
    static int chainCount;
    static int highScore;
    /**
     * Command value of the chosen menu table entry, or -1 when nothing is chosen.
     */
    public static int experience;
    public static int battleCount;
    public static int nextLevelExp;
    /**
     * Counts repaints in waitFrames, then logo frames in advanceChapter, which moves on once it
     * reaches 24.
     */
    public static int chapter;
    public static int hp;
    public static int mp;
    static int maxIndex;
    /**
     * Selects one of four 23-pixel frames of arrowImage2 for the HUD icon; resetGame sets it to 0.
     */
    static byte dialogState;
    public static ByteArrayInputStream[] soundClips;
    public static int cursorX2;
    public static int cursorY;
    static int screenFillColor;
    static int hpBarWidth;
    public static DirectGraphics directGraphics;
    public static DirectGraphics directGraphics2;
    public static DirectGraphics bufferDirectGraphics;
    public static int attackBoost;
    public static int screenOffsetX;
    public static int expBoost;
    public static int screenOffsetY;
    public static int magicBoost;
    public static int shakeTimer;
    int[][] characterStats;
    int[][] enemyPositions;
    public static Font uiFont;
    public static Font font;
    /**
     * Graphics of the frame being painted. render sets it at the start and clears it when the
     * handler returns, so the static draw helpers work only inside render.
     */
    public static Graphics graphics;
    public static Graphics bufferGraphics;
    /**
     * The running canvas, which repaintScreen uses to repaint from static code.
     */
    static GameCanvas instance;
    /**
     * Current level, 0 to 15. It picks the script and map files, the tile set through animFrames,
     * the opening event in setupLevel and the way drawWipe ends the level.
     */
    public static int levelIndex;
    public static int fontHeight;
    int[] animFrames;
    int[] damageValues;
    public static int effectTimer;
    public static int damageTimer;
    /**
     * Created at loading step 2. updateGame updates it on each playing frame and setupLevel resets
     * it for each level.
     */
    public static Hero engine;
    static int screenHeight;
    int hitCount;
    /**
     * Width in pixels of each wipe bar drawn by drawWipe, counted up or down and stopped just
     * outside 0 to 16.
     */
    static int animFrame;
    static int cameraY;
    boolean effectActive;
    boolean moving;
    static boolean screenFillPending;
    public static int buttonLeft;
    public static int buttonRight;
    int blinkFrame;
    int playerX;
    int blinkPhase;
    int playerY;
    int blinkTimer;
    int playerFrame;
    /**
     * Tile of armorImage shown beside the blinking cursor; setSelection sets it.
     */
    static int arrowY;
    public static boolean firstRun;
    public static int selectedIndex;
    /**
     * Logo timer: startGame sets it to -8 and waitIntro counts it up to 20.
     */
    int fadeLevel;
    /**
     * Frame of the skill carousel animation, 0 to 2, used as the row index into characterStats.
     */
    int slideFrame;
    int hitX;
    /**
     * Skill carousel motion: 0 idle, 1 sliding after an up key, 2 sliding after a down key. Keys
     * are read only while it is 0.
     */
    int fadeStep;
    int hitY;
    /**
     * lastTileX through lastEndY hold the tile columns and rows now in the map buffer. drawMapView
     * compares them with the view so it draws only the tiles that scrolled in.
     */
    public int lastTileX;
    public int clipX;
    public int lastTileY;
    public int clipY;
    public int lastEndX;
    public int clipWidth;
    public int lastEndY;
    public int clipHeight;
    public long lastFrameTime;
    public static boolean canSkip = true;
    public static boolean running = true;
    public String[] characterNames;
    static String[] backLabels;
    /**
     * Selected row of the stat panel, 0 to 3. It indexes hintTexts, statNames, statTitles and
     * progressBars, and decides which stat a point raises.
     */
    public static int audioVolume;
    /**
     * Position of the stat panel cursor among the three visible rows, 0 to 2.
     */
    public static int audioPlaying;
    /**
     * Points spent on each of the four panel stats; each may rise to coins2. The first six entries
     * are saved with the progress.
     */
    public static int[] progressBars;
    /**
     * Cap on the points one stat of the stat panel can take.
     */
    public static int coins2;
    /**
     * Scroll of the stat panel's label image in 17-pixel rows, 0 or 1. It moves once the cursor is
     * at the top or bottom visible row.
     */
    public static int colSel;
    public static int skillCursor;
    public static int enemyMaxHp;
    public static int skillLevel;
    public static int enemyAttack;
    public static int skillCooldown;
    public static String[] skillNames;
    public static String[] statTitles;
    /**
     * comboCount3 and comboTimer hold the screen position of the floating skill name drawn by
     * drawMessage; setMessage sets them.
     */
    public static int comboCount3;
    public static int comboTimer;
    /**
     * Horizontal shift applied to each element of the stat panel.
     */
    public static int damageDealt;
    public static int menuWidth;
    /**
     * Vertical shift applied to each element of the stat panel, 8 from the static block.
     */
    public static int panOffsetY;
    /**
     * Page of the wrapped text in state 11, counted from 0; inputMode holds the matching number of
     * skipped lines, 10 a page.
     */
    static int currentPage;
    static int menuScroll;
    /**
     * Index of the first of the two dialogue lines on screen. It moves in steps of 2, and
     * setupLevel starts each level on an even line.
     */
    static int scrollEndY;
    static int menuTimer;
    int chapterTarget;
    /**
     * Step of the multi-frame level setup: 0 reads the script, 1 loads the map, 7 shows the
     * opening wipe and 8 starts play.
     */
    static int setupStep;
    static int menuState;
    /**
     * One player, for the one tune loadMusicPlayers reads.
     */
    public static Player[] audioPlayers;
    public static Random random;
    static int digitHundreds;
    static int digitOnes;
    static int digitThousands;
    static int critCount;
    public static Image iconImage;
    public static boolean hasBackground;
    public static boolean showSplash;
    /**
     * True while the canvas is hidden: hideNotify sets it and showNotify clears it. gameLoop and
     * waitFrames paint only while it is false.
     */
    public static boolean canvasReady;
    public static boolean showLogo;
    static boolean gameLost;
    /**
     * Music switch. playAudio does nothing while it is false, and the screens that change it also
     * stop or start the player.
     */
    public static boolean menuVisible;
    /**
     * True while a dialogue scene runs. updateGame then shows drawStepPanel over the frozen map
     * and ignores the pause and stat keys.
     */
    public static boolean eventBusy;
    /**
     * Set by hideNotify and cleared by showNotify; playAudio will not start music while it is set.
     */
    private static boolean hidden;
    private static boolean exiting;
    public static boolean fullscreen;
    public static boolean helpOpen;
    public static boolean saved;
    public static Image backImage;
    public static Image titleImage;
    public static Image buttonImage;
    public static Image menuImage;
    public static Image panelImage;
    public static byte[] saveData;
    /**
     * Kind of page drawMenu shows: 2 the music switch, 3 the paged help text, 4 the about text.
     */
    public static byte menuAction;
    public static byte soundCount;
    /**
     * Paging request for drawWrappedText: 1 next page, 2 previous page, -1 none.
     */
    public static byte lastMenuResult;
    public static byte currentSound;
    /**
     * Bytes of the current level's script, read by readScript and passed to Hero.setScript.
     */
    public static byte[] emptyBuffer;
    public static byte[][] soundData;
    /**
     * The tile map: two layers of two bytes per cell, read by loadSpriteSheet.
     */
    public static byte[][] mapBytes;
    /**
     * Frame count that updateEvents divides by dialogMode to space out spawns.
     */
    public static int dialogTimer;
    public static int loadProgress;
    public static Image chooseImage;
    public static Image hudImage;
    public static Image heartImage;
    public static Image hpBarImage;
    public static Image coinImage;
    public static Image mpBarImage;
    public static Image doorImage;
    public static Image numberImage;
    public static Image fireImage;
    public static Image auraImage;
    public static Image enemyImage;
    public static Image goImage;
    public static Image bossImage;
    public static Image go2Image;
    public static Image archerImage;
    public static Image itemImage;
    public static Image cursorImage;
    /**
     * mapHeightPx and mapPixelWidth are the size of mapBuffer, the wrapping tile buffer set up at
     * loading step 12.
     */
    public static int mapHeightPx;
    public static int heroX;
    public static int mapPixelWidth;
    public static int heroY;
    public static int heroFrame;
    /**
     * Lines of wrapped text skipped above the top of the page; drawWrappedText moves it in tens.
     */
    public static byte inputMode;
    public static byte heroDirection;
    static int revealSize;
    /**
     * Logo mode for drawLogo; drawStepPanel also uses it as a Hero.heroes index.
     */
    public static int screenState;
    public static int heroState;
    /**
     * Height of uiFont, set in run and used for all text spacing.
     */
    public static short lineHeight;
    public static short heroAction;
    /**
     * Selects the handler render calls each frame; 0 ends the loop and the application.
     */
    public static int gameState;
    /**
     * Keys held during this frame, copied from attackPower at the start of render.
     */
    public static int combo;
    public static int heroHp;
    /**
     * Key mask written by the key callbacks. keyPressed and keyRepeated replace it with one key's
     * bit, and keyReleased clears bits.
     */
    public static int attackPower;
    public static int heroMaxHp;
    /**
     * Frames left during which keyPressed and keyRepeated ignore keys. gameLoop lowers it once a
     * frame and resetSceneState sets it.
     */
    public static int cooldown;
    public static int heroMp;
    /**
     * Bits of keys released before any frame saw them held. render clears attackPower after that
     * frame, so such a tap still counts for one frame.
     */
    public static int keyClearFlag;
    public static int heroMaxMp;
    /**
     * Keys newly pressed this frame: bits set in attackPower but not in the previous frame's
     * combo.
     */
    public static int pressedKeys;
    public static int heroAttack;
    public static int[] soundSizes;
    /**
     * Loading step, 0 to 16. drawLoading does one step a frame and draws screenWidth * endingStage
     * / 16 as progress.
     */
    public static int endingStage;
    public static int heroDefense;
    int introStep;
    int heroTimer;
    /**
     * Frame counter of the menu screens. Several handlers treat 0 or -1 as a request to redraw
     * their background.
     */
    public static int menuFrame;
    public static int stageIndex;
    /**
     * Menu tables. Entry 0 is a header, entries 1 to length - 3 are menu items whose low 16 bits
     * are handleKey commands, and the last entry is the command used when at most one item is
     * enabled. An entry with bit 0x20000 set is skipped.
     */
    private static int[][] levelTables;
    /**
     * Table chosen by selectTable and read by updateMenuSelection and drawSelectedStat.
     */
    public static int[] currentTable;
    public static int[] stageEnemies;
    /**
     * Cursor shared by the main menu, where it runs 1 to 6, and by the pause overlay's table.
     */
    public static int menuCursor;
    /**
     * Counts splash steps, one every 5 frames.
     */
    public static int splashTicks;
    public static int stageTimer;
    /**
     * Tile columns of each tile image, set at loading step 12 from the image widths; drawTiles
     * divides tile ids by it.
     */
    public static int[][] cellStates;
    /**
     * mapColumns and mapRows hold the map size in tiles, read from the level's map file.
     */
    public static int[] mapColumns;
    public static int[] mapTiles;
    public static int[] mapRows;
    public static int[] mapLayers;
    public static int tileHeight;
    /**
     * Byte offset of the second map layer in mapBytes[0], equal to columns * rows * 2.
     */
    public static int[] pathNodes;
    public static int[] mapFlags;
    public static int tileWidth;
    /**
     * Counts updateEvent calls since the last scripted action.
     */
    public static int eventTick;
    public static int mapWidth;
    public static Image actorSprite;
    public static Image tileImage;
    public static Image backgroundImage;
    public static Image mapImage;
    public static Image mapBuffer;
    public static Image shadowImage;
    public Image coolImage;
    public Image leftImage;
    public Image cool2Image;
    public Image rightImage;
    public static Image dialogImage;
    public static Image dialogFrame;
    public static Image loadingImage;
    /**
     * Four tile sets of two images each: [set][0] for the map's first layer and [set][1] for its
     * second.
     */
    public static Image[][] tileImages;
    public static Image backImage2;
    /**
     * Splash images: [0] from start-up, [1] and [2] loaded at loading step 2.
     */
    public static Image[] animFrames2;
    /**
     * Door animation images 0 to 3, loaded at loading step 6.
     */
    private static Image[] doorImages;
    /**
     * Frame of drawDoorAnim, 0 to 10.
     */
    int doorFrame;
    int digitWidth;
    public static Image ceoImage;
    public static Image dialogFrameImage;
    public static Image npcImageAlt;
    public static Image faceImage;
    public static Image armorImage;
    public static Image nameImage;
    public static Image arrowImage;
    public static Image hintImage;
    public static Image effectImage;
    public static Image effectImageAlt;
    public static Image starImage;
    public static Image swordImage;
    /**
     * Hero stats: [0] level, [1] and [2] the stats raised by stat panel rows 0 and 1, [3] and [4]
     * HP and its maximum, [5] and [6] MP and its maximum, [7] unspent stat points.
     */
    public static int[] heroStats;
    public static Image itemIcon;
    public static Image sparkleImage;
    public static Image waterImage;
    public static Image cursorImage2;
    public static Image itemIconThree;
    public static Image lightImage;
    public static Image itemIconFour;
    public static Image smokeImage;
    /**
     * dialogId offsets the hero indices that updateEvents activates; dialogMode is the number of
     * frames between activations.
     */
    static int dialogId;
    static int effectFrame;
    public static boolean optionChosen;
    public static int dialogMode;
    public static Image doorImage2;
    public static Image skillImage;
    public static Image doorImageAlt;
    public static Image skillIcon;
    /**
     * True while updateEvents is activating its five heroes; setDialog sets it and the fifth
     * activation clears it.
     */
    public static boolean canSave;
    public static Image keyImage;
    public static Image winImage;
    public static Image masterImage;
    public static Image loseImage;
    public static Image guardImage;
    public static Image pauseImage;
    public static Image guardImage2;
    public static Image menuBackground;
    public static Image digitImage;
    public static Image helpImage;
    public static Image arrowImage2;
    public static Image aboutImage;
    public static Image miscImageSeven;
    public static Image soundImage;
    /**
     * Scripted event step. updateEvent acts on it and setupLevel sets each level's first step.
     */
    public static int eventStep;
    public static int soundVolume;
    public static String[] mimeTypes;
    public static Image ironHeadMonkImage;
    public static Image upgradeImage;
    public static Image textImage;
    public static Image shopImage;
    public static Image listImage;
    public static Image heroImage;
    public static Image lockImage;
    public static Image heroImage2;
    public static Image buyImage;
    public static Image confirmImage;
    public static Image cancelImage;
    /**
     * Position of the logo frame that several screens clip from cursorImage2.
     */
    public static int iconX;
    public static int iconY;
    int skillIndex;
    int panelFrame;
    /**
     * menuY and menuX are used as the x and y of the HUD icon in drawHud.
     */
    static int menuY;
    static int menuX;
    /**
     * Chapter select cursor, 0 to coinCount, saved with the progress.
     */
    public static int menuCursor2;
    public static int panelCursor;
    /**
     * Number drawn by drawArrows beside its icon.
     */
    static int goldCount;
    static int panelState;
    /**
     * One flag per spawn of updateEvents, so each of the five heroes is activated once.
     */
    public static int[] cheatItems;
    public static int[] eventTimes;
    /**
     * Text appended to the third pause overlay row; the menus set it from menuVisible to show
     * whether music is on.
     */
    public static String emptyText;
    /**
     * Frame counter of the blinking bonus label in drawHudLabels, 0 to 20.
     */
    static int bonusFrame;
    static int inputCursor;
    /**
     * Counter shared by every tickDelay call, so the skill page and the door animation run on one
     * timer.
     */
    int frameDelay;
    int inputTimer;
    static int screenWidth;
    public int[][] gridData;
    public int[][] collisionBoxes;

    static {
        mp = 0;
        // The main menu starts on its first entry.
        menuCursor = 1;
        random = new Random();
        canSave = false;
        firstRun = false;
        gameState = 3;
        // One empty slot until loadSpriteSheet replaces the array with the level's map.
        mapBytes = new byte[1][];
        // cellStates and tileImages must keep the same 8-by-2 shape so one index pair addresses
        // both.
        cellStates = new int[8][2];
        tileImages = new Image[8][2];
        int[] cornerFlags = {0, 1, 1, 0};
        animFrames2 = new Image[3];
        doorImages = new Image[4];
        // Loading step 12 sizes the tile buffer from tileWidth and tileHeight, and on the first
        // load these are still 16; loadSpriteSheet later takes the size from each map file.
        tileWidth = 16;
        tileHeight = 16;
        cheatEnabled = false;
        levelStarted = false;
        isPaused = false;
        fullscreen = true;
        byte[] levelSteps = {1, 4, 6, 8, 10};
        statBase = new int[]{10, 15, 15, 15, 20, 25, 30, 30, 30, 30, 35, 40, 40, 40, 45, 50};
        statBonus = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        statMax = new int[]{40, 50, 50, 50, 60, 70, 80, 80, 90, 100, 100, 110, 110, 120, 120, 300};
        (new String[1])[0] = "^";
        emptyText = "";
        // Table 3 is the pause overlay: header 39, items 1 to 5 matching backLabels, then 35 and
        // 36. Table 5 has one item, so updateMenuSelection picks its last entry, 33.
        levelTables = new int[][]{{39, 1, 2, 3, 4, 5, 39, 36}, {39, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 35, 36},
                {3, 19, 21, 35, 36}, {39, 1, 2, 3, 4, 5, 35, 36}, {39, 26, 28, 27}, {39, 32, 34, 33}, {39, 29, 31, 30}};
        int[] columnWidths = {7, 7, 6, 11, 10, 2, 2, 7, 6, 11, 10, 2, 2, 7, 6, 11, 10, 2, 2, 7, 6, -1, -1, 3, 2, 7, 6, -1, -1, 2,
                2, 7, 6, -1, -1, 2, 2, 7, 6, -1, -1, 2, 2, 7, 6, -1, -1, 2, 2, 17, 15, -1, -1, 5};
        eventTimes = new int[]{134, 543, 1034, 1288, 1080, 0, 400, 420, 520, 1811};
        menuVisible = true;
        eventBusy = false;
        blinkEnabled = false;
        // soundClips, soundData and saveData each have 5 slots. Resize all three together.
        soundClips = new ByteArrayInputStream[5];
        // One player, so loadMusicPlayers reads only the first (length, type) pair of soundSizes.
        audioPlayers = new Player[1];
        mimeTypes = new String[]{"audio/x-tone-seq", "audio/midi", "audio/x-wav"};
        // The first pair is an 8649-byte clip of type 1, which picks "audio/midi" from mimeTypes.
        soundSizes = new int[]{8649, 1, 0, 1, 0, 1, 0, 1, 0, 1};
        soundData = new byte[5][];
        saveData = new byte[5];
        emptyBuffer = new byte[0];
        screenFillPending = false;
        skillLevels = new int[]{0, 0, 0, 0, 0};
        energy = 0;
        battleState = 0;
        // Reveal width in pixels for slideTransition. Starting at 60, the width mode passes 240
        // after 46 calls.
        revealSize = 60;
        // Rows of the pause overlay, in the order of commands 1 to 5 in handleKey; drawStatLines
        // appends emptyText to the third.
        backLabels = new String[]{"Tr\u1edf l\u1ea1i Game", "Quay l\u1ea1i menu ch\u00ednh", "Game \u00e2m thanh",
                "Tr\u01a1\u0323 gi\u00fap", "Thoa\u0301t"};
        dialogActive = false;
        chooseActive = false;
        arrowY = 0;
        digitOnes = 0;
        critCount = 0;
        digitHundreds = 0;
        digitThousands = 0;
        menuY = 111;
        menuX = 4;
        // Level 1, 100 of 100 HP and MP, no unspent points.
        heroStats = new int[]{1, 20, 0, 100, 100, 100, 100, 0};
        audioPlaying = 0;
        audioVolume = 0;
        // cursorX2 and cursorY place the stat panel's row arrows; buttonLeft and buttonRight, used
        // as x and y, place its scroll marks.
        cursorX2 = 40;
        cursorY = 168;
        buttonLeft = 74;
        buttonRight = 158;
        // The last entry equals coins2 (20).
        progressBars = new int[]{1, 1, 1, 1, 0, 0, 20};
        statTitles = new String[]{"C\u1ea5p t\u1ea5n c\u00f4ng", "Pho\u0300ng thu\u0309 c\u00e1c c\u1ea5p", "HP maximum rating",
                "MP maximum rating", "", ""};
        // Indexed by the first argument of setMessage for drawMessage's floating text.
        skillNames = new String[]{"Tai Chi s\u00f3ng Kh\u00ed c\u00f4ng", "Tai Chi Double Push c\u1ecd",
                "Seven Star Sword Tai Chi"};
        panelState = 0;
        goldCount = 0;
        panOffsetY = 8;
        // hintTexts and statNames are indexed by the stat panel row, 0 to 3; the last two entries
        // are empty.
        hintTexts = new String[]{"T\u0103ng l\u00ean", "T\u0103ng l\u00ean", "T\u0103ng l\u00ean", "T\u0103ng l\u00ean", "", ""};
        statNames = new String[]{"L\u1ef1c l\u01b0\u1ee3ng t\u1ea5n c\u00f4ng", "Pho\u0300ng thu\u0309",
                "Gi\u01a1\u0301i ha\u0323n HP", "Gi\u01a1\u0301i ha\u0323n MP", "", ""};
        String[] statLabels = {"L\u1ef1c l\u01b0\u1ee3ng t\u1ea5n c\u00f4ng", "Pho\u0300ng thu\u0309", "\u7684HP\u4e0a\u9650",
                "\u7684MP\u4e0a\u9650", "", ""};
        // Page count of the current state 11 page, set by drawMenu.
        maxIndex = 2;
        // Logo position used wherever cursorImage2 is drawn.
        iconX = 88;
        iconY = 85;
        int[] toggleValues = {0, 1};
        int[] walkFrames = {5, 6, 11, 12, 17};
        int[] attackFrames = {8, 13, 14, 15, 16};
        int[] hurtFrames = {7, 8, 14, 15, 16};
        int[] barColors = {16711680, 14811136, 12517376, 10485760, 0, 0, 0, 0};
        // Fixed 240x320 screen size. Layout values such as iconX, iconY and the bar positions
        // assume it.
        screenWidth = 240;
        screenHeight = 320;
        optionChosen = true;
        cheatItems = new int[]{0, 0, 0, 0, 0};
        chooseIndex = 1;
        // Each panel stat may take 20 points.
        coins2 = 20;
        // Indexed by chooseIndex. The shop opens the prompt only for entries 1 to 4, so entry 0 is
        // empty.
        payPrompts = new String[]{"",
                "Ch\u1ec9 ph\u1ea3i tr\u1ea3 160 nh\u00e2n d\u00e2n t\u1ec7 Tai Chi quy\u1ec1n l\u1ef1c t\u1ea5n c\u00f4ng c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c t\u0103ng g\u1ea5p \u0111\u00f4i.",
                "Ch\u1ec9 ph\u1ea3i tr\u1ea3 160 c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c t\u0103ng g\u1ea5p \u0111\u00f4i gi\u00e1 tr\u1ecb c\u1ee7a ti\u1ec1n t\u1ec7 kinh nghi\u1ec7m Tai Chi.",
                "Ch\u1ec9 tr\u1ea3 80 nh\u00e2n d\u00e2n t\u1ec7 Tai Chi c\u00f3 th\u1ec3 t\u0103ng m\u1ed9t t\u0103ng 1 c\u00e2\u0301p va\u0300 h\u00f4\u0300i HP. ",
                "Ch\u1ec9 c\u1ea7n tr\u1ea3 ti\u1ec1n \u0111i\u1ec7n t\u1ea5n c\u00f4ng k\u1ef3 di\u1ec7u c\u1ee7a 160 Tai Chi c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c t\u0103ng g\u1ea5p \u0111\u00f4i."};
        // Indexed by lastKey after a purchase attempt: 0 success, 1 too few coins.
        payResults = new String[]{"Thanh to\u00e1n th\u00e0nh c\u00f4ng!",
                "\u60a8\u7684\u4f59\u989d\u4e0d\u8db3\u3002\u8bf7\u5145\u503c\uff01"};
        // 2 matches neither result, so no purchase message shows at first.
        lastKey = 2;
        // Price of shop entries 1 to 4, compared with coins; entry 0 is unused.
        payPrices = new int[]{0, 160, 160, 80, 160};
    }

    public GameCanvas() {
        // repaintScreen reaches the canvas through this static reference.
        instance = this;
        // Main menu entries 1 to 6, in the order updateMainMenu acts on them; 0 is never chosen.
        characterNames = new String[]{"", "Tr\u00f2 ch\u01a1i m\u1edbi", "Ti\u1ebfp t\u1ee5c", "\u00c2m thanh", "Tr\u1ee3 gi\u00fap", "Gi\u1edbi thi\u1ec7u", "Tho\u00e1t"};
        // One title per chapter of updateSaveMenu.
        chapterTitles = new String[]{"Ch\u01b0\u01a1ng 1: V\u00f5 \u0110ang", "Ch\u01b0\u01a1ng 2: R\u1eebng tr\u00fac", "Ch\u01b0\u01a1ng 3: B\u1edd s\u00f4ng", "Ch\u01b0\u01a1ng 4: H\u1ebbm n\u00fai",
                "Ch\u01b0\u01a1ng 5: Doanh tr\u1ea1i", "Ch\u01b0\u01a1ng 6: Ch\u1ee3 phi\u00ean", "Ch\u01b0\u01a1ng 7: \u0110\u00e8o cao", "Ch\u01b0\u01a1ng 8: Thung l\u0169ng", "Ch\u01b0\u01a1ng 9: \u0110\u1ec9nh n\u00fai"};
        // Scrolled by drawCredits in state 10 before the first level.
        introTexts = new String[]{"N\u00fai V\u00f5 \u0110ang, nhi\u1ec1u n\u0103m v\u1ec1 tr\u01b0\u1edbc.", "Tr\u01b0\u01a1ng Tam Phong luy\u1ec7n v\u00f5", "v\u00e0 ng\u1ed9 ra Th\u00e1i C\u1ef1c quy\u1ec1n.",
                "Gi\u1eb7c c\u01b0\u1edbp k\u00e9o \u0111\u1ebfn qu\u1ea5y nhi\u1ec5u", "d\u00e2n l\u00e0nh d\u01b0\u1edbi ch\u00e2n n\u00fai.", "\u00d4ng xu\u1ed1ng n\u00fai tr\u1eeb gian di\u1ec7t b\u1ea1o."};
        // Scrolled by drawCredits in state 15 after the last level.
        creditsText = new String[]{"Tr\u1eadn cu\u1ed1i \u0111\u00e3 th\u1eafng.", "Gi\u1eb7c c\u01b0\u1edbp tan r\u00e3,", "d\u00e2n l\u00e0nh tr\u1edf l\u1ea1i y\u00ean vui.",
                "Th\u00e1i C\u1ef1c quy\u1ec1n \u0111\u01b0\u1ee3c truy\u1ec1n l\u1ea1i", "cho mu\u00f4n \u0111\u1eddi sau.", "", "H\u1ebft"};
        // The story between levels, two lines a page. Story k runs from the line updateSaveMenu
        // puts in chapterTarget to itemCounts[k].
        labels = new String[]{"Tr\u1eadn \u0111\u1ea7u ti\u00ean \u0111\u00e3 qua.", "S\u01b0 ph\u1ee5 nh\u00ecn \u0111\u1ec7 t\u1eed m\u1ec9m c\u01b0\u1eddi.", "Gi\u1eb7c v\u1eabn c\u00f2n \u1edf ph\u00eda tr\u01b0\u1edbc.",
                "Ch\u00fang chi\u1ebfm gi\u1eef ch\u00e2n n\u00fai.", "Con ph\u1ea3i gi\u1eef t\u00e2m t\u0129nh l\u1eb7ng,", "l\u1ea5y nhu th\u1eafng c\u01b0\u01a1ng.", "\u0110\u1ec7 t\u1eed c\u00fai \u0111\u1ea7u nh\u1eadn l\u1eddi.",
                "Hai th\u1ea7y tr\u00f2 l\u00ean \u0111\u01b0\u1eddng.", "\u0110\u00eam \u1ea5y tr\u0103ng s\u00e1ng.", "Gi\u00f3 th\u1ed5i qua r\u1eebng th\u00f4ng.", "Xa xa c\u00f3 \u00e1nh l\u1eeda tr\u1ea1i.",
                "\u0110\u00f3 l\u00e0 qu\u00e2n gi\u1eb7c.", "S\u00e1ng mai s\u1ebd c\u00f3 tr\u1eadn chi\u1ebfn.", "H\u00e3y ngh\u1ec9 ng\u01a1i cho t\u1ed1t.",
                "Qua \u0111\u01b0\u1ee3c r\u1eebng tr\u00fac,", "th\u1ea7y tr\u00f2 \u0111\u1ebfn b\u1edd s\u00f4ng.", "Thuy\u1ec1n \u0111\u00e3 b\u1ecb gi\u1eb7c \u0111\u1ed1t.", "Ph\u1ea3i t\u00ecm \u0111\u01b0\u1eddng kh\u00e1c.",
                "Ng\u01b0\u1eddi l\u00e1i \u0111\u00f2 ch\u1ec9 l\u1ed1i", "qua h\u1ebbm n\u00fai ph\u00eda t\u00e2y.", "H\u1ebbm n\u00fai r\u1ea5t hi\u1ec3m tr\u1edf.", "Gi\u1eb7c mai ph\u1ee5c hai b\u00ean.",
                "S\u01b0 ph\u1ee5 d\u1eb7n d\u00f2:", "\u0110\u1eebng ham \u0111\u00e1nh, h\u00e3y \u0111i nhanh.", "\u0110\u1ec7 t\u1eed g\u1eadt \u0111\u1ea7u.", "Tr\u1eddi b\u1eaft \u0111\u1ea7u m\u01b0a.",
                "Doanh tr\u1ea1i gi\u1eb7c hi\u1ec7n ra.", "C\u1edd \u0111en bay ph\u1ea5p ph\u1edbi.", "T\u00ean th\u1ee7 l\u0129nh r\u1ea5t m\u1ea1nh.", "H\u1eafn d\u00f9ng \u0111ao l\u1edbn.",
                "S\u01b0 ph\u1ee5 n\u00f3i:", "C\u01b0\u01a1ng qu\u00e1 th\u00ec d\u1ec5 g\u00e3y.", "H\u00e3y ch\u1edd h\u1eafn s\u01a1 h\u1edf.", "\u0110\u1ec7 t\u1eed luy\u1ec7n l\u1ea1i chi\u00eau th\u1ee9c.",
                "Th\u00e1i C\u1ef1c sinh l\u01b0\u1ee1ng nghi.", "L\u01b0\u1ee1ng nghi sinh t\u1ee9 t\u01b0\u1ee3ng.", "Chi\u00eau th\u1ee9c ng\u00e0y c\u00e0ng thu\u1ea7n.",
                "\u0110\u00eam khuya, tr\u1ed1ng tr\u1eadn vang.", "Gi\u1eb7c \u0111\u00e1nh \u00fap doanh tr\u1ea1i.", "Ph\u1ea3i ra tay ngay!",
                "Th\u1ee7 l\u0129nh b\u1ecf ch\u1ea1y v\u1ec1 th\u00e0nh.", "Th\u1ea7y tr\u00f2 \u0111u\u1ed5i theo.",
                "C\u1ed5ng th\u00e0nh \u0111\u00f3ng ch\u1eb7t.", "L\u00ednh canh \u0111\u1ea7y tr\u00ean t\u01b0\u1eddng.", "M\u1ed9t ng\u01b0\u1eddi b\u00e1n h\u00e0ng", "ch\u1ec9 l\u1ed1i v\u00e0o qua ch\u1ee3.",
                "Ch\u1ee3 phi\u00ean r\u1ea5t \u0111\u00f4ng ng\u01b0\u1eddi.", "Ph\u1ea3i c\u1ea9n th\u1eadn k\u1ebbo l\u1ed9.",
                "Trong mi\u1ebfu c\u00f3 k\u1ebb l\u1ea1.", "H\u1eafn l\u00e0 gi\u00e1n \u0111i\u1ec7p c\u1ee7a gi\u1eb7c.", "H\u1eafn khai ra s\u00e0o huy\u1ec7t", "\u1edf tr\u00ean \u0111\u00e8o cao.",
                "\u0110\u00e8o cao gi\u00f3 l\u1ea1nh.", "Tuy\u1ebft ph\u1ee7 tr\u1eafng l\u1ed1i \u0111i.", "B\u1ebfn \u0111\u00f2 d\u01b0\u1edbi ch\u00e2n \u0111\u00e8o", "l\u00e0 \u0111\u01b0\u1eddng duy nh\u1ea5t.",
                "Thung l\u0169ng cu\u1ed1i c\u00f9ng.", "S\u00e0o huy\u1ec7t c\u1ee7a gi\u1eb7c \u1edf \u0111\u00e2y.", "V\u00e1ch \u0111\u00e1 cao ch\u00f3t v\u00f3t.", "\u0110\u1ec9nh n\u00fai \u1ea9n trong m\u00e2y.",
                "S\u01b0 ph\u1ee5 n\u00f3i:", "Tr\u1eadn n\u00e0y l\u00e0 tr\u1eadn cu\u1ed1i.", "H\u00e3y d\u00f9ng h\u1ebft nh\u1eefng g\u00ec", "con \u0111\u00e3 h\u1ecdc \u0111\u01b0\u1ee3c."};
        itemCounts = new int[]{13, 25, 39, 41, 47, 51, 55, 63};
        // The dialogue in play, two lines a page. Each level starts at the line setupLevel puts in
        // scrollEndY; pages that no event reaches stay empty.
        dialogueLines = new String[]{
                "M\u00e0n 1: n\u00fai V\u00f5 \u0110ang",
                "L\u1ea5y nhu ch\u1ebf c\u01b0\u01a1ng.",
                "\u0110\u1ec7 t\u1eed: V\u00e2ng, th\u01b0a s\u01b0 ph\u1ee5.",
                "",
                "C\u00f3 ti\u1ebfng \u0111\u1ed9ng ph\u00eda tr\u01b0\u1edbc!",
                "",
                "Qu\u00e2n \u0111\u1ecbch \u0111ang k\u00e9o \u0111\u1ebfn.",
                "",
                "H\u00e3y d\u00f9ng Th\u00e1i C\u1ef1c quy\u1ec1n.",
                "",
                "L\u1ea5y nhu ch\u1ebf c\u01b0\u01a1ng.",
                "",
                "\u0110i ti\u1ebfp th\u00f4i!",
                "",
                "Ph\u00eda tr\u01b0\u1edbc c\u00f2n nguy hi\u1ec3m.",
                "",
                "\u0110\u1eebng \u0111\u1ec3 ch\u00fang tho\u00e1t.",
                "",
                "Tr\u1eadn n\u00e0y \u0111\u00e3 xong.",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "M\u00e0n 2: ch\u00e2n n\u00fai",
                "\u0110i ti\u1ebfp th\u00f4i!",
                "C\u00f3 ti\u1ebfng \u0111\u1ed9ng ph\u00eda tr\u01b0\u1edbc!",
                "",
                "Qu\u00e2n \u0111\u1ecbch \u0111ang k\u00e9o \u0111\u1ebfn.",
                "",
                "H\u00e3y d\u00f9ng Th\u00e1i C\u1ef1c quy\u1ec1n.",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "",
                "M\u00e0n 3: r\u1eebng tr\u00fac",
                "Ph\u00eda tr\u01b0\u1edbc c\u00f2n nguy hi\u1ec3m.",
                "Qu\u00e2n \u0111\u1ecbch \u0111ang k\u00e9o \u0111\u1ebfn.",
                "",
                "H\u00e3y d\u00f9ng Th\u00e1i C\u1ef1c quy\u1ec1n.",
                "",
                "L\u1ea5y nhu ch\u1ebf c\u01b0\u01a1ng.",
                "",
                "\u0110i ti\u1ebfp th\u00f4i!",
                "",
                "Ph\u00eda tr\u01b0\u1edbc c\u00f2n nguy hi\u1ec3m.",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "",
                "M\u00e0n 4: b\u1edd s\u00f4ng",
                "\u0110\u1eebng \u0111\u1ec3 ch\u00fang tho\u00e1t.",
                "H\u00e3y d\u00f9ng Th\u00e1i C\u1ef1c quy\u1ec1n.",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "",
                "M\u00e0n 5: th\u00f4n nh\u1ecf",
                "Tr\u1eadn n\u00e0y \u0111\u00e3 xong.",
                "L\u1ea5y nhu ch\u1ebf c\u01b0\u01a1ng.",
                "",
                "\u0110i ti\u1ebfp th\u00f4i!",
                "",
                "Ph\u00eda tr\u01b0\u1edbc c\u00f2n nguy hi\u1ec3m.",
                "",
                "\u0110\u1eebng \u0111\u1ec3 ch\u00fang tho\u00e1t.",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "",
                "M\u00e0n 6: h\u1ebbm n\u00fai",
                "S\u01b0 ph\u1ee5: Con h\u00e3y c\u1ea9n th\u1eadn.",
                "\u0110i ti\u1ebfp th\u00f4i!",
                "",
                "Ph\u00eda tr\u01b0\u1edbc c\u00f2n nguy hi\u1ec3m.",
                "",
                "\u0110\u1eebng \u0111\u1ec3 ch\u00fang tho\u00e1t.",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "",
                "M\u00e0n 7: doanh tr\u1ea1i",
                "\u0110\u00eam khuya, tr\u1ed1ng tr\u1eadn vang.",
                "S\u01b0 ph\u1ee5: Con nghe th\u1ea5y g\u00ec?",
                "",
                "\u0110\u1ec7 t\u1eed: Ti\u1ebfng v\u00f3 ng\u1ef1a!",
                "",
                "Gi\u1eb7c \u0111\u00e1nh \u00fap doanh tr\u1ea1i!",
                "",
                "S\u01b0 ph\u1ee5: \u0110\u1eebng ho\u1ea3ng.",
                "",
                "Gi\u1eef t\u00e2m t\u0129nh l\u1eb7ng.",
                "",
                "L\u1ea5y nhu ch\u1ebf c\u01b0\u01a1ng.",
                "",
                "\u0110\u1ec7 t\u1eed: V\u00e2ng, th\u01b0a s\u01b0 ph\u1ee5.",
                "",
                "L\u1eeda b\u1ed1c l\u00ean t\u1eeb c\u00e1c l\u1ec1u tr\u1ea1i.",
                "",
                "Kh\u00f3i che m\u1edd l\u1ed1i \u0111i.",
                "",
                "S\u01b0 ph\u1ee5: \u0110i s\u00e1t b\u00ean ta.",
                "",
                "\u0110\u1eebng \u0111\u1ec3 l\u1ea1c nhau.",
                "",
                "C\u1edd \u0111en d\u1ef1ng kh\u1eafp n\u01a1i.",
                "",
                "\u0110\u00f3 l\u00e0 qu\u00e2n c\u1ee7a t\u00ean th\u1ee7 l\u0129nh.",
                "",
                "\u0110\u1ec7 t\u1eed: H\u1eafn \u1edf \u0111\u00e2u?",
                "",
                "S\u01b0 ph\u1ee5: \u1ede gi\u1eefa doanh tr\u1ea1i.",
                "",
                "Gi\u1eb7c x\u00f4ng t\u1edbi t\u1eebng to\u00e1n.",
                "",
                "S\u01b0 ph\u1ee5: M\u01b0\u1ee3n l\u1ef1c \u0111\u00e1nh l\u1ef1c.",
                "",
                "\u0110\u1ec3 ch\u00fang t\u1ef1 ng\u00e3.",
                "",
                "\u0110\u1ec7 t\u1eed: Con hi\u1ec3u r\u1ed3i.",
                "",
                "Gi\u1eb7c ng\u00e3 xu\u1ed1ng t\u1eebng t\u00ean.",
                "",
                "\u0110\u1ec7 t\u1eed th\u1edf d\u1ed1c.",
                "",
                "S\u01b0 ph\u1ee5: H\u00edt s\u00e2u, th\u1edf ch\u1eadm.",
                "",
                "Kh\u00ed tr\u1ea7m \u0111an \u0111i\u1ec1n.",
                "",
                "Ti\u1ebfng t\u00f9 v\u00e0 vang l\u00ean.",
                "",
                "Gi\u1eb7c g\u1ecdi th\u00eam vi\u1ec7n binh.",
                "",
                "\u0110\u1ec7 t\u1eed: Ch\u00fang \u0111\u00f4ng qu\u00e1!",
                "",
                "S\u01b0 ph\u1ee5: \u0110\u00f4ng m\u00e0 lo\u1ea1n th\u00ec y\u1ebfu.",
                "",
                "Vi\u1ec7n binh k\u00e9o \u0111\u1ebfn!",
                "",
                "Ch\u00fang v\u00e2y k\u00edn c\u1ed5ng tr\u1ea1i.",
                "",
                "S\u01b0 ph\u1ee5: \u0110\u00e1nh v\u00e0o ch\u1ed7 y\u1ebfu.",
                "",
                "Ph\u00e1 v\u00f2ng v\u00e2y m\u00e0 ra.",
                "",
                "V\u00f2ng v\u00e2y \u0111\u00e3 h\u1edf.",
                "",
                "T\u00ean th\u1ee7 l\u0129nh hi\u1ec7n ra.",
                "",
                "H\u1eafn vung \u0111ao l\u1edbn.",
                "",
                "\u0110\u1ec7 t\u1eed: \u0110ao h\u1eafn n\u1eb7ng qu\u00e1!",
                "",
                "S\u01b0 ph\u1ee5: C\u01b0\u01a1ng qu\u00e1 th\u00ec d\u1ec5 g\u00e3y.",
                "",
                "H\u00e3y ch\u1edd h\u1eafn s\u01a1 h\u1edf.",
                "",
                "\u0110\u1ec7 t\u1eed: V\u00e2ng!",
                "",
                "H\u1eafn ch\u00e9m h\u1ee5t, m\u1ea5t \u0111\u00e0.",
                "",
                "S\u01b0 ph\u1ee5: Ch\u00ednh l\u00fac n\u00e0y!",
                "",
                "Th\u00e1i C\u1ef1c quy\u1ec1n xu\u1ea5t chi\u00eau.",
                "",
                "Th\u1ee7 l\u0129nh tr\u00fang \u0111\u00f2n, l\u00f9i l\u1ea1i.",
                "",
                "H\u1eafn b\u1ecf ch\u1ea1y v\u1ec1 ph\u00eda th\u00e0nh.",
                "",
                "S\u01b0 ph\u1ee5: \u0110u\u1ed5i theo h\u1eafn!",
                "",
                "M\u00e0n 8: c\u1ed5ng th\u00e0nh",
                "C\u00f3 ti\u1ebfng \u0111\u1ed9ng ph\u00eda tr\u01b0\u1edbc!",
                "\u0110\u1eebng \u0111\u1ec3 ch\u00fang tho\u00e1t.",
                "", "", "", "", "", "", "",
                "M\u00e0n 9: ch\u1ee3 phi\u00ean",
                "Qu\u00e2n \u0111\u1ecbch \u0111ang k\u00e9o \u0111\u1ebfn.",
                "Tr\u1eadn n\u00e0y \u0111\u00e3 xong.",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "",
                "M\u00e0n 10: ng\u00f4i mi\u1ebfu",
                "H\u00e3y d\u00f9ng Th\u00e1i C\u1ef1c quy\u1ec1n.",
                "S\u01b0 ph\u1ee5: Con h\u00e3y c\u1ea9n th\u1eadn.",
                "",
                "\u0110\u1ec7 t\u1eed: V\u00e2ng, th\u01b0a s\u01b0 ph\u1ee5.",
                "",
                "C\u00f3 ti\u1ebfng \u0111\u1ed9ng ph\u00eda tr\u01b0\u1edbc!",
                "",
                "Qu\u00e2n \u0111\u1ecbch \u0111ang k\u00e9o \u0111\u1ebfn.",
                "",
                "H\u00e3y d\u00f9ng Th\u00e1i C\u1ef1c quy\u1ec1n.",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "M\u00e0n 11: \u0111\u00e8o cao",
                "L\u1ea5y nhu ch\u1ebf c\u01b0\u01a1ng.",
                "\u0110\u1ec7 t\u1eed: V\u00e2ng, th\u01b0a s\u01b0 ph\u1ee5.",
                "",
                "C\u00f3 ti\u1ebfng \u0111\u1ed9ng ph\u00eda tr\u01b0\u1edbc!",
                "",
                "Qu\u00e2n \u0111\u1ecbch \u0111ang k\u00e9o \u0111\u1ebfn.",
                "",
                "H\u00e3y d\u00f9ng Th\u00e1i C\u1ef1c quy\u1ec1n.",
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "M\u00e0n 12: b\u1ebfn \u0111\u00f2",
                "\u0110i ti\u1ebfp th\u00f4i!",
                "C\u00f3 ti\u1ebfng \u0111\u1ed9ng ph\u00eda tr\u01b0\u1edbc!",
                "",
                "Qu\u00e2n \u0111\u1ecbch \u0111ang k\u00e9o \u0111\u1ebfn.",
                "",
                "H\u00e3y d\u00f9ng Th\u00e1i C\u1ef1c quy\u1ec1n.",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "",
                "M\u00e0n 13: thung l\u0169ng",
                "Ph\u00eda tr\u01b0\u1edbc c\u00f2n nguy hi\u1ec3m.",
                "M\u00e0n 14: \u0111\u1ed3ng c\u1ecf",
                "\u0110\u1eebng \u0111\u1ec3 ch\u00fang tho\u00e1t.",
                "H\u00e3y d\u00f9ng Th\u00e1i C\u1ef1c quy\u1ec1n.",
                "",
                "L\u1ea5y nhu ch\u1ebf c\u01b0\u01a1ng.",
                "",
                "\u0110i ti\u1ebfp th\u00f4i!",
                "",
                "Ph\u00eda tr\u01b0\u1edbc c\u00f2n nguy hi\u1ec3m.",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "M\u00e0n 15: v\u00e1ch \u0111\u00e1",
                "Tr\u1eadn n\u00e0y \u0111\u00e3 xong.",
                "L\u1ea5y nhu ch\u1ebf c\u01b0\u01a1ng.",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "",
                "M\u00e0n 16: \u0111\u1ec9nh n\u00fai",
                "S\u01b0 ph\u1ee5: Con h\u00e3y c\u1ea9n th\u1eadn."
        };
        // Event k fires on the page cellIds[k] - 1.
        cellIds = new int[]{1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 65, 67, 69, 71, 95, 97, 99, 101,
                103, 105, 123, 125, 147, 149, 151, 153, 155, 177, 179, 181, 183, 241, 249, 257, 265, 273,
                281, 289, 297, 305, 311, 317, 323, 325, 327, 335, 337, 371, 373, 375, 377, 379, 381, 409,
                411, 413, 415, 417, 431, 433, 435, 437, 477, 479, 481, 483, 485, 487, 517, 519, 537};
        // The five skills of the skill page: the experience each level costs, and each skill's cap.
        levelThresholds = new int[][]{{20, 40, 60, 80, 100}, {20, 40, 60, 80, 100}, {20, 40, 60, 80, 100},
                {30, 60, 90, 120, 150}, {30, 60, 90, 120, 150}};
        // Cap of 5 levels per skill.
        attributes = new int[]{5, 5, 5, 5, 5};
        // Slot 0 shows icon 0, slot 1 icon 1 and so on, until the carousel turns.
        actorOrder = new int[]{0, 1, 2, 3, 4};
        // x, y of the five skill slots in each of the carousel's three frames.
        characterStats = new int[][]{{20, 30, 20, 80, 20, 130, 20, 180, 20, 230},
                {20, 47, 20, 97, 20, 147, 20, 197, 20, 247}, {20, 63, 20, 113, 20, 163, 20, 213, 20, 263}};
        // Points spent towards each skill's next level.
        skillProgress = new int[5];
        // The tile set of each level.
        animFrames = new int[]{0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3};
        // The main menu's six flying sprites, one row each (see updateSparkles).
        gridData = new int[][]{{0, 250, 120, 3, 1, 2, 3, 3, 1, 1}, {1, 280, 160, 2, 1, 1, 5, 5, 1, 1},
                {2, 300, 200, 4, 2, 0, 4, 4, 1, 1}, {0, 320, 90, 3, 1, 2, 6, 6, 1, 1}, {1, 350, 240, 2, 1, 1, 3, 3, 1, 1},
                {2, 380, 140, 5, 2, 0, 7, 7, 1, 1}};
    }

    /**
     * Adds i * (1 + expBoost) to the pool and levels up when the pool reaches 4 * (L * L + 13 * L)
     * for level L: 56 at level 1, 360 at level 5. A level-up refills HP and MP, discards any
     * surplus and grants stat points that grow with the new level.
     */
    public static void addExperience(int i) {
        // A hero with no HP left gains nothing.
        if (heroStats[3] <= 0) {
            return;
        }
        energy += i * (1 + expBoost);
        // Only one threshold is checked per call, so a large grant such as the shop's 99999 raises
        // the level by exactly one.
        if (4 * (heroStats[0] * heroStats[0] + 13 * heroStats[0]) <= energy) {
            heroStats[0]++;
            energy = 0;
            heroStats[3] = heroStats[4];
            heroStats[5] = heroStats[6];
            // New levels 2 to 5 give 2 points, 6 to 10 give 3, and so on up to 7 points past level
            // 25.
            if (heroStats[0] >= 0 && heroStats[0] <= 5) {
                heroStats[7] += 2;
            } else if (heroStats[0] > 5 && heroStats[0] <= 10) {
                heroStats[7] += 3;
            } else if (heroStats[0] > 10 && heroStats[0] <= 15) {
                heroStats[7] += 4;
            } else if (heroStats[0] > 15 && heroStats[0] <= 20) {
                heroStats[7] += 5;
            } else if (heroStats[0] > 20 && heroStats[0] <= 25) {
                heroStats[7] += 6;
            } else if (heroStats[0] > 25) {
                heroStats[7] += 7;
            }
            // Starts the level-up animation in drawSway.
            firstRun = true;
        }
    }

    /**
     * True when any bit of mask i was newly pressed this frame.
     */
    static boolean hasKey(int i) {
        if ((pressedKeys & i) != 0) {
            return true;
        }
        return false;
    }

    private static void drawScreenFill() {
        // Fills the screen once with screenFillColor, then clears the flag so it shows
        // for a single frame.
        if (screenFillPending) {
            fillScreen(screenFillColor);
            screenFillPending = false;
        }
    }

    private void updateIntro(){
        // Step 0 waits for the slide to finish, and step 1 shows the music prompt.
        switch (introStep) {
            case 0:
                // Reveals the splash in a widening vertical band until slideTransition reports the
                // full width.
                if (slideTransition(1)) {
                    introStep = 1;
                    return;
                }
                break;
            case 1:
                // The splash and the logo frame stay on screen under the music prompt.
                graphics.drawImage(animFrames2[0], 0, 0, 20);
                graphics.setClip(iconX, iconY, 22, 54);
                graphics.drawImage(cursorImage2, iconX, iconY, 0);
                drawOutlinedText("\u0110\u01b0\u1ee3c b\u1eadt nh\u1ea1c ?", -1, screenHeight - lineHeight - 12, 16770143, 0);
                drawHudLabels("Co\u0301", "Kh\u00f4ng");
                // Both answers lead to state 6 and put introStep back to 0, so a later intro starts
                // again from the slide.
                if ((pressedKeys & 32768) != 0) {
                    gameState = 6;
                    menuVisible = true;
                    playAudio(0);
                    introStep = 0;
                    return;
                } else if ((pressedKeys & 65536) != 0) {
                    gameState = 6;
                    menuVisible = false;
                    introStep = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Splash timer: clears the screen and sets a centred 174 by 93 clip, at (33, 113) on the 240
     * by 320 screen, then leaves for the intro in state 8.
     */
    private static void updateSplash() {
        fillScreen(0);
        setClipRect((screenWidth - 174) >> 1, (screenHeight - 93) >> 1, 174, 93);
        menuFrame++;
        // splashTicks rises every 5 frames. Moving on once it passes 8 takes 9 rises, which is 45
        // frames.
        if (menuFrame % 5 == 0) {
            splashTicks++;
            if (splashTicks > 8) {
                gameState = 8;
                menuFrame = 0;
                splashTicks = 0;
            }
        }
    }

    /**
     * One frame of play. Checks run in a fixed order: an open dialog, the '0' key for the shop,
     * hasBackground, a running dialogue scene, then the left soft key for the pause overlay and
     * the right soft key for the stat panel. Only if none applies does the engine advance and the
     * full scene draw.
     */
    private void updateGame() {
        if (dialogActive) {
            CrackDialog.update();
            return;
        }
    
        // Bit 1 is the '0' key; lastKey 2 keeps the shop from showing an old purchase result.
        if (hasKey(1)) {
            gameState = 26;
            lastKey = 2;
            return;
        }
    
        if (hasBackground) {
            gameState = 16;
            return;
        }
    
        // During a scene the engine is not updated, so actors stay still while the dialogue panel
        // is read.
        if (eventBusy) {
            drawMapView(Hero.viewX, Hero.viewY);
            Hero.paint();
            drawStepPanel();
            playAudio(0);
            drawBlinkCursor();
            return;
        }
    
        if (hasKey(32768)) {
            stopAllPlayers();
            gameState = 9;
            // Table 3 is the pause overlay's table; menuFrame -1 makes updateOverlay redraw the
            // map under it.
            selectTable(3, 1);
            menuFrame = -1;
            return;
        }
    
        if (hasKey(65536)) {
            gameState = 23;
            return;
        }
    
        // Engine first, then map, scene markers, actors, HUD and overlays, so later calls draw on
        // top.
        engine.update();
        drawMapView(Hero.viewX, Hero.viewY);
        drawSceneEffects();
        playAudio(0);
        Hero.paint();
        drawHud();
        drawBlinkCursor();
        drawEffect();
        updateEvents();
        drawMessage();
        updateEffects();
        drawArrows();
        drawScreenFill();
        drawFlash();
        drawBlinkHint();
        drawSway();
    
        // battleState counts down by one a frame; drawHud draws it as a bar.
        if (battleState > 0) {
            battleState--;
        }
    }

    /**
     * Left soft key.
     */
    private static boolean isFirePressed() {
        if ((pressedKeys & 32768) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Right soft key.
     */
    private static boolean isBackPressed() {
        if ((pressedKeys & 65536) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Up arrow or '2' (1024 | 4).
     */
    private static boolean isNavUpPressed() {
        if ((pressedKeys & 0x404) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Blinking pointer at the bottom left while setSelection has enabled it: three frames in one
     * place, then three frames 3 pixels lower, with tile arrowY of armorImage drawn beside it.
     */
    private void drawBlinkCursor() {
        if (!blinkEnabled) {
            return;
        }

        // two-frame blinking arrow
        if ((blinkFrame % 6) < 3) {
            graphics.setClip(12, 272, 25, 27);
            graphics.drawImage(arrowImage, 12, 257, 0x14);
            drawSprite(17, 275, arrowY);
        } else {
            graphics.setClip(12, 275, 25, 27);
            // An image x of -13 inside the clip at 12 shows the second 25-pixel frame of
            // arrowImage.
            graphics.drawImage(arrowImage, -13, 260, 0x14);
            drawSprite(17, 278, arrowY);
        }
        blinkFrame++;
    }

    /**
     * Shop, state 26. With the confirm closed it draws five entries at y = 80 + 20 * k (entry 1 at
     * 100, entry 5 at 180) and moves chooseIndex with wrap-around; entries 1 to 4 open the
     * confirm, and entry 5 hands over to CrackDialog. With the confirm open, a yes buys the entry
     * if coins cover payPrices, and lastKey records the outcome.
     */
    private void updateMenu() {
        fillScreen(536648);
        if (dialogActive) {
            CrackDialog.update();
            return;
        }

        // Shows the outcome of the last purchase attempt at the top, blinking.
        if (lastKey == 0 || lastKey == 1) {
            graphics.setFont(uiFont);
            if (blinkTick % 10 < 5) {
                drawOutlinedText(payResults[lastKey], screenWidth - (screenWidth / 4 * 3), 20, 0, 0xff0000);
            } else if (blinkTick % 10 >= 10 && blinkTick % 10 < 30) {
                drawOutlinedText(payResults[lastKey], screenWidth - (screenWidth / 4 * 3), 20, 0, 0xff0000);
                if (blinkTick % 10 == 30) {
                    blinkTick = 0;
                }
            }
            blinkTick++;
        }

        if (cheatsOn) {
            Dialog.drawMessage(graphics, payPrompts[chooseIndex], 16777215, 0, (screenHeight - 150) >> 1, screenWidth, screenHeight);
            if (Dialog.isConfirmed()) {
                Dialog.drawChoices(graphics, "Co\u0301", "Kh\u00f4ng");
                // confirmState is still 0 on the first frame the choices show and only becomes 1
                // there, so answers are read from the next frame on.
                if (confirmState == 1) {
                    // 49184 is the left soft key, the centre key or '5'.
                    if (hasKey(49184)) {
                        // The price is payPrices[chooseIndex]. The boost is applied first and the
                        // coins are taken after.
                        if (coins >= payPrices[chooseIndex]) {
                            switch (chooseIndex) {
                                case 1:
                                    attackBoost++;
                                    break;
                                case 2:
                                    expBoost++;
                                    break;
                                case 3:
                                    // Grants one level at once, since addExperience checks only
                                    // one threshold.
                                    addExperience(99999);
                                    break;
                                case 4:
                                    magicBoost++;
                                    break;
                                default:
                                    break;
                            }
                            coins -= payPrices[chooseIndex];
                            lastKey = 0;
                        } else {
                            lastKey = 1;
                        }
                        // Any answer closes the confirm and its dialog.
                        confirmState = 0;
                        cheatsOn = false;
                        Dialog.setActive(false);
                    } else if (hasKey(65536)) {
                        confirmState = 0;
                        cheatsOn = false;
                        Dialog.setActive(false);
                    }
                } else {
                    confirmState = 1;
                }
            }
        } else {
            try {
                // The cursor image and the shop frame are loaded on first use and kept; a failed
                // load is ignored.
                if (splashImage == null) {
                    splashImage = Image.createImage("/MsgChoose.png");
                }
                if (logoImage == null) {
                    logoImage = Image.createImage("/splash2.png");
                }
            } catch (Exception e) {
            }

            graphics.setColor(0);
            graphics.setFont(uiFont);
            drawOutlinedText("Tai Chi ti\u1ec1n t\u1ec7 nh\u01b0 sau:" + coins, (screenWidth - (screenWidth / 4 * 3)), 0, 0, 0xffffff);
            drawOutlinedText("N\u00e2ng c\u1ea5p s\u1ee9c m\u1ea1nh t\u1ea5n c\u00f4ng 2 l\u1ea7n", (screenWidth - (screenWidth / 4 * 3)), screenHeight - ((screenHeight / 4) + (screenHeight / 2) - 20), 0, 0xffffff);
            drawOutlinedText("N\u00e2ng c\u1ea5p Kinh nghi\u1ec7m 2 l\u1ea7n", (screenWidth - (screenWidth / 4 * 3)), screenHeight - ((screenHeight / 4) + (screenHeight / 2) - 40), 0, 0xffffff);
            drawOutlinedText("S\u00f4\u0301 ng\u01b0\u01a1\u0300i \u0111a\u0301nh gia\u0301 1 c\u00e2\u0301p", (screenWidth - (screenWidth / 4 * 3)), screenHeight - ((screenHeight / 4) + (screenHeight / 2) - 60), 0, 0xffffff);
            drawOutlinedText("N\u00e2ng c\u1ea5p s\u1ee9c m\u1ea1nh ma thu\u1eadt t\u1ea5n c\u00f4ng 2 l\u1ea7n", (screenWidth - (screenWidth / 4 * 3)), screenHeight - ((screenHeight / 4) + (screenHeight / 2) - 80), 0, 0xffffff);
            drawOutlinedText(" Tai Chi n\u1ea1p ti\u1ec1n t\u1ec7", (screenWidth - (screenWidth / 4 * 3)), screenHeight - ((screenHeight / 4) + (screenHeight / 2) - 100), 0, 0xffffff);
            drawMenuFrame();
            drawHudLabels("X\u00e1c \u0111\u1ecbnh", "Quay tr\u1edf l\u1ea1i");
            // Right soft key goes back to play.
            if ((pressedKeys & 0x10000) != 0) {
                gameState = 7;
                return;
            }
            // Cursor at the row of entry chooseIndex, y = 80 + 20 * chooseIndex.
            graphics.setClip(20, screenHeight - ((screenHeight / 4) + (screenHeight / 2) - 20 * chooseIndex), 25, 25);
            graphics.drawImage(splashImage, 20, screenHeight - ((screenHeight / 4) + (screenHeight / 2) - 20 * chooseIndex), 0);
            System.out.println("doubleexp = " + expBoost);
            // Up or '2' moves up; from entry 1 it goes to 0 and then wraps to 5.
            if ((pressedKeys & 0x404) != 0) {
                if (chooseIndex >= 1) {
                    chooseIndex--;
                }
                if (chooseIndex == 0) {
                    chooseIndex = 5;
                }
            }

            // Down or '8' (0x900) moves down; from entry 5 it goes to 6 and wraps to 1.
            if ((pressedKeys & 0x900) != 0) {
                if (chooseIndex <= 5) {
                    chooseIndex++;
                }
                if (chooseIndex == 6) {
                    chooseIndex = 1;
                }
            }

            // Centre key, '5' or left soft key chooses.
            if ((pressedKeys & 0x4020) != 0 || (pressedKeys & 0x8000) != 0) {
                switch (chooseIndex) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        cheatsOn = true;
                        return;
                    case 5:
                        CrackDialog.mode = 1;
                        dialogActive = true;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Turns the five slots by one. With swap true, {0,1,2,3,4} becomes {1,2,3,4,0}; with swap
     * false it becomes {4,0,1,2,3}. Only the first five entries are touched.
     */
    private static void rotateSlots(int[] p, boolean swap) {
        if (swap) {
            int first = p[0];
            for (int i = 0; i < 4; i++) {
                p[i] = p[i + 1];
            }
            p[4] = first;
            return;
        }
        int last = p[4];
        for (int i = 4; i > 0; i--) {
            p[i] = p[i - 1];
        }
        p[0] = last;

    }

    /**
     * characterStats[slideFrame] holds five x,y slot positions for the animation frame
     * slideFrame (0..2). actorOrder picks which 34-px icon goes in each slot.
     */
    private void drawSkillPage() {
        fillScreen(0);
        graphics.drawImage(bgImage, 0, 0, 20);

        // i steps over x, y pairs, so i / 2 is the slot number.
        for (int i = 0; i < 10; i += 2) {
            graphics.setClip(characterStats[slideFrame][i], characterStats[slideFrame][i + 1], 45, 44);
            graphics.drawImage(skillSheet, characterStats[slideFrame][i], characterStats[slideFrame][i + 1], 20);
            // Icons sit in skillSheet from x 45 in 34-pixel columns. While idle the top slot takes
            // its icon from row 0 and the others from the row 35 pixels down; while sliding, every
            // slot uses the lower row.
            if (fadeStep == 0) {
                graphics.setClip(characterStats[slideFrame][i] + 7, characterStats[slideFrame][i + 1] + 3, 34, 35);
                graphics.drawImage(skillSheet, ((characterStats[slideFrame][i] + 7) - 45) - actorOrder[i / 2] * 34, (characterStats[slideFrame][i + 1] + 3) - (i == 0 ? 0 : 35), 20);
            } else {
                graphics.setClip(characterStats[slideFrame][i] + 7, characterStats[slideFrame][i + 1] + 3, 34, 35);
                graphics.drawImage(skillSheet, (characterStats[slideFrame][i] + 7 - 45) - actorOrder[i / 2] * 34, characterStats[slideFrame][i + 1] + 3 - 35, 20);
            }
        }

        graphics.setClip(173, 93, 53, 19);
        // Name strip of the selected skill, taken from a fixed place in skillSheet for each skill.
        switch (skillIndex) {
            case 0:
                graphics.drawImage(skillSheet, 118, 23, 20);
                break;
            case 1:
                graphics.drawImage(skillSheet, 173, 4, 20);
                break;
            case 2:
                graphics.drawImage(skillSheet, 12, 23, 20);
                break;
            case 3:
                graphics.drawImage(skillSheet, 65, 23, 20);
                break;
            case 4:
                graphics.drawImage(skillSheet, 173, 23, 20);
                break;
            default:
                break;
        }
        // Free points at (145, 196) and the selected skill's level at (202, 152).
        drawNumber(energy, 145, 196);
        drawNumber(skillLevels[skillIndex], 202, 152);
        // Below the cap, the points still missing for the next level: cost minus progress, e.g. 40
        // - 15 = 25 for level 1 of skill 0 with 15 spent.
        if (skillLevels[skillIndex] < attributes[skillIndex]) {
            graphics.setClip(101, 276, 40, 20);
            graphics.drawImage(skillSheet, 101, 226, 20);
            drawNumber(levelThresholds[skillIndex][skillLevels[skillIndex]] - skillProgress[skillIndex], 120, 302);
        }
        drawHudLabels(null, "Ho\u00e0n th\u00e0nh");
        // Every 6 frames the slide moves one frame.
        if (tickDelay(6)) {
            // Up slide: the slots were turned at once, so the animation runs from frame 2 down to
            // 0 before skillIndex steps back.
            if (fadeStep == 1) {
                if (slideFrame > 0) {
                    slideFrame--;
                } else {
                    fadeStep = 0;
                    skillIndex--;
                    if (skillIndex < 0) {
                        skillIndex = 4;
                    }
                }
            } else if (fadeStep == 2) {
                // Down slide: runs from frame 1 to 2, then snaps back to 0, steps skillIndex
                // forward and turns the slots the other way.
                if (slideFrame < 2) {
                    slideFrame++;
                } else {
                    slideFrame = 0;
                    fadeStep = 0;
                    skillIndex++;
                    if (skillIndex > 4) {
                        skillIndex = 0;
                    }
                    rotateSlots(actorOrder, false);
                }
            }
        }
        // 1028 is up or '2', 2304 is down or '8'.
        if (hasKey(1028) && fadeStep == 0) {
            rotateSlots(actorOrder, true);
            slideFrame = 2;
            fadeStep = 1;
        } else if (hasKey(2304) && fadeStep == 0) {
            slideFrame = 1;
            fadeStep = 2;
        } else if ((combo & 0x4020) != 0 && fadeStep == 0 && skillLevels[skillIndex] < attributes[skillIndex]) {
            // holding the key for a while spends points in steps of ten
            if (comboCount > 6 && levelThresholds[skillIndex][skillLevels[skillIndex]] - skillProgress[skillIndex] >= 10) {
                // Fast spending happens only while energy covers the full 10; otherwise nothing is
                // spent that frame.
                if (energy >= 10) {
                    skillProgress[skillIndex] += 10;
                    energy -= 10;
                }
            } else {
                this.comboCount = (byte) (this.comboCount + 1);
                if (energy > 0) {
                    skillProgress[skillIndex]++;
                    energy--;
                }
            }
            // Reaching the cost levels the skill and carries the surplus: cost 40 with progress 45
            // leaves 5 towards the next level.
            if (skillProgress[skillIndex] >= levelThresholds[skillIndex][skillLevels[skillIndex]]) {
                skillProgress[skillIndex] -= levelThresholds[skillIndex][skillLevels[skillIndex]];
                skillLevels[skillIndex]++;
            }
        } else if ((combo & 0x4020) == 0) {
            // Releasing the spend key resets the hold counter.
            comboCount = 0;
        }
        // Right soft key saves and starts setting up the next level.
        if (hasKey(65536)) {
            saveProgress();
            gameState = 2;
        }
    }

    /**
     * Blocks new key presses for 10 frames, selects table 0 and restarts loading from step 0,
     * ending in state 6.
     */
    private static void startNewGame() {
        resetSceneState(0xa);
        gameState = 0x5;
        selectTable(0, 1);
        gameState = 0x6;
        endingStage = 0x0;
        menuFrame = 0x0;
    }

    /**
     * Big-endian 16-bit value from two reads: 0x01 then 0xF4 give 500.
     */
    public static int readShort(InputStream is) throws Exception {
        int byte1 = is.read();
        int byte2 = is.read();
        return (byte1 & 255) << 8 | (byte2 & 255);
    }

    /**
     * Reads length single bytes into buffer from offset; returns length, or -1 if a read throws.
     */
    public static int readFully(InputStream res, byte[] buffer, int offset, int length) {
        try {
            for (int i = 0; i < length; i++) {
                buffer[offset + i] = (byte) res.read();
            }
            return length;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Asks before a new game replaces the save. The left soft key deletes the progress store
     * "wudangs" (the purchase store is kept), resets and shows the intro in state 10; the right
     * soft key returns to the main menu.
     */
    private void drawNewGameConfirm() {
        fillScreen(0);
        graphics.setColor(0xffffff);
        graphics.setFont(uiFont);
        graphics.drawString("\u5f00\u59cb\u65b0\u7684\u6e38\u620f\u5c06\u4f1a\u6e05\u7a7a", screenWidth >> 1, 2, 17);
        graphics.drawString("Tr\u01b0\u1edbc game h\u1ed3 s\u01a1, bao g\u1ed3m c\u1ea3", screenWidth >> 1, 22, 17);
        graphics.drawString("Ca\u0301c tr\u1ea1m ki\u1ec3m so\u00e1t v\u00e0 \u0111\u1ea1o c\u1ee5. Props. ", screenWidth >> 1, 42, 17);
        graphics.drawString("New game ?", screenWidth >> 1, 62, 17);
        drawHudLabels("Co\u0301", "Kh\u00f4ng");
        if (hasKey(32768)) {
            try {
                // A missing store throws RecordStoreNotFoundException, which is ignored like any
                // other store error.
                RecordStore.deleteRecordStore("wudangs");
            } catch (RecordStoreNotFoundException ex) {
            } catch (RecordStoreException ex) {
            }
            resetGame();
            gameState = 0xa;
        } else if ((pressedKeys & 0x10000) != 0) {
            gameState = 0x5;
        }
    }

    // The shop's frame, drawn over its rows; its middle is see-through.
    private static void drawMenuFrame() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(logoImage, 0, 0, 20);
    }

    /**
     * Chapter select, state 22. Lists the nine chapter titles 20 pixels apart, moves menuCursor2
     * between 0 and coinCount with wrap-around, and on confirm sets the level, story index and
     * story line the chapter starts from, then hands over to setupLevel in state 2.
     */
    private void updateSaveMenu() {
        if (frame % 20 >= 10) {
            if (frame % 20 >= 15) {
                frame = 0;
            }
        }

        frame++;
        // Unlocked and locked titles use different colours; the cursor's title is framed with
        // angle marks.
        for (int i = 0; i < chapterTitles.length; i++) {
            if (i == menuCursor2) {
                drawOutlinedText("< " + chapterTitles[i] + " >", -1, 4 + i * 20, 16366392, 0);
            } else {
                if (i <= coinCount) {
                    drawOutlinedText(chapterTitles[i], -1, 4 + i * 20, 224141, 0);
                } else {
                    drawOutlinedText(chapterTitles[i], -1, 4 + i * 20, 6579813, 0);
                }
            }
        }

        drawHudLabels("X\u00e1c \u0111\u1ecbnh", "Quay tr\u1edf l\u1ea1i");
        // 5140 is left, up, '4' or '2'; 10560 is right, down, '8' or '6'.
        if (hasKey(5140)) {
            menuCursor2--;
            if (menuCursor2 < 0) {
                menuCursor2 = coinCount;
            }
        } else if (hasKey(10560)) {
            menuCursor2++;
            if (menuCursor2 > coinCount) {
                menuCursor2 = 0;
            }
        } else if (hasKey(49184)) {
            gameState = 2;
            switch (menuCursor2) {
                // Chapter 0 plays the intro text in state 10 first; the other chapters go straight
                // to level setup.
                case 0:
                    lastSelection = 0;
                    scrollEndY = 0;
                    gameState = 10;
                    levelIndex = 0;
                    difficulty = 0;
                    chapterTarget = 0;
                    break;
                case 1:
                    levelIndex = 1;
                    difficulty = 1;
                    chapterTarget = 14;
                    break;
                case 2:
                    levelIndex = 4;
                    difficulty = 2;
                    chapterTarget = 26;
                    break;
                case 3:
                    levelIndex = 6;
                    difficulty = 3;
                    chapterTarget = 40;
                    break;
                case 4:
                    levelIndex = 7;
                    difficulty = 4;
                    chapterTarget = 42;
                    break;
                case 5:
                    levelIndex = 9;
                    difficulty = 5;
                    chapterTarget = 48;
                    break;
                case 6:
                    levelIndex = 10;
                    difficulty = 6;
                    chapterTarget = 52;
                    break;
                case 7:
                    levelIndex = 12;
                    difficulty = 7;
                    chapterTarget = 56;
                    break;
                case 8:
                    levelIndex = 14;
                    difficulty = 8;
                    chapterTarget = 64;
                    break;
                default:
                    break;
            }
        } else if (hasKey(65536)) {
            gameState = 5;
        }
    }

    /**
     * Returns true on every ticks-th call: with 5, on calls 5, 10, 15 and so on.
     */
    private boolean tickDelay(int ticks) {
        frameDelay++;
        if (frameDelay >= ticks) {
            frameDelay = 0;
            return true;
        }
        return false;
    }

    /**
     * Runs the scripted events of play. Each call counts eventTick; when it equals level, the
     * action for eventStep runs, resets eventTick and usually moves eventStep on, so with level 30
     * and one call a frame an action fires every 30 frames. A step with no case leaves eventTick
     * counting past level, so nothing more fires until setupLevel resets it.
     */
    public static void updateEvent(int level) {
        eventTick++;
        if (eventTick == level) {
            switch (eventStep) {
                // Step 0 opens a dialogue scene by setting eventBusy; drawStepPanel clears it when
                // the page of the next event is confirmed.
                case 0:
                    eventBusy = true;
                    eventTick = 0;
                    canSkip = true;
                    Hero.heroes[3].setState(1, 1);
                    eventStep++;
                    break;
                case 1:
                    eventTick = 0;
                    optionChosen = true;
                    canSkip = true;
                    Hero.heroes[3].setState(2, 1);
                    eventStep++;
                    // Shows the blinking go arrow on the right, from phase 1.
                    setInputState(true, false, 1);
                    break;
                case 2:
                    eventTick = 0;
                    optionChosen = true;
                    canSkip = true;
                    if (Hero.heroes[0].actionIndex <= 1) {
                        Hero.heroes[0].setState(1, 1);
                        Hero.heroes[0].setFacing(false);
                    }
                    Hero.heroes[3].setState(3, 1);
                    Hero.heroes[4].setState(15, 1);
                    Hero.heroes[4].posX = 362496;
                    Hero.heroes[4].flags[3] = true;
                    Hero.heroes[4].setFacing(false);
                    eventStep++;
                    setInputState(true, false, 1);
                    eventBusy = true;
                    break;
                // Steps 4, 15, 16 and 18 do not advance eventStep on their own. Step 4 is entered
                // from drawStepPanel, and step 15 moves on once lastSelection reaches 28.
                case 4:
                    eventTick = 0;
                    Hero.heroes[0].setState(1, 1);
                    break;
                case 5:
                    eventTick = 0;
                    eventStep++;
                    eventBusy = true;
                    break;
                case 6:
                    eventTick = 0;
                    eventStep++;
                    break;
                case 7:
                    eventBusy = true;
                    eventTick = 0;
                    eventStep++;
                    break;
                case 8:
                    eventTick = 0;
                    eventStep++;
                    animFrame = 0;
                    // Step 8 starts the closing wipe from animFrame 0; updateEffects runs it and
                    // drawWipe ends the level.
                    panelVisible = true;
                    break;
                case 9:
                    // 17 is past drawWipe's limit of 16, so a wipe still running ends on its next
                    // frame.
                    animFrame = 17;
                    eventTick = 0;
                    eventStep++;
                    break;
                case 10:
                    eventBusy = true;
                    eventTick = 0;
                    eventStep++;
                    flashing = true;
                    canSkip = true;
                    if (Hero.heroes[0].actionIndex == 0) {
                        Hero.heroes[0].setState(1, 1);
                    }
                    Hero.heroes[3].setState(7, 1);
                    break;
                case 11:
                    eventBusy = true;
                    eventTick = 0;
                    eventStep++;
                    break;
                case 12:
                    eventTick = 0;
                    eventStep++;
                    canSkip = true;
                    setInputState(true, false, 1);
                    break;
                case 13:
                    eventTick = 0;
                    eventStep++;
                    canSkip = true;
                    setInputState(true, false, 1);
                    break;
                case 14:
                    eventTick = 0;
                    eventStep++;
                    canSkip = true;
                    setInputState(true, false, 1);
                    eventBusy = true;
                    break;
                case 15:
                    eventTick = 0;
                    canSkip = true;
                    setInputState(true, false, 1);
                    // Waits at step 15 until dialogue event 28 is next.
                    if (lastSelection == 28) {
                        eventStep++;
                    }
                    break;
                case 16:
                    eventTick = 0;
                    eventBusy = true;
                    // While event 38 is next, heroes 10 to 13 are set to state 1 each time this
                    // step fires.
                    if (lastSelection == 38) {
                        for (int i = 0; i < 4; i++) {
                            Hero.heroes[10  + i].setState(1, 1);
                        }
                    }
                    break;
                case 17:
                    eventTick = 0;
                    canSkip = true;
                    eventStep++;
                    for (int i = 0; i < 4; i++) {
                        Hero.heroes[21 + i].flags[3] = false;
                    }
                    for (int i = 0; i < 4; i++) {
                        Hero.heroes[29 + i].setState(2, 1);
                        Hero.heroes[40 + i].setState(0, 1);
                    }
                    Hero.heroes[33].setState(0, 1);
                    Hero.heroes[34].setState(2, 1);
                    Hero.heroes[35].setState(1, 1);
                    Hero.heroes[44].setState(0, 1);
                    break;
                case 18:
                    eventTick = 0;
                    canSkip = true;
                    break;
                case 19:
                    eventTick = 0;
                    canSkip = true;
                    eventStep++;
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Selects menu table index, then shows the main menu with its cursor on entry 5.
     */
    private static void startStage(int index) {
        selectTable(index, 1);
        gameState = 5;
        menuCursor = 5;
        menuFrame = 1;
    }


    // Door opening animation, one step per timer tick; ends in the skill page.
    private void drawDoorAnim() {
        // The 104-pixel door box is centred: x 68 and y 108 on the 240 by 320 screen.
        int x = screenWidth - 104 >> 1;
        int y = screenHeight - 104 >> 1;
        fillScreen(0);
        // Frames 0 to 5 slide two dark panels apart, each by about 10 pixels a frame, each edged
        // by a 16-pixel strip of doorImages[1]. Frames 6 and 7 add doorImages[2] inside, and
        // frames 8 to 10 show doorImages[3]. At tickDelay(5) the 11 frames take 55 frames in all.
        switch (doorFrame) {
            case 0:
                graphics.setColor(2103296);
                graphics.fillRect(x, y, 34, 81);
                graphics.setColor(3153920);
                graphics.fillRect(x + 46, y, 57, 81);
                graphics.setClip(x + 30, y, 16, 81);
                graphics.drawImage(doorImages[1], x + 30 - 16, y, 20);
                graphics.setClip(x + 34, y, 16, 81);
                graphics.drawImage(doorImages[1], x + 34, y, 20);
                break;
            case 1:
                graphics.drawImage(doorImages[0], x, y, 20);
                graphics.setColor(2103296);
                graphics.fillRect(x, y, 24, 81);
                graphics.setColor(3153920);
                graphics.fillRect(x + 56, y, 47, 81);
                graphics.setClip(x + 40, y, 16, 81);
                graphics.drawImage(doorImages[1], x + 40 - 16, y, 20);
                graphics.setClip(x + 24, y, 16, 81);
                graphics.drawImage(doorImages[1], x + 24, y, 20);
                break;
            case 2:
                graphics.drawImage(doorImages[0], x, y, 20);
                graphics.setColor(2103296);
                graphics.fillRect(x, y, 14, 81);
                graphics.setColor(3153920);
                graphics.fillRect(x + 66, y, 37, 81);
                graphics.setClip(x + 50, y, 16, 81);
                graphics.drawImage(doorImages[1], x + 50 - 16, y, 20);
                graphics.setClip(x + 14, y, 16, 81);
                graphics.drawImage(doorImages[1], x + 14, y, 20);
                break;
            case 3:
                graphics.drawImage(doorImages[0], x, y, 20);
                graphics.setColor(2103296);
                graphics.fillRect(x, y, 4, 81);
                graphics.setColor(3153920);
                graphics.fillRect(x + 76, y, 27, 81);
                graphics.setClip(x + 60, y, 16, 81);
                graphics.drawImage(doorImages[1], x + 60 - 16, y, 20);
                graphics.setClip(x + 4, y, 16, 81);
                graphics.drawImage(doorImages[1], x + 4, y, 20);
                break;
            case 4:
                graphics.drawImage(doorImages[0], x, y, 20);
                graphics.setColor(2103296);
                graphics.fillRect(x, y, 2, 81);
                graphics.setColor(3153920);
                graphics.fillRect(x + 86, y, 17, 81);
                graphics.setClip(x + 70, y, 16, 81);
                graphics.drawImage(doorImages[1], x + 70 - 16, y, 20);
                graphics.setClip(x + 2, y, 16, 81);
                graphics.drawImage(doorImages[1], x + 2, y, 20);
                break;
            case 5:
                graphics.drawImage(doorImages[0], x, y, 20);
                graphics.setColor(2103296);
                graphics.fillRect(x, y, 2, 81);
                graphics.setColor(3153920);
                graphics.fillRect(x + 96, y, 7, 81);
                graphics.setClip(x + 80, y, 16, 81);
                graphics.drawImage(doorImages[1], x + 80 - 16, y, 20);
                graphics.setClip(x + 2, y, 16, 81);
                graphics.drawImage(doorImages[1], x + 2, y, 20);
                break;
            case 6:
            case 7:
                graphics.drawImage(doorImages[0], x, y, 20);
                graphics.setColor(2103296);
                graphics.fillRect(x, y, 2, 81);
                graphics.setColor(3153920);
                graphics.fillRect(x + 96, y, 7, 81);
                graphics.drawImage(doorImages[2], x + 61, y + 12, 20);
                graphics.setClip(x + 80, y, 16, 81);
                graphics.drawImage(doorImages[1], x + 80 - 16, y, 20);
                graphics.setClip(x + 2, y, 16, 81);
                graphics.drawImage(doorImages[1], x + 2, y, 20);
                break;
            case 8:
            case 9:
            case 10:
                graphics.drawImage(doorImages[3], x, y, 20);
                break;
            default:
                break;
        }
        // After frame 10 the skill page follows, in state 14.
        if (tickDelay(5)) {
            if (doorFrame < 10) {
                doorFrame++;
                return;
            }
            doorFrame = 0;
            gameState = 14;
        }
    }

    /**
     * Resets the clip to the whole screen before filling, so callers need not undo an earlier
     * clip.
     */
    public static void fillScreen(int color) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    private static void setClipRect(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    // Reveals the splash image from the centre outwards; returns true once fully shown.
    private static boolean slideTransition(int mode) {
        fillScreen(0);
        if (mode == 0) {
            // The band is (screenHeight - revealSize) / 2 from the top, so it grows evenly about
            // the centre.
            graphics.setClip(0, screenHeight - revealSize >> 1, screenWidth, revealSize);
            graphics.drawImage(animFrames2[0], 0, 0, 20);
            graphics.setClip(iconX, iconY, 22, 54);
            graphics.drawImage(cursorImage2, iconX, iconY, 0);
            // revealSize must be 0 before the first call. It grows 4 pixels per call, so a
            // 208-pixel-high screen needs 53 calls (4 * 53 = 212 > 208) before this returns true.
            revealSize += 4;
            if (revealSize > screenHeight) {
                return true;
            }
        } else {
            // Width mode: a full-height band centred horizontally at x = (240 - revealSize) / 2,
            // growing 4 pixels a call.
            graphics.setClip(screenWidth - revealSize >> 1, 0, revealSize, screenHeight);
            graphics.drawImage(animFrames2[0], 0, 0, 20);
            graphics.setClip(iconX, iconY, 22, 54);
            graphics.drawImage(cursorImage2, iconX, iconY, 0);
            revealSize += 4;
            if (revealSize > screenWidth) {
                return true;
            }
        }

        return false;
    }

    /**
     * Loads one splash image into animFrames2[index]; returns false if the image cannot be
     * created.
     */
    private static boolean loadImage(int index, String path) {
        try {
            animFrames2[index] = Image.createImage(path);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Level setup, state 2, called once a frame. Each call first resets the level's event start:
     * eventStep, the next event lastSelection (an index into cellIds) and the first dialogue line
     * scrollEndY. Step 0 then reads the script, step 1 loads the tile map and actors and decides
     * whether play opens with a dialogue scene, step 7 draws the map under a shrinking wipe, and
     * step 8 enters play in state 7.
     */
    private void setupLevel() {
        optionChosen = false;
        eventTick = 0;
        switch (levelIndex) {
            case 0:
                eventStep = 0;
                lastSelection = 0;
                scrollEndY = 0;
                canSkip = true;
                optionChosen = true;

                // Level 0 also clears the spawn flags of updateEvents.
                for (int i = 0; i < 5; ++i) {
                    cheatItems[i] = 0;
                }
                break;
            case 1:
                // Level 1 opens on event 10, whose page is cellIds[10] - 1 = 64, the value put in
                // scrollEndY.
                eventStep = 10;
                lastSelection = 10;
                scrollEndY = 64;
                canSkip = true;
                break;
            case 2:
                eventStep = 13;
                lastSelection = 14;
                scrollEndY = 94;
                canSkip = true;
                break;
            case 3:
                eventStep = 15;
                lastSelection = 20;
                scrollEndY = 122;
                break;
            case 4:
                eventStep = 15;
                lastSelection = 22;
                scrollEndY = 146;
                canSkip = true;
                break;
            case 5:
                eventStep = 15;
                lastSelection = 27;
                scrollEndY = 176;
                break;
            case 6:
                eventStep = 16;
                lastSelection = 31;
                scrollEndY = 234;
                break;
            case 7:
                eventStep = 17;
                lastSelection = 43;
                scrollEndY = 324;
                canSkip = true;
                break;
            case 8:
                eventStep = 17;
                lastSelection = 45;
                scrollEndY = 334;
                canSkip = true;
                break;
            case 9:
                eventStep = 17;
                lastSelection = 47;
                scrollEndY = 370;
                canSkip = true;
                break;
            case 10:
                eventStep = 18;
                lastSelection = 53;
                scrollEndY = 408;
                canSkip = true;
                break;
            case 11:
                eventStep = 18;
                lastSelection = 58;
                scrollEndY = 430;
                canSkip = true;
                break;
            case 12:
                eventStep = 18;
                lastSelection = 62;
                scrollEndY = 476;
                canSkip = true;
                break;
            case 13:
                eventStep = 19;
                lastSelection = 63;
                scrollEndY = 478;
                canSkip = true;
                break;
            case 14:
                eventStep = 20;
                lastSelection = 68;
                scrollEndY = 516;
                canSkip = true;
                break;
            case 15:
                eventStep = 20;
                lastSelection = 70;
                scrollEndY = 536;
                canSkip = false;
                break;
            default:
                break;
        }

        // These resets also run on every setup frame, not just the first.
        stopAllPlayers();
        dialogTimer = 0;
        firstRun2 = true;
        gameLost = false;
        isPaused = false;
        frameTimer = dialogTimer;
        levelStarted = false;
        if (levelIndex == 0) {
            lastSelection = 0;
            scrollEndY = 0;
        }

        setSelection(-1);
        // Level setup runs over several frames, stepped by setupStep.
        if (setupStep == 0) {
            inputMode = 0;
            // Files are numbered by level: level 3 reads "/script3.bin" here and "/p3.bin" in step
            // 1.
            readScript("/script" + levelIndex + ".bin");
            Hero.setScript(emptyBuffer, emptyBuffer.length);
            Hero.setEnabled(false);
            // fullscreen makes the next drawMapView fill the whole map buffer rather than only the
            // newly scrolled tiles.
            if (menuFrame == 0) {
                fullscreen = true;
                menuFrame = 1;
            }

            setupStep = 1;
            // 17 is one past a fully covered screen, so the opening wipe starts black.
            animFrame = 17;
            fillScreen(0);
            return;
        }
        if (setupStep == 1) {
            dialogTimer = 0;
            fullscreen = true;
            Hero.viewX = 0;
            Hero.viewY = 0;
            levelStarted = false;
            loadSpriteSheet("/p" + levelIndex + ".bin");
            // Levels that begin with a dialogue scene set eventBusy, so updateGame shows
            // drawStepPanel before any play.
            if (levelIndex == 0 && lastSelection == 0) {
                eventBusy = true;
            } else if (levelIndex == 1 && lastSelection == 10) {
                eventBusy = true;
            } else if (levelIndex == 3 && lastSelection == 20) {
                eventBusy = true;
                canSkip = false;
            } else if (levelIndex == 5 && lastSelection == 27) {
                canSkip = false;
            } else if (levelIndex == 6 && lastSelection == 31) {
                eventBusy = true;
                canSkip = false;
                cheatEnabled = true;
            } else if (levelIndex == 7) {
                cheatEnabled = true;
            } else if (levelIndex == 8) {
                eventBusy = true;
                cheatEnabled = true;
            } else if (levelIndex == 9) {
                cheatEnabled = true;
                eventBusy = true;
            } else if (levelIndex == 10) {
                cheatEnabled = true;
                eventBusy = true;
            } else if (levelIndex == 12) {
                eventBusy = true;
            } else if (levelIndex == 14) {
                eventBusy = true;
            } else if (levelIndex == 15) {
                eventBusy = true;
                canSkip = false;
            }

            Hero.loadLevel();
            engine.reset();
            // Falls through to the step 7 branch in this same call, so the first wipe frame draws
            // at once.
            setupStep = 7;
        }

        // Once at 7, setup neither returns to step 1 nor reaches the increment below. It redraws
        // the map each frame until setupStep is changed elsewhere; at 8 it hands over to play.
        if (setupStep == 7) {
            drawMapView(Hero.viewX, Hero.viewY);
            Hero.update();
            drawFooterBar();
            drawWipe(screenWidth / 16, 2);
            return;
        }
        // Reached after drawWipe has counted animFrame below 0.
        if (setupStep == 8) {
            setupStep = 0;
            menuFrame = 0;
            gameState = 7;
            return;
        }
        ++setupStep;
    }

    // Reads a big-endian 16-bit value.
    static final int readShort(byte[] data, int offset) {
        int hi = data[offset++];
        if (hi < 0) {
            hi += 256;
        }

        // Bytes are signed, so a negative low byte gets 256 added: 0x01, 0xF4 gives (1 << 8) - 12
        // + 256 = 500.
        int value = (hi << 8) + data[offset];
        if (data[offset] < 0) {
            value += 256;
        }

        return value;
    }

    /**
     * Runs a menu command. In state 9 (the pause overlay) commands 1 to 5 follow backLabels: 1 or
     * 36 resumes play, 2 returns to the main menu, 3 toggles music, 4 opens the help pages and 5
     * ends the game. State 5 has its own set.
     */
    private void handleKey(int command) {
        switch (gameState) {
            case 5:
                {
                    int action;
                    // Only the low 16 bits are the command, so flag bits such as 0x20000 do not
                    // matter here.
                    switch (action = command & '\uffff') {
                        case 1:
                            resetGame();
                            gameState = 2;
                            return;
                        case 2:
                        case 3:
                        case 4:
                            setMenuAction(action);
                            return;
                        case 5:
                            gameState = 0;
                            return;
                        case 27:
                            startStage(0);
                            return;
                        case 30:
                            // Commands 30, 33 and 34 break out of the inner switch and so reach
                            // startNewGame; every other case returns first.
                            break;
                        case 33:
                        case 34:
                            menuVisible = true;
                            // Commands 33 and 34 also switch music on, and the label follows.
                            emptyText = menuVisible ? "M\u01a1\u0309" : "\u0110\u00f3ng l\u1ea1i";
                            break;
                        default:
                            return;
                    }

                    startNewGame();
                    return;
                }
            case 9:
                switch (command & '\uffff') {
                    case 1:
                    case 36:
                        gameState = 7;
                        // Resetting hitCount lets the overlay band open from nothing next time.
                        hitCount = 0;
                        return;
                    case 2:
                        enterGameState();
                        hitCount = 0;
                        return;
                    case 3:
                        menuVisible = !menuVisible;
                        emptyText = menuVisible ? "M\u01a1\u0309" : "\u0110\u00f3ng l\u1ea1i";
                        return;
                    case 4:
                        gameState = 11;
                        // menuAction 3 is the help page of drawMenu.
                        menuAction = 3;
                        return;
                    case 5:
                        gameState = 0;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Opens the overlay in its game-over form: gameLost makes updateOverlay show the failure text
     * and its two choices, and menuFrame -1 redraws the map first.
     */
    public static void startMenu() {
        menuFrame = -1;
        gameLost = true;
        gameState = 9;
    }

    /**
     * One byte from the stream, or -1 if the read throws.
     */
    static int readByte(InputStream stream) {
        try {
            return stream.read();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Opens the state 11 page for main menu entry action: 3 gives menuAction 2 (music), 4 gives 3
     * (help) and 5 gives 4 (about).
     */
    private static void setMenuAction(int action) {
        menuFrame = 0;
        menuAction = (byte) (action - 1);
        gameState = 11;
    }

    // Maps a key code to its bit in the key state mask.
    private static int keyCodeToMask(int keyCode) {
        // Arrow keys -1 to -4 map to bits 10 to 13, soft keys -5 to -7 to bits 14 to 16, digit
        // keys '0' to '9' to bits 0 to 9, and '*' and '#' to bits 18 and 19; any other key gives 0
        // and is ignored. Masks elsewhere combine these, e.g. 0x404 for up or '2'.
        switch (keyCode) {
            case -7:
                return 65536;
            case -6:
                return 32768;
            case -5:
                return 16384;
            case -4:
                return 8192;
            case -3:
                return 4096;
            case -2:
                return 2048;
            case -1:
                return 1024;
            case 35:
                return 524288;
            case 42:
                return 262144;
            case 48:
                return 1;
            case 49:
                return 2;
            case 50:
                return 4;
            case 51:
                return 8;
            case 52:
                return 16;
            case 53:
                return 32;
            case 54:
                return 64;
            case 55:
                return 128;
            case 56:
                return 256;
            case 57:
                return 512;
            default:
                return 0;
        }
    }

    // Converts flip flags into a DirectGraphics transform and mirrors the draw position.
    private int computeRotation(int flags, int areaWidth, int areaHeight) {
        int transform = 0;
        // Flag 0x40 flips horizontally and 0x80 vertically; both together give the 180-degree
        // turn, which flips both ways. The values are the DirectGraphics transform constants.
        if ((flags & 0x40) != 0) {
            if ((flags & 0x80) != 0) {
                transform = 180;
                // Mirrors the position inside the area: areaWidth 100, drawX 10 and tileWidth 20
                // give drawX 70.
                drawX = areaWidth - drawX - tileWidth;
                drawY = areaHeight - drawY - tileHeight;
            } else {
                transform = 8192;
                drawX = areaWidth - drawX - tileWidth;
            }
        } else if ((flags & 0x80) != 0) {
            transform = 16384;
            drawY = areaHeight - drawY - tileHeight;
        }
        return transform;
    }

    /**
     * Byte offset of a cell in one layer, two bytes a cell: with 100 columns, column 5 of row 2
     * gives (2 * 100 + 5) * 2 = 410. Cells outside the map give -1.
     */
    private static int tileOffset(int column, int row) {
        if (column >= 0 && column < mapColumns[0] && row >= 0 && row < mapRows[0]) {
            // The shift applies to the whole sum, as + binds tighter than <<.
            return row * mapColumns[0] + column << 1;
        }
        return -1;
    }

    /**
     * Collision type of a cell, from bits 1 to 5 of its flag byte in the first layer. Type 2 reads
     * as 1 and type 1 as 3; a column outside the map or a negative row reads as 3.
     */
    public static byte tileType(int column, int row) {
        if (column >= 0 && column < mapColumns[0] && row >= 0) {
            byte type;
            if ((type = (byte) ((mapBytes[0][(row * mapColumns[0] + column) * 2] & 0x3e) >> 1)) == 2) {
                return 1;
            }
            if (type == 1) {
                return 3;
            }
            return type;
        }
        return 3;
    }

    /**
     * Called when the canvas is hidden: stops music and pauses the frame loop until showNotify.
     */
    protected final void hideNotify() {
        stopAllPlayers();
        hidden = true;
        canvasReady = true;
    }

    // Selects a menu table and moves the cursor to the first enabled entry.
    private static void selectTable(int table, int startItem) {
        // Makes levelTables[table] current, counts its enabled items 1 to length - 3 into
        // gameMode, and moves the cursor forward, wrapping to 1, onto the first enabled one. It
        // also drops any pending choice.
        menuCursor = startItem;
        currentTable = levelTables[table];
        gameMode = 0;
        for (int i = 1; i <= currentTable.length - 3; i++) {
            if ((currentTable[i] & 0x20000) == 0) {
                gameMode++;
            }
        }
        // With no enabled item the search is skipped, as it could not stop.
        if (gameMode > 0) {
            while ((currentTable[menuCursor] & 0x20000) != 0) {
                menuCursor++;
                if (menuCursor > currentTable.length - 3) {
                    menuCursor = 1;
                }
            }
        }
        chainCount = 0;
        experience = -1;
    }

    /**
     * Main loop: one repaint per pass while the canvas is shown, padded to at least 70 ms from the
     * frame's start, so at most about 14 frames a second. When gameState becomes 0 it stops music
     * and destroys the application.
     */
    private void gameLoop() {
        while (gameState != 0) {
            Thread.yield();
            if (!canvasReady) {
                // cooldown falls by one a frame, so resetSceneState(10) blocks keys for ten
                // frames.
                if (cooldown > 0) {
                    cooldown--;
                }
                lastFrameTime = System.currentTimeMillis();
                repaintScreen();
                if (!hidden) {
                    // The elapsed >= 0 test ends the wait if the clock steps backwards.
                    long elapsed;
                    // Keep each frame at least 70 ms long.
                    do {
                        Thread.yield();
                    } while ((elapsed = System.currentTimeMillis() - lastFrameTime) < 70L && elapsed >= 0L);
                }
            }
        }
        stopAllPlayers();
        cMIDlet.instance.destroyApp(true);
    }

    /**
     * One frame: derives the key sets, binds graphics for the static helpers, runs the handler for
     * gameState and unbinds graphics. An exception is printed and the frame dropped, so the loop
     * keeps going.
     */
    private void render(Graphics g) {
        // New presses are bits set now but not held last frame: holding up gives 1024 in the first
        // frame and 0 after.
        pressedKeys = ~combo & attackPower;
        combo = attackPower;
        graphics = g;
        // DirectGraphics for flipped drawing, taken from each frame's Graphics.
        directGraphics = DirectUtils.getDirectGraphics(graphics);
        setClipRect(0, 0, screenWidth, screenHeight);

        try {
            switch (gameState) {
                case 1:
                    drawLogo();
                    break;
                case 2:
                    setupLevel();
                    break;
                case 3:
                    advanceChapter();
                    break;
                case 4:
                    updateSplash();
                    break;
                case 5:
                    updateMainMenu();
                    break;
                case 6:
                    drawLoading();
                    break;
                case 7:
                    updateGame();
                    break;
                case 8:
                    updateIntro();
                    break;
                case 9:
                    updateOverlay();
                    break;
                case 10:
                    drawCredits(introTexts);
                    break;
                case 11:
                    drawMenu();
                    break;
                case 12:
                    drawCredits(aboutText);
                    break;
                case 13:
                    drawDoorAnim();
                    break;
                case 14:
                    drawSkillPage();
                    break;
                case 15:
                    drawCredits(creditsText);
                    break;
                case 16:
                    drawCredits(menuItems);
                    break;
                case 18:
                    drawNewGameConfirm();
                    break;
                case 22:
                    updateSaveMenu();
                    break;
                case 23:
                    drawMainPanel();
                    break;
                case 25:
                    drawDialogPage();
                    break;
                case 26:
                    updateMenu();
                    break;
                default:
                    break;
            }

            // A key tapped and released between frames has now been seen for this one frame, so it
            // is dropped.
            if (keyClearFlag != 0) {
                attackPower = 0;
            }

            keyClearFlag = 0;
            graphics = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the logo in state 1 and paints two frames 300 ms apart before the main loop;
     * waitFrames leaves chapter at 1, where advanceChapter starts.
     */
    private void startGame() {
        gameState = 1;
        fadeLevel = -8;
        screenState = 2;
        waitFrames(1, 300);
    }

    /**
     * State 11 page: music switch, help or about, chosen by menuAction. A key press sets menuFrame
     * to 0, which clears the screen, the next frame draws the page, and later frames leave it as
     * it is.
     */
    private void drawMenu() {
        if (!menuVisible) {
            stopAllPlayers();
        } else {
            playAudio(0);
        }

        // 0x10000 is the right soft key in keyCodeToMask. It leaves the menu: to the main menu
        // normally, or to the overlay while firstRun2 is set.
        if ((pressedKeys & 0x10000) != 0) {
            if (!firstRun2) {
                gameState = 5;
            } else {
                menuFrame = -1;
                gameState = 9;
            }

            lastMenuResult = -1;
            currentPage = 0;
            inputMode = 0;
            return;
        }

        // On the help page, up or '2' asks for the previous page and 51488 (left soft, centre,
        // down, '8' or '5') for the next.
        if (menuAction == 3) {
            if (isNavUpPressed()) {
                lastMenuResult = 2;
                menuFrame = 0;
            } else if (hasKey(51488)) {
                lastMenuResult = 1;
                menuFrame = 0;
            }
        } else if (menuAction == 2 && hasKey(49184)) {
            // On the music page, left soft, centre or '5' toggles music.
            menuVisible = !menuVisible;
            menuFrame = 0;
        }

        if (menuFrame == 0) {
            graphics.setColor(0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        } else if (menuFrame == 1) {
            if (menuAction == 4) {
                drawWrappedText("Extreme v\u00f5 thu\u1eadt - Zhang San-feng ^ Example Studio ^ (STUDIO) ^ ^ S\u1ea3n xu\u1ea5t D\u1ecbch v\u1ee5 QQ (nh\u00f3m): ^ ^ 0.000.000 www.studio.example", 16770143);
                maxIndex = 1;
            } else if (menuAction == 3) {
                maxIndex = 4;
                drawWrappedText("Trong s\u1ed1 c\u00e1c tr\u00f2 ch\u01a1i \u0111\u1ec3^gi\u00fap v\u00f5 thu\u1eadt, Tai Chi,^l\u00e0 ti\u1ec1m n\u0103ng cho s\u1ef1 ph\u00e1t^tri\u1ec3n c\u1ee7a b\u1ea3n n\u0103ng con^ng\u01b0\u1eddi v\u00e0 t\u1ea1o th\u00e0nh m\u1ed9t^ph\u00e1t bi\u1ec3u, nh\u1ea5n m\u1ea1nh m\u1ed9t^David v\u00e0 Goliath, ch\u1ec9^c\u1ea7n c\u00e1ch n\u00e0o \u0111\u1ec3 h\u1ec7 th\u1ed1ng^m\u1ec1m, t\u1ea5t c\u1ea3 m\u1ecdi ng\u01b0\u1eddi c\u00f3^th\u1ec3 nghi\u00ean c\u1ee9u, t\u00ecm hi\u1ec3u^vi\u1ec7c s\u1eed d\u1ee5ng h\u1eefu \u00edch v\u00e0^mang l\u1ea1i l\u1ee3i \u00edch c\u1ee7a^ng\u01b0\u1eddi s\u00e1ng l\u1eadp Tai Chi .^Game \u0111\u01b0\u01a1\u0323c vi\u00ea\u0323t ho\u0301a^b\u01a1\u0309i Translator^(translator.example)", 16770143);
            } else if (menuAction == 2) {
                if (!menuVisible) {
                    stopAllPlayers();
                } else {
                    playAudio(0);
                }
                maxIndex = 1;
                emptyText = menuVisible ? "\u00c2m nh\u1ea1c: B\u00e2\u0323t" : "\u00c2m nh\u1ea1c: T\u0103\u0301t";
                drawWrappedText(emptyText, 16770143);
            }

            if (menuAction == 3) {
                drawHudLabels("Ti\u1ebfp theo", null);
            }

            drawHudLabels(null, "Quay tr\u1edf l\u1ea1i");
            // Page number, e.g. 2/4 on the second help page.
            drawOutlinedText(currentPage + 1 + "/" + maxIndex, -1, screenHeight - lineHeight, 0, 16777215);
        }

        ++menuFrame;
    }

    /**
     * Logo screen, state 1: white background with the image centred (anchor 3 is HCENTER |
     * VCENTER). While screenState is 2 the timer in waitIntro runs.
     */
    private void drawLogo() {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (screenState == 2) {
            graphics.drawImage(backImage2, screenWidth >> 1, screenHeight >> 1, 3);
            waitIntro();
            return;
        }
        if (backgroundImage != null) {
            graphics.drawImage(backgroundImage, screenWidth >> 1, screenHeight >> 1, 3);
        }
    }

    // Loads resources one step per frame while drawing a progress line.
    private void drawLoading() {
        // The background is drawn once on entry and only when splashTicks is 0; later frames draw
        // over it.
        if (menuFrame <= 0) {
            setClipRect(0, 0, screenWidth, screenHeight);
            if (splashTicks == 0) {
                drawBackground();
            }

            menuFrame = 1;
        }

        graphics.setClip(iconX, iconY, 22, 54);
        graphics.drawImage(cursorImage2, iconX, iconY, 0);
        drawOutlinedText("N\u1ea1p trong ......", -1, screenHeight - 34, 16777215, 0);
        // Progress is screenWidth * endingStage / 16: step 8 draws 120 of 240 pixels.
        int progress = screenWidth * endingStage / 16;
        graphics.setColor(16711680);
        graphics.drawLine(0, screenHeight - 1, screenWidth, screenHeight - 1);
        graphics.setColor(16777215);
        graphics.drawLine(0, screenHeight - 1, progress, screenHeight - 1);
        // Steps: 1 drops the logo images, 2 creates the engine and two splash images, 3 to 12 call
        // loadImages(0) to loadImages(9), 13 reads "/a.bin", 14 and 15 only advance, and 16 opens
        // the main menu. loadImages(7) at step 10 must come before loadImages(9) at step 12, which
        // measures the tile images.
        if (endingStage != 0) {
            if (endingStage == 1) {
                releaseImages();
            } else if (endingStage == 2) {
                engine = new Hero();
                if (animFrames2[1] == null) {
                    loadImage(1, "/splash1.png");
                }

                if (animFrames2[2] == null) {
                    loadImage(2, "/splash2.png");
                }
            } else if (endingStage >= 3 && endingStage <= 12) {
                loadImages(endingStage - 3);
            } else if (endingStage >= 13 && endingStage <= 14) {
                if (endingStage == 13) {
                    loadLevelData();
                }
            } else if (endingStage != 15) {
                // Past step 15 the main menu opens on its first layer.
                gameState = 5;
                menuFrame = 1;
                menuLayer = 0;
                return;
            }
        }

        ++endingStage;
    }

    /**
     * Main menu, state 5. Draws the splash with a three-frame logo, shows entry menuCursor between
     * angle marks, and moves it over entries 1 to 6 with wrap-around. Confirm runs the entry; the
     * sparkles and music run on each frame.
     */
    private void updateMainMenu() {
        setClipRect(0, 0, screenWidth, screenHeight);
        if (menuLayer == 0) {
            // Every 5 frames the logo frame moves 22 pixels along cursorImage2; at 15 the counter
            // restarts, and that frame draws no splash.
            if (frame % 20 < 5) {
                graphics.drawImage(animFrames2[0], 0, 0, 20);
                graphics.setClip(iconX, iconY, 22, 54);
                graphics.drawImage(cursorImage2, iconX, iconY, 0);
            } else if (frame % 20 < 10) {
                graphics.drawImage(animFrames2[0], 0, 0, 20);
                graphics.setClip(iconX, iconY, 22, 54);
                graphics.drawImage(cursorImage2, iconX - 22, iconY, 0);
            } else if (frame % 20 < 15) {
                graphics.drawImage(animFrames2[0], 0, 0, 20);
                graphics.setClip(iconX, iconY, 22, 54);
                graphics.drawImage(cursorImage2, iconX - 44, iconY, 0);
            } else {
                frame = 0;
            }
            frame++;
            drawOutlinedText(new StringBuffer().append("< ").append(characterNames[menuCursor]).append(" >").toString(), -1, screenHeight - 34, 16777215, 0);
            if (hasKey(5140)) {
                menuCursor--;
                if (menuCursor < 1) menuCursor = 6;
            } else if (hasKey(10560)) {
                menuCursor++;
                if (menuCursor > 6) menuCursor = 1;
            } else if (hasKey(49184)) {
                switch (menuCursor) {
                    // New game: if a save loads, ask before replacing it (state 18); otherwise
                    // show the intro (state 10).
                    case 1:
                        resetGame();
                        loadSettings();
                        gameState = loadGame()? 18 : 10;
                        break;
                    case 2:
                        // Continue: resetGame runs before loadGame so the saved values win;
                        // without a save the game starts fresh with the intro.
                        loadSettings();
                        resetGame();
                        if (loadGame()) gameState = 22;
                        else {
                            resetGame();
                            gameState = 10;
                        }
                        break;
                    case 3:
                    case 4:
                    case 5:
                        setMenuAction(menuCursor);
                        break;
                    case 6:
                        gameState = 0;
                        break;
                }
            }
        }
        updateSparkles();
        if (menuVisible) playAudio(0);
    }

    /**
     * Pause overlay, state 9, and also the game-over screen when gameLost is set. The map behind
     * is drawn only on the frame where menuFrame reaches 0. The menu opens as a band growing 4
     * pixels a frame each way from the centre, takes a choice, and for choices 1, 2, 4, 5 and 36
     * first shrinks the band shut, redrawing the map each frame, before handleKey runs.
     */
    private void updateOverlay() {
        menuFrame++;
        emptyText = menuVisible ? ": M\u1edf" : ": \u0110\u00f3ng";
        if (!menuVisible) {
            stopAllPlayers();
        } else playAudio(0);

        if (menuFrame == 0) {
            setClipRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(0x000000);
            drawMapView(Hero.viewX, Hero.viewY);

            if (!gameLost) Hero.paint();
            if (gameLost) {
                Hero.paint();
                drawOutlinedText("Game th\u1ea5t b\u1ea1i", -1, screenHeight >> 1, 0, 16777215);
            }
            drawHud();
            if (!gameLost) drawHudLabels("X\u00e1c nh\u1eadn", null);
            else drawHudLabels("\u9000\u51fa", "Ch\u1ed7 Ph\u1ee5c sinh");
            menuFrame++;
        }
        if (!gameLost) {
            // Band of 2 * hitCount pixels around the centre line; text outside it is clipped.
            setClipRect(graphics, 0, (screenHeight >> 1) - hitCount, screenWidth, hitCount << 1);
            drawStatLines(screenWidth >> 1, screenHeight >> 1);
            drawSelectedStat(screenHeight >> 1);
            // the panel opens (direction 0) or closes (direction 1) by 4 pixels a frame
            if (direction == 0) {
                // Opens until hitCount reaches half of six lines: 48 with a 16-pixel font, after
                // 12 frames.
                if (hitCount < (lineHeight * (backLabels.length + 1)) / 2) {
                    hitCount = (hitCount + 4);
                    return;
                }
            } else if (direction != 1) {
            } else if (hitCount > 0) {hitCount = (hitCount - 4);
                menuFrame = -1; return;}

            // Reached once the band is fully open, or fully shut after a choice.
            updateMenuSelection();
            // A choice that leaves the overlay shuts the band first; choice 3 (music) is handled
            // at once with the band open.
            if (hitCount != 0 && chainCount > 0 && (experience ==  1 || experience == 2 || experience == 4 || experience == 5 || experience == 36)) {
                direction = 1;
                return;
            }
            // After the band is shut, or for choice 3, the choice runs and the overlay resets for
            // its next use.
            if (chainCount > 0) {handleKey(experience); menuFrame = -1; chainCount = 0; direction = 0; }
        } else {if (dialogActive) CrackDialog.update();
        else if (isBackPressed()) {
            // Game over: the right soft key opens dialog mode 5, and the left soft key returns to
            // the main menu.
            dialogActive = true;
            CrackDialog.mode = 5;
        } else if (isFirePressed()) {
            enterGameState(); }
        }

    }

    /**
     * Reads "/a.bin": a 16-bit count, then that many DataBlock records into Hero.dataBlocks.
     * Returns the bytes counted (2 plus what each block reports), or 0 on failure.
     */
    private int loadLevelData() {
        try {
            InputStream resourceAsStream = getClass().getResourceAsStream("/a.bin");
            int count = readShort(resourceAsStream);
            int total = 2;
            Hero.dataBlocks = new DataBlock[count];
            for (int idx = 0; idx < count; idx++) {
                DataBlock entry = new DataBlock();
                Hero.dataBlocks[idx] = entry;
                total += entry.load(resourceAsStream);
            }
            resourceAsStream.close();
            return total;
        } catch (Exception e) {
            System.out.println("err");
            return 0;
        }
    }

    /**
     * Loads one group of images per loading step, each image only if not yet loaded; any failure
     * ends the group silently. Groups 4 and 6 load nothing.
     */
    private void loadImages(int loadingStage) {
        try {
            switch (loadingStage) {
                case 0:
                    if (dialogImage == null) {
                        dialogImage = Image.createImage("/dalog.png");
                    }
                    if (arrowImage == null) {
                        arrowImage = Image.createImage("/jiantou2.png");
                    }
                    break;
                case 1:
                    if (bgImage == null) {
                        bgImage = Image.createImage("/lvbackback.png");
                    }
                    if (skillSheet == null) {
                        skillSheet = Image.createImage("/lvpro.png");
                    }
                    if (heartImage == null) {
                        heartImage = Image.createImage("/daobing.png");
                    }
                    break;
                case 2:
                    if (heroImage == null) {
                        heroImage = Image.createImage("/zhujiao.png");
                    }
                    if (heroImage2 == null) {
                        heroImage2 = Image.createImage("/zhujiao2.png");
                    }
                    if (actorSprite == null) {
                        actorSprite = Image.createImage("/attackpro.png");
                    }
                    break;
                case 3:
                    for (int idx = 0; idx < 4; idx++) {
                        if (doorImages[idx] == null) {
                            doorImages[idx] = Image.createImage("/door" + idx + ".png");
                        }
                    }
                    break;
                case 5:
                    if (heartImage == null) {
                        heartImage = Image.createImage("/daobing.png");
                    }
                    if (doorImageAlt == null) {
                        doorImageAlt = Image.createImage("/qiangbing.png");
                    }
                    if (listImage == null) {
                        listImage = Image.createImage("/xiaoheshang.png");
                    }
                    if (doorImage2 == null) {
                        doorImage2 = Image.createImage("/npc.png");
                    }
                    if (guardImage == null) {
                        guardImage = Image.createImage("/shouling.png");
                    }
                    if (guardImage2 == null) {
                        guardImage2 = Image.createImage("/shouling2.png");
                    }
                    if (ironHeadMonkImage == null) {
                        ironHeadMonkImage = Image.createImage("/tietouheshang.png");
                    }
                    if (archerImage == null) {
                        archerImage = Image.createImage("/gongjianshou.png");
                    }
                    if (panelImage == null) {
                        panelImage = Image.createImage("/tianbao.png");
                    }
                    if (cursorImage == null) {
                        cursorImage = Image.createImage("/cao.png");
                    }
                    if (effectImage == null) {
                        effectImage = Image.createImage("/dao.png");
                    }
                    if (auraImage == null) {
                        auraImage = Image.createImage("/diban.png");
                    }
                    if (coinImage == null) {
                        coinImage = Image.createImage("/dici.png");
                    }
                    if (iconImage == null) {
                        iconImage = Image.createImage("/jian.png");
                    }
                    if (keyImage == null) {
                        keyImage = Image.createImage("/key.png");
                    }
                    if (miscImageSeven == null) {
                        miscImageSeven = Image.createImage("/luoshi.png");
                    }
                    if (doorImage == null) {
                        doorImage = Image.createImage("/men.png");
                    }
                    if (fireImage == null) {
                        fireImage = Image.createImage("/penhuo.png");
                    }
                    if (buttonImage == null) {
                        buttonImage = Image.createImage("/tieqiu.png");
                    }
                    if (digitImage == null) {
                        digitImage = Image.createImage("/shu.png");
                    }
                    if (effectImageAlt == null) {
                        effectImageAlt = Image.createImage("/levelup.png");
                    }
                    if (backImage == null) {
                        backImage = Image.createImage("/back1.png");
                    }
                    if (cool2Image == null) {
                        cool2Image = Image.createImage("/cool2.png");
                    }
                    if (textImage == null) {
                        textImage = Image.createImage("/wenzi.png");
                    }
                    if (chooseImage == null) {
                        chooseImage = Image.createImage("/choose.png");
                    }
                    if (arrowImage2 == null) {
                        arrowImage2 = Image.createImage("/stage.png");
                    }
                    if (itemIcon == null) {
                        itemIcon = Image.createImage("/level.png");
                    }
                    if (goImage == null) {
                        goImage = Image.createImage("/go.png");
                    }
                    if (go2Image == null) {
                        go2Image = Image.createImage("/go2.png");
                    }
                    if (armorImage == null) {
                        armorImage = Image.createImage("/jiantou.png");
                    }
                    break;
                case 7:
                    for (int idx = 0; idx < 4; idx++) {
                        // Tile set idx comes from "/level<idx+1>_tile.png" and
                        // "/level<idx+1>_0_tile.png", so set 0 uses level1.
                        if (tileImages[idx][0] == null) {
                            tileImages[idx][0] = Image.createImage(new StringBuffer().append("/level").append(idx + 1).append("_tile.png").toString());
                        }
                        if (tileImages[idx][1] == null) {
                            tileImages[idx][1] = Image.createImage(new StringBuffer().append("/level").append(idx + 1).append("_0_tile.png").toString());
                        }
                    }
                    break;
                case 8:
                    if (masterImage == null) {
                        masterImage = Image.createImage("/shifu.png");
                    }
                    if (npcImageAlt == null) {
                        npcImageAlt = Image.createImage("/dici.png");
                    }

                    if (ceoImage == null) {
                        ceoImage = Image.createImage("/ceo.png");
                    }
                    if (coolImage == null) {
                        coolImage = Image.createImage("/cool.png");
                    }
                    if (itemIconThree == null) {
                        itemIconThree = Image.createImage("/magic.png");
                    }
                    if (itemIconFour == null) {
                        itemIconFour = Image.createImage("/magic2.png");
                    }
                    break;
                case 9:
                    // map buffer sized to the screen plus a two-tile margin, aligned to the tile size
                    mapPixelWidth = (screenWidth + (tileWidth << 1)) & ~(tileWidth - 1);
                    // With 16-pixel tiles: width (240 + 32) & ~15 = 272 and height (304 + 32) &
                    // ~15 = 336, i.e. 17 by 21 tiles, exactly the span drawMapView draws.
                    mapHeightPx = ((screenHeight - 16) + (tileHeight << 1)) & ~(tileHeight - 1);
                    mapBuffer = Image.createImage(mapPixelWidth, mapHeightPx);
                    for (int idx = 0; idx < 4; idx++) {
                        // Tiles per row of each image, needed to turn tile ids into source
                        // positions.
                        cellStates[idx][0] = (tileImages[idx][0].getWidth() / tileWidth);
                        cellStates[idx][1] = (tileImages[idx][1].getWidth() / tileWidth);
                    }
                    bufferGraphics = mapBuffer.getGraphics();
                    directGraphics2 = DirectUtils.getDirectGraphics(bufferGraphics);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the logo screen images, the first splash and the music at start-up; any failure is
     * ignored.
     */
    private static void loadStartImages() {
        try {
            backgroundImage = Image.createImage("/bbox.png");
            backImage2 = Image.createImage("/red.png");
            cursorImage2 = Image.createImage("/logozj.png");
            sparkleImage = Image.createImage("/logoyazi.png");
            dialogFrame = Image.createImage("/king86.png");
            if (animFrames2[0] == null) {
                loadImage(0, "/splash.png");
            }
            loadMusicPlayers("/s.mid");
        } catch (Exception e) {
        }
    }

    /**
     * Reads a script: a 16-bit length, then that many bytes into emptyBuffer. An error ends
     * reading silently.
     */
    private static void readScript(String path) {
        try {
            DataInputStream stream = new DataInputStream(GameCanvas.class.getResourceAsStream(path));
            short length = stream.readShort();
            emptyBuffer = new byte[length];
            for (short idx = 0; idx < length; idx++) {
                emptyBuffer[idx] = stream.readByte();
            }
            stream.close();
            return;
        } catch (Exception e) {
        }
    }

    /**
     * Reads one clip per player from one resource, back to back, and realizes a player for each
     * from memory.
     */
    private static void loadMusicPlayers(String musicFile) {
        Exception ex;
        try {
            InputStream resourceAsStream = GameCanvas.class.getResourceAsStream(musicFile);
            for (int idx = 0; idx < audioPlayers.length; idx++) {
                // soundSizes holds pairs of (byte length, mime type index)
                int len = soundSizes[idx << 1];
                soundData[idx] = new byte[len];
                readFully(resourceAsStream, soundData[idx], 0, len);
                if (soundData[idx] != null) {
                    soundClips[idx] = new ByteArrayInputStream(soundData[idx]);
                    // The type index is kept in saveData and picks the MIME type: 1 gives
                    // "audio/midi".
                    saveData[idx] = (byte) soundSizes[idx * 2 + 1];
                    audioPlayers[idx] = Manager.createPlayer(soundClips[idx], mimeTypes[saveData[idx]]);
                    audioPlayers[idx].realize();
                }
            }
            resourceAsStream.close();
            System.gc();
        } catch (Exception ex2) {
            ex = ex2;
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Reads a tile map: columns, rows, tile width and tile height as 16-bit values, then two
     * layers of columns * rows * 2 bytes each. A 100 by 20 map has 4000-byte layers, 8000 bytes in
     * all, and the call returns 8008; it returns -1 on failure.
     */
    private int loadSpriteSheet(String filepath) {
        int size;
        size = 0;

        try {
            InputStream resourceAsStream = getClass().getResourceAsStream(filepath);
            mapBytes = new byte[1][];
            mapColumns = new int[1];
            mapRows = new int[1];
            pathNodes = new int[1];
            for (int idx = 0; idx < 1; idx++) {
                mapColumns[0] = readShort(resourceAsStream);
                mapRows[0] = readShort(resourceAsStream);
                tileWidth = readShort(resourceAsStream);
                tileHeight = readShort(resourceAsStream);
                int byteCount;
                int totalBytes = (byteCount =
                        mapRows[0] * mapColumns[0] * 2) * 2;
                // The second layer starts at byteCount, which drawTiles uses as its offset.
                pathNodes[0] = byteCount;
                mapBytes[0] = new byte[totalBytes];
                size = 8 + readFully(resourceAsStream, mapBytes[0], 0, totalBytes);
            }
            resourceAsStream.close();
            return size;
        } catch (Exception ex2) {
            System.out.println("err");
            return -1;
        }
    }

    /**
     * True while player 0 is playing; playAudio then leaves it alone.
     */
    private static boolean isMusicReady() {
        for (int idx = 0; idx < 1; idx++) {
            // 400 is Player.STARTED
            if (audioPlayers[0] == null) {
            } else if (audioPlayers[0].getState() == 400) {
                return true;
            }
        }
        return false;
    }

    /**
     * Overlays of play: the closing wipe while panelVisible, and a go arrow at the right
     * (effectLeft) or left (effectRight) edge. The arrow shows in phases 1, 3 and 5 and hides in 2
     * and 4, switching when effectTimer passes 10, 20, 30, 40 and 60; from 0 it shows 11 frames,
     * hides 10, shows 10, hides 10 and shows 20. effectTimer is shared with drawFlash.
     */
    private static void updateEffects() {
        if (panelVisible) {
            drawWipe(screenWidth / 16, 3);
        }

        if (effectLeft) {
            switch (effectPhase) {
                case 1:
                    graphics.setClip(170, 130, 68, 34);
                    graphics.drawImage(goImage, 170, 130, 0);
                    effectTimer++;
                    if (effectTimer > 10) {
                        effectPhase++;
                    }
                    break;
                case 2:
                    effectTimer++;
                    if (effectTimer > 20) {
                        effectPhase++;
                    }
                    break;
                case 3:
                    graphics.setClip(170, 130, 68, 34);
                    graphics.drawImage(goImage, 170, 130, 0);
                    effectTimer++;
                    if (effectTimer > 30) {
                        effectPhase++;
                    }
                    break;
                case 4:
                    effectTimer++;
                    if (effectTimer > 40) {
                        effectPhase++;
                    }
                    break;
                case 5:
                    graphics.setClip(170, 130, 68, 34);
                    graphics.drawImage(goImage, 170, 130, 0);
                    effectTimer++;
                    if (effectTimer > 60) {
                        effectPhase = 0;
                        effectTimer = 0;
                        effectLeft = false;
                    }
                    break;
            }
        }
        if (effectRight) {
            switch (effectPhase) {
                case 1:
                    graphics.setClip(20, 130, 68, 34);
                    graphics.drawImage(go2Image, 20, 130, 0);
                    effectTimer++;
                    if (effectTimer > 10) {
                        effectPhase++;
                        return;
                    }
                    return;
                case 2:
                    effectTimer++;
                    if (effectTimer > 20) {
                        effectPhase++;
                        return;
                    }
                    return;
                case 3:
                    graphics.setClip(20, 130, 68, 34);
                    graphics.drawImage(go2Image, 20, 130, 0);
                    effectTimer++;
                    if (effectTimer > 30) {
                        effectPhase++;
                        return;
                    }
                    return;
                case 4:
                    effectTimer++;
                    if (effectTimer > 40) {
                        effectPhase++;
                        return;
                    }
                    return;
                case 5:
                    graphics.setClip(20, 130, 68, 34);
                    graphics.drawImage(go2Image, 20, 130, 0);
                    effectTimer++;
                    if (effectTimer > 60) {
                        effectPhase = 0;
                        effectTimer = 0;
                        effectRight = false;
                        return;
                    }
                    return;
            }
        }

    }

    /**
     * Reads the overlay keys. With two or more enabled items, up or down moves the cursor,
     * skipping flagged items and wrapping over 1 to length - 3, and confirm stores the item in
     * experience. With one item, the table's last entry is chosen at once; with none, it is also
     * run at once.
     */
    private void updateMenuSelection() {
        if (gameMode > 1) {
            if ((pressedKeys & 5140) != 0) {
                do {
                    menuCursor--;
                    if (menuCursor <= 0) {
                        menuCursor = currentTable.length - 3;
                    }
                } while ((currentTable[menuCursor] & 131072) != 0);
                menuFrame = 0;
            } else if ((pressedKeys & 10560) != 0) {
                do {
                    menuCursor++;
                    if (menuCursor > currentTable.length - 3) {
                        menuCursor = 1;
                    }
                } while ((currentTable[menuCursor] & 131072) != 0);
                menuFrame = 0;
            }
            // Centre key, '5' or left soft key confirms.
            if (((pressedKeys & 16416) != 0 || (pressedKeys & 32768) != 0) && gameMode > 1) {
                experience = currentTable[menuCursor];
                chainCount = 3;
            }
            return;
        }
        experience = currentTable[currentTable.length - 1];
        chainCount = 3;
        if (gameMode == 0) {
            handleKey(experience);
        }
    }

    /**
     * Records only the last key pressed, replacing any earlier one, unless a cooldown is running.
     */
    public final void keyPressed(int keyCode) {
        if (cooldown <= 0) {
            attackPower = keyCodeToMask(keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
        int mask = keyCodeToMask(keyCode);
        // A released key in the combo mask is cleared from attackPower at once. Any other release
        // is remembered in keyClearFlag.
        if ((combo & mask) != 0) {
            // mask ^ -1 is ~mask, so only that key's bit is cleared.
            attackPower &= mask ^ -1;
        } else keyClearFlag |= mask;
    }

    /**
     * Repeats act as fresh presses of the same key.
     */
    public final void keyRepeated(int keyCode) {
        if (cooldown <= 0) {
            attackPower = keyCodeToMask(keyCode);
        }
    }

    /**
     * Reads record 1 of "wudangs" in the order saveProgress writes it: coinCount, menuCursor2,
     * eight hero stats, six upgrade counts and energy, 16 ints in all. Returns false if the store
     * is empty or a read fails.
     */
    private static boolean loadGame() {
        Object placeholder = null;
        try {
            RecordStore store;
            // Opening with true creates the store when missing, so a first run finds no records
            // and returns false.
            if ((store = RecordStore.openRecordStore("wudangs", true)).getNumRecords() > 0) {
                byte[] record = store.getRecord(1);
                ByteArrayInputStream stream = new ByteArrayInputStream(record);
                DataInputStream data;
                coinCount = (data = new DataInputStream(stream)).readInt();
                menuCursor2 = data.readInt();
                for (int i = 0; i < 8; i++) {
                    heroStats[i] = data.readInt();
                }
                for (int i = 0; i < 6; i++) {
                    progressBars[i] = data.readInt();
                }
                energy = data.readInt();
                data.close();
                stream.close();
                store.closeRecordStore();
                return true;
            }
            store.closeRecordStore();
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Reads record 1 of "wudangsmsgd": three boosts, a flag, the stat cap and coins, in saveStats'
     * order. Returns false when the store is empty or unreadable.
     */
    private static boolean loadSettings() {
        Object placeholder = null;
        try {
            RecordStore store;
            // An empty store returns false before any field is touched, so the static defaults
            // stay.
            if ((store = RecordStore.openRecordStore("wudangsmsgd", true)).getNumRecords() <= 0) {
                return false;
            }
            byte[] record = store.getRecord(1);
            ByteArrayInputStream stream = new ByteArrayInputStream(record);
            DataInputStream data;
            attackBoost = (data = new DataInputStream(stream)).readInt();
            expBoost = data.readInt();
            magicBoost = data.readInt();
            chooseActive = data.readBoolean();
            coins2 = data.readInt();
            coins = data.readInt();
            data.close();
            stream.close();
            store.closeRecordStore();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Logo animation, state 3: one frame per call from chapter 1. At 24 it moves to the intro in
     * state 8, with keys blocked for 10 frames.
     */
    private void advanceChapter() {
        drawIcon(chapter + 1);
        if (chapter >= 24) {
            selectTable(5, 1);
            resetSceneState(10);
            gameState = 8;
            menuFrame = 0;
            splashTicks = 0;
            battleCount = 0;
        } else {
            chapter++;
        }
    }

    /**
     * Puts progress back to a new game: level 0, hero level 1 with 100 HP and MP, heroStats[1] at
     * 20, no points, upgrade counts 1, skills at level 1 with nothing spent, and the story at its
     * first line. Purchases and coins are left as they are.
     */
    private void resetGame() {
        levelIndex = 0;
        coinCount = 0;
        heroStats[7] = 0;
        heroStats[3] = 100;
        heroStats[6] = 100;
        heroStats[4] = 100;
        heroStats[1] = 20;
        heroStats[2] = 0;
        heroStats[0] = 1;
        for (int idx = 0; idx < 4; idx++) {
            progressBars[idx] = 1;
        }
        heroStats[5] = 100;
        setupStep = 0;
        lastMenuResult = -1;
        scrollEndY = 0;
        lastSelection = 0;
        difficulty = 0;
        chapterTarget = 0;
        eventBusy = false;
        blinkEnabled = false;
        blinkFrame = 0;
        arrowY = 0;
        dialogState = 0;
        cheatEnabled = false;
        for (int idx = 0; idx < 5; idx++) {
            skillProgress[idx] = 0;
            skillLevels[idx] = 1;
        }
        energy = 0;
        battleState = 0;
    }

    /**
     * Activates five heroes one after another while canSave is set: when dialogTimer / dialogMode
     * reaches 1 to 5, hero 11 + dialogId to 15 + dialogId starts, each once. With dialogMode 30
     * and dialogId 1, heroes 12 to 16 start at frames 30, 60, 90, 120 and 150, and then canSave
     * ends.
     */
    private static void updateEvents() {
        if (canSave) {
            dialogTimer++;
            if (dialogTimer / dialogMode == 1) {
                if (cheatItems[0] == 0) {
                    Hero.heroes[11 + dialogId].setState(2, 1);
                    cheatItems[0] = 1;
                    Hero.heroes[11 + dialogId].setActive(true);
                }
            } else if (dialogTimer / dialogMode == 2) {
                if (cheatItems[1] == 0) {
                    Hero.heroes[12 + dialogId].setState(2, 1);
                    cheatItems[1] = 1;
                    Hero.heroes[12 + dialogId].setActive(true);
                }
            } else if (dialogTimer / dialogMode == 3) {
                if (cheatItems[2] == 0) {
                    Hero.heroes[13 + dialogId].setState(2, 1);
                    cheatItems[2] = 1;
                    Hero.heroes[13 + dialogId].setActive(true);
                }
            } else if (dialogTimer / dialogMode == 4) {
                if (cheatItems[3] == 0) {
                    Hero.heroes[14 + dialogId].setState(2, 1);
                    cheatItems[3] = 1;
                    Hero.heroes[14 + dialogId].setActive(true);
                }
            } else if (dialogTimer / dialogMode == 5 && cheatItems[4] == 0) {
                Hero.heroes[15 + dialogId].setState(2, 1);
                cheatItems[4] = 1;
                Hero.heroes[15 + dialogId].setActive(true);
                canSave = false;
                dialogTimer = 0;
            }
        }
    }


    /**
     * Each repaint runs one game frame through render.
     */
    public final void paint(Graphics g) {
        render(g);
    }

    public static void playAudio(int val) {
        if (!menuVisible || val < 0 || hidden) {
            return;
        }
        if (isMusicReady()) {
            return;
        }
        stopAllPlayers();
        try {
            if (audioPlayers[val] != null) {
                audioPlayers[val].realize();
                audioPlayers[val].prefetch();
                audioPlayers[val].start();
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    private void drawCredits(String[] strings) {
        playAudio(0);
        graphics.setColor(0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(animFrames2[0], 0, 0, 20);
        if (phase == 0) {
            if (cursor >= 30) {
                graphics.setClip(0, 30, screenWidth, screenHeight - 60);
                graphics.setFont(uiFont);
                graphics.setColor(0xffffff);
                for (int i = 0; i < strings.length; i++) {
                    drawOutlinedText(strings[i], -1, (screenHeight - 30 - battleTurn) + i * (lineHeight + 1), 0xffffff, 0);
                }
                battleTurn += playerCount;
                if (battleTurn > ((strings.length + 1) * lineHeight + screenHeight) - 60) {
                    phase = 1;
                }
            } else {
                cursor++;
            }
        } else if (cursor > 0) {
            cursor--;
        } else {
            phase = 0;
            battleTurn = 0;
            stopAllPlayers();
            if (gameState == 15) {
                enterGameState();
            } else {
                if (gameState == 10) {
                }
                gameState = 2;
            }
        }
        if ((pressedKeys & 0x10000) != 0) {
            phase = 1;
        }
        if ((combo & 0x900) == 0 && (combo & 0x8000) == 0) {
            playerCount = 1;
        } else {
            playerCount = 8;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, cursor);
        graphics.fillRect(0, screenHeight - cursor, screenWidth, cursor);
        if (levelIndex != 15) {
            drawHudLabels(null, "Bỏ qua");
            switch (blinkPhase) {
                case 0:
                    graphics.setClip(0x6e, 297, 15, 15);
                    graphics.drawImage(arrowImage, 0x6e, 297, 0);
                    blinkTimer++;
                    if (blinkTimer > 5) {
                        blinkPhase++;
                    }
                    break;
                case 1:
                    graphics.setClip(0x6e, 300, 15, 15);
                    graphics.drawImage(arrowImage, 0x6e, 300, 0);
                    blinkTimer++;
                    if (blinkTimer > 7) {
                        blinkPhase = 0;
                        blinkTimer = 0;
                    }
                    break;
            }
            return;
        }
        drawHudLabels(null, "结束");
    }

    private void drawDialogPage() {
        fillScreen(0);
        setClipRect(0, 0, screenWidth, screenHeight);
        graphics.setFont(uiFont);
        int x = (screenWidth - uiFont.stringWidth("Oh Oh Oh Oh Oh")) >> 1;
        int y = ((50 - ((lineHeight + 1) << 1)) >> 1);
        graphics.setColor(0xffffff);
        graphics.drawString(labels[chapterTarget], x, y + 100, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(labels[chapterTarget + 1], x, y + lineHeight + 1 + 100, Graphics.TOP | Graphics.LEFT);
        if ((pressedKeys & 0x8000) != 0 || (pressedKeys & 0x4020) != 0) {
            if (chapterTarget == itemCounts[difficulty] - 1) {
                gameState = 2;
                levelIndex++;
                eventBusy = false;
                difficulty++;
                saveProgress();
            }
            chapterTarget += 2;
        }
        drawFooterBar();
        drawHudLabels("Tiếp theo", null);
    }

    public static void clearDisplay() {
        Display.getDisplay(cMIDlet.instance).setCurrent(null);
    }

    private void waitIntro() {
        if (fadeLevel <= 0) {
            fadeLevel++;
            return;
        }
        if (fadeLevel < 20) {
            fadeLevel++;
            return;
        }
        gameState = 3;
    }

    private static void releaseImages() {
        backImage2 = null;
        backgroundImage = null;
        dialogFrame = null;
        System.gc();
    }

    private static void drawHudLabels(String leftText, String rightText) {
        if (leftText != null) {
            drawOutlinedText(leftText, 3, screenHeight - lineHeight, 0, 0xffffff);
        }
        if (rightText == "Tình trạng" && heroStats[7] > 0 && bonusFrame >= 0 && bonusFrame <= 10) {
            bonusFrame++;
            drawOutlinedText("Plus điểm", (screenWidth - uiFont.stringWidth(rightText)) - 2, screenHeight - lineHeight, 0, 0xff0000);
            return;
        }
        if (rightText == "Tình trạng" && heroStats[7] > 0 && bonusFrame >= 11 && bonusFrame <= 20) {
            if (bonusFrame < 20) {
                bonusFrame++;
            } else {
                bonusFrame = 0;
            }
            drawOutlinedText("Plus điểm", (screenWidth - uiFont.stringWidth(rightText)) - 2, screenHeight - lineHeight, 0, 0xffffff);
            return;
        }
        if (rightText != null) {
            drawOutlinedText(rightText, (screenWidth - uiFont.stringWidth(rightText)) - 2, screenHeight - lineHeight, 0, 0xffffff);
        }
    }

    private static void drawBackground() {
        if (battleCount < 17) {
            if (animFrames2[0] != null) {
                graphics.drawImage(animFrames2[0], 0, 0, 20);
            }
        }
    }

    private static void drawStatLines(int x, int y) {
        int i = y - (backLabels.length * lineHeight) / 2;
        int i3 = 0;
        int i4 = 1;
        i -= 3 + 10;
        while (i3 < backLabels.length) {
            String text = backLabels[i3];
            if (i3 == 2) {
                text = new StringBuffer().append(backLabels[i3]).append(emptyText).toString();
            }
            drawOutlinedTextClipped(text, x, i + i4 * lineHeight, 0, 0xffffff, Graphics.TOP | Graphics.HCENTER);
            i4++;
            i3++;
        }
    }

    private static void drawSelectedStat(int y) {
        if (gameMode <= 0) {
            return;
        }
        int i = y - (backLabels.length * lineHeight) / 2;
        int i3 = menuCursor;
        i -= 3 + 10;
        int i8 = i3 - 1;
        if ((currentTable[0] & 0xffff) != 39) {
            i += 10;
        }
        i3 = i8;
        // Entries flagged with 0x20000 are not listed, so they do not count towards the row index
        for (int i4 = 0; i4 < menuCursor; i4++) {
            if ((currentTable[i4] & 0x20000) != 0) {
                i3--;
            }
        }
        i8 = i3;
        String text = backLabels[i8];
        if (i8 == 2) {
            text = new StringBuffer().append(backLabels[i8]).append(emptyText).toString();
        }
        drawOutlinedTextClipped(text, -1, i + i8 * lineHeight + lineHeight, 0, 0x6299d2, Graphics.TOP | Graphics.LEFT);
    }

    private void drawHud() {
        if (isPaused) {
            return;
        }
        drawFooterBar();
        if (!eventBusy && gameState == 7) {
            drawHudLabels("Menu", "Tình trạng");
        }
        graphics.setClip(0, 0, 145, 49);
        graphics.drawImage(coolImage, 0, 0, 20);
        graphics.setColor(0xff0000);
        graphics.fillRect(46, 4, (heroStats[3] * 61) / heroStats[4], 7);
        graphics.setColor(0xff);
        graphics.fillRect(46, 14, (heroStats[5] * 61) / heroStats[6], 7);
        graphics.setColor(0xffff00);
        graphics.fillRect(67, 26, (energy * 39) / (4 * (heroStats[0] * heroStats[0] + 13 * heroStats[0])), 7);
        drawScoreDigits(heroStats[3], 67, 5, 1, true);
        drawScoreDigits(heroStats[4], 95, 5, 1, false);
        drawScoreDigits(heroStats[5], 67, 15, 2, true);
        drawScoreDigits(heroStats[6], 95, 15, 2, false);
        drawScoreDigits((100 * energy) / (4 * (heroStats[0] * heroStats[0] + 13 * heroStats[0])), 81, 26, 0, false);
        if (battleState > 0) {
            if (battleState % 2 == 0) {
                graphics.setColor(0xff9c00);
            } else {
                graphics.setColor(0xff3000);
            }
            graphics.fillRect(25, 42, (battleState * 20) / (skillLevels[2] * 500), 3);
        }
        graphics.setClip(5, 33, 16, 16);
        switch (dialogState) {
            case 0:
                graphics.setClip(menuY, menuX, 23, 23);
                graphics.drawImage(arrowImage2, menuY - 24, menuX - 33, 20);
                break;
            case 1:
                graphics.setClip(menuY, menuX, 23, 23);
                graphics.drawImage(arrowImage2, menuY - 72, menuX - 33, 20);
                break;
            case 2:
                graphics.setClip(menuY, menuX, 23, 23);
                graphics.drawImage(arrowImage2, menuY, menuX - 33, 20);
                break;
            case 3:
                graphics.setClip(menuY, menuX, 23, 23);
                graphics.drawImage(arrowImage2, menuY - 48, menuX - 33, 20);
                break;
        }
    }

    private void drawTiles(Graphics graphics, int start_x, int start_y, int end_x, int end_y) {
        int yy = 0;
        DirectGraphics directGraphics = directGraphics2;
        yy = (start_y * tileHeight) % mapHeightPx;
        for (int i = start_y; i <= end_y; i++) {
            int xx = 0;
            xx = (start_x * tileWidth) % mapPixelWidth;
            for (int j = start_x; j <= end_x; j++) {
                int k = 0;
                k = tileOffset(j, i);
                graphics.setClip(xx, yy, tileWidth, tileHeight);
                if (k != -1) {
                    // Layer 0 reads from the second half of the map data, layer 1 from the first
                    for (byte layer = 0; layer <= 1; layer++) {
                        int i1 = 0;
                        byte flags = 0;
                        if (layer < 1) {
                            i1 = pathNodes[0];
                        }
                        flags = mapBytes[0][k + i1];
                        if (flags != -1) {
                            int columns = 0;
                            if (layer == 1) {
                                columns = cellStates[animFrames[levelIndex]][0];
                            } else {
                                columns = cellStates[animFrames[levelIndex]][1];
                            }
                            int srcY = 0;
                            int srcX = 0;
                            int value = 0;
                            value = mapBytes[0][k + i1 + 1] & 0xff;
                            int tileId = 0;
                            tileId = ((flags & 1) << 8) + value;
                            value = tileId / columns;
                            srcY = value * tileHeight;
                            value = tileId % columns;
                            srcX = value * tileWidth;
                            drawX = srcX;
                            drawY = srcY;
                            if (layer > 0) {
                                if ((flags & 0xc0) == 0) {
                                    graphics.drawImage(tileImages[animFrames[levelIndex]][0], xx - srcX, yy - srcY, 20);
                                } else {
                                    int transform = 0;
                                    value = tileImages[animFrames[levelIndex]][0].getWidth();
                                    transform = computeRotation(flags, value, tileImages[animFrames[levelIndex]][0].getHeight());
                                    directGraphics.drawImage(tileImages[animFrames[levelIndex]][0], xx - drawX, yy - drawY, 20, transform);
                                }
                            } else if ((flags & 0xc0) == 0) {
                                graphics.drawImage(tileImages[animFrames[levelIndex]][1], xx - srcX, yy - srcY, 20);
                            } else {
                                int transform = 0;
                                value = tileImages[animFrames[levelIndex]][1].getWidth();
                                transform = computeRotation(flags, value, tileImages[animFrames[levelIndex]][1].getHeight());
                                directGraphics.drawImage(tileImages[animFrames[levelIndex]][1], xx - drawX, yy - drawY, 20, transform);
                            }
                        }
                    }
                }
                xx += tileWidth;
                if (xx >= mapPixelWidth) {
                    xx -= mapPixelWidth;
                }
            }
            yy += tileHeight;
            if (yy >= mapHeightPx) {
                yy -= mapHeightPx;
            }
        }
    }

    private static void drawImageClipped(int srcX, int srcY, int width, int height, int destX, int destY) {
        graphics.setClip(destX, destY, width, height);
        graphics.clipRect(destX, destY, width, height);
        graphics.drawImage(mapBuffer, destX - srcX, destY - srcY, 20);
    }

    private void drawMapView(int x, int y) {
        int col = 0;
        if (isPaused) {
            fillScreen(0);
            return;
        }
        Graphics buffer = bufferGraphics;
        col = x / tileWidth;
        int row = y / tileHeight;
        int endCol = col + (screenWidth / tileWidth) + 1;
        int endRow = row + ((screenHeight - 16) / tileHeight) + 1;
        if (fullscreen) {
            fullscreen = false;
            drawTiles(buffer, col, row, endCol, endRow);
            lastTileX = col;
            lastEndX = endCol;
            lastTileY = row;
            lastEndY = endRow;
        }
        if (lastTileX != col) {
            if (lastTileX < col) {
                drawTiles(buffer, lastEndX + 1, row, endCol, endRow);
            } else {
                drawTiles(buffer, col, row, lastTileX - 1, endRow);
            }
            lastTileX = col;
            lastEndX = endCol;
        }
        if (lastTileY != row) {
            if (lastTileY < row) {
                drawTiles(buffer, col, lastEndY + 1, endCol, endRow);
            } else {
                drawTiles(buffer, col, row, endCol, lastTileY - 1);
            }
            lastTileY = row;
            lastEndY = endRow;
        }
        // The map buffer wraps around, so the view is copied in up to four pieces
        int srcX = x % mapPixelWidth;
        int srcY = y % mapHeightPx;
        int wrapX = (x + screenWidth) % mapPixelWidth;
        int wrapY = (y + screenHeight - 16) % mapHeightPx;
        if (wrapX > srcX) {
            if (wrapY <= srcY) {
                drawImageClipped(srcX, srcY, screenWidth, screenHeight - 16 - wrapY, 0, 0);
                drawImageClipped(srcX, 0, screenWidth, wrapY, 0, screenHeight - 16 - wrapY);
            } else {
                drawImageClipped(srcX, srcY, screenWidth, screenHeight - 16, 0, 0);
            }
        } else if (wrapY > srcY) {
            drawImageClipped(srcX, srcY, screenWidth - wrapX, screenHeight - 16, 0, 0);
            drawImageClipped(0, srcY, wrapX, screenHeight - 16, screenWidth - wrapX, 0);
        } else {
            drawImageClipped(srcX, srcY, screenWidth - wrapX, screenHeight - 16 - wrapY, 0, 0);
            drawImageClipped(srcX, 0, screenWidth - wrapX, wrapY, 0, screenHeight - 16 - wrapY);
            drawImageClipped(0, srcY, wrapX, screenHeight - 16 - wrapY, screenWidth - wrapX, 0);
            drawImageClipped(0, 0, wrapX, wrapY, screenWidth - wrapX, screenHeight - 16 - wrapY);
        }
    }

    private static void drawWrappedText(String text, int color) {
        int y = 0;
        int start = 0;
        if (lastMenuResult == -1 || helpOpen) {
            if (helpOpen && inputMode > 0 && lastMenuResult == 2 && currentPage > 0) {
                inputMode -= 10;
                currentPage--;
                clearMenuResult();
            }
        } else {
            if (lastMenuResult == 1) {
                if (currentPage < maxIndex - 1) {
                    currentPage++;
                    inputMode += 10;
                }
            } else if (currentPage > 0) {
                currentPage--;
                inputMode -= 10;
            }
            clearMenuResult();
        }
        y = 2 - inputMode * (lineHeight + 1);
        helpOpen = false;
        // Lines are separated by '^'; at most ten lines are shown
        do {
            if (y >= 2 + (lineHeight + 1) * 10) {
                return;
            }
            int end = text.indexOf('^', start);
            if (end == -1) {
                end = text.length();
            }
            String line = text.substring(start, end);
            if (y >= 2) {
                drawOutlinedText(line, (screenWidth - uiFont.stringWidth(line)) / 2 + 1, y + 1, 0x444444, 0);
                drawOutlinedText(line, -1, y, color, -1);
            }
            y += lineHeight + 1;
            start = end + 1;
        } while (start <= text.length());
        helpOpen = true;
    }

    private static void drawOutlinedTextClipped(String text, int x, int y, int color, int outlineColor, int anchor) {
        if (x == -1) {
            x = (screenWidth - uiFont.stringWidth(text)) / 2;
        }
        graphics.setFont(uiFont);
        if (outlineColor >= 0) {
            graphics.setColor(outlineColor);
            graphics.drawString(text, x + 1, y, anchor);
            graphics.drawString(text, x - 1, y, anchor);
            graphics.drawString(text, x, y + 1, anchor);
            graphics.drawString(text, x, y - 1, anchor);
        }
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    private static void drawOutlinedText(String text, int x, int y, int color, int outlineColor) {
        if (x == -1) {
            x = (screenWidth - uiFont.stringWidth(text)) / 2;
        }
        graphics.setFont(uiFont);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (outlineColor >= 0) {
            graphics.setColor(outlineColor);
            graphics.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setColor(color);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    private static void repaintScreen() {
        ((Canvas) instance).repaint();
        ((Canvas) instance).serviceRepaints();
    }

    private static void resetSceneState(int i) {
        cooldown = i;
        combo = 0;
        pressedKeys = 0;
        attackPower = 0;
    }

    private static void clearMenuResult() {
        lastMenuResult = -1;
    }

    public static void enterGameState() {
        menuCursor = 1;
        firstRun2 = false;
        experience = -1;
        setupStep = 0;
        gameLost = false;
        hasBackground = false;
        gameState = 5;
        if (levelIndex == 15) {
            saveProgress();
            if (heroStats[1] < 200) {
                heroStats[1] += 200;
            }
        }
    }

    public final void run() {
        uiFont = Font.getFont(64, 0, 8);
        lineHeight = (short)uiFont.getHeight();
        Thread.yield();
        loadStartImages();
        startGame();
        gameLoop();
    }

    // Writes the game progress to the "wudangs" record store
    private static void saveProgress() {
        switch (levelIndex) {
            case 0:
                coinCount = 0;
                break;
            case 1:
                coinCount = 1;
                break;
            case 4:
                coinCount = 2;
                break;
            case 6:
                coinCount = 3;
                break;
            case 7:
                coinCount = 4;
                break;
            case 9:
                coinCount = 5;
                break;
            case 10:
                coinCount = 6;
                break;
            case 12:
                coinCount = 7;
                break;
            case 14:
                coinCount = 8;
                break;
            default:
                break;
        }
        byte[] data = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(coinCount);
            out.writeInt(menuCursor2);
            int i8 = 0;
            for (i8 = 0; i8 < 8; i8++) {
                out.writeInt(heroStats[i8]);
            }
            i8 = 0;
            for (i8 = 0; i8 < 6; i8++) {
                out.writeInt(progressBars[i8]);
            }
            out.writeInt(energy);
            data = bytes.toByteArray();
            bytes.close();
            out.close();
        } catch (Exception ignored) {
        }
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("wudangs", true)).getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
                store.closeRecordStore();
                return;
            }
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception ignored) {
        }
    }

    // Writes the purchase state to the "wudangsmsgd" record store
    public static void saveStats() {
        byte[] data = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(attackBoost);
            out.writeInt(expBoost);
            out.writeInt(magicBoost);
            out.writeBoolean(chooseActive);
            out.writeInt(coins2);
            out.writeInt(coins);
            data = bytes.toByteArray();
            bytes.close();
            out.close();
        } catch (Exception ignored) {
        }
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("wudangsmsgd", true)).getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
                return;
            }
            store.addRecord(data, 0, data.length);
        } catch (Exception ignored) {
        }
    }

    private static void setClipRect(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    private static void setSelection(int index) {
        if (index < 0) {
            blinkEnabled = false;
            return;
        }
        arrowY = index;
        blinkEnabled = true;
    }

    private static void drawCursor(int index, int x, int y) {
        switch (index) {
            case 0:
                graphics.setClip(x - Hero.viewX, y - Hero.viewY, 15, 15);
                graphics.drawImage(armorImage, x - Hero.viewX, (y - Hero.viewY) - 26, 0);
                return;
            case 1:
                graphics.setClip(x - Hero.viewX, y - Hero.viewY, 15, 15);
                graphics.drawImage(armorImage, (x - Hero.viewX) - 15, (y - Hero.viewY) - 26, 0);
                return;
            case 2:
                graphics.setClip(x - Hero.viewX, y - Hero.viewY, 15, 15);
                graphics.drawImage(armorImage, (x - Hero.viewX) - 30, (y - Hero.viewY) - 26, 0);
                return;
            case 3:
                graphics.setClip(x - Hero.viewX, y - Hero.viewY, 15, 15);
                graphics.drawImage(armorImage, (x - Hero.viewX) - 45, (y - Hero.viewY) - 26, 0);
                return;
            default:
                return;
        }
    }

    public static void setInputState(boolean left, boolean right, int value) {
        effectLeft = left;
        effectPhase = value;
        effectRight = right;
    }

    private void drawSway() {
        if (firstRun == false) {
            return;
        }
        // Three 23-pixel frames of effectImageAlt cycle inside a fixed clip at x 43.
        switch (cursorY2 % 3) {
            case 0:
                graphics.setClip(43, 0, 23, 42);
                graphics.drawImage(effectImageAlt, 43, 0, 20);
                break;
            case 1:
                graphics.setClip(43, 0, 23, 42);
                graphics.drawImage(effectImageAlt, 20, 0, 20);
                break;
            case 2:
                graphics.setClip(43, 0, 23, 42);
                graphics.drawImage(effectImageAlt, -3, 0, 20);
                break;
        }
        switch (cursorY2) {
            case 0:
                selectedIndex = 32;
                break;
            case 2:
                selectedIndex = 16;
                break;
            case 4:
                selectedIndex = 8;
                break;
            case 6:
                selectedIndex = 4;
                break;
            case 8:
                selectedIndex = 2;
                break;
        }
        switch (cursorY2) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 8:
                graphics.setClip(90 + selectedIndex, 130, 73, 40);
                graphics.drawImage(itemIcon, 90 + selectedIndex, 130, 20);
                break;
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
                graphics.setClip(90 - selectedIndex, 130, 73, 40);
                graphics.drawImage(itemIcon, 90 - selectedIndex, 130, 20);
                break;
        }
        cursorY2++;
        if (cursorY2 > 9) {
            graphics.setClip(90 - selectedIndex, 130, 73, 40);
            graphics.drawImage(itemIcon, 90 - selectedIndex, 130, 20);
        }
        if (cursorY2 > 30) {
            firstRun = false;
            cursorY2 = 0;
        }
    }

    public static void setMessage(int x, int y, int i, int i2) {
        comboCount3 = y;
        comboTimer = i;
        enemyMaxHp = x;
        enemyAttack = i2;
    }

    public static void setDialog(int mode, boolean canSave, int id) {
        GameCanvas.canSave = canSave;
        dialogMode = mode;
        dialogTimer = 0;
        dialogId = id;
    }

    public final void startEffect(int x, int y) {
        if (effectActive) {
            return;
        }
        effectActive = true;
        cursorX = 0;
        tickCount = x - 17;
        menuIndex = y - 34;
    }

    public static void setFlashing(boolean on) {
        flashing = on;
    }

    private void drawEffect() {
        if (!effectActive) {
            return;
        }
        switch (cursorX) {
            case 0:
                graphics.setClip(tickCount - Hero.viewX, menuIndex - Hero.viewY, 28, 69);
                graphics.drawImage(actorSprite, tickCount - Hero.viewX, menuIndex - Hero.viewY, 20);
                break;
            case 1:
                graphics.setClip(tickCount - Hero.viewX, menuIndex - Hero.viewY, 28, 69);
                graphics.drawImage(actorSprite, (tickCount - Hero.viewX) - 28, menuIndex - Hero.viewY, 20);
                break;
            case 2:
                graphics.setClip(tickCount - Hero.viewX, menuIndex - Hero.viewY, 28, 69);
                graphics.drawImage(actorSprite, (tickCount - Hero.viewX) - 56, menuIndex - Hero.viewY, 20);
                break;
            case 3:
                graphics.setClip(tickCount - Hero.viewX, menuIndex - Hero.viewY, 26, 25);
                graphics.drawImage(actorSprite, (tickCount - Hero.viewX) - 78, menuIndex - Hero.viewY, 20);
                break;
        }
        cursorX++;
        if (cursorX > 2) {
            effectActive = false;
        }
    }

	/**
	 * Shows two dialogue lines per page, scrollEndY and scrollEndY + 1. A confirm key turns the page
	 * by 2.
	 */
	private void drawStepPanel() {
        String dialString;
		setClipRect(0, 0, screenWidth, screenHeight);
		graphics.drawImage(dialogImage, 0, 0, 20);
        graphics.setFont(uiFont);
        dialString = "Oh Oh Oh Oh Oh";
        int stepX = (screenWidth - uiFont.stringWidth(dialString)) >> 1;
		int stepY = ((50 - ((lineHeight + 1) << 1)) >> 1);
        graphics.setColor(0x00FFFFFF);
        graphics.drawString(this.dialogueLines[scrollEndY], stepX, stepY, 20);
        graphics.drawString(this.dialogueLines[scrollEndY+1], stepX, stepY + lineHeight + 1, 20);
        if ((pressedKeys & 32768) != 0 || (pressedKeys & 16416) != 0) {
            // cellIds[lastSelection] - 1 is the page on which the current event fires. scrollEndY
            // moves in steps of 2 and must hit it exactly, or the event never runs. Afterwards
            // lastSelection moves on, so events run strictly in order.
            if (scrollEndY == this.cellIds[lastSelection] - 1) {
                if (lastSelection == 0) {
                    Hero.heroes[screenState].setVisible(false);
                    Hero.heroes[4].setVisible(true);
                } else if (lastSelection == 7) {
                } else if (lastSelection == 1) {
                    Hero.heroes[4].flags[3] = false;
                    Hero.heroes[screenState].setAnimation(0, 0, 1, false);
                    setDialog(1, false, 1);
                } else if (lastSelection == 4) {
                    eventStep = 4;
                } else if (lastSelection == 5) {
                    Hero.heroes[0].setState(1, 1);
                } else if (lastSelection == 10) {
                    Hero.heroes[4].setVisible(true);
                    Hero.heroes[3].setState(6, 1);
                } else if (lastSelection == 17) {
                    Hero.heroes[0].setVisible(false);
                } else if (lastSelection == 18) {
                    canSkip = false;
                    Hero.heroes[26].setState(2,1);
                    Hero.heroes[30].setState(2,1);
                    Hero.heroes[31].setState(2,1); 
                    Hero.heroes[32].setState(2,1);
                    Hero.heroes[33].setState(2,1);
                    Hero.heroes[34].setState(2,1);
                    Hero.heroes[35].setState(2,1);
                    Hero.heroes[36].setState(2,1);
                } else if (lastSelection == 21) {
                    Hero.heroes[0].setState(1, 1);
                    Hero.heroes[0].setVisible(false);
                    cheatEnabled = false;
                } else if (lastSelection == 27) {
                    Hero.heroes[4].setState(2, 1);
                    Hero.heroes[4].setVisible(true);
                } else if (lastSelection == 31) {
                    Hero.triggerScene(5);
                } else if (lastSelection == 52) {
                    Hero.heroes[0].setState(1, 1);
                } else if (lastSelection == 57) {
                    Hero.heroes[0].setVisible(false);
                } else if (lastSelection == 60) {
                    Hero.heroes[13].setState(2, 1);
                    Hero.heroes[13].setVisible(true);
                }
                eventBusy = false;
                lastSelection++;
            }
            scrollEndY += 2;
        }
        drawFooterBar();
        drawHudLabels("Tiếp theo", null);
	}

	private static void drawIcon(int index) {
        graphics.setColor(0x00EAE9E9);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        int bgX = (screenWidth - 102) >> 1;
        int bgY = (screenHeight - 44) >> 1;
        
        switch (index / 2) {
            case 0:
                return;
            case 1:
                graphics.setClip(bgX - 79, bgY - 29, 67, 69);
                graphics.drawImage(dialogFrame, bgX - 79, bgY - 29, 20);
                break;
            case 2:
                graphics.setClip(bgX - 37, bgY - 29, 67, 69);
                graphics.drawImage(dialogFrame, bgX - 37, bgY - 29, 20);
                break;
            case 3:
                graphics.setClip(bgX - 28, bgY - 30, 67, 69);
                graphics.drawImage(dialogFrame, bgX - 28 - 67, bgY - 30, 20);
                break;
            case 4:
                graphics.setClip(bgX - 28, bgY - 30, 67, 69);
                graphics.drawImage(dialogFrame, bgX - 28 - 135, bgY - 30, 20);
                break;
            case 5:
                graphics.setClip(bgX - 16, bgY - 20, 48, 47);
                graphics.drawImage(dialogFrame, bgX - 16, bgY - 20 - 70, 20);
                break;
            case 6:
                graphics.setClip(bgX - 6, bgY - 8, 108, 53);
                graphics.drawImage(dialogFrame, bgX - 6 - 48, bgY - 8 - 70, 20);
                break;
            case 7:
                graphics.setClip(bgX - 2, bgY - 2, 104, 46);
                graphics.drawImage(dialogFrame, bgX - 2, bgY - 2 - 122, 20);
                break;
            default:
                graphics.setClip(bgX, bgY, 102, 44);
                graphics.drawImage(dialogFrame, bgX - 104, bgY - 122, 20);
                break;
        }
    }

    protected final void showNotify() {
        canvasReady = false;
        hidden = false;
        if (gameState == 7 && !eventBusy && !hasBackground) {
            menuFrame = -1;
            gameState = 9;
            selectTable(3, 1);
            resetSceneState(2);
        }
    }

    private static void drawNumber(int value, int x, int y) {
        if (value > 9999) {
            value = 9999;
        }
        // the digit strip sits 86 pixels above the clip area in the source image
        int srcY = y - 86;
        int i = 4;

        int[] v = new int[4];
        v[3] = value / 1000;
        v[2] = (value / 100) % 10;
        v[1] = (value / 10) % 10;
        v[0] = value % 10;
        
        while (i > 2 && v[i - 1] <= 0) {
            i--;
        }
        
        int drawX = x - (i * 9) / 2;
        int startX = drawX;

        for (int k = 0; k < i; k++) {
            graphics.setClip(startX + k * 9, y, 9, 13);
            graphics.drawImage(arrowImage2, drawX + (k - v[i - 1 - k]) * 9, srcY, 0);
        }
    }

	private void drawBlinkHint() {
        String str;
        graphics.setFont(uiFont);
        if (blinkTick % 10 < 5) {
            str = "Phi\u0301m 0 : M\u01a1\u0309 c\u01b0\u0309a ha\u0300ng tro\u0323ng \u0111i\u00ea\u0309m";
            drawOutlinedText(str, screenWidth - (screenWidth / 2), screenHeight - (lineHeight + 2), 0, 0xFF0000);
        } else if (blinkTick % 10 >= 10 && blinkTick % 10 < 30) {
            str = "Phi\u0301m 0 : M\u01a1\u0309 c\u01b0\u0309a ha\u0300ng tro\u0323ng \u0111i\u00ea\u0309m";
            drawOutlinedText(str, 80, screenHeight - lineHeight, 0, 0xFF0000);
            if (blinkTick % 10 == 30) {
                blinkTick = 0;
            }
        }
        blinkTick++;
    }

    private static void drawFooterBar() {
        int y = screenHeight - 20 - 2;
        graphics.setClip(0, y, screenWidth, 22);
        graphics.setColor(0x9D4D19);
        graphics.drawLine(0, y, screenWidth, y);
        graphics.setColor(0x412416);
        graphics.drawLine(0, y + 1, screenWidth, y + 1);
        graphics.setColor(0x1A0704);
        graphics.fillRect(0, screenHeight - 20, screenWidth, 20);
    }


	private static void drawFlash() {
        if (!flashing) {
            return;
        }
        switch (flashPhase) {
            case 0:
                graphics.setClip(140, 0, 25, 27);
                graphics.drawImage(arrowImage, 140, 0, 0);
                effectTimer++;
                if (effectTimer > 5) {
                    flashPhase++;
                }
                break;
            case 1:
                graphics.setClip(140, 0, 25, 27);
                graphics.drawImage(arrowImage, 115, 0, 0);
                effectTimer++;
                if (effectTimer > 10) {
                    flashPhase = 0;
                    effectTimer = 0;
                    flashing = false;
                }
                break;
        }
	}


	private static void drawSceneEffects() {
        switch (levelIndex) {
            case 2:
                drawCursor(0, 757, 380);
                break;
            case 9:
                if (lastSelection == 51) {
                    drawCursor(1, 2195, 220);
                    drawCursor(0, 1659, 327);
                    drawCursor(1, 924, 176);
                    drawCursor(1, 176, 305);
                } else {
                    drawCursor(0, 502, 327);
                }
                break;
        }
	}

	/**
	 * Draws tile cwTile from a strip of 15x15 tiles in armorImage.
	 */
	private static void drawSprite(int x, int frame, int cwTile) {
        graphics.setClip(x, frame, 15, 15);
        graphics.drawImage(armorImage, x - cwTile * 15, frame, 20);
    }

	private static void drawMessage() {
        enemyAttack--;
        if (enemyAttack > 0) {
            drawOutlinedText(skillNames[enemyMaxHp], comboCount3 - 25, comboTimer - 70 + enemyAttack, 0, 0xFFFFFF);
        }
    }

    private void drawMainPanel() {

        graphics.setClip(35 - damageDealt, 75 - panOffsetY, 176, 208);
        graphics.drawImage(backImage, 35 - damageDealt, 75 - panOffsetY, 20);
        graphics.setColor(0xFFFFFF);
        drawOutlinedText(hintTexts[audioVolume], 135 - damageDealt, 165 - panOffsetY, 0, 0xFFFFFF);
        drawOutlinedText(statNames[audioVolume], 135 - damageDealt, 185 - panOffsetY, 0, 0xFFFFFF);
        drawHud();
        if (hasKey(32768)) {
            gameState = 7;
        }
        drawScoreDigits(heroStats[0], 85 - damageDealt, 88 - panOffsetY, 0, false);
        drawScoreDigits(energy, 172 - damageDealt, 88 - panOffsetY, 0, false);
        drawScoreDigits(heroStats[3], 85 - damageDealt, 105 - panOffsetY, 0, true);
        drawScoreDigits(heroStats[4], 113 - damageDealt, 105 - panOffsetY, 0, false);
        drawScoreDigits(heroStats[5], 165 - damageDealt, 105 - panOffsetY, 0, true);
        drawScoreDigits(heroStats[6], 193 - damageDealt, 105 - panOffsetY, 0, false);
        drawScoreDigits(heroStats[1], 85 - damageDealt, 124 - panOffsetY, 0, false);
        drawScoreDigits(heroStats[2], 172 - damageDealt, 124 - panOffsetY, 0, false);
        drawScoreDigits(heroStats[7], 172 - damageDealt, 149 - panOffsetY, 0, false);
        graphics.setClip(50 - damageDealt, 172 - panOffsetY, 70, 51);
        graphics.drawImage(textImage, 50 - damageDealt, 172 - (17 * colSel) - panOffsetY, 0);
        graphics.setClip(cursorX2 - damageDealt, cursorY + (17 * audioPlaying) - panOffsetY, 8, 25);
        graphics.drawImage(arrowImage2, (cursorX2 - 29) - damageDealt, cursorY + (17 * audioPlaying) - 59 - panOffsetY, 0);
        graphics.setClip(cursorX2 + 72 - damageDealt, cursorY + (17 * audioPlaying) - panOffsetY, 8, 25);
        graphics.drawImage(arrowImage2, (cursorX2 + 72 - 39) - damageDealt, cursorY + (17 * audioPlaying) - 59 - panOffsetY, 0);
        drawArrows();
        drawHudLabels("Xác định", null);
        if (hasKey(16416) && heroStats[7] > 0) {
            if (progressBars[audioVolume] < coins2 && heroStats[7] > 0) {
                progressBars[audioVolume]++;
                if (audioVolume == 0) {
                    heroStats[1] += 2;
                }
                if (audioVolume == 1) {
                    heroStats[2] += 2;
                }
                if (audioVolume == 2) {
                    heroStats[4] += 5;
                }
                if (audioVolume == 3) {
                    heroStats[6] += 5;
                }
                heroStats[7]--;
            }
        }
        switch (audioVolume) {
            case 0:
                graphics.setClip(buttonLeft - damageDealt, buttonRight + 66 - panOffsetY, 10, 8);
                graphics.drawImage(arrowImage2, (buttonLeft - 85) - damageDealt, (buttonRight + 66 - 25) - panOffsetY, 0);
                break;
            case 1:
            case 2:
                graphics.setClip(buttonLeft - damageDealt, buttonRight - panOffsetY, 10, 8);
                graphics.drawImage(arrowImage2, (buttonLeft - 85) - damageDealt, (buttonRight - 15) - panOffsetY, 0);
                graphics.setClip(buttonLeft - damageDealt, buttonRight + 66 - panOffsetY, 10, 8);
                graphics.drawImage(arrowImage2, (buttonLeft - 85) - damageDealt, (buttonRight + 66 - 25) - panOffsetY, 0);
                break;
            case 3:
                graphics.setClip(buttonLeft - damageDealt, buttonRight - panOffsetY, 10, 8);
                graphics.drawImage(arrowImage2, (buttonLeft - 85) - damageDealt, (buttonRight - 15) - panOffsetY, 0);
                break;
        }
        if (hasKey(2304)) {
            if (audioPlaying < 2) {
                audioPlaying++;
            } else if (colSel < 1) {
                colSel++;
            }
            if (audioVolume < 3) {
                audioVolume++;
            }
        }
        if (hasKey(1028)) {
            if (audioPlaying > 0) {
                audioPlaying--;
            } else if (colSel > 0) {
                colSel--;
            }
            if (audioVolume > 0) {
                audioVolume--;
            }
        }
        graphics.setColor(0xFFFFFF);
        graphics.setClip(45 - damageDealt, 240 - panOffsetY, 96, 14);
        drawOutlinedText(statTitles[audioVolume], 45 - damageDealt, 240 - panOffsetY, 0, 0xFFFFFF);
        drawScoreDigits(progressBars[audioVolume], 170 - damageDealt, 243 - panOffsetY, 0, true);
        drawScoreDigits(coins2, 198 - damageDealt, 243 - panOffsetY, 0, false);
    }

	private static void drawScoreDigits(int value, int x, int y, int row, boolean plus) {
        if (value >= 1000) {
            digitThousands = value / 1000;
            digitHundreds = (value / 100) % 10;
            critCount = (value / 10) % 10;
            digitOnes = value % 10;
            
            graphics.setClip(x, y, 7, 7);
            graphics.drawImage(digitImage, x - 7 * critCount, y - 7 * row, 0);
            graphics.setClip(x - 7, y, 7, 7);
            graphics.drawImage(digitImage, (x - 7) - (7 * digitHundreds), y - 7 * row, 0);
            graphics.setClip(x - 14, y, 7, 7);
            graphics.drawImage(digitImage, (x - 14) - (7 * digitThousands), y - 7 * row, 0);
            graphics.setClip(x + 7, y, 7, 7);
            graphics.drawImage(digitImage, (x + 7) - (7 * digitOnes), y - 7 * row, 0);

        } else if (value >= 100) {
            digitHundreds = (value / 100) % 10;
            critCount = (value / 10) % 10;
            digitOnes = value % 10;
            graphics.setClip(x, y, 7, 7);
            graphics.drawImage(digitImage, x - 7 * digitOnes, y - 7 * row, 0);
            graphics.setClip(x - 7, y, 7, 7);
            graphics.drawImage(digitImage, (x - 7) - (7 * critCount), y - 7 * row, 0);
            graphics.setClip(x - 14, y, 7, 7);
            graphics.drawImage(digitImage, (x - 14) - (7 * digitHundreds), y - 7 * row, 0);
        } else {
            critCount = (value / 10) % 10;
            digitOnes = value % 10;
            graphics.setClip(x, y, 7, 7);
            graphics.drawImage(digitImage, x - 7 * digitOnes, y - 7 * row, 0);
            graphics.setClip(x - 7, y, 7, 7);
            graphics.drawImage(digitImage, (x - 7) - (7 * critCount), y - 7 * row, 0);
        }
        if (plus) {
            graphics.setClip(x + 7, y, 7, 7);
            graphics.drawImage(digitImage, (x + 7) - 70, y - 7 * row, 0);
        }
	}

	private void drawArrows() {
        graphics.setClip(60, 306, 16, 12);
        graphics.drawImage(arrowImage2, 60, 285, 0);
        drawNumber(goldCount, 90, 306);
        drawNumber(heroStats[0], 53, 27);
	}
	
	private static void drawWipe(int frameIndex, int mode) {
        graphics.setColor(0);
        setClipRect(0, 0, screenWidth, screenHeight);
        if (mode == 1) {
            animFrame++;
            if (animFrame > 16) {
                setupStep = 1;
                return;
            }
        } else if (mode == 2) {
            animFrame--;
            if (animFrame < 0) {
                setupStep = 8;
                return;
            }
        } else if (mode == 3) {
            animFrame++;
            if (animFrame > 16) {
                // Levels 0, 3, 5, 6, 8, 9, 11 and 13 go to state 25. Level 2 advances to the next
                // level in state 2; levels 1, 4, 7, 10, 12 and 14 advance through the door in state
                // 13, and 15 ends in state 15. Any other level index only hides the panel.
                if (levelIndex == 0 || levelIndex == 3 || levelIndex == 5 || levelIndex == 6 || levelIndex == 8 || levelIndex == 9 || levelIndex == 11 || levelIndex == 13) {
                    gameState = 25;
                }
                if (levelIndex == 1 || levelIndex == 2 || levelIndex == 4 || levelIndex == 7 || levelIndex == 10 || levelIndex == 12 || levelIndex == 14 || levelIndex == 15) {
                    if (levelIndex == 2) {
                        levelIndex++;
                        gameState = 2;
                        if (!chooseActive) {
                            dialogActive = true;
                            CrackDialog.mode = 0;
                        }
                    } else if (levelIndex != 15) {
                        levelIndex++;
                        gameState = 13;
                    } else {
                        gameState = 15;
                    }
                }
                panelVisible = false;
                return;
            }
        }
        for (int i = 0; i < frameIndex; i++) {
            graphics.fillRect(i * 16, 0, animFrame, screenHeight);
        }

    }
    


	private static void waitFrames(int frames, int sleepTime) {
        long startTime = System.currentTimeMillis();
        chapter = -1;
        
        while (chapter < frames) {
            Thread.yield();
            if (!canvasReady) {
                repaintScreen();
                chapter++;
                long time;
                do {
                    Thread.yield();
                    time = System.currentTimeMillis() - startTime;
                } while (time < sleepTime && time >= 0);
                startTime = System.currentTimeMillis();
            }
        }
    }

    public final void activate() {
        Display.getDisplay(cMIDlet.instance).setCurrent(this);
    }

	private static void stopAllPlayers() {
        try {
            for (int i = 0; i < audioPlayers.length; i++) {
                if (audioPlayers[i] != null && audioPlayers[i].getState() == 400) {
                    audioPlayers[i].stop();
                }
            }
        } catch (Exception ex) {
        }
    }

    private void updateSparkles() {
        for (int i = 0; i <= 5; i++) {
            graphics.setClip(gridData[i][1] - (gridData[i][8] * gridData[i][3]), gridData[i][2] - (gridData[i][9] * gridData[i][4]), 30, 21);
            graphics.drawImage(sparkleImage, (gridData[i][1] - (30 * gridData[i][0])) - (gridData[i][8] * gridData[i][3]), gridData[i][2] - (gridData[i][9] * gridData[i][4]), 0);
            gridData[i][5]--;
            gridData[i][6]--;
            gridData[i][8]++;
            if ((gridData[i][1] - (gridData[i][8] * gridData[i][3])) < -30) {
                gridData[i][9] = 1;
                gridData[i][8] = 1;
            }
            if (gridData[i][6] < 0) {
                gridData[i][6] = gridData[i][7];
                gridData[i][9]++;
            }
            if (gridData[i][5] < 0) {
                gridData[i][5] = 2;
                gridData[i][0]++;
                if (gridData[i][0] > 2) {
                    gridData[i][0] = 0;
                }
            }
        }
    }
}
