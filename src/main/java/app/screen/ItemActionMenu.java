/*
 * Runs a pop-up action menu for one bag item as a state machine keyed by the state byte. open or
 * openItem builds a list of action codes filtered by the item's PropData and enters state 1.
 * handleChoice turns the chosen code into a confirm state or a sub-menu state, and update reads
 * taps for that state and acts on them. Entering a state through setState also shows its tip or
 * HUD. selectedItem (the Cell) and currentRecord (its Building) are shared across states until
 * close returns to state 0 and marks task state dirty; InventoryPanel is called to find, place and
 * move items.
 */
package app.screen;

import app.graphics.GameCanvasBase;
import app.geometry.Point;
import app.geometry.Rect;
import app.sprite.Animation;
import app.input.KeyBitRegistry;
import app.util.Utils;
import game.GameWorld;
import game.ImageCache;
import game.SaveManager;
import game.SceneData;
import game.SoundManager;
import game.battle.BattleManager;
import game.battle.Building;
import game.data.GameData;
import game.data.PropData;
import game.widget.UiRenderer;
import game.board.CyclicWindow;
import app.quest.TaskManager;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Pop-up menu that appears when the player selects an item inside the
 * {@link InventoryPanel}. Lists the actions that apply to the selected
 * item and runs the one the player picks.
 */
class ItemActionMenu {

	private static ItemActionMenu instance;
	/**
	 * Set only by open; the use, discard, sell, buy and compare paths all read it.
	 */
	private Cell selectedItem;
	private byte state;
	private CyclicWindow selector;
	private Point anchor;
	private Animation iconStrip = ImageCache.getPair(310004);
	private Animation highlight;
	/**
	 * Action codes of the open menu in display order; each code also serves as the icon frame
	 * drawn for it.
	 */
	private byte[] itemCodes;
	/**
	 * Quantity selector used for buying (state 15) or selling (states 17 and 18); its index is the
	 * chosen count and getGold gives the matching gold.
	 */
	private Selector subMenu;
	private Building currentRecord;
	/**
	 * Passed to the info panel by the info action; InventoryPanel sets it to false when it opens
	 * the menu.
	 */
	public static boolean showSellPrice = true;

	private ItemActionMenu() {
		highlight = ImageCache.getPair(310005);
	}

	public static ItemActionMenu getInstance() {
		if (instance == null) {
			instance = new ItemActionMenu();
		}
		return instance;
	}

	private void setState(byte state) {
		// Entering a state runs its side effect at once; for state 3, confirmUse may switch again
		// to state 9, so the final state can differ from the argument.
		this.state = state;
		switch (this.state) {
		case 3: {
			confirmUse();
			break;
		}
		case 6: {
			ItemInfoPanel.getInstance().showTip("\u60a8\u662f\u5426\u8981\u5347\u7ea7\u8fd9\u4ef6\u88c5\u5907\uff1f\\y3\u5347\u7ea7\u540e\u6e38\u620f\u81ea\u52a8\u4fdd\u5b58\uff01");
			break;
		}
		case 7: {
			ItemInfoPanel.getInstance().showTip("\u60a8\u662f\u5426\u590d\u539f\u8fd9\u4ef6\u88c5\u5907\uff1f");
			break;
		}
		case 10: {
			ItemInfoPanel.getInstance().showTip("\u60a8\u786e\u5b9a\u8981\u4e22\u5f03\u8fd9\u4e9b\u7269\u54c1\u5417\uff1f");
			break;
		}
		case 0: {
			selectedItem = null;
			currentRecord = null;
			break;
		}
		// Shows the equipped item in this item's equipment slot beside the selected one. This
		// relies on selectedItem being set, so it must not be reached through openItem alone.
		case 16: {
			Building item = selectedItem.getItem();
			int armId = item.unitDef.arm.slotIndex();
			Building equipped = BattleManager.getInstance().squad
					.getSlot(armId);
			ItemInfoPanel.getInstance().compareItem(equipped, item);
			break;
		}
		case 18: {
			ScreenManager.setHud((byte) 1, (byte) 4);
			break;
		}
		case 17: {
			ScreenManager.setHud((byte) 1, (byte) 4);
			break;
		}
		case 19: {
			ItemInfoPanel.getInstance().showTip("\u662f\u5426\u8d2d\u4e70\u6b64\u7269\u54c1\uff1f");
			ScreenManager.setHud((byte) 1, (byte) 2);
			break;
		}
		}
	}

	/**
	 * Returns false only in state 0, so callers can tell whether the menu is still taking input.
	 */
	boolean update() {
		switch (state) {
		case 0: {
			return false;
		}
		case 1: {
			handleMenuKey();
			break;
		}
		case 9:
		case 4: {
			// States 9 and 4 only show a message or item info, and either tap closes them.
			if (ScreenManager.leftTapped() || ScreenManager.rightTapped()) {
				close();
			}
			break;
		}
		case 3: {
			if (ScreenManager.leftTapped()) {
				useItem(selectedItem);
				close();
			} else if (ScreenManager.rightTapped()) {
				close();
			}
			break;
		}
		case 6: {
			// After the upgrade attempt, the result tip is shown in state 9 and the bag is saved,
			// whether the upgrade succeeded, failed or found no material.
			if (ScreenManager.leftTapped()) {
				upgradeItem(currentRecord);
				setState((byte) 9);
				SaveManager.saveBag();
			} else if (ScreenManager.rightTapped()) {
				close();
			}
			break;
		}
		case 7: {
			if (ScreenManager.leftTapped()) {
				reforgeItem(currentRecord);
				setState((byte) 9);
			} else if (ScreenManager.rightTapped()) {
				close();
			}
			break;
		}
		case 10: {
			if (ScreenManager.leftTapped()) {
				// Discarding empties the whole stack, not just one unit.
				selectedItem.setCount(0);
				close();
			} else if (ScreenManager.rightTapped()) {
				close();
			}
			break;
		}
		case 16: {
			if (ScreenManager.rightTapped() || ScreenManager.leftTapped()) {
				close();
			}
			break;
		}
		case 15: {
			processKey();
			break;
		}
		case 17: {
			// Quantity changes are applied before the taps are read; a left tap moves on to state
			// 18 to confirm the sale.
			subMenu.navigate();
			if (ScreenManager.leftTapped()) {
				ItemInfoPanel.getInstance().showTip("\u662f\u5426\u8981\u51fa\u552e\u8fd9\u4e2a\u7269\u54c1\uff1f");
				setState((byte) 18);
			} else if (ScreenManager.rightTapped()) {
				close();
			}
			break;
		}
		// Sells the chosen quantity for the gold that subMenu shows for it.
		case 18: {
			if (ScreenManager.leftTapped()) {
				selectedItem.consume(subMenu.getIndex());
				BattleManager.getInstance().pageFocus.increase(subMenu.getGold());
				close();
			} else if (ScreenManager.rightTapped()) {
				close();
			}
			break;
		}
		case 19: {
			if (ScreenManager.leftTapped()) {
				// Gold was checked against the price in handleChoice (code 11) before this state;
				// the cell is then placed in the bag and removed from menuState.
				BattleManager.getInstance().pageFocus.decrease(
						selectedItem.getPrice());
				InventoryPanel.getInstance().placeItem(selectedItem);
				GameWorld.getInstance().menuState.removeItem(selectedItem);
				close();
			} else if (ScreenManager.rightTapped()) {
				close();
			}
			break;
		}
		}
		return true;
	}

	private void close() {
		// Task state is marked dirty on every close, cancels included.
		ItemInfoPanel.getInstance().hideTip();
		ItemInfoPanel.getInstance().reset();
		setState((byte) 0);
		TaskManager.getInstance().markDirty();
	}

	void paint(Graphics g1) {
		// State 0 draws nothing at all; every other state draws the info panel 20 pixels below the
		// origin, after the menu or the quantity selector.
		int ox = ScreenManager.originX;
		int oy = ScreenManager.originY;
		switch (this.state) {
		case 0: {
			return;
		}
		case 1: {
			this.paintItems(g1);
			break;
		}
		case 15: {
			subMenu.draw(g1, ox + 88, oy + 90);
			break;
		}
		case 17: {
			subMenu.draw(g1, ox + 88, oy + 180);
			break;
		}
		}
		ItemInfoPanel.getInstance().render(g1, ox, oy + 20);
	}

	void open(Cell slot, int anchorX, int anchorY, byte[] actions) {
		if (slot == null) {
			return;
		}
		selectedItem = slot;
		openItem(slot.getItem(), anchorX, anchorY, actions);
	}

	void openItem(Building record, int px, int py, byte[] actions) {
		if (record == null) {
			return;
		}
		currentRecord = record;
		// State 1 has no entry effect in setState, so itemCodes and selector only need to exist
		// once update or paint runs.
		setState((byte) 1);
		PropData def = GameData.getProp(record.unitDef.id);
		Vector options = new Vector();
		// Codes 1 and 9 both need a usable item, 1 one without an arm and 9 one with; 3 needs arm
		// data and a level under 10; 7 needs an arm; 10 is skipped for idle records; all other
		// codes pass. For the party list {1, 9, 0, 3, 2, 6, 7, 10}, a usable idle item with no arm
		// and no arm data keeps 1, 0, 2 and 6.
		for (int i = 0; i < actions.length; i++) {
			switch (actions[i]) {
			case 1: {
				if (!def.isUsable() || def.hasArm()) {
					continue;
				}
				Utils.addUniqueInt(options, 1);
				break;
			}
			case 9: {
				if (!def.isUsable() || !def.hasArm()) {
					continue;
				}
				Utils.addUniqueInt(options, 9);
				break;
			}
			case 3: {
				if (!def.hasArmData() || record.level >= 10) {
					continue;
				}
				Utils.addUniqueInt(options, 3);
				break;
			}
			case 7: {
				if (!def.hasArm()) {
					continue;
				}
				Utils.addUniqueInt(options, 7);
				break;
			}
			case 10: {
				if (record.isIdle()) {
					continue;
				}
				Utils.addUniqueInt(options, 10);
				break;
			}
			default: {
				Utils.addUniqueInt(options, actions[i]);
				break;
			}
			}
		}
		itemCodes = new byte[options.size()];
		for (int i = 0; i < options.size(); i++) {
			Integer code = (Integer) options.elementAt(i);
			itemCodes[i] = code.byteValue();
		}
		selector = new CyclicWindow(itemCodes.length);
		Rect frame = iconStrip.getFrameBounds(0);
		int h = frame.height * itemCodes.length;
		// keep the menu inside the screen margins
		if (py + h > ScreenManager.originY + 208 - 25) {
			// For example, with a frame 20 high, four codes (h = 80), originY 0 and py 150, 150 +
			// 80 exceeds 183, so py becomes 103; px is held between originX + 25 and the point
			// where the frame ends at originX + 151.
			py = ScreenManager.originY + 208 - 25 - h;
		}
		if (px < ScreenManager.originX + 25) {
			px = ScreenManager.originX + 25;
		} else if (px + frame.width > ScreenManager.originX + 176 - 25) {
			px = ScreenManager.originX + 176 - 25 - frame.width;
		}
		this.anchor = new Point(px, py);
	}

	private void handleMenuKey() {
		// Up and down move through the options with wrap-around; only one input is acted on per
		// frame.
		if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.upMask)) {
			selector.retreat(1);
		} else if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.downMask)) {
			selector.advance(1);
		} else if (ScreenManager.leftTapped()) {
			handleChoice();
		} else if (ScreenManager.rightTapped()) {
			close();
		}
	}

	private void handleChoice() {
		// Action codes and states differ: choice 3 opens the upgrade confirm (state 6), 6 the
		// discard confirm (10), 7 the comparison (16) and 10 the reforge confirm (7).
		int index = selector.getCursor();
		byte choice = itemCodes[index];
		int gold = BattleManager.getInstance().pageFocus.getValue();
		switch (choice) {
		case 0: {
			setState((byte) 4);
			ItemInfoPanel.getInstance().setItem(currentRecord, showSellPrice);
			break;
		}
		case 1:
		case 9: {
			setState((byte) 3);
			break;
		}
		case 2: {
			// Hands the cell under InventoryPanel's cursor to its move mode, then closes this menu
			// so input goes back to the panel.
			InventoryPanel.getInstance().setMode((byte) 5);
			close();
			break;
		}
		case 3: {
			setState((byte) 6);
			break;
		}
		case 4: {
			// Built from the current gold and the unit cost; a null result shows a message in
			// state 9 instead of the quantity selector.
			subMenu = Selector.fromTotal(gold,
					selectedItem.getItem().unitDef.cost);
			if (subMenu == null) {
				setState((byte) 9);
				ItemInfoPanel.getInstance().showTip("\u60a8\u7684\u91d1\u94b1\u4e0d\u8db3\uff01");
			} else {
				setState((byte) 15);
			}
			break;
		}
		case 5: {
			subMenu = Selector.create(selectedItem.getCount(),
					selectedItem.getItem().unitDef.effect);
			setState((byte) 17);
			break;
		}
		case 6: {
			setState((byte) 10);
			break;
		}
		case 7: {
			setState((byte) 16);
			break;
		}
		case 10: {
			setState((byte) 7);
			break;
		}
		case 11: {
			// Buying a single item checks gold against the cell's price before asking for
			// confirmation in state 19.
			if (gold < selectedItem.getPrice()) {
				setState((byte) 9);
				ItemInfoPanel.getInstance().showTip("\u60a8\u7684\u91d1\u94b1\u4e0d\u8db3\uff01");
			} else {
				setState((byte) 19);
			}
			break;
		}
		}
	}

	private void paintItems(Graphics g1) {
		// Draws only the options inside the selector's window, one frame height apart starting at
		// the anchor; the highlight covers the option under the cursor and advances its animation
		// once per paint.
		int from = selector.getWindowStart();
		int cursorPos = selector.getCursor();
		int to = selector.getWindowEnd();
		int ppx = anchor.x;
		int ppy = anchor.y;
		int itemHeight = iconStrip.getFrameBounds(0).height;

		for (int i = from; i <= to; i++) {
			byte code = itemCodes[i];
			iconStrip.drawFrame(g1, code, 0, ppx, ppy);
			if (i == cursorPos) {
				highlight.drawAt(g1, ppx, ppy);
			}
			ppy += itemHeight;
		}
		highlight.update();
	}

	private void upgradeItem(Building bItem) {
		// Uses the first matching cell found across the pages. The roll uses that cell's
		// unitDef.duration: success raises the level by one, failure resets it to 0, and one unit
		// is consumed either way. With no such cell, only a tip is shown and the level is
		// unchanged.
		Vector vector = InventoryPanel.getInstance().findItems(8101);
		if (vector.size() > 0) {
			Cell item = (Cell) vector.elementAt(0);
			if (UiRenderer.rollChance(item.getItem().unitDef.duration)) {
				SoundManager.getInstance().playEffect("4.wav", 1);
				ItemInfoPanel.getInstance().showTip("\u592a\u597d\u4e86\uff01\u5347\u7ea7\u6210\u529f\u4e86\uff01\u606d\u559c\u60a8\uff01");
				bItem.level++;
			} else {
				bItem.level = 0;
				ItemInfoPanel.getInstance().showTip("\u5347\u7ea7\u5931\u8d25\u4e86\uff0c\u4f46\u662f\u4e0d\u8981\u7070\u5fc3\uff0c\u7ee7\u7eed\u52aa\u529b\u554a\uff01");
			}
			item.consume(1);
		} else {
			ItemInfoPanel.getInstance().showTip("\\y1\u60a8\u7684\\y4\u9e3f\u8499\u7f18\u77f3\\y1\u4e0d\u591f\u4e86\uff01\u5728\u6742\u8d27\u94fa\u548c\u4ed9\u7075\u5e97\u94fa\u53ef\u4ee5\u4e70\u5230\uff01");
		}
	}

	private void reforgeItem(Building bItem) {
		// Whenever a matching cell exists, the record's timer is reset and one unit is consumed;
		// there is no roll.
		Vector vector = InventoryPanel.getInstance().findItems(8102);
		if (vector.size() > 0) {
			Cell item = (Cell) vector.elementAt(0);
			{
				SoundManager.getInstance().playEffect("4.wav", 1);
				ItemInfoPanel.getInstance().showTip("\u8fd9\u4ef6\u88c5\u5907\u7115\u7136\u4e00\u65b0\uff01");
				bItem.resetTimer();
				item.consume(1);
			}
		} else {
			ItemInfoPanel.getInstance().showTip("\\y1\u60a8\u7684\\y4\u5929\u5de5\u5b9d\u7389\\y1\u4e0d\u591f\u4e86\uff01\u5728\u6742\u8d27\u94fa\u548c\u4ed9\u7075\u5e97\u94fa\u53ef\u4ee5\u4e70\u5230\uff01");
		}
	}

	private void confirmUse() {
		// A blocked use shows the reason and moves to state 9 from inside setState(3), so update
		// never waits for a use confirmation then; otherwise the tip's wording depends on whether
		// the item has an arm.
		String msg = checkUseBlock(selectedItem.getItem());
		if (msg == null) {
			if (selectedItem.getItem().unitDef.hasArm()) {
				ItemInfoPanel.getInstance().showTip("\u662f\u5426\u88c5\u5907\u8fd9\u4ef6\u7269\u54c1\uff1f");
			} else {
				ItemInfoPanel.getInstance().showTip("\u662f\u5426\u8981\u4f7f\u7528\u8fd9\u4e2a\u7269\u54c1\uff1f");
			}
			ScreenManager.setHud((byte) 1, (byte) 4);
		} else {
			ItemInfoPanel.getInstance().showTip(msg);
			ScreenManager.setHud((byte) 1, (byte) -1);
			setState((byte) 9);
		}
	}

	static String checkUseBlock(Building item) {
		// Returns the message to show when the use is refused: kind 3 with hp at its maximum, kind
		// 5 with spirit at its maximum, or kind 12 while stageX is 1 or 2; null allows the use.
		PropData def = item.unitDef;
		if (def.kind == 3 && BattleManager.getInstance().hp.isAtMax()) {
			return "\u751f\u547d\u503c\u5df2\u6ee1";
		}
		if (def.kind == 5 && BattleManager.getInstance().spirit.isAtMax()) {
			return "\u4f53\u529b\u503c\u5df2\u6ee1";
		}
		if (def.kind == 12 && (GameWorld.getInstance().stageX == 1 || GameWorld.getInstance().stageX == 2)) {
			return "\u60a8\u5df2\u7ecf\u5728\u5f71\u89c6\u57fa\u5730\u4e86";
		}
		return null;
	}

	static void useItem(Cell slot) {
		if (slot.isEmpty()) {
			return;
		}
		// The item reference is taken before consume, so applyEffect receives it whatever consume
		// leaves in the slot.
		Building item = slot.getItem();
		slot.consume(1);
		item.applyEffect();
	}

	void processKey() {
		if (ScreenManager.rightTapped()) {
			close();
		} else if (ScreenManager.leftTapped()) {
			tryAddToBag();
			// tryAddToBag switches to state 9 when the bag refuses the item; the menu then stays
			// open to show that message instead of closing.
			if (state != 9) close();
		} else {
			subMenu.navigate();
		}
	}

	private void tryAddToBag() {
		// A new item is made from the record's id and added with the chosen quantity; gold is
		// charged only after the bag accepts it.
		Building item = SceneData.createItem(currentRecord.unitDef.id);
		if (InventoryPanel.getInstance().addItem(item, subMenu.getIndex())) {
			BattleManager.getInstance().pageFocus.decrease(subMenu.getGold());
		} else {
			setState((byte) 9);
			ItemInfoPanel.getInstance().showTip("\u60a8\u7684\u80cc\u5305\u5df2\u7ecf\u6ee1\u4e86\uff01");
		}
	}

}
