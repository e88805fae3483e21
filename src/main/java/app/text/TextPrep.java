/*
 * Turns every line end into a single newline before layout, and returns the input itself when it
 * has no carriage return.
 */
package app.text;

/**
 * Text made ready for layout.
 */
public class TextPrep {

    private TextPrep() {
    }

    /**
     * Line ends "\r\n" and "\r" become "\n".
     */
    public static String prepare(String s) {
        if (s.indexOf('\r') < 0) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s.length());
        int len = s.length();
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (c == '\r') {
                sb.append('\n');
                // A pair "\r\n" becomes one newline, so "a\r\nb" gives "a\nb", while a lone "\r",
                // even at the end, also becomes "\n".
                if (i + 1 < len && s.charAt(i + 1) == '\n') {
                    i++;
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
