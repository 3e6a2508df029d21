#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources (the jar root).

Placeholder content only: short plain texts, single-colour images, silent music.
The byte layouts are the ones the game's readers take (see the code that opens each file).
Run: python3 src/data/make_data.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'main', 'resources')
os.makedirs(OUT, exist_ok=True)


def put(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def s16(*v):
    return struct.pack('>%dh' % len(v), *v)


# ---- /e palettes (10, each PLTE data + its CRC) and /f palette swaps (none) ----
# colour indices used by the images below
CLEAR, WHITE, BLUE, RED, CYAN, DARKRED, GREY, YELLOW, FIELD_A, FIELD_B, BASE, ORANGE = range(12)
COLOURS = [(0, 0, 0), (255, 255, 255), (40, 90, 230), (220, 40, 40), (40, 200, 220), (130, 20, 20),
           (40, 40, 40), (250, 220, 40), (70, 120, 60), (84, 134, 70), (160, 160, 160), (250, 140, 30)]
# tiles use palette 3 (stage 1), 2 (stage 2) or 4 (stage 3): each gets its own field colours
FIELDS = {2: [(150, 120, 70), (162, 132, 80), (200, 200, 200)], 4: [(200, 205, 215), (214, 218, 228), (110, 110, 120)]}


def palette(i):
    cols = COLOURS[:FIELD_A] + FIELDS.get(i, COLOURS[FIELD_A:ORANGE]) + COLOURS[ORANGE:]
    rgb = bytes(c for col in cols for c in col)
    return s16(len(rgb) + 4) + rgb + struct.pack('>I', zlib.crc32(b'PLTE' + rgb))


put('e', bytes([10]) + b''.join(palette(i) for i in range(10)))
put('f', bytes([0]))


# ---- image banks: entries of W, H, palette, 0, pixels, Adler-32, IDAT CRC ----
def image(w, h, colour, pal=0):
    rows = (b'\0' + bytes([colour]) * w) * h
    adler = struct.pack('>I', zlib.adler32(rows))
    idat = b'IDAT\x78\xda\x01' + struct.pack('<HH', len(rows), len(rows) ^ 0xffff) + rows + adler
    body = bytes([w, h, pal, 0]) + bytes([colour]) * (w * h) + adler + struct.pack('>I', zlib.crc32(idat))
    return s16(len(body)) + body


def bank(n, *images):
    offsets, pos = [], 1 + 2 * len(images)
    for e in images:
        offsets.append(pos)
        pos += len(e)
    put('0%d' % n if 0 < n < 10 else str(n), bytes([len(images)]) + s16(*offsets) + b''.join(images))


bank(0, image(32, 32, FIELD_A, 3), image(32, 32, FIELD_B, 3), image(32, 32, BASE, 3))  # tiles
# HUD icons 0 arrow (bombs), 1 coin (gun heat), 2 heart (health), 3 key (kills), 4 star (fuel)
bank(98, *[image(12, 12, c, 3) for c in (ORANGE, YELLOW, RED, WHITE, BLUE)])

# ---- /40 animations and sprite banks, per sprite type ----
# type: (size, colour, frame durations in ms). Units have maxAngle 1, so planes need sequences
# 0-5 (frames 0-5), ground units 0-1; shadows keep stride 16 and use sequences 0-2 (frame 32).
SPRITES = {1: (16, BLUE, [100] * 4 + [1000] * 2),     # the player's plane
           11: (16, RED, [100] * 4 + [1000] * 2),    # enemy planes
           2: (16, CYAN, [100] * 2),                 # our ground units
           12: (16, DARKRED, [100] * 2),             # enemy ground units
           18: (16, GREY, [100] * 33), 19: (16, GREY, [100] * 33), 20: (16, GREY, [100] * 33),  # shadows
           3: (8, WHITE, [500]), 8: (8, GREY, [500]), 9: (8, GREY, [500]), 10: (8, GREY, [500]),  # smoke
           4: (8, YELLOW, [300]), 14: (8, YELLOW, [300]),  # hit flashes
           5: (6, GREY, [700]),                      # falling bomb
           6: (16, ORANGE, [500]),                   # plane going down
           7: (16, ORANGE, [400]),                   # bomb impact
           13: (12, WHITE, [100] * 2),               # enemy guns
           16: (6, YELLOW, [300]),                   # ground fire missing
           15: (1, CLEAR, [1000])}                   # drifting cloud: blank
BLANK = bytes([1, 0, 0, 1]) + struct.pack('>bbBB', 0, 0, 1, 1) + bytes([0, 1]) + s16(100)  # no image


def anim(size, colour, durations):
    d = -(size // 2)
    frames = b''.join(struct.pack('>bbBBBBB', d, d, size, size, 1, 0, 1) + s16(ms) + struct.pack('>Bbb', 0, d, d)
                      for ms in durations)
    return bytes([1, 1, 1, 0, 0, len(durations)]) + frames  # 1 row with 1 image (bank entry 0)


entries = [anim(*SPRITES[t]) if t in SPRITES else BLANK for t in range(29)]
offsets, pos = [], 0
for e in entries:
    offsets.append(pos)
    pos += len(e)
put('40', bytes([29]) + struct.pack('>29i', *offsets) + b''.join(entries))
for t, (size, colour, _) in SPRITES.items():
    bank(t, image(size, size, colour))

# ---- /h tile images (bank /0 entries 0-2, no swap), tilesets /60-/68 and the extra set /69 ----
put('h', bytes([0, 3]) + b''.join(bytes([i, 0, 2, 255, 255]) + s16(0) for i in range(3)))
for n in range(9):
    put('6%d' % n, bytes([0, 3]) + b''.join(bytes([i, 0, 0, 0]) for i in range(3)))
put('69', bytes([0, 0]))


# ---- /d unit table: category 0 planes, category 1 ground units ----
def unit(sprite, shorts):
    b = bytes([sprite, 1, 1, 0, 0])  # sprite type, 1 group listing row 0, no palette swaps
    return s16(len(b), len(shorts)) + b + s16(*shorts)


def plane(slot, fuel, damage, speed, strategy, ammo=0, player=0):
    # leader, active, slot, diving, fuel (health), damage, turn rate, boost, speed, heading, side,
    # maxAngle, wrapY, wrapX, 1 = hittable, enabled, death anim 0, autoFire, autoAim, strategy,
    # special, time, target slot, squad, ammo, keep inside walls, smoke, fuel timer, uses base, route
    return unit(1 if player else 11, [player, 1, slot, 0, fuel, damage, 120 if player else 90, speed + 40, speed, 90,
                                      1 - player, 1, 0, 0, 1, 1, 0, 1, 0, strategy, 0, 0, 0, 0, ammo, 1, 0,
                                      600 if player else -1, player, 0])


def truck(slot, side, speed=0, heading=0):
    # active, slot, kind, speed, heading, side, leader, dx, dy, -, maxAngle, wrapY, wrapX, hit chance,
    # 1 = not engaged, spinning, aim
    return unit(12 if side else 2, [1 if speed else 0, slot, 1, speed, heading, side, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0])


AIR = [(11, 30, 3, 60, 3),                # 0 (not placed)
       (0, 100, 10, 70, 0, 6, 1),         # 1 the player
       (11, 30, 3, 60, 3),                # 2 fighter
       (1, 60, 4, 70, 5),                 # 3 ace (quick-play ace 3, mission 9)
       (2, 50, 4, 65, 4),                 # 4 ace (quick-play ace 2, mission 6)
       (3, 40, 4, 60, 3),                 # 5 ace (quick-play ace 1, mission 3)
       (4, 30, 3, 60, 2),                 # 6 quick-play enemy
       (9, 20, 0, 40, 1),                 # 7 target plane
       (-1, 20, 2, 45, 2, 3)]             # 8 bomber


def gun(slot):
    # an enemy gun: turns while it has no target, fires at planes all round within 160 px and hits
    # 30 times in 100 for 5 damage; aim values: time 1000 ms, sector 180 + 180 degrees, range 0-160
    return unit(13, [0, slot, 5, 0, 180, 1, 0, 0, 0, 0, 1, 0, 0, 30, 1, 1, 1, 1000, 180, 180, 0, 160])


GROUND = [truck(6, 1), truck(6, 1),        # 0 (not placed), 1 enemy target
          truck(7, 0, 10, 90),             # 2 our truck, north
          truck(10, 0),                    # 3 our depot
          truck(8, 1, 6, 180),             # 4 enemy truck, west
          gun(11)]                         # 5 enemy gun
put('d', bytes([2, len(AIR)]) + b''.join(plane(*a) for a in AIR) + bytes([len(GROUND)]) + b''.join(GROUND))

# ---- /50-/58 maps: 12 x 16 cells, base in the bottom-left 3 x 3, placed units, stage settings ----
COLS, ROWS = 12, 16


def p(v, col, row, heading=270, ammo=0):  # a plane: fuel, heading, time, target, squad, ammo, timer
    return s16(v) + struct.pack('>bb', col, row) + s16(AIR[v][1], heading, 0, 0, 0, ammo, -1)


def g(v, col, row, kind=1, aim=0):  # a ground unit: kind, dx, dy, -, aim time
    return s16(0x100 | v) + struct.pack('>bb', col, row) + s16(kind, 0, 0, 0, aim)


def level(n, objects, behavior=0, slot=-1, seconds=0):
    cells = b''.join(bytes([2 if c < 3 and r < 3 else (c + r) % 2, 0]) for c in range(COLS) for r in range(ROWS))
    # range limit, base box cells x 0-2 y 13-15, leave south, wall inset 16, behavior, slot, time
    settings = s16(-1, 0, 2, 13, 15, 3, 16, behavior, slot, seconds)
    put('5%d' % n, struct.pack('>bbbBBB', 0, COLS, ROWS, *COLOURS[FIELD_A]) + cells
        + bytes([len(objects)]) + b''.join(objects) + bytes([10]) + settings)


level(0, [p(7, 3, 12), p(7, 6, 13, 0), p(7, 9, 12), p(7, 4, 8, 180), p(7, 8, 8), p(7, 6, 10, 90)])
level(1, [g(1, c, r) for c, r in ((3, 6), (5, 9), (7, 6), (9, 9), (4, 12), (8, 12))]
      + [g(5, 2, 4, 5, 1000), g(5, 10, 10, 5, 1000)])
level(2, [p(5, 6, 12)])
level(3, [g(2, c, 1) for c in (4, 6, 8, 10)] + [p(8, c, 14, 270, 3) for c in (3, 6, 9)], 2, 7)
level(4, [g(3, c, 7) for c in (3, 5, 7, 9)] + [p(8, c, 14, 270, 3) for c in (2, 5, 8, 11)], 2, 10, 90)
# At most three planes that attack the player (strategy 3-5) per mission: the code engages no more than three.
level(5, [p(4, 6, 13), p(2, 3, 11), p(2, 9, 11)]
      + [g(1, c, r) for r in (5, 8) for c in (3, 5, 7, 9, 11)] + [g(1, 6, 3)])
level(6, [g(4, 11, 8), p(2, 4, 12), p(2, 8, 13)])
level(7, [p(2, c, r) for c, r in ((2, 13), (8, 13), (6, 10))], seconds=60)
level(8, [p(3, 6, 13), p(2, 3, 12), p(2, 9, 12)])

# ---- /70 texts: 7 table entries, all pointing at one block holding texts 0-132 ----
T = [''] * 133
T[0:6] = ['Main menu', 'Campaign', 'Quick play', 'Options', 'High scores', 'Help']
T[6:10] = ['You can now fly a new map in quick play.', 'You can now fly stage 2 in quick play.',
           'You can now fly stage 3 in quick play.', 'You can now fight a new ace in quick play.']
T[10:13] = ['About', 'Exit', 'New game']
T[13:23] = ['Shoot down the six target planes, then fly back to base.',
            'Destroy five ground targets, then fly back to base.',
            'Shoot down the enemy ace, then fly back to base.',
            'Get one truck off the top of the map. Do not lose all four.',
            'Keep at least one depot safe until the clock reaches zero, then fly back to base.',
            'Shoot down the leader and destroy thirteen more enemies, then fly back to base.',
            'Bomb the enemy truck before it leaves the map, then fly back to base.',
            'Stay alive until the clock reaches zero, then fly back to base.',
            'Shoot down the enemy ace, then fly back to base.',
            'Objective:']
T[23:33] = ['Continue', 'Dogfight', 'Survival', 'Ace duel', 'Sound on', 'Sound off', 'Yes', 'No', 'Objective',
            'Restart']
# help: piece 1's list of help lines (pairs of text id and gap) shows 35 48 53, 36 49 55, 37 51 46, 42 52,
# 41 56, 40 58, 38 57 47, 43 50 54 62, 39 60 45 44, 33 50 45 54 62, 34 52 44
HELP = {35: '4 or Left: turn left.', 48: '6 or Right: turn right.', 53: 'Hold the key to keep turning.',
        36: '2 or Up: speed up.', 49: '8 or Down: slow down.', 55: 'Your plane never stops.',
        37: '1, 5 or Fire: shoot.', 51: 'Point your nose at the enemy.', 46: 'Long bursts make the guns too hot.',
        42: '3: drop a bomb on the ground below.', 52: 'This works only in the campaign.',
        41: '7: roll away from enemy fire.', 56: 'Wait 2 seconds to roll again.',
        40: '9: stop for a moment.', 58: 'Wait 2 seconds to do it again.',
        38: '* or a soft key: pause.', 57: 'Pick Continue to fly on.', 47: 'The pause menu can also restart or quit.',
        43: 'Heart bar: the health of your plane.', 50: 'It goes down as you fly and fight.',
        54: 'If it runs out, your plane is lost.', 62: 'Watch it during every mission.',
        39: 'Arrow and number: bombs left.', 60: 'Each bomb you drop uses one.',
        45: 'Flying back to base fills it up.', 44: 'The base is the light square in a corner.',
        33: 'Star bar: fuel, in the campaign.', 34: 'When the objective is done, fly back to base.'}
for i, s in HELP.items():
    T[i] = s
T[59], T[61] = 'Retry', 'Paused'
T[63:68] = ['Exit the game?', 'Restart?', 'Quit to the main menu?', 'Sound', 'Choose a map']
BRIEF = [('Mission 1: Flight school', 'Learn to fly and shoot. Six target planes circle over the field. '
          'They do not shoot back. Your plane starts at the base, the light square in the bottom left corner, '
          'and it always flies forward: turn with 4 and 6, speed up with 2 and slow down with 8. Shoot with 1, 5 '
          'or Fire, in short bursts, because long bursts make the guns too hot. Keep an eye on your fuel; flying '
          'back to base fills it up again.'),  # long enough to make the briefing scroll
         ('Mission 2: Bombs away', 'Enemy targets wait on the ground. Fly over them and drop bombs.'),
         ('Mission 3: First duel', 'An enemy ace is in the air. He will attack you.'),
         ('Mission 4: Convoy', 'Our trucks drive north off the map. Enemy bombers will try to stop them.'),
         ('Mission 5: Hold on', 'Enemy bombers attack our four depots. Help comes when the clock runs out.'),
         ('Mission 6: Strike', 'A strong enemy force guards the field. Its leader is an ace.'),
         ('Mission 7: The escape', 'An enemy truck drives west to leave the map.'),
         ('Mission 8: Hold out', 'Many enemy fighters are coming for you.'),
         ('Mission 9: The last ace', 'The best enemy ace is waiting for you.')]
for a, (title, text) in enumerate(BRIEF):
    T[68 + 2 * a], T[69 + 2 * a] = title, text
T[86:106] = ['Flight school. Press any key to close a message.',
             'Your plane starts at the base, the light square at the bottom left.',
             'Your plane always flies forward.',
             'The bars at the bottom show health, fuel, gun heat and bombs.',
             'The number at the top left counts the enemies you shot down.',
             'When your fuel runs out, your plane is lost.',
             'Six target planes fly over the field.',
             'First, try the controls.',
             'Press 6 or Right to turn right.',
             'Press 4 or Left to turn left.',
             'Press 2 or Up to speed up.',
             'Press 8 or Down to slow down.',
             'Now shoot the six target planes with 1, 5 or Fire.',
             'When the objective is done, fly back to base.',
             'Half of your fuel is gone.',
             'Fly back to base to fill up.',
             'Press 3 to drop a bomb on the target below you.',
             'Out of bombs. Fly back to base to load more.',
             'Press 9 to stop for a moment and let the enemy fly past.',
             'Now shoot down the enemy ace.']
T[106:112] = ['Choose a stage', 'Objective done. Fly back to base.', 'Choose an ace', 'How many enemies?',
              'You have lost this round.', 'Game over.']
T[112:130] = ['Stage 1', 'Stage 2', 'Stage 3', 'Ace 1', 'Ace 2', 'Ace 3', '3 enemies', '4 enemies', '5 enemies',
              'Briefing', 'Score', 'New high score', 'Round over', 'Campaign complete',
              'You have flown all nine missions. Well done, pilot.', 'Unlocked',
              'An air combat game for phones. All pictures and sounds are placeholders.',
              'Start a new game? Saved progress will be lost.']  # 130-132 stay empty
assert len(T) == 133
block = s16(0, len(T)) + b''.join(struct.pack('>H', len(s)) + s.encode('ascii') for s in T)
put('70', b''.join(s16(12 - 2 * i) for i in range(7)) + block)


# ---- /i screens: next screen on BACK, then items (type, data) ----
def label(t):
    return s16(0, 1, t)


def menu(*entries):  # entries of (text, screen to open, command or -1)
    flat = [x for e in entries for x in e]
    return s16(1, len(flat), *flat)


def page(t):
    return s16(2, 1, t)


def yes_no(yes, no):
    return menu((30, -1, no), (29, -1, yes))


SOUND = menu((27, -1, 29), (28, -1, 30))
SCREENS = [
    (-1, label(0), menu((1, 2, -1), (2, 10, -1), (3, 8, -1), (4, 1, -1), (5, 7, -1), (10, 6, -1), (11, 16, -1))),  # 0
    (0, label(4), s16(4, 0)),                        # 1 high scores
    (0, label(1), menu((12, -1, 2), (23, -1, 1))),   # 2 campaign
    (2, label(129), menu((30, 2, -1), (29, -1, 2))),  # 3 new game over saved progress
    (0, label(125), page(126)),                      # 4 campaign complete
    (0, label(127), page(6)),                        # 5 unlocked
    (0, label(10), page(128)),                       # 6 about
    (-1, label(5), page(5)),                         # 7 help
    (0, label(3), menu((66, 11, -1))),               # 8 options
    (-1, label(61), menu((23, -1, 27), (31, 22, -1), (5, 7, -1), (32, 18, -1), (0, 19, -1))),  # 9 pause
    (0, label(2), menu((24, -1, 18), (25, -1, 19), (26, -1, 20))),  # 10 quick-play mode
    (8, label(66), SOUND),                           # 11 sound (from options)
    (10, label(67), menu(*[(68 + 2 * a, -1, 9 + a) for a in range(9)])),  # 12 map
    (12, label(106), menu((112, -1, 6), (113, -1, 7), (114, -1, 8))),     # 13 stage
    (13, label(108), menu((115, -1, 3), (116, -1, 4), (117, -1, 5))),     # 14 ace
    (-1, label(66), SOUND),                          # 15 sound (first screen)
    (0, label(63), yes_no(21, 22)),                  # 16 exit
    (1, label(123), s16(3, 0)),                      # 17 new high score
    (9, label(64), yes_no(23, 24)),                  # 18 restart
    (9, label(65), yes_no(25, 26)),                  # 19 quit to menu
    (0, label(0), menu((0, 0, -1))),                 # 20 (not opened by the code)
    (0, label(130), page(22)),                       # 21 briefing (its text starts where a label would be)
    (-1, label(31), page(22)),                       # 22 objective
    (0, label(122), page(122)),                      # 23 score
    (13, label(109), menu((118, -1, 5), (119, -1, 4), (120, -1, 3))),     # 24 enemy count
    (0, label(124), menu((59, -1, 0), (0, 0, -1)))]  # 25 after a round
put('i', s16(len(SCREENS)) + b''.join(s16(back, len(items)) + b''.join(items) for back, *items in SCREENS))


# ---- plain PNGs: menu sheets, title, loading bar segment, splash screens ----
def png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    raw = (b'\0' + bytes(rgb) * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


put('n.png', png(128, 144, (30, 40, 60)))
put('m.png', png(176, 204, (20, 30, 70)))
put('o.png', png(144, 96, (60, 80, 140)))
put('r.png', png(12, 8, (250, 200, 40)))
for name in 'xwvu':
    put(name + '.png', png(96, 64, (128, 128, 128)))

# ---- silent MIDI: format 0, one track with a tempo and 4 quiet beats ----
track = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x83\x00\xff\x2f\x00'
for name in ('a', 'j', 'k'):
    put(name + '.mid', b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track)
