/*
 * Persists four separate RMS record stores, option, playerData, hasRecord and bag, each as a byte
 * array built with Data streams and passed through Utils.loadRecord and Utils.saveRecord. Each
 * load method reads fields in exactly the order its save method writes them. A missing record is
 * replaced with defaults, and every exception is printed and swallowed, so a failed load leaves
 * whatever was already read in place. deleteAllRecords wipes the game stores and reinitialises the
 * singletons that hold their data.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import app.quest.TaskManager;
import app.screen.InventoryPanel;
import app.util.Utils;
import game.battle.BattleManager;
import game.battle.GameState;

public class SaveManager {
    /**
     * Stored as a byte, followed by optionEnabled as a boolean, in the option store.
     */
    public static byte optionLevel;
    public static boolean optionEnabled;
    public static GameState progress = new GameState();
    /**
     * In memory only until saveHasRecord writes it out.
     */
    private static boolean hasRecord;

    private SaveManager() {
    }

    /**
     * When there is no option record, the defaults are level 64 (a step of the settings screen)
     * and enabled. A corrupt record can leave values partly read.
     */
    public static void loadOptions() {
        try {
            byte[] data = Utils.loadRecord("option");
            if (data == null) {
                optionLevel = 64;
                optionEnabled = true;
                return;
            }
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            // Must match saveOptions: a byte, then a boolean.
            optionLevel = dis.readByte();
            optionEnabled = dis.readBoolean();
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveOptions() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeByte(optionLevel);
            dos.writeBoolean(optionEnabled);
            // DataOutputStream does not buffer, so the bytes are already in bos before close.
            Utils.saveRecord("option", bos.toByteArray());
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadPlayerData() {
        try {
            byte[] data = Utils.loadRecord("playerData");
            if (data == null) {
                // no saved game yet: start from defaults
                TaskManager.getInstance().reset();
                BattleManager.getInstance().initBattle();
                // Needed here because the return skips the same reset at the end of the method.
                progress.rangeMin = -1;
                progress.rangeMax = 0;
                return;
            }
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            // Sections are read as progress, squad, tasks, battlers, the short, then growth, the
            // same order savePlayerData writes them; if one section changes its format, every
            // later read is misaligned.
            progress.read(dis);
            BattleManager.getInstance().squad.read(dis);
            TaskManager.getInstance().load(dis);
            BattleManager.getInstance().readBattlers(dis);
            // The level is stored as a short, so any value outside -32768..32767 does not survive a
            // round trip.
            BattleManager.getInstance().stats.version = dis.readShort();
            BattleManager.getInstance().growth.read(dis);
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This also runs after a caught exception, so these two fields never keep a saved value.
        progress.rangeMin = -1;
        progress.rangeMax = 0;
    }

    public static void savePlayerData() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            progress.write(dos);
            BattleManager.getInstance().squad.write(dos);
            TaskManager.getInstance().save(dos);
            BattleManager.getInstance().writeBattlers(dos);
            // Its position between the battlers and growth must match the readShort in
            // loadPlayerData.
            dos.writeShort(BattleManager.getInstance().stats.version);
            BattleManager.getInstance().growth.write(dos);
            Utils.saveRecord("playerData", bos.toByteArray());
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadHasRecord() {
        try {
            byte[] data = Utils.loadRecord("hasRecord");
            // If an exception occurs after this check instead, hasRecord keeps its earlier value.
            if (data == null) {
                hasRecord = false;
                return;
            }
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            hasRecord = dis.readBoolean();
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveHasRecord() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeBoolean(hasRecord);
            Utils.saveRecord("hasRecord", bos.toByteArray());
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not persist; call saveHasRecord afterwards to store the change.
     */
    public static void setHasRecord(boolean state) {
        hasRecord = state;
    }

    public static boolean getHasRecord() {
        return hasRecord;
    }

    public static void loadBag() {
        try {
            byte[] data = Utils.loadRecord("bag");
            if (data == null) {
                // A new bag is initialised first, then given two starting items, 50 of each, built
                // from the ids 7001 and 7002.
                InventoryPanel.getInstance().init();
                InventoryPanel.getInstance().addItem(SceneData.createItem(7001), 50);
                InventoryPanel.getInstance().addItem(SceneData.createItem(7002), 50);
                return;
            }
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            InventoryPanel.getInstance().load(dis);
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveBag() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            InventoryPanel.getInstance().save(dos);
            Utils.saveRecord("bag", bos.toByteArray());
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteAllRecords() {
        try {
            // The option store is not deleted, so settings survive a full reset.
            deleteStore("bag");
            deleteStore("playerData");
            deleteStore("hasRecord");
            // This is a fresh GameState, so any reference held elsewhere to the old progress
            // keeps the stale data.
            progress = new GameState();
            // Runs only if all three deletions succeed; an exception there skips every in-memory
            // reset below.
            InventoryPanel.getInstance().init();
            TaskManager.getInstance().reset();
            BattleManager.getInstance().initComponents();
            BattleManager.initBattlers();
            BattleManager.getInstance().initBattle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A store that was never written is already gone.
     */
    private static void deleteStore(String name) throws RecordStoreException {
        try {
            // Other RecordStoreExceptions, such as deleting a store that is still open, are passed
            // on to deleteAllRecords.
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException e) {
        }
    }
}
