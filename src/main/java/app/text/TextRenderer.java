package app.text;

import app.geometry.Rect;
import app.graphics.GraphicsUtil;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws a TextBlock in its formatter's font, line by line, each line cut into runs of one colour
 * at its colour escapes. Text goes through GraphicsUtil.drawText in plain style.
 */
public class TextRenderer {
    private TextBlock block;
    private int color;
    /**
     * Empty by default, so nothing is hidden.
     */
    private char[] hidden = new char[0];
    // per line: the text and colour of each run, built by tick
    private String[][] runText;
    private int[][] runColor;

    public TextRenderer() {
    }

    /**
     * Colour of text before any escape.
     */
    public void setColor(int color) {
        this.color = color;
        // Built runs carry their colours, so they must be rebuilt for the new base colour.
        runText = null;
    }

    /**
     * Characters (char) codes[i] are left out when drawing.
     */
    public void setCharMap(byte[] codes) {
        hidden = new char[codes.length];
        for (int i = 0; i < codes.length; i++) {
            hidden[i] = (char) codes[i];
        }
        runText = null;
    }

    public void setBlock(TextBlock block) {
        this.block = block;
        runText = null;
    }

    /**
     * Drops the built runs; the next draw builds them again from the block and colour.
     */
    public void reset() {
        runText = null;
    }

    /**
     * Builds the runs of every line for the next draw, when they are not built yet.
     */
    public void tick() {
        if (runText != null || block == null) {
            return;
        }
        StringTable tags = block.formatter.tags;
        int n = block.getLineCount();
        String[][] texts = new String[n][];
        int[][] colors = new int[n][];
        for (int l = 0; l < n; l++) {
            String s = block.lineText(l);
            // A line of n characters has at most n runs, so n + 1 slots always suffice.
            String[] t = new String[s.length() + 1];
            int[] c = new int[s.length() + 1];
            int runs = 0;
            // Each line starts at the base colour. The wrapper repeats the active escape at the
            // start of the line to carry the colour over.
            int current = color;
            StringBuffer sb = new StringBuffer();
            int len = s.length();
            for (int i = 0; i < len; i++) {
                if (TextWrapper.escapeLength(s, i, tags) > 0) {
                    // An escape closes the current run. Empty runs are not kept, so two escapes in
                    // a row give no empty run.
                    if (sb.length() > 0) {
                        t[runs] = sb.toString();
                        c[runs++] = current;
                        sb.setLength(0);
                    }
                    // escapeLength > 0 guarantees that i + 3 is in range and that the tag is in
                    // the table, so keyOf is valid.
                    current = tags.keyOf(s.substring(i + 1, i + 3));
                    // With the loop's i++, this skips the backslash and the two tag characters.
                    i += 2;
                } else if (!isHidden(s.charAt(i))) {
                    sb.append(s.charAt(i));
                }
            }
            if (sb.length() > 0) {
                t[runs] = sb.toString();
                c[runs++] = current;
            }
            texts[l] = new String[runs];
            colors[l] = new int[runs];
            System.arraycopy(t, 0, texts[l], 0, runs);
            System.arraycopy(c, 0, colors[l], 0, runs);
        }
        // Both arrays are set together, and only after every line is built.
        runText = texts;
        runColor = colors;
    }

    private boolean isHidden(char ch) {
        for (int i = 0; i < hidden.length; i++) {
            if (hidden[i] == ch) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each line is placed against x by the horizontal anchor (LEFT, HCENTER, RIGHT), the block
     * against y by the vertical one (TOP, VCENTER, BOTTOM; TOP when none). Lines wholly outside
     * clip, when given, are skipped.
     */
    public void draw(Graphics g, int x, int y, int anchor, Rect clip) {
        if (block == null) {
            return;
        }
        // Rebuilds the runs if setBlock, setColor, setCharMap or reset dropped them.
        tick();
        TextFormatter f = block.formatter;
        Font font = f.font;
        int lineHeight = font.getHeight();
        int step = lineHeight + f.getLineGap();
        int top = y;
        // BOTTOM is tested before VCENTER. For VCENTER with height 40 and y 100, top is 80.
        if ((anchor & Graphics.BOTTOM) != 0) {
            top = y - block.getHeight();
        } else if ((anchor & Graphics.VCENTER) != 0) {
            top = y - block.getHeight() / 2;
        }
        g.setFont(font);
        for (int l = 0; l < runText.length; l++) {
            int ly = top + l * step;
            // Only the vertical extent is tested. A line whose bottom is exactly at clip.y counts
            // as outside.
            if (clip != null && (ly + lineHeight <= clip.y || ly >= clip.y + clip.height)) {
                continue;
            }
            int lx = x;
            if ((anchor & Graphics.HCENTER) != 0) {
                lx = x - block.lineWidth(l) / 2;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                lx = x - block.lineWidth(l);
            }
            for (int r = 0; r < runText[l].length; r++) {
                String run = runText[l][r];
                GraphicsUtil.setTextStyle(runColor[l][r], 0, 0);
                // With spacing, each character is drawn on its own so the gap can follow it. This
                // matches TextWrapper.measure.
                if (f.charSpacing == 0) {
                    GraphicsUtil.drawText(g, run, lx, ly, Graphics.TOP | Graphics.LEFT);
                    lx += font.stringWidth(run);
                } else {
                    for (int i = 0; i < run.length(); i++) {
                        char ch = run.charAt(i);
                        GraphicsUtil.drawText(g, String.valueOf(ch), lx, ly, Graphics.TOP | Graphics.LEFT);
                        lx += font.charWidth(ch) + f.charSpacing;
                    }
                }
            }
        }
    }
}
