package app.text;

import app.geometry.Size;

/**
 * Text laid out in lines by a TextFormatter. Each line keeps its colour escapes and starts with
 * the one in force, so lineText can be laid out again on its own.
 */
public class TextBlock {
    TextFormatter formatter;
    private String[] lines = new String[0];
    private int[] widths = new int[0];

    public TextBlock(TextFormatter formatter) {
        this.formatter = formatter;
    }

    /**
     * Both arrays are copied on every call, so lines and widths always have the same length.
     */
    void addLine(String text, int width) {
        int n = lines.length;
        String[] l = new String[n + 1];
        int[] w = new int[n + 1];
        System.arraycopy(lines, 0, l, 0, n);
        System.arraycopy(widths, 0, w, 0, n);
        l[n] = text;
        w[n] = width;
        lines = l;
        widths = w;
    }

    public int getLineCount() {
        return lines.length;
    }

    public String lineText(int line) {
        return lines[line];
    }

    public int lineWidth(int line) {
        return widths[line];
    }

    public int getLineHeight(int line) {
        // Every line has the font height, whatever its index.
        return formatter.font.getHeight();
    }

    /**
     * Lines one below the other with the formatter's line gap between them.
     */
    public int getHeight() {
        int n = lines.length;
        if (n == 0) {
            return 0;
        }
        // There is no gap after the last line. For 3 lines, font height 12 and gap 2: 3*12 + 2*2 =
        // 40.
        return n * formatter.font.getHeight() + (n - 1) * formatter.getLineGap();
    }

    /**
     * The widest line by the height.
     */
    public Size getSize() {
        // An empty block has width 0 and height 0.
        int w = 0;
        for (int i = 0; i < widths.length; i++) {
            if (widths[i] > w) {
                w = widths[i];
            }
        }
        return new Size(w, getHeight());
    }
}
