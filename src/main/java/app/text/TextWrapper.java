package app.text;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Breaks text into lines no wider than a pixel width. Chinese (and other characters from U+2E80
 * on) may break between any two characters; Latin text breaks at the last space, which is
 * dropped, or where it meets such a character. A word wider than the whole width is cut. "\n"
 * ends a line; a final "\n" adds no empty line.
 */
public class TextWrapper {

    private TextWrapper() {
    }

    /**
     * Plain text (no colour escapes) wrapped to maxWidth; charSpacing is added after each character.
     */
    public static String[] wrap(String text, int maxWidth, Font font, int charSpacing) {
        Vector lines = breakLines(text, maxWidth, font, charSpacing, null);
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }

    /**
     * Lines of text as Strings. With tags, a backslash and a two-character tag held in tags is a
     * colour escape of no width; each line after one starts with the escape in force, so a line
     * stands on its own.
     */
    static Vector breakLines(String text, int maxWidth, Font font, int spacing, StringTable tags) {
        Vector lines = new Vector();
        // The last escape seen. Every new line starts with it.
        String active = null;
        StringBuffer line = new StringBuffer();
        // The length of the escape copied to the start of the line. A line no longer than this
        // holds no text.
        int prefix = 0;
        int width = 0;
        // The first character of a line is always placed, even if wider than maxWidth. This
        // ensures the loop always advances.
        boolean visible = false;
        char prev = 0;
        // breakEnd is where the line ends if the current word moves down. breakResume is where the
        // moved text starts: one past a dropped space, or the same index.
        int breakEnd = -1;
        int breakResume = -1;
        int len = text.length();
        int i = 0;
        while (i < len) {
            char c = text.charAt(i);
            int esc = escapeLength(text, i, tags);
            if (esc > 0) {
                active = text.substring(i, i + esc);
                line.append(active);
                i += esc;
                continue;
            }
            if (c == '\n') {
                lines.addElement(line.toString());
                line = newLine(active);
                prefix = line.length();
                width = 0;
                visible = false;
                prev = 0;
                breakEnd = -1;
                i++;
                continue;
            }
            int cw = font.charWidth(c) + spacing;
            if (visible && width + cw > maxWidth) {
                // A word is moved only if the character continues it (the previous character is a
                // word character or a space) and a break point exists. Otherwise the line is cut
                // at c.
                if (isWord(c) && (isWord(prev) || prev == ' ') && breakEnd >= 0) {
                    // move the word begun after the last break point to the next line
                    String whole = line.toString();
                    lines.addElement(whole.substring(0, breakEnd));
                    String rest = whole.substring(breakResume);
                    // The moved text starts with the escape in force at breakResume, which may
                    // differ from active.
                    line = newLine(lastEscape(whole, breakResume, tags));
                    prefix = line.length();
                    line.append(rest);
                    width = measure(rest, font, spacing, tags);
                    // The moved part may hold only escapes, and then has width 0.
                    visible = width > 0;
                    if (!visible) {
                        prev = 0;
                    }
                    breakEnd = -1;
                    // i is not advanced, so c is tried again on the new line.
                    continue;
                }
                lines.addElement(line.toString());
                line = newLine(active);
                prefix = line.length();
                width = 0;
                visible = false;
                prev = 0;
                breakEnd = -1;
                // A space at a cut is dropped instead of starting the next line.
                if (c == ' ') {
                    i++;
                    continue;
                }
            }
            // Break points are recorded only after visible text, so a line never breaks before its
            // first character.
            if (visible) {
                if (c == ' ') {
                    breakEnd = line.length();
                    breakResume = breakEnd + 1;
                } else if ((!isWord(c) || !isWord(prev)) && prev != ' ') {
                    breakEnd = line.length();
                    breakResume = breakEnd;
                }
            }
            line.append(c);
            width += cw;
            visible = true;
            prev = c;
            i++;
        }
        // A trailing "\n" leaves only the prefix, so no empty line is added. Empty text still
        // yields one empty line.
        if (line.length() > prefix || lines.size() == 0) {
            lines.addElement(line.toString());
        }
        return lines;
    }

    /**
     * Pixel width of s, escapes not counted.
     */
    static int measure(String s, Font font, int spacing, StringTable tags) {
        int w = 0;
        int len = s.length();
        for (int i = 0; i < len; i++) {
            int esc = escapeLength(s, i, tags);
            if (esc > 0) {
                // With the loop's i++, this skips all three characters of the escape.
                i += esc - 1;
            } else {
                w += font.charWidth(s.charAt(i)) + spacing;
            }
        }
        return w;
    }

    /**
     * 3 when a colour escape starts at i, else 0.
     */
    static int escapeLength(String s, int i, StringTable tags) {
        // A backslash near the end, or one before a tag not in the table, is measured and drawn as
        // a plain character.
        if (tags != null && s.charAt(i) == '\\' && i + 3 <= s.length()
                && tags.contains(s.substring(i + 1, i + 3))) {
            return 3;
        }
        return 0;
    }

    private static String lastEscape(String s, int end, StringTable tags) {
        String found = null;
        for (int i = 0; i < end; i++) {
            if (escapeLength(s, i, tags) > 0) {
                found = s.substring(i, i + 3);
                // With the loop's i++, this skips the whole escape. A backslash inside the tag
                // cannot start another escape.
                i += 2;
            }
        }
        return found;
    }

    private static StringBuffer newLine(String active) {
        StringBuffer sb = new StringBuffer();
        if (active != null) {
            sb.append(active);
        }
        return sb;
    }

    /**
     * Characters that keep together as words: visible ones below the CJK ranges.
     */
    private static boolean isWord(char c) {
        // Spaces and control characters are not word characters, and neither is anything from
        // U+2E80 on.
        return c > ' ' && c < '\u2E80';
    }
}
