import com.nokia.mid.ui.DirectGraphics;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/*
 * Shared state and helpers of the game screens: drawing on the 240x320 buffer, keys, small
 * maths, plain-text resources and the record store.
 */
public abstract class BaseScreen
{
    // ---- shared state ----
    byte selectedIndex;
    byte scrollTop;
    byte categoryIndex;
    byte subCursor;
    byte category;
    byte detailPage;
    String[] optionLabels;
    byte tradeType;
    byte[] savedIndexes = new byte[3];
    byte[] savedScrolls = new byte[3];
    int waitTicks;
    String hintText;
    // shared read cursor of the resource readers
    int readPos;
    byte[] effectState = new byte[4];
    byte selectedPet;
    byte maxEnemyLevel;
    Fonts fonts;
    // [0] capture ball, [1] item icon sheet, [2] UI icon sheet (loaded by the first BattleScreen)
    static Image[] ballImages;
    byte[] recordBuffer;
    byte[] tempBuffer;
    Graphics graphics;
    DirectGraphics directGraphics;
    byte firstItem;
    int expGain;
    int turnCounter;
    StringBuffer[] messageLines;
    Image[] markerImages;
    int[] markerFrames;

    // ---- helper state ----
    static final int CELL = 16;
    // cells per row of the item sheet and of the UI sheet, set by countSheetColumns
    static int itemColumns;
    static int uiColumns;
    static final int LINE_HEIGHT = 18;
    // text colours by palette index; index -1 (or any unknown index) gives DEFAULT_COLOR
    static final int DEFAULT_COLOR = 0x202020;
    static final int[] PALETTE = {
        0x202020, // 0 normal
        0xB02000, // 1 selected row
        0x1E5A28, // 2 secondary
        0x3C2A14, // 3 unselected row
        0x7A7068, // 4 inactive tab
        0x8B1A1A, // 5 plate title
        0x000000, // 6
        0xD04800, // 7 active tab
        0x000000, // 8
        0x1E3C8C, // 9 secondary
        0x9A948C  // 10 disabled
    };
    private static final Random RANDOM = new Random();
    private static final String SAVE_STORE = "save";
    private RecordStore store;
    // start of the line found by the last nextLine call
    private int lineStart;
    private String tickerText;
    private int tickerX;

    // ================= boxes and lines =================

    /** Framed panel: style 0 plate, 1 outer frame, 2 dialog. */
    public final void drawBox(int x, int y, int w, int h, int style)
    {
        if (style == 1) {
            rect(x, y, w, h, 0xC9A86A, 0x3A2410);
            outline(x + 2, y + 2, w - 4, h - 4, 0xF0D8A0);
        } else if (style == 2) {
            rect(x, y, w, h, 0xFFF8E8, 0x2A4A8A);
            outline(x + 2, y + 2, w - 4, h - 4, 0x7A9AD0);
        } else {
            rect(x, y, w, h, 0xF2E2B8, 0x6B4A24);
            outline(x + 1, y + 1, w - 2, h - 2, 0xFFF6DC);
        }
    }

    /** Inner box: style 0 row/box, 1 selected row, 5 small value box. */
    public final void drawCell(int x, int y, int w, int h, int style)
    {
        if (style == 1) {
            rect(x, y, w, h, 0xFFE27A, 0xD07A10);
        } else if (style == 5) {
            rect(x, y, w, h, 0x303030, 0xE0E0E0);
        } else {
            rect(x, y, w, h, 0xFBF3DC, 0xB89A64);
        }
    }

    /** Decorative double outline: mode 0 has y as the bottom edge, modes 1 and 2 run from y down. */
    public final void drawBorder(int x, int y, int w, int h, int mode)
    {
        int top = mode == 0 ? y - h : y;
        outline(x, top, w, h, 0x6B4A24);
        outline(x + 2, top + 2, w - 4, h - 4, 0xC8A064);
    }

    public final void fillBox(int rgb, int x, int y, int w, int h)
    {
        graphics.setColor(rgb);
        graphics.fillRect(x, y, w, h);
    }

    public final void drawColorLine(int rgb, int x1, int y1, int x2, int y2)
    {
        graphics.setColor(rgb);
        graphics.drawLine(x1, y1, x2, y2);
    }

    public final void clearScreen()
    {
        fillBox(0x2B2118, 0, 0, 240, 320);
    }

    private void rect(int x, int y, int w, int h, int fill, int border)
    {
        fillBox(fill, x, y, w, h);
        outline(x, y, w, h, border);
    }

    private void outline(int x, int y, int w, int h, int rgb)
    {
        if (w < 1 || h < 1) {
            return;
        }
        graphics.setColor(rgb);
        graphics.drawRect(x, y, w - 1, h - 1);
    }

    // ================= images =================

    public final void drawImage(Image img, int x, int y, int anchor)
    {
        if (img != null) {
            graphics.drawImage(img, x, y, imageAnchor(anchor));
        }
    }

    public final void drawImage(Image img, int x, int y, int anchor, int manipulation)
    {
        if (img == null) {
            return;
        }
        if (directGraphics != null) {
            directGraphics.drawImage(img, x, y, imageAnchor(anchor), manipulation);
        } else {
            graphics.drawImage(img, x, y, imageAnchor(anchor));
        }
    }

    /** Counts the 16x16 cells per row of the item sheet and the UI sheet. */
    public final void countSheetColumns()
    {
        itemColumns = ballImages[1] == null ? 0 : ballImages[1].getWidth() / CELL;
        uiColumns = ballImages[2] == null ? 0 : ballImages[2].getWidth() / CELL;
    }

    /** Draws cell id of the UI icon sheet. */
    public final void drawIcon(int id, int x, int y, int anchor, int transform, Graphics g)
    {
        drawSheetCell(ballImages == null ? null : ballImages[2], uiColumns, id, x, y, anchor, transform, g);
    }

    /** Draws cell id of the item icon sheet. */
    public final void drawIcon(int id, int x, int y, int anchor, Graphics g)
    {
        drawSheetCell(ballImages == null ? null : ballImages[1], itemColumns, id, x, y, anchor, Sprite.TRANS_NONE, g);
    }

    private void drawSheetCell(Image sheet, int columns, int id, int x, int y, int anchor, int transform, Graphics g)
    {
        if (sheet == null || columns <= 0 || id < 0) {
            return;
        }
        int sx = id % columns * CELL;
        int sy = id / columns * CELL;
        if (sy + CELL > sheet.getHeight()) {
            return;
        }
        (g == null ? graphics : g).drawRegion(sheet, sx, sy, CELL, CELL, transform, x, y, imageAnchor(anchor));
    }

    /**
     * Draws frame `frame` of a sprite sheet. modules[m] = {sheetX, sheetY, w, h};
     * frames[frame] = parts {module, dx, dy} relative to (x, y). flip != 0 mirrors around x.
     */
    public final void drawFrame(Graphics g, Image sheet, short[][] modules, short[][][] frames, int frame, int x, int y, int flip)
    {
        if (sheet == null || modules == null || frames == null || frame < 0 || frame >= frames.length || frames[frame] == null) {
            return;
        }
        short[][] parts = frames[frame];
        for (int i = 0; i < parts.length; i++) {
            short[] p = parts[i];
            if (p == null || p.length < 3 || p[0] < 0 || p[0] >= modules.length || modules[p[0]].length < 4) {
                continue;
            }
            short[] m = modules[p[0]];
            drawPart(g, sheet, m[0], m[1], m[2], m[3], p[1], p[2], x, y, flip);
        }
    }

    /** Same as drawFrame with byte tables; module coordinates are read unsigned (0..255). */
    public final void drawNpcFrame(Graphics g, Image sheet, byte[][] modules, byte[][][] frames, int frame, int x, int y, int flip)
    {
        if (sheet == null || modules == null || frames == null || frame < 0 || frame >= frames.length || frames[frame] == null) {
            return;
        }
        byte[][] parts = frames[frame];
        for (int i = 0; i < parts.length; i++) {
            byte[] p = parts[i];
            if (p == null || p.length < 3 || p[0] < 0 || p[0] >= modules.length || modules[p[0]].length < 4) {
                continue;
            }
            byte[] m = modules[p[0]];
            drawPart(g, sheet, m[0] & 0xFF, m[1] & 0xFF, m[2] & 0xFF, m[3] & 0xFF, p[1], p[2], x, y, flip);
        }
    }

    private void drawPart(Graphics g, Image sheet, int sx, int sy, int w, int h, int dx, int dy, int x, int y, int flip)
    {
        if (w <= 0 || h <= 0 || sx + w > sheet.getWidth() || sy + h > sheet.getHeight()) {
            return;
        }
        int transform = Sprite.TRANS_NONE;
        if (flip != 0) {
            transform = Sprite.TRANS_MIRROR;
            dx = -dx - w;
        }
        (g == null ? graphics : g).drawRegion(sheet, sx, sy, w, h, transform, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
    }

    private static int imageAnchor(int anchor)
    {
        return anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor;
    }

    // ================= text =================

    static int color(int index)
    {
        return index >= 0 && index < PALETTE.length ? PALETTE[index] : DEFAULT_COLOR;
    }

    public int textWidth(String s)
    {
        return s == null ? 0 : Fonts.font.stringWidth(s);
    }

    private static int fontHeight()
    {
        return Fonts.font.getHeight();
    }

    /** Draws s in an RGB colour; VCENTER is turned into TOP, and a missing axis defaults to TOP/LEFT. */
    private void text(String s, int x, int y, int anchor, int rgb)
    {
        if (s == null) {
            return;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
            y -= fontHeight() >> 1;
        }
        if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
            anchor |= Graphics.LEFT;
        }
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        graphics.setFont(Fonts.font);
        graphics.setColor(rgb);
        graphics.drawString(s, x, y, anchor);
    }

    /** Text in palette colour `color`; effect 0 is plain (no other effect is used). */
    public final void drawText(String s, int x, int y, int anchor, int color, int effect)
    {
        text(s, x, y, anchor, color(color));
    }

    public final void drawText(String s, int x, int y, int anchor, int color)
    {
        drawText(s, x, y, anchor, color, 0);
    }

    /** align 0: x is the left edge, 1: x is the right edge; style 0 plain, 1 gain/damage, 2 critical. */
    public final void drawNumber(String s, int x, int y, int align, int style)
    {
        int rgb = style == 1 ? 0xF06018 : style == 2 ? 0xFFD000 : DEFAULT_COLOR;
        text(s, x, y, Graphics.TOP | (align == 1 ? Graphics.RIGHT : Graphics.LEFT), rgb);
    }

    /**
     * Lines split at "#n" and wrapped to charsPerLine full-width glyphs of the font the layouts count
     * in, 16 px each, so 12 gives 192 px; 18 px apart, centred on centerX.
     */
    public final void drawWrappedText(String text, int centerX, int y, int color, int charsPerLine)
    {
        StringBuffer[] lines = wrapText(text, charsPerLine * 16);
        for (int i = 0; i < lines.length; i++) {
            drawText(lines[i].toString(), centerX, y + i * LINE_HEIGHT, Graphics.TOP | Graphics.HCENTER, color, 0);
        }
    }

    /** A notice centred on the screen from y, wrapped to the screen; style 0 puts a dialog plate behind it. */
    public final void drawCaption(String text, int y, int style)
    {
        if (text == null) {
            return;
        }
        StringBuffer[] lines = wrapText(text, 224);
        if (style == 0) {
            int w = 0;
            for (int i = 0; i < lines.length; i++) {
                w = Math.max(w, textWidth(lines[i].toString()));
            }
            drawBox(120 - (w + 16 >> 1), y - 4, w + 16, lines.length * LINE_HEIGHT + 8, 2);
        }
        drawTextLines(lines, y, 0, false);
    }

    /** Message lines 18 px apart from y + slide, with a dialog box behind when box is true. */
    public final void drawTextLines(StringBuffer[] lines, int y, int slide, boolean box)
    {
        if (lines == null) {
            return;
        }
        int top = y + slide;
        if (box) {
            drawBox(-5, top - 6, 250, lines.length * LINE_HEIGHT + 12, 2);
        }
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] != null) {
                drawText(lines[i].toString(), 120, top + i * LINE_HEIGHT, Graphics.TOP | Graphics.HCENTER, 0, 0);
            }
        }
    }

    /**
     * Ticker in a 240 px bar: text that fits is centred, longer text scrolls left by `speed` px per
     * call between `margin` and 240 - `margin`, in palette colour `color` with text effect `effect`.
     */
    public final void drawTicker(String text, int y, int margin, int color, int effect, int speed)
    {
        if (text == null) {
            return;
        }
        int w = textWidth(text);
        int left = margin;
        int right = 240 - margin;
        if (w <= right - left) {
            drawText(text, 120, y, Graphics.TOP | Graphics.HCENTER, color, effect);
            return;
        }
        if (!text.equals(tickerText)) {
            tickerText = text;
            tickerX = right;
        }
        int cx = graphics.getClipX();
        int cy = graphics.getClipY();
        int cw = graphics.getClipWidth();
        int ch = graphics.getClipHeight();
        graphics.clipRect(left, y - 2, right - left, fontHeight() + 4);
        drawText(text, tickerX, y, Graphics.TOP | Graphics.LEFT, color, effect);
        graphics.setClip(cx, cy, cw, ch);
        tickerX -= speed > 0 ? speed : 1;
        if (tickerX + w < left) {
            tickerX = right;
        }
    }

    /**
     * Vertical list of items[i].toString(). width 0: a label column at x, rows `spacing` px apart.
     * width > 0: a menu box at x of that width, rows font height + spacing apart, centred.
     * Row `selected` (-1 = none) gets a highlighted cell and colour 1.
     */
    public final void drawList(Object[] items, int x, int y, int width, int color, int spacing, int selected)
    {
        if (items == null) {
            return;
        }
        int fh = fontHeight();
        int pitch = width > 0 ? fh + spacing : spacing;
        if (width > 0 && items.length > 0) {
            drawCell(x - 4, y - 4, width + 8, items.length * pitch - spacing + 8, 0);
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                continue;
            }
            String s = items[i].toString();
            int rowY = y + i * pitch;
            if (i == selected) {
                if (width > 0) {
                    drawCell(x - 2, rowY - 2, width + 4, fh + 4, 1);
                } else {
                    drawCell(x - 2, rowY - 2, textWidth(s) + 4, fh + 4, 1);
                }
            }
            int c = i == selected ? 1 : color;
            if (width > 0) {
                drawText(s, x + (width >> 1), rowY, Graphics.TOP | Graphics.HCENTER, c, 0);
            } else {
                drawText(s, x, rowY, Graphics.TOP | Graphics.LEFT, c, 0);
            }
        }
    }

    /** Scroll bar of height h at x: the thumb shows `selected` of `count`; flag adds a track. */
    public final void drawScrollBar(int x, int y, int h, int selected, int count, boolean flag)
    {
        if (flag) {
            rect(x - 1, y, 6, h, 0x5A4630, 0x2A1E10);
        } else {
            fillBox(0xB89A64, x + 1, y, 2, h);
        }
        if (count <= 0 || h <= 0) {
            return;
        }
        int thumb = h / count;
        if (thumb < 6) {
            thumb = 6;
        }
        if (thumb > h) {
            thumb = h;
        }
        if (selected < 0) {
            selected = 0;
        }
        if (selected > count - 1) {
            selected = count - 1;
        }
        int ty = count > 1 ? y + (h - thumb) * selected / (count - 1) : y;
        fillBox(0xD07A10, x, ty, 4, thumb);
    }

    /** Left/right arrow triangles centred on y at cx - half and cx + half. */
    public final void drawTabs(int cx, int y, int half, boolean left, boolean right)
    {
        graphics.setColor(0xD04800);
        if (left) {
            int ax = cx - half;
            graphics.fillTriangle(ax - 3, y, ax + 3, y - 5, ax + 3, y + 5);
        }
        if (right) {
            int ax = cx + half;
            graphics.fillTriangle(ax + 3, y, ax - 3, y - 5, ax - 3, y + 5);
        }
    }

    /** Soft-key labels in the bottom corners: left confirms, right goes back. */
    public final void drawButtons(boolean left, boolean right)
    {
        int h = fontHeight() + 4;
        if (left) {
            String s = "ch\u1ecdn";
            drawCell(0, 320 - h, textWidth(s) + 8, h, 0);
            drawText(s, 4, 318, Graphics.BOTTOM | Graphics.LEFT, 0, 0);
        }
        if (right) {
            String s = "tr\u1edf v\u1ec1";
            int w = textWidth(s) + 8;
            drawCell(240 - w, 320 - h, w, h, 0);
            drawText(s, 236, 318, Graphics.BOTTOM | Graphics.RIGHT, 0, 0);
        }
    }

    /** Gauge w px wide: frame, the longer of the two lengths pale, the shorter one solid. kind 0 HP, 1 MP, 2 exp. */
    public final void drawBar(int x, int y, int w, int shownLen, int valueLen, int kind)
    {
        int solid = kind == 0 ? 0xD83020 : kind == 1 ? 0x2060D8 : 0xE0A800;
        rect(x, y, w, 6, 0x302820, 0x000000);
        int inner = w - 2;
        int longer = clamp(shownLen > valueLen ? shownLen : valueLen, 0, inner);
        int shorter = clamp(shownLen > valueLen ? valueLen : shownLen, 0, inner);
        fillBox(0xF0E0C0, x + 1, y + 1, longer, 4);
        fillBox(solid, x + 1, y + 1, shorter, 4);
    }

    /** value * range / max, kept in 0..range; 0 when max <= 0. */
    public final int scaleValue(int value, int range, int max)
    {
        if (max <= 0) {
            return 0;
        }
        return clamp(value * range / max, 0, range);
    }

    /** Three volume steps beside a menu row; `level` (0-3) of them filled, highlighted when selected. */
    public final void drawVolumeSteps(int x, int y, int level, boolean selected)
    {
        int rgb = selected ? 0xD04800 : 0x7A7068;
        int bottom = y + fontHeight() - 2;
        for (int i = 0; i < 3; i++) {
            int h = 4 + i * 2;
            if (i < level) {
                fillBox(rgb, x + i * 7, bottom - h, 5, h);
            } else {
                outline(x + i * 7, bottom - h, 5, h, rgb);
            }
        }
    }

    /** Splits at "#n" (one entry per segment) and wraps a segment wider than pixelWidth. */
    public final StringBuffer[] wrapText(String text, int pixelWidth)
    {
        if (text == null) {
            return new StringBuffer[0];
        }
        Vector lines = new Vector();
        String[] segments = splitSegments(text);
        for (int i = 0; i < segments.length; i++) {
            String seg = segments[i];
            int pos = 0;
            while (textWidth(seg.substring(pos)) > pixelWidth) {
                int end = pos + 1;
                while (end < seg.length() && textWidth(seg.substring(pos, end + 1)) <= pixelWidth) {
                    end++;
                }
                int space = seg.lastIndexOf(' ', end);
                if (space > pos) {
                    lines.addElement(new StringBuffer(seg.substring(pos, space)));
                    pos = space + 1;
                } else {
                    lines.addElement(new StringBuffer(seg.substring(pos, end)));
                    pos = end;
                }
            }
            lines.addElement(new StringBuffer(seg.substring(pos)));
        }
        StringBuffer[] result = new StringBuffer[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static String[] splitSegments(String text)
    {
        Vector parts = new Vector();
        int start = 0;
        int mark;
        while ((mark = text.indexOf("#n", start)) >= 0) {
            parts.addElement(text.substring(start, mark));
            start = mark + 2;
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** Stores the current option/tab/command labels. */
    public final void setMenu(String[] items)
    {
        optionLabels = items;
    }

    // ================= keys =================

    public final boolean isSelectKey(int key)
    {
        return key == -5 || key == -6 || key == 53;
    }

    public final boolean isBackKey(int key)
    {
        return key == -7;
    }

    /** Horizontal axis: left/right, '4'/'6'. */
    public final boolean isHorizontalKey(int key)
    {
        return key == -3 || key == -4 || key == 52 || key == 54;
    }

    /** Vertical axis: up/down, '2'/'8'. */
    public final boolean isVerticalKey(int key)
    {
        return key == -1 || key == -2 || key == 50 || key == 56;
    }

    /** -1 for left/up, +1 for right/down, wrapping between min and max. */
    public final byte cycleIndex(int value, int min, int max, int key)
    {
        if (key == -3 || key == -1 || key == 52 || key == 50) {
            value--;
        } else if (key == -4 || key == -2 || key == 54 || key == 56) {
            value++;
        }
        if (value < min) {
            value = max;
        } else if (value > max) {
            value = min;
        }
        return (byte) value;
    }

    /** Moves selectedIndex up/down within min..count-1 (wrapping) and keeps it inside `rows` rows from scrollTop. */
    public final void scrollList(int min, int count, int rows, int key)
    {
        if (count <= min) {
            selectedIndex = (byte) min;
            scrollTop = (byte) min;
            return;
        }
        int sel = selectedIndex;
        if (key == -1 || key == 50) {
            sel--;
        } else if (key == -2 || key == 56) {
            sel++;
        }
        if (sel < min) {
            sel = count - 1;
        } else if (sel > count - 1) {
            sel = min;
        }
        if (rows < 1) {
            rows = 1;
        }
        int top = scrollTop;
        if (sel < top) {
            top = sel;
        } else if (sel >= top + rows) {
            top = sel - rows + 1;
        }
        if (top < min) {
            top = min;
        }
        selectedIndex = (byte) sel;
        scrollTop = (byte) top;
    }

    // ================= numbers =================

    /** Uniform 0..n-1; 0 when n <= 0. */
    public final int random(int n)
    {
        return n <= 0 ? 0 : RANDOM.nextInt(n);
    }

    public final int abs(int v)
    {
        return v < 0 ? -v : v;
    }

    private static int clamp(int v, int lo, int hi)
    {
        return v < lo ? lo : v > hi ? hi : v;
    }

    /** Moves value toward target by step, landing exactly on target. */
    public final short moveToward(int value, int target, int step, boolean flag)
    {
        step = abs(step);
        if (value < target) {
            value = value + step > target ? target : value + step;
        } else if (value > target) {
            value = value - step < target ? target : value - step;
        }
        return (short) value;
    }

    /** value - value / rate toward 0, at least 1 per call, ending exactly at 0. */
    public final short ease(int value, int rate, boolean flag)
    {
        int d = rate > 0 ? value / rate : value;
        if (d == 0) {
            d = value > 0 ? 1 : value < 0 ? -1 : 0;
        }
        return (short) (value - d);
    }

    /** Eases value to exactly 0, by max(b, |value| * b / a) per call. */
    public final int stepTo(int value, int a, int b)
    {
        int v = abs(value);
        int d = a > 0 ? v * b / a : v;
        if (d < b) {
            d = b;
        }
        if (d < 1) {
            d = 1;
        }
        v = v > d ? v - d : 0;
        return value < 0 ? -v : v;
    }

    // ================= resources =================

    /** Image "/" + path + ".png", or null. */
    public final Image loadImage(String path)
    {
        try {
            return Image.createImage("/" + path + ".png");
        } catch (Exception e) {
            return null;
        }
    }

    public final Image[] loadImages(int n, String prefix)
    {
        Image[] images = new Image[n];
        for (int i = 0; i < n; i++) {
            images[i] = loadImage(prefix + i);
        }
        return images;
    }

    /** Bytes of resource "/" + path (index -1) or of pack entry "/" + path + "/" + index; null if missing. */
    public final byte[] loadResource(String path, int index)
    {
        String name = index < 0 ? "/" + path : "/" + path + "/" + index;
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream(name);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /*
     * Text format, read at readPos (each reader leaves readPos past what it read):
     * array = one line of whitespace-separated integers (empty line = empty array);
     * table = a count line n, then n array lines; cube = a count line n, then n tables;
     * strings = a count line n, then n lines of UTF-8 text. Lines end with \n; \r is ignored.
     */

    /**
     * Finds the line at readPos (a UTF-8 byte order mark at offset 0 is skipped): sets lineStart,
     * returns the line end (exclusive, without \r) and moves readPos past the \n.
     */
    private int nextLine(byte[] data)
    {
        if (data == null) {
            lineStart = readPos;
            return readPos;
        }
        if (readPos == 0 && data.length >= 3 && data[0] == (byte) 0xEF && data[1] == (byte) 0xBB && data[2] == (byte) 0xBF) {
            readPos = 3;
        }
        lineStart = readPos;
        int end = lineStart;
        while (end < data.length && data[end] != '\n') {
            end++;
        }
        readPos = end < data.length ? end + 1 : end;
        while (end > lineStart && data[end - 1] == '\r') {
            end--;
        }
        return end;
    }

    /** Whitespace-separated integers of the line at readPos. */
    private int[] readInts(byte[] data)
    {
        int end = nextLine(data);
        int i = lineStart;
        int[] values = new int[(end - i + 1) >> 1];
        int count = 0;
        while (i < end) {
            while (i < end && (data[i] == ' ' || data[i] == '\t')) {
                i++;
            }
            if (i >= end) {
                break;
            }
            boolean negative = data[i] == '-';
            if (negative || data[i] == '+') {
                i++;
            }
            int v = 0;
            while (i < end && data[i] >= '0' && data[i] <= '9') {
                v = v * 10 + (data[i] - '0');
                i++;
            }
            while (i < end && data[i] != ' ' && data[i] != '\t') {
                i++;
            }
            values[count++] = negative ? -v : v;
        }
        int[] result = new int[count];
        System.arraycopy(values, 0, result, 0, count);
        return result;
    }

    private int readCount(byte[] data)
    {
        int[] v = readInts(data);
        return v.length == 0 || v[0] < 0 ? 0 : v[0];
    }

    public final byte[] readByteArray(byte[] data)
    {
        int[] v = readInts(data);
        byte[] result = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            result[i] = (byte) v[i];
        }
        return result;
    }

    public final byte[][] readByteTable(byte[] data)
    {
        byte[][] table = new byte[readCount(data)][];
        for (int i = 0; i < table.length; i++) {
            table[i] = readByteArray(data);
        }
        return table;
    }

    public final byte[][][] readByteCube(byte[] data)
    {
        byte[][][] cube = new byte[readCount(data)][][];
        for (int i = 0; i < cube.length; i++) {
            cube[i] = readByteTable(data);
        }
        return cube;
    }

    private short[] readShortArray(byte[] data)
    {
        int[] v = readInts(data);
        short[] result = new short[v.length];
        for (int i = 0; i < v.length; i++) {
            result[i] = (short) v[i];
        }
        return result;
    }

    /** mode is not used: every value is written as a decimal integer. */
    public final short[][] readShortTable(byte[] data, int mode)
    {
        short[][] table = new short[readCount(data)][];
        for (int i = 0; i < table.length; i++) {
            table[i] = readShortArray(data);
        }
        return table;
    }

    public final short[][][] readShortTables(byte[] data, int mode)
    {
        short[][][] tables = new short[readCount(data)][][];
        for (int i = 0; i < tables.length; i++) {
            tables[i] = readShortTable(data, mode);
        }
        return tables;
    }

    public final StringBuffer[] readStrings(byte[] data)
    {
        StringBuffer[] strings = new StringBuffer[readCount(data)];
        for (int i = 0; i < strings.length; i++) {
            int end = nextLine(data);
            String s;
            try {
                s = new String(data, lineStart, end - lineStart, "UTF-8");
            } catch (Exception e) {
                s = new String(data, lineStart, end - lineStart);
            }
            strings[i] = new StringBuffer(s);
        }
        return strings;
    }

    // ================= records =================

    /**
     * op 1 reads logical record id ({-1} when it was never written), op 2 writes data as record id,
     * op 4 closes the store. Logical record n lives at RMS record n + 1 of the store "save".
     */
    public final byte[] accessRecord(int id, byte[] data, int op)
    {
        try {
            if (op == 4) {
                if (store != null) {
                    store.closeRecordStore();
                }
                store = null;
                return null;
            }
            if (store == null) {
                store = RecordStore.openRecordStore(SAVE_STORE, true);
            }
            int recordId = id + 1;
            if (op == 1) {
                if (recordId >= store.getNextRecordID() || store.getRecordSize(recordId) == 0) {
                    return new byte[] {-1};
                }
                return store.getRecord(recordId);
            }
            if (op == 2) {
                while (store.getNextRecordID() <= recordId) {
                    store.addRecord(null, 0, 0);
                }
                store.setRecord(recordId, data, 0, data == null ? 0 : data.length);
            }
        } catch (Exception e) {
            if (op == 1) {
                return new byte[] {-1};
            }
        }
        return null;
    }
}
