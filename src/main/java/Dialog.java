import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The message box of CrackDialog and the shop: a box whose text is typed out over some frames,
 * and the two soft-key labels under it.
 */
public final class Dialog {
    private static boolean active;
    private static String text;
    // How many characters of text are shown so far.
    private static int shown;
    // How many frames the whole text has stood; about a second (the game loop's 70 ms frames)
    // before it counts as read.
    private static int held;
    private static final int HOLD_FRAMES = 14;

    public static void drawMessage(Graphics g, String message, int color, int x, int y, int w, int h) {
        if (!active || !message.equals(text)) {
            active = true;
            text = message;
            shown = 0;
            held = 0;
        }
        if (shown < text.length()) {
            shown = Math.min(text.length(), shown + 3);
        } else {
            held++;
        }
        g.setFont(GameCanvas.uiFont);
        Font font = g.getFont();
        int lineHeight = font.getHeight();
        Vector lines = wrap(font, text, w - 12);
        int boxHeight = Math.min(h - y, lines.size() * lineHeight + 12);
        g.setClip(x, y, w, boxHeight);
        g.setColor(0x000040);
        g.fillRect(x, y, w, boxHeight);
        g.setColor(0xffffff);
        g.drawRect(x + 1, y + 1, w - 3, boxHeight - 3);
        g.setColor(color);
        int left = shown;
        for (int i = 0; i < lines.size() && left > 0; i++) {
            String line = (String) lines.elementAt(i);
            g.drawString(line.substring(0, Math.min(left, line.length())), x + 6, y + 6 + i * lineHeight,
                    Graphics.TOP | Graphics.LEFT);
            left -= line.length();
        }
    }

    // True once the whole text has stood HOLD_FRAMES frames, until setActive(false) closes the box.
    public static boolean isConfirmed() {
        return active && held >= HOLD_FRAMES;
    }

    public static void drawChoices(Graphics g, String left, String right) {
        int bottom = GameCanvas.screenHeight - 1;
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setFont(GameCanvas.uiFont);
        g.setColor(0xffffff);
        g.drawString(left, 3, bottom, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(right, GameCanvas.screenWidth - 3, bottom, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public static void setActive(boolean on) {
        active = on;
        if (!on) {
            text = null;
            shown = 0;
            held = 0;
        }
    }

    // Splits the text after spaces into lines no wider than width, at least one word a line.
    private static Vector wrap(Font font, String s, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (start < s.length()) {
            int end = s.indexOf(' ', start) + 1;
            if (end <= 0) {
                end = s.length();
            }
            while (end < s.length()) {
                int space = s.indexOf(' ', end);
                int stop = space < 0 ? s.length() : space + 1;
                if (font.stringWidth(s.substring(start, stop).trim()) > width) {
                    break;
                }
                end = stop;
            }
            lines.addElement(s.substring(start, end));
            start = end;
        }
        return lines;
    }
}
