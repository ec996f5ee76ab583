"""Gateway stand-in: conferences as the app's conference server keeps them (ConfService's m1_conf_* requests), and
instant meetings, the phone meetings of the meeting server (MeetingApi's cnf_* requests).

A conference (store "conferences"; live ones only, they end with the server) is a room: roomid (a group's id for a
group's conference, a user's number for a conference with that user), name, meetingId, owner, video, members (who are
in it now) and invites {username: {bizId, state: "" open, "1" accepted, "2" declined}}. Whoever opens a room that has
no conference starts one, and the room's other people are invited: each gets a 000 message type 178 from 900 (the
server's invite), which they answer with m1_conf_invite_reply. Everyone of the room gets its state (members, who is
in) as an m1_extend_msg type 22 from 900 whenever it changes; the last one to leave ends it.

An instant meeting (store "meetings", live ones only) is confid, host, started (ms) and members [{mobile, role "1" for
the host, state}]; its people get an m1_extend_msg type 40 from 900 when it starts (subtype 1), when someone is added
(2) and when it ends (10). Each user's meeting time (seed conf_plans: minutes) goes down by the minutes of the meetings
the user hosted.

http://check.server.example is the server the network check (NetCheckActivity) reaches: it answers 200. The network
check, which nothing in the app opens, is a native app of the app centre (seed/apps_netcheck.json), added here.
"""
import base64
import json

import core
from core import add_native_apps, handler, host, ok, store

EXTEND_MSG = "m1_extend_msg@@@ralreno-oncon@@@v1.0"

store.data["conferences"] = []
store.data["meetings"] = []
add_native_apps("apps_netcheck")


def msg000(obj):
    """A 000 message body, JSON[[ base64(snappy block) ]]; the block holds the JSON as literals (not compressed)."""
    raw = json.dumps(obj, ensure_ascii=False).encode("utf-8")
    block = bytearray()
    n = len(raw)
    while n >= 0x80:
        block.append(n & 0x7f | 0x80)
        n >>= 7
    block.append(n)
    for i in range(0, len(raw), 65536):
        chunk = raw[i:i + 65536]
        size = len(chunk) - 1
        if size < 60:
            block.append(size << 2)
        else:
            width = (size.bit_length() + 7) // 8
            block.append((59 + width) << 2)
            block += size.to_bytes(width, "little")
        block += chunk
    return "JSON[[" + base64.b64encode(bytes(block)).decode() + "]]"


def notify(usernames, body):
    for username in usernames:
        core.send_xmpp("900", username, body)


def find(roomid):
    return next((c for c in store.data["conferences"] if c["roomid"] == roomid), None)


def group_of(roomid):
    return next((g for g in store.data.get("groups", []) if g["roomid"] == roomid), None)


def by_biz(biz_id):
    for conf in store.data["conferences"]:
        for username, invite in conf["invites"].items():
            if invite["bizId"] == biz_id:
                return conf, username, invite
    return None, None, None


def people(conf):
    """Everyone of the room: the owner, who is in it, and the invited who have not declined."""
    names = [conf["owner"]] + conf["members"]
    names += [u for u, i in conf["invites"].items() if i["state"] != "2"]
    return list(dict.fromkeys(names))


def info(conf):
    owner = store.user(conf["owner"])
    return {"confId": conf["roomid"], "confNo": conf["roomid"], "confName": conf["name"], "title": conf["name"],
            "groupId": conf["roomid"] if group_of(conf["roomid"]) else "", "meetingId": conf["meetingId"],
            "liveMode": "1" if conf["video"] else "2", "raiseHand": "0", "confStartTime": str(conf["created"]),
            "confCreatorName": owner["name"] if owner else conf["owner"]}


def member_list(usernames, conf):
    return base64.b64encode(json.dumps([{"mobile": u, "CRPUuserRole": "2" if u in conf["members"] else "0",
                                         "MicState": "1"} for u in usernames]).encode()).decode()


def state_notice(conf, left=()):
    """Type 22: the room's people and who is in (memListType 0); those who left or declined (memListType -1)."""
    online = len(conf["members"])
    counts = "|||confno=%s|||opt=1|||count=%d|||onlineCount=%d|||offlineCount=%d" % (
        conf["roomid"], online, online, len(people(conf)) - online)
    to = people(conf) + [u for u in left if u not in people(conf)]
    if left:
        notify(to, EXTEND_MSG + "|||type=22" + counts + "|||memListType=-1|||memList=" + member_list(left, conf))
    notify(to, EXTEND_MSG + "|||type=22" + counts + "|||memListType=0|||memList=" + member_list(people(conf), conf))


def invite(conf, usernames, caller):
    """The server's invite (000 type 178, from 900) to each who is not in the room yet."""
    for username in usernames:
        if username in conf["members"] or store.user(username) is None:
            continue
        biz_id = core.new_id()
        conf["invites"][username] = {"bizId": biz_id, "state": ""}
        now = str(core.now_ms())
        notify([username], msg000({"type": "178", "position": "dialogbox", "confId": conf["roomid"],
                                   "meetingId": conf["meetingId"], "caller": caller, "optime": now, "expire": now,
                                   "bizId": biz_id, "opType": "invite"}))


def leave(conf, username):
    if username not in conf["members"]:
        return
    conf["members"].remove(username)
    if conf["members"]:
        state_notice(conf, left=[username])
        return
    # the last one left: the conference ends for everyone of the room
    store.data["conferences"].remove(conf)
    body = EXTEND_MSG + "|||type=22|||confno=%s|||opt=1|||count=0" % conf["roomid"]
    notify(people(conf), body)


@handler("m1_conf_user_live_mode")
def live_mode(req):
    """Opens the room roomId for the user: the conference in it, or a new one that invites the room's people."""
    me = req.user["username"]
    roomid = req.get("roomId")
    conf = find(roomid)
    if conf is None:
        group = group_of(roomid)
        if group is None and store.user(roomid) is None:
            return core.fail("会议不存在", status="2")
        conf = {"roomid": roomid, "name": group["name"] if group else req.get("callerName") or roomid,
                "meetingId": core.new_id(), "owner": me, "video": req.get("isVideo") == "1", "members": [me],
                "invites": {}, "created": core.now_ms()}
        store.data["conferences"].append(conf)
        invite(conf, [m["username"] for m in group["members"]] if group else [roomid], me)
    elif me not in conf["members"]:
        conf["members"].append(me)
    if me in conf["invites"]:
        conf["invites"][me]["state"] = "1"
    state_notice(conf)
    return ok(data=info(conf))


@handler("m1_conf_invite_state")
def invite_state(req):
    """An invite that no conference going on holds (its conference ended) is closed: declined, meeting over."""
    conf, _, found = by_biz(req.get("bizId"))
    if conf is None:
        return ok(data={"inviteState": "2", "meetingState": "2"})
    return ok(data={"inviteState": found["state"], "meetingState": "1"})


@handler("m1_conf_invite_reply")
def invite_reply(req):
    """Accepted ("1") or not: the invitee then tells the caller (action SEND_MSG, a 179 message)."""
    conf, username, found = by_biz(req.get("bizId"))
    if conf is None:
        return ok(data={"action": ""})
    if req.get("accept") == "1":
        found["state"] = "1"
    else:
        found["state"] = "2"
        state_notice(conf, left=[username])
    return ok(data={"action": "SEND_MSG"})


@handler("m1_conf_member_op")
def member_op(req):
    """opType add: the members (comma-separated numbers) are invited into the conference."""
    conf = find(req.get("accountId"))
    if conf is None:
        return core.fail("会议不存在", status="2")
    if req.get("opType") == "add":
        invite(conf, [m for m in str(req.get("members")).split(",") if m], req.user["username"])
        state_notice(conf)
    return ok()


@handler("m1_conf_call_close")
def call_close(req):
    """The caller's call in progress ends: the caller leaves the conference (callType 2) named by confPass."""
    conf = find(req.get("confPass") or req.get("target"))
    if conf is not None:
        leave(conf, req.get("caller") or req.user["username"])
    return ok()


@handler("m1_conf_list")
def conf_list(req):
    """The conferences going on in the user's rooms."""
    me = req.user["username"]
    return ok(data=[info(c) for c in store.data["conferences"] if me in people(c)])


def meeting_json(meeting):
    return {"confid": meeting["confid"], "starttime": core.now_text("%Y-%m-%d %H:%M", meeting["started"]),
            "duration": str((core.now_ms() - meeting["started"]) // 1000), "members": meeting["members"]}


def meeting_notice(meeting, subtype, usernames):
    """Type 40 to the meeting's people: subtype 1 started, 2 the users joined, 10 ended."""
    for username in usernames or [""]:
        body = EXTEND_MSG + "|||type=40|||subtype=%s|||confid=%s|||username=%s|||optime=%d" % (
            subtype, meeting["confid"], username, core.now_ms())
        notify([m["mobile"] for m in meeting["members"]], body)


def meeting_of(req):
    return next((m for m in store.data["meetings"] if m["confid"] == req.get("confid")), None)


def members_of(value):
    return [m for m in (value if isinstance(value, list) else str(value).split(",")) if m]


@handler("cnf_query_meetings")
def query_meetings(req):
    me = req.user["username"]
    return ok(meetings=[meeting_json(m) for m in store.data["meetings"]
                        if any(x["mobile"] == me for x in m["members"])])


@handler("cnf_query_surplus_time")
def surplus_time(req):
    me = req.user["username"]
    used = sum(core.now_ms() - m["started"] for m in store.data["meetings"] if m["host"] == me) // 60000
    used += store.data["conf_plans"].get("used", {}).get(me, 0)
    return ok(surplus_time="剩余%d分钟" % max(store.data["conf_plans"]["minutes"] - used, 0))


@handler("cnf_query_meeting")
def query_meeting(req):
    meeting = meeting_of(req)
    if meeting is None:
        return core.fail("会议不存在", status="2")
    return ok(**meeting_json(meeting))


@handler("cnf_create_meeting")
def create_meeting(req):
    me = req.user["username"]
    meeting = {"confid": core.new_id()[:10], "host": me, "started": core.now_ms(),
               "members": [{"mobile": me, "role": "1", "state": "1"}]}
    meeting["members"] += [{"mobile": m, "role": "0", "state": "0"} for m in members_of(req.get("members")) if m != me]
    store.data["meetings"].append(meeting)
    meeting_notice(meeting, "1", [])
    return ok(meeting=meeting_json(meeting))


@handler("cnf_add_members")
def add_members(req):
    meeting = meeting_of(req)
    if meeting is None:
        return core.fail("会议不存在", status="2")
    added = [m for m in members_of(req.get("members")) if all(x["mobile"] != m for x in meeting["members"])]
    meeting["members"] += [{"mobile": m, "role": "0", "state": "0"} for m in added]
    meeting_notice(meeting, "2", added)
    return ok()


@handler("cnf_end_meeting")
def end_meeting(req):
    """Only the host ends the meeting; the minutes it took are counted against the host's time."""
    meeting = meeting_of(req)
    if meeting is None or meeting["host"] != req.user["username"]:
        return core.fail("只有主持人可以结束会议", status="2")
    store.data["meetings"].remove(meeting)
    used = store.data["conf_plans"].setdefault("used", {})
    used[meeting["host"]] = used.get(meeting["host"], 0) + (core.now_ms() - meeting["started"]) // 60000
    meeting_notice(meeting, "10", [meeting["host"]])
    return ok()


@host("check.server.example")
def check_server(req):
    return 200, "ok", "text/plain"
