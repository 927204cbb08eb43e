import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

// Drawing and update routines for the scene, menus, HUD panels, digit counters and
// animated effects, together with the shared fields they use.
public final class GameCanvas extends FullCanvas implements Runnable {

    int cursorX;
    int cursorY2;
    int tickCount;
    int menuIndex;
    public static boolean paused;
    public static int difficulty;
    int phase;
    int[] cellIds;
    String[] dialogueLines;
    public static String[] menuLabels2;
    public static String[] menuLabels;
    String[] textLines;
    static int lastSelection;
    static int tickCounter;
    static int flashPhase;
    static boolean flashing;
    static int energy;
    static boolean chooseActive;
    public static Image logoImage;
    static boolean introPending;
    public static int lastKey;
    public int blinkTick;
    public static int[] dataTable;
    public static boolean cheatsOn;
    byte direction;
    Image bgImage;
    Image frameImage;
    public static boolean canSkip;
    public static boolean cheatEnabled;
    static boolean panelVisible;
    int frameDelay;
    String[] optionLabels;
    public static int chapter;
    public static int cursorX2;
    public static int cursorY;
    public static Font uiFont;
    public static Graphics graphics;
    public static int levelIndex;
    public static int effectTimer;
    static int screenHeight;
    static int animFrame;
    boolean effectActive;
    public static int buttonLeft;
    public static int buttonRight;
    public static boolean firstRun;
    public static int selectedIndex;
    public static boolean active = true;
    public static int audioVolume;
    public static int audioPlaying;
    public static int[] progressBars;
    public static int coins2;
    public static int colSel;
    public static int enemyMaxHp;
    public static int enemyAttack;
    public static String[] messages;
    public static String[] hintTexts;
    public static int comboCount3;
    public static int comboTimer;
    public static int damageDealt;
    public static int panOffsetY;
    static int chapter2;
    static int comboCount2;
    public static Player[] audioPlayers;
    static int digitHundreds;
    static int digitOnes;
    static int digitThousands;
    static int critCount;
    public static boolean hasBackground;
    public static boolean canvasReady;
    public static boolean eventBusy;
    private static boolean hidden;
    public static Image backImage;
    public static int dialogTimer;
    public static int actorIndex;
    public static short lineHeight;
    public static int gameState;
    public static int pressedKeys;
    public static int menuFrame;
    public static Image actorSprite;
    public static Image dialogImage;
    public static Image dialogFrame;
    public static Image arrowImage;
    public static Image armorImage;
    public static Image itemIconAlt;
    public static int[] heroStats;
    public static Image itemIcon;
    public static Image sparkleImage;
    static int dialogId;
    public static int dialogMode;
    public static boolean canSave;
    public static Image digitImage;
    public static Image arrowImage2;
    public static int eventStep;
    public static Image listImage;
    static int goldCount;
    static int screenWidth;
    public int[][] gridData;


    /**
     * Runs only while firstRun is set, and stops itself after 31 calls by clearing firstRun.
     */
    private void drawSway() {
        if (firstRun == false) {
            return;
        }
        // Three 23-pixel frames of itemIconAlt cycle inside a fixed clip at x 43.
        switch (cursorY2 % 3) {
            case 0:
                graphics.setClip(43, 0, 23, 42);
                graphics.drawImage(itemIconAlt, 43, 0, 20);
                break;
            case 1:
                graphics.setClip(43, 0, 23, 42);
                graphics.drawImage(itemIconAlt, 20, 0, 20);
                break;
            case 2:
                graphics.setClip(43, 0, 23, 42);
                graphics.drawImage(itemIconAlt, -3, 0, 20);
                break;
        }
        // Even steps halve the swing from 32 down to 2, and odd steps reuse that value on the
        // other side of 90. The icon swings with shrinking amplitude, then rests at 88 from step
        // 10 on. This overwrites selectedIndex.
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

    /**
     * x selects the message, y and i give its position, and i2 is its lifetime in calls. The
     * message is drawn i2 - 1 times.
     */
    public static void setMessage(int x, int y, int i, int i2) {
        comboCount3 = y;
        comboTimer = i;
        enemyMaxHp = x;
        enemyAttack = i2;
    }

    public static void setDialog(int mode, boolean canSave, int id) {
        GameCanvas.canSave = canSave;
        dialogMode = mode;
        // Each new dialog restarts the dialog timer.
        dialogTimer = 0;
        dialogId = id;
    }

    /**
     * A request made while an effect runs is ignored. The point is moved up and left by 17 and 34
     * to the sprite's top-left corner, in world coordinates.
     */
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
        // Frames are 28 pixels wide in actorSprite. Hero's scroll turns world positions into
        // screen positions.
        switch (cursorX) {
            case 0:
                graphics.setClip(tickCount - Hero.scrollX, menuIndex - Hero.scrollY, 28, 69);
                graphics.drawImage(actorSprite, tickCount - Hero.scrollX, menuIndex - Hero.scrollY, 20);
                break;
            case 1:
                graphics.setClip(tickCount - Hero.scrollX, menuIndex - Hero.scrollY, 28, 69);
                graphics.drawImage(actorSprite, (tickCount - Hero.scrollX) - 28, menuIndex - Hero.scrollY, 20);
                break;
            case 2:
                graphics.setClip(tickCount - Hero.scrollX, menuIndex - Hero.scrollY, 28, 69);
                graphics.drawImage(actorSprite, (tickCount - Hero.scrollX) - 56, menuIndex - Hero.scrollY, 20);
                break;
            case 3:
                graphics.setClip(tickCount - Hero.scrollX, menuIndex - Hero.scrollY, 26, 25);
                graphics.drawImage(actorSprite, (tickCount - Hero.scrollX) - 78, menuIndex - Hero.scrollY, 20);
                break;
        }
        // The effect ends after frames 0 to 2, one per call.
        cursorX++;
        if (cursorX > 2) {
            effectActive = false;
        }
    }

	/**
	 * Shows two dialogue lines per page, chapter2 and chapter2 + 1. A confirm key turns the page
	 * by 2.
	 */
	private void drawStepPanel() {
        String dialString;
		setClipRect(0, 0, screenWidth, screenHeight);
		graphics.drawImage(dialogImage, 0, 0, 20);
        graphics.setFont(uiFont);
        dialString = "Oh Oh Oh Oh Oh";
        // Centering uses a fixed sample string, not the lines themselves, so both lines share one
        // left edge.
        int stepX = (screenWidth - uiFont.stringWidth(dialString)) >> 1;
		// Centers two lines in the 50-pixel top band. With lineHeight 14, (50 - 30) / 2 puts the
		// first line at y 10.
		int stepY = ((50 - ((lineHeight + 1) << 1)) >> 1);
        graphics.setColor(0x00FFFFFF);
        graphics.drawString(this.dialogueLines[chapter2], stepX, stepY, 20);
        graphics.drawString(this.dialogueLines[chapter2+1], stepX, stepY + lineHeight + 1, 20);
        if ((pressedKeys & 32768) != 0 || (pressedKeys & 16416) != 0) {
            // cellIds[lastSelection] - 1 is the page on which the current event fires. chapter2
            // moves in steps of 2 and must hit it exactly, or the event never runs. Afterwards
            // lastSelection moves on, so events run strictly in order.
            if (chapter2 == this.cellIds[lastSelection] - 1) {
                if (lastSelection == 0) {
                    Hero.heroes[actorIndex].setVisible(false);
                    Hero.heroes[4].setVisible(true);
                } else if (lastSelection == 7) {
                } else if (lastSelection == 1) {
                    Hero.heroes[4].flags[3] = false;
                    Hero.heroes[actorIndex].setAnimation(0, 0, 1, false);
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
                    active = false;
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
            chapter2 += 2;
        }
        drawFooterBar();
        drawHudLabels("Tiếp theo", null);
	}

	/**
	 * Clears to light grey and draws one stage of a 102x44 box centered on screen. Each stage
	 * holds for two index values. Index 0 and 1 draw only the background; 16 and above draw the
	 * final frame.
	 */
	private static void drawIcon(int index) {
        graphics.setColor(0x00EAE9E9);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        int bgX = (screenWidth - 102) >> 1;
        // On a 240x320 screen the box sits at 69, 138.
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
        // Clearing canvasReady lets a running waitFrames repaint again.
        canvasReady = false;
        hidden = false;
        // Returning to the canvas in state 7, with no event running and no background, switches to
        // state 9 with the menu reset.
        if (gameState == 7 && !eventBusy && !hasBackground) {
            menuFrame = -1;
            gameState = 9;
            selectTable(3, 1);
            resetSceneState(2);
        }
    }

    private static void drawNumber(int value, int x, int y) {
        // Only four digit cells exist, so larger values show as 9999.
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
        
        // Leading zeros are dropped but at least two digits stay, so 7 prints as 07 and 345 as
        // three digits.
        while (i > 2 && v[i - 1] <= 0) {
            i--;
        }
        
        // The digits are centered on x. Three 9-pixel digits start 13 pixels left of it, since 27
        // / 2 rounds down.
        int drawX = x - (i * 9) / 2;
        int startX = drawX;

        for (int k = 0; k < i; k++) {
            graphics.setClip(startX + k * 9, y, 9, 13);
            // Each 9x13 cell shows digit d by shifting the strip d cells left, so digit d comes
            // from source column d * 9.
            graphics.drawImage(arrowImage2, drawX + (k - v[i - 1 - k]) * 9, srcY, 0);
        }
    }

	private void drawBlinkHint() {
        String str;
        graphics.setFont(uiFont);
        // The hint shows on 5 of every 10 ticks, which makes it blink.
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
        // The clip is 22 high to cover the two 1-pixel edge lines above the 20-pixel bar.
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
        // effectTimer runs on across both phases without reset, so the first frame shows for 6
        // calls and the second for 5. It is zeroed only at the end, and the timing assumes it is 0
        // when flashing starts.
        switch (flashPhase) {
            case 0:
                graphics.setClip(140, 0, 25, 27);
                graphics.drawImage(armorImage, 140, 0, 0);
                effectTimer++;
                if (effectTimer > 5) {
                    flashPhase++;
                }
                break;
            case 1:
                graphics.setClip(140, 0, 25, 27);
                graphics.drawImage(armorImage, 115, 0, 0);
                effectTimer++;
                if (effectTimer > 10) {
                    flashPhase = 0;
                    effectTimer = 0;
                    flashing = false;
                }
                break;
        }
	}


	/**
	 * Cursor positions are fixed per level. On level 9 a different set is drawn while
	 * lastSelection is 51.
	 */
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
	 * Draws tile cwTile from a strip of 15x15 tiles in arrowImage.
	 */
	private static void drawSprite(int x, int frame, int cwTile) {
        graphics.setClip(x, frame, 15, 15);
        graphics.drawImage(arrowImage, x - cwTile * 15, frame, 20);
    }

	/**
	 * The message rises one pixel per call as enemyAttack counts down, drawn 25 left of and 70
	 * above the stored position.
	 */
	private static void drawMessage() {
        enemyAttack--;
        if (enemyAttack > 0) {
            drawOutlinedText(messages[enemyMaxHp], comboCount3 - 25, comboTimer - 70 + enemyAttack, 0, 0xFFFFFF);
        }
    }

    /**
     * Every element is shifted left by damageDealt and up by panOffsetY, so the whole panel moves
     * as one. audioVolume is the selected entry, 0..3.
     */
    private void drawMainPanel() {

        graphics.setClip(35 - damageDealt, 75 - panOffsetY, 176, 208);
        graphics.drawImage(backImage, 35 - damageDealt, 75 - panOffsetY, 20);
        graphics.setColor(0xFFFFFF);
        drawOutlinedText(menuLabels2[audioVolume], 135, 165, 0, 0xFFFFFF);
        drawOutlinedText(menuLabels[audioVolume], 135, 185, 0, 0xFFFFFF);
        drawHud();
        // The rest of the panel is still drawn and its keys handled in this frame after the state
        // change.
        if (hasKey(32768)) {
            gameState = 7;
        }
        // Digits are drawn before this frame's keys are handled, so an upgrade shows on the next
        // frame.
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
        // The list window is 51 pixels high, three 17-pixel rows. colSel scrolls it by one row so
        // four entries fit.
        graphics.drawImage(listImage, 50 - damageDealt, 172 - (17 * colSel) - panOffsetY, 0);
        graphics.setClip(cursorX2 - damageDealt, cursorY + (17 * audioPlaying) - panOffsetY, 8, 25);
        graphics.drawImage(arrowImage2, (cursorX2 - 29) - damageDealt, cursorY + (17 * audioPlaying) - 59 - panOffsetY, 0);
        graphics.setClip(cursorX2 + 72 - damageDealt, cursorY + (17 * audioPlaying) - panOffsetY, 8, 25);
        graphics.drawImage(arrowImage2, (cursorX2 + 72 - 39) - damageDealt, cursorY + (17 * audioPlaying) - 59 - panOffsetY, 0);
        drawArrows();
        drawHudLabels("Xác định", null);
        // A point from heroStats[7] is spent only while one remains and the entry's progressBars
        // count is below the cap coins2. Each point adds 2 to heroStats[1] or [2], or 5 to
        // heroStats[4] or [6], depending on the entry.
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
        // The first entry shows only the lower arrow and the last only the upper one, marking
        // which way the selection can still move.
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
        // The cursor moves within the three visible rows and scrolls only past the last one, while
        // audioVolume moves with it. This keeps audioVolume equal to audioPlaying + colSel.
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
        drawOutlinedText(hintTexts[audioVolume], 45 - damageDealt, 240 - panOffsetY, 0, 0xFFFFFF);
        drawScoreDigits(progressBars[audioVolume], 170 - damageDealt, 243 - panOffsetY, 0, true);
        drawScoreDigits(coins2, 198 - damageDealt, 243 - panOffsetY, 0, false);
    }

	/**
	 * Glyph d sits at source column d * 7, and row picks the glyph row. Values under 1000 are
	 * right-aligned with their ones digit at x. Four-digit values put the tens at x and the ones
	 * one cell to its right.
	 */
	private static void drawScoreDigits(int value, int x, int y, int row, boolean plus) {
        if (value >= 1000) {
            // critCount and the other digit fields are shared static scratch, overwritten on every
            // call.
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
        // The plus sign is glyph column 10, source x 70, drawn one cell right of x.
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
	
	/**
	 * The wipe is frameIndex black bars 16 pixels apart, each animFrame pixels wide. At width 16
	 * the bars join, so 15 bars cover a 240-pixel screen. Mode 1 closes, mode 2 opens, and mode 3
	 * closes and then picks the next state.
	 */
	private static void drawWipe(int frameIndex, int mode) {
        graphics.setColor(0);
        setClipRect(0, 0, screenWidth, screenHeight);
        if (mode == 1) {
            animFrame++;
            // The finishing call returns before drawing, so the last visible frame is the one
            // before it.
            if (animFrame > 16) {
                comboCount2 = 1;
                return;
            }
        } else if (mode == 2) {
            animFrame--;
            if (animFrame < 0) {
                comboCount2 = 8;
                return;
            }
        } else if (mode == 3) {
            animFrame++;
            if (animFrame > 16) {
                // Levels 0, 3, 5, 6, 8, 9, 11 and 13 go to state 25. Levels 1, 2, 4, 7, 10, 12 and
                // 14 advance to the next level in state 2, and 15 ends in state 15. Any other
                // level index only hides the panel.
                if (levelIndex == 0 || levelIndex == 3 || levelIndex == 5 || levelIndex == 6 || levelIndex == 8 || levelIndex == 9 || levelIndex == 11 || levelIndex == 13) {
                    gameState = 25;
                }
                if (levelIndex == 1 || levelIndex == 2 || levelIndex == 4 || levelIndex == 7 || levelIndex == 10 || levelIndex == 12 || levelIndex == 14 || levelIndex == 15) {
                    // Entering level 3 also queues the intro unless chooseActive is set.
                    if (levelIndex == 2) {
                        levelIndex++;
                        gameState = 2;
                        if (!chooseActive) {
                            introPending = true;
                            CrackDialog.mode = 0;
                        }
                    } else if (levelIndex != 15) {
                        levelIndex++;
                        gameState = 2;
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
    


	/**
	 * Repaints frames + 1 times, because the count starts at -1, with at least sleepTime ms
	 * between repaints. While canvasReady is set nothing is repainted, and the loop spins with
	 * yields until it is cleared, as showNotify does.
	 */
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
        Display.getDisplay(cMIDlet.midlet).setCurrent(this);
    }

	private static void stopAllPlayers() {
        try {
            for (int i = 0; i < audioPlayers.length; i++) {
                // State 400 is Player.STARTED, so only playing players are stopped. An exception
                // from one player ends the loop, and later players are left as they are.
                if (audioPlayers[i] != null && audioPlayers[i].getState() == 400) {
                    audioPlayers[i].stop();
                }
            }
        } catch (Exception ex) {
        }
    }

    private void updateSparkles() {
        for (int i = 0; i <= 5; i++) {
            // Each gridData row is one sparkle: [0] animation frame 0..2, [1] and [2] base
            // position, [3] and [4] step sizes, [5] frame countdown, [6] rise countdown reloaded
            // from [7], [8] and [9] horizontal and vertical step counts. Rows 0 to 5 are read, so
            // the table needs at least six rows of ten entries.
            graphics.setClip(gridData[i][1] - (gridData[i][8] * gridData[i][3]), gridData[i][2] - (gridData[i][9] * gridData[i][4]), 30, 21);
            graphics.drawImage(sparkleImage, (gridData[i][1] - (30 * gridData[i][0])) - (gridData[i][8] * gridData[i][3]), gridData[i][2] - (gridData[i][9] * gridData[i][4]), 0);
            gridData[i][5]--;
            gridData[i][6]--;
            gridData[i][8]++;
            // Once the 30-pixel sprite is fully past the left edge, both step counts return to 1,
            // so the sparkle restarts near its base position.
            if ((gridData[i][1] - (gridData[i][8] * gridData[i][3])) < -30) {
                gridData[i][9] = 1;
                gridData[i][8] = 1;
            }
            if (gridData[i][6] < 0) {
                gridData[i][6] = gridData[i][7];
                // Each time the rise countdown runs out, the sparkle climbs by one more [4] step.
                // A reload value of 3 gives one step every four calls.
                gridData[i][9]++;
            }
            // The countdown reloads to 2 and runs 2, 1, 0, -1, so the frame advances every third
            // call.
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
