/*
 * Static display text for the game: the credits list, the sectioned help pages, the ending line,
 * the sword skill names with their descriptions, and the shop tips, plus a few global flags. Many
 * strings start with an escape marker such as \y1 to \y4, which the text drawing code interprets.
 */
package game;

/**
 * A static-only holder, which the private constructor keeps from being instantiated.
 */
public class GameText {
    /**
     * In the shown code only resetState writes this, always setting it to 2.
     */
    public static byte state;
    public static String channelCode = "XX";
    public static boolean testMode = false;
    public static boolean soundEnabled = true;
    public static boolean extraFlag = false;
    /**
     * One flat list read top to bottom, where each heading line is followed by its value line and
     * an empty string separates the groups.
     */
    public static String[] creditsLines = new String[] { "\\y2" + "游戏名称", "\\y1" + "义侠本纪", "\\y2" + "版本号", "\\y1" + "V1.0.0", "", "\\y2" + "发行商", "\\y1" + "蓝鲸发行集团", "\\y2" + "开发商", "\\y1" + "星河互娱", "", "\\y2" + "客服电话", "\\y1" + "000-00000000", "\\y2" + "客服邮箱", "\\y1" + "service@mail.example", "", "\\y2" + "版权说明", "\\y1" + "星河互娱为义侠本纪游戏的软件著作权人。星河互娱公司授权蓝鲸发行集团在中国大陆从事本游戏的商业运营。蓝鲸发行集团同时负责处理本游戏运营的相关客户服务及技术支持。" };
    /**
     * Each inner array is one help section: its first entry is the bracketed heading and the rest
     * are that section's lines.
     */
    public static String[][] descriptionLines = new String[][] { { "\\y2" + "【游戏描述】", "\\y1" + "风云变幻，江湖代有新人辈出。前代恩怨已了。当年的豪侠之后重回故土，却赫然发现邪教作祟，江湖已是一片人心惶惶，血雨腥风隐隐欲起。邪教的吞天野心，江湖的血雨腥风，都只能让豪侠之后仗剑江湖，管一管那不平之事..." }, { "\\y2" + "【使用规则】", "\\y1" + "使用" + "\\y2" + "数字键盘" + "\\y1" + "或" + "\\y2" + "导航键盘" + "\\y1" + "进行游戏操作，根据屏幕中出现的" + "\\y2" + "按键提示" + "\\y1" + "进行游戏。" }, { "\\y2" + "【菜单操作】", "\\y2" + "2键：" + "\\y1" + "向上移动选项", "\\y2" + "8键：" + "\\y1" + "向下移动选项", "\\y2" + "4键：" + "\\y1" + "向左移动选项", "\\y2" + "6键：" + "\\y1" + "向右移动选项", "\\y2" + "5键：" + "\\y1" + "确定当前选项", "\\y2" + "左软键：" + "\\y1" + "确定", "\\y2" + "右软键：" + "\\y1" + "返回" }, { "\\y2" + "【基本操作】", "\\y3" + "4键" + "\\y1" + "：向左移动", "\\y3" + "6键" + "\\y1" + "：向右移动", "\\y3" + "2键" + "\\y1" + "：向上移动", "\\y3" + "8键" + "\\y1" + "：向下移动", "\\y3" + "5键" + "\\y1" + "：攻击" }, { "\\y2" + "【其它操作】", "\\y2" + "左软键：" + "\\y1" + "菜单", "\\y2" + "右软键：" + "\\y1" + "背包" }, { "\\y2" + "【特殊属性】", "\\y3" + "暴击" + "\\y1" + "：暴击后伤害加倍", "\\y3" + "吸血" + "\\y1" + "：吸收攻击伤害的百分比的血量", "\\y3" + "龙怒" + "\\y1" + "：有一定几率附加一次使用中武器的伤害、无视护甲", "\\y3" + "忽视防御" + "\\y1" + "：忽视敌人固定点数的防御", "\\y3" + "聚力" + "\\y1" + "：吸收攻击伤害的百分比的体力" }, { "\\y2" + "【仙灵商铺】", "\\y1" + "仙灵店铺是一个快捷的商城，可以在其中买到一些实惠的物资！" } };
    public static String[] endingLines = new String[] { "\\y1" + "游戏结束" };
    /**
     * Parallel to swordSkillDescs by index, so both must keep the same length and order.
     */
    public static final String[] swordSkillNames = new String[] { "瞬闪", "九州剑诀", "毁天灭地" };
    /**
     * The percentages live only in this text, and no damage is computed here.
     */
    public static final String[] swordSkillDescs = new String[] { "\\y1" + "快速的一击，是轻功中的上品！造成150%的伤害，每级上升10%。", "\\y1" + "九州剑诀，独步江湖！造成200%的伤害，每级上升10%。", "\\y1" + "毁天灭地，御气伤人！造成300%的伤害，每级上升10%。" };
    public static final String[] shopTips = new String[] { "\\y4" + "仙灵店铺" + "\\y3" + "中会拍卖很多物品，价格都比较便宜。菜单中有这个选项。", "\\y3" + "强化高级装备才能更顺利的进行游戏。", "\\y3" + "技能的熟练度需要通过不停使用才会得到提升。", "\\y3" + "装备升级后属性会有很大的提升。", "\\y3" + "装备是会损坏的！需要用" + "\\y4" + "天工宝玉" + "\\y1" + "复原！", "\\y3" + "背包要经常进行清理。以免失去获得的物品。" };

    /**
     * Entry point for putting state back to its starting value.
     */
    public static void resetState() {
        state = 2;
    }

    private GameText() {
    }
}
