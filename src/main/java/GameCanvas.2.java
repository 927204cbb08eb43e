import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Full-screen canvas that runs the game as a state machine keyed on gameState. Most fields are
 * static so the per-screen update methods share one copy of the input, screen and progress state.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    int frameCount;
    int stateTimer;
    public static boolean paused;
    public static int menuMode;
    int phase;
    int[] values;
    int[] extraValues;
    String[] labels;
    public static String[] messageLines;
    public static String[] storyLines;
    String[] menuItems;
    static int lastSelection;
    static int difficulty;
    String[] optionTitles;
    String[] chapterTitles;
    static int battleState;
    static boolean actorsReady;
    public static boolean menuVisible;
    byte comboCount;
    int[] buttonStates;
    static int energy;
    final int[][] levelThresholds;
    static int[] hpLevels;
    final int[] attributes;
    int frame;
    byte direction;
    public static int confirmState;
    public static String[] hintLines;
    public static String[] hints;
    public static Image splashImage;
    public static int chooseIndex;
    static boolean initialized;
    public static Image logoImage;
    static boolean crackDialogActive;
    public static int coins;
    public static int lastKey;
    public int blinkTick;
    public static int[] dataTable;
    public static boolean cheatsOn;
    byte facing;
    Image bgImage;
    Image skillSheet;
    public static boolean gameOver;
    static boolean panelVisible;
    int tickCount;
    public static int coinCount;
    int[] actorOrder;
    static int pauseTimer;
    public static int attackBoost;
    public static int expBoost;
    public static int magicBoost;
    int[][] characterStats;
    public static Font uiFont;
    public static Graphics graphics;
    public static int levelIndex;
    public static GameEngine engine;
    static int screenHeight;
    static int animStage;
    static boolean menuOpen;
    int blinkFrame;
    static int arrowY;
    public static boolean firstRun;
    int energyPoints;
    int fadeStep;
    public static boolean active = true;
    static int chapter2;
    int chapterTarget;
    public static boolean hasBackground;
    public static boolean musicEnabled;
    public static boolean eventBusy;
    public static short lineHeight;
    public static int gameState;
    public static int combo;
    public static int pressedKeys;
    public static int endingStage;
    int cameraX;
    public static int menuFrame;
    public static int nextState;
    public static int deathCount;
    public static int eventTick;
    public static Image[] backgrounds;
    public static Image arrowImage;
    public static int[] heroStats;
    public static Image musicIcon;
    public static boolean optionChosen;
    public static int eventStep;
    public static int iconX;
    public static int iconY;
    int enemyCount;
    public static int menuCursor2;
    int frameDelay;
    static int screenWidth;

    public static void addExperience(int i) {
        // Nothing is gained while slot 3 of heroStats is zero or below.
        if (heroStats[3] <= 0) {
            return;
        }
        // expBoost scales every gain: 0 gives x1 and 1 gives x2.
        energy += i * (1 + expBoost);
        // Level-up cost is 4*(L*L + 13*L) for current level L. For example, level 1 needs 56 and
        // level 2 needs 120. At most one level is gained per call, and any surplus is dropped
        // because energy resets to 0.
        if (4 * (heroStats[0] * heroStats[0] + 13 * heroStats[0]) <= energy) {
            heroStats[0]++;
            energy = 0;
            // A level-up refills slot 3 from slot 4 and slot 5 from slot 6.
            heroStats[3] = heroStats[4];
            heroStats[5] = heroStats[6];
            // The level has already been raised here, so the bonus tier follows the new level: +2
            // up to level 5, then one more per five levels, capped at +7 above 25.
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
            firstRun = true;
        }
    }

    /**
     * True if any bit of the mask is held, not all of them.
     */
    static boolean hasKey(int i) {
        if ((pressedKeys & i) != 0) {
            return true;
        }
        return false;
    }

    private static void applyPendingSave() {
        // Fills the screen once with the colour in pauseTimer, then clears the flag so it shows
        // for a single frame.
        if (menuOpen) {
            fillScreen(pauseTimer);
            menuOpen = false;
        }
    }

    private void updateIntro(){
        // cameraX is the intro sub-step. Step 0 waits for the slide to finish, and step 1 shows
        // the music prompt.
        switch (cameraX) {
            case 0:
                if (slideTransition(1)) {
                    cameraX = 1;
                    return;
                }
                break;
            case 1:
                this.graphics.drawImage(backgrounds[0], 0, 0, 20);
                this.graphics.setClip(iconX, iconY, 22, 54);
                this.graphics.drawImage(musicIcon, iconX, iconY, 0);
                drawOutlinedText("\u0110\u01b0\u1ee3c b\u1eadt nh\u1ea1c ?", -1, screenHeight - lineHeight - 12, 16770143, 0);
                drawHudLabels("Co\u0301", "Kh\u00f4ng");
                // Both answers lead to state 6 and put cameraX back to 0, so a later intro starts
                // again from the slide.
                if ((this.pressedKeys & 32768) != 0) {
                    this.gameState = 6;
                    musicEnabled = true;
                    playAudio(0);
                    this.cameraX = 0;
                    return;
                } else if ((pressedKeys & 65536) != 0) {
                    gameState = 6;
                    musicEnabled = false;
                    this.cameraX = 0;
                }
                break;
            default:
                break;
        }
    }

    private static void updateSplash() {
        fillScreen(0);
        // Centres a 174x93 clip. On a 240-wide screen, (240-174)>>1 = 33.
        setClipRect((screenWidth - 174) >> ((int) 1), (screenHeight - 93) >> ((int) 1), 174, 93);
        menuFrame += (int) 1;
        // deathCount rises every 5 frames. Moving on once it passes 8 takes 9 rises, which is 45
        // frames.
        if (menuFrame % 5 == 0) {
            deathCount += (int) 1;
            if (deathCount > 8) {
                gameState = 8;
                menuFrame = 0;
                deathCount = 0;
            }
        }
    }

    private void updateGame() {
        // The open dialog takes all input and drawing until it closes.
        if (crackDialogActive) {
            CrackDialog.update();
            return;
        }
    
        if (hasKey(1)) {
            gameState = 26;
            lastKey = 2;
            return;
        }
    
        if (hasBackground) {
            gameState = 16;
            return;
        }
    
        // During a scripted event the scene is drawn but engine.update is skipped, so actors only
        // move as the event script sets them.
        if (eventBusy) {
            drawMapView(GameEngine.viewX, GameEngine.viewY);
            GameEngine.render();
            drawStepPanel();
            playAudio(0);
            drawBlinkCursor();
            return;
        }
    
        // The fire and back checks come after the event check, so neither key leaves the map while
        // an event runs.
        if (hasKey(32768)) {
            stopAllPlayers();
            gameState = 9;
            selectTable(3, 1);
            menuFrame = -1;
            return;
        }
    
        if (hasKey(65536)) {
            gameState = 23;
            return;
        }
    
        // The engine updates before drawing so this frame shows the new positions.
        engine.update();
        drawMapView(GameEngine.viewX, GameEngine.viewY);
        drawSceneEffects();
        playAudio(0);
        GameEngine.render();
        drawHud();
        drawBlinkCursor();
        drawEffect();
        updateEvents();
        drawMessage();
        updateEffects();
        drawArrows();
        applyPendingSave();
        drawFlash();
        drawBlinkHint();
    
        // battleState counts down one per frame and stops at 0.
        if (battleState > 0) {
            battleState--;
        }
    
        drawFooterBar();
    }

    private static boolean isFirePressed() {
        if ((pressedKeys & 32768) != 0) {
            return true;
        }
        return false;
    }

    private static boolean isBackPressed() {
        if ((pressedKeys & 65536) != 0) {
            return true;
        }
        return false;
    }

    private static boolean isNavUpPressed() {
        // Matches either of two key bits (0x400 or 0x4).
        if ((pressedKeys & 0x404) != 0) {
            return true;
        }
        return false;
    }

    private void drawBlinkCursor() {
        if (!menuVisible) {
            return;
        }

        // two-frame blinking arrow
        if ((blinkFrame % 6) < 3) {
            graphics.setClip(12, 272, 25, 27);
            graphics.drawImage(arrowImage, 12, 257, 0x14);
            drawSprite(17, 275, arrowY);
        } else {
            graphics.setClip(12, 275, 25, 27);
            graphics.drawImage(arrowImage, -13, 260, 0x14);
            drawSprite(17, 278, arrowY);
        }
        blinkFrame++;
    }

    private void updateMenu() {
        fillScreen(536648);
        if (crackDialogActive) {
            CrackDialog.update();
            return;
        }

        // lastKey 0 follows a purchase and lastKey 1 follows too few coins. The hint shows on the
        // first 5 of every 10 ticks.
        if (lastKey == 0 || lastKey == 1) {
            graphics.setFont(uiFont);
            if (blinkTick % 10 < 5) {
                drawOutlinedText(hints[lastKey], screenWidth - (screenWidth / 4 * 3), 20, 0, 0xff0000);
            } else if (blinkTick % 10 >= 10 && blinkTick % 10 < 30) {
                drawOutlinedText(hints[lastKey], screenWidth - (screenWidth / 4 * 3), 20, 0, 0xff0000);
                if (blinkTick % 10 == 30) {
                    blinkTick = 0;
                }
            }
            blinkTick++;
        }

        if (cheatsOn) {
            Dialog.drawText(graphics, hintLines[chooseIndex], 16777215, 0, (screenHeight - 150) >> 1, screenWidth, screenHeight);
            if (Dialog.isReady()) {
                Dialog.drawSoftKeys(graphics, "Co\u0301", "Kh\u00f4ng");
                if (confirmState == 1) {
                    if (hasKey(49184)) {
                        // The price is dataTable[chooseIndex]. The boost is applied first and the
                        // coins are taken after.
                        if (coins >= dataTable[chooseIndex]) {
                            switch (chooseIndex) {
                                case 1:
                                    attackBoost++;
                                    break;
                                case 2:
                                    expBoost++;
                                    break;
                                case 3:
                                    // addExperience raises at most one level per call, so this
                                    // grants exactly one level while slot 3 is above zero.
                                    addExperience(99999);
                                    break;
                                case 4:
                                    magicBoost++;
                                    break;
                                default:
                                    break;
                            }
                            coins -= dataTable[chooseIndex];
                            lastKey = 0;
                        } else {
                            lastKey = 1;
                        }
                        confirmState = 0;
                        cheatsOn = false;
                        Dialog.setVisible(false);
                    } else if (hasKey(65536)) {
                        confirmState = 0;
                        cheatsOn = false;
                        Dialog.setVisible(false);
                    }
                }
                confirmState = 1;
            }
        } else {
            // Images are loaded on first use. A failed load is ignored and the field stays null,
            // so it is retried next frame.
            try {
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
            // Back is handled before the cursor is drawn or moved.
            if ((pressedKeys & 0x10000) != 0) {
                gameState = 7;
                return;
            }
            // Row y is screenHeight - (h/4 + h/2 - 20*i). With h=320 and i=1, that is 320 - (240 -
            // 20) = 100. Rows are 20 px apart.
            graphics.setClip(20, screenHeight - ((screenHeight / 4) + (screenHeight / 2) - 20 * chooseIndex), 25, 25);
            graphics.drawImage(splashImage, 20, screenHeight - ((screenHeight / 4) + (screenHeight / 2) - 20 * chooseIndex), 0);
            System.out.println("doubleexp = " + expBoost);
            if ((pressedKeys & 0x404) != 0) {
                // chooseIndex stays within 1..5: moving up from 1 reaches 0 and wraps to 5.
                if (chooseIndex >= 1) {
                    chooseIndex--;
                }
                if (chooseIndex == 0) {
                    chooseIndex = 5;
                }
            }

            if ((pressedKeys & 0x900) != 0) {
                // Moving down from 5 reaches 6 and wraps to 1.
                if (chooseIndex <= 5) {
                    chooseIndex++;
                }
                if (chooseIndex == 6) {
                    chooseIndex = 1;
                }
            }

            if ((pressedKeys & 0x4020) != 0 || (pressedKeys & 0x8000) != 0) {
                // Items 1-4 open the purchase confirmation. Item 5 opens CrackDialog in mode 1.
                switch (chooseIndex) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        cheatsOn = true;
                        return;
                    case 5:
                        CrackDialog.mode = 1;
                        crackDialogActive = true;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Rotates the first five entries, so p needs at least five. With swap true, [a,b,c,d,e]
     * becomes [b,c,d,e,a]. With swap false, it becomes [e,a,b,c,d].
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
     * characterStats[energyPoints] holds five x,y slot positions for the animation frame
     * energyPoints (0..2). actorOrder picks which 34-px icon goes in each slot.
     */
    private void drawSkillPage() {
        fillScreen(0);
        graphics.drawImage(bgImage, 0, 0, 20);

        for (int i = 0; i < 10; i += 2) {
            graphics.setClip(characterStats[energyPoints][i], characterStats[energyPoints][i + 1], 45, 44);
            graphics.drawImage(skillSheet, characterStats[energyPoints][i], characterStats[energyPoints][i + 1], 20);
            if (fadeStep == 0) {
                graphics.setClip(characterStats[energyPoints][i] + 7, characterStats[energyPoints][i + 1] + 3, 34, 35);
                graphics.drawImage(skillSheet, ((characterStats[energyPoints][i] + 7) - 45) - actorOrder[i / 2] * 34, (characterStats[energyPoints][i + 1] + 3) - (i == 0 ? 0 : 35), 20);
            } else {
                graphics.setClip(characterStats[energyPoints][i] + 7, characterStats[energyPoints][i + 1] + 3, 34, 35);
                graphics.drawImage(skillSheet, (characterStats[energyPoints][i] + 7 - 45) - actorOrder[i / 2] * 34, characterStats[energyPoints][i + 1] + 3 - 35, 20);
            }
        }

        graphics.setClip(173, 93, 53, 19);
        switch (enemyCount) {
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
        drawNumber(energy, 145, 196);
        drawNumber(hpLevels[enemyCount], 202, 152);
        // The remaining cost is drawn only while the entry is below its cap in attributes.
        if (hpLevels[enemyCount] < attributes[enemyCount]) {
            graphics.setClip(101, 276, 40, 20);
            graphics.drawImage(skillSheet, 101, 226, 20);
            drawNumber(levelThresholds[enemyCount][hpLevels[enemyCount]] - buttonStates[enemyCount], 120, 302);
        }
        drawHudLabels(null, "Ho\u00e0n th\u00e0nh");
        // The slide animation steps once every 6 frames.
        if (tickDelay(6)) {
            // fadeStep 1 counts frames 2 down to 0, then selects the previous entry, wrapping 0 to
            // 4.
            if (fadeStep == 1) {
                if (energyPoints > 0) {
                    energyPoints--;
                } else {
                    fadeStep = 0;
                    enemyCount--;
                    if (enemyCount < 0) {
                        enemyCount = 4;
                    }
                }
            } else if (fadeStep == 2) {
                if (energyPoints < 2) {
                    energyPoints++;
                } else {
                    energyPoints = 0;
                    fadeStep = 0;
                    enemyCount++;
                    if (enemyCount > 4) {
                        enemyCount = 0;
                    }
                    rotateSlots(actorOrder, false);
                }
            }
        }
        // New navigation starts only when no slide is running.
        if (hasKey(1028) && fadeStep == 0) {
            rotateSlots(actorOrder, true);
            energyPoints = 2;
            fadeStep = 1;
        } else if (hasKey(2304) && fadeStep == 0) {
            energyPoints = 1;
            fadeStep = 2;
        } else if ((combo & 0x4020) != 0 && fadeStep == 0 && hpLevels[enemyCount] < attributes[enemyCount]) {
            // holding the key for a while spends points in steps of ten
            if (comboCount > 6 && levelThresholds[enemyCount][hpLevels[enemyCount]] - buttonStates[enemyCount] >= 10) {
                if (energy >= 10) {
                    buttonStates[enemyCount] += 10;
                    energy -= 10;
                }
            } else {
                this.comboCount = (byte) (this.comboCount + 1);
                if (energy > 0) {
                    buttonStates[enemyCount]++;
                    energy--;
                }
            }
            // Progress past the threshold carries into the next level.
            if (buttonStates[enemyCount] >= levelThresholds[enemyCount][hpLevels[enemyCount]]) {
                buttonStates[enemyCount] -= levelThresholds[enemyCount][hpLevels[enemyCount]];
                hpLevels[enemyCount]++;
            }
        } else if ((combo & 0x4020) == 0) {
            comboCount = 0;
        }
        // Leaving saves before returning to state 2.
        if (hasKey(65536)) {
            saveProgress();
            gameState = 2;
        }
    }

    private static void startNewGame() {
        resetSceneState(0xa);
        gameState = 0x5;
        selectTable(0, 1);
        // The final state is 6. The earlier 5 is only in effect during selectTable.
        gameState = 0x6;
        endingStage = 0x0;
        menuFrame = 0x0;
    }

    /**
     * Reads a big-endian unsigned 16-bit value. At end of stream, read gives -1, and -1 & 255 =
     * 255, so EOF yields 0xFFFF.
     */
    public static int readShort2(InputStream is) throws Exception {
        int byte1 = is.read();
        int byte2 = is.read();
        return (byte1 & 255) << 8 | (byte2 & 255);
    }

    /**
     * End of stream is not detected: each -1 is stored as byte 0xFF and the full length is still
     * returned. The result is -1 only if read throws, and the buffer may then be partly filled.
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
                // A missing store is expected for a first game. Any store error is ignored, and
                // the game is reset anyway.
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

    private void updateSaveMenu() {
        // frame cycles through 0..15 and is not used for drawing here.
        if (frame % 20 >= 10) {
            if (frame % 20 >= 15) {
                frame = 0;
            }
        }

        frame++;
        for (int i = 0; i < chapterTitles.length; i++) {
            // Colours mark the cursor row, chapters up to coinCount, and the rest.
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
        // The cursor wraps within 0..coinCount, so rows above coinCount can never be chosen.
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
            // State 2 is the default after a choice. Chapter 0 overrides it with 10 and clears the
            // saved progress fields.
            gameState = 2;
            switch (menuCursor2) {
                case 0:
                    lastSelection = 0;
                    chapter2 = 0;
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
     * Returns true once every `ticks` calls. frameDelay is one counter for every caller.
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
     * Fires only on the call where eventTick equals level. Each handled step sets eventTick back
     * to 0 to wait another `level` calls.
     */
    public static void updateEvent(int level) {
        eventTick++;
        if (eventTick == level) {
            // Steps 4, 16 and 18 repeat on each firing without advancing. Step 15 advances only
            // when lastSelection is 28. No case handles 3 or values above 19.
            switch (eventStep) {
                case 0:
                    eventBusy = true;
                    eventTick = 0;
                    active = true;
                    GameEngine.actors[3].setAction(1, 1);
                    eventStep++;
                    break;
                case 1:
                    eventTick = 0;
                    optionChosen = true;
                    active = true;
                    GameEngine.actors[3].setAction(2, 1);
                    eventStep++;
                    setInputState(true, false, 1);
                    break;
                case 2:
                    eventTick = 0;
                    optionChosen = true;
                    active = true;
                    if (GameEngine.actors[0].actionIndex <= 1) {
                        GameEngine.actors[0].setAction(1, 1);
                        GameEngine.actors[0].setFacing(false);
                    }
                    GameEngine.actors[3].setAction(3, 1);
                    GameEngine.actors[4].setAction(15, 1);
                    GameEngine.actors[4].posX = 362496;
                    GameEngine.actors[4].flags[3] = true;
                    GameEngine.actors[4].setFacing(false);
                    eventStep++;
                    setInputState(true, false, 1);
                    eventBusy = true;
                    break;
                case 4:
                    eventTick = 0;
                    GameEngine.actors[0].setAction(1, 1);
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
                    animStage = 0;
                    panelVisible = true;
                    break;
                case 9:
                    animStage = 17;
                    eventTick = 0;
                    eventStep++;
                    break;
                case 10:
                    eventBusy = true;
                    eventTick = 0;
                    eventStep++;
                    actorsReady = true;
                    active = true;
                    if (GameEngine.actors[0].actionIndex == 0) {
                        GameEngine.actors[0].setAction(1, 1);
                    }
                    GameEngine.actors[3].setAction(7, 1);
                    break;
                case 11:
                    eventBusy = true;
                    eventTick = 0;
                    eventStep++;
                    break;
                case 12:
                    eventTick = 0;
                    eventStep++;
                    active = true;
                    setInputState(true, false, 1);
                    break;
                case 13:
                    eventTick = 0;
                    eventStep++;
                    active = true;
                    setInputState(true, false, 1);
                    break;
                case 14:
                    eventTick = 0;
                    eventStep++;
                    active = true;
                    setInputState(true, false, 1);
                    eventBusy = true;
                    break;
                case 15:
                    eventTick = 0;
                    active = true;
                    setInputState(true, false, 1);
                    if (lastSelection == 28) {
                        eventStep++;
                    }
                    break;
                case 16:
                    eventTick = 0;
                    eventBusy = true;
                    if (lastSelection == 38) {
                        // Uses actors 10-13 here and 21-24, 29-32, 33-35 and 40-44 in step 17, so
                        // actors needs at least 45 entries.
                        for (int i = 0; i < 4; i++) {
                            GameEngine.actors[10  + i].setAction(1, 1);
                        }
                    }
                    break;
                case 17:
                    eventTick = 0;
                    active = true;
                    eventStep++;
                    for (int i = 0; i < 4; i++) {
                        GameEngine.actors[21 + i].flags[3] = false;
                    }
                    for (int i = 0; i < 4; i++) {
                        GameEngine.actors[29 + i].setAction(2, 1);
                        GameEngine.actors[40 + i].setAction(0, 1);
                    }
                    GameEngine.actors[33].setAction(0, 1);
                    GameEngine.actors[34].setAction(2, 1);
                    GameEngine.actors[35].setAction(1, 1);
                    GameEngine.actors[44].setAction(0, 1);
                    break;
                case 18:
                    eventTick = 0;
                    active = true;
                    break;
                case 19:
                    eventTick = 0;
                    active = true;
                    eventStep++;
                    break;
                default:
                    break;
            }

        }
    }

    private static void startStage(int index) {
        selectTable(index, 1);
        gameState = 5;
        // State 5 is set as both the current state and the next state.
        nextState = 5;
        menuFrame = 1;
    }

}
