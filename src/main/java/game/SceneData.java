/*
 * Holds one level's scene. This covers tables keyed by id (timers, hitboxes, bounds, conditions),
 * six per-kind object lists, NPC and Player2 lists, spawned Tower effects, followers and three
 * render groups. Loading is split across calls. loadHeader installs the BattleManager singleton as
 * main object. loadData reads the four tables and then the six kind lists from one archive
 * resource in a fixed order. loadNpcs and loadMonsters fill their lists, and initObjects attaches
 * animations and loads frames. removeFinished and releaseAll update and prune the lists, and
 * render draws groups 1, 2 and 3 sorted by Y. findObject lets triggers look actors up by category.
 */
package game;

import app.geometry.Rect;
import app.map.Animation;
import app.screen.Cell;
import app.util.IntKeyMap;
import app.util.ResourceLoader;
import app.util.Utils;
import app.util.XdfArchive;
import game.actor.ChoiceScreen;
import game.actor.LootDrop;
import game.actor.Player2;
import game.actor.TargetFollower;
import game.battle.Actor;
import game.battle.BattleManager;
import game.battle.Building;
import game.battle.Entity;
import game.battle.Tower;
import game.objects.Bounds;
import game.objects.Condition;
import game.objects.GameObject;
import game.objects.Hitbox;
import game.objects.Pickup;
import game.objects.Spawner;
import game.objects.Switch;
import game.objects.TileStash;
import game.objects.Timer;
import game.objects.Turret;
import game.objects.Zone;
import game.skill.DelayedSkill;
import app.scroll.Scroller;
import game.data.GameData;
import game.data.PackData;
import game.data.PackItem;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 关卡场景数据
 * 
 * 负责加载、管理和释放单个关卡地图的配置表与各类对象，
 * 并按渲染分组绘制这些对象。
 */
public class SceneData {

    /** 主控对象 */
    public Actor mainObject;

    /** 头部数据是否存在 */
    private boolean loaded;

    /** ID 为 1002003 的精灵对象池 */
    private pool.ObjectPool bulletPool = new pool.ObjectPool(new Tower(1002003, 0));

    /** 已生成的 Tower 列表 */
    private Vector effects = new Vector();

    /** 待加载的精灵 ID 列表（供 loadSceneImages 使用） */
    private Vector pending = new Vector();

    /** 定时器配置表 */
    private IntKeyMap timers = new IntKeyMap();

    /** 命中检测配置表 */
    private IntKeyMap hitboxes = new IntKeyMap();

    /** 碰撞边界配置表 */
    private IntKeyMap bounds = new IntKeyMap();

    /** 触发条件配置表 */
    private IntKeyMap conditions = new IntKeyMap();

    /** 类型 9 的对象列表 */
    public Vector kind9 = new Vector();

    /** 类型 12 的对象列表 */
    public Vector kind12 = new Vector();

    /** 类型 14 的对象列表 */
    public Vector kind14 = new Vector();

    /** 类型 17 的对象列表 */
    public Vector kind17 = new Vector();

    /** 类型 22 的对象列表 */
    public Vector kind22 = new Vector();

    /** 类型 23 的对象列表 */
    public Vector kind23 = new Vector();
    /**
     * ChoiceScreen NPCs. loadNpcs only fills this list, and initObjects later adds them to render
     * group 2. findObject category 12 searches it by info.id.
     */
    public Vector npcs = new Vector();

    /** Player2 对象列表 */
    public Vector monsters = new Vector();

    /** 按钮列表 */
    public Vector buttons = new Vector();

    /** 渲染分组 1 */
    public Vector playerObjs = new Vector();

    /** 渲染分组 2 */
    public Vector allObjs = new Vector();

    /** 渲染分组 3 */
    public Vector extraObjs = new Vector();

    /** TargetFollower 列表 */
    private Vector followers = new Vector();

    /** LootDrop 对象池 */
    private pool.ObjectPool lootPool = new pool.ObjectPool(new LootDrop());

    /**
     * 按类别在对应列表中查找对象，x、y 为该类别所需的参数
     */
    public Actor findObject(int mapId, int x, int y) {
        // Categories 11, 12, 13 and 15 search effects, npcs, monsters and followers for info.id
        // equal to y, ignoring x. Category 6 treats x as a kind code and y as the id. Category 1
        // returns the main object, 3 returns the first button, and any other category gives null.
        // Example: (13, 0, 5) returns the first monster whose info.id is 5.
        Actor e = null;
        switch (mapId) {
            case 1:// 主控对象
                e = mainObject;
                break;
            case 11:
                e = findObject(effects, y);
                break;
            case 13:
                e = findObject(monsters, y);
                break;
            case 12:
                e = findObject(npcs, y);
                break;
            case 15:
                e = findObject(followers, y);
                break;
            case 6:// 按对象类型查找
                e = findInKind(x, y);
                break;
            case 3:// 第一个按钮
                if (buttons.size() > 0) {
                    e = (Actor) buttons.elementAt(0);
                }
                break;
            default:
                break;
        }
        return e;
    }

    /**
     * 查找并激活对象
     */
    public void activateObject(int mapid, int layer, int y) {
        // Same lookup as findObject, with layer passed as x. A null result is ignored.
        Entity e = findObject(mapid, layer, y);
        if (e != null) {
            e.setActive(true);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadHeader(DataInputStream dis) throws Exception {
        // Cleared first, so a non-positive tag leaves the scene marked unloaded and reads nothing
        // past the tag.
        loaded = false;
        short mapTag = dis.readShort();
        if (mapTag <= 0) {
            return;
        }

        loaded = true;

        // The rest of the header belongs to BattleManager. Its singleton then joins render group 2
        // and becomes the main object.
        BattleManager.getInstance().readSaveData(dis);
        allObjs.addElement(BattleManager.getInstance());
        mainObject = BattleManager.getInstance();
    }

    /** 从指定列表中查找指定序号的对象 */
    private Actor findObject(Vector v, int id) {
        // Linear scan that returns the first match, so a duplicate id resolves to the
        // earliest-added object. Every element is cast to Actor.
        for (int i = 0, size = v.size(); i < size; i++) {
            Actor ht = (Actor) v.elementAt(i);
            if (ht.info.id == id) {
                return ht;
            }
        }
        return null;
    }

    /**
     * 获取与攻击框相交的所有对象
     * @param attR 攻击框区域
     * @return 与攻击框相交的对象列表
     */
    public Vector getActorsIntersecting(Rect attR) {
        Vector hitObjs = new Vector();
        Actor ht;

        // 检测 monsters
        for (int i = 0; i < monsters.size(); i++) {
            ht = (Actor) monsters.elementAt(i);
            // Monsters count only when ready, while buttons are tested on bounds alone. Monsters
            // come first in the result.
            if (ht.isReady() && ht.getBounds().intersects(attR)) {
                hitObjs.addElement(ht);
            }
        }
        // 检测按钮
        for (int i = 0; i < buttons.size(); i++) {
            ht = (Actor) buttons.elementAt(i);
            if (ht.getBounds().intersects(attR)) {
                hitObjs.addElement(ht);
            }
        }

        return hitObjs;
    }

    /**
     * 创建 Tower 精灵
     * @param nc 精灵 ID，为 0 时不创建
     * @param dx 方向
     * @param x 坐标 X
     * @param y 坐标 Y
     * @param ftt 渲染分组
     * @return 创建的精灵
     */
    public Tower create(int nc, int xy, byte dx, int x, int y, int ftt) {
        Tower sa;
        if (nc == 0) {
            return null;
        }
        // Id 1002003 comes from bulletPool and is only repositioned. It joins neither effects nor
        // any render group, and xy and ftt are ignored.
        if (nc == 1002003) {
            // 从对象池获取
            sa = (Tower) bulletPool.get();
            sa.reposition(dx, x, y);
        } else {
            // 创建新的精灵
            sa = Tower.create(nc, xy, dx, x, y);
            // Other ids get a fresh Tower. It is kept in effects, so releaseAll updates it and
            // findObject category 11 finds it. It is drawn in group ftt, and an ftt outside 1 to 3
            // puts it in no group.
            sa.checkGround();
            effects.addElement(sa);
            addToGroup(sa, ftt);
        }
        return sa;
    }

    public Tower spawnTowerWithOwner(int nc, int xy, byte dx, Actor owner, int ftt) {
        // A zero sprite id creates nothing and returns null, as in create.
        Tower sa;
        if (nc == 0) {
            return null;
        }
        // No pooled path here: every id, 1002003 included, gets a new Tower bound to owner.
        sa = Tower.createWithOwner(nc, xy, dx, owner);
        sa.checkGround();
        effects.addElement(sa);
        addToGroup(sa, ftt);
        return sa;
    }

    public void releaseAll() {
        // Effects are updated and pruned here. Pooled 1002003 towers are not in effects, so their
        // pool is ticked separately.
        Actor.updateAndRemove(effects);
        bulletPool.tick();
    }

    /**
     * 创建并初始化 Building
     * @param towerType 类型ID
     * @return 新建的对象
     */
    public static Building createItem(int towerType) {
        // Static, and not registered in any list or render group. The caller keeps the returned
        // Building.
        Building tower = new Building(towerType);
        tower.attachAnimation();

        return tower;
    }

    /**
     * 把指定包中的可用物品合并加入列表
     * 
     * @param pid 包 ID
     * @param v 目标列表
     */
    public static void collectPackItems(int pid, Vector v) {
        PackData pk = GameData.getPack(pid);
        // An unknown pack id leaves v untouched.
        if (pk == null) {
            return;
        }
        Vector pis = pk.availableItems();
        for (int i = 0; i < pis.size(); i++) {
            PackItem pi = (PackItem) pis.elementAt(i);
            // Each available item is built into a Cell and merged, so equal items add their counts
            // instead of adding entries.
            addOrMerge(v, pi.buildItem());
        }
    }

    /**
     * 添加或合并物品
     * 相同物品数量累加，否则直接添加
     */
    private static void addOrMerge(Vector list, Cell newItem) {
        // Merges into the first entry that equals newItem and discards newItem, keeping list
        // order. Example: the list holds an equal Cell with count 2 and the new one has 3, so the
        // entry becomes 5 and nothing is appended.
        for (int i = 0; i < list.size(); i++) {
            Cell existing = (Cell) list.elementAt(i);
            // 相同物品，累加数量
            if (existing.equals(newItem)) {
                existing.setCount(existing.getCount() + newItem.getCount());
                return;
            }
        }
        // 新物品，直接添加
        list.addElement(newItem);
    }

    public void loadData(String mapdata) {
        try {
            // The named resource is read from archive /r3.
            XdfArchive xdf = new XdfArchive("/r3");
            ResourceLoader res = xdf.getResource(mapdata);

            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(res.getData()));

            // The read order must match the data layout: four tables, then six object lists. Any
            // exception is printed and swallowed, so a failed read keeps whatever was filled
            // before it.
            loadTimers(dis);
            loadHitboxes(dis);
            loadBounds(dis);
            loadConditions(dis);

            loadObjectLists(dis);
            dis.close();
            res = null;
        } catch (Exception e) {e.printStackTrace();}
    }

    /** 加载触发条件配置 */
    private void loadConditions(DataInputStream dis) throws Exception {
        short typeCount = dis.readShort();
        for (int j = 0; j < typeCount; j++) {
            Condition con = new Condition();
            con.readCondition(dis);
            // Keyed by flag, which getCondition takes as its id.
            conditions.put(con.flag, con);
        }
    }

    /** 加载定时器配置 */
    private void loadTimers(DataInputStream dis) throws Exception {
        // Each table block is a short count followed by that many records. A zero or negative
        // count reads none. Timers are keyed by id, which tickTimer looks up.
        short typeCount = dis.readShort();
        for (int j = 0; j < typeCount; j++) {
            Timer timer = new Timer();
            timer.readTimer(dis);
            timers.put(timer.id, timer);
        }
    }

    /** 加载命中检测配置 */
    private void loadHitboxes(DataInputStream dis) throws Exception {
        short count = dis.readShort();
        for (int j = 0; j < count; j++) {
            Hitbox hb = new Hitbox();
            hb.readHitbox(dis);
            // Keyed by margin, the same value getHitboxOrNew receives.
            hitboxes.put(hb.margin, hb);
        }
    }

    /** 加载碰撞边界配置 */
    private void loadBounds(DataInputStream dis) throws Exception {
        short typeCount = dis.readShort();
        for (int i = 0; i < typeCount; i++) {
            Bounds bounds = new Bounds();
            bounds.readBounds(dis);
            // Keyed by the record's x field, which getBounds uses as the id.
            this.bounds.put(bounds.x, bounds);
        }
    }

    private void loadObjects(DataInputStream dis, short kind, Vector list) throws Exception {
        // Reads a count and then that many objects of one kind.
        short objCount = dis.readShort();

        for (int j = 0; j < objCount; j++) {
            GameObject obj = createObject(kind);
            obj.read(dis);
            // Positive grid-X values are gathered without duplicates into pending, which
            // loadSceneImages later loads from /r9.
            if (obj.info.getGridX() > 0) {
                Utils.addUniqueInt(pending, obj.info.getGridX());
            }

            list.addElement(obj);

            // 按类型码加入渲染分组
            if (obj.canDoAction()) {
                addToGroup(obj, obj.getKindCode());
            }
        }
    }

    private void addToGroup(Actor obj, int ftt) {
        // Groups 1, 2 and 3 map to playerObjs, allObjs and extraObjs, which render draws in that
        // order. Any other value adds the object nowhere.
        switch (ftt) {
            case 1:
                playerObjs.addElement(obj);
                break;
            case 2:
                allObjs.addElement(obj);
                break;
            case 3:
                extraObjs.addElement(obj);
                break;
            default:
                break;
        }
    }

    // 创建对应类型的对象
    private static GameObject createObject(short k) {
        // Only the six kinds passed by loadObjectLists have a class here. Any other kind yields
        // null.
        GameObject obj = null;
        switch (k) {
            case 9:
                obj = new Turret();
                break;
            case 12:
                obj = new Zone();
                break;
            case 14:
                obj = new Pickup();
                break;
            case 17:
                obj = new Switch();
                break;
            case 22:
                obj = new Spawner();
                break;
            case 23:
                obj = new TileStash();
                break;
        }
        return obj;
    }

    // 按类型顺序加载各对象列表
    private void loadObjectLists(DataInputStream dis) throws Exception {
        // This order must match the resource layout. findInKind, initObjects and removeFinished
        // use the same kind lists.
        loadObjects(dis, (short) 9, kind9);
        loadObjects(dis, (short) 12, kind12);
        loadObjects(dis, (short) 14, kind14);
        loadObjects(dis, (short) 17, kind17);
        loadObjects(dis, (short) 22, kind22);
        loadObjects(dis, (short) 23, kind23);
    }

private void initAll(Vector v) {
        for (int i = 0, len = v.size(); i < len; i++) {
            GameObject o = (GameObject) v.elementAt(i);
            // The animation is attached before the object's first update.
            o.attachAnimation();
            o.update();
        }
    }

    /**
     * Run after loadData and loadNpcs have filled the lists, and once per load. Each call appends
     * every NPC to allObjs again, whereas monsters were already added there by loadMonsters.
     */
    public void initObjects() {
        initAll(kind9);
        initAll(kind12);
        initAll(kind14);
        initAll(kind17);
        initAll(kind22);
        initAll(kind23);
        // NPC 加入渲染分组 2
        for (int i = 0; i < npcs.size(); i++) {
            ChoiceScreen tsi = (ChoiceScreen) npcs.elementAt(i);
            allObjs.addElement(tsi);
        }
        // NPC and monster frames both come from /r25.
        loadFramesFor(npcs, "/r25");

        loadFramesFor(monsters, "/r25");
    }

    public Bounds getBounds(int id) {
        return (Bounds) bounds.get(id);
    }

    public Hitbox getHitbox(int id) {
        return (Hitbox) hitboxes.get(id);
    }

    public Condition getCondition(int id) {
        return (Condition) conditions.get(id);
    }
public Hitbox getHitboxOrNew(int margin) {
        Hitbox mall = null;
        // Margin 0 means no table entry, so a default Hitbox is built. Any other margin is looked
        // up in the table from loadHitboxes.
        if (margin == 0) {
            mall = new Hitbox();
        } else {
            mall = getHitbox(margin);
        }
        return mall;
    }
    public Actor findInKind(int kind, int id) {
        Actor o = null;
        // Kind codes match createObject, and any other kind returns null. The chosen list is
        // searched for info.id equal to id.
        switch (kind) {
            case 9:
                o = findObject(kind9, id);
                break;
            case 12:
                o = findObject(kind12, id);
                break;
            case 14:
                o = findObject(kind14, id);
                break;
            case 17:
                o = findObject(kind17, id);
                break;
            case 22:
                o = findObject(kind22, id);
                break;
            case 23:
                o = findObject(kind23, id);
                break;
        }
        return o;
    }

    public void removeFinished() {
        // Ticks the loot pool, then updates and prunes the kind lists, monsters and NPCs. Kind 9
        // uses the grounded removal variant. kind22, effects and followers are not in this pass.
        lootPool.tick();
        Actor.updateAndRemove(kind17);
        Actor.updateAndRemove(kind23);
        Actor.updateAndRemoveIfGrounded(kind9);
        Actor.updateAndRemove(kind12);
        Actor.updateAndRemove(kind14);
        Actor.updateAndRemove(monsters);
        Actor.updateAndRemove(npcs);
    }
    
    public void tickTimer(int id) {
        // An id missing from the table is ignored.
        Timer  tik = (Timer) timers.get(id);
        if (tik != null) {
            tik.tick();
        }
    }

    public void loadSceneImages() {
        // Needs loadData first, because pending is filled while the kind lists are read. Four
        // fixed ids are also loaded from /r10.
        ImageCache.loadFrames("/r9", Utils.toIntArray(pending), null, false);
        ImageCache.loadFrames("/r10", new int[]{1006001, 1006002, 1006003, 1006004}, null, false);
    }

public void loadNpcs(DataInputStream dis) throws Exception {
     // Fills npcs only. The NPCs reach a render group later, in initObjects.
     short typeCount = dis.readShort();
        ChoiceScreen tsi;

        // 逐个读取 NPC
        for (int j = 0; j < typeCount; j++) {
            tsi = new ChoiceScreen();
            tsi.loadState(dis);
            npcs.addElement(tsi);
        }
    }

    public void loadMonsters(DataInputStream dis) throws Exception {
        // Unlike NPCs, each monster goes straight into render group 2 as well as into monsters.
        short typeCount = dis.readShort();
        Player2 spr;
        for (int j = 0; j < typeCount; j++) {
            spr = new Player2();
            spr.readFrom(dis);
            allObjs.addElement(spr);
            monsters.addElement(spr);
        }
    }

    private void loadFramesFor(Vector list, String path) {
        // Distinct grid-X and elevation values become frame id lists, loaded from path as types 1
        // and 2. Each actor is updated only after both loads.
        Vector atIds = new Vector();
        Vector atIs = new Vector();
        Actor ht;
        for (int i = 0; i < list.size(); i++) {
            ht = (Actor) list.elementAt(i);
            Utils.addUniqueInt(atIds, ht.info.getGridX());
            Utils.addUniqueInt(atIs, ht.info.getElevation());
        }
        ImageCache.loadFramesOfType(path, Utils.toIntArray(atIds),null, (byte)1, false);
        ImageCache.loadFramesOfType(path, Utils.toIntArray(atIs),null, (byte)2, false);

        for (int i = 0; i < list.size(); i++) {
            ht = (Actor) list.elementAt(i);
            ht.update();
        }
    }

    public void render(Graphics g) {
        // Drawn in group order 1, 2, 3, so later groups paint over earlier ones.
        renderList(g, playerObjs, GameWorld.animSetC);
        renderList(g, allObjs, GameWorld.animSetC);
        renderList(g, extraObjs, GameWorld.animSetC);
    }

    private void renderList(Graphics g, Vector objs, Animation am) {
        // An empty group is skipped before pruning and sorting.
        if (objs.size() == 0) {
            return;
        }
        // 从后向前清理已完成的对象，避免跳过元素
        int size = objs.size();
        while (--size >= 0) {
            if (((Actor) objs.elementAt(size)).isFinished()) {
                objs.removeElementAt(size);
            }
        }

        // The indices from sortByY refer to the pruned list, so pruning must finish first. Objects
        // are drawn in ascending Y order. Each is rechecked for ground and skipped when not
        // grounded, and is given the shared viewport before it renders.
        int[][] xs = sortByY(objs);
        if (xs == null) {
            return;
        }
        for (int i = 0; i < xs.length; i++) {
            Actor ht = (Actor) objs.elementAt(xs[i][0]);
            ht.checkGround();
            if (!ht.isGrounded()) {
                continue;
            }
            ht.viewport = am;
            ht.render(g);
        }
    }

    /**
     * 按精灵的 Y 坐标进行排序（选择排序算法）
     * 用于实现按 Y 轴深度渲染，确保远处的对象被近处对象正确遮挡
     * @param list 需要排序的精灵列表
     * @return 返回排序后的二维数组 [原始下标, Y 坐标]，空列表返回null
     */
    public static int[][] sortByY(Vector list) {
        if (list.size() == 0) {// 空列表返回 null
            return null;
        }
        if (list.size() == 1) {// 只有一个精灵时，直接返回 [0, 0]
            return new int[][]{{0, 0}};
        }
        // 构建排序数组：[原始索引, Y坐标]
        int[][] iXY = new int[list.size()][2];
        for (int i = 0; i < iXY.length; i++) {
            Entity helper = (Actor) list.elementAt(i);
            iXY[i][0] = i;// 原始索引
            iXY[i][1] = helper.getY();// Y 坐标用于排序
        }
        // c is the row width, 2, and d is scratch space for swapping one row.
        int c = iXY[0].length, mk;
        int[] d = new int[c];

        // O(n²) selection sort with ties broken by original index, so equal-Y objects keep list
        // order. Example: Ys [30, 10, 10] end as rows [1,10], [2,10], [0,30].
        for (int i = 0; i < iXY.length - 1; i++) {// 选择排序：找出最小 Y 值的精灵
            mk = i;
            for (int j = i + 1; j < iXY.length; j++) {
                // 优先比较 Y 值（Y 小的优先）
                if (iXY[mk][1] > iXY[j][1]) {
                    mk = j;
                } else if (iXY[mk][1] == iXY[j][1]) {
                    // Y 值相同时，比较原始索引（保证稳定排序）
                    if (iXY[mk][0] > iXY[j][0]) {
                        mk = j;
                    }
                }
            }
            // 交换元素：将当前最小值与当前位置交换
            for (int j = 0; j < c; j++) {
                d[j] = iXY[i][j];
                iXY[i][j] = iXY[mk][j];
                iXY[mk][j] = d[j];
            }
        }
        return iXY;
    }


    
    public void resetObjects() {
        // Starts every NPC and monster, then the main object. The main object must already be set,
        // or the call throws a NullPointerException.
        startAll(npcs);
        startAll(monsters);
        mainObject.onStart();
    }
    private void startAll(Vector v) {
        for (int i = 0; i < v.size(); i++) {
            Actor sa = (Actor) v.elementAt(i);
            sa.onStart();
        }
    }
    
    /**
     * 添加使用 Scroller 的目标跟随者
     * @param mid 精灵 ID
     * @return 新建的 TargetFollower
     */
    public TargetFollower addTargetFollower(int mid, int attackId, int damage, int cost, int level, int mainAttack) {
        // The Scroller gets target (mainAttack, 0) and moveTo(attackId, damage, cost, level). mid
        // becomes info.id, so findObject category 15 finds the follower. It joins no render group.
        TargetFollower mm = new TargetFollower();
        Scroller attackSet = new Scroller();
        attackSet.setTarget(mainAttack, 0);
        attackSet.moveTo(attackId, damage, cost, level);
        mm.setTrajectory(attackSet);
        mm.info.id = (short) mid;
        followers.addElement(mm);
        return mm;
    }
    
    public TargetFollower addTargetFollowerWithFactory(int mid, int attributeType, int rarityType, int rarityMin, int rarityMax, int attackId, int damage) {
        // Same as addTargetFollower, except the Scroller target is the rarity range (rarityMin,
        // rarityMax). moveTo gets attributeType and rarityType in place of cost and level.
        TargetFollower mm = new TargetFollower();
        Scroller attackSet = new Scroller();
        attackSet.setTarget(rarityMin, rarityMax);
        attackSet.moveTo(attackId, damage, attributeType, rarityType);
        mm.setTrajectory(attackSet);
        mm.info.id = (short) mid;
        followers.addElement(mm);
        return mm;
    }

    public LootDrop createLoot() {
        // Each pooled drop is added to render group 2 only, and is kept in no other list here.
        LootDrop dls = (LootDrop) lootPool.get();
        // 添加到渲染分组 2
        allObjs.addElement(dls);
        return dls;
    }

  public ChoiceScreen spawnNpc(int mid, int rid, int x, int y) {
        ChoiceScreen ht;
        // 创建 NPC，资源未加载时先加载
        ht = new ChoiceScreen();
        // Frames for rid are loaded from /r25 only when ImageCache has none yet.
        if (ImageCache.getPair(rid) == null) {
            ImageCache.loadFrames("/r25", new int[]{rid}, null, false);
        }
        ht.info.id = (short) mid;
        ht.info.setAnimation(rid);
        // The NPC is placed and updated once. Unlike loadNpcs, it joins npcs and render group 2 at
        // the same time.
        ht.setFirstStop(x, y);
        ht.update();
        npcs.addElement(ht);
        allObjs.addElement(ht);
        return ht;
    }

    public ChoiceScreen findNpcNear(Actor gs, int t) {
        ChoiceScreen ts;
        // Returns the first NPC in list order for which isNear(gs, t) holds, or null.
        for (int i = 0; i < npcs.size(); i++) {
            ts = (ChoiceScreen) npcs.elementAt(i);
            if (ts.isNear(gs, t)) {
                return ts;
            }
        }
        return null;
    }
}
