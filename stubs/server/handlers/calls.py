"""Gateway stand-in: what the app asks before a call (who is a registered user, whether the caller is already
in a call or conference)."""
from core import handler, ok, store


@handler("m1_query_register_users")
def register_users(req):
    """The numbers among mobiles that belong to users of the app."""
    mobiles = req.get("mobiles") or []
    return ok(userlist=[m for m in mobiles if store.user(m) is not None])


@handler("m1_conf_call_doing")
def call_doing(req):
    """The conference the caller is in (callType "2"), if any; no callType when the caller is free."""
    for conf in store.data.get("conferences", []):
        if req.get("caller") in conf.get("members", []):
            return ok(data={"callType": "2", "confPass": conf["roomid"], "target": conf["roomid"],
                            "targetName": conf.get("name", "")})
    return ok(data={})
