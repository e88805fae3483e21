/*
 * Holds one pack entry read from a stream and turns it into an inventory slot.
 */
package game.data;

import java.io.DataInputStream;

import game.SceneData;
import game.battle.Building;
import app.screen.Cell;
import app.screen.InventoryPanel;

public class PackItem extends DataEntry {
	/**
	 * chance has package access and is read directly by PackData.
	 */
	short chance;
	private byte rate;
	private short weight;
	private short typeId;

	public DataEntry create() {
		return new PackItem();
	}

	public int getWeight() {
		return this.weight;
	}

	public int getTypeId() {
		return this.typeId;
	}

	public int getRate() {
		return this.rate;
	}

	public void read(DataInputStream in) throws Exception {
		// The file order is typeId, chance, rate, weight.
		this.typeId =  in.readShort();
		this.chance =  in.readShort();
		this.rate =  in.readByte();
		this.weight =  in.readShort();
	}

	/**
	 * Creates the item from typeId, sets its level from rate, and wraps it in a slot with weight
	 * as the second argument.
	 */
	public Cell buildItem() {
		Building skill = SceneData.createItem(typeId);
		skill.level = rate;
		return InventoryPanel.createSlot(skill, weight);
		
	}
}
