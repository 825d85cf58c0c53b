#!/usr/bin/env python3
"""Writes the collage and picture-in-picture placeholder assets (not part of the build; run by hand
from the project root: python3 tools/collage_assets.py).

assets/frame/<spec>.png     frame templates; the name is the layout TemplateParser reads ("r2-1":
                            two rows of 2 and 1 cells, "c1-3": columns), the image is its preview
assets/template/<name>_fg.png, _preview.png, _<i>.png
                            PIP templates (640x960): a frame band around a hole for each piece, and
                            one mask per piece placed at the offsets BaseTemplateDetailActivity gives
assets/stickers/*.png, res/mipmap-xxhdpi/* and res/drawable/select.png: solid shapes
Palette PNGs keep the big template images to a few hundred bytes each.
"""
import os, re, struct, sys, zlib

sys.path.insert(0, os.path.dirname(__file__))
import png  # noqa: E402  (tools/png.py)

W, H = 640, 960
FRAMES = ['r1-1', 'r2', 'r1-2', 'r2-1', 'c1-2', 'r3', 'r2-2', 'r1-3', 'c1-3', 'r2-3', 'r3-2', 'c2-3',
          'r3-3', 'r2-2-2', 'c1-2-3', 'r3-4', 'r2-3-2', 'c3-4', 'r4-4', 'r2-2-2-2', 'r3-2-3',
          'r3-3-3', 'r2-3-4', 'c4-5', 'r5-5', 'r2-3-3-2', 'c3-4-3']


def indexed(path, rows, palette):
    """rows: bytearrays of palette indices; palette: (r, g, b, a) tuples."""
    h, w = len(rows), len(rows[0])
    depth = 1 if len(palette) <= 2 else 8
    if depth == 1:
        rows = [bytes(sum((r[x + k] if x + k < w else 0) << (7 - k) for k in range(8))
                      for x in range(0, w, 8)) for r in rows]
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n')
        f.write(png.chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, depth, 3, 0, 0, 0)))
        f.write(png.chunk(b'PLTE', b''.join(bytes(c[:3]) for c in palette)))
        f.write(png.chunk(b'tRNS', bytes(c[3] for c in palette)))
        # filter "Up" (2): a row equal to the one above becomes zeros, which compress to nearly nothing
        data = [b'\0' + bytes(rows[0])] + [b'\2' + bytes((c - p) & 255 for c, p in zip(r, q))
                                           for q, r in zip(rows, rows[1:])]
        f.write(png.chunk(b'IDAT', zlib.compress(b''.join(data), 9)))
        f.write(png.chunk(b'IEND', b''))


def spans(w, h, ellipse):
    """Per row, the x range [a, b) a rect or an ellipse of w x h covers."""
    out = []
    for y in range(h):
        if not ellipse:
            out.append((0, w))
            continue
        dy = (y + 0.5 - h / 2) / (h / 2)
        half = (w / 2) * max(0.0, 1 - dy * dy) ** 0.5
        out.append((int(round(w / 2 - half)), int(round(w / 2 + half))))
    return out


def pip_pieces():
    src = open('src/main/java/com/bratalia/puzzle/base/BaseTemplateDetailActivity.java').read()
    found = re.findall(r'(p\w+)\.name = TemplateFactory\.buildPreviewPath\("(\d+_\d+)", (\d)\);\s*'
                       r'\1\.offsetX = (\d+);\s*\1\.offsetY = (\d+);', src)
    templates = {}
    for _, name, index, x, y in found:
        templates.setdefault(name, []).append((int(index), int(x), int(y)))
    return templates


def write_pip(out, band=16):
    """The foreground is a solid band around each hole and transparent elsewhere, so the blurred
    background shows around the frames; the preview shows holes light grey, the rest mid grey."""
    colors = {'0': (143, 184, 222, 255), '1': (232, 160, 191, 255), '2': (168, 213, 162, 255)}
    for name, pieces in pip_pieces().items():
        n = len(pieces)
        fg = [bytearray([0]) * W for _ in range(H)]
        holes = []
        for index, x, y in pieces:
            cap_w = {1: max(W - 2 * x, 200), 2: 260}.get(n, 220)
            cap_h = {1: max(H - 2 * y, 240), 2: 300}.get(n, 260)
            mw, mh = max(64, min(W - x - 16, cap_w)), max(64, min(H - y - 16, cap_h))
            rows = spans(mw, mh, index % 2 == 1)
            mask = []
            for yy, (a, b) in enumerate(rows):
                mask.append(bytearray([0]) * a + bytearray([1]) * (b - a) + bytearray([0]) * (mw - b))
                holes.append((y + yy, x + a, x + b))
            for yy, (a, b) in enumerate(spans(mw + 2 * band, mh + 2 * band, index % 2 == 1)):
                row, a, b = y - band + yy, max(0, x - band + a), min(W, x - band + b)
                if 0 <= row < H and a < b:
                    fg[row][a:b] = bytearray([1]) * (b - a)
            indexed('%s/%s_%d.png' % (out, name, index), mask, [(0, 0, 0, 0), (255, 255, 255, 255)])
        preview = [bytearray(r) for r in fg]
        for row, a, b in holes:
            fg[row][a:b] = bytearray([0]) * (b - a)
            preview[row][a:b] = bytearray([2]) * (b - a)
        palette = [(0, 0, 0, 0), colors[name[0]]]
        indexed('%s/%s_fg.png' % (out, name), fg, palette)
        preview = [bytearray(3 if r[x] == 0 else r[x] for x in range(0, W, 10)) for r in preview[::10]]
        indexed('%s/%s_preview.png' % (out, name), preview,
                palette + [(221, 221, 221, 255), (176, 176, 176, 255)])


def write_frames(out, size=60, gap=3):
    for spec in FRAMES:
        lines = [int(n) for n in spec[1:].split('-')]
        grid = [bytearray([0]) * size for _ in range(size)]
        for i, cells in enumerate(lines):
            for j in range(cells):
                a0, a1 = i * size // len(lines), (i + 1) * size // len(lines)
                b0, b1 = j * size // cells, (j + 1) * size // cells
                x0, x1, y0, y1 = (b0, b1, a0, a1) if spec[0] == 'r' else (a0, a1, b0, b1)
                for y in range(y0 + gap, y1 - gap):
                    grid[y][x0 + gap:x1 - gap] = bytearray([1]) * (x1 - x0 - 2 * gap)
        indexed('%s/%s.png' % (out, spec), grid, [(255, 255, 255, 255), (127, 167, 217, 255)])


def main():
    for d in ('src/main/assets/frame', 'src/main/assets/template', 'src/main/assets/stickers',
              'src/main/res/mipmap-xxhdpi', 'src/main/res/drawable'):
        os.makedirs(d, exist_ok=True)
    write_frames('src/main/assets/frame')
    write_pip('src/main/assets/template')
    stickers = [('sticker_01', 'E53935', 'circle'), ('sticker_02', 'FDD835', 'rect'),
                ('sticker_03', '43A047', 'circle'), ('sticker_04', '8E24AA', 'rect'),
                ('sticker_05', 'FB8C00', 'circle'), ('sticker_06', '00897B', 'rect')]
    for name, c, shape in stickers:
        png.png('src/main/assets/stickers/%s.png' % name, 96, 96, png.color(c), shape)
    art = [('bg_solid_color', 'FFFFFF'), ('bg_gradient_color', 'B39DDB'), ('bg_img_one', 'F48FB1'),
           ('bg_img_two', '90CAF9'), ('bg_img_three', 'A5D6A7'), ('bg_img_four', 'FFE082'),
           ('bg_img_five', 'CE93D8'), ('bg_img_six', '80CBC4'), ('filter_img', 'C08060'),
           ('filter_img_no', 'BDBDBD'), ('watermark_pre_no', 'E0E0E0'), ('watermark_pre_one', 'FFCC80'),
           ('watermark_pre_two', '80DEEA')]
    for name, c in art:
        png.png('src/main/res/mipmap-xxhdpi/%s.png' % name, 48, 48, png.color(c))
    png.png('src/main/res/drawable/select.png', 24, 24, png.color('FF6F00'), 'circle')


if __name__ == '__main__':
    main()
