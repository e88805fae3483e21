/*
 * Checks TextWrapper's line breaking against the default font's widths: Chinese text may break
 * between any two characters, while Latin text breaks only at spaces, which are dropped. It also
 * checks a TextFormatter block with a colour tag and TextState's paged and rolling scrolling. Font
 * needs the headless emulator device, which host() starts once.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.geometry.Rect;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextLayoutTest {
    private static final String CHINESE =
            "风云变幻，江湖代有新人辈出。前代恩怨已了。当年的豪侠之后重回故土，却赫然发现邪教作祟，江湖已是一片人心惶惶。";

    @BeforeClass
    public static void host() {
        if (org.microemu.device.DeviceFactory.getDevice() == null) {
            org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320"});
        }
    }

    @Test
    public void longChineseLineIsWrappedBetweenAnyTwoCharactersToTheWidth() {
        Font font = Font.getDefaultFont();
        // Room for seven characters as wide as the sample character plus 3 pixels, so a line of
        // such characters holds seven and never eight.
        int width = font.charWidth('\u6c5f') * 7 + 3;
        String[] lines = TextWrapper.wrap(CHINESE, width, font, 0);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(font.stringWidth(lines[i]) <= width);
            if (i < lines.length - 1) {
                // full: the next character would not have fitted
                assertTrue(font.stringWidth(lines[i] + lines[i + 1].charAt(0)) > width);
            }
            joined.append(lines[i]);
        }
        // More than five lines shows the wrap actually happened.
        assertTrue(lines.length > 5);
        // The lines joined without separators give back the original text, so no character is lost
        // or added at a break.
        assertEquals(CHINESE, joined.toString());
    }

    @Test
    public void latinTextBreaksAtSpacesOnly() {
        Font font = Font.getDefaultFont();
        String text = "the quick brown fox jumps over the lazy dog again";
        // The width is exactly that of the first three words, so the first line must be them.
        // Rejoining with single spaces proves each break removed exactly one space.
        int width = font.stringWidth("the quick brown");
        String[] lines = TextWrapper.wrap(text, width, font, 0);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(font.stringWidth(lines[i]) <= width);
            assertFalse(lines[i].startsWith(" ") || lines[i].endsWith(" "));
            joined.append(i > 0 ? " " : "").append(lines[i]);
        }
        assertEquals("the quick brown", lines[0]);
        assertEquals(text, joined.toString());
    }

    @Test
    public void blockScrolledAndPagedToItsEnd() {
        StringTable tags = new StringTable();
        // The text below starts with the tag y1, written as a backslash and then y1, which maps to
        // this colour.
        tags.put("y1", 0xFFE59E);
        Font font = Font.getDefaultFont();
        TextFormatter formatter = new TextFormatter(tags, font, 0, 2);
        TextBlock block = formatter.layout("\\y1" + CHINESE + "\nend", 100);
        int step = font.getHeight() + 2;
        // Each line takes the font height plus a gap of 2, except the last: a font height of 16
        // and 8 lines give 8 × 18 - 2 = 142.
        assertEquals(block.getLineCount() * step - 2, block.getHeight());
        // The last line holds three characters before "end", which substring(3) drops.
        assertEquals("end", block.lineText(block.getLineCount() - 1).substring(3));

        TextState state = new TextState();
        state.setBlock(block);
        // The viewport is two lines high.
        state.setRect(new Rect(0, 0, 100, 2 * step));
        state.setMode((byte) 1);
        assertTrue(state.isIdle());
        assertFalse(state.canScrollBack());
        int frames = 0;
        // Scrolls 4 pixels per call in paged mode until no more forward scrolling is possible. The
        // frame cap stops a runaway loop.
        while (state.canScrollForward() && frames < 1000) {
            state.scroll(-4, true);
            frames++;
        }
        // paged to the end: the last line sits at the viewport bottom and stays there
        assertEquals(2 * step - block.getHeight(), state.getOffset());
        state.scroll(-4, true);
        assertEquals(2 * step - block.getHeight(), state.getOffset());
        assertTrue(state.canScrollBack());
        assertFalse(state.isIdle());

        // rolling: past the end the text comes back in from below the viewport
        while (state.getOffset() <= 0 && frames < 2000) {
            state.scroll(-4, false);
            frames++;
        }
        // The text comes back in at the viewport's bottom edge: with a step of 18, the offset
        // restarts at 36.
        assertEquals(2 * step, state.getOffset());
    }
}
