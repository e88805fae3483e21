/*
 * Runs the bag screen as a small mode machine driven by update. In page mode the player cycles
 * four category pages. In item mode a cursor moves over the current page and can open
 * ItemActionMenu on an item. In move mode the player picks a target cell to swap or merge with.
 * Items arrive through addItem and placeItem, which route each one to a page by its PropData.
 * paintSlot records each cell's screen position, so the cursor, tips and move marker read
 * positions stored by the grid drawing earlier in the same paint. Every instance method relies on
 * the pages and pageCursor created by init.
 */
package app.screen;

import app.geometry.Point;
import app.sprite.Animation;
import app.sprite.TileSet;
import app.util.Utils;
import game.GameWorld;
import game.ImageCache;
import game.battle.BattleManager;
import game.battle.Building;
import game.data.PropData;
import game.board.CyclicWindow;
import app.quest.TaskManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The player's bag UI. Holds four {@link Grid} pages and shows the gold;
 * lets the player switch pages, open the {@link ItemActionMenu} for an
 * item, and move or merge stacks between slots.
 */
public class InventoryPanel {

	// 1: choosing a page tab, 2: choosing an item, 5: moving the selected item
	private static final byte SUBSTATE_PAGES = 1;
	private static final byte SUBSTATE_ITEMS = 2;
	private static final byte SUBSTATE_MOVE = 5;

	private static final byte TAB_PARTY = 0;
	private static final byte TAB_SHOP = 1;
	/**
	 * Chooses which owner screen cancel and the up key hand control back to (TAB_PARTY or
	 * TAB_SHOP), and which action codes getActions offers; setTab sets it.
	 */
	public byte tab;

	/**
	 * Index of currentPage in pages, kept in step with pageCursor by selectPage.
	 */
	private int currentIndex;
	private static int gridCols = 3;
	private static int gridRows = 7;
	private static InventoryPanel instance;
	/**
	 * Cyclic cursor over the four page tabs; its window bounds decide which tabs paintPageTabs
	 * draws.
	 */
	private CyclicWindow pageCursor;
	public static TileSet fontLarge;
	private static TileSet fontSmall;
	private Animation moveMarker;
	/**
	 * Per-cell offsets from the panel origin, indexed [column][row]; init fills slotGrid[i][j]
	 * with (19 + j*23, 28 + i*23), so slotGrid[1][2] is (65, 51).
	 */
	private Point[][] slotGrid;
	private Grid currentPage;
	/**
	 * hoverPage and selectedSlot are set together only by enterSelect and cleared by setMode and
	 * exit; together they mark the source cell of a move.
	 */
	private Grid hoverPage;
	private Grid[] pages;
	private Cell selectedSlot;
	/**
	 * Holds one of the SUBSTATE_ values, or 0 after cancel or the up key in page mode; no case in
	 * update handles 0, so the panel then does nothing.
	 */
	public byte mode;
	private Animation tabIcons;

	public static InventoryPanel getInstance() {
		if (InventoryPanel.instance == null) {
			InventoryPanel.instance = new InventoryPanel();
		}
		return InventoryPanel.instance;
	}

	private InventoryPanel() {
	}

	private void onExit() {
	}

	/**
	 * Each switch resets the cursor on the new page and keeps pageCursor pointing at the same index
	 * as the page.
	 */
	void selectPage(Grid page) {
		currentPage = page;
		currentPage.resetCursors();
		for (int i = 0; i < pages.length; i++) {
			if (pages[i] == currentPage) {
				currentIndex = i;
				pageCursor.scrollTo(currentIndex);
				break;
			}
		}
	}

	public void loadResources() {
		moveMarker = ImageCache.getPair(310003);
		fontLarge = TileSet.create(ImageCache.getFrame(310008), 1, 12);
		tabIcons = ImageCache.getPair(5004004);
		fontSmall = TileSet.create(ImageCache.getFrame(310013), 1, 10);
	}

	/**
	 * Up in the first column moves focus from the grid back up to the page tabs.
	 */
	public boolean handleInput() {
		// Checked before the page's own input, so an up press in the first column leaves the grid
		// instead of moving the cursor.
		if (game.Input.isUpPressed()) {
			if (currentPage.isFirstColumn()) {
				setMode(SUBSTATE_PAGES);
				return true;
			}
		}
		return currentPage.handleInput();
	}

	private void exit() {
		// Ends move mode whether the move was completed or cancelled: clears tips and the move
		// source, then falls back to item mode on the same page.
		ItemInfoPanel.getInstance().reset();
		ItemInfoPanel.getInstance().hideTip();
		selectedSlot = null;
		hoverPage = null;
		onExit();
		setMode(SUBSTATE_ITEMS);
	}

	private void paintSelected(Graphics g) {
		// Uses the position paintSlot stored during paintGrid in the same frame; the arrow sits 12
		// pixels above the cell.
		Cell slot = currentPage.getCursorCell();
		ScreenManager.cursorSprite.update();
		ScreenManager.cursorSprite.drawAt(g, slot.getX(), slot.getY() - 12);
	}

	public void paintGrid(Graphics g, Grid grid, int ppx, int ppy, boolean displayAmount) {
		int nRows = grid.getRowCount();
		int nCols = grid.getColumnCount();
		// i walks columns and j walks rows, matching the [column][row] layout of slotGrid.
		for (int i = 0; i < nCols; i++) {
			for (int j = 0; j < nRows; j++) {
				InventoryPanel.paintSlot(g, grid.getCell(i, j),
						this.slotGrid[i][j].x + ppx, this.slotGrid[i][j].y + ppy, displayAmount);
			}
		}
	}

	/**
	 * setPosition stores the draw position even for empty cells, because the cursor and tips read
	 * it back later through getX/getY.
	 */
	public static void paintSlot(Graphics g, Cell slot, int ppx, int ppy, boolean displayAmount) {
		slot.setPosition(ppx, ppy);
		if (slot.isEmpty()) {
			return;
		}
		slot.draw(g);
		if (displayAmount) {
			// A count of zero or less draws no number; the digits sit 2 pixels above the cell
			// origin.
			if (slot.getCount() > 0) {
				fontLarge.draw(g, Utils.toDigits(slot.getCount()), ppx, ppy - 2, 0, 33);
			}
		}
	}

	public boolean addItem(Building item, int count) {
		// Wraps the item in a new Cell so it follows the same page routing as placeItem.
		return placeItem(InventoryPanel.createSlot(item, count));
	}

	public boolean placeItem(Cell slot) {
		// Pages are tried in index order and the loop stops at the first merge, which also marks
		// task state dirty; false means no page took the cell.
		for (int i = 0; i < pages.length; i++) {
			if (!canPlaceOnPage(i, slot)) {
				continue;
			}
			if (!pages[i].canPlace(slot)) {
				pages[i].merge(slot);
				TaskManager.getInstance().markDirty();
				return true;
			}
		}
		return false;
	}

	public boolean placeItems(Vector items) {
		for (int i = 0; i < items.size(); i++) {
			Cell slot = (Cell) items.elementAt(i);
			placeItem(slot);
		}
		return true;
	}

	private boolean canPlaceOnPage(int page, Cell slot) {
		// Maps a page index to the category it holds: 0 takes isArmBroken items, 1 isArmOk items,
		// 2 items with no arm whose kind is not 13, and 3 kind 13; any other index takes nothing.
		PropData def = slot.getItem().unitDef;
		switch (page) {
		case 0: {
			return def.isArmBroken();
		}
		case 1: {
			return def.isArmOk();
		}
		case 2: {
			return !def.hasArm() && def.kind != 13;
		}
		case 3: {
			return def.kind == 13;
		}
		}
		return false;
	}

	/**
	 * pages must exist before selectPage and clearPages, and pageCursor before selectPage, which
	 * scrolls it.
	 */
	public void init() {
		pages = new Grid[4];
		for (int i = 0; i < 4; i++) {
			pages[i] = new Grid();
			pages[i].setSize(gridCols, gridRows);
		}
		pageCursor = new CyclicWindow(4);
		clearPages();
		selectPage(pages[0]);
		// Built after selectPage, which does not read it; paintGrid needs it before the first
		// paint.
		slotGrid = new Point[gridCols][gridRows];
		for (int i = 0; i < slotGrid.length; i++) {
			for (int j = 0; j < slotGrid[i].length; j++) {
				slotGrid[i][j] = new Point(19 + j * 23, 28 + i * 23);
			}
		}
	}

	public void setMode(byte submode) {
		// Cleared before the switch so SUBSTATE_MOVE can set them again in enterSelect; entering
		// any other mode drops a pending move.
		hoverPage = null;
		selectedSlot = null;
		this.mode = submode;
		switch (this.mode) {
		case SUBSTATE_PAGES: {
			ScreenManager.setHud((byte) -1, (byte) 4);
			break;
		}
		case SUBSTATE_ITEMS: {
			ItemInfoPanel.getInstance().hideTip();
			ScreenManager.setHud((byte) 1, (byte) 4);
			break;
		}
		case SUBSTATE_MOVE: {
			InventoryPanel.this.enterSelect();
			break;
		}
		}
	}

	void update() {
		switch (this.mode) {
		case SUBSTATE_PAGES: {
			handlePageInput();
			break;
		}
		case SUBSTATE_ITEMS: {
			handleItemInput();
			break;
		}
		case SUBSTATE_MOVE: {
			moveItem();
			break;
		}
		}
	}

	private void handleItemInput() {
		// Grid navigation runs first and may already switch to page mode on this frame; the taps
		// below are still read afterwards.
		handleInput();
		if (ScreenManager.rightTapped()) {
			cancel();
		} else if (ScreenManager.leftTapped() && !currentPage.isCursorEmpty()) {
			ItemInfoPanel.getInstance().reset();
			ItemInfoPanel.getInstance().hideTip();
			Cell slot = currentPage.getCursorCell();
			// The menu is anchored at the cell's painted position and offered the current tab's
			// codes, which openItem filters further for this item.
			ItemActionMenu.getInstance().open(slot, slot.getX(), slot.getY(), getActions());
			// Set after open; the menu reads this flag later, when its info action (code 0) runs.
			ItemActionMenu.showSellPrice = false;
			ScreenManager.setHud((byte) 1, (byte) 4);
		}
	}

	public void paint(Graphics g, int ppx, int ppy) {
		paintPageTabs(g, ppx, ppy);
		// Gold is read live from the battle state on every paint instead of being stored here.
		int gold = BattleManager.getInstance().pageFocus.getValue();
		paintBar(g, Utils.toDigits(gold), ppx + 50, ppy + 94);
		// Must run before paintCursor and paintSelected, because drawing the grid records each
		// cell's screen position.
		paintGrid(g, currentPage, ppx, ppy, true);
		paintCursor(g);
		switch (this.mode) {
		case SUBSTATE_MOVE:
		case SUBSTATE_ITEMS: {
			InventoryPanel.this.paintSelected(g);
			Cell slot = currentPage.getCursorCell();
			ItemInfoPanel.drawItemTip(g, slot.getItem(), slot.getX(), slot.getY());
			break;
		}
		}
	}

	public static void paintBar(Graphics g, int[] digits, int ppx, int ppy) {
		// Frame 9 of the number sprite is drawn as an icon, with the digits placed 20 pixels to
		// its right.
		ScreenManager.numberSprite.drawFrame(g, 9, 0, ppx, ppy);
		fontSmall.draw(g, digits, ppx + 20, ppy, 0, 36);
	}

	private void clearPages() {
		// Only resets each page's cursors; the items stay where they are.
		for (int i = 0; i < pages.length; i++) {
			pages[i].resetCursors();
		}
	}

	public void save(DataOutputStream dos) throws Exception {
		// Pages are written in index order and load reads them back in the same order, so both
		// methods must keep that order for the data to line up.
		for (int i = 0; i < pages.length; i++) {
			pages[i].writeTo(dos);
		}
	}

	public void load(DataInputStream dis) throws Exception {
		for (int i = 0; i < pages.length; i++) {
			pages[i].readFrom(dis);
		}
	}

	public static Cell createSlot(Building item, int quantity) {
		Cell slot = new Cell();
		slot.setItem(item);
		slot.setCount(quantity);
		return slot;
	}

	public boolean tryUseSlot(Cell slot) {
		// Returns true for any non-empty slot, even when checkUseBlock reports a message and
		// nothing is used; returns false only for a null or empty slot.
		if (slot == null) {
			return false;
		}
		if (slot.isEmpty()) {
			return false;
		}
		if (ItemActionMenu.checkUseBlock(slot.getItem()) == null) {
			ItemActionMenu.useItem(slot);
		}
		return true;
	}

	public Vector findItems(int kind) {
		return findItemsIn(kind, 0);
	}

	public Vector findItemsIn(int kind, int minimumLevel) {
		// Gathers matching cells from all four pages into one Vector; findItems passes
		// minimumLevel 0.
		Vector found = new Vector();
		for (int i = 0; i < pages.length; i++) {
			pages[i].collectByTypeAndLevel(found, kind, minimumLevel);
		}
		return found;
	}

	public int countItems(int kind, int minimumLevel) {
		int total = 0;
		Vector found = new Vector();
		for (int i = 0; i < pages.length; i++) {
			pages[i].collectByTypeAndLevel(found, kind, minimumLevel);
		}
		// Sums the counts of every matching cell, giving 0 when nothing matches.
		for (int i = 0; i < found.size(); i++) {
			Cell slot = (Cell) found.elementAt(i);
			total += slot.getCount();
		}
		return total;
	}

	public void refresh() {
		// Moves the tab cursor back to the start and shows page 0 with fresh cursors.
		pageCursor.reset();
		selectPage(pages[0]);
		currentPage.resetCursors();
	}

	private void paintPageTabs(Graphics g, int ppx, int ppy) {
		// Draws only the tabs inside the cursor's window, inclusive at both ends, 35 pixels apart
		// starting 25 pixels in; a window of 0 to 2 puts tabs at offsets 25, 60 and 95, and tab i
		// uses icon frame i + 5.
		int startTab = pageCursor.getWindowStart();
		int ntab = pageCursor.getWindowEnd();
		int cursorTab = pageCursor.getCursor();
		ppx += 25;
		ppy += 4;
		for (int i = startTab; i <= ntab; i++) {
			tabIcons.drawFrame(g, i + 5, 0, ppx, ppy);
			// The tab cursor is drawn only in page mode, 14 pixels above the tab.
			if (this.mode == SUBSTATE_PAGES && cursorTab == i) {
				ScreenManager.cursorSprite.update();
				ScreenManager.cursorSprite.drawAt(g, ppx, ppy - 14);
			}
			ppx += 35;
		}
	}

	private void paintCursor(Graphics g) {
		// The move marker appears only while a move source exists and its page is the one on
		// screen.
		if (hoverPage != currentPage) {
			return;
		}
		if (selectedSlot != null) {
			moveMarker.drawAt(g, selectedSlot.getX() + 1, selectedSlot.getY() + 2);
			moveMarker.update();
		}
	}

	public void cancel() {
		// Mode 0 matches no case in setMode, so this only drops a pending move before the owning
		// screen takes control back.
		setMode((byte) 0);
		switch (this.tab) {
		case TAB_PARTY: {
			PartyPanel.getInstance().back();
			break;
		}
		case TAB_SHOP: {
			PartnerScreen.getInstance().close();
			break;
		}
		}
	}

	public void setTab(byte ptab) {
		// Entering the bag always starts on the page tabs.
		setMode(SUBSTATE_PAGES);
		this.tab = ptab;
	}

	private void handlePageInput() {
		// Prev and next cycle the tab cursor and switch straight to the page under it; down enters
		// the grid; up sets mode 0 and passes control to the owner screen.
		if (game.Input.isPrevPressed()) {
			pageCursor.retreat(1);
			selectCurrent();
		} else if (game.Input.isNextPressed()) {
			pageCursor.advance(1);
			selectCurrent();
		} else if (game.Input.isDownPressed()) {
			setMode(SUBSTATE_ITEMS);
		} else if (game.Input.isUpPressed()) {
			setMode((byte) 0);
			switch (this.tab) {
			case TAB_PARTY: {
				PartyPanel.getInstance().enterSubMenu();
				break;
			}
			case TAB_SHOP: {
				PartnerScreen.getInstance().resetState();
				break;
			}
			}
		} else if (ScreenManager.rightTapped()) {
			cancel();
		}
	}

	private void selectCurrent() {
		int index = pageCursor.getCursor();
		selectPage(pages[index]);
	}

	private void enterSelect() {
		// Remembers the cell under the cursor as the move source; moveItem later compares the
		// target cell against it by reference.
		selectedSlot = currentPage.getCursorCell();
		hoverPage = currentPage;
		ScreenManager.setHud((byte) 1, (byte) 4);
	}

	private void moveItem() {
		currentPage.handleInput();
		if (ScreenManager.leftTapped()) {
			Cell target = currentPage.getCursorCell();
			// Tapping the source cell again ends the move with nothing changed.
			if (selectedSlot == target) {
				exit();
				return;
			}
			// The limit comes from the target cell. Different item ids swap the two cells'
			// contents through a temporary copy, while equal ids merge into the target up to the
			// limit. With a limit of 99, 60 on the source and 50 on the target make 110, so the
			// target gets 99 and the source keeps 11; 30 and 50 make 80, which all goes to the
			// target while the source drops to 0.
			int stackSize = target.getStackLimit();
			if (selectedSlot.getItemId() != target.getItemId()) {
				Cell temp = new Cell();
				temp.copyFrom(selectedSlot);
				selectedSlot.copyFrom(target);
				target.copyFrom(temp);
			} else {
				int total = selectedSlot.getCount() + target.getCount();
				if (total > stackSize) {
					target.setCount(stackSize);
					selectedSlot.setCount(total - stackSize);
				} else {
					selectedSlot.setCount(0);
					target.setCount(total);
				}
			}
			exit();
		} else if (ScreenManager.rightTapped()) {
			exit();
		}
	}

	/**
	 * These codes go to ItemActionMenu.openItem, which drops those that do not fit the chosen
	 * item.
	 */
	private byte[] getActions() {
		byte[] actions = null;
		switch (this.tab) {
		case TAB_PARTY: {
			actions = new byte[] { 1, 9, 0, 3, 2, 6, 7, 10 };
			break;
		}
		case TAB_SHOP: {
			actions = new byte[] { 0, 5 };
			break;
		}
		}
		return actions;
	}

}
