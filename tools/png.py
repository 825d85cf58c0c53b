#!/usr/bin/env python3
"""Writes the placeholder art: one solid shape per PNG (not part of the build; run by hand).

usage: python3 tools/png.py OUT.png WIDTH HEIGHT RRGGBB[AA] [rect|circle]
A circle is drawn on a transparent background, a rect fills the image.
"""
import struct, sys, zlib


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def png(path, w, h, rgba, shape='rect'):
    rows = []
    for y in range(h):
        row = bytearray([0])
        for x in range(w):
            inside = shape == 'rect' or (
                ((x + 0.5 - w / 2) / (w / 2)) ** 2 + ((y + 0.5 - h / 2) / (h / 2)) ** 2 <= 1)
            row += bytes(rgba) if inside else b'\0\0\0\0'
        rows.append(bytes(row))

    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n')
        f.write(chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)))
        f.write(chunk(b'IDAT', zlib.compress(b''.join(rows), 9)))
        f.write(chunk(b'IEND', b''))


def color(hexa):
    c = bytes.fromhex(hexa.lstrip('#'))
    return c + b'\xff' if len(c) == 3 else c


if __name__ == '__main__':
    out, w, h, c = sys.argv[1], int(sys.argv[2]), int(sys.argv[3]), color(sys.argv[4])
    png(out, w, h, c, sys.argv[5] if len(sys.argv) > 5 else 'rect')
