"""Gateway stand-in: login, logout and the requests the login and its first syncs send."""
from core import DOWNLOAD_URL, fail, handler, new_id, now_ms, ok, store


def session_reply(user):
    """A new session for user: sessionId (sent back on each request) and sessionToken (the XMPP password)."""
    sid, token = new_id(), new_id()
    store.data["sessions"][sid] = {"username": user["username"], "sessionToken": token, "time": now_ms()}
    return ok(sessionId=sid, username=user["username"], im_username=user["username"], im_pwd="",
              onconUUID=user["uuid"], sip_username=user["username"], sip_pwd="", mobile=user["mobile"],
              nickname=user["name"], labels="", sessionToken=token)


@handler("m1_contact_login")
def login(req):
    user = store.user(req.get("username"))
    if user is None:
        return fail("账号不存在")
    if req.get("password") != user["password"]:
        return fail("账号或密码错误", status="5")
    return session_reply(user)


@handler("m1_contact_logout")
def logout(req):
    """Ends the sessions of the user named by onconUUID: their XMPP passwords stop being valid."""
    for sid, s in list(store.data["sessions"].items()):
        if store.user(s["username"])["uuid"] == req.get("onconUUID"):
            del store.data["sessions"][sid]
    return ok()


@handler("m1_check_mobile_verified")
def check_mobile_verified(req):
    user = store.user(req.get("mobile"))
    return ok(verified="1" if user and user.get("verified") else "0") if user else fail("号码未注册")


def merged(prefix):
    """The settings of every seed kind whose name starts with prefix (each area adds its keys in its own file)."""
    config = {}
    for kind, values in store.data.items():
        if kind.startswith(prefix):
            config.update(values)
    return config


@handler("m1_query_not_common_app", "m1_query_server_config")
def server_config(req):
    return ok(config=merged("server_config"))


@handler("m1_query_platform_config")
def platform_config(req):
    return ok(config=merged("platform_config"))


@handler("get_server_time")
def server_time(req):
    return ok(time=now_ms())


@handler("m1_query_contact_photo")
def contact_photo(req):
    user = store.user(req.get("username"))
    if user is None:
        return fail("用户不存在")
    photo = user.get("photo")
    return ok(imglist=[{"photo_content": DOWNLOAD_URL + photo, "sizetype": size} for size in ("1", "2")] if photo else [])


@handler("m1_query_homepage_show")
def homepage_show(req):
    return ok(isShow=store.data["settings"]["homepage_show"], url=store.data["settings"]["homepage_url"])


@handler("m1_query_loading_bg")
def loading_bg(req):
    return ok(list=store.data["settings"]["loading_bg"])


@handler("m1_query_loading_bg_url")
def loading_bg_url(req):
    bgs = store.data["settings"]["loading_bg"]
    return ok(url=bgs[0]["url"] if bgs else "")


@handler("m1_match_friends")
def match_friends(req):
    """Which of the given numbers belong to users here."""
    mobiles = req.get("mobiles", [])
    return ok(list=[{"mobile": u["mobile"], "username": u["username"], "nickname": u["name"]}
                    for u in store.data["users"] if u["mobile"] in mobiles],
              userlist=[u["mobile"] for u in store.data["users"] if u["mobile"] in mobiles])


@handler("pubaccount_list")
def pubaccount_list(req):
    """The public accounts the user follows."""
    name = req.user["username"] if req.user else ""
    return ok(list=[a for a in store.data.get("pubaccounts", []) if name in a.get("followers", [])])


@handler("query_my_roles")
def my_roles(req):
    user = store.user(req.get("username"))
    return ok(list=[{"enter_code": m["enter_code"], "role": m["role"]} for m in store.data["members"]
                    if user and m["username"] == user["username"]])


@handler("m1_login_dev_report")
def login_dev_report(req):
    """Records the device the user logged in on."""
    store.data.setdefault("devices", {})[req.get("username")] = {"res": req.get("res"), "time": now_ms()}
    return ok(data={})
