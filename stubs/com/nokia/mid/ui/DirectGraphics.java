// Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves: only the
// member the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    /** manipulation: 0, 180 (rotate), 0x2000 (flip horizontal) or 0x4000 (flip vertical). */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
