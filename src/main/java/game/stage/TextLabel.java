/*
 * Single coloured text line drawn with an outline.
 */
package game.stage;

import app.graphics.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

public class TextLabel {
	
	private String text;
	
	private int color;

	public TextLabel(String insText, int insColor) {
		text = insText;
		color = insColor;
	}

	
	public void draw(Graphics g, int x, int y, int anchor) {
		// The outline colour is always 0.
		GraphicsUtil.drawOutlinedText(g, text, x, y, color, 0, anchor);
	}
}
