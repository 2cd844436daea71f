// Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectGraphics (not on Maven Central):
// only the members the game uses. DirectUtils implements it on MIDP 2.0 Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;
    int FLIP_VERTICAL = 16384;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
