/*
 * Reads one optional trigger record from a stream. Once loaded, it either makes an actor found in
 * GameWorld.spriteLayers the scene's main object, or ticks one timer there. load must run first.
 * activate does nothing until load saw a positive record count and a positive zoneId. trigger
 * checks no flag and ticks whatever action id was read, which is zero if nothing was read.
 */
package game;

import game.battle.Actor;
import java.io.DataInputStream;

/**
 * 地图触发器
 * 可把查找到的对象设为场景主控对象，并触发指定定时器
 */
public class MapTrigger {

    /** 查找类别（大于 0 时触发器有效） */
    private short zoneId;

    /** 查找参数一 */
    private short posX;

    /** 查找参数二 */
    private short posY;

    /** 要触发的定时器 ID */
    private short action;

    /** 是否有效 */
    private boolean loaded;

    /**
     * 加载地图触发数据
     */
    public void load(DataInputStream dis) throws Exception {
        // The count only marks presence. Any positive value reads exactly four shorts, while zero
        // or less reads nothing more and leaves every field as it was.
        short count = dis.readShort();
        if (count > 0) {
            zoneId = dis.readShort();
            posX = dis.readShort();
            posY = dis.readShort();
            action = dis.readShort();
            // zoneId is the category passed to SceneData.findObject. A zero or negative one keeps
            // activate inert even though all four fields were read.
            if (zoneId > 0) {
                loaded = true;
            }
        }
    }

    /**
     * 查找目标对象，找到时设为场景主控对象
     */
    public void activate() {
        if(!loaded) {
            return;
        }
        SceneData td = GameWorld.spriteLayers;
        Actor e = td.findObject((int) zoneId, posX, posY);
        // A failed lookup keeps the existing main object instead of clearing it.
        if (e != null) {
            td.mainObject = e;
        }
    }

    /**
     * 触发定时器
     */
    public void trigger() {
        GameWorld.spriteLayers.tickTimer(action);
    }
}
