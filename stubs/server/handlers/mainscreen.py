"""Gateway stand-in: what the main screen's tabs ask of the gateway (the Me tab's entries)."""
from core import handler, ok, store

# The Me tab's entries as the server lists them: groups of entries, each shown by its app_load_url.
MORE_APPS = [
    {"groupDatas": [
        {"app_type": "onconme", "app_name": "我的收藏", "app_load_url": "oncon/me/myfavorites"},
        {"app_type": "onconme", "app_name": "我的红包", "app_load_url": "oncon/me/luckypacket"},
        {"app_type": "onconme", "app_name": "同事圈", "app_load_url": "oncon/me/friendcircle"},
        {"app_type": "onconme", "app_name": "切换行业", "app_load_url": "oncon/me/switchIndustry"},
    ]},
    {"groupDatas": [
        {"app_type": "onconme", "app_name": "设置", "app_load_url": "oncon/me/settings"},
    ]},
]


@handler("m1_query_more_apps")
def more_apps(req):
    """The Me tab's entry groups (store kind more_apps, the list above until the run changes it)."""
    return ok(list=store.data.setdefault("more_apps", MORE_APPS))
