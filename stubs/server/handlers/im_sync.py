"""Gateway stand-in: what the app syncs once its XMPP session is up (chat settings, templates; groups: groups.py; conferences: conf.py)."""

from core import fail, handler, now_ms, now_text, ok, store


@handler("m1_chat_nodisturb_query")
def nodisturb(req):
    name = req.user["username"] if req.user else ""
    return ok(data={"list": [c for c in store.data.get("nodisturb", []) if c["username"] == name]})


@handler("m1_chattop_list")
def chattop(req):
    name = req.user["username"] if req.user else ""
    return ok(data={"list": [{"relChatId": c["relChatId"], "createTime": c["createTime"]}
                             for c in store.data.get("chattop", []) if c["username"] == name]})


@handler("query_sms_template")
def sms_template(req):
    return ok(**store.data["settings"]["sms_template"])


@handler("query_userlogin_state")
def userlogin_state(req):
    """The user's last login (newest session), with the device key (res) of the first app that asked after it."""
    name = next((u["username"] for u in store.data["users"] if u["uuid"] == req.get("onconUUID")), "")
    last = max([s for s in store.data["sessions"].values() if s["username"] == name], key=lambda s: s["time"], default={})
    if not last:
        return fail("未登录")
    when = now_text(ms=last["time"])
    return ok(data={"res": last.setdefault("res", req.get("res")), "loginTime": when, "dtype": "android", "ip": "127.0.0.1"})


@handler("m1_get_server_currenttime")
def server_currenttime(req):
    return ok(data={"currenttime": now_ms()})
