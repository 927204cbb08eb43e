public final class CrackDialog {
    static int mode = 0;
    // 0/1: prompt, 2: waiting for request, 3: success, 4: failure, 5: declined
    static int step = 0;
    static String[] messages = new String[] { 
        "Ph\u1ea3i tr\u1ea3 l\u1ec7 ph\u00ed cho m\u1ed7i tin nh\u1eafn \u0111\u1ec3 k\u00edch ho\u1ea1t t\u1ea5t c\u1ea3 c\u00e1c \u0111i\u1ec3m v\u00e0 c\u00f3 th\u1ec3 l\u01b0u c\u00e1c tr\u00f2 ch\u01a1i. ", 
        "L\u1ec7 ph\u00ed thanh to\u00e1n th\u00f4ng tin c\u00f3 th\u1ec3 thu \u0111\u01b0\u1ee3c 200 nh\u00e2n d\u00e2n t\u1ec7 ti\u1ec1n t\u1ec7 Tai Chi. ",
        "Ph\u00ed cho m\u1ed7i th\u00f4ng tin thanh to\u00e1n duy nh\u1ea5t \u0111\u1ec3 t\u0103ng l\u1ef1c l\u01b0\u1ee3ng t\u1ea5n c\u00f4ng .", 
        "Ph\u00ed cho m\u1ed7i th\u00f4ng tin thanh to\u00e1n ch\u1ec9 c\u00f3 th\u1ec3 n\u00e2ng cao kinh nghi\u1ec7m c\u1ee7a c\u00e1c gi\u00e1 tr\u1ecb .", 
        "Ph\u00ed cho m\u1ed7i th\u00f4ng tin thanh to\u00e1n ch\u1ec9 c\u00f3 th\u1ec3 t\u0103ng c\u01b0\u1eddng t\u1ea5n c\u00f4ng ph\u00e9p thu\u1eadt .", 
        "B\u1ea1n chi\u0309 c\u00f3 th\u1ec3 tr\u1ea3 cho m\u1ed7i s\u1ef1 s\u1ed1ng l\u1ea1i l\u1ec7 ph\u00ed nh\u1eafn tin v\u00e0 tr\u1edf v\u1ec1 tr\u1ea1ng th\u00e1i \u0111\u1ea7y \u0111\u1ee7 t\u1ea1i ch\u1ed7. ", 
        "B\u1ea1n ch\u1ec9 c\u00f3 th\u1ec3 tr\u1ea3 cho m\u1ed7i tin nh\u1eafn ph\u00ed \u0111\u1ec3 n\u00e2ng c\u1ea5p ngay l\u1eadp t\u1ee9c.C\u1ea7n g\u1eedi tin nh\u1eafn v\u0103n b\u1ea3n ph\u1ea7n, m\u1ed7i ph\u1ea7n, t\u1ed5ng s\u1ed1 \u0111\u00f4 la, c\u00e1c tr\u00f2 ch\u01a1i \u0111\u00e3 \u0111\u01b0\u1ee3c cracked mi\u1ec5n ph\u00ed"
    };

    public static void update() {
        switch (step) {
            case 0:
            case 1: {
                Dialog.drawMessage(GameCanvas.graphics, CrackDialog.messages[CrackDialog.mode], 16777215, 0, GameCanvas.screenHeight - 90 - 60 >> 1, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if (Dialog.isConfirmed()) {
                    Dialog.drawChoices(GameCanvas.graphics, "Co\u0301", "Kh\u00f4ng");
                } else {
                    return;
                }
                if (CrackDialog.step != 1) {
                    CrackDialog.step = 1;
                    return;
                }
                if (GameCanvas.hasKey(49184)) {
                    if (CrackDialog.mode == 1) {
                        new NetRequest().send(1, "10667766", "A01 P02" + "YOUR_APP_ID");
                        CrackDialog.step = 2;
                        Dialog.setActive(false);
                        return;
                    }
                    if (CrackDialog.mode == 0 && GameCanvas.coins < 400) {
                        new NetRequest().send(2, "10667766", "A01 P02" + "YOUR_APP_ID");
                        CrackDialog.step = 2;
                        Dialog.setActive(false);
                        return;
                    }
                    if (CrackDialog.mode == 5) {
                        new NetRequest().send(1, "10667766", "A01 P02" + "YOUR_APP_ID");
                        CrackDialog.step = 2;
                        Dialog.setActive(false);
                        return;
                    }
                    CrackDialog.step = 3;
                    Dialog.setActive(false);
                    return;
                }
                else {
                    if (GameCanvas.hasKey(65536)) {
                        CrackDialog.step = 5;
                        return;
                    }
                    return;
                }
            }
            case 2: {
                Dialog.drawMessage(GameCanvas.graphics, "Crack in ...", 16777215, 0, GameCanvas.screenHeight - 90 - 60 >> 1, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if (Dialog.isConfirmed()) {
                    if (!NetRequest.isPending()) {
                        Dialog.setActive(false);
                        if (NetRequest.getStatus() == 0) {
                            CrackDialog.step = 3;
                        }
                        else {
                            CrackDialog.step = 4;
                        }
                    }
                    return;
                }
                return;
            }
            case 3: {
                Dialog.drawMessage(GameCanvas.graphics, "Cracking th\u00e0nh c\u00f4ng!", 16777215, 0, GameCanvas.screenHeight - 90 - 60 >> 1, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if (Dialog.isConfirmed()) {
                    if (CrackDialog.mode == 0) {
                        GameCanvas.dialogActive = false;
                        GameCanvas.chooseActive = true;
                        final int coins = GameCanvas.coins - 400;
                        GameCanvas.coins = coins;
                        GameCanvas.gameState = 7;
                        GameCanvas.coins2 = 100;
                    }
                    else if (CrackDialog.mode == 5) {
                        Hero.heroes[0].setState(0, 1);
                        GameCanvas.heroStats[3] = GameCanvas.heroStats[4];
                        GameCanvas.heroStats[5] = GameCanvas.heroStats[6];
                        GameCanvas.dialogActive = false;
                        GameCanvas.gameState = 7;
                        GameCanvas.gameLost = false;
                    }
                    else {
                        GameCanvas.gameState = 26;
                        GameCanvas.lastKey = 0;
                        GameCanvas.dialogActive = false;
                    }
                    GameCanvas.saveStats();
                    break;
                }
                return;
            }
            case 4: {
                Dialog.drawMessage(GameCanvas.graphics, "Crack kh\u00f4ng th\u00e0nh c\u00f4ng!", 16777215, 0, GameCanvas.screenHeight - 90 - 60 >> 1, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if (Dialog.isConfirmed()) {
                    break;
                }
                return;
            }
            case 5: {
                if (Dialog.isConfirmed()) {
                    switch (CrackDialog.mode) {
                        case 0:
                        case 6: {
                            GameCanvas.enterGameState();
                            GameCanvas.dialogActive = false;
                            CrackDialog.step = 0;
                            Dialog.setActive(false);
                            return;
                        }
                        case 2:
                        case 3:
                        case 1:
                        case 5: {
                            GameCanvas.dialogActive = false;
                            GameCanvas.gameState = 26;
                            CrackDialog.step = 0;
                            Dialog.setActive(false);
                            return;
                        }
                        case 4: {
                            GameCanvas.dialogActive = false;
                            GameCanvas.gameState = 7;
                            CrackDialog.step = 0;
                            Dialog.setActive(false);
                            return;
                        }
                        default: {
                            CrackDialog.step = 0;
                            Dialog.setActive(false);
                            return;
                        }
                    }
                }
                else {
                    return;
                }
            }
            default: {
                return;
            }
        }
        CrackDialog.step = 0;
        Dialog.setActive(false);
    }
}
