/*
 * Ordered list of stage scene objects built from names in a data stream. Callers load, then
 * initAll once, then tickAll and drawAll each frame.
 */
package game.stage;

import game.battle.BattleState;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class SpriteList {
	

	private Vector items;

	public SpriteList() {
		items = new Vector();
	}

	
	public void load(DataInputStream in) throws Exception {
		// A count of zero or less reads no names.
		short count = in.readShort();
		for (int i = 0; i < count; i++) {
			String token = in.readUTF();
			BattleState state = createByName(token);
			if (state != null) {
				items.addElement(state);
			}
		}
	}

	/**
	 * Matches on the lower-cased name's suffix, so case does not matter. A name ending in none of
	 * the three suffixes returns null and load skips it.
	 */
	private static BattleState createByName(String name) {
		BattleState state = null;
		String lowered = name.toLowerCase();
		if (lowered.endsWith("yun")) {
			state = new EnemySpawner();
		} else if (lowered.endsWith("yu")) {
			state = new ArenaScene();
		} else if (lowered.endsWith("guang")) {
			state = new SpriteEffect(909002);
		}
		return state;
	}

	
	/**
	 * Runs each item's update as its one-time setup, such as SpriteEffect loading its frames.
	 */
	public void initAll() {
		for (int i = 0; i < items.size(); i++) {
			((BattleState)items.elementAt(i)).update();
		}
	}

	
	public void tickAll() {
		for (int i = 0; i < items.size(); i++) {
			((BattleState)items.elementAt(i)).step();
		}
	}

	public void drawAll(Graphics g) {
		for (int i = 0; i < items.size(); i++) {
			((BattleState)items.elementAt(i)).render(g);
		}
	}
}
