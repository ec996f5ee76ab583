"""Gateway stand-in: the app centre (its groups with their apps, removal, the manage permission), the web apps'
pages on the gateway's host (https://jk.corp.example/webapp/<app_id>, the store's list at /webapp/store) and the
JS-API ticket check of those pages.

A page is signed for its own address: signature = sha1("jsapi_ticket=T&noncestr=N&timestamp=S&url=U") with the
ticket T of the page's agent (seed appcentre.json "agents"); checkJsapiTicket recomputes it for the url the app
sends. Each page button carries in data-call the bridge call its script makes (window.onconJSBridge.call).
"""
import hashlib
import html
import json
import os
from urllib.parse import urlencode

import core
from core import HOST_NAME, fail, handler, host, new_id, now_ms, ok, store

PAGE_PATH = "/webapp/"
# The screens that nothing in the app opens and that need no other caller (seed/apps_screens.json), as native apps.
core.add_native_apps("apps_screens")
TICKET_AGE_MS = 2 * 3600 * 1000


def centre():
    return store.data["appcentre"]


def user_apps(req, enter_code=None):
    """The apps this user sees: open to everyone or to the enterprise named, less those the user removed."""
    removed = centre()["removed"].get(req.user["username"], []) if req.user else []
    return [a for a in centre()["apps"] if a["app_id"] not in removed
            and (not a.get("enter_code") or a["enter_code"] == enter_code)]


@handler("m1_query_app_groups")
def app_groups(req):
    """The app centre's groups (categories) for the user's domain (enterprise), each with its apps in "list"."""
    apps = user_apps(req, req.get("userDomain"))
    return ok(list=[dict(g, list=[a for a in apps if a["attr_code"] == g["categoryId"]]) for g in centre()["groups"]])


def app_fields(a):
    """An app in the field names of the app's own app record (PersonAppData)."""
    return {"app_id": a["app_id"], "app_name": a["app_name"], "app_type": a["app_type"],
            "app_version": a["app_version"], "app_logo_url": a["app_logo"], "app_load_url": a["load_url"],
            "app_install_url": a["install_url"], "app_packagename": a["packagename"],
            "app_transact_key": a["transact_key"], "param": a["comm_param"], "categoryId": a["attr_code"],
            "categoryName": a["attr_name"], "browser": a["browser"], "priority": a["priority"],
            "enter_code": a.get("enter_code", "")}


@handler("query_app_info", "m1_query_person_apps")
def apps_by_id(req):
    """The apps named by app_id (an app a message or page opens) or by ids (comma separated)."""
    ids = [req.get("app_id")] if req.get("app_id") else req.get("ids").split(",")
    apps = [app_fields(a) for a in centre()["apps"] if a["app_id"] in ids]
    return ok(apps=apps, list=apps)


@handler("m1_remove_app", "m1_remove_commonly_app")
def remove_app(req):
    """Takes an app off the user's app centre (the commonly-used lists name it by its base app id)."""
    app_id = req.get("app_id") or req.get("base_app_id")
    if not req.user or not any(a["app_id"] == app_id for a in centre()["apps"]):
        return fail("应用不存在")
    removed = centre()["removed"].setdefault(req.user["username"], [])
    if app_id not in removed:
        removed.append(app_id)
    return ok()


@core.internal("appcentre_restore")
def restore_apps(query, body):
    """For tests: the user's app centre as seeded (the apps the user removed are back)."""
    centre()["removed"].pop(query.get("username", ""), None)
    return {"removed": centre()["removed"]}


@handler("m1_query_app_permission")
def app_permission(req):
    """Whether the user may manage the apps of the enterprise: its administrator may."""
    admin = req.user and any(e["enter_code"] == req.get("enter_code") and e.get("admin") == req.user["username"]
                             for e in store.data["enterprises"])
    return ok(permissioned="true" if admin else "false")


def signature(ticket, nonce, timestamp, url):
    text = "jsapi_ticket=%s&noncestr=%s&timestamp=%s&url=%s" % (ticket, nonce, timestamp, url)
    return hashlib.sha1(text.encode("utf-8")).hexdigest()


def agent(agent_id, corp_id):
    return next((a for a in centre()["agents"] if a["agentId"] == agent_id and a["corpId"] == corp_id), None)


@handler("checkJsapiTicket")
def check_jsapi_ticket(req):
    """Valid when the signature is the agent's for this url, nonce and a time stamp of the last two hours."""
    a = agent(req.get("agentId"), req.get("corpId"))
    if a is None:
        return fail("应用未授权")
    stamp = int(req.get("timeStamp") or 0)
    if abs(now_ms() - stamp) > TICKET_AGE_MS:
        return fail("签名已过期")
    if req.get("signature") != signature(a["ticket"], req.get("nonceStr"), stamp, req.get("url")):
        return fail("签名错误")
    return ok()


def button(words, method, params=None, callback="onResult"):
    call = json.dumps({"method": method, "params": params or {}, "callback": callback}, ensure_ascii=False)
    return "<p><button data-call='%s' onclick=\"onconJSBridge.call(this.dataset.call)\">%s</button></p>" % (
        html.escape(call, quote=False), words)


@host(HOST_NAME)
def page(req):
    """A web app's page: its name, and buttons that call the app through the bridge with this page's config."""
    path = req.name
    if path == PAGE_PATH + "store":
        return 200, ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>应用中心</title></head><body><ul>%s</ul>"
                     "</body></html>" % "".join("<li>%s · %s</li>" % (a["attr_name"], a["app_name"])
                                                for a in centre()["apps"])), "text/html;charset=UTF-8"
    if path.startswith(PAGE_PATH + "media/"):  # the pictures and videos the apps show (stubs/server/media)
        media = os.path.join(core.HERE, "media", os.path.basename(path))
        if not os.path.isfile(media):
            return 404, "", "text/plain"
        with open(media, "rb") as f:
            return 200, f.read(), "video/mp4" if media.endswith(".mp4") else "image/png"
    app = next((a for a in centre()["apps"] if path == PAGE_PATH + a["app_id"]), None)
    if app is None:
        return 404, "", "text/plain"
    url = "https://" + HOST_NAME + path + ("?" + urlencode(req.query) if req.query else "")
    a = centre()["agents"][0]
    nonce, stamp = new_id()[:16], now_ms()
    config = {"agentId": a["agentId"], "corpId": a["corpId"], "timeStamp": stamp, "nonceStr": nonce,
              "signature": signature(a["ticket"], nonce, stamp, url), "jsApiList": a["jsApiList"]}
    body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title></head><body><h3>%s</h3>"
            % (app["app_name"], app["app_name"]) + button("启用接口", "validateJsapiTicket", config, "onReady")
            + button("我的信息", "getUserInfo") + button("选择联系人", "selectContacts", {"hideGroups": "1"})
            + button("拍照上传", "getPhoto2", {"source": "2"}) + button("扫一扫", "openScan")
            + button("手写签章", "getElectronicSeal")
            + "<pre id=\"out\"></pre><script>function onResult(r){document.getElementById('out').textContent="
              "JSON.stringify(r);}var onReady=onResult;</script></body></html>")
    return 200, body, "text/html;charset=UTF-8"
