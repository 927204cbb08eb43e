import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {
    int offsetX;
    int offsetY;
    public static boolean isPaused;
    public static boolean paused;
    public static int frameTimer;
    int stepCount;
    int[] rowData;
    int[] columnData;
    String[] labels;
    public static String[] hints;
    String[] messages;
    static int lastSelection;
    static int chooseIndex;
    String[] menuItems;
    String[] options;
    public static int[] levelCosts;
    public static int[] levelBonuses;
    public static int[] flagData;
    static int idleCounter;
    static int chooseTimer;
    static boolean flashing;
    static boolean blinkVisible;
    static int textScroll;
    static boolean dialogOpen;
    public static boolean showHud;
    int animTick;
    byte menuCursor;
    public static String[] hintTexts;
    public static String[] hintLines;
    public static Image backIcon;
    public static int bonusScore;
    public static Image dialogBox;
    byte direction;
    public static boolean levelStarted;
    public static boolean cheatEnabled;
    int animFrame;
    String[] introTexts;
    static boolean firstRun2;
    String[] creditsText;
    String[] aboutText;
    int drawX;
    int drawY;
    public static int itemCount;
    static int menuScroll;
    public static int menuHighlight;
    static int maxIndex;
    public static DirectGraphics directGraphics;
    public static Graphics graphics;
    public static int levelIndex;
    public static Hero engine;
    static int screenHeight;
    int overlayIndex;
    static int waitTicks;
    int fadeLevel;
    public long lastFrameTime;
    public static boolean canSkip = true;
    static int currentPage;
    static int scrollEndY;
    static int comboCount2;
    public static boolean canvasReady;
    static boolean gameLost;
    public static boolean menuVisible;
    public static boolean eventBusy;
    private static boolean hidden;
    public static boolean fullscreen;
    public static byte menuAction;
    public static byte lastMenuResult;
    public static byte[] emptyBuffer;
    public static byte[][] mapBytes;
    public static int currentTick;
    public static byte inputMode;
    static int idleLimit;
    public static int screenState;
    public static short lineHeight;
    public static int gameState;
    public static int keyUpMask;
    public static int attackPower;
    public static int cooldown;
    public static int keyClearFlag;
    public static int pressedKeys;
    public static int endingStage;
    public static int menuFrame;
    private static int[][] levelTables;
    public static int[] currentTable;
    public static int selectedItem;
    public static int deathCount;
    public static int[] mapColumns;
    public static int[] mapRows;
    public static int frameHeight;
    public static int frameWidth;
    public static int eventTick;
    public static Image backgroundImage;
    public static Image backImage2;
    public static Image[] animFrames2;
    private static Image[] doorImages;
    int doorFrame;
    public static Image cursorImage2;
    public static boolean newGame;
    public static int eventStep;
    public static int cursorX3;
    public static int cancelButtonY;
    public static int[] cheatItems;
    public static String emptyText;
    static int screenWidth;

    // Door opening animation, one step per timer tick; ends in the skill page.
    private void drawDoorAnim() {
        // Operator precedence makes this (screenWidth - 104) / 2, which centres the 104-pixel door
        // box; on a 176-pixel screen x is 36.
        int x = screenWidth - 104 >> 1;
        int y = screenHeight - 104 >> 1;
        fillScreen(0);
        switch (doorFrame) {
            case 0:
                graphics.setColor(2103296);
                graphics.fillRect(x, y, 34, 81);
                graphics.setColor(3153920);
                graphics.fillRect(x + 46, y, 57, 81);
                // Each door panel is a 16-pixel clip window onto the same 32-pixel-wide image.
                // Drawing the image 16 pixels to the left shows its right half, and drawing it at
                // the clip edge shows its left half. The two panels move 10 pixels apart per
                // frame.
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
        // doorFrame runs from 0 to 10, advancing once every 5 ticks, so frames 8 to 10 hold the
        // final picture. After frame 10 it resets to 0 so the next run starts closed.
        if (tickElapsed(5)) {
            if (doorFrame < 10) {
                doorFrame++;
                return;
            }
            doorFrame = 0;
            gameState = 14;
        }
    }

    public static void fillScreen(int color) {
        // The clip is reset to the full screen, so everything drawn after this call is unclipped
        // until a new clip is set.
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
            // The band is (screenHeight - idleLimit) / 2 from the top, so it grows evenly about
            // the centre.
            graphics.setClip(0, screenHeight - idleLimit >> 1, screenWidth, idleLimit);
            graphics.drawImage(animFrames2[0], 0, 0, 20);
            graphics.setClip(cursorX3, cancelButtonY, 22, 54);
            graphics.drawImage(cursorImage2, cursorX3, cancelButtonY, 0);
            // idleLimit must be 0 before the first call. It grows 4 pixels per call, so a
            // 208-pixel-high screen needs 53 calls (4 * 53 = 212 > 208) before this returns true.
            idleLimit += 4;
            if (idleLimit > screenHeight) {
                return true;
            }
        } else {
            graphics.setClip(screenWidth - idleLimit >> 1, 0, idleLimit, screenHeight);
            graphics.drawImage(animFrames2[0], 0, 0, 20);
            graphics.setClip(cursorX3, cancelButtonY, 22, 54);
            graphics.drawImage(cursorImage2, cursorX3, cancelButtonY, 0);
            idleLimit += 4;
            if (idleLimit > screenWidth) {
                return true;
            }
        }

        return false;
    }

    /**
     * On failure the slot keeps its old value and false is returned; the exception is not
     * rethrown.
     */
    private static boolean loadImage(int index, String path) {
        try {
            animFrames2[index] = Image.createImage(path);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void setupLevel() {
        newGame = false;
        eventTick = 0;
        switch (levelIndex) {
            case 0:
                eventStep = 0;
                lastSelection = 0;
                scrollEndY = 0;
                canSkip = true;
                newGame = true;

                for (int i = 0; i < 5; ++i) {
                    cheatItems[i] = 0;
                }
                break;
            case 1:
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

        stopAllPlayers();
        currentTick = 0;
        firstRun2 = true;
        gameLost = false;
        isPaused = false;
        frameTimer = currentTick;
        levelStarted = false;
        if (levelIndex == 0) {
            lastSelection = 0;
            scrollEndY = 0;
        }

        setSelection(-1);
        // Level setup runs over several frames, stepped by comboCount2.
        if (comboCount2 == 0) {
            inputMode = 0;
            readScript("/script" + levelIndex + ".bin");
            Hero.setScript(emptyBuffer, emptyBuffer.length);
            Hero.setEnabled(false);
            if (menuFrame == 0) {
                fullscreen = true;
                menuFrame = 1;
            }

            // The first step returns after the script is read, so the sprite sheet and level load
            // happen on the next frame.
            comboCount2 = 1;
            waitTicks = 17;
            fillScreen(0);
            return;
        }
        if (comboCount2 == 1) {
            currentTick = 0;
            fullscreen = true;
            Hero.startX = 0;
            Hero.startY = 0;
            levelStarted = false;
            loadSpriteSheet("/p" + levelIndex + ".bin");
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

            // Step 1 does not return and falls straight into the step-7 draw in the same frame.
            Hero.loadLevel();
            engine.reset();
            comboCount2 = 7;
        }

        // Once at 7, setup neither returns to step 1 nor reaches the increment below. It redraws
        // the map each frame until comboCount2 is changed elsewhere; at 8 it hands over to play.
        if (comboCount2 == 7) {
            drawMapView(Hero.startX, Hero.startY);
            Hero.update();
            drawFooterBar();
            startTransition(screenWidth / 16, 2);
            return;
        }
        if (comboCount2 == 8) {
            comboCount2 = 0;
            menuFrame = 0;
            gameState = 7;
            return;
        }
        // Any step other than 0, 1, 7 and 8 just advances by one per frame.
        ++comboCount2;
    }

    // Reads a big-endian 16-bit value.
    static final int readShort(byte[] data, int offset) {
        // Java bytes are signed, so each half is corrected by 256 when negative. For bytes 0x01,
        // 0xFF: hi = 1, value = 256 + (-1) = 255, plus 256 gives 511 (0x01FF). The result is
        // always in 0..65535.
        int hi = data[offset++];
        if (hi < 0) {
            hi += 256;
        }

        int value = (hi << 8) + data[offset];
        if (data[offset] < 0) {
            value += 256;
        }

        return value;
    }

    private void handleKey(int command) {
        switch (gameState) {
            case 5:
                {
                    int action;
                    // Only the low 16 bits of the command carry the action id.
                    switch (action = command & '\uffff') {
                        case 1:
                            resetGame();
                            gameState = 2;
                            return;
                        case 2:
                        case 3:
                        case 4:
                            // Actions 2 to 4 become menuAction 1 to 3.
                            setMenuAction(action);
                            return;
                        case 5:
                            gameState = 0;
                            return;
                        case 27:
                            startStage(0);
                            return;
                        case 30:
                            break;
                        // Actions 30, 33 and 34 all end in startNewGame; 33 and 34 also turn
                        // menuVisible on first.
                        case 33:
                        case 34:
                            menuVisible = true;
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
                        overlayIndex = 0;
                        return;
                    case 2:
                        enterGameState();
                        overlayIndex = 0;
                        return;
                    case 3:
                        menuVisible = !menuVisible;
                        emptyText = menuVisible ? "M\u01a1\u0309" : "\u0110\u00f3ng l\u1ea1i";
                        return;
                    case 4:
                        gameState = 11;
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

    public static void startMenu() {
        // A menuFrame of -1 marks a fresh entry into the overlay.
        menuFrame = -1;
        gameLost = true;
        gameState = 9;
    }

    /**
     * End of stream and a read error both give -1, so callers cannot tell them apart.
     */
    static int readByte(InputStream stream) {
        try {
            return stream.read();
        } catch (Exception e) {
            return -1;
        }
    }

    private static void setMenuAction(int action) {
        menuFrame = 0;
        // menuFrame 0 makes the first menu frame clear the screen before any text is drawn.
        menuAction = (byte) (action - 1);
        gameState = 11;
    }

    // Maps a key code to its bit in the key state mask.
    private static int keyToMask(int keyCode) {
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
    private int flipTransform(int flags, int areaWidth, int areaHeight) {
        int transform = 0;
        if ((flags & 0x40) != 0) {
            if ((flags & 0x80) != 0) {
                transform = 180;
                // Mirrors the position inside the area: areaWidth 100, drawX 10 and frameWidth 20
                // give drawX 70.
                drawX = areaWidth - drawX - frameWidth;
                drawY = areaHeight - drawY - frameHeight;
            } else {
                transform = 8192;
                drawX = areaWidth - drawX - frameWidth;
            }
        } else if ((flags & 0x80) != 0) {
            transform = 16384;
            drawY = areaHeight - drawY - frameHeight;
        }
        return transform;
    }

    private static int tileOffset(int column, int row) {
        if (column >= 0 && column < mapColumns[0] && row >= 0 && row < mapRows[0]) {
            // Shift binds looser than addition, so the whole cell index is doubled to give the
            // offset of a 2-byte cell: with 10 columns, column 3 of row 2 gives (2*10+3)<<1 = 46.
            // Any coordinate outside the map gives -1.
            return row * mapColumns[0] + column << 1;
        }
        return -1;
    }

    public static byte tileType(int column, int row) {
        if (column >= 0 && column < mapColumns[0] && row >= 0) {
            byte type;
            // The tile type sits in bits 1 to 5 of the cell's first byte. Raw type 2 is reported
            // as 1 and raw type 1 as 3; every other value passes through unchanged.
            if ((type = (byte) ((mapBytes[0][(row * mapColumns[0] + column) * 2] & 0x3e) >> 1)) == 2) {
                return 1;
            }
            if (type == 1) {
                return 3;
            }
            return type;
        }
        // A negative row, or a column outside the map width, counts as type 3.
        return 3;
    }

    protected final void hideNotify() {
        stopAllPlayers();
        // Stops audio and makes the game loop stop drawing while the canvas is off screen.
        hidden = true;
        canvasReady = true;
    }

    // Selects a menu table and moves the cursor to the first enabled entry.
    private static void selectMenu(int table, int startItem) {
        selectedItem = startItem;
        currentTable = levelTables[table];
        itemCount = 0;
        // Entry 0 and the last two entries of a table are not menu items. A set 0x20000 bit marks
        // an item as skipped.
        for (int i = 1; i <= currentTable.length - 3; i++) {
            if ((currentTable[i] & 0x20000) == 0) {
                itemCount++;
            }
        }
        // With no usable item the cursor stays at startItem. Otherwise the scan wraps back to 1
        // and always stops, because at least one item is clear.
        if (itemCount > 0) {
            while ((currentTable[selectedItem] & 0x20000) != 0) {
                selectedItem++;
                if (selectedItem > currentTable.length - 3) {
                    selectedItem = 1;
                }
            }
        }
        menuScroll = 0;
        menuHighlight = -1;
    }

    private void gameLoop() {
        while (gameState != 0) {
            Thread.yield();
            if (!canvasReady) {
                if (cooldown > 0) {
                    cooldown--;
                }
                lastFrameTime = System.currentTimeMillis();
                repaintScreen();
                if (!hidden) {
                    // hidden skips the frame wait. While canvasReady is set (hideNotify sets it),
                    // the loop spins without drawing or counting down cooldown.
                    long elapsed;
                    // Keep each frame at least 70 ms long.
                    do {
                        Thread.yield();
                    } while ((elapsed = System.currentTimeMillis() - lastFrameTime) < 70L && elapsed > 0L);
                }
            }
        }
        // Leaving state 0 ends the loop. Sound must stop before the MIDlet is destroyed.
        stopAllPlayers();
        cMIDlet.instance.destroyApp(true);
    }

    private void render(Graphics g) {
        // Edge detection. Only bits that are down now but were not down last frame count as
        // pressed. For example, last frame 0x4000 and now 0x4800 gives pressedKeys 0x0800. The
        // current mask is then kept for the next frame.
        pressedKeys = ~keyUpMask & attackPower;
        keyUpMask = attackPower;
        graphics = g;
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

            // A non-zero keyClearFlag drops all held keys after this frame, so nothing carries
            // over into the next state.
            if (keyClearFlag != 0) {
                attackPower = 0;
            }

            keyClearFlag = 0;
            // graphics is only valid while a frame is being drawn; nothing may keep drawing
            // through it after render returns.
            graphics = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startGame() {
        gameState = 1;
        fadeLevel = -8;
        screenState = 2;
        setFrameDelay(1, 300);
    }

    private void drawMenu() {
        if (!menuVisible) {
            stopAllPlayers();
        } else {
            playAudio(0);
        }

        // 0x10000 is the right soft key in keyToMask. It leaves the menu: to the main menu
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

        if (menuAction == 3) {
            if (isNavUpPressed()) {
                lastMenuResult = 2;
                menuFrame = 0;
            } else if (hasKey(51488)) {
                lastMenuResult = 1;
                menuFrame = 0;
            }
        } else if (menuAction == 2 && hasKey(49184)) {
            menuVisible = !menuVisible;
            menuFrame = 0;
        }

        // Setting menuFrame to 0 forces a full redraw: this frame clears the screen and the next
        // draws the text. From frame 2 on nothing is repainted.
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
                drawWrappedText("Trong s\u1ed1 c\u00e1c tr\u00f2 ch\u01a1i \u0111\u1ec3 gi\u00fap v\u00f5 thu\u1eadt, Tai Chi, l\u00e0 ti\u1ec1m n\u0103ng cho s\u1ef1 ph\u00e1t tri\u1ec3n c\u1ee7a b\u1ea3n n\u0103ng con ng\u01b0\u1eddi v\u00e0 t\u1ea1o th\u00e0nh m\u1ed9t ph\u00e1t bi\u1ec3u, nh\u1ea5n m\u1ea1nh m\u1ed9t David v\u00e0 Goliath, ch\u1ec9 c\u1ea7n c\u00e1ch n\u00e0o \u0111\u1ec3 h\u1ec7 th\u1ed1ng m\u1ec1m, t\u1ea5t c\u1ea3 m\u1ecdi ng\u01b0\u1eddi c\u00f3 th\u1ec3 nghi\u00ean c\u1ee9u, t\u00ecm hi\u1ec3u vi\u1ec7c s\u1eed d\u1ee5ng h\u1eefu \u00edch v\u00e0 mang l\u1ea1i l\u1ee3i \u00edch c\u1ee7a ng\u01b0\u1eddi s\u00e1ng l\u1eadp Tai Chi . Game \u0111\u01b0\u01a1\u0323c vi\u00ea\u0323t ho\u0301a b\u01a1\u0309i Translator (translator.example)", 16770143);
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
                drawHudLabels("Ti\u1ebfp theo", (String) null);
            }

            drawHudLabels((String) null, "Quay tr\u1edf l\u1ea1i");
            // The page counter is shown 1-based against maxIndex.
            drawOutlinedText(currentPage + 1 + "/" + maxIndex, -1, screenHeight - lineHeight, 0, 16777215);
        }

        ++menuFrame;
    }

    private void drawLogo() {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (screenState == 2) {
            // Anchor 3 centres the image on the given point. Anchor 20, used elsewhere, places it
            // by its top-left corner.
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
        // The background is drawn once on entry and only when deathCount is 0; later frames draw
        // over it.
        if (menuFrame <= 0) {
            setClipRect(0, 0, screenWidth, screenHeight);
            if (deathCount == 0) {
                drawBackground();
            }

            menuFrame = 1;
        }

        graphics.setClip(cursorX3, cancelButtonY, 22, 54);
        graphics.drawImage(cursorImage2, cursorX3, cancelButtonY, 0);
        drawOutlinedText("N\u1ea1p trong ......", -1, screenHeight - 34, 16777215, 0);
        // Multiplying before dividing keeps precision; on a 176-pixel screen, stage 8 draws an
        // 88-pixel line.
        int progress = screenWidth * endingStage / 16;
        graphics.setColor(16711680);
        graphics.drawLine(0, screenHeight - 1, screenWidth, screenHeight - 1);
        graphics.setColor(16777215);
        graphics.drawLine(0, screenHeight - 1, progress, screenHeight - 1);
        // One loading job per frame. Stage 1 releases images, 2 creates the Hero and any missing
        // splash images, 3 to 12 load image sets 0 to 9, and 13 loads level data. Stages 14 and 15
        // only advance the bar, and from 16 on the main menu takes over.
        if (endingStage != 0) {
            if (endingStage == 1) {
                releaseImages();
            } else if (endingStage == 2) {
                engine = new Hero();
                // Only missing splash images are loaded, so images already held are kept. A failed
                // load leaves the slot null.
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
                gameState = 5;
                menuFrame = 1;
                menuCursor = 0;
                return;
            }
        }

        ++endingStage;
    }
}
