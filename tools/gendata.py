#!/usr/bin/env python3
"""The one data generator: writes the game's resources under src/main/resources in the layouts
their readers expect. Art is a blank placeholder (one flat colour each); sounds are a short note
(MIDI) or a moment of silence (WAV); records are the plainest working data.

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


def colour(key):
    """A flat colour picked from the resource's name, so placeholders can be told apart."""
    h = zlib.crc32(key.encode("utf-8"))
    return ((h & 0x7F7F7F) | 0x404040)


def sprite_data(width, height, frames=64, actions=64):
    """The .sprite layout (see app.image.Sprite): every frame is the whole image centred on its
    anchor, with the image as its one hit rectangle and the anchor as its reference points;
    action a plays frame a once."""
    data = struct.pack(">h", frames)
    for _ in range(frames):
        data += struct.pack(">hhhhhhi", 0, 0, width, height, -(width // 2), -(height // 2), 0)
        data += struct.pack(">bhhhh", 1, -(width // 2), -(height // 2), width, height)
        data += struct.pack(">bhhhh", 2, 0, 0, 0, 0)
    data += struct.pack(">h", actions)
    for a in range(actions):
        data += struct.pack(">?hh", False, 1, a % frames)
    return data


def image(archive, name, width, height):
    out("%s/%s.png" % (archive, name), png(width, height, colour("%s/%s" % (archive, name))))


def sprite(archive, name, width=24, height=24):
    image(archive, name, width, height)
    out("%s/%s.sprite" % (archive, name), sprite_data(width, height))


def sounds():
    for name in ("s1.mid", "S3.mid", "s4.mid", "fighting.mid", "die.mid", "menu.mid"):
        out("/r4/" + name, midi())
    for name in ("1.wav", "2.wav", "3.wav", "4.wav"):
        out("/r4/" + name, wav())


def boot_art():
    """What the boot screens, the loading scene and the title menu load."""
    sprite("/r1", "sound", 120, 40)
    for i in (100005, 100002, 100003, 100004, 103001, 103002, 108001, 5003003, 5003004, 5003007,
              5010001, 5010002, 5010004, 5010005, 5010006, 5010008, 5010009, 109004):
        sprite("/r1", str(i))
    image("/r1", "100001", 24, 24)
    sprite("/r12", "1201001", 200, 8)
    for i in (1202001, 1202002, 1202003):
        sprite("/r12", str(i), 80, 6)
    sprite("/r11", "701001")
    for i in (1100010, 1003001, 1006001, 1006002, 1006003, 1006004):
        sprite("/r10", str(i))
    for i in (5005001, 5004003, 5004004, 5004005, 5004006, 5004007, 5004009, 5004013, 5004015,
              5004017, 5004018, 5004019, 5004020, 5004021, 5004022,
              310003, 310004, 310005, 310008, 310013, 310015):
        sprite("/r16", str(i))
    for i in (2200001, 2200002, 2200003):
        sprite("/r22", str(i))
    for i in (200001, 200002, 200003):
        sprite("/r2", str(i), 96, 32)
    sprite("/r2", "200100", 160, 24)
    sprite("/r2", "gameLogo", 160, 60)
    image("/r2", "20100", 120, 24)
    for i in range(20101, 20108):
        image("/r2", str(i), 96, 24)


def main():
    sounds()
    boot_art()


if __name__ == "__main__":
    main()
