/*
 * Stack of coloured text labels in the lower right corner, showing up to the three oldest. The
 * stack holds each oldest label for a few updates and then slides the stack down until that label
 * is removed, repeating while labels remain.
 */
package game.stage;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.graphics.GraphicsUtil;
import app.graphics.ScreenConfig;

public class NotificationStack {
	
	private int originX;
	
	private int originY;
	
	private Vector items;
	
	/**
	 * Static, so the constructor's reassignment to five character widths replaces this value for
	 * every instance.
	 */
	public static int stackWidth = GraphicsUtil.fontCharWidth * 7;
	
	public static int slotSpacing = GraphicsUtil.fontHeight + 3;
	
	private byte state;
	
	private int offsetY;
	
	private int stateTimer;
	
	/**
	 * State 1 holds and state 0 slides; both restart the slide offset at 0.
	 */
	private void setState(byte next) {
		state = next;
		switch (state) {
			case 0:
				offsetY = 0;
				break;
			case 1:
				offsetY = 0;
				// Counted until below 0, so a hold lasts 6 updates.
				stateTimer = 5;
				break;
		}
	}
	
	public NotificationStack() {
		items = new Vector();
		stackWidth = GraphicsUtil.fontCharWidth * 5;
		slotSpacing = GraphicsUtil.fontHeight + 3;
		originX = ScreenConfig.screenWidth - stackWidth;
		originY = ScreenConfig.screenHeight - 50;
		setState((byte)1);
	}
	
	public void showMessage(String text, int color) {
		TextLabel label = new TextLabel(text, color);
		items.addElement(label);
	}
	
	public void update() {
		// With no labels the state is left alone, so the next label starts with the hold it was
		// left in.
		if (items.size() == 0) {
			return;
		}
		switch (state) {
			case 0:
				offsetY += 4;
				// With a font height of 12, spacing is 15, so the slide takes 4 updates (4, 8, 12,
				// 16) before the oldest label goes.
				if (offsetY >= slotSpacing) {
					items.removeElementAt(0);
					setState((byte)1);
				}
				break;
			case 1:
				stateTimer--;
				if (stateTimer < 0) {
					setState((byte)0);
				}
				break;
		}
	}
	
	public void draw(Graphics g) {
		int x = originX;
		int y = originY + offsetY;
		// The oldest label is drawn at the bottom and each later one slotSpacing pixels higher.
		for (int i = 0; i < 3; i++) {
			if (i >= items.size()) {
				return;
			}
			TextLabel label = (TextLabel)items.elementAt(i);
			label.draw(g, x, y, 36);
			y -= slotSpacing;
		}
	}
}
