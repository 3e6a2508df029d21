/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: draws an image
 * flipped and rotated (Nokia manipulation codes, rotations counter-clockwise) through MIDP's
 * Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform(manipulation), x, y, anchor);
    }

    // A vertical flip is a horizontal flip turned by 180 degrees. Nokia turns counter-clockwise
    // and flips after turning; MIDP mirrors first and turns clockwise.
    private static int transform(int manipulation) {
        boolean flipV = (manipulation & FLIP_VERTICAL) != 0;
        boolean mirror = flipV != ((manipulation & FLIP_HORIZONTAL) != 0);
        int rotation = manipulation & 0x1FF;
        int clockwise = ((mirror ? rotation : 360 - rotation) + (flipV ? 180 : 0)) % 360;
        switch (clockwise) {
            case 90: return mirror ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT90;
            case 180: return mirror ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
            case 270: return mirror ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT270;
            default: return mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        }
    }
}
