import java.io.InputStream;
import javax.microedition.lcdui.Image;

/**
 * One actor type of /a.bin: its sprite sheet, its frame size and the frame count of each
 * animation row. Frame f of row r sits at (f * frameWidth, r * frameHeight) in the sheet.
 */
public final class DataBlock {
    Image image;
    int frameWidth;
    int frameHeight;
    int[] frameCounts;

    // Reads: the sheet's number (a byte), frame width and height (shorts), the row count (a
    // byte) and each row's frame count (a byte each). Returns the bytes read.
    public int load(InputStream in) throws Exception {
        image = sheet(GameCanvas.readByte(in));
        frameWidth = GameCanvas.readShort(in);
        frameHeight = GameCanvas.readShort(in);
        frameCounts = new int[GameCanvas.readByte(in)];
        for (int i = 0; i < frameCounts.length; i++) {
            frameCounts[i] = GameCanvas.readByte(in);
        }
        return 6 + frameCounts.length;
    }

    // The sheets that GameCanvas.loadImages fills, by their number in /a.bin.
    private static Image sheet(int index) {
        switch (index) {
            case 0:
                return GameCanvas.heroImage;
            case 1:
                return GameCanvas.heartImage;
            case 2:
                return GameCanvas.masterImage;
            default:
                return GameCanvas.guardImage;
        }
    }
}
