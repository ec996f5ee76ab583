"""Gateway stand-in: the account jobs (SMS codes, register, find and change password, bound mobile, unregister).

Codes are made by core.sms_code and kept until the job they were sent for uses them; a run reads them at
/internal/sms?mobile=. A wrong code gets a refusal without words: the app says it in its own. Users of
seed/account_users.json (accounts the tests change) join the users unless they were unregistered;
/internal/account_users puts them back as seeded. A new password (find password) or a deleted account ends the
account's sessions: a later request on one of them is told so (40064, gateway.py). /internal/account_illegal
sends a user the system's notice that the account broke the rules.
"""
import base64
import json
import os
import random
import string
import subprocess
import uuid

import core
from core import fail, handler, now_ms, ok, store

VERIFIED_FOR_MS = 10 * 60 * 1000  # a checked code lets the password be set without it for this long
PWD_EXPIRE_DAYS = 90

for seeded in store.data.get("account_users", []):
    if store.user(seeded["username"]) is None and seeded["username"] not in store.data.get("unregistered", []):
        store.data["users"].append(dict(seeded))


def bare(mobile):
    """The number without the 0086 the app puts in front of non-Chinese ones (and sometimes of Chinese ones)."""
    return mobile[4:] if mobile.startswith("0086") else mobile


def send_code(mobile):
    core.sms_code(bare(mobile))
    return ok()


def code_ok(mobile, code):
    return bool(code) and store.data["sms"].get(bare(mobile)) == code


def use_code(mobile):
    store.data["sms"].pop(bare(mobile), None)
    store.data.setdefault("verified", {}).pop(bare(mobile), None)


def wrong_code():
    return fail("", status="3")


def secret_key(kind):
    keys = store.data.setdefault("secret_keys", {})
    if kind not in keys:
        keys[kind] = "".join(random.choice(string.ascii_letters + string.digits) for _ in range(16))
    return keys[kind]


def decrypt(text):
    """A password the app sent "aesbase64": AES (ECB, PKCS#5 padding) with the type "1" key, then Base64."""
    key = secret_key("1").encode().hex()
    done = subprocess.run(["openssl", "enc", "-d", "-aes-128-ecb", "-K", key], input=base64.b64decode(text or ""),
                          capture_output=True)
    return done.stdout.decode("utf-8") if done.returncode == 0 else ""


def end_sessions(username, invalid=False):
    """Ends the user's sessions; with invalid, their later requests are told that the session is no longer valid."""
    for sid, s in list(store.data["sessions"].items()):
        if s["username"] == username:
            del store.data["sessions"][sid]
            if invalid:
                store.data.setdefault("ended_sessions", []).append(sid)


def snappy_literal(data):
    """A Snappy block holding data as literals (a valid block the app's codec reads; nothing is compressed)."""
    out, n = bytearray(), len(data)
    while True:
        out.append(n & 0x7F | (0x80 if n > 0x7F else 0))
        n >>= 7
        if not n:
            break
    for i in range(0, len(data), 65536):
        chunk = data[i:i + 65536]
        size = (len(chunk) - 1).to_bytes(2, "little")
        out += bytes([61 << 2]) + size + chunk
    return bytes(out)


@core.internal("account_illegal")
def account_illegal(query, body):
    """The notice of the account management (a 000 message of type 174 from 900) that the account of username
    broke the rules: its text (content) and the button that logs out."""
    notice = {"type": "174", "content": query.get("content") or "您的账号因违反使用规范已被限制使用，请退出登录。",
              "actionList": [{"buttonName": "退出登录", "buttonOnclick": "exit", "fillBgColor": ""}]}
    text = base64.b64encode(snappy_literal(json.dumps(notice, ensure_ascii=False).encode("utf-8"))).decode()
    return {"sent": core.send_xmpp("900", query.get("username", ""), "JSON[[" + text + "]]")}


@core.internal("account_users")
def reset_account_users(query, body):
    """For tests: the users of seed/account_users.json as seeded again, and the accounts of the numbers in drop gone."""
    with open(os.path.join(core.HERE, "seed", "account_users.json"), encoding="utf-8") as f:
        seeded = json.load(f)
    names = [u["username"] for u in seeded]
    drop = query.get("drop", "").split(",")
    for user in [u for u in store.data["users"] if u["uuid"] in [s["uuid"] for s in seeded] or u["username"] in drop]:
        end_sessions(user["username"])
        store.data["users"].remove(user)
    store.data["users"].extend(seeded)
    store.data["unregistered"] = [n for n in store.data.get("unregistered", []) if n not in names]
    return {"users": names}


@handler("m1_query_secret_key")
def query_secret_key(req):
    return ok(key=secret_key(req.get("type")))


@handler("m1_send_verify_code")
def send_verify_code(req):
    """A code to any number (register, a new number to bind)."""
    return send_code(req.get("mobile")) if req.get("mobile") else fail("请输入手机号码")


@handler("m1_contact_sendVerifyCode")
def contact_send_verify_code(req):
    """A code to the number of an account (find password, unregister, verified login)."""
    return send_code(req.get("mobile")) if store.user(req.get("mobile")) else fail("该手机号未注册")


@handler("m1_check_account")
def check_account(req):
    """Whether the number can be bound to the user's account: if so, the code that proves it is sent."""
    user = store.user(req.get("mobile"))
    if user is not None and user is req.user:
        return fail("该手机号已绑定当前账号")
    return send_code(req.get("mobile"))


@handler("get_reg_status")
def reg_status(req):
    status = "1" if store.user(req.get("mobile")) else "0"
    return ok(regStatus=status, reg_status=status, data={"regStatus": status, "tip": ""})


@handler("m1_check_verify_code")
def check_verify_code(req):
    """type "1": the code of a number to register; "0": of an account's number (find password, code login)."""
    mobile, registered = bare(req.get("mobile")), store.user(req.get("mobile")) is not None
    if req.get("type") == "1" and registered:
        return fail("该手机号已注册，请直接登录")
    if req.get("type") == "0" and not registered:
        return fail("该手机号未注册")
    if not code_ok(mobile, req.get("verifyCode")):
        return wrong_code()
    store.data.setdefault("verified", {})[mobile] = now_ms()
    return ok(ticket=core.new_id(), regStatus="1" if registered else "0")


@handler("m1_register_by_verify_code")
def register_by_verify_code(req):
    """A new account for the number, with the code sent to it; without a password given, one is made."""
    mobile = bare(req.get("mobile"))
    if store.user(mobile) is not None:
        return fail("该手机号已注册，请直接登录")
    if not code_ok(mobile, req.get("verifyCode")):
        return wrong_code()
    use_code(mobile)
    password = req.get("password") or core.new_id()[:12]
    store.data["users"].append({"username": mobile, "mobile": mobile, "password": password,
                                "name": req.get("name") or mobile, "sex": "", "email": "", "uuid": str(uuid.uuid4()),
                                "verified": True, "pwd_time": now_ms()})
    return ok(username=mobile, password=password)


@handler("m1_login_by_verify_code")
def login_by_verify_code(req):
    """Logs the account of the number in with the code sent to it, as its password would."""
    user = store.user(req.get("mobile"))
    if user is None:
        return fail("该手机号未注册")
    if not code_ok(req.get("mobile"), req.get("verifyCode")):
        return wrong_code()
    use_code(req.get("mobile"))
    login = core.Request("m1_contact_login", "1.0", {"username": user["username"], "password": user["password"]}, {}, {})
    return core.HANDLERS["m1_contact_login"](login)


@handler("m1_contact_findPwd")
def find_pwd(req):
    """Sets a new password for the account whose number had a code checked just now (or with that code)."""
    user = store.user(req.get("username"))
    if user is None:
        return fail("该手机号未注册")
    mobile = bare(user["mobile"])
    checked = store.data.get("verified", {}).get(mobile, 0)
    if not code_ok(mobile, req.get("verify_code")) and now_ms() - checked > VERIFIED_FOR_MS:
        return fail("验证已过期，请重新获取验证码")
    password = decrypt(req.get("password")) if req.get("encryptType") == "aesbase64" else req.get("password")
    if not password:
        return fail("请输入新密码")
    use_code(mobile)
    user["password"], user["pwd_time"] = password, now_ms()
    end_sessions(user["username"], invalid=True)
    return ok()


@handler("m1_contact_changePwd")
def change_pwd(req):
    user = req.user or store.user(req.get("username"))
    if user is None:
        return fail("账号不存在")
    if req.get("oldPassword") != user["password"]:
        return fail("原密码错误")
    if not req.get("newPassword"):
        return fail("请输入新密码")
    user["password"], user["pwd_time"] = req.get("newPassword"), now_ms()
    return ok()


@handler("check_userpwd_expire")
def pwd_expire(req):
    """Expired when unchanged for PWD_EXPIRE_DAYS (users without a date never expire)."""
    user = store.user(req.get("username"))
    changed = user.get("pwd_time") if user else None
    return ok(expire="1" if changed is not None and now_ms() - changed > PWD_EXPIRE_DAYS * 86400000 else "0")


@handler("m1_contact_update_mobile")
def update_mobile(req):
    """Binds the account of number username to number mobile, with the code sent to mobile; a number bound
    to another account is taken from it when forceFlag is set."""
    user, new = store.user(req.get("username")), bare(req.get("mobile"))
    if user is None:
        return fail("账号不存在")
    if not code_ok(new, req.get("verCode")):
        return wrong_code()
    other = store.user(new)
    if other is not None and other is not user:
        if not req.get("forceFlag"):
            return fail("该手机号已注册")
        other["mobile"] = ""
    use_code(new)
    user["mobile"] = new
    return ok()


@handler("m1_contact_unregister")
def unregister(req):
    """Deletes the account of the number, with the code sent to it: its sessions end, it leaves its
    enterprises, friends and groups."""
    user = store.user(req.get("username"))
    if user is None:
        return fail("账号不存在")
    if not code_ok(user["mobile"], req.get("verifyCode")):
        return wrong_code()
    use_code(user["mobile"])
    name = user["username"]
    end_sessions(name, invalid=True)
    store.data["users"].remove(user)
    store.data["members"] = [m for m in store.data["members"] if m["username"] != name]
    store.data["friends"] = [f for f in store.data["friends"] if name not in (f["username"], f["friend"])]
    for group in store.data["groups"]:
        group["members"] = [m for m in group["members"] if m["username"] != name]
    store.data.setdefault("unregistered", []).append(name)
    return ok()
