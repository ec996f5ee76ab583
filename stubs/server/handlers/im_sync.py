"""Gateway stand-in: what the app syncs once its XMPP session is up (groups, chat settings, meetings, templates)."""
from core import XMPP_DOMAIN, handler, now_ms, ok, store


def room(group):
    members = [{"userJID": m["username"] + "@" + XMPP_DOMAIN, "userType": "0", "enterCode": group.get("entercode", ""),
                "memberNickname": m.get("nickname", ""), "role": "owner" if m["username"] == group["owner"] else "member"}
               for m in group["members"]]
    return {"roomid": group["roomid"], "subject": group["name"], "roomtype": group.get("roomtype", "0"),
            "introduct": group.get("introduct", ""), "entercode": group.get("entercode", ""),
            "creator": group["owner"], "members": members}


def my_groups(req):
    name = req.user["username"] if req.user else req.get("jid").split("@")[0]
    return [g for g in store.data["groups"] if any(m["username"] == name for m in g["members"])]


@handler("m1_chatroom_all_members", "m1_chatroom_query")
def chatrooms(req):
    """The groups the user is a member of, with their members."""
    return ok(data={"rooms": [room(g) for g in my_groups(req)]})


@handler("m1_chat_nodisturb_query")
def nodisturb(req):
    name = req.user["username"] if req.user else ""
    return ok(data={"list": [c for c in store.data.get("nodisturb", []) if c["username"] == name]})


@handler("m1_chattop_list")
def chattop(req):
    name = req.user["username"] if req.user else ""
    return ok(data={"list": [{"relChatId": c["relChatId"], "createTime": c["createTime"]}
                             for c in store.data.get("chattop", []) if c["username"] == name]})


@handler("m1_conf_list")
def conf_list(req):
    """The meetings the account takes part in."""
    return ok(data=[c for c in store.data.get("conferences", []) if req.get("account") in c.get("members", [])])


@handler("query_sms_template")
def sms_template(req):
    return ok(**store.data["settings"]["sms_template"])


@handler("query_userlogin_state")
def userlogin_state(req):
    """Where else the user is logged in: no other device here (sessions are per device)."""
    return ok(data={})


@handler("m1_get_server_currenttime")
def server_currenttime(req):
    return ok(data={"currenttime": now_ms()})
