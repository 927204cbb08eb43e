import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable {
    int tickCount;
    int phase;
    public static boolean isFlashing;
    public static int combo2;
    int[] cellScores;
    int[] attributes;
    String[] labels;
    public static String[] menuLabels2;
    public static String[] hintTexts;
    String[] dialogueLines;
    static int lastSelection;
    static int starCount;
    static int effectPhase;
    static int battleState;
    static boolean effectLeft;
    static boolean effectRight;
    static int dialogueType;
    static boolean screenTransition;
    public static boolean blinkEnabled;
    byte comboCount;
    int[] buttonStates;
    static int energy;
    final int[][] levelThresholds;
    static int[] hpLevels;
    final int[] itemCounts;
    int frame;
    byte menuLayer;
    public static int fontOffset;
    static boolean chooseActive;
    static boolean exitRequested;
    public static int coins;
    byte direction;
    Image bgImage;
    Image frameImageAlt;
    public static boolean cheatEnabled;
    static boolean panelVisible;
    int dialogueTimer;
    String[] messageLines;
    public static int coinCount;
    public static int gameMode;
    static int chainCount;
    public static int experience;
    public static int battleCount;
    public static int chapter;
    static byte dialogState;
    public static ByteArrayInputStream[] soundClips;
    public static DirectGraphics directGraphics2;
    public static int attackBoost;
    public static int expBoost;
    public static int magicBoost;
    public static Graphics graphics;
    public static Graphics bufferGraphics;
    public static int levelIndex;
    public static int effectTimer;
    static int screenHeight;
    int hitCount;
    int blinkFrame;
    static int arrowY;
    public String[] characterNames;
    static String[] backLabels;
    public static int[] progressBars;
    public static int coins2;
    static int chapter2;
    static int comboCount2;
    public static Player[] audioPlayers;
    public static Image iconImage;
    static boolean gameLost;
    public static boolean menuVisible;
    public static boolean eventBusy;
    public static Image backImage;
    public static Image buttonImage;
    public static Image panelImage;
    public static byte[] saveData;
    public static byte lastMenuResult;
    public static byte[] emptyBuffer;
    public static byte[][] soundData;
    public static byte[][] mapBytes;
    public static int dialogTimer;
    public static Image chooseImage;
    public static Image heartImage;
    public static Image coinImage;
    public static Image doorImage;
    public static Image fireImage;
    public static Image auraImage;
    public static Image goImage;
    public static Image go2Image;
    public static Image archerImage;
    public static Image cursorImage;
    public static int mapHeightPx;
    public static int mapPixelWidth;
    public static short lineHeight;
    public static int gameState;
    public static int combo;
    public static int attackPower;
    public static int cooldown;
    public static int keyUpMask;
    public static int pressedKeys;
    public static int[] soundSizes;
    public static int menuFrame;
    public static int[] currentTable;
    public static int menuCursor;
    public static int deathCount;
    public static int[][] cellStates;
    public static int[] mapWidths;
    public static int[] colWidths;
    public static int tileHeight;
    public static int[] pathNodes;
    public static int tileWidth;
    public static Image actorSprite;
    public static Image backgroundImage;
    public static Image mapBuffer;
    public Image coolImage;
    public Image cool2Image;
    public static Image dialogImage;
    public static Image dialogFrame;
    public static Image[][] tileImages;
    public static Image backImage2;
    public static Image[] animFrames2;
    public static Image ceoImage;
    public static Image npcImageAlt;
    public static Image pointerImage;
    public static Image pointerImage2;
    public static Image effectImage;
    public static Image effectImageAlt;
    public static int[] heroStats;
    public static Image itemIcon;
    public static Image itemIconAlt;
    public static Image cursorImage2;
    public static Image itemIconThree;
    public static Image itemIconFour;
    static int dialogId;
    public static int dialogMode;
    public static Image doorImage2;
    public static Image doorImageAlt;
    public static boolean canSave;
    public static Image keyImage;
    public static Image masterImage;
    public static Image guardImage;
    public static Image guardImage2;
    public static Image digitImage;
    public static Image arrowImage2;
    public static Image miscImageSeven;
    public static String[] mimeTypes;
    public static Image ironHeadMonkImage;
    public static Image textImage;
    public static Image listImage;
    public static Image heroImage;
    public static Image heroImage2;
    public static int cursorX;
    public static int cursorY;
    public static int menuCursor2;
    public static int[] cheatItems;
    public static String soundStatus;
    static int screenWidth;

    private void updateMainMenu() {
        setClipRect(0, 0, screenWidth, screenHeight);
        if (menuLayer == 0) {
            // The cursor sprite is a strip of three 22-pixel cells. The clip shows one cell,
            // stepped every 5 frames by shifting the image left 22 or 44. When frame reaches 15 it
            // wraps to 0 and is incremented to 1 in the same call.
            if (frame % 20 < 5) {
                graphics.drawImage(animFrames2[0], 0, 0, 20);
                graphics.setClip(cursorX, cursorY, 22, 54);
                graphics.drawImage(cursorImage2, cursorX, cursorY, 0);
            } else if (frame % 20 < 10) {
                graphics.drawImage(animFrames2[0], 0, 0, 20);
                graphics.setClip(cursorX, cursorY, 22, 54);
                graphics.drawImage(cursorImage2, cursorX - 22, cursorY, 0);
            } else if (frame % 20 < 15) {
                graphics.drawImage(animFrames2[0], 0, 0, 20);
                graphics.setClip(cursorX, cursorY, 22, 54);
                graphics.drawImage(cursorImage2, cursorX - 44, cursorY, 0);
            } else {
                frame = 0;
            }
            frame++;
            drawOutlinedText(new StringBuffer().append("< ").append(characterNames[menuCursor]).append(" >").toString(), -1, screenHeight - 34, 16777215, 0);
            if (hasKey(5140)) {
                menuCursor--;
                // The choice wraps within 1..6, so characterNames[0] is never shown here.
                if (menuCursor < 1) menuCursor = 6;
            } else if (hasKey(10560)) {
                menuCursor++;
                if (menuCursor > 6) menuCursor = 1;
            } else if (hasKey(49184)) {
                // resetGame runs before loadGame so fields the save does not hold, such as
                // levelIndex, start from defaults. resetGame leaves the loadSettings fields alone,
                // so the two may run in either order.
                switch (menuCursor) {
                    case 1:
                        resetGame();
                        loadSettings();
                        gameState = loadGame()? 18 : 10;
                        break;
                    case 2:
                        loadSettings();
                        resetGame();
                        if (loadGame()) gameState = 22;
                        else {
                            // A failed loadGame may have overwritten some stats before throwing,
                            // so defaults are set again.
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

    private void updateOverlay() {
        // menuFrame is set to -1 to request a repaint. The increment here brings it to 0, the
        // block below redraws the whole scene, and the second increment stops that redraw
        // repeating on the next call.
        menuFrame++;
        soundStatus = menuVisible ? ": M\u1edf" : ": \u0110\u00f3ng";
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
            if (!gameLost) drawHudLabels("X\u00e1c nh\u1eadn", (String) null);
            else drawHudLabels("\u9000\u51fa", "Ch\u1ed7 Ph\u1ee5c sinh");
            menuFrame++;
        }
        if (!gameLost) {
            // The clip is a band 2*hitCount tall centred on the screen's middle row, so the panel
            // grows up and down at once. With hitCount 20 and screenHeight 208 the band runs from
            // y 84 to 124.
            setClipRect(graphics, 0, (screenHeight >> 1) - hitCount, screenWidth, hitCount << 1);
            drawStatLines(screenWidth >> 1, screenHeight >> 1);
            drawSelectedStat(screenHeight >> 1);
            // the panel opens (direction 0) or closes (direction 1) by 4 pixels a frame
            if (direction == 0) {
                // Target half-height is half of (backLabels.length + 1) lines. With lineHeight 16
                // and 4 labels that is 40, reached in 10 frames of +4. Returning here keeps input
                // ignored until the panel is fully open.
                if (hitCount < (lineHeight * (backLabels.length + 1)) / 2) {
                    hitCount = (hitCount + 4);
                    return;
                }
            } else if (direction != 1) {
            } else if (hitCount > 0) {hitCount = (hitCount - 4);
                menuFrame = -1; return;}

            updateMenuSelection();
            // Selections 1, 2, 4, 5 and 36 first close the panel. While closing, this method
            // returns early. Once hitCount is back at 0 the same experience value falls through to
            // the handleKey call below.
            if (hitCount != 0 && chainCount > 0 && (experience ==  1 || experience == 2 || experience == 4 || experience == 5 || experience == 36)) {
                direction = 1;
                return;
            }
            // Clearing chainCount makes the pending selection run once. Resetting direction lets
            // the next open animate from the start.
            if (chainCount > 0) {handleKey(experience); menuFrame = -1; chainCount = 0; direction = 0; }
        } else {if (exitRequested) CrackDialog.update();
        else if (isBackPressed()) {
            exitRequested = true;
            CrackDialog.mode = 5;
        } else if (isFirePressed()) {
            enterGameState(); }
        }

    }

    private int loadLevelData() {
        try {
            InputStream resourceAsStream;
            // total starts at 2 for the count short and then adds each block's bytes. On failure 0
            // is returned and Hero.dataBlocks may be only partly filled.
            int count = readShort2(resourceAsStream = getClass().getResourceAsStream("/a.bin"));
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
     * Each image is created only while still null, so stages may overlap and be repeated cheaply.
     * The first failing createImage ends the stage, leaving later images of that stage null.
     */
    private void loadImages(int loadingStage) {
        try {
            switch (loadingStage) {
                case 0:
                    if (dialogImage == null) {
                        dialogImage = Image.createImage("/dalog.png");
                    }
                    if (pointerImage2 == null) {
                        pointerImage2 = Image.createImage("/jiantou2.png");
                    }
                    break;
                case 1:
                    if (bgImage == null) {
                        bgImage = Image.createImage("/lvbackback.png");
                    }
                    if (frameImageAlt == null) {
                        frameImageAlt = Image.createImage("/lvpro.png");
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
                    if (pointerImage == null) {
                        pointerImage = Image.createImage("/jiantou.png");
                    }
                    break;
                case 7:
                    for (int idx = 0; idx < 4; idx++) {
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
                    mapHeightPx = ((screenHeight - 16) + (tileHeight << 1)) & ~(tileHeight - 1);
                    mapBuffer = Image.createImage(mapPixelWidth, mapHeightPx);
                    for (int idx = 0; idx < 4; idx++) {
                        // This stage needs stage 7's tileImages and the tile sizes from
                        // loadSpriteSheet. If either is missing, the exception is swallowed after
                        // mapBuffer exists but before bufferGraphics is set. cellStates gets the
                        // number of tiles per row of each tileset image.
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
     * Music loads last and only if every image above loaded, since any exception skips the rest.
     */
    private static void loadStartImages() {
        try {
            backgroundImage = Image.createImage("/bbox.png");
            backImage2 = Image.createImage("/red.png");
            cursorImage2 = Image.createImage("/logozj.png");
            itemIconAlt = Image.createImage("/logoyazi.png");
            dialogFrame = Image.createImage("/king86.png");
            if (animFrames2[0] == null) {
                loadImage(0, "/splash.png");
            }
            loadMusicPlayers("/s.mid");
        } catch (Exception e) {
        }
    }

    private static void loadMusicData(String path) {
        try {
            DataInputStream stream;
            // The resource starts with a signed big-endian short byte count, so at most 32767
            // bytes. A negative count throws and is swallowed, leaving emptyBuffer unchanged.
            short readShort2;
            emptyBuffer = new byte[readShort2 = (stream =
                    new DataInputStream(path.getClass().getResourceAsStream(path)))
                    .readShort()];
            for (short idx = 0; idx < readShort2; idx++) {
                emptyBuffer[idx] = (stream.readByte());
            }
            return;
        } catch (Exception e) {
        }
    }

    private static void loadMusicPlayers(String musicFile) {
        Exception ex;
        try {
            // All clips are read back to back from the one resource, in audioPlayers order. A
            // failure stops the loop; players made before it stay realized.
            InputStream resourceAsStream = "a".getClass().getResourceAsStream(musicFile);
            for (int idx = 0; idx < audioPlayers.length; idx++) {
                // soundSizes holds pairs of (byte length, mime type index)
                int len = soundSizes[idx << 1];
                soundData[idx] = new byte[len];
                resourceAsStream.read(soundData[idx], 0, len);
                if (soundData[idx] != null) {
                    soundClips[idx] = new ByteArrayInputStream(soundData[idx]);
                    // saveData[idx] keeps the mime-type index of clip idx.
                    saveData[idx] = (byte) soundSizes[idx * 2 + 1];
                    audioPlayers[idx] = Manager.createPlayer(soundClips[idx], mimeTypes[saveData[idx]]);
                    audioPlayers[idx].realize();
                }
            }
            System.gc();
        } catch (Exception ex2) {
            ex = ex2;
            ex.printStackTrace();
            return;
        }
    }

    private int loadSpriteSheet(String filepath) {
        int size;
        size = 0;

        try {
            InputStream resourceAsStream = getClass().getResourceAsStream(filepath);
            mapBytes = new byte[1][];
            mapWidths = new int[1];
            colWidths = new int[1];
            pathNodes = new int[1];
            for (int idx = 0; idx < 1; idx++) {
                mapWidths[0] = (readShort2(resourceAsStream));
                colWidths[0] = (readShort2(resourceAsStream));
                tileWidth = (readShort2(resourceAsStream));
                tileHeight = (readShort2(resourceAsStream));
                // The body holds rows * cols * 2 bytes twice over. With 20 by 15 cells byteCount
                // is 600 and totalBytes 1200. pathNodes[0] keeps the size of one half.
                int byteCount;
                int totalBytes = (byteCount =
                        colWidths[0] * mapWidths[0] * 2) * 2;
                pathNodes[0] = byteCount;
                mapBytes[0] = new byte[totalBytes];
                // The size covers the 8-byte header of four shorts plus the body bytes read. -1
                // means failure.
                size = 8 + readFully(resourceAsStream, mapBytes[0], 0, totalBytes);
            }
            resourceAsStream.close();
            return size;
        } catch (Exception ex2) {
            System.out.println("err");
            return -1;
        }
    }

    private static boolean isMusicReady() {
        // The loop body runs once and checks only the first player.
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
     * effectTimer and effectPhase are shared by both sides. Phases 1, 3 and 5 show the image and 2
     * and 4 hide it, ending at a total of 61 ticks. Phase 0 draws nothing and the timer does not
     * move, so a run starts by setting effectPhase to 1. With both flags set, the timer advances
     * twice per frame.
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
     * With gameMode above 1 the cursor is player-driven. Otherwise the last table entry is taken
     * as the choice at once. Only gameMode 0 runs it immediately; gameMode 1 leaves it pending for
     * updateOverlay.
     */
    private void updateMenuSelection() {
        if (gameMode > 1) {
            if ((pressedKeys & 5140) != 0) {
                // The cursor stays in 1..length-3 and skips entries with bit 131072 set. At least
                // one entry in that range must lack the bit, or this loop never ends.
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
            if (((pressedKeys & 16416) != 0 || (pressedKeys & 32768) != 0) && gameMode > 1) {
                experience = currentTable[menuCursor];
                // chainCount above 0 marks a selection that updateOverlay has not yet handled.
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

    public final void keyPressed(int keyCode) {
        // While cooldown is positive, presses and repeats are ignored. Otherwise the new key's
        // mask replaces attackPower rather than adding to it.
        if (cooldown <= 0) {
            attackPower = keyCodeToMask(keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
        int mask = keyCodeToMask(keyCode);
        // A released key in the combo mask is cleared from attackPower at once. Any other release
        // is remembered in keyUpMask.
        if ((combo & mask) != 0) {
            attackPower &= mask ^ -1;
        } else keyUpMask |= mask;
    }

    public final void keyRepeated(int keyCode) {
        if (cooldown <= 0) {
            attackPower = keyCodeToMask(keyCode);
        }
    }

    /**
     * Record 1 holds 17 ints (68 bytes): coinCount, menuCursor2, 8 heroStats, 6 progressBars,
     * energy. The store is created empty if absent, which returns false. A short record throws
     * midway and leaves the fields read so far overwritten.
     */
    private static boolean loadGame() {
        Object placeholder = null;
        try {
            RecordStore store;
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
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Record 1 holds three ints, a boolean, then two ints (21 bytes). A read failure part way
     * leaves the earlier fields updated.
     */
    private static boolean loadSettings() {
        Object placeholder = null;
        try {
            RecordStore store;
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

    private void advanceChapter() {
        // drawIcon runs before the limit test, even on the last chapter. chapter never goes past
        // 24.
        drawIcon(chapter + 1);
        if (chapter >= 24) {
            selectTable(5, 1);
            resetSceneState(10);
            gameState = 8;
            menuFrame = 0;
            deathCount = 0;
            battleCount = 0;
        } else {
            chapter++;
        }
    }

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
        // Only progressBars 0..3 are reset; entries 4 and 5, which loadGame also fills, keep
        // earlier values.
        for (int idx = 0; idx < 4; idx++) {
            progressBars[idx] = 1;
        }
        heroStats[5] = 100;
        comboCount2 = 0;
        lastMenuResult = (byte) -1;
        chapter2 = 0;
        lastSelection = 0;
        eventBusy = false;
        blinkEnabled = false;
        blinkFrame = 0;
        arrowY = 0;
        dialogState = (byte) 0;
        cheatEnabled = false;
        for (int idx = 0; idx < 5; idx++) {
            buttonStates[idx] = 0;
            hpLevels[idx] = 1;
        }
        energy = 0;
        battleState = 0;
    }

    private static void updateEvents() {
        // dialogMode must be nonzero. One actor from 11 + dialogId to 15 + dialogId wakes every
        // dialogMode ticks. With dialogMode 30 they appear at ticks 30, 60, 90, 120 and 150. A
        // cheatItems flag already at 1 keeps that actor from being triggered again.
        if (canSave) {
            dialogTimer++;
            if (dialogTimer / dialogMode == 1) {
                if (cheatItems[0] == 0) {
                    Hero.actors[11 + dialogId].setState(2, 1);
                    cheatItems[0] = 1;
                    Hero.actors[11 + dialogId].setActive(true);
                }
            } else if (dialogTimer / dialogMode == 2) {
                if (cheatItems[1] == 0) {
                    Hero.actors[12 + dialogId].setState(2, 1);
                    cheatItems[1] = 1;
                    Hero.actors[12 + dialogId].setActive(true);
                }
            } else if (dialogTimer / dialogMode == 3) {
                if (cheatItems[2] == 0) {
                    Hero.actors[13 + dialogId].setState(2, 1);
                    cheatItems[2] = 1;
                    Hero.actors[13 + dialogId].setActive(true);
                }
            } else if (dialogTimer / dialogMode == 4) {
                if (cheatItems[3] == 0) {
                    Hero.actors[14 + dialogId].setState(2, 1);
                    cheatItems[3] = 1;
                    Hero.actors[14 + dialogId].setActive(true);
                }
            } else if (dialogTimer / dialogMode == 5 && cheatItems[4] == 0) {
                Hero.actors[15 + dialogId].setState(2, 1);
                cheatItems[4] = 1;
                Hero.actors[15 + dialogId].setActive(true);
                // After the fifth actor the sequence stops and the timer is reset for the next
                // run.
                canSave = false;
                dialogTimer = 0;
            }
        }
    }

}
