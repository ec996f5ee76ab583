"""Gateway stand-in: the face (emoticon) sets a user may send (m1_gif_face_list, store kind faces). Each face's
picture is a plain placeholder, a small square of one colour, made into the file store on request and served by the
file proxy (suburl: its download address, plus the face's file name)."""
import os
import struct
import zlib

import core
from core import DOWNLOAD_URL, handler, ok, store


def png(colour, size=48):
    """A size x size PNG of one RGB colour ("#rrggbb")."""
    rgb = bytes.fromhex(colour.lstrip("#"))
    rows = b"".join(b"\x00" + rgb * size for _ in range(size))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0)) \
        + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b"")


def face(item):
    """The face (or a set's icon) as the app reads it; its picture is put where suburl + file name finds it."""
    if not os.path.isfile(os.path.join(store.files, item["image_name"])):
        core.save_file(item["image_name"], png(item["colour"]))
    return {"image_name": item["image_name"], "extension_name": item["image_name"].rsplit(".", 1)[1],
            "suburl": DOWNLOAD_URL, "des": item.get("des", "")}


@handler("m1_gif_face_list")
def gif_face_list(req):
    """Every set (class_name, its icon, its faces in subs), the same for every user (oncon_id)."""
    return ok(list=[dict(face(s), class_name=s["class_name"], subs=[face(f) for f in s["subs"]])
                    for s in store.data["faces"]])
