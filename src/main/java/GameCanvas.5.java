import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable {
    int tickCount;
    int menuIndex;
    public static boolean isPaused;
    public static boolean paused;
    int cursor;
    int[] cellIds;
    int[] itemCounts;
    public static String[] menuLabels2;
    String[] labels;
    static int pending;
    static int difficulty;
    public static int[] flagData;
    static int effectPhase;
    static int battleState;
    static boolean effectLeft;
    static boolean effectRight;
    public static boolean blinkEnabled;
    byte phaseByte;
    int[] buttonStates;
    static int energy;
    static int[] hpLevels;
    public static String[] hintLines;
    public static String[] hints;
    public static Image splashImage;
    public static int chooseIndex;
    static boolean chooseActive;
    public static Image logoImage;
    static boolean introDone;
    public static int coins;
    byte direction;
    int phase;
    public static int coinCount;
    static boolean firstRun2;
    int battleTurn;
    int playerCount;
    int clipOffsetX;
    int clipOffsetY;
    public static int gameMode;
    public static int experience;
    public static int battleCount;
    static int maxIndex;
    static byte dialogState;
    public static DirectGraphics directGraphics2;
    public static int attackBoost;
    public static int expBoost;
    public static int magicBoost;
    public static Font uiFont;
    public static Graphics graphics;
    public static Graphics bufferGraphics;
    private static GameCanvas instance;
    public static int levelIndex;
    int[] animFrames;
    static int screenHeight;
    int blinkPhase;
    int blinkTimer;
    static int arrowY;
    int fadeLevel;
    public int lastTileX;
    public int lastTileY;
    public int lastEndX;
    public int lastEndY;
    static String[] backLabels;
    public static int[] progressBars;
    public static int coins2;
    static int currentPage;
    int chapterTarget;
    static int comboCount2;
    public static Player[] audioPlayers;
    public static boolean hasBackground;
    static boolean gameLost;
    public static boolean menuVisible;
    public static boolean eventBusy;
    private static boolean hidden;
    public static boolean fullscreen;
    public static boolean helpOpen;
    public static byte lastMenuResult;
    public static byte[][] mapBytes;
    public static int mapHeightPx;
    public static int mapPixelWidth;
    public static byte inputMode;
    public static short lineHeight;
    public static int gameState;
    public static int combo;
    public static int attackPower;
    public static int cooldown;
    public static int pressedKeys;
    public static int[] currentTable;
    public static int difficultyLevel;
    public static int[][] cellStates;
    public static int tileHeight;
    public static int[] pathNodes;
    public static int tileWidth;
    public static Image backgroundImage;
    public static Image mapBuffer;
    public Image coolImage;
    public static Image dialogFrame;
    public static Image[][] tileImages;
    public static Image backImage2;
    public static Image[] animFrames2;
    public static Image armorImage;
    public static Image accessoryImage;
    public static int[] heroStats;
    public static Image arrowImage2;
    static int menuY;
    static int menuX;
    public static int menuCursor2;
    public static String emptyText;
    static int bonusFrame;
    static int screenWidth;

    public final void paint(Graphics g) {
        render(g);
    }

    public static void playAudio(int val) {
        // Nothing plays while sound is off, while hidden, or for a negative index.
        if (!menuVisible || val < 0 || hidden) {
            return;
        }
        if (isMusicReady()) {
            return;
        }
        // Stopping every player first keeps at most one track playing.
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
            // cursor is the height of the black bars: they grow to 30 before the text scrolls and
            // shrink back to 0 once phase is 1.
            if (cursor >= 30) {
                graphics.setClip(0, 30, screenWidth, screenHeight - 60);
                graphics.setFont(uiFont);
                graphics.setColor(0xffffff);
                for (int i = 0; i < strings.length; i++) {
                    drawOutlinedText(strings[i], -1, (screenHeight - 30 - battleTurn) + i * (lineHeight + 1), 0xffffff, 0);
                }
                // playerCount is the scroll speed: 1 pixel per frame, or 8 while combo bits 0x900
                // or 0x8000 are set.
                battleTurn += playerCount;
                // Scrolling stops once the last line has passed the top. For example, 10 lines at
                // lineHeight 16 on a 320 px screen take 436 frames at speed 1.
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
        // Key bit 0x10000 skips straight to closing the bars.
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
                    graphics.drawImage(accessoryImage, 0x6e, 297, 0);
                    blinkTimer++;
                    if (blinkTimer > 5) {
                        blinkPhase++;
                    }
                    break;
                case 1:
                    graphics.setClip(0x6e, 300, 15, 15);
                    graphics.drawImage(accessoryImage, 0x6e, 300, 0);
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
        setScreenClip(0, 0, screenWidth, screenHeight);
        graphics.setFont(uiFont);
        // Both lines start at the left edge of a centred sample string, so they stay aligned
        // whatever their length.
        int x = (screenWidth - uiFont.stringWidth("Oh Oh Oh Oh Oh")) >> 1;
        int y = ((50 - ((lineHeight + 1) << 1)) >> 1);
        graphics.setColor(0xffffff);
        graphics.drawString(labels[chapterTarget], x, y + 100, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(labels[chapterTarget + 1], x, y + lineHeight + 1 + 100, Graphics.TOP | Graphics.LEFT);
        if ((pressedKeys & 0x8000) != 0 || (pressedKeys & 0x4020) != 0) {
            // Pages advance two lines at a time. The chapter only ends when chapterTarget lands
            // exactly on itemCounts[difficulty] - 1.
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
        // Waits 20 frames before switching to state 3.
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
        // Dropping the references lets the garbage collector reclaim the images.
        System.gc();
    }

    private static void drawHudLabels(String leftText, String rightText) {
        if (leftText != null) {
            drawOutlinedText(leftText, 3, screenHeight - lineHeight, 0, 0xffffff);
        }
        // Comparing with == relies on callers passing this same string literal, which Java
        // interns. An equal string built at runtime would not match.
        if (rightText == "Tình trạng" && heroStats[7] > 0 && bonusFrame >= 0 && bonusFrame <= 10) {
            // For heroStats[7] > 0 the hint shows red for frames 0-10 and white for 11-20, then
            // bonusFrame goes back to 0, making a 21 frame blink.
            bonusFrame++;
            // The position uses the width of rightText, not of the hint, so the hint starts where
            // the status label would start.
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
                // Row 2 always has emptyText appended, and drawSelectedStat does the same so both
                // show identical text.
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
        int i3 = difficultyLevel;
        i -= 3 + 10;
        int i8 = i3 - 1;
        if ((currentTable[0] & 0xffff) != 39) {
            i += 10;
        }
        i3 = i8;
        // Entries flagged with 0x20000 are not listed, so they do not count towards the row index
        for (int i4 = 0; i4 < difficultyLevel; i4++) {
            if ((currentTable[i4] & 0x20000) != 0) {
                i3--;
            }
        }
        i8 = i3;
        String text = backLabels[i8];
        if (i8 == 2) {
            text = new StringBuffer().append(backLabels[i8]).append(emptyText).toString();
        }
        // The same vertical layout as drawStatLines is used, so the highlight lands over the
        // matching row.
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
        // heroStats[4] and heroStats[6] are the maxima of heroStats[3] and heroStats[5] and must
        // be nonzero. For example, 50 of 100 fills 30 of the 61 px bar.
        graphics.fillRect(46, 4, (heroStats[3] * 61) / heroStats[4], 7);
        graphics.setColor(0xff);
        graphics.fillRect(46, 14, (heroStats[5] * 61) / heroStats[6], 7);
        graphics.setColor(0xffff00);
        // The energy scale is 4 * (L*L + 13*L) with L = heroStats[0]. For example, L = 2 gives
        // 120, so energy 60 fills 19 of 39 px and shows 50.
        graphics.fillRect(67, 26, (energy * 39) / (4 * (heroStats[0] * heroStats[0] + 13 * heroStats[0])), 7);
        drawScoreDigits(heroStats[3], 67, 5, 1, true);
        drawScoreDigits(heroStats[4], 95, 5, 1, false);
        drawScoreDigits(heroStats[5], 67, 15, 2, true);
        drawScoreDigits(heroStats[6], 95, 15, 2, false);
        drawScoreDigits((100 * energy) / (4 * (heroStats[0] * heroStats[0] + 13 * heroStats[0])), 81, 26, 0, false);
        if (battleState > 0) {
            // The bar alternates between two colours on odd and even values so it flickers while
            // it fills.
            if (battleState % 2 == 0) {
                graphics.setColor(0xff9c00);
            } else {
                graphics.setColor(0xff3000);
            }
            graphics.fillRect(25, 42, (battleState * 20) / (hpLevels[2] * 500), 3);
        }
        graphics.setClip(5, 33, 16, 16);
        switch (dialogState) {
            // arrowImage2 is a strip of 24 px frames seen through a 23x23 window, with menuY as
            // the x coordinate. State 2 shows offset 0, 0 shows 24, 3 shows 48 and 1 shows 72.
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
        // The buffer is a ring: tile rows and columns wrap modulo the buffer's pixel size, so a
        // tile always lands at the same buffer position whatever the scroll.
        yy = (start_y * tileHeight) % mapHeightPx;
        for (int i = start_y; i <= end_y; i++) {
            int xx = 0;
            xx = (start_x * tileWidth) % mapPixelWidth;
            for (int j = start_x; j <= end_x; j++) {
                int k = 0;
                k = tileIndex(j, i);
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
                        // A flag byte of -1 marks an empty cell on this layer, so nothing is drawn
                        // for it.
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
                            // Each map cell is two bytes: bit 0 of the flag byte is the ninth bit
                            // of the tile number and the next byte holds the low eight bits. For
                            // example, flags 0x01 and value 5 give tile 261, which with 16 columns
                            // is row 16, column 5 of the tileset.
                            tileId = ((flags & 1) << 8) + value;
                            value = tileId / columns;
                            srcY = value * tileHeight;
                            value = tileId % columns;
                            srcX = value * tileWidth;
                            clipOffsetX = srcX;
                            clipOffsetY = srcY;
                            if (layer > 0) {
                                // If either of the 0xc0 flag bits is set, the tile is drawn
                                // through DirectGraphics with the transform from computeRotation.
                                // Otherwise the plain Graphics call is enough.
                                if ((flags & 0xc0) == 0) {
                                    graphics.drawImage(tileImages[animFrames[levelIndex]][0], xx - srcX, yy - srcY, 20);
                                } else {
                                    int transform = 0;
                                    value = tileImages[animFrames[levelIndex]][0].getWidth();
                                    transform = computeRotation(flags, value, tileImages[animFrames[levelIndex]][0].getHeight());
                                    directGraphics.drawImage(tileImages[animFrames[levelIndex]][0], xx - clipOffsetX, yy - clipOffsetY, 20, transform);
                                }
                            } else if ((flags & 0xc0) == 0) {
                                graphics.drawImage(tileImages[animFrames[levelIndex]][1], xx - srcX, yy - srcY, 20);
                            } else {
                                int transform = 0;
                                value = tileImages[animFrames[levelIndex]][1].getWidth();
                                transform = computeRotation(flags, value, tileImages[animFrames[levelIndex]][1].getHeight());
                                directGraphics.drawImage(tileImages[animFrames[levelIndex]][1], xx - clipOffsetX, yy - clipOffsetY, 20, transform);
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
        // The destination rectangle is both set and intersected as the clip, so the whole buffer
        // image can be drawn with an offset and only the requested piece shows.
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
        // The bottom 16 pixels are left out of the map view. One extra column and row are covered
        // so a partly scrolled edge is still filled.
        int endCol = col + (screenWidth / tileWidth) + 1;
        int endRow = row + ((screenHeight - 16) / tileHeight) + 1;
        // A full redraw runs first and records the drawn range, so the two incremental checks
        // below find nothing to do in the same frame.
        if (fullscreen) {
            fullscreen = false;
            drawTiles(buffer, col, row, endCol, endRow);
            lastTileX = col;
            lastEndX = endCol;
            lastTileY = row;
            lastEndY = endRow;
        }
        if (lastTileX != col) {
            // Only the newly exposed columns are redrawn into the buffer. Everything else is
            // already there from earlier frames.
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
        // For example, with a 256 px buffer, x = 200 and a 176 px screen, srcX is 200 and wrapX is
        // 120. The copy splits into 56 px taken from 200 and 120 px taken from 0.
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
            // A result of 1 moves to the next page, up to maxIndex - 1. Any other result moves one
            // page back.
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
        // inputMode is the scroll offset in lines and moves by ten, one page, at a time. Lines
        // above the top edge are skipped rather than drawn.
        y = 2 - inputMode * (lineHeight + 1);
        // helpOpen ends up true only when the text ran out inside the ten visible lines, that is,
        // when the last page is showing. Only then does a result of 2 page back through the first
        // branch.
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
                // The shadow copy is drawn one pixel right and down in dark grey. Then the centred
                // main copy is drawn with no outline, because outlineColor is -1.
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
        // Passing x = -1 centres the text. A negative outlineColor skips the four one-pixel offset
        // copies.
        if (x == -1) {
            x = (screenWidth - uiFont.stringWidth(text)) / 2;
        }
        graphics.setFont(uiFont);
        // Unlike drawOutlinedTextClipped, this resets the clip to the full screen.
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
        // Clearing the key state keeps a key held before the switch from acting in the new scene.
        combo = 0;
        pressedKeys = 0;
        attackPower = 0;
    }

    private static void clearMenuResult() {
        lastMenuResult = -1;
    }

    public static void enterGameState() {
        difficultyLevel = 1;
        firstRun2 = false;
        experience = -1;
        comboCount2 = 0;
        gameLost = false;
        hasBackground = false;
        gameState = 5;
        if (levelIndex == 15) {
            saveProgress();
            // This adds 200 rather than capping. For example, 150 becomes 350, while 200 or more
            // is left unchanged.
            if (heroStats[1] < 200) {
                heroStats[1] += 200;
            }
        }
    }

    public final void run() {
        // MIDP constants: face 64 is proportional, style 0 is plain, size 8 is large. lineHeight
        // must be set before any layout code runs.
        uiFont = Font.getFont(64, 0, 8);
        lineHeight = (short)uiFont.getHeight();
        Thread.yield();
        loadStartImages();
        startGame();
        gameLoop();
    }

    // Writes the game progress to the "wudangs" record store
    private static void saveProgress() {
        // Only these levels set a checkpoint value. Any other level keeps the previous coinCount.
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
            // The record is 17 ints, 68 bytes, in this fixed order. Any loader must read the same
            // order.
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
        // If serializing threw, data is still null here, the write throws too and is swallowed, so
        // nothing is stored.
        try {
            RecordStore store;
            // The progress lives in record 1: it is overwritten when the store has records,
            // otherwise it is added.
            if ((store = RecordStore.openRecordStore("wudangs", true)).getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
                return;
            }
            store.addRecord(data, 0, data.length);
        } catch (Exception ignored) {
        }
    }

    // Writes the purchase state to the "wudangsmsgd" record store
    public static void saveStats() {
        byte[] data = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The record is five ints and one boolean, 21 bytes, in this order.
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
        // A negative index turns the blinking selection off and leaves arrowY as it was.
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
                // armorImage holds 15 px frames side by side, drawn 26 px up. Positions are world
                // coordinates shifted by the hero's view origin.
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
}
