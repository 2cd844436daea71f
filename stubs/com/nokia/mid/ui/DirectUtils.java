// Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectUtils (not on Maven Central):
// getDirectGraphics wraps a MIDP 2.0 Graphics; flips are drawn with Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                boolean h = (manipulation & FLIP_HORIZONTAL) != 0;
                boolean v = (manipulation & FLIP_VERTICAL) != 0;
                if (!h && !v) {
                    g.drawImage(img, x, y, anchor);
                    return;
                }
                int t = h && v ? Sprite.TRANS_ROT180 : h ? Sprite.TRANS_MIRROR : Sprite.TRANS_MIRROR_ROT180;
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), t, x, y, anchor);
            }
        };
    }
}
