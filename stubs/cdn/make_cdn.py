#!/usr/bin/env python3
# Makes the CDN stand-in's placeholder archives (solid-colour PNGs) and manifest.json.
# json.zip is made elsewhere: run this again after it changes, so the manifest has its size.
import json, os, struct, sys, zipfile, zlib

CDN = os.path.dirname(os.path.abspath(__file__))
FILES = os.path.join(CDN, "files")


def png(rgb, w=64, h=36):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\0" + bytes(rgb) * w for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def make_zip(name, images):
    with zipfile.ZipFile(os.path.join(FILES, name), "w") as z:
        for entry, rgb in images.items():
            # fixed date: the same input gives the same bytes (and size)
            z.writestr(zipfile.ZipInfo(entry, (2024, 1, 1, 0, 0, 0)), png(rgb))


make_zip("backgrounds.zip", {"bg_launcher.png": (20, 40, 90), "bg_craft.png": (70, 30, 20)})
make_zip("images.zip", {"craft_tutorial_1.png": (200, 60, 60), "craft_tutorial_2.png": (60, 160, 60),
                        "craft_tutorial_3.png": (60, 90, 200), "menu_icon.png": (230, 190, 40)})

files = []
for name in ("images.zip", "backgrounds.zip", "json.zip"):
    path = os.path.join(FILES, name)
    if os.path.exists(path):
        files.append({"name": name, "size": os.path.getsize(path)})
    else:
        print("missing, left out of the manifest:", path, file=sys.stderr)
with open(os.path.join(CDN, "manifest.json"), "w") as f:
    json.dump({"version": 2, "files": files}, f, indent=2)
    f.write("\n")
