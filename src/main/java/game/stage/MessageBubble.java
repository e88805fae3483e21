/*
 * Shows a message one wrapped line at a time in a bubble that grows, holds, then shrinks before
 * the next line. show lays out the text and calls layoutLine, which sets up the current line and
 * restarts the expand phase. tick drives the phases, and paint draws the bubble and, only while it
 * holds, the text. Select or cancel hides the bubble at once.
 */
package game.stage;

import javax.microedition.lcdui.Graphics;

import app.geometry.Rect;
import app.graphics.GraphicsUtil;
import app.graphics.ScreenConfig;
import app.text.TextBlock;
import game.ImageCache;
import game.Input;
import game.board.NinePatch;
import game.widget.UiRenderer;

public class MessageBubble {
	public static int bubbleWidth = 176;

	private TextBlock textLines;
	private TextBlock currentLine;
	private int lineIndex;
	private boolean visible;
	private NinePatch bubbleSprite;

	private byte phase;
	private int pauseTicks;
	private Rect textY = new Rect();


	public MessageBubble() {
		// bubbleWidth is static, so each new bubble resets it for every instance.
		bubbleWidth = ScreenConfig.screenWidth - 20;
		bubbleSprite=NinePatch.create(ImageCache.getPair(100004), 20, 0, 3, 3, 3, 3);
		
	}

	private void setPhase(byte phase) {
		this.phase = phase;

		switch (this.phase) {
		case PHASE_EXPAND:
			bubbleSprite.setSize(textStartY(), 6);
			break;
		case PHASE_PAUSE:

			pauseTicks = 40;
			bubbleSprite.setSize(textStartY(), 30);
			break;
		}
	}

	public void show(String msg) {
		textLines = UiRenderer.font.layout(msg, bubbleWidth);
		lineIndex = 0;
		visible = true;
		layoutLine();
	}

	public void showLines(String[] lines) {
		show(UiRenderer.joinLines(lines));
	}

	private void layoutLine() {
		textY.setBounds(ScreenConfig.halfWidth - 
				textLines.lineWidth(lineIndex),
				ScreenConfig.halfHeight, textLines.lineWidth(lineIndex),
				30);

		currentLine = UiRenderer.createLayout(textLines.lineText(lineIndex),
				textY, false);

		setPhase(PHASE_EXPAND);
	}

	public void tick() {
		if (!visible) {
			return;
		}

		switch (phase) {
		case PHASE_EXPAND:
			// From height 6 it grows to 11, 16, 21, 26 and 31, so five ticks reach the clamp at
			// 30.
			bubbleSprite.setSize(bubbleSprite.getWidth(), bubbleSprite.getHeight()+5);
			if (bubbleSprite.getHeight() >= 30) {
				bubbleSprite.setSize(textStartY(), 30);
				setPhase(PHASE_PAUSE);
			}
			break;
		case PHASE_PAUSE:
			pauseTicks -= 1;
			if (pauseTicks <= 0) {
				setPhase(PHASE_SHRINK);
			}
			break;
		case PHASE_SHRINK:
			// From 30 it shrinks to 5 in five ticks; the height then resets to 30, and either the
			// next line starts or, after the last line, the bubble hides.
			bubbleSprite.setSize(bubbleSprite.getWidth(), bubbleSprite.getHeight()-5);
			if (bubbleSprite.getHeight()  <= 6) {
				bubbleSprite.setSize(bubbleSprite.getWidth(), 30);
				lineIndex += 1;
				if (lineIndex >= textLines.getLineCount()) {
					visible = false;
				} else {
					layoutLine();
				}
			}
			break;
		}

		if (Input.isSelectPressed() || Input.isCancelPressed()) {
			visible = false;
		}
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Returns the current line width plus 20, which setPhase uses as the bubble width.
	 */
	private int textStartY() {
		return textLines.lineWidth(lineIndex) + 20;
	}

	public void paint(Graphics g, int y) {
		if (!visible) {
			return;
		}

		// Heights of 7 or less are not drawn, so the bubble stays hidden at its starting height of
		// 6.
		if (bubbleSprite.getHeight() <= 7) {
			return;
		}
		
		bubbleSprite.setPosition(ScreenConfig.halfWidth - bubbleSprite.getWidth() / 2,
				y - bubbleSprite.getHeight() / 2);

		bubbleSprite.draw(g,0,60);

		// Text appears only in the hold phase, centred on the line's own width.
		if (phase == PHASE_PAUSE) {
			UiRenderer.animateLayout(g, currentLine,
					ScreenConfig.halfWidth - textLines.lineWidth(lineIndex) / 2, y - GraphicsUtil.fontHeight
							/ 2);
		}
	}

	private static final byte PHASE_EXPAND = 1;
	private static final byte PHASE_PAUSE = 2;
	private static final byte PHASE_SHRINK = 3;
}
