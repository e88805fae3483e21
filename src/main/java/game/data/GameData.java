/*
 * Loads game tables from the /r15 archive into static maps keyed by record id, reads global tuning
 * values, and serves typed lookups. loadAll passes each table through loadTable with a prototype
 * entry whose create method supplies the record type, then calls loadSystem. The maps and values
 * are static and shared, so loadAll must run before any getter or scale method gives meaningful
 * results.
 */
package game.data;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import app.util.IntKeyMap;
import app.util.ResourceLoader;
import app.util.XdfArchive;
import game.battle.Actor;
import game.unit.combat.UnitData;

public class GameData {

	private static IntKeyMap enemyTable = new IntKeyMap();
	private static IntKeyMap bossTable = new IntKeyMap();
	private static IntKeyMap packTable = new IntKeyMap();
	public static IntKeyMap playerTable = new IntKeyMap();
	public static IntKeyMap propTable = new IntKeyMap();
	private static IntKeyMap growTable = new IntKeyMap();
	private static IntKeyMap armTable = new IntKeyMap();
	private static IntKeyMap changeArmTable = new IntKeyMap();
	private static IntKeyMap skillTable = new IntKeyMap();
	private static IntKeyMap shopTable = new IntKeyMap();

	public static int goldPerLevel;
	public static int goldBase;
	public static int expPerLevel;
	public static int expBase;
	public static int eliteGoldFactor;
	public static int eliteExpFactor;
	public static int baseCost;
	public static int baseRange;
	public static int monsterHpPercent = 100;

	/**
	 * Reads a short record count, then builds each record from template and stores it under its
	 * id. Any exception is printed and swallowed, and the records read before it stay in target.
	 */
	public static void loadTable(String packName, String resName,
			IntKeyMap target, DataEntry template) {
		try {
			XdfArchive package1 = new XdfArchive(packName);
			ResourceLoader r = package1.getResource(resName);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(
					r.getData()));
			DataEntry e;
			int count = in.readShort();

			for (int i = 0; i < count; i++) {
				e = template.create();
				e.read(in);
				target.put(e.id, e);
			}

			in.close();
			in = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Works like loadTable but appends to a Vector, so stream order and repeated ids are kept.
	 */
	public static void loadList(String packName, String resName,
			Vector target, DataEntry template) {
		try {
			XdfArchive package1 = new XdfArchive(packName);
			ResourceLoader r = package1.getResource(resName);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(
					r.getData()));
			DataEntry e;
			int count = in.readShort();

			for (int i = 0; i < count; i++) {
				e = template.create();
				e.read(in);
				target.addElement(e);
			}

			in.close();
			in = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Loads the record tables of /r15, then the system values.
	 */
	public static final void loadAll() {
		// Arms load before props because PropData.read resolves each prop's arm through getArm
		// while loading.
		loadTable("/r15", "ArmData.std", armTable,
				new ArmData());

		loadTable("/r15", "package.std", packTable,
				new PackData());

		loadTable("/r15", "playerType.std", playerTable,
				new PlayerData());

		loadTable("/r15", "propType.std", propTable,
				new PropData());

		loadTable("/r15", "enemyData.std", enemyTable,
				new EnemyData());

		loadTable("/r15", "ObjGrowUpExpressions.std", growTable,
				new UnitData());

		loadTable("/r15", "bossType.std", bossTable, new BossData());

		loadTable("/r15", "ChangeArmData.std", changeArmTable,
				new MonsterData());

		loadTable("/r15", "SkillData.std", skillTable,
				new ItemData());

		loadTable("/r15", "ShopData.std", shopTable,new WaveData());
		loadSystem();
	}

	/**
	 * Each getter casts the stored entry to the record class that loadAll used as the prototype
	 * for that table.
	 */
	public static WaveData getShop(int shopId) {
		return (WaveData) shopTable.get(shopId);
	}

	public static ItemData getSkill(int skillId) {
		return (ItemData) skillTable.get(skillId);
	}

	public static PropData getProp(int propId) {
		return (PropData) propTable.get(propId);
	}

	public static ArmData getArm(int armId) {
		return (ArmData) armTable.get(armId);
	}

	public static PackData getPack(int packId) {
		return (PackData) packTable.get(packId);
	}

	public static EnemyData getEnemy(int id) {
		return (EnemyData) enemyTable.get(id);
	}

	public static UnitData getGrowUp(int id) {
		return (UnitData) GameData.growTable.get(id);
	}

	private static void loadSystem() {
		try {
			XdfArchive package1 = new XdfArchive("/r15");
			ResourceLoader r = package1.getResource("system.std");
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(
					r.getData()));

			// The leading short is read and discarded.
			in.readShort();

			// These four bytes set static fields on Actor, not on GameData.
			Actor.sceneMode = in.readByte();
			Actor.sceneStep = in.readByte();
			Actor.scenePhase = in.readByte();
			Actor.defaultRate = in.readByte();

			goldPerLevel = in.readShort();
			goldBase = in.readShort();
			expPerLevel = in.readShort();
			expBase = in.readShort();
			eliteGoldFactor = in.readShort();
			// In the stream, baseCost comes before eliteExpFactor.
			baseCost = in.readShort();
			eliteExpFactor = in.readShort();
			baseRange = in.readShort();
			// If loading fails before this point, monsterHpPercent keeps its default of 100.
			monsterHpPercent = in.readShort();

			in.close();
			in = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * For example, level 3, expPerLevel 10, expBase 50 and factor 2 gives (30+50)*2 = 160.
	 */
	public static final int scaleExp(int level, int factor) {
		
		// Both scale methods use values set by loadSystem; before it runs those values are 0, so
		// the result is 0.
		return (level * expPerLevel+expBase) * factor;
	}

	public static final int scaleGold(int level, int factor) {
		// For example, level 2, goldPerLevel 50, goldBase 5 and factor 1 gives 105.
		return (level * goldPerLevel + goldBase) * factor;
	}

}
