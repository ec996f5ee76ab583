"""Gateway stand-in: what one-to-one chats ask of the server (the names their rows show)."""
from core import fail, handler, now_ms, ok, store


@handler("m1_get_nickname")
def nickname(req):
    """The name of the user with this mobile, and the enterprise he is first a member of."""
    user = store.user(req.get("mobile"))
    if user is None:
        return fail("用户不存在")
    enterprises = store.enterprises_of(user["username"])
    e = enterprises[0] if enterprises else {}
    return ok(name=user["name"], enterCode=e.get("enter_code", ""), enterName=e.get("enter_name", ""),
              enterAbbreviation=e.get("enter_alias", ""), updTime=str(now_ms()))
