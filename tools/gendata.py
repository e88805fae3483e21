#!/usr/bin/env python3
"""The data generator: writes the game's resources under src/main/resources in the layouts
their readers expect. Art is a blank placeholder (one flat colour each); sounds are a short note
(MIDI) or a moment of silence (WAV); records are the plainest working data.

Archives (XdfArchive file mode: archive /rN + name x is the class-path resource /rN/x):
  /r1 /r2 /r10-/r12 /r16 /r22  boot, title, menu and HUD art      /r4   sounds
  /r3   scene data of a stage (objects, entry points)            /r5   maps, tile sheet, tile grids
  /r6   the player                                               /r9   map objects and map effects
  /r13  a stage's text and scenes                                 /r15  .std record tables
  /r21  hit effects                                              /r25  NPCs and monsters
  /r30  the arena mini-game
Every file is big-endian, as java.io.DataOutputStream writes it.

Run from the project root:  python3 tools/gendata.py
"""
import os
import struct
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


def out(path, data):
    full = os.path.join(ROOT, path.lstrip("/"))
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, "wb") as f:
        f.write(data)


def png(width, height, rgb):
    """A PNG of one flat colour (8-bit RGB)."""
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body) & 0xFFFFFFFF)
    row = b"\0" + bytes([(rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255]) * width
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height))
            + chunk(b"IEND", b""))


def midi():
    """A format-0 MIDI file with one short note."""
    track = bytes([0x00, 0x90, 60, 64, 0x60, 0x80, 60, 0, 0x00, 0xFF, 0x2F, 0x00])
    return b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(track)) + track


def wav():
    """A tenth of a second of 8-bit mono silence."""
    samples = b"\x80" * 800
    fmt = struct.pack("<HHIIHH", 1, 1, 8000, 8000, 1, 8)
    body = b"WAVE" + b"fmt " + struct.pack("<I", len(fmt)) + fmt + b"data" + struct.pack("<I", len(samples)) + samples
    return b"RIFF" + struct.pack("<I", len(body)) + body


def utf(text):
    data = text.encode("utf-8")
    return struct.pack(">H", len(data)) + data


def rec(spec, *values):
    """Fields in DataOutputStream order. spec letters: b byte, ? boolean, h short, i int, U UTF,
    L a list (a Python list of already packed elements, written after a short count),
    S a short array, I an int array (each after a short count)."""
    data = b""
    for kind, value in zip(spec, values):
        if kind == "U":
            data += utf(value)
        elif kind == "L":
            data += struct.pack(">h", len(value)) + b"".join(value)
        elif kind in "SI":
            data += struct.pack(">h", len(value)) + b"".join(struct.pack(">" + {"S": "h", "I": "i"}[kind], v) for v in value)
        else:
            data += struct.pack(">" + kind, value)
    assert len(spec) == len(values), spec
    return data


def table(records):
    """A .std table or any record section: a short count, then the records."""
    return struct.pack(">h", len(records)) + b"".join(records)


def colour(key):
    """A flat colour picked from the resource's name, so placeholders can be told apart."""
    h = zlib.crc32(key.encode("utf-8"))
    return ((h & 0x7F7F7F) | 0x404040)


# ------------------------------------------------------------------------------------------------
# Sprites (.sprite beside each .png, layout in app.image.Sprite)

def frame(x, y, w, h, ox, oy, hits=(), points=((0, 0), (0, 0))):
    """One frame: image rectangle, its top-left relative to the anchor, hit rectangles, points."""
    data = struct.pack(">hhhhhhi", x, y, w, h, ox, oy, 0)
    data += struct.pack(">b", len(hits)) + b"".join(struct.pack(">hhhh", *r) for r in hits)
    data += struct.pack(">b", len(points)) + b"".join(struct.pack(">hh", *p) for p in points)
    return data


def sprite_bytes(frames, actions):
    """frames: packed frames; actions: (loops, [frame per step]) each."""
    data = struct.pack(">h", len(frames)) + b"".join(frames)
    data += struct.pack(">h", len(actions))
    for loops, steps in actions:
        data += struct.pack(">?h", loops, len(steps)) + b"".join(struct.pack(">h", f) for f in steps)
    return data


def sprite_data(width, height, frames=64, actions=64, corner=(None, None)):
    """The generic sprite: every frame is the whole image centred on its anchor (or with its
    top-left corner at `corner` from the anchor), with the image as its one hit rectangle and the
    anchor as its reference points; action a plays frame a once."""
    ox = -(width // 2) if corner[0] is None else corner[0]
    oy = -(height // 2) if corner[1] is None else corner[1]
    whole = frame(0, 0, width, height, ox, oy, hits=[(ox, oy, width, height)])
    return sprite_bytes([whole] * frames, [(False, [a % frames]) for a in range(actions)])


def image(archive, name, width, height):
    out("%s/%s.png" % (archive, name), png(width, height, colour("%s/%s" % (archive, name))))


def sprite(archive, name, width=24, height=24, data=None):
    image(archive, name, width, height)
    out("%s/%s.sprite" % (archive, name), data or sprite_data(width, height))


# Characters (player, monsters, NPCs): the anchor is at the feet. Frames 0..3 are the body facing
# down, left, up, right (the direction columns the actors use: pose * 4 + column); frames 4..7 the
# same with a hit rectangle reaching 28 pixels ahead (a strike). Every action plays once: callers
# wait for isDone() (idle and stage-entry actions 1/120, attacks, hurt, death, skills).
def strike_rect(column, w, h):
    return [(-w // 2 - 4, -h // 2, w + 8, h // 2 + 28),        # down
            (-w // 2 - 28, -h, w // 2 + 28, h),                # left
            (-w // 2 - 4, -h - 28, w + 8, h // 2 + 28),        # up
            (0, -h, w // 2 + 28, h)][column]                   # right


def character_sprite(w, h, poses, extra_frames=0, extra_actions=0):
    """poses: for each pose a list of steps, 'b' body or 's' strike; action = pose * 4 + column."""
    body = frame(0, 0, w, h, -w // 2, -h)
    frames = [body] * 4 + [frame(0, 0, w, h, -w // 2, -h, hits=[strike_rect(c, w, h)]) for c in range(4)]
    frames += [body] * extra_frames
    actions = []
    for steps in poses:
        for column in range(4):
            actions.append((False, [column + (4 if s == "s" else 0) for s in steps]))
    actions += [(False, [0])] * extra_actions
    return sprite_bytes(frames, actions)


# Player poses (BattleManager.applyPose): 0 idle, 1 walk, 2-5 the combo attacks 3-6 (steps 2..4
# move and hit), 6 skill 1 (action 71), 7 skill 3 (75), 8 skill 2 (73, shots on steps 6, 9 .. 30),
# 9 hurt (24), 10 death (25), 11 action 27. The arena turret (app.arena.Turret) shows the player's
# sprite too: actions 55 (shot, play-once) and 56, frames 183..189 (barrel per aim slot).
PLAYER_POSES = ["b", "bb", "bbsssb", "bbsssb", "bbsssb", "bbsssb", "bbssssbb", "b" * 12, "b" * 34,
                "bbbb", "bbbbbb", "b"]
# Monster poses (Player2.applyPose): 0 idle (also death 25), 1 walk, 2 hurt (24), 3 attack (the
# action its skill plays, SkillDef params[0] = 3).
MONSTER_POSES = ["b", "bb", "bbbb", "bbssbb"]
# NPC actions (ChoiceScreen.applyPose): 0..3 standing, 4..7 walking.
NPC_POSES = ["b", "b"]


# ------------------------------------------------------------------------------------------------
# Sounds, boot and title art

def sounds():
    for name in ("s1.mid", "S3.mid", "s4.mid", "fighting.mid", "die.mid", "menu.mid"):
        out("/r4/" + name, midi())
    for name in ("1.wav", "2.wav", "3.wav", "4.wav"):
        out("/r4/" + name, wav())


# Image strips cut by TileSet.create(image, 1, n) into n digits/labels: width n * 8.
STRIPS = {310008: 12, 310013: 10, 5004005: 12, 5004007: 10, 5004009: 13}


def boot_art():
    """What the boot screens, the loading scene, the title menu and the menus load."""
    sprite("/r1", "sound", 120, 40)
    for i in (100005, 100002, 100003, 100004, 103001, 103002, 108001, 5003003, 5003004, 5003007,
              5010001, 5010002, 5010004, 5010005, 5010006, 5010008, 5010009, 109004):
        sprite("/r1", str(i))
    image("/r1", "100001", 24, 24)
    sprite("/r12", "1201001", 200, 8)                        # loading bar (frame 4 = the fill)
    # 1202001 (PlayScene, drawn at 5, 5): frame 1 the HP bar, frame 2 the spirit bar under it, each
    # anchored at its top-left; frame 0 a 1 px line under both that marks their full length.
    sprite("/r12", "1202001", 80, 4, sprite_bytes([frame(0, 0, 80, 1, 0, 10), frame(0, 0, 80, 4, 0, 0),
                                                    frame(0, 0, 80, 4, 0, 5)], [(False, [0])]))
    for i in (1202002, 1202003):                             # battle HUD
        sprite("/r12", str(i), 80, 6)
    sprite("/r11", "701001")
    # 5005001 (ScreenManager.frameSprite): the 176 x 208 menu panel, anchored at its top-left
    # (drawHud frames 0-4 status tabs, 2 menus, 4 shop, 6 loot screen, 12 auction shop; 11 the
    # item compare box); frame 5 the 160 x 200 item/skill detail box; frame 10 a 160 x 22 row
    # behind an NPC's option or task, centred on the row's centre.
    panel = [frame(0, 0, 176, 208, 0, 0)] * 5 + [frame(0, 0, 160, 200, 0, 0)] \
        + [frame(0, 0, 176, 208, 0, 0)] * 4 + [frame(0, 0, 160, 22, -80, -11)] \
        + [frame(0, 0, 176, 208, 0, 0)] * 53
    sprite("/r16", "5005001", 176, 208, sprite_bytes(panel, [(False, [a]) for a in range(64)]))
    # 5004017: the box of a task's dialog (QuestDialog: title, text, rewards), drawn from its
    # top-left corner; it covers the quest log's list under it.
    sprite("/r16", "5004017", 176, 160, sprite_data(176, 160, corner=(0, 0)))
    for i in (5004003, 5004004, 5004005, 5004006, 5004007, 5004009, 5004013, 5004015,
              5004018, 5004019, 5004020, 5004021, 5004022,
              310003, 310004, 310005, 310008, 310013):
        sprite("/r16", str(i), *((STRIPS[i] * 8, 10) if i in STRIPS else (24, 24)))
    sprite("/r16", "310015", 16, 16)                         # item icons: frame = PropData.level
    sprite("/r22", "2200001")
    sprite("/r22", "2200002")
    sprite("/r22", "2200003", 80, 10)                        # digits, TileSet 1 x 10
    for i in (200001, 200002, 200003):
        sprite("/r2", str(i), 96, 32)
    sprite("/r2", "200100", 160, 24)
    sprite("/r2", "gameLogo", 160, 60)
    image("/r2", "20100", 120, 24)
    for i in range(20101, 20108):
        image("/r2", str(i), 96, 24)


def stage_art():
    """What a stage, its objects, its effects and the arena load."""
    sprite("/r6", "600001", 16, 24, character_sprite(16, 24, PLAYER_POSES, extra_frames=190 - 8,
                                                      extra_actions=57 - 4 * len(PLAYER_POSES)))
    # /r10: 1100010 shadow under actors, 1003001 NPC badges, hits and skills as Tower sprites
    # (1006001-1006004 skills, 1002003 a monster being hit, 1000010 level-up).
    for i in (1100010, 1003001, 1006001, 1006002, 1006003, 1006004, 1002003, 1000010):
        sprite("/r10", str(i), 16, 16)
    # /r9: map objects (901001 door, 902001 chest, 903001 reward spot), map effects (909001-909003).
    for i in (901001, 902001, 903001, 909001, 909002, 909003):
        sprite("/r9", str(i), 16, 16)
    # /r21: particles (2110001, 2110002) and floating motions (2101001-2101009).
    for i in [2110001, 2110002] + list(range(2101001, 2101010)):
        sprite("/r21", str(i), 16, 16)
    # /r25: NPCs and monsters (ids in NPCS and ENEMIES).
    for anim in sorted(set(n["anim"] for n in NPCS)):
        sprite("/r25", str(anim), 16, 24, character_sprite(16, 24, NPC_POSES))
    for e in ENEMIES:
        sprite("/r25", str(e[1]), 20, 20, character_sprite(20, 20, MONSTER_POSES))
    # /r30 arena: 3002001 the 240x320 board, frame 1 the whole board drawn under the soldiers and
    # nets, frame 0 a top strip drawn over them (both anchored at the top-left); 3002003 the net,
    # 3002005-3002007 the three soldier kinds (actions 0..3 = directions, play-once).
    board = sprite_bytes([frame(0, 0, 240, 16, 0, 0), frame(0, 0, 240, 320, 0, 0)],
                         [(False, [0]), (False, [1])])
    sprite("/r30", "3002001", 240, 320, board)
    for i in (3002003, 3002005, 3002006, 3002007):
        sprite("/r30", str(i), 16, 16)


# ------------------------------------------------------------------------------------------------
# /r15 record tables (game.data.GameData.loadAll, loadSystem; TaskManager; ItemBarScreen)

# 14 stats, index: 0 strength, 1 agility, 2 wisdom, 3 max attack, 4 min attack, 5 defence,
# 6 dodge %, 7 critical %, 8 HP, 9 spirit, 10 HP back % of damage dealt, 11 knock-back/thorns %,
# 12 pierce, 13 second-hit %.
def stats(**kv):
    names = ["str", "agi", "wis", "atk", "minatk", "def_", "dodge", "crit", "hp", "sp",
             "drain", "thorns", "pierce", "double"]
    return [kv.get(n, 0) for n in names]


# ObjGrowUpExpressions.std (UnitData): id, then per stat (base, growth per level).
# 1 the player; 2 and 3 monster kinds (EnemyData.growthId names one).
GROWTH = {
    1: stats(str=(2, 1), agi=(2, 1), wis=(2, 1), atk=(12, 3), minatk=(6, 2), def_=(10, 5),
             crit=(5, 0), hp=(100, 20), sp=(40, 5)),
    2: stats(atk=(6, 2), minatk=(3, 1), def_=(0, 4), hp=(40, 12)),
    3: stats(atk=(10, 3), minatk=(5, 2), def_=(5, 5), dodge=(5, 0), hp=(80, 20)),
}

# Equipment (ArmData.std, keyed by the item id; slotType 2 weapon -> squad slot 0, 3 armour -> 1,
# 4 helmet -> 2, 5 boots -> 3, 1 ring -> 4) with its 14 stat bonuses.
ARMS = {
    1001: (2, stats(atk=8, minatk=4)),   1002: (2, stats(atk=16, minatk=8)),
    2001: (3, stats(def_=20, hp=30)),    2002: (3, stats(def_=40, hp=60)),
    3001: (4, stats(def_=10, hp=20)),    3002: (4, stats(def_=20, hp=40)),
    4001: (5, stats(agi=3, dodge=2)),    4002: (5, stats(agi=6, dodge=4)),
    5001: (1, stats(wis=2, crit=3)),     5002: (1, stats(wis=4, crit=6)),
}

# propType.std (PropData): id: (name, kind, minLevel, icon frame, description, duration, buy
# price, sell price, quality 1-4, timer). Image 310015 (/r16) for all; arm = ArmData of the same
# id. kind 50 equipment (worn on use), 3 HP potion, 5 spirit potion (duration = % restored),
# 11 gift bag (duration = package.std pack shown on the loot screen), 13 material (never used;
# 8101 upgrade stone: duration = success %), timer > 0: durability of equipment. The bag also
# stacks an item up to its duration per cell (Cell.getDuration): 0 never goes into the bag.
ITEMS = {
    1001: ("木剑", 50, 1, 0, "一把普通的木剑。", 1, 100, 50, 1, 100),
    1002: ("青钢剑", 50, 3, 1, "锋利的青钢剑。", 1, 1200, 600, 2, 150),
    2001: ("布衣", 50, 1, 2, "粗布缝成的衣服。", 1, 100, 50, 1, 100),
    2002: ("皮甲", 50, 3, 3, "结实的皮甲。", 1, 1000, 500, 2, 150),
    3001: ("布帽", 50, 1, 4, "一顶布帽。", 1, 80, 40, 1, 100),
    3002: ("铁盔", 50, 3, 5, "坚固的铁盔。", 1, 800, 400, 2, 150),
    4001: ("草鞋", 50, 1, 6, "轻便的草鞋。", 1, 80, 40, 1, 100),
    4002: ("快靴", 50, 3, 7, "穿上身轻如燕。", 1, 800, 400, 2, 150),
    5001: ("玉佩", 50, 1, 8, "一块普通的玉佩。", 1, 100, 50, 1, 100),
    5002: ("灵玉", 50, 3, 9, "蕴含灵气的美玉。", 1, 1500, 750, 3, 150),
    7001: ("金创药", 3, 1, 10, "恢复百分之三十的生命。", 30, 50, 25, 1, 0),
    7002: ("回气丹", 5, 1, 11, "恢复百分之三十的体力。", 30, 50, 25, 1, 0),
    7101: ("新手礼包", 11, 1, 12, "打开后可获得多种物品。", 3, 500, 100, 3, 0),
    8004: ("铜鱼", 13, 1, 13, "擂台捕获的奖品。", 20, 100, 50, 1, 0),
    8005: ("银鱼", 13, 1, 14, "擂台捕获的奖品。", 20, 300, 150, 2, 0),
    8006: ("金鱼", 13, 1, 15, "擂台捕获的奖品。", 20, 1000, 500, 3, 0),
    8101: ("鸿蒙缘石", 13, 1, 16, "升级装备所用，成功率六成。", 60, 500, 100, 3, 0),
    8102: ("天工宝玉", 13, 1, 17, "复原损坏的装备。", 10, 300, 80, 2, 0),
    8201: ("狼牙", 13, 1, 18, "狼妖的牙齿。", 20, 20, 10, 1, 0),
}
ICON_IMAGE = 310015

# package.std (PackData): id: (max items picked, [(item, chance of 10000, level, count)], gold).
# Monster loot (EnemyData.lootPack), the chest (Turret fireDelay), the gift bag (7101).
PACKS = {
    1: (1, [(7001, 5000, 0, 1), (7002, 5000, 0, 1)], 0),                 # small demon loot
    2: (1, [(8201, 8000, 0, 1)], 0),                                     # wolf loot
    3: (3, [(7001, 10000, 0, 5), (7002, 10000, 0, 5), (8101, 10000, 0, 1)], 500),   # gift bag
    4: (2, [(1002, 10000, 0, 1), (8102, 10000, 0, 2)], 3000),            # chest
    5: (2, [(8101, 10000, 0, 1), (7101, 10000, 0, 1)], 300),             # wolf king loot
}

# enemyData.std (EnemyData): id, image id (/r25), sprite id (/r25), defence (unused), growth
# id, width, move speed, attack reach (px), elite (more exp and gold), name, loot pack, skills.
# A skill (SkillDef): kind 1 (DelayedSkill), delay, reach, level = priority, [action it plays].
ENEMIES = [
    (1, 25101, 25101, 0, 2, 20, 2, 20, False, "小妖", 1, [(1, 20, 24, 1, [3])]),
    (2, 25102, 25102, 0, 3, 20, 3, 24, False, "狼妖", 2, [(1, 15, 28, 1, [3])]),
    (3, 25103, 25103, 0, 3, 20, 3, 28, True, "狼王", 5, [(1, 10, 32, 2, [3])]),
]

# SkillData.std (ItemData): skills 1..3 of the player (Figure). Hits (Attribute: % base, flat
# bonus), experience curve a*l^2+b*l+c, % added per level, cooldown (ticks), spirit cost base
# and per level, then an unused short.
SKILLS = {
    1: ([(150, 5)] * 4, (5, 20, 30), 10, 60, 10, 2),
    2: ([(120, 3)] * 9, (6, 25, 40), 8, 120, 20, 3),
    3: ([(100, 2)] * 12, (8, 30, 50), 6, 200, 30, 4),
}

# ShopData.std (WaveData): shop id (NPC option ButtonItem action) -> item ids on sale.
SHOPS = {1: [7001, 7002, 7101, 8101, 8102, 1002, 2002, 3002, 4002, 5002]}

# AHPropData.std (PointData, auction shop ItemBarScreen): (entry id, item id, count); the shop
# rolls 20 of them (4 pages of 5) at a 60-85% price.
AUCTION = [(1, 7001, 10), (2, 7002, 10), (3, 8101, 1), (4, 8102, 1), (5, 1002, 1), (6, 2002, 1),
           (7, 3002, 1), (8, 4002, 1), (9, 5002, 1), (10, 7101, 1)]


def task(id, title, summary, detail, success, npc, goals, gold, exp, rewards):
    """A TaskData.std record (TaskRecord.read): category 2 (the quest log marks it 完 once its goals
    are reached), no time limit, not repeatable, player level 1..99, no prerequisite, start and
    end at NPC npc, no next task (0). goals: (kind 1 kill enemy id / 2 bring item id, id, count);
    rewards: (item, count)."""
    items = [rec("hhbh", item, 10000, 0, n) for item, n in rewards]
    return rec("hbhiUU?hhL?hhhUhiUUihhLLh",
               id, 2, id, 0, title, summary, False, 0, exp, [], False, 99, 1, -1, detail, npc,
               gold, success, "任务失败了。", 0, npc, 1,
               [rec("bhh", *g) for g in goals], items, 0)


TASKS = [
    task(1, "除妖", "打败三只小妖。", "村外的小妖常来捣乱，请你打败三只小妖。",
         "多谢你赶走了小妖！这是给你的谢礼。", 1, [(1, 1, 3)], 500, 100, [(7001, 3)]),
    task(2, "狼牙", "带回两颗狼牙。", "我需要两颗狼牙入药，狼妖就在东边。",
         "正是我要的狼牙，辛苦了！", 5, [(2, 8201, 2)], 800, 150, [(8101, 2)]),
]


def records():
    w = lambda name, rows: out("/r15/" + name, table(rows))
    w("ArmData.std", [rec("hb", i, slot) + b"".join(struct.pack(">i", v) for v in st)
                      for i, (slot, st) in sorted(ARMS.items())])
    w("package.std", [rec("hbLi", i, n, [rec("hhbh", *it) for it in items], gold)
                      for i, (n, items, gold) in sorted(PACKS.items())])
    # playerType.std (PlayerData): id 1, type (1-based), hp, mp, attack, defence, speed (all
    # unused), the combo hits (Attribute % base, bonus) of attacks 3..6, the experience curve
    # a*l^2+b*l+c, then unlocked flags (size, indices set).
    w("playerType.std", [rec("hhhhhhhLhhhhS", 1, 1, 100, 40, 10, 10, 5,
                             [rec("hb", b, n) for b, n in [(100, 0), (110, 1), (120, 2), (150, 5)]],
                             2, 20, 30, 3, [0])])
    w("propType.std", [rec("hUhhihhUiiihbh", i, name, kind, lvl, ICON_IMAGE, icon, 0, desc, dur,
                           buy, sell, i if i in ARMS else 0, quality, timer)
                       for i, (name, kind, lvl, icon, desc, dur, buy, sell, quality, timer)
                       in sorted(ITEMS.items())])
    w("enemyData.std", [rec("hihhhbbh?UhL", *e[:11], [rec("bhhbI", *s) for s in e[11]])
                        for e in ENEMIES])
    w("ObjGrowUpExpressions.std", [rec("h", i) + b"".join(struct.pack(">hh", *p) for p in
                                                          (v if isinstance(v, tuple) else (v, 0) for v in st))
                                   for i, st in sorted(GROWTH.items())])
    # bossType.std (BossData) and ChangeArmData.std (MonsterData): read, nothing looks them up;
    # one plain record each.
    w("bossType.std", [rec("hiihhhhhhhhbhbhb", 1, 2000, 500, 3, 10, 3, 5, 2, 5, 2,
                           100, 0, 120, 5, 150, 10)])
    w("ChangeArmData.std", [rec("hihS", 1, 100, 3, [7001])])
    w("SkillData.std", [rec("hLhhhhhhh", i, [rec("hb", *a) for a in hits], curve[0], curve[1],
                            curve[2], per_level, cooldown, cost, cost_up)
                        for i, (hits, curve, per_level, cooldown, cost, cost_up) in sorted(SKILLS.items())])
    w("ShopData.std", [rec("hS", i, items) for i, items in sorted(SHOPS.items())])
    w("AHPropData.std", [rec("hhh", *a) for a in AUCTION])
    w("TaskData.std", TASKS)
    # system.std (GameData.loadSystem): a count, four bytes (Actor.sceneMode, sceneStep,
    # scenePhase; defaultRate = knock-back decay per tick), then: gold per monster level, gold
    # base, exp per monster level, exp base, elite gold factor, (unused), elite exp factor,
    # (unused), monster HP in % of stat 8.
    out("/r15/system.std", rec("hbbbbhhhhhhhhh", 1, 0, 0, 0, 3, 5, 10, 10, 20, 3, 0, 3, 0, 100))


# ------------------------------------------------------------------------------------------------
# Stages: /r5 map (.gdf) and tile grid, /r3 scene data, /r13 text

FLOOR, WALL = 0x100, 0x001       # tile 0 of the sheet, class 0 / no tile, class 1 (blocks)


def grid(cols, rows, inner_walls=()):
    """One layer, row by row: walls around the edge and on the inner (col, row) cells."""
    cells = []
    for r in range(rows):
        for c in range(cols):
            edge = r in (0, rows - 1) or c in (0, cols - 1)
            cells.append(WALL if edge or (c, r) in inner_walls else FLOOR)
    return rec("Uiii", "", rows, cols, 1) + b"".join(struct.pack(">h", v) for v in cells)


def npc(id, anim, name, action, value, stops, step=1, speed=2, badge=0):
    """An NPC (ChoiceScreen.loadState): stops are (x, y, wait frames); one stop stands still."""
    return dict(id=id, anim=anim, data=rec("hib?bbibLU?hb", id, anim, 0, True,
                                            badge, action, value, step,
                                            [rec("hhh", *s) for s in stops], name, True, 0, speed))


def monster(id, enemy, stops, respawn=300, notice=64, level=0, step=1):
    """A monster (Player2.readFrom): enemyData template, patrol stops (x, y, wait), frames until
    it comes back, distance at which it notices the player, fixed level (0 = the map's range)."""
    return rec("hbibL?hhhhbh", id, 0, 0, step, [rec("hhh", *s) for s in stops], True, 0, enemy,
               respawn, notice, level, 0)


def obj(id, anim, x, y, group=2):
    """The GameObject base: id, art (/r9), frame offset, visible, render group, condition, x, y."""
    return rec("hih?bhhh", id, anim, 0, True, group, 0, x, y)


def door(id, x, y, to_x, to_y, entry, label):
    """A door (Pickup): target stage to_x-to_y, its entry Bounds, hitbox 1, count 0 = a door."""
    return obj(id, 901001, x, y) + rec("bbhhiU", to_x, to_y, entry, 1, 0, label)


def reward_spot(id, x, y, scene_id, label):
    """A reward spot (Pickup with count = the text file's scene it plays each time it is entered,
    game.Rewards)."""
    return obj(id, 903001, x, y) + rec("bbhhiU", 0, 0, 0, 2, scene_id, label)


def scene(bounds, chests=(), doors=(), timers=()):
    """/r3 scene data: timers, hitboxes, bounds, conditions, then the object kinds 9, 12, 14,
    17, 22, 23. Hitboxes 1 (the doors') and 2 (the reward spots'): any overlap fires; a Pickup
    keeps its area and whether the player is inside in its hitbox, so two pickups of a stage
    need two hitboxes. Bounds: (id, timer, x, y, facing 1 up 2 down 3 left 4 right). Timers: (id,
    times left, the scene it plays, condition 0 = none)."""
    return (table([rec("hhih", *t) for t in timers]) + table([rec("h??????", h, False, False, False, False, False, False) for h in (1, 2)])
            + table([rec("hhhhb", *b) for b in bounds]) + table([])
            + table(list(chests)) + table([]) + table(list(doors)) + table([]) + table([]) + table([]))


def gdf(tile_data, text, scene_name, levels, start, npcs, monsters, timer=0):
    """/r5 map: header (tile sheet, tile grid, rows -1 -1 = no off-screen buffer), names (text
    file in /r13, scene data in /r3), the MapTrigger (the player as the scene's main object, and
    the timer it ticks at the stage's start; none for 0), monster level range, the player at
    Bounds start, NPCs, monsters, no map effects."""
    trigger = rec("hhhhh", 1, 1, 0, 0, timer) if timer else rec("h", 0)
    return (rec("hUUhh", 0, "t1.png", tile_data, -1, -1) + rec("hUU", 1, text, scene_name)
            + trigger + rec("hbb", 1, *levels) + rec("hh", 1, start)
            + table([n["data"] for n in npcs]) + table(monsters) + table([]))


# Stage 1-4 (30 x 30 cells of 16 px): a village square. NPC 1 (action type 2: its text entry,
# tasks, shop), 2 save point (3), 3 arena (4), 4 a guard patrolling (1), 5 a herbalist (1, task 2),
# 6 a trader (2: the auction shop). An action value is option << 16 | text entry (see
# GameUtil.applyAction; option = the task screen's button: a shop id, or 99 the auction shop,
# labelled by the text entry of that id);
# a chest (pack 4: 3000 gold, enough for the arena), a door to 1-5, a reward spot below the
# start (scene 6 opens the chest, each time it is entered).
NPCS = [
    npc(1, 25001, "村长", 2, 1 << 16 | 101, [(120, 80, 0)], badge=1),
    npc(2, 25002, "存档仙子", 3, 0, [(200, 80, 0)]),
    npc(3, 25003, "擂台主", 4, 0, [(280, 80, 0)]),
    npc(4, 25004, "卫兵", 1, 104, [(80, 420, 20), (400, 420, 20)]),
    npc(5, 25005, "药师", 1, 105, [(360, 80, 0)]),
    npc(6, 25006, "商人", 2, 99 << 16 | 106, [(440, 80, 0)]),
]
STAGE_1_4 = dict(
    npcs=NPCS,
    monsters=[monster(1, 1, [(120, 300, 10), (200, 300, 10)]), monster(2, 1, [(320, 320, 0)]),
              monster(3, 2, [(200, 380, 10), (300, 380, 10)]), monster(4, 1, [(380, 220, 0)])],
    inner=[(c, 10) for c in range(5, 15)],
    bounds=[(1, 0, 240, 200, 2), (2, 0, 420, 240, 3)],
    chests=[obj(1, 902001, 280, 272) + rec("i", 4)],
    doors=[door(10, 456, 240, 1, 5, 1, "野外"), reward_spot(11, 240, 272, 6, "藏宝点")],
    timers=[],
)
# Stage 1-5 (20 x 20): wolves and their king; a door back to 1-4 (entry 2 there); at its start
# the MapTrigger ticks timer 1, which plays scene 2.
STAGE_1_5 = dict(
    npcs=[],
    monsters=[monster(1, 2, [(80, 80, 10), (240, 80, 10)]), monster(2, 2, [(240, 160, 0)]),
              monster(3, 3, [(160, 100, 0)], level=5)],
    inner=[],
    bounds=[(1, 0, 160, 240, 1)],
    chests=[],
    doors=[door(10, 160, 296, 1, 4, 2, "村庄")],
    timers=[(1, 1, 2, 0)],
)

# /r13 t1.txt (game.TextBox): entry id -> lines. 1/99 the labels of the NPC options (shop 1, the
# auction shop); 101/104/105/106 what NPCs say (their action value);
# 221-226 the first-game movement guide (StageHelper.showMoveHint: hints up/down/left/right, the
# closing text 225 and the guide's text 226).
TEXT = {
    1: ["杂货铺"],
    99: ["仙灵商铺"],
    101: ["村长：最近山里的妖怪越来越多了，", "还请少侠帮帮我们。"],
    104: ["卫兵：村外很危险，小心行事。"],
    105: ["药师：我在配一味药，缺几颗狼牙。"],
    106: ["商人：仙灵商铺的货物，价钱公道。"],
    107: ["这里埋着一个宝箱！"],
    108: ["狼王就在前面，小心！"],
    221: ["按上方向键向上走"],
    222: ["按下方向键向下走"],
    223: ["按左方向键向左走"],
    224: ["按右方向键向右走"],
    225: ["很好！现在去和村民们谈谈吧。"],
    226: ["移动教学"],
}



def cell(type_code, value=0, score=0, timer=0, tags=()):
    """A scene command (game.board.Cell): type 20 shows text entry tags[0]; the others are run by
    the actor that value, score and timer find (SceneData.findObject: 1 the player, 6 a map object
    of kind score and id timer): 130 action tags[0], direction tags[1] (-1 kept), done after
    tags[2] checks (-1 when its animation ends); 136 put at tags[0], tags[1]; 0x85 walk to tags[0],
    tags[1] at speed tags[2]."""
    return rec("hiiiI", type_code, value, score, timer, list(tags))


# Scenes of t1.txt (game.Rewards): 6 the reward spot of 1-4 (its text, then the chest is put by
# the spot, opens and shows its loot: a chest, game.objects.Turret, takes its place only from a
# scene); 2 the start of 1-5 (its text, then the player walks up).
SCENES = {
    2: [cell(20, tags=(108, 0, 0, 0)), cell(0x85, 1, tags=(160, 208, 10, 1))],
    6: [cell(20, tags=(107, 0, 0, 0)), cell(136, 6, 9, 1, tags=(280, 272)),
        cell(130, 6, 9, 1, tags=(2, -1, -1, -1))],
}


def stages():
    image("/r5", "t1", 256, 256)                 # tile sheet: 16 x 16 tiles of 16 px, one colour
    out("/r13/t1.txt", table([rec("hL", i, [utf(line) for line in lines])
                              for i, lines in sorted(TEXT.items())])
        + table([rec("hL", i, cells) for i, cells in sorted(SCENES.items())]))
    for name, size, st in (("m1_4", 30, STAGE_1_4), ("m1_5", 20, STAGE_1_5)):
        out("/r5/%s.dat" % name, grid(size, size, set(st["inner"])))
        out("/r3/%s.obj" % name, scene(st["bounds"], st["chests"], st["doors"], st["timers"]))
        out("/r5/%s.gdf" % name, gdf(name + ".dat", "t1.txt", name + ".obj", (1, 3), 1,
                                     st["npcs"], st["monsters"], 1 if st["timers"] else 0))


def main():
    sounds()
    boot_art()
    records()
    stages()
    stage_art()


if __name__ == "__main__":
    main()
