"""Stand-in for the app's HTTP gateway on this machine: its store and request registry.

Handler modules (stubs/server/handlers/<area>.py, loaded by gateway.py) register request names with
@handler(...) and work on the store (store.data[<kind>], one kind per seed file stubs/server/seed/<kind>.json).
A handler gets a Request and returns a reply dict (ok(...) / fail(...)); the reply goes out as plain JSON.
"""
import json
import os
import random
import threading
import time
import urllib.request
import uuid

HERE = os.path.dirname(os.path.abspath(__file__))
HANDLERS = {}   # request name -> fn(req)
INTERNAL = {}   # /internal/<name> -> fn(query, body)
HOSTS = {}      # plain http(s) host name -> fn(req) for names that are not the gateway
LOCK = threading.RLock()
HOST_NAME = "jk.corp.example"
GATEWAY_URL = "https://" + HOST_NAME + "/im-service/"
DOWNLOAD_URL = GATEWAY_URL + "gatewayfile/fileproxy_download/"
XMPP_DOMAIN = "im.corp.example"
PROSODY_SEND = "http://127.0.0.1:5280/oncon/send"


def handler(*names):
    def wrap(fn):
        for name in names:
            HANDLERS[name] = fn
        return fn
    return wrap


def internal(name):
    def wrap(fn):
        INTERNAL[name] = fn
        return fn
    return wrap


def host(name):
    def wrap(fn):
        HOSTS[name] = fn
        return fn
    return wrap


def ok(**keys):
    return dict(status="0", desc="", **keys)


def fail(desc, status="1", **keys):
    return dict(status=status, desc=desc, **keys)


def new_id():
    return uuid.uuid4().hex


def now_ms():
    return int(time.time() * 1000)


def now_text(fmt="%Y-%m-%d %H:%M:%S", ms=None):
    """A time, now or ms, as the app reads the server's times: on the device's clock, GMT+8."""
    return time.strftime(fmt, time.gmtime((ms or now_ms()) / 1000 + 8 * 3600))


class Store:
    """All state, saved to RUN/gateway/store.json; the prosody files are rewritten when it changes."""

    def __init__(self, run, fresh=False):
        self.run = run
        self.path = os.path.join(run, "gateway", "store.json")
        self.files = os.path.join(run, "gateway", "files")
        os.makedirs(self.files, exist_ok=True)
        self.data = {}
        if not fresh and os.path.exists(self.path):
            with open(self.path, encoding="utf-8") as f:
                self.data = json.load(f)
        seed = os.path.join(HERE, "seed")
        for name in sorted(os.listdir(seed)):
            kind = name[:-5]
            if name.endswith(".json") and kind not in self.data:
                with open(os.path.join(seed, name), encoding="utf-8") as f:
                    self.data[kind] = json.load(f)
        for kind in ("sessions", "access_tokens", "uploads", "sms"):
            self.data.setdefault(kind, {})
        self.saved = None
        self.save()

    def save(self):
        text = json.dumps(self.data, ensure_ascii=False, indent=1, sort_keys=True)
        if text == self.saved:
            return
        with open(self.path + ".tmp", "w", encoding="utf-8") as f:
            f.write(text)
        os.replace(self.path + ".tmp", self.path)
        self.saved = text
        self.write_xmpp()

    def write_xmpp(self):
        tokens = {}
        for s in self.data["sessions"].values():
            tokens.setdefault(s["username"], []).append(s["sessionToken"])
        groups = {g["roomid"]: [m["username"] for m in g.get("members", [])] for g in self.data.get("groups", [])}
        for sub, lines in (("tokens", tokens), ("groups", groups)):
            folder = os.path.join(self.run, "xmpp", sub)
            os.makedirs(folder, exist_ok=True)
            for name in os.listdir(folder):
                if name not in lines:
                    os.remove(os.path.join(folder, name))
            for name, values in lines.items():
                # replaced whole, as the store is: prosody reads a token file at each login, and a file being
                # rewritten (empty for a moment) refused a good token
                with open(os.path.join(folder, "." + name), "w", encoding="utf-8") as f:
                    f.write("".join(v + "\n" for v in values))
                os.replace(os.path.join(folder, "." + name), os.path.join(folder, name))

    # users
    def user(self, name):
        """The user whose username, mobile or email is name (a leading country code 0086/86 is dropped)."""
        for key in (name, name[4:] if name.startswith("0086") else None, name[2:] if name.startswith("86") else None):
            for u in self.data["users"]:
                if key and key in (u["username"], u.get("mobile"), u.get("email")):
                    return u
        return None

    def enterprises_of(self, username):
        codes = [m["enter_code"] for m in self.data["members"] if m["username"] == username]
        return [e for e in self.data["enterprises"] if e["enter_code"] in codes]


store = None


class Request:
    def __init__(self, name, version, body, query, headers, raw=b""):
        self.name, self.version, self.body, self.query, self.headers, self.raw = name, version, body, query, headers, raw
        sid = body.get("sessionid") or headers.get("sessionid") or ""
        session = store.data["sessions"].get(sid)
        self.session = session
        self.user = store.user(session["username"]) if session else None

    def get(self, key, default=""):
        value = self.body.get(key, default)
        return default if value is None else value


def sms_code(mobile):
    """A verify code 'sent' to mobile: kept for the run to read at /internal/sms."""
    code = "%06d" % random.randint(0, 999999)
    store.data["sms"][mobile] = code
    return code


def add_native_apps(kind):
    """Puts the apps seeded under this store kind into the app centre, with their group where the centre lacks it:
    the screens that nothing in the app opens, as native apps (the class as load_url)."""
    centre = store.data["appcentre"]
    for seeded in store.data.get(kind, []):
        if not any(a["app_id"] == seeded["app_id"] for a in centre["apps"]):
            centre["apps"].append(dict(seeded))
        if not any(g["categoryId"] == seeded["attr_code"] for g in centre["groups"]):
            centre["groups"].append({"categoryId": seeded["attr_code"], "categoryName": seeded["attr_name"],
                                     "categoryShortName": seeded["attr_name"][:2], "memo": ""})


def send_xmpp(frm, to, body, type="chat", **extra):
    """Routes a message through prosody's HTTP endpoint (system notices, server-side messages; no body if None)."""
    data = dict({"from": frm, "to": to, "type": type}, **extra)
    if body is not None:
        data["body"] = body
    req = urllib.request.Request(PROSODY_SEND, data=json.dumps(data).encode(), headers={"Content-Type": "application/json"})
    with urllib.request.urlopen(req, timeout=10) as reply:
        return reply.status == 200
