/*
 * Tests TextBox, ScrollingText and MessageBox directly, without a running game. A TextBox is
 * loaded from a test text file, its string table is checked, and it is shown and closed with one
 * key press through a KeyState built on an empty Canvas. The HUD test checks that a long message
 * stays current while it scrolls.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.graphics.GameCanvasBase;
import app.graphics.ScreenConfig;
import app.input.KeyBitRegistry;
import app.input.KeyState;
import app.text.TextBlock;
import game.board.ScrollingText;
import game.stage.MessageBox;
import game.widget.UiRenderer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextBoxTest {

    @BeforeClass
    public static void host() {
        // The headless emulator starts only when DeviceFactory has no device yet, so it is started
        // once even when other test classes have already started it.
        if (org.microemu.device.DeviceFactory.getDevice() == null) {
            org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320"});
        }
    }

    @Test
    public void fileIsReadAndItsStringsLookedUpAndShown() {
        TextBox box = new TextBox();
        box.load("/textboxtest", "map1.txt");
        // Entry 7 keeps its leading \y2 sequence as raw text in the table, and ids with no entry,
        // such as 8, return null.
        assertArrayEquals(new String[] {"\\y2第一行", "second line"}, box.getStringTable().getStrings(7));
        assertArrayEquals(new String[] {"提示"}, box.getStringTable().getStrings(12));
        assertNull(box.getStringTable().getStrings(8));

        ScreenConfig.setScreenSize(240, 320);
        UiRenderer.getInstance().init();
        Canvas canvas = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        // The TextBox reads keys from GameCanvasBase.keyState, so a KeyState is set up on a canvas
        // that draws nothing before the box is updated.
        GameCanvasBase.keyState = KeyState.createKeyState(canvas, KeyBitRegistry.createKeyMap(-6, -7, 0));
        box.open();
        box.setFont(UiRenderer.font);
        box.setPanel(UiRenderer.getInstance().renderer);
        assertTrue(box.isIdle());
        // Showing a missing entry returns false and leaves the box idle; only entry 7 opens it.
        assertFalse(box.showEntry(8));
        assertTrue(box.showEntry(7));
        assertFalse(box.isIdle());
        // both lines fit one page: fire closes the entry
        GameCanvasBase.keyState.pressKey('5');
        // The frame has to advance for the press to register before update reads it.
        GameCanvasBase.keyState.advanceFrame();
        box.update();
        assertTrue(box.isIdle());
        assertFalse(box.isClosed());
    }

    @Test
    public void aBannerTicksBeforeItHasText() {
        // Ticking a banner that has never been given text must not throw.
        new ScrollingText(200, 60).tick();
    }

    @Test
    public void aHudMessageStaysUntilItHasLeftTheScreen() {
        ScreenConfig.setScreenSize(240, 320);
        UiRenderer.getInstance().init();
        MessageBox hud = new MessageBox();
        hud.setText("游戏已存储，下次可从存档点继续");
        hud.update();
        TextBlock shown = (TextBlock) GameDriver.field(hud, "currentMessage");
        // 3 pixels a frame from the right edge: after 100 frames its start is 60 pixels past the left edge
        for (int i = 0; i < 100; i++) {
            hud.update();
        }
        // A line wider than 60 pixels has not yet scrolled off the left edge, so the same
        // TextBlock must still be the current message.
        assertTrue(shown.lineWidth(0) > 60);
        assertEquals(shown, GameDriver.field(hud, "currentMessage"));
    }
}
