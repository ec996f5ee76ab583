"""Gateway stand-in: the organisation the login syncs (the user's enterprises, departments and members)."""
import json

import core
from core import fail, handler, now_ms, ok, store


def my_enterprises(req, mobile=None):
    user = store.user(mobile) if mobile else req.user
    return user, store.enterprises_of(user["username"]) if user else []


@handler("queryUserCorpInfo")
def corp_info(req):
    user, enterprises = my_enterprises(req, req.get("mobile"))
    return ok(corpList=[{"corpId": e["enter_code"], "corpName": e["enter_name"]} for e in enterprises], custCorpList=[])


# A user in no enterprise is in the default one (the app's enter code 9999), where he may register his own (auditStatus 2).
DEFAULT_ENTERPRISE = {"enterCode": "9999", "enterName": "个人用户", "isprimary": "1", "auth": "0", "auditStatus": "2",
                      "role": "0", "eip_role": "", "enterAlias": "个人用户", "enterEnname": ""}


@handler("m1_query_company_list")
def company_list(req):
    user, enterprises = my_enterprises(req, req.get("mobile"))
    roles = {m["enter_code"]: m["role"] for m in store.data["members"] if user and m["username"] == user["username"]}
    return ok(list=[{"enterCode": e["enter_code"], "enterName": e["enter_name"], "isprimary": "1" if i == 0 else "0",
                     "auth": "0", "auditStatus": "0", "role": roles[e["enter_code"]],
                     "eip_role": "eip_admin" if e.get("admin") == user["username"] else "",
                     "enterAlias": e["enter_alias"], "enterEnname": e["enter_enname"]}
                    for i, e in enumerate(enterprises)] or [DEFAULT_ENTERPRISE])


def record_key(line):
    return "|".join([line["type"], line["enter_code"], line.get("deptid") or line.get("empid", "")])


@handler("m1_contacts_update")
def contacts_update(req):
    """The organisation as a contacts file, one JSON line a record (0 enterprise, 1 department, 2 member).

    A full sync (lasttime 0) sends every record as an add; a later one sends what changed since the records this user
    was last sent: new ones as adds (a), changed ones as changes (m), gone ones as deletes (d)."""
    user = store.user(req.get("username"))
    if user is None:
        return fail("用户不存在")
    enterprises = store.enterprises_of(user["username"])
    if not enterprises:
        return fail("无企业", status="5")
    now = now_ms()
    since = int(req.get("lasttime") or "0")
    lines = []
    for e in enterprises:
        code = e["enter_code"]
        lines.append({"type": "0", "enter_code": code, "enter_name": e["enter_name"], "real_name": e["enter_name"],
                      "op": "a"})
        for d in store.data["departments"]:
            if d["enter_code"] == code:
                lines.append(dict(d, type="1", deptab="", op="a"))
        for m in store.data["members"]:
            if m["enter_code"] == code:
                u = store.user(m["username"])
                lines.append({"type": "2", "enter_code": code, "empid": m["empid"], "parentid": m["deptid"],
                              "name": u["name"], "sex": u.get("sex", ""), "position": m.get("position", ""),
                              "enterid": "", "mobile": u["mobile"], "email": u.get("email", ""),
                              "empseq": m.get("empseq", ""), "op": "a"})
    sent = store.data.setdefault("contacts_sent", {})
    before = sent.get(user["username"], {}) if since > 0 else {}
    now_sent = {record_key(line): line for line in lines}
    sent[user["username"]] = now_sent
    lines = [line if key not in before else dict(line, op="m") for key, line in now_sent.items() if before.get(key) != line]
    lines += [dict(line, op="d") for key, line in before.items() if key not in now_sent]
    if not lines:
        return ok(nowtime=str(now), sendnum="0", filesize="0", filedir="", secretKey="")
    data = "".join(json.dumps(line, ensure_ascii=False) + "\n" for line in lines).encode("utf-8")
    url = core.save_file("contacts-%s-%d.txt" % (user["username"], now), data)
    return ok(nowtime=str(now), sendnum=str(len(lines)), filesize=str(len(data)), filedir=url, secretKey="")


@handler("m1_query_enterprise_contacts")
def enterprise_contacts(req):
    """The members of the enterprise (enter_code) with their names and departments."""
    rows = []
    for m in store.data["members"]:
        if m["enter_code"] == req.get("enter_code"):
            u = store.user(m["username"])
            rows.append({"mobile": u["mobile"], "name": u["name"], "deptid": m["deptid"], "position": m["position"],
                         "enter_code": m["enter_code"]})
    return ok(list=rows)


@handler("m1_query_workbenches")
def workbenches(req):
    """One workbench per enterprise; users are its members."""
    e = [e for e in store.data["enterprises"] if e["enter_code"] == req.get("enter_code")]
    if not e:
        return ok(list=[], users=[])
    return ok(list=[{"workbenchId": e[0]["enter_code"], "workbenchName": e[0]["enter_alias"]}],
              users=workbench_users(req)["users"])


@handler("m1_query_workbench_users")
def workbench_users(req):
    code = req.get("workbenchId") or req.get("enter_code")
    return ok(users=[{"mobile": store.user(m["username"])["mobile"], "name": store.user(m["username"])["name"]}
                     for m in store.data["members"] if m["enter_code"] == code])
