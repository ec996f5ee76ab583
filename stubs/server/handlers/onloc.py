"""Gateway stand-in: the field-work (onloc) service. The app POSTs JSON {method, mobile, imei, ...} to the address
the server config gives as HTTP_ADDRESS (seed/server_config_onloc.json, request name "onloc"); replies are {status, message, data},
status "1" success. Accounts, tasks (missions) with their feedbacks (visits, fees), customers, the customer template,
the location rule and the reported positions are in store.data["onloc"] (seed/onloc.json).
"""

import core
from core import handler, now_text, store

METHODS = {}


def method(*names):
    def wrap(fn):
        for name in names:
            METHODS[name] = fn
        return fn
    return wrap


def reply(status="1", message="", data=None):
    return {"status": status, "message": message, "data": data}


def data():
    return store.data["onloc"]


def next_id(items, key="id"):
    return max([int(i.get(key) or 0) for i in items] + [0]) + 1


def is_member(mobile):
    user = store.user(mobile)
    return user is not None and bool(store.enterprises_of(user["username"]))


@handler("onloc")
def onloc(req):
    fn = METHODS.get(req.get("method"))
    if fn is None:
        return reply("2", "不支持的请求: " + req.get("method"))
    return fn(req, req.get("mobile"))


@method("mobileStateGet")
def mobile_state(req, mobile):
    account = data()["accounts"].get(mobile)
    if account is None:
        return reply("3") if is_member(mobile) else reply("2", "您还没有开通易位业务，请联系管理员")
    welcome(account, mobile, req.get("imei"))
    return reply("1")


@method("mobileOpenAccount")
def open_account(req, mobile):
    if not is_member(mobile):
        return reply("2", "您还没有开通易位业务，请联系管理员")
    account = data()["accounts"].setdefault(mobile, {"devices": [], "time": core.now_ms()})
    welcome(account, mobile, req.get("devId"))
    return reply("1")


def welcome(account, mobile, device):
    """A phone of the account seen for the first time gets the location rule and is asked for its position
    (push TLVs 1001 and 1003)."""
    if device not in account["devices"]:
        account["devices"].append(device)
        push(mobile, device, "1001", "1003")


@method("authenUser")
def authen(req, mobile):
    return reply("1") if mobile in data()["accounts"] else reply("2", "您还没有开通易位业务，请联系管理员")


def mine(mobile):
    return [m for m in data()["missions"] if m["owner"] == mobile]


def shown(mission):
    return {k: v for k, v in mission.items() if k != "owner"}


@method("missionActiveGet")
def missions(req, mobile):
    return reply(data=[shown(m) for m in mine(mobile)])


@method("missionViewGet")
def mission_view(req, mobile):
    for m in mine(mobile):
        if m["id"] == req.get("taskId") or m["number"] == req.get("taskNumber"):
            return reply(data=shown(m))
    return reply("2", "任务不存在")


@method("missionFeedbackPost")
def feedback(req, mobile):
    """A feedback on a task (taskId); a customer visit (type 2) with no task stands as a visit of its own in the list."""
    if int(req.get("type") or 0) == 2 and not req.get("custName"):
        return reply("2", "请填写客户名称")
    all_feedbacks = [f for m in data()["missions"] for f in m["feedbacks"]]
    fb = {"id": next_id(all_feedbacks), "type": int(req.get("type") or 0), "custName": req.get("custName"),
          "custPost": req.get("custPost"), "ack_content": req.get("ack_content"), "ack_time": now_text(),
          "ack_stautus": "1" if int(req.get("type") or 0) != 2 else "", "picaPath": ""}
    target = [m for m in mine(mobile) if req.get("taskId") and m["id"] == req.get("taskId")]
    if target:
        target[0]["feedbacks"].append(fb)
    else:
        mid = next_id(data()["missions"])
        data()["missions"].append({"id": mid, "number": "V%05d" % mid, "owner": mobile, "title": fb["custName"],
                                   "time": fb["ack_time"], "content": fb["ack_content"],
                                   "attrs": [{"name": "客户名称", "value": fb["custName"]},
                                             {"name": "客户职务", "value": fb["custPost"]},
                                             {"name": "拜访记录", "value": fb["ack_content"]}],
                                   "custs": [], "feedbacks": [fb]})
    return reply()


@method("customerInfoGetById")
def customer(req, mobile):
    for c in data()["customers"]:
        if c["custId"] == req.get("custId") or c["custNumber"] == req.get("custNumber"):
            return reply(data=c)
    return reply("2", "客户不存在")


@method("customerInfoPost")
def customer_post(req, mobile):
    attrs = req.get("attrs", [])
    if not any(a.get("name") == "客户名称" and a.get("value") for a in attrs):
        return reply("2", "请填写客户名称")
    for c in data()["customers"]:
        if req.get("custId") and c["custId"] == req.get("custId"):
            c["attrs"] = attrs
            return reply(data=c)
    cid = next_id(data()["customers"], "custId")
    c = {"custId": cid, "custNumber": "C%05d" % cid, "attrs": attrs}
    data()["customers"].append(c)
    return reply(data=c)


@method("getCustomerTemplate", "getProductGroup", "getProductDirectorTemplate")
def template(req, mobile):
    """Templates and lists kept as they are (the customer template, the product groups and their template)."""
    key = {"getCustomerTemplate": "customer_template"}.get(req.get("method"), req.get("method"))
    return reply(data=data().get(key, []))


@method("getLocationRule")
def location_rule(req, mobile):
    return reply(data=data()["location_rule"]) if mobile in data()["accounts"] else reply("2", "无定位规则")


@method("uploadLocation")
def upload_location(req, mobile):
    """A position the phone reports; kept for the trace of that day."""
    ms = int(req.get("time") or core.now_ms())
    lat, lng = float(req.get("latitude")), float(req.get("longitude"))
    data()["positions"].append({"mobile": mobile, "date": now_text("%Y%m%d", ms),
                                "locationTime": now_text("%H:%M:%S", ms), "locationType": "1", "positionType": "1",
                                "errorDesc": "", "poiName": "", "formattedAddress": "%.6f,%.6f" % (lat, lng),
                                "stayMinute": "0", "latitude": lat, "longitude": lng})
    return reply()


@method("positionDetailLogQuery")
def position_log(req, mobile):
    """The positions of empMobileNo on date (yyyyMMdd): all of them (type 1), or those with an error (type 2).
    Refused, as the service's other queries are, to a phone that has no field-work account."""
    if mobile not in data()["accounts"]:
        return reply("2", "您还没有开通易位业务，请联系管理员")
    rows = [{k: v for k, v in p.items() if k not in ("mobile", "date")} for p in data()["positions"]
            if p["mobile"] == req.get("empMobileNo") and p["date"] == req.get("date")
            and (req.get("queryType") != "2" or p["errorDesc"])]
    return reply(data=rows)


@method("uploadMobileStatus")
def mobile_status(req, mobile):
    return reply()


def push(mobile, device, *tags):
    """A broadcast push (message type 13) carrying a command 0003 with one TLV per tag, sent as a chat from the
    field-work service's account (the system senders 900/901 take management messages only)."""
    tlv = "".join("%s%04d" % (tag, 0) for tag in tags)
    device = (device or "")[-20:]
    code = "0003" + "%010d" % (core.now_ms() % 10 ** 10) + "01" + "%04d" % len(device) + device.rjust(20) + tlv
    code = "%04d" % (len(code.encode("gbk")) + 4) + code
    body = "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=13|||codeid=" + code + "|||text=易位通知"
    user = store.user(mobile)
    try:
        core.send_xmpp("onloc", user["username"], body)
    except Exception:
        pass

