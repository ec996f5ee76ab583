"""Gateway stand-in: the app lists, groups and classes the login syncs, from the store's apps."""
from core import handler, ok, store


def apps_for(req, enter_code=None):
    """Apps open to everyone, or to the enterprise named (default: the user's enterprises)."""
    codes = [enter_code] if enter_code else [e["enter_code"] for e in store.enterprises_of(req.user["username"])] \
        if req.user else []
    return [a for a in store.data["apps"] if not a.get("enter_code") or a["enter_code"] in codes]


@handler("m1_query_app_list", "m1_query_im_app_list")
def app_list(req):
    return ok(list=apps_for(req) + (store.data["chat_funcs"] if req.name == "m1_query_im_app_list" else []))


@handler("m1_query_app_groups")
def app_groups(req):
    """Apps grouped by their group name, for the user's domain (enterprise)."""
    groups = {}
    for a in apps_for(req, req.get("userDomain") or None):
        groups.setdefault(a.get("group", ""), []).append(a)
    return ok(list=[{"groupName": name, "apps": apps} for name, apps in groups.items()])


@handler("m1_query_app_classes", "m1_app_class_list")
def app_classes(req):
    classes = sorted({a.get("class", "") for a in store.data["apps"]} - {""})
    return ok(list=[{"classId": str(i + 1), "className": c} for i, c in enumerate(classes)])


@handler("m1_query_app_ads")
def app_ads(req):
    return ok(list=store.data.get("app_ads", []))


@handler("m1_query_app_permission")
def app_permission(req):
    """Whether this package may be used in the enterprise: members of it may."""
    member = req.user and any(m["username"] == req.user["username"] and m["enter_code"] == req.get("enter_code")
                              for m in store.data["members"])
    return ok(permissioned="1" if member else "0")
