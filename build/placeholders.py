#!/usr/bin/env python3
"""Writes the app's placeholder art once: one solid shape a drawable (no art was shipped).
usage: placeholders.py RES_DIR NAME:SHAPE:RRGGBB ...   (SHAPE = circle | square)"""
import struct, sys, zlib, os

def png(path, shape, rgb, size=48):
    r, g, b = (int(rgb[i:i + 2], 16) for i in (0, 2, 4))
    rows = []
    c = (size - 1) / 2.0
    for y in range(size):
        row = bytearray([0])
        for x in range(size):
            inside = shape == 'square' or (x - c) ** 2 + (y - c) ** 2 <= (size / 2.0) ** 2
            row += bytes([r, g, b, 255 if inside else 0])
        rows.append(bytes(row))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0)) \
        + chunk(b'IDAT', zlib.compress(b''.join(rows))) + chunk(b'IEND', b'')
    with open(path, 'wb') as f:
        f.write(data)

out = os.path.join(sys.argv[1], 'drawable-xhdpi')  # 48 px = 24 dp
os.makedirs(out, exist_ok=True)
for spec in sys.argv[2:]:
    name, shape, rgb = spec.split(':')
    png(os.path.join(out, name + '.png'), shape, rgb)
