/*
 * Ticker that scrolls queued messages one at a time across a strip, from the right edge to past
 * the left. setText only queues; update finishes the current message and pulls the next, and draw
 * paints a panel and the text at the current offset.
 */
package game.stage;

import game.widget.UiRenderer;

import app.graphics.GraphicsUtil;
import app.graphics.ScreenConfig;
import app.text.TextBlock;
import app.text.TextRenderer;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MessageBox {
	
	private TextBlock currentMessage;
	
	private int timer;
	
	private TextRenderer textBox;
	
	private Vector queue;

	public MessageBox() {
		textBox = new TextRenderer();
		queue = new Vector();
	}

	
	public void setText(String msg) {
		queue.addElement(msg);
	}

	
	/**
	 * For example, on a 240-pixel screen a 90-pixel message is dropped on the 111th update, the
	 * first point where 240 - 3k falls below -90. The next message is loaded in that same call.
	 */
	public void update() {
		if (currentMessage != null) {
			// Moves 3 pixels per update; the message is dropped once it has wholly passed the left
			// edge.
			timer -= 3;
			if (timer < -currentMessage.lineWidth(0)) {
				currentMessage = null;
			}
		}
		if (currentMessage == null) {
			if (queue.size() > 0) {
				// Laid out with an unbounded width, so the message stays on a single line whose
				// width is read back above.
				currentMessage = UiRenderer.font.layout((String)queue.elementAt(0), Integer.MAX_VALUE);
				timer = ScreenConfig.screenWidth;
				textBox.setColor(0xFFE59E);
				textBox.setBlock(currentMessage);
				queue.removeElementAt(0);
			}
		}
	}

	
	public void draw(Graphics g, int y) {
		if (currentMessage != null) {
			// The panel is one font height plus 2 tall, and the text is drawn 1 pixel down inside
			// it.
			UiRenderer.drawPanelRaw(g, 0, y, ScreenConfig.screenWidth, GraphicsUtil.fontHeight + 2, 0, 60, true);
			textBox.draw(g, timer, y + 1, 20, null);
		}
	}
}
