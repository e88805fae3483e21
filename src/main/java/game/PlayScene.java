/*
 * Battle HUD that, each frame, refreshes two quick-use item cells, turns key or on-screen presses
 * into skill and item use, uses items automatically when health or spirit is low, and steps a
 * button whose finish sets game state 2. render draws health and spirit bars clipped to their
 * current fraction, then three skill icons and the item cells at fixed offsets from the screen
 * centre. The Animation and button fields are only assigned in loadResources, so it has to run
 * before update or render.
 */
package game;

import app.geometry.Rect;
import app.graphics.GameCanvasBase;
import app.graphics.GraphicsUtil;
import app.graphics.ScreenConfig;
import app.input.KeyBitRegistry;
import app.screen.Cell;
import app.screen.InventoryPanel;
import app.sprite.Animation;
import game.battle.GameState;
import game.battle.BattleManager;
import game.widget.AnimatedButton;
import game.board.StageHelper;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Battle HUD: status bars, party icons and quick-use item slots.
 */
public class PlayScene {
	private final int slotWidth;

	private final int slotHeight;

	private final int[] panelIndices;

	private final int[][] offsets;

	private Animation healthBar;

	private Animation manaBar;

	private Animation staminaBar;

	private Cell itemSlotA;

	private Cell itemSlotB;

	private AnimatedButton player;

	public PlayScene() {
		this.slotWidth = 5;
		this.slotHeight = 5;
		// Offsets from the screen centre for five slots: 0 to 2 hold skills, 3 and 4 hold items A
		// and B.
		this.offsets = new int[][] {
				{ -36, -4 },
				{ -13, -4 },
				{ 10, -4 },
				{ 33, -4 },
				{ 56, -4 }
		};
		// Maps each of the three skill slots to an entry of BattleManager.skills.
		this.panelIndices = new int[] { 0, 1, 2 };

		refreshItems();
	}

	public void loadResources() {
		int[] frameIds = {
				1202001,
				1202002,
				1202003
		};

		// The three frame sets must be loaded from /r12 before getPair can fetch them by id.
		ImageCache.loadFrames("/r12", frameIds, null, false);

		this.healthBar = ImageCache.getPair(1202001);
		this.healthBar.setPosition(5, 5);
		this.manaBar = ImageCache.getPair(1202002);
		this.manaBar.setPosition(ScreenConfig.halfWidth, ScreenConfig.halfHeight);
		this.staminaBar = ImageCache.getPair(1202003);
		this.player = new AnimatedButton(ImageCache.getPair(5010006),0,0, false);
		player.setKeyMask(KeyBitRegistry.keyPoundBit);
		player.setPosition(ScreenConfig.screenWidth - 5, 22);
	}

	private void useItemB() {
		if (this.itemSlotB != null) {
			InventoryPanel.getInstance().tryUseSlot(this.itemSlotB);
		}
	}

	private void useItemA() {
		if (this.itemSlotA != null) {
			InventoryPanel.getInstance().tryUseSlot(this.itemSlotA);
		}
	}

	/**
	 * A slot is cleared once its cell is empty and refilled on a later call; items use ids 7001
	 * and 7002.
	 */
	private void refreshItems() {
		// Takes the first matching cell; when the search finds none, the slot stays null until a
		// later call.
		if (this.itemSlotA == null) {
			Vector items = InventoryPanel.getInstance().findItems(7001);

			if (items.size() > 0) {
				this.itemSlotA = (Cell)items.elementAt(0);
			}
		} else if (this.itemSlotA.isEmpty()) {
			this.itemSlotA = null;
		}

		if (this.itemSlotB != null) {
			if (this.itemSlotB.isEmpty()) {
				this.itemSlotB = null;
			}
		} else {
			Vector items = InventoryPanel.getInstance().findItems(7002);

			if (items.size() > 0) {
				this.itemSlotB = (Cell)items.elementAt(0);
			}
		}
	}

	public void update() {
		this.refreshItems();
		BattleManager battle = BattleManager.getInstance();

		// Only the first matching branch runs, so at most one manual action per frame, checked in
		// the order keys 7, 9, 0, 1, 3; each key also has an on-screen slot tested by isPressed.
		if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.key7Bit) || isPressed(0)) {
			battle.useSkill((byte) 1);
		} else if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.key9Bit) || isPressed(1)) {
			battle.useSkill((byte) 2);
		} else if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.key0Bit) || isPressed(2)) {
			battle.useSkill((byte) 3);
		} else if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.key1Bit) || isPressed(3)) {
			this.useItemA();
		} else if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.key3Bit) || isPressed(4)) {
			this.useItemB();
		}

		// Integer percentage: 50 of 100 hp gives 50 and uses item A, 51 does not. Both automatic
		// uses can fire in the same frame as a manual action.
		if (battle.isReady()) {
			if (battle.hp.getValue() * 100 / battle.hp.getMaxValue() <= 50) {
				this.useItemA();
			}

			if (battle.spirit.getValue() * 100 / battle.spirit.getMaxValue() <= 50) {
				this.useItemB();
			}
		}

		this.player.step();

		if (this.player.isFinished2()) {
			GameWorld.getInstance().setGameState((byte) 2);
		}
	}

	public void render(final Graphics output) {
		if (BattleManager.getInstance().isReady()) {
			this.player.render(output);
		}

		// Frame 0 is the bar's background; frames 1 and 2 are drawn over it, each clipped to a
		// width scaled by its current value.
		this.healthBar.drawFrame(output, 0, 0, 5, 5);
		GraphicsUtil.pushClip(output);

		// Example: a 60-pixel frame at 30 of 120 hp is clipped to 15 pixels. pushClip and popClip
		// around each bar restore the clip for the next draw.
		Rect hpRect = this.healthBar.getFrameBounds(1);
		hpRect.width = hpRect.width * BattleManager.getInstance().hp.getValue() / BattleManager.getInstance().hp.getMaxValue();
		GraphicsUtil.setClipRect(output, hpRect);
		this.healthBar.drawFrame(output, 1, 0, 5, 5);
		GraphicsUtil.popClip(output);
		GraphicsUtil.pushClip(output);

		Rect manaRect = this.healthBar.getFrameBounds(2);
		manaRect.width = manaRect.width * BattleManager.getInstance().spirit.getValue() / BattleManager.getInstance().spirit.getMaxValue();
		GraphicsUtil.setClipRect(output, manaRect);
		this.healthBar.drawFrame(output, 2, 0, 5, 5);
		GraphicsUtil.popClip(output);
		StageHelper.draw(output);
		this.manaBar.draw(output);

		for (int i = 0; i < 3; ++i) {
			// Icons sit 9 pixels left and 1 down from the slot frame that is drawn at the raw
			// offset below.
			BattleManager.skills[this.panelIndices[i]].draw(output, ScreenConfig.halfWidth + this.offsets[i][0] - 9, ScreenConfig.halfHeight + this.offsets[i][1] + 1, true, false);
		}

		if (this.itemSlotA != null) {
			this.itemSlotA.drawAt(output, ScreenConfig.halfWidth + this.offsets[3][0] - 9, ScreenConfig.halfHeight + this.offsets[3][1] + 1);
		}

		if (this.itemSlotB != null) {
			this.itemSlotB.drawAt(output, ScreenConfig.halfWidth + this.offsets[4][0] - 9, ScreenConfig.halfHeight + this.offsets[4][1] + 1);
		}

		// Stamina frame i is drawn at slot i for all five slots.
		if (GameText.testMode || !ScreenConfig.useDebug) {
			for (int i = 0; i < this.offsets.length; ++i) {
				this.staminaBar.drawFrame(output, i, 0, ScreenConfig.halfWidth + this.offsets[i][0], ScreenConfig.halfHeight + this.offsets[i][1]);
			}
		}
	}

	public boolean isPressed(final int slotIndex) {
		// A slot counts as pressed when GameCanvas.hasBit reports bit 0 in manaBar's flags for
		// that slot index.
		return GameCanvas.hasBit(this.manaBar.getFlags(slotIndex), 0);
	}
}
