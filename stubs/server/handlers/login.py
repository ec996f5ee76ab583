"""Gateway stand-in: login, logout and the requests the login and its first syncs send."""
from core import fail, handler, new_id, now_ms, ok, store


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


@handler("m1_query_not_common_app")
def not_common_app(req):
    return ok(config=store.data["server_config"])


@handler("m1_query_server_config")
def server_config(req):
    return ok(config=store.data["server_config"])


@handler("m1_query_platform_config")
def platform_config(req):
    config = {}
    for kind, values in store.data.items():
        if kind.startswith("platform_config"):
            config.update(values)
    return ok(config=config)


@handler("get_server_time")
def server_time(req):
    return ok(time=now_ms())
