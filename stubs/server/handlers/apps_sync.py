"""Gateway stand-in: the app lists and classes the login syncs, from the store's apps (the app centre's groups and
permission: appcentre.py)."""
from core import handler, ok, store


def apps_for(req, enter_code=None):
    """Apps open to everyone, or to the enterprise named (default: the user's enterprises)."""
    codes = [enter_code] if enter_code else [e["enter_code"] for e in store.enterprises_of(req.user["username"])] \
        if req.user else []
    return [a for a in store.data["apps"] if not a.get("enter_code") or a["enter_code"] in codes]


@handler("m1_query_app_list", "m1_query_im_app_list")
def app_list(req):
    return ok(list=apps_for(req) + (store.data["chat_funcs"] if req.name == "m1_query_im_app_list" else []))


@handler("m1_query_app_classes", "m1_app_class_list")
def app_classes(req):
    classes = sorted({a.get("class", "") for a in store.data["apps"]} - {""})
    return ok(list=[{"classId": str(i + 1), "className": c} for i, c in enumerate(classes)])


@handler("m1_query_app_ads")
def app_ads(req):
    return ok(list=store.data.get("app_ads", []))
