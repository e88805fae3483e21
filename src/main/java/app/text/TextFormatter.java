package app.text;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Lays text out in a font: wraps it to a width (see TextWrapper) into a TextBlock. A backslash
 * followed by a two-character tag held in the tag table switches colour to the int the tag is
 * kept under.
 */
public class TextFormatter {
    StringTable tags;
    Font font;
    int charSpacing;
    private int lineGap;

    public TextFormatter(StringTable tags, Font font, int charSpacing, int lineGap) {
        this.tags = tags;
        this.font = font;
        this.charSpacing = charSpacing;
        this.lineGap = lineGap;
    }

    /**
     * text wrapped to maxWidth pixels.
     */
    public TextBlock layout(String text, int maxWidth) {
        TextBlock block = new TextBlock(this);
        // Passing the tag table makes escapes take no width. Each wrapped line also restarts with
        // the escape in force.
        Vector lines = TextWrapper.breakLines(text, maxWidth, font, charSpacing, tags);
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // Each width is measured on the final line string. Escapes count 0, and charSpacing is
            // added after every character, the last one included.
            block.addLine(line, TextWrapper.measure(line, font, charSpacing, tags));
        }
        return block;
    }

    public int getLineGap() {
        return lineGap;
    }
}
