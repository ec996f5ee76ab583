"""Gateway stand-in: contacts - the user's friends (top contacts), blacklist, current enterprise, staff and user details.

Friends are store.data["friends"] rows {username, friend, id, remark}; the blacklist is store.data["contacts_blacklist"]
rows {username, mobile} (seed/contacts_blacklist.json), the numbers blocked from a person's settings (the relation
requests circle_add_relation / circle_cancel_relation / circle_get_relation); the enterprise a user works in is
store.data["current_enterprise"][username].
The team pages of contacts.corp.example that a user in no team opens (我是管理员, 我是员工, 邀请码) are served here.
"""
import html

from core import fail, handler, host, new_id, ok, store


def me(req):
    return req.user["username"] if req.user else ""


def my_friends(req):
    rows = [f for f in store.data["friends"] if f["username"] == me(req)]
    for f in rows:
        f.setdefault("id", new_id())
    return rows


def friend_row(f):
    """A friend without a remark of their own goes by their name, as one added from their page does."""
    user = store.user(f["friend"])
    return {"id": f["id"], "mobile": f["friend"], "remark": f.get("remark") or (user["name"] if user else "")}


@handler("m1_friend_list")
def friend_list(req):
    return ok(list=[friend_row(f) for f in my_friends(req)])


@handler("m1_friend_query")
def friend_query(req):
    """The friends whose number, remark or name holds the keyword."""
    key = req.get("keyword")
    found = []
    for f in my_friends(req):
        user = store.user(f["friend"])
        if key in f["friend"] or key in f.get("remark", "") or user and key in user["name"]:
            found.append(friend_row(f))
    return ok(list=found)


@handler("m1_friend_add")
def friend_add(req):
    mobile = req.get("mobile")
    if not mobile:
        return fail("号码为空")
    if mobile == me(req):
        return fail("不能添加自己为好友")
    if any(f["friend"] == mobile for f in my_friends(req)):
        return fail("已是好友")
    row = {"username": me(req), "friend": mobile, "id": new_id(), "remark": req.get("remark")}
    store.data["friends"].append(row)
    return ok(primarykey=row["id"])


def find_friend(req):
    return next((f for f in my_friends(req) if f["id"] == req.get("id")), None)


@handler("m1_friend_delete")
def friend_delete(req):
    row = find_friend(req)
    if row is None:
        return fail("好友不存在")
    store.data["friends"].remove(row)
    return ok()


@handler("m1_friend_remark")
def friend_remark(req):
    row = find_friend(req)
    if row is None:
        return fail("好友不存在")
    row["remark"] = req.get("remark")
    return ok()


@handler("m1_black_list")
def black_list(req):
    """The numbers the user has blocked."""
    return ok(list=[b["mobile"] for b in store.data["contacts_blacklist"] if b["username"] == me(req)])


def blocked(username, mobile):
    return next((b for b in store.data["contacts_blacklist"] if b["username"] == username and b["mobile"] == mobile), None)


@handler("circle_add_relation")
def block(req):
    """fromPhone blocks the numbers of toPhones (the friend settings' switch): they go on the blacklist."""
    user = store.user(req.get("fromPhone"))
    if user is None:
        return fail("用户不存在", response={"result": "1"})
    for mobile in req.get("toPhones") or [req.get("toPhone")]:
        if mobile and mobile != user["username"] and not blocked(user["username"], mobile):
            store.data["contacts_blacklist"].append({"username": user["username"], "mobile": mobile})
    return ok(response={"result": "0"})


@handler("circle_cancel_relation")
def unblock(req):
    user = store.user(req.get("fromPhone"))
    if user is None:
        return fail("用户不存在", response={"result": "1"})
    for mobile in req.get("toPhones") or [req.get("toPhone")]:
        row = blocked(user["username"], mobile)
        if row:
            store.data["contacts_blacklist"].remove(row)
    return ok(response={"result": "0"})


@handler("circle_get_relation")
def relation(req):
    """Whether phone has blocked toPhone: the number as the reply's object if so."""
    user = store.user(req.get("phone"))
    row = blocked(user["username"], req.get("toPhone")) if user else None
    return ok(response={"result": "0", "object": row["mobile"]} if row else {"result": "0"})


@handler("m1_change_enter")
def change_enter(req):
    """Makes enter_code the user's current enterprise; only one they belong to."""
    code = req.get("enter_code")
    if not any(e["enter_code"] == code for e in store.enterprises_of(me(req))):
        return fail("不是该企业的成员")
    store.data.setdefault("current_enterprise", {})[me(req)] = code
    return ok()


def member(mobile, code):
    user = store.user(mobile)
    return next((m for m in store.data["members"] if user and m["username"] == user["username"]
                 and m["enter_code"] == code), None), user


@handler("m1_query_staff_info")
def staff_info(req):
    """The member's staff fields in the enterprise: department and work number."""
    m, user = member(req.get("mobile"), req.get("enter_code"))
    if m is None:
        return fail("不是该企业的成员")
    dept = next((d["deptname"] for d in store.data["departments"]
                 if d["enter_code"] == m["enter_code"] and d["deptid"] == m["deptid"]), "")
    return ok(hideMobile=0, Im=1, voip=1, phone=1,
              list=[{"filedTitle": "部门", "filedValue": dept, "filedtype": "1"},
                    {"filedTitle": "工号", "filedValue": m["empid"], "filedtype": "1"}])


@handler("m1_query_user_detail")
def user_detail(req):
    """A user's name and the enterprise (enter_code, else their first one) they are seen in."""
    user = store.user(req.get("id"))
    if user is None:
        return fail("用户不存在", status="2")
    enterprises = store.enterprises_of(user["username"])
    e = next((e for e in enterprises if e["enter_code"] == req.get("enter_code")), enterprises[0] if enterprises else {})
    return ok(mobile=user["mobile"], userRealName=user["name"], userAuthState="1" if user.get("verified") else "0",
              userAuthLevel="", enterName=e.get("enter_name", ""), enterCode=e.get("enter_code", ""),
              enterAbbreviation=e.get("enter_alias", ""), enterAuthState="1" if e else "0", enterAuthLevel="",
              enterHomepage="")


@handler("m1_query_hide_nodes")
def hide_nodes(req):
    """No department or member is hidden from anyone here."""
    return ok(hideNodes={})


# ---- the team pages a user in no team opens from the app tab's prompt: each tells him the way in

TEAM_PAGES = {
    "/group/pages/noEnter/admin.html": ("创建团队", "在「应用商店」点上方的企业名称，再点「注册」，填写企业名称、管理密码并上传营业执照，"
                                                 "注册企业后即可邀请同事加入。"),
    "/group/pages/noEnter/employee.html": ("加入团队", "请所在团队的管理员把你的手机号加入企业通讯录，重新进入应用即可看到所在团队。"),
    "/group/pages/inviteCode/inviteCode.html": ("邀请码", "邀请码由团队管理员发出，请凭邀请码联系管理员把你的手机号加入企业通讯录。"),
}


@host("contacts.corp.example")
def team_page(req):
    page = TEAM_PAGES.get(req.name)
    if page is None:
        return 404, "", "text/plain"
    title, text = (html.escape(t) for t in page)
    return 200, ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title></head><body><h3>%s</h3><p>%s</p>"
                 "</body></html>" % (title, title, text)), "text/html;charset=UTF-8"
