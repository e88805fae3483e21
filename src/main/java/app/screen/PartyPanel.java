/*
 * Shows five squad slots above the inventory list and lets the player pick a unit to act on. In
 * STATE_MENU the inventory panel gets the input. enterSubMenu switches to STATE_MENU_OPEN, where
 * prev, next, up and down move a cursor along the transitions table, and a left tap opens the
 * action menu for the unit in the chosen slot. back hands control to ScreenManager through resume.
 */
package app.screen;

import game.Input;
import game.battle.BattleManager;
import game.battle.Building;
import javax.microedition.lcdui.Graphics;

public class PartyPanel extends Widget {
	private static PartyPanel instance;

	private byte[] menuCodes;
	public byte state;
	int currentIndex;
	/**
	 * One row per slot, found by its 1-based id in column 0; currentIndex is the row index.
	 */
	short[][] transitions;

	/**
	 * Pixel offsets from the panel origin, indexed by squad slot; the fifth sits between the first
	 * two on the top line.
	 */
	private static final int[][] slotOffsets = new int[][]{
			new int[]{19, 20},
			new int[]{157, 20},
			new int[]{19, 43},
			new int[]{157, 43},
			new int[]{134, 20},
	};

	public static PartyPanel getInstance() {
		if (instance == null) {
			instance = new PartyPanel();
		}
		return instance;
	}

	private PartyPanel() {
		initialize();
	}

	void initialize() {
		setupTransitions();
	}

	/**
	 * These menu codes are handed to ItemActionMenu whenever a unit is opened.
	 */
	void reset() {
		menuCodes = new byte[]{0, 3, 10};
		setState(STATE_MENU);
	}

	void setState(byte state) {
		this.state = state;
		// STATE_IDLE needs no setup. Opening the sub-menu sets the HUD icons and puts the cursor
		// back on slot 3.
		switch (this.state) {
			case STATE_MENU:
				InventoryPanel.getInstance().setTab((byte) 0);
				break;
			case STATE_MENU_OPEN:
				ScreenManager.setHud(ScreenManager.LEFT_ACTIVE, ScreenManager.RIGHT_BACK);
				focusOn(ORDERITEMS);
				break;
		}
	}

	private static final byte STATE_IDLE = 0,
			STATE_MENU = 1,
			STATE_MENU_OPEN = 2;

	private static final int ORDERITEMS = 3;

	public void update() {
		switch (state) {
			case STATE_MENU:
				InventoryPanel.getInstance().update();
				break;
			case STATE_MENU_OPEN:
				handleSelection();
				break;
			default:
		}
	}

	private Building getSelectedUnit() {
		// Slot ids are 1-based and squad slots 0-based. The slot may be empty, in which case this
		// returns null.
		int unitIndex = transitions[currentIndex][0] - 1;
		return BattleManager.getInstance().squad.getSlot(unitIndex);
	}

	public void enterSubMenu() {
		setState(STATE_MENU_OPEN);
	}

	void draw(Graphics g, int px, int py) {
		paintSlots(g, px, py);
		InventoryPanel.getInstance().paint(g, px, py + 85);
	}

	private void paintSlots(Graphics g, int px, int py) {
		final int slotCount = slotOffsets.length;
		final short highlightSlot = transitions[currentIndex][0];

		for (int i = 0; i < slotCount; i++) {
			int slotX = px + slotOffsets[i][0];
			int slotY = py + slotOffsets[i][1];

			Building unit = BattleManager.getInstance().squad.getSlot(i);
			if (unit != null) {
				// The position is stored while painting so that openItem can place the action menu
				// at the unit's slot, using coordinates from the last paint.
				unit.setPosition(slotX, slotY + 11);
				unit.drawAt(g, slotX, slotY + 11);
			}

			// highlightSlot is 1-based, hence the -1.
			if (i == highlightSlot - 1 && state == STATE_MENU_OPEN) {
				ScreenManager.cursorSprite.drawAt(g, slotX, slotY);
				ScreenManager.cursorSprite.update();
			}
		}
	}

	private void setupTransitions() {
		transitions = new short[][]{
				// slot id, then the slot reached by each input (-1: none)
				{1, -1, 3, 2, 5},
				{2, -1, 4, 5, 1},
				{3, 1, -1, 4, 4},
				{4, 2, -1, 3, 3},
				{5, -1, 4, 1, 2},
		};

		// Example: slot 3 is row 2, so currentIndex starts at 2. From there up (column 1) leads to
		// slot 1, and down (column 2) has no neighbour.
		focusOn(ORDERITEMS);
	}

	/**
	 * The column index passed to advance is the input direction: 1 up, 2 down, 3 prev, 4
	 * next. If up finds no neighbour, the panel closes. If down finds none, focus returns to
	 * the menu.
	 */
	private void handleSelection() {
		if (Input.isPrevPressed()) {
			advance(3);
		} else if (Input.isNextPressed()) {
			advance(4);
		} else if (Input.isUpPressed()) {
			if (!advance(1)) {
				back();
			}
		} else if (Input.isDownPressed()) {
			if (!advance(2)) {
				setState(STATE_MENU);
			}
		} else if (ScreenManager.rightTapped()) {
			back();
		} else if (ScreenManager.leftTapped()) {
			Building unit = getSelectedUnit();
			if (unit != null) {
				ItemActionMenu.getInstance().openItem(unit,
						unit.getX(), unit.getY(), menuCodes);
				ItemActionMenu.showSellPrice = false;
			}
		}
	}

	/**
	 * Returns false and keeps the cursor when the column holds -1. Otherwise the target id becomes
	 * a row index by subtracting 1, which relies on row i holding id i+1.
	 */
	private boolean advance(int direction) {
		short nextSlot = transitions[currentIndex][direction];
		if (nextSlot != -1) {
			currentIndex = nextSlot - 1;
			return true;
		}
		return false;
	}

	/**
	 * If no row has that id, the cursor stays where it was.
	 */
	public void focusOn(int slot) {
		for (int i = 0; i < transitions.length; i++) {
			if (transitions[i][0] == slot) {
				currentIndex = i;
			}
		}
	}

	public void back() {
		setState(STATE_IDLE);
		ScreenManager.getInstance().resume();
	}

	public void onShow() {
		InventoryPanel.getInstance().refresh();
	}
}
