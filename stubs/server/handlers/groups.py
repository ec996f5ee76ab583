"""Gateway stand-in: groups (chat rooms) on the store: names, members and their roles, join requests and their
audit, announcements, and the system messages the app's server sends over XMPP when a group changes
(m1_chatroom_msg and m1_extend_msg type 15 from 900, join requests and audit results, type 9, from 901).

A group (store "groups"): roomid, name, owner (who created it), roomtype, introduct, members [{username,
role "1" = the app's "owner" (the creator and the admins) or "0" = member, nickname}], blacklist, announcements,
firstenterhost. Join requests wait in store "group_requests" under the id of the message that asked.
A group's intercom is started from http://127.0.0.1:8980/internal/intercom?roomid=ROOMID (the notice; the call is the run's).
"""

import core
from core import XMPP_DOMAIN, fail, handler, new_id, now_ms, ok, store

CONFERENCE = "conference." + XMPP_DOMAIN
CHATROOM_MSG = "m1_chatroom_msg@@@ralreno-oncon@@@v1.0"
EXTEND_MSG = "m1_extend_msg@@@ralreno-oncon@@@v1.0"


def body(head, **keys):
    return head + "".join("|||%s=%s" % item for item in keys.items())


def group_of(roomid):
    return next((g for g in store.data["groups"] if g["roomid"] == roomid), None)


def member(group, username):
    return next((m for m in group["members"] if m["username"] == username), None)


def is_owner(group, username):
    m = member(group, username)
    return m is not None and m.get("role") == "1"


def name_of(username):
    user = store.user(username)
    return user["name"] if user else username


def me(req):
    """Who asks: the session's user, else the user the request names (requests without a session)."""
    return req.user["username"] if req.user else (req.get("jid") or req.get("operator")).split("@")[0]


def listed(value):
    return [v.split("@")[0] for v in (value if isinstance(value, list) else str(value).split(",")) if v]


def room(group):
    members = [{"userJID": m["username"] + "@" + XMPP_DOMAIN, "userType": "1", "enterCode": group.get("entercode", ""),
                "memberNickname": m.get("nickname", ""), "role": "owner" if m.get("role") == "1" else "member"}
               for m in group["members"]]
    return {"roomid": group["roomid"], "subject": group["name"], "roomtype": group.get("roomtype", "3"),
            "introduct": group.get("introduct", ""), "entercode": group.get("entercode", ""),
            "creator": group["owner"], "members": members}


def notify(usernames, text, sender="900", **extra):
    """System messages to each user (kept by prosody for those offline)."""
    for username in usernames:
        core.send_xmpp(sender, username, text, "chat", **extra)


def members_changed(group, opt, changed, actor, to=None):
    """m1_chatroom_msg: actor invited, agreed to or kicked the changed members."""
    text = body(CHATROOM_MSG, roomJID=group["roomid"] + "@" + CONFERENCE, memberJID="&&".join(changed), opt=opt,
                userJID=actor, groupname=group["name"])
    notify(to if to is not None else [m["username"] for m in group["members"]], text)


def lookup(req):
    group = group_of(req.get("roomid"))
    if group is None:
        return None, fail("群组不存在", status="2")
    return group, None


@handler("m1_query_room_types")
def room_types(req):
    return ok(list=store.data["groups_room_types"])


@handler("m1_chatroom_all_members", "m1_chatroom_query")
def chatrooms(req):
    """The groups the user is a member of, with their members."""
    name = me(req)
    return ok(data={"rooms": [room(g) for g in store.data["groups"] if member(g, name)]})


@handler("m1_chatroom_members_query", "m1_query_chatroom_by_roomname")
def chatroom(req):
    group, error = lookup(req)
    return error or ok(data=room(group))


@handler("m1_chatroom_create")
def create(req):
    name = req.get("subject").strip()
    if not name:
        return fail("群名称不能为空")
    creator = me(req)
    roomid = str(max([int(g["roomid"]) for g in store.data["groups"] if g["roomid"].isdigit()] + [20000]) + 1)
    invited = [u for u in dict.fromkeys(listed(req.get("members", []))) if u != creator and store.user(u)]
    group = {"roomid": roomid, "name": name, "owner": creator, "created": now_ms(),
             "roomtype": req.get("roomtype") or "3", "introduct": req.get("introduct"), "entercode": "",
             "members": [{"username": creator, "role": "1"}] + [{"username": u, "role": "0"} for u in invited]}
    store.data["groups"].append(group)
    store.save()
    if invited:
        members_changed(group, "invite", invited, creator)
    return ok(data={"roomid": roomid})


@handler("m1_chatroom_update", "m1_chatroom_edit")
def update(req):
    """Renames the group (any member may); the members' clients take the new name from a subject message."""
    group, error = lookup(req)
    if error:
        return error
    name = req.get("subject").strip()
    if not member(group, me(req)):
        return fail("你不是该群成员")
    if not name:
        return fail("群名称不能为空")
    group["introduct"] = req.get("introduct", group.get("introduct", ""))
    if name != group["name"]:
        group["name"] = name
        core.send_xmpp(me(req), group["roomid"] + "@" + CONFERENCE, None, "groupchat", subject=name)
    return ok()


@handler("m1_chatroom_member_add")
def add_members(req):
    group, error = lookup(req)
    if error:
        return error
    actor = me(req)
    if not member(group, actor):
        return fail("你不是该群成员")
    added = [u for u in dict.fromkeys(listed(req.get("members", [])))
             if store.user(u) and not member(group, u) and u not in group.get("blacklist", [])]
    if not added:
        return fail("没有可以邀请的成员")
    group["members"] += [{"username": u, "role": "0"} for u in added]
    store.save()
    members_changed(group, "invite", added, actor)
    return ok()


@handler("m1_chatroom_leave")
def leave(req):
    """A member leaves (members is only themselves), or an owner removes others (never the creator)."""
    group, error = lookup(req)
    if error:
        return error
    actor = me(req)
    gone = [u for u in dict.fromkeys(listed(req.get("members", []))) if member(group, u)]
    if not gone:
        return fail("该成员不在群中")
    if gone != [actor] and (not is_owner(group, actor) or group["owner"] in gone):
        return fail("只有群主和管理员可以移除成员")
    everyone = [m["username"] for m in group["members"]]
    group["members"] = [m for m in group["members"] if m["username"] not in gone]
    store.save()
    members_changed(group, "kick", gone, actor, to=everyone)
    return ok()


@handler("m1_chatroom_dissolution")
def dissolve(req):
    group, error = lookup(req)
    if error:
        return error
    if group["owner"] != me(req):
        return fail("只有群主可以解散群")
    store.data["groups"].remove(group)
    store.save()
    notify([m["username"] for m in group["members"]],
           body(EXTEND_MSG, type="15", subtype="2", groupId=group["roomid"], groupname=group["name"]))
    return ok()


@handler("m1_chatroom_role_set")
def role_set(req):
    """The creator makes a member an admin (role owner) or takes it back (role member)."""
    group, error = lookup(req)
    if error:
        return error
    target = member(group, req.get("member").split("@")[0])
    role = req.get("role").lower()
    if group["owner"] != me(req):
        return fail("只有群主可以设置管理员")
    if target is None or target["username"] == group["owner"] or role not in ("owner", "member"):
        return fail("不能设置该成员")
    target["role"] = "1" if role == "owner" else "0"
    notify([m["username"] for m in group["members"]],
           body(EXTEND_MSG, type="15", subtype="3", groupId=group["roomid"], userjid=target["username"], role=role))
    return ok()


@handler("m1_check_chatroom_role")
def check_role(req):
    group, error = lookup(req)
    if error:
        return error
    m = member(group, req.get("member").split("@")[0])
    return ok(data={"role": "" if m is None else "owner" if m.get("role") == "1" else "member"})


@handler("m1_chatroom_member_nickname")
def member_nickname(req):
    group, error = lookup(req)
    if error:
        return error
    m = member(group, req.get("jid").split("@")[0])
    if m is None or m["username"] != me(req):
        return fail("你不是该群成员")
    m["nickname"] = req.get("nickname").strip()
    return ok()


@handler("m1_chatroom_search")
def search(req):
    """Groups whose number is the key or whose name holds it, without their members."""
    key = req.get("search").strip()
    found = [g for g in store.data["groups"] if key and (key == g["roomid"] or key in g["name"])]
    return ok(data={"rooms": [dict(room(g), members=[]) for g in found]})


@handler("m1_chatroom_join")
def join(req):
    """A join request goes to the group's owners as a system message from 901 (thread 901), whose id the audit names."""
    group, error = lookup(req)
    if error:
        return error
    joiner = me(req)
    if member(group, joiner):
        return fail("你已是该群成员")
    if joiner in group.get("blacklist", []):
        return fail("你不能加入该群")
    msgid = new_id()
    store.data.setdefault("group_requests", {})[msgid] = {"roomid": group["roomid"], "joiner": joiner,
                                                         "time": now_ms(), "status": ""}
    notify([m["username"] for m in group["members"] if m.get("role") == "1"],
           body(EXTEND_MSG, type="9", subtype="1", groupId=group["roomid"], groupName=group["name"], joiner=joiner,
                joinerName=name_of(joiner), joinReason=req.get("reason")), sender="901", id=msgid)
    return ok()


@handler("m1_chatroom_audit")
def audit(req):
    """An owner accepts (opttype 1) or refuses (2, with blacklist 1 also bars the joiner) a join request."""
    group, error = lookup(req)
    if error:
        return error
    request = store.data.get("group_requests", {}).get(req.get("msgid"))
    auditor = me(req)
    if request is None or request["roomid"] != group["roomid"]:
        return fail("没有该申请")
    if not is_owner(group, auditor):
        return fail("只有群主和管理员可以审核")
    if request["status"]:
        return fail("该申请已处理")
    joiner, accept = request["joiner"], str(req.get("opttype")) == "1"
    request["status"] = "1" if accept else "2"
    result = dict(groupId=group["roomid"], groupName=group["name"], adminName=name_of(auditor))
    if accept and not member(group, joiner):
        group["members"].append({"username": joiner, "role": "0"})
        store.save()
        members_changed(group, "agree", [joiner], auditor)
    elif not accept and str(req.get("blacklist")) == "1":
        group.setdefault("blacklist", []).append(joiner)
    notify([joiner], body(EXTEND_MSG, type="9", subtype="2" if accept else "3", **result), sender="901")
    return ok()


@handler("m1_chatroom_qrcode")
def qrcode(req):
    group, error = lookup(req)
    return error or ok(data={"qrcode": "https://" + core.HOST_NAME + "/im-service/group?roomid=" + group["roomid"]})


@handler("m1_chatroom_host_query", "m1_chatroom_host_set")
def host(req):
    """Who hosts the group's meetings: the first to enter ("1") or no one ("0") (the request names no user)."""
    group, error = lookup(req)
    if error:
        return error
    if req.name == "m1_chatroom_host_set":
        group["firstenterhost"] = req.get("firstenterhost")
    return ok(data={"firstenterhost": group.get("firstenterhost", "1")})


def announcement(a):
    return {"pid": a["pid"], "content": a["content"], "username": a["username"], "updateTime": a["updateTime"]}


@handler("createGroupAnnouncement", "updateGroupAnnouncement", "deleteGroupAnnouncement",
         "queryGroupAnnouncementList", "getMyUnreadGroupAnnouncementList", "reportGroupAnnouncementReadStatus")
def announcements(req):
    """Owners post, change and delete a group's announcements; members list them, newest first, and mark them read."""
    group = group_of(req.get("groupId"))
    operator = me(req)
    if group is None or not member(group, operator):
        return fail("群组不存在", status="2")
    items = group.setdefault("announcements", [])
    found = next((a for a in items if a["pid"] == req.get("pid")), None)
    if req.name in ("queryGroupAnnouncementList", "getMyUnreadGroupAnnouncementList"):
        shown = [a for a in items if req.name == "queryGroupAnnouncementList" or operator not in a["read"]]
        return ok(data={"list": [announcement(a) for a in reversed(shown)]})
    if req.name == "reportGroupAnnouncementReadStatus":
        if found and operator not in found["read"]:
            found["read"].append(operator)
        return ok()
    if not is_owner(group, operator):
        return fail("只有群主和管理员可以发布群公告")
    if found is None and req.name != "createGroupAnnouncement":
        return fail("公告不存在")
    if req.name == "deleteGroupAnnouncement":
        items.remove(found)
        return ok()
    if not req.get("content").strip():
        return fail("公告内容不能为空")
    if found is None:
        found = {"pid": new_id()}
        items.append(found)
    found.update(content=req.get("content"), username=operator, read=[operator],
                 updateTime=core.now_text("%Y-%m-%d %H:%M"))
    return ok(data={"pid": found["pid"]})


@core.internal("intercom")
def intercom(query, _):
    """Starts group roomid's intercom as the intercom server does once its call from 1*ROOMID is up (a run's step
    far:call 1*ROOMID): the group's members are told who is in it (m1_extend_msg type 6, subtype 1, from 900)."""
    group = group_of(query.get("roomid", ""))
    if group is None:
        return {"error": "no such group"}
    usernames = [m["username"] for m in group["members"]]
    notify(usernames, body(EXTEND_MSG, type="6", subtype="1", id=group["roomid"], members="&&".join(usernames)))
    return {"sent": usernames}
