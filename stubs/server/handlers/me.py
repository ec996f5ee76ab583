"""Gateway stand-in: the Me tab and settings (nickname, head photo, tags, user info, no-disturb, storage, version check
and package download, QR-code login)."""
import base64
import hashlib
import io
import json
import os
import subprocess
import zipfile

import core
from core import DOWNLOAD_URL, fail, handler, new_id, now_ms, ok, store

# The key the app decrypts a login QR code with (its string qrcode_login_key) and the code's prefix.
QR_LOGIN_KEY = "local-qrlogin-k1"
QR_LOGIN_PREFIX = "ONCON_QR_LOGIN::"


def add_own_users():
    """The users that the Me tests change (name, photo), added to the accounts and members once."""
    for kind in ("users", "members"):
        for item in store.data["me_users"][kind]:
            if item not in store.data[kind] and (kind != "users" or store.user(item["username"]) is None):
                store.data[kind].append(item)


add_own_users()


def me(req):
    return req.user or store.user(req.get("username") or req.get("mobile") or req.get("userId"))


@handler("m1_modify_nickname")
def modify_nickname(req):
    """The user's name, as every other user's contacts show it from the next sync on."""
    user = store.user(req.get("userId")) if req.get("userId") else req.user
    name = req.get("nickname").strip()
    if user is None or (req.user and user is not req.user):
        return fail("用户不存在")
    if not name:
        return fail("昵称不能为空")
    user["name"] = name
    store.data["org_changed"] = now_ms()
    return ok()


@handler("m1_get_nickname")
def get_nickname(req):
    user = store.user(req.get("mobile"))
    if user is None:
        return fail("用户不存在")
    return ok(mobile=user["mobile"], name=user["name"], updTime=str(now_ms()))


@handler("m1_contact_upload_head")
def upload_head(req):
    """The head photo (base64 content): kept in the file store, served to everyone by m1_query_contact_photo."""
    user = store.user(req.get("username"))
    if user is None or (req.user and user is not req.user):
        return fail("用户不存在")
    try:
        data = base64.b64decode(req.get("content"), validate=True)
    except ValueError:
        return fail("头像数据有误")
    if not data:
        return fail("头像为空")
    file_id = "head-%s-%s.%s" % (user["username"], new_id(), req.get("ext") or "png")
    core.save_file(file_id, data)
    user["photo"] = file_id
    return ok(url=DOWNLOAD_URL + file_id)


@handler("m1_user_labels_update")
def labels_update(req):
    user = me(req)
    if user is None:
        return fail("用户不存在")
    user["labels"] = req.get("labels")
    return ok()


@handler("m1_query_user_info")
def user_info(req):
    if req.user is None:
        return fail("未登录")
    return ok(district=req.user.get("district", ""), district_zh_cn=req.user.get("district_zh_cn", ""),
              name=req.user["name"], mobile=req.user["mobile"])


@handler("m1_chat_nodisturb_set")
def nodisturb_set(req):
    """A chat's (or, with chattype all and no chatid, every chat's) no-disturb; opttype 0 takes it off."""
    if req.user is None:
        return fail("未登录")
    items = store.data.setdefault("nodisturb", [])
    items[:] = [c for c in items if not (c["username"] == req.user["username"] and c["chatId"] == req.get("chatid")
                                         and c["chatType"] == req.get("chattype"))]
    if req.get("opttype") != "0":
        items.append({"username": req.user["username"], "chatId": req.get("chatid"), "chatType": req.get("chattype"),
                      "startTime": req.get("starttime"), "endTime": req.get("endtime"), "optType": req.get("opttype")})
    return ok()


# Each user's cloud space (G), and the kinds of the files kept in it by their extension (the last kind: any other).
STORAGE_TOTAL_G = 10
STORAGE_KINDS = [("图片", (".jpg", ".jpeg", ".png", ".gif", ".webp")), ("语音", (".amr", ".aac", ".mp3")),
                 ("视频", (".mp4", ".3gp")), ("文件", ())]


@handler("m1_query_storage")
def storage(req):
    """The user's cloud space: total (G) and unused (K), and for each kind of the files the user uploaded the space
    they use (K) and when the last one was kept."""
    if req.user is None:
        return fail("未登录")
    rows = {}
    for file_id, f in store.data["uploads"].items():
        if f["owner"] == req.user["uuid"]:
            ext = os.path.splitext(file_id)[1].lower()
            order, name = next((i, n) for i, (n, exts) in enumerate(STORAGE_KINDS) if ext in exts or not exts)
            row = rows.setdefault(order, {"name": name, "bytes": 0, "time": 0})
            row["bytes"] += f["size"]
            row["time"] = max(row["time"], f["time"])
    data = [{"name": r["name"], "space_used": (r["bytes"] + 1023) // 1024, "order_by": str(order),
             "backup_time": core.now_text("%Y-%m-%d %H:%M", r["time"])}
            for order, r in sorted(rows.items())]
    return ok(space_total=STORAGE_TOTAL_G,
              space_unused=STORAGE_TOTAL_G * 1024 * 1024 - sum(r["space_used"] for r in data), data=data)


def newest(os_name):
    return store.data["me_versions"].get(os_name)


def package(version):
    """The published package of version, built once into the file store: (file id, its SHA-256)."""
    file_id = "oncon-%s.apk" % version["apkversion"]
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w") as z:
        z.writestr("AndroidManifest.xml", '<manifest package="com.ralreno.oncon" android:versionName="%s"/>'
                   % version["apkversion"])
    data = buf.getvalue()
    core.save_file(file_id, data)
    return file_id, hashlib.sha256(data).hexdigest()


@handler("m1_check_version")
def check_version(req):
    """The newest published version for the os (store kind me_versions), with its package's download address,
    offered to signed-in users (the About screen's check); the login screen's check, before any session, is
    answered with the version it runs, so that a login is not interrupted."""
    version = newest(req.get("os"))
    if version is None or req.user is None:
        return ok(apkversion=req.get("version"), updateUrl="", versionDate="", enforce="0", description="",
                  rollback="", checksum="")
    file_id, checksum = package(version)
    return ok(apkversion=version["apkversion"], updateUrl=DOWNLOAD_URL + file_id, versionDate=version["versionDate"],
              enforce=version["enforce"], description=version["description"], rollback="", checksum=checksum)


@handler("m1_get_version_content")
def version_content(req):
    version = newest(req.get("os"))
    if version is None or version["apkversion"] != req.get("version"):
        return fail("无此版本")
    return ok(content=version["description"])


def aes_encrypt(data, key):
    """AES/ECB/PKCS5 as the app's AesCipher decrypts it (openssl: the standard library has no AES)."""
    return subprocess.run(["openssl", "enc", "-aes-128-ecb", "-K", key.encode().hex()], input=data,
                          capture_output=True, check=True).stdout


def qrcode(qrcode_id):
    return store.data.setdefault("qrcode_logins", {}).get(qrcode_id)


@core.internal("qrcode_login")
def new_qrcode_login(query, body):
    """A login page's QR code (as a web or room device shows it): its id and the text the code holds."""
    qrcode_id = new_id()
    store.data.setdefault("qrcode_logins", {})[qrcode_id] = {
        "caseType": query.get("caseType", "1"), "macAddr": query.get("macAddr", ""), "state": "waiting",
        "memo": query.get("memo", "网页版登录确认"), "time": now_ms()}
    store.save()
    plain = json.dumps({"qrcodeID": qrcode_id, "caseType": query.get("caseType", "1"), "macAddr": query.get("macAddr", "")})
    return {"qrcodeID": qrcode_id, "text": QR_LOGIN_PREFIX + base64.b64encode(aes_encrypt(plain.encode(), QR_LOGIN_KEY)).decode()}


@handler("get_userlogin_qrcode_detail")
def qrcode_detail(req):
    code = qrcode(req.get("qrcodeID"))
    if code is None:
        return fail("二维码已失效")
    return ok(data={"memo": code["memo"], "caseType": code["caseType"], "isConfirm": "1"})


@handler("qrcodelogin_opt")
def qrcode_opt(req):
    """The user confirms (optType 1) or refuses (2) the login that the code stands for."""
    code = qrcode(req.get("qrcodeID"))
    if code is None or code["state"] not in ("waiting", "scaned"):
        return fail("二维码已失效")
    user = next((u for u in store.data["users"] if u["uuid"] == req.get("onconUUID")), None)
    if user is None:
        return fail("用户不存在")
    code.update(state="confirmed" if req.get("optType") == "1" else "refused", username=user["username"],
                time=now_ms())
    return ok()


@handler("update_userlogin_qrcode_state")
def qrcode_scanned(req):
    """A web page's login code (a link with qrcodeID) was scanned: the page can show that it waits for the phone."""
    code = qrcode(req.get("qrcodeID"))
    if code is None or code["state"] != "waiting":
        return fail("二维码已失效")
    code.update(state=req.get("qrcodeState").lower(), time=now_ms())
    return ok()
