#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources in their plainest working form.

    python3 tools/make_data.py

Files, and the class that reads each:
  _clubs.bin     LeagueData.load (Hand and Line records): 8 clubs with 18 players each
  id_league.bin  League: the league's title and description
  _ss.bin        SpriteSheet (slot 4): small club badges, frame t = club t
  _ls.bin        SpriteSet (slot 5, scaled by 1.1): large club badges, frame t = club t
  micons.bin     SpriteSet (slot 6, scaled by 1.1): menu icons; every menu passes no icon ids,
                 so each node uses frame 0 and one frame is enough
  16.png, 17.png the pitch and the player marker of the formation picture (drawRoster): the
                 pitch is 1.6 times as long as wide, as Lane.computeFormation scales by its width
  strings2.txt   Engine.loadStrings(2), the match's text bank: strings1.txt (the banks share
                 their numbering) with the match texts at the ids strings1.txt leaves blank, and
                 the match's own meaning of ids 45, 46 and 95 (MATCH_MEANINGS)
  33.png..57.png the match images (GameScreen.loadImages(33, 57), BattleView): 35 the minimap, 36
                 the ball on it, 37..47 the banners, 50/51 the gauge and its knob, 52/53 the power
                 bar, 54/55 the two HUD backgrounds, 56 the bottom bar, 57 the logo; 33, 34, 48
                 and 49 are loaded but drawn by nothing
  pl_spr.bin, sj.bin, india.bin, banderin.bin
                 SpriteSet (slots 0..3, scaled by 2.0): pl_spr frames 0 and 1 are BattleView's
                 two bottom-bar player icons, frames 2..9 the players' facing markers for 0, 45
                 .. 315 degrees, drawn over sj, the player's shadow of the same size (Note);
                 india the arrow over the controlled player (Note), banderin the corner flag
                 (MatchState); these three have one frame each
  ball.bin, sball.bin
                 SpriteSheet (slots 7 and 8): the ball, four frames of its roll, and its shadow,
                 one frame (Track)
  0.mid..4.mid   SoundPlayer's music tracks (TUNES)
  anim1.bin      Animations.load(1): u8 frame count, then per frame the lift of the left and the
                 right leg in sixteenths of the leg: the players' run cycle (Note)
  csbgfxs.bin    Engine.loadStream: u8 frame count; per frame a u8 part count, per part an int
                 length and the bytes; then a u8 length and the palette (RGB triples). Part 0 of
                 a frame is a sprite for Engine.decodeSprite: u16 width, u16 height, 2 reserved
                 bytes, R, G, B of the ink colour, then one byte per pixel, rows top down:
                 0 transparent, 1 the ink colour, n >= 2 palette colour n - 2 (part 1 of the
                 frame if there is one, else the file's palette). Frame 6 is the minimap's
                 player dot, whose ink BattleView sets to each team's colour; frames 0..5 are
                 plain squares, frames 7 and 8 the stands tile and its second crowd frame, the
                 heads one row higher (MatchState)

Every name, colour and number here is made up. The sprite files use layout 6, whose pages are
complete PNG files; the badges and the icon are plain coloured rectangles.
Standard library only; the output is the same on every run.
"""

import math
import os
import random
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), os.pardir, "src", "main", "resources")


# ---- Java DataOutputStream primitives ----

def u8(v):
    return struct.pack(">B", v)


def s8(v):
    return struct.pack(">b", v)


def s16(v):
    return struct.pack(">h", v)


def s32(v):
    return struct.pack(">i", v)


def utf(text):
    """DataOutputStream.writeUTF: u16 length, then modified UTF-8 (BMP characters only here)."""
    data = bytearray()
    for ch in text:
        c = ord(ch)
        if c > 0xFFFF:
            raise ValueError("character outside the BMP: %r" % ch)
        if 0 < c < 0x80:
            data.append(c)
        elif c < 0x800:
            data += bytes((0xC0 | c >> 6, 0x80 | c & 0x3F))
        else:
            data += bytes((0xE0 | c >> 12, 0x80 | c >> 6 & 0x3F, 0x80 | c & 0x3F))
    if len(data) > 0xFFFF:
        raise ValueError("string too long")
    return struct.pack(">H", len(data)) + bytes(data)


# ---- Clubs (LeagueData / Hand / Line) ----

# Formation labels by Hand.formation, as Screen.createFormation lists them; the numbers are the
# players of each line from defence to attack (AiTables.formationLines).
FORMATIONS = [(4, 3, 3), (4, 5, 1), (3, 4, 3), (3, 5, 2), (5, 4, 1), (5, 2, 3), (4, 2, 4), (5, 3, 2), (4, 4, 2)]

SQUAD_SIZE = 18
# Positions of the seven substitutes (0 goalkeeper, 1 defender, 2 midfielder, 3 forward).
BENCH = [0, 1, 1, 2, 2, 3, 3]

# name, tag, objective (Hand.objective: 0 = win the title, n = finish in the top n + 1), formation
# (Hand.formation), kit colour indices (main, second, goalkeeper) into Note.kitTable (0..31), skill base,
# badge colours (main, border) as RGB.
CLUBS = [
    (u"\u9752\u677e\u961f", "QSO", 0, 8, (2, 0, 20), 212, (0x1E8C3C, 0xF0F0F0)),   # 青松队
    (u"\u767d\u9e6d\u961f", "BLU", 1, 0, (0, 6, 21), 206, (0xF0F0F0, 0x2050B4)),   # 白鹭队
    (u"\u91d1\u6c99\u961f", "JSA", 2, 3, (9, 1, 22), 200, (0xE6B41E, 0x282828)),   # 金沙队
    (u"\u8d64\u67ab\u961f", "CFE", 3, 2, (4, 0, 23), 195, (0xC82828, 0xF0F0F0)),   # 赤枫队
    (u"\u84dd\u6e7e\u961f", "LWA", 4, 6, (6, 9, 24), 190, (0x2050B4, 0xE6B41E)),   # 蓝湾队
    (u"\u96ea\u5cf0\u961f", "XFE", 5, 7, (14, 6, 25), 185, (0x78B4E6, 0x1E2850)),  # 雪峰队
    (u"\u77f3\u6865\u961f", "SQI", 6, 1, (12, 4, 26), 180, (0x787878, 0xC82828)),  # 石桥队
    (u"\u4e91\u6749\u961f", "YSH", 7, 4, (16, 2, 27), 175, (0x8C3CB4, 0xF0F0F0)),  # 云杉队
]

SURNAMES = u"\u738b\u674e\u5f20\u5218\u9648\u6768\u8d75\u9ec4\u5468\u5434\u5f90\u5b59\u9a6c\u6731" \
           u"\u80e1\u90ed\u4f55\u6797\u9ad8\u7f57\u90d1\u6881\u8c22\u5b8b\u5510\u8bb8\u97e9\u51af" \
           u"\u9093\u66f9\u5f6d\u66fe\u8096\u7530\u8463\u6f58\u8881\u848b\u8521\u4f59"
GIVEN = u"\u4f1f\u5f3a\u78ca\u519b\u6d0b\u52c7\u6770\u6d9b\u660e\u8d85\u534e\u5e73\u521a\u6797" \
        u"\u6ce2\u8f89\u9e4f\u4eae\u5065\u5cf0\u5b81\u6210\u5e86\u658c\u78a7\u5c71\u9f99\u5929" \
        u"\u5b87\u822a\u6587\u6b66\u5fd7\u56fd\u65b0\u5efa\u6c38\u5eb7\u4e1c\u5347\u5149\u677e"


def pack_kit(parts):
    """Six 5-bit colour indices, part p at bit 5 * p, as Hand.kitColorEntry reads them."""
    word = 0
    for p, index in enumerate(parts):
        assert 0 <= index < 32
        word |= index << (5 * p)
    return word


def kits(main, second, keeper):
    """Hand's four kit words: home goalkeeper, home outfield, away goalkeeper, away outfield.
    What each of the six parts colours is not fixed by the code; the away kit swaps the colours."""
    home = pack_kit([main, main, main, second, second, main])
    away = pack_kit([second, second, second, main, main, second])
    home_gk = pack_kit([keeper, keeper, keeper, second, second, keeper])
    away_gk = pack_kit([keeper, keeper, keeper, main, main, keeper])
    return home_gk, home, away_gk, away


def squad_positions(mode):
    """The first 11 in formation slot order (the goalkeeper, then defence to attack), then the bench."""
    positions = [0]
    for line, count in enumerate(FORMATIONS[mode]):
        positions += [line + 1] * count
    return positions + BENCH


def make_clubs():
    rng = random.Random(2010)
    used = set()

    def new_name():
        while True:
            name = rng.choice(SURNAMES) + rng.choice(GIVEN)
            if rng.random() < 0.5:
                name += rng.choice(GIVEN)
            if name not in used:
                used.add(name)
                return name

    out = bytearray()
    out += u8(len(CLUBS)) + u8(SQUAD_SIZE) + u8(len(CLUBS))  # team count, squad size, reputation scale
    players = bytearray()
    for name, tag, kind, mode, (main, second, keeper), base, _ in CLUBS:
        assert 2 <= len(tag) <= 4 and 0 <= kind < len(CLUBS) and 0 <= mode < len(FORMATIONS)
        out += utf(name) + utf(tag) + s8(kind) + s8(mode)
        for word in kits(main, second, keeper):
            out += s32(word)
        positions = squad_positions(mode)
        assert len(positions) == SQUAD_SIZE and positions[:11].count(0) == 1
        for row, position in enumerate(positions):
            shirt = row + 1
            starter = row < 11
            # Four skills; their average is Line.rating(), the rating (roughly 160..250).
            skills = []
            for i in range(4):
                value = base + rng.randint(-18, 18) - (0 if starter else 12)
                if i == position % 4:
                    value += 10
                skills.append(max(150, min(250, value)))
            players += utf(new_name()) + u8(shirt) + s8(position) + bytes(skills)
    return bytes(out + players)


def make_league():
    title = u"\u57ce\u5e02\u8054\u8d5b"  # 城市联赛
    # 八支球队进行主客场双循环比赛，每队共赛十四轮。胜一场得三分，平一场得一分。
    description = (u"\u516b\u652f\u7403\u961f\u8fdb\u884c\u4e3b\u5ba2\u573a\u53cc\u5faa\u73af\u6bd4\u8d5b\uff0c"
                   u"\u6bcf\u961f\u5171\u8d5b\u5341\u56db\u8f6e\u3002"
                   u"\u80dc\u4e00\u573a\u5f97\u4e09\u5206\uff0c\u5e73\u4e00\u573a\u5f97\u4e00\u5206\u3002")
    return utf(title) + utf(description)


# ---- PNG (colour type 2, 8 bits per channel, no interlace) ----

def png(width, height, pixel, alpha=False):
    """A complete PNG file; pixel(x, y) gives 0xRRGGBB, or 0xAARRGGBB when alpha is set."""
    raw = bytearray()
    for y in range(height):
        raw.append(0)  # filter: none
        for x in range(width):
            c = pixel(x, y)
            raw += bytes((c >> 16 & 255, c >> 8 & 255, c & 255))
            if alpha:
                raw.append(c >> 24 & 255)

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)

    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6 if alpha else 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(bytes(raw), 9))
            + chunk(b"IEND", b""))


def framed(x, y, w, h, fill, border, thickness=2):
    inside = thickness <= x < w - thickness and thickness <= y < h - thickness
    return fill if inside else border


# ---- Sprite files (SpriteResource / SpriteSheet / SpriteSet) ----

def s16_array(values):
    return s16(len(values)) + b"".join(s16(v) for v in values)


def s32_array(values):
    return s16(len(values)) + b"".join(s32(v) for v in values)


def byte_array(values):
    return s16(len(values)) + bytes(v & 255 for v in values)


def sprite_file(cell_w, cell_h, pages, regions, frames):
    """Layout 6: every page is a complete PNG file and there are no colour filter rows.
    pages: PNG files; regions: (page, left, top, w, h), each drawn at offset (0, 0) in its cell;
    frames: the region of each frame (no flips)."""
    offsets = [0]
    for page in pages:
        offsets.append(offsets[-1] + len(page))
    sizes = [struct.unpack(">II", page[16:24]) for page in pages]
    out = bytearray()
    # SpriteResource: frame -> region, flip flags per frame.
    out += s16_array(frames) + byte_array([0] * len(frames))
    # Cell size, pixel format (unused by layout 6), layout, no filter rows (length -1 = null).
    out += u8(cell_w) + u8(cell_h) + s8(0) + s8(6) + s16(-1)
    # Pages: widths, heights, data offsets, then all data with an int length.
    out += s16_array([w for w, h in sizes]) + s16_array([h for w, h in sizes]) + s32_array(offsets)
    out += s32(offsets[-1]) + b"".join(pages)
    # Regions: page, width, height, x offset, y offset, left, top.
    out += byte_array([r[0] for r in regions])
    out += byte_array([r[3] for r in regions]) + byte_array([r[4] for r in regions])
    out += byte_array([0] * len(regions)) + byte_array([0] * len(regions))
    out += s16_array([r[1] for r in regions]) + s16_array([r[2] for r in regions])
    return bytes(out)


def badge_file(size):
    """One page with every club's badge side by side; frame t = region t = club t."""
    count = len(CLUBS)

    def pixel(x, y):
        fill, border = CLUBS[x // size][6]
        return framed(x % size, y, size, size, fill, border, max(1, size // 12))

    page = png(size * count, size, pixel)
    regions = [(0, t * size, 0, size, size) for t in range(count)]
    return sprite_file(size, size, [page], regions, list(range(count)))


def icon_file(size):
    page = png(size, size, lambda x, y: framed(x, y, size, size, 0x284878, 0xA0C0E8, 3))
    return sprite_file(size, size, [page], [(0, 0, 0, size, size)], [0])


def pitch(width, height):
    """Green with a white edge and halfway line; the picture's centre is the centre spot."""
    def pixel(x, y):
        if abs(y - height // 2) < 1:
            return 0xF0F0F0
        return framed(x, y, width, height, 0x2E8B3A, 0xF0F0F0)
    return png(width, height, pixel)


# ---- The match: text bank 2, images 33..57, sprite sets, csbgfxs.bin ----

# Match texts at the ids strings1.txt leaves blank (GameScreen, BattleView).
MATCH_TEXTS = {
    11: u"\u4e2d\u573a\u4f11\u606f",              # 中场休息: half time, after 93
    89: u"\u6bd4\u8d5b\u5373\u5c06\u5f00\u59cb",  # 比赛即将开始: the intro
    90: u"\u4e0b\u534a\u573a\u5373\u5c06\u5f00\u59cb",  # 下半场即将开始: the second half's intro
    91: u"\u4f24\u505c\u8865\u65f6",              # 伤停补时: stoppage time, first line
    92: u"%s\u5206\u949f",                          # %s分钟: its minutes
    93: u"\u4e0a\u534a\u573a\u7ed3\u675f",        # 上半场结束: the half-time whistle
}


# Ids whose text in the match differs from the menus' (GameScreen loads strings1.txt back when
# the match ends).
MATCH_MEANINGS = {
    45: u"\u7403\u5458\u5165\u573a",              # 球员入场: the players walk out
    46: u"\u8865\u65f6",                          # 补时: the clock's hint in stoppage time
    95: u"\u6362\u4eba",                          # 换人: substitutions come on
}


def make_strings2():
    with open(os.path.join(OUT, "strings1.txt"), "rb") as f:
        lines = f.read().decode("utf-8").split("\n")
    for text_id, text in sorted(MATCH_TEXTS.items()):
        assert lines[text_id] == "", "text %d is not blank in strings1.txt" % text_id
        lines[text_id] = text
    for text_id, text in MATCH_MEANINGS.items():
        lines[text_id] = text
    return "\n".join(lines).encode("utf-8")


def plain(width, height, fill, border=0x202020, thickness=1):
    return png(width, height, lambda x, y: framed(x, y, width, height, fill, border, thickness))


def match_images():
    """Images 33..57, in sizes that fit how BattleView draws them."""
    images = {}
    for i in (33, 34, 48, 49):
        images[i] = plain(8, 8, 0x808080)
    # 35: the minimap, world z +-4016 across and x +-2516 down, drawn in the 58-pixel HUD row.
    images[35] = png(80, 50, lambda x, y: 0xF0F0F0 if x == 40 else framed(x, y, 80, 50, 0x2E8B3A, 0xF0F0F0, 1))
    images[36] = plain(6, 6, 0xF0F0F0)
    # 37..47: banners, centred in the 240x240 view and slid in from both sides.
    for i in range(37, 48):
        images[i] = plain(160, 40, 0x1E3C78 + (i - 37) * 0x0A0600, 0xF0D020, 2)
    images[50] = plain(51, 51, 0x404040, 0xC0C0C0)        # gauge: panel 6 is 51x51
    images[51] = plain(14, 15, 0xF0D020)                  # knob: moves 0..37 pixels across it
    # 52: the power bar, full on the left half and empty on the right (panel 7 is 113x28).
    images[52] = png(226, 28, lambda x, y: framed(x % 113, y, 113, 28, 0xE05020 if x < 113 else 0x303030,
                                                  0xC0C0C0, 2))
    images[53] = plain(103, 6, 0x808080)
    images[54] = plain(240, 80, 0x203050, 0x203050)       # HUD backgrounds, drawn at (0, 240)
    images[55] = plain(240, 80, 0x182840, 0x182840)
    images[56] = plain(200, 19, 0x282828, 0xC0C0C0)       # bottom bar: drawn 5 below the top of 24
    images[57] = plain(40, 19, 0x1E3C78, 0xF0F0F0)        # logo, centred on the bar
    return images


def drawn_file(sizes, pixels):
    """One page with the frames side by side, frame t drawn by pixels[t](x, y) -> 0xAARRGGBB
    (alpha 0 = transparent); frame t = region t."""
    width = sum(w for w, h in sizes)
    height = max(h for w, h in sizes)
    lefts = [sum(w for w, h in sizes[:t]) for t in range(len(sizes))]

    def pixel(x, y):
        t = max(i for i in range(len(sizes)) if lefts[i] <= x)
        w, h = sizes[t]
        return pixels[t](x - lefts[t], y) if y < h else 0

    page = png(width, height, pixel, True)
    regions = [(0, lefts[t], 0, w, h) for t, (w, h) in enumerate(sizes)]
    return sprite_file(max(w for w, h in sizes), height, [page], regions, list(range(len(sizes))))


def ellipse(w, h, colour, alpha=0xFF):
    """An ellipse filling a w x h cell (opaque unless alpha says otherwise), transparent around it."""
    def pixel(x, y):
        nx = (x + 0.5 - w / 2.0) / (w / 2.0)
        ny = (y + 0.5 - h / 2.0) / (h / 2.0)
        return alpha << 24 | colour if nx * nx + ny * ny <= 1.0 else 0
    return pixel


def rolling_ball(k):
    """ball.bin frame k of 4: a white ball with dark diagonal seams, a quarter turn on per frame."""
    ball = ellipse(6, 6, 0xF0F0F0)

    def pixel(x, y):
        colour = ball(x, y)
        return colour and (0xFF202020 if (x + y + 4 - k) % 4 == 0 else colour)
    return pixel


def midi(notes, program):
    """A format-0 MIDI file for SoundPlayer: one channel playing the notes one after another, each
    a MIDI key and a length in eighths (120 beats a minute), with the given instrument."""
    def vlq(v):
        out = [v & 0x7F]
        while v > 0x7F:
            v >>= 7
            out.insert(0, v & 0x7F | 0x80)
        return bytes(out)
    events = b"\0\xff\x51\x03\x07\xa1\x20" + bytes((0, 0xC0, program))
    for key, eighths in notes:
        events += b"\0" + bytes((0x90, key, 96)) + vlq(48 * eighths) + bytes((0x80, key, 0))
    events += b"\0\xff\x2f\0"
    return b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(events)) + events


# The music, short placeholder tunes: 0 the splash jingle (played once), 1 the menu theme, 2 the
# match intro, 3 the season end (once), 4 the match after the kickoff (the loops repeat).
TUNES = {
    0: ([(60, 1), (64, 1), (67, 1), (72, 3)], 56),
    1: ([(67, 2), (69, 2), (71, 2), (74, 2), (72, 2), (71, 2), (69, 4)], 0),
    2: ([(60, 1), (60, 1), (67, 2), (65, 1), (64, 1), (62, 2), (60, 4)], 61),
    3: ([(72, 1), (72, 1), (72, 1), (76, 3), (74, 1), (76, 1), (79, 6)], 56),
    4: ([(55, 2), (55, 2), (60, 1), (60, 1), (60, 2)], 117),
}


def make_anim1():
    """Animations set 1, the run cycle: 8 frames, each the lift of the left and the right leg in
    sixteenths of the leg, one leg up while the other is down."""
    lifts = [round(6 * math.sin(math.pi * k / 4)) for k in range(8)]
    return u8(8) + bytes(b for v in lifts for b in (max(v, 0), max(-v, 0)))


def facing(k):
    """pl_spr frame 2 + k: a white wedge pointing to the edge of the 32 x 16 shadow ellipse (sj.bin)
    on the side he faces, k * 45 degrees anticlockwise from screen right; transparent elsewhere."""
    dx = math.cos(math.radians(45 * k))
    dy = -math.sin(math.radians(45 * k))

    # Its tip lies where the ray from the centre meets the ellipse; it is 10 long and 10 wide at its base.
    tip = 1.0 / math.hypot(dx / 16.0, dy / 8.0)

    def pixel(x, y):
        along = (x + 0.5 - 16.0) * dx + (y + 0.5 - 8.0) * dy
        across = abs((y + 0.5 - 8.0) * dx - (x + 0.5 - 16.0) * dy)
        return 0xFFF0F0F0 if tip - 10.0 < along and across < (tip - along) * 0.5 else 0
    return pixel


def pl_spr():
    """Frames 0 and 1: BattleView's two bottom-bar player icons (framed blocks); 2..9: facing()."""
    def block(colour):
        return lambda x, y: 0xFF000000 | framed(x, y, 8, 12, colour, 0x202020, 1)
    return drawn_file([(8, 12)] * 2 + [(32, 16)] * 8,
                      [block(0x2050B4), block(0xC82828)] + [facing(k) for k in range(8)])


PALETTE = [0x000000, 0xF0F0F0, 0x808080, 0x2E8B3A, 0x1E6B2A, 0x203050]


def sprite_frame(width, height, ink, pixels):
    """A frame for Engine.decodeSprite: u16 width, u16 height, 2 reserved bytes, R, G, B, pixels."""
    assert len(pixels) == width * height
    return (struct.pack(">HH", width, height) + b"\0\0"
            + bytes((ink >> 16 & 255, ink >> 8 & 255, ink & 255)) + bytes(pixels))


def make_csbgfxs():
    frames = [sprite_frame(8, 8, 0xF0F0F0, [2 + i] * 64) for i in range(6)]
    # Frame 6: the minimap dot, ink with the corners left out.
    dot = [0 if (x in (0, 4) and y in (0, 4)) else 1 for y in range(5) for x in range(5)]
    frames.append(sprite_frame(5, 5, 0xF0F0F0, dot))
    # Frame 7: the stands tile (MatchState): rows of navy and grey seats with green dots for heads.
    stands = [5 if (x * 7 + y * 3) % 11 == 0 else (7 if y % 4 < 2 else 4) for y in range(16) for x in range(32)]
    frames.append(sprite_frame(32, 16, 0xF0F0F0, stands))
    # Frame 8: the crowd's second frame, the same seats with every head one row higher.
    raised = [5 if (x * 7 + (y + 1) % 16 * 3) % 11 == 0 else (7 if y % 4 < 2 else 4) for y in range(16) for x in range(32)]
    frames.append(sprite_frame(32, 16, 0xF0F0F0, raised))
    out = bytearray(u8(len(frames)))
    for frame in frames:
        out += u8(1) + s32(len(frame)) + frame
    palette = b"".join(bytes((c >> 16 & 255, c >> 8 & 255, c & 255)) for c in PALETTE)
    return bytes(out + u8(len(palette)) + palette)


def main():
    files = {
        "_clubs.bin": make_clubs(),
        "id_league.bin": make_league(),
        "_ss.bin": badge_file(24),
        "_ls.bin": badge_file(48),
        "micons.bin": icon_file(40),
        "16.png": pitch(100, 160),
        "17.png": png(8, 8, lambda x, y: framed(x, y, 8, 8, 0xF0D020, 0x202020, 1)),
        "strings2.txt": make_strings2(),
        "pl_spr.bin": pl_spr(),
        "sj.bin": drawn_file([(32, 16)], [ellipse(32, 16, 0x000000, 0x70)]),
        # A yellow arrow pointing down; a white pole in the middle column with a yellow flag on its right.
        "india.bin": drawn_file([(5, 6)], [lambda x, y: 0xFFFFE600 if abs(x - 2) <= (0 if y < 3 else 5 - y) else 0]),
        "banderin.bin": drawn_file([(11, 16)], [lambda x, y: 0xFFF0F0F0 if x == 5 else (0xFFF0D020 if x > 5 and y < 5 else 0)]),
        "ball.bin": drawn_file([(6, 6)] * 4, [rolling_ball(k) for k in range(4)]),
        "anim1.bin": make_anim1(),
        "sball.bin": drawn_file([(6, 3)], [ellipse(6, 3, 0x205A20)]),
        "csbgfxs.bin": make_csbgfxs(),
    }
    for i, data in match_images().items():
        files["%d.png" % i] = data
    for i, (notes, program) in TUNES.items():
        files["%d.mid" % i] = midi(notes, program)
    for name in sorted(files):
        with open(os.path.join(OUT, name), "wb") as f:
            f.write(files[name])
        print("%-14s %6d bytes" % (name, len(files[name])))


if __name__ == "__main__":
    main()
