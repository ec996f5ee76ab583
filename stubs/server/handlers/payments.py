"""Stand-in for the pay server, a billing service that is not rebuilt: the coupon (lucky packet) platform's requests on
the gateway and the wallet's pay API (https://payapi.corp.example/pay/hczj/fun/v1.0, the request named by "type").

Nobody here has a wallet: a transfer is refused for want of balance, a wallet's status is "not opened", and so the
app's own refusal paths run. A wallet is a record {balance, password, realName, bankName, bankCardNo} under
store.data["wallets"][username]; this file never makes one. Only a test writes one, with code among the tests
(src/test/resources/local-servers/handlers/test_store.py, which the tests' harness alone loads).

A packet is an order until its transfer is paid; the paid transfer's reply, signed back by the app
(plat_impl_res_signcheck), sends the packet's notice from the sender to the chat through XMPP and gives it to the sender.
"""
import base64
import json
import random
from decimal import Decimal, ROUND_DOWN

from core import XMPP_DOMAIN, fail, handler, host, new_id, now_ms, now_text, ok, send_xmpp, store

JSON_TYPE = "application/json;charset=UTF-8"
DAY_MS = 24 * 3600 * 1000


def coupons():
    return store.data.setdefault("coupons", {})


def wallet(username):
    return store.data.get("wallets", {}).get(username)


def user_of(req):
    """The coupon platform's requests name their user (oncon_userid) rather than a session."""
    return req.user or store.user(req.get("oncon_userid"))


def money(value):
    return Decimal(str(value or "0")).quantize(Decimal("0.01"), ROUND_DOWN)


def shanghai_time(ms):
    """A time as the app reads it (yyyy-MM-dd HH:mm:ss on the device's clock, GMT+8)."""
    return now_text(ms=ms)


# ---- the coupon platform (gateway requests)

@handler("creat_oncon_order", "creat_oncon_order_test")
def create_order(req):
    """A packet's order: nothing is paid yet; the coupon id and order number come back."""
    info = req.get("oncon_bizinfo", {})
    total, count = money(req.get("total_amount")), int(info.get("total_num") or "0")
    recv, user = info.get("ntfy_recv", {}), user_of(req)
    if user is None:
        return fail("请先登录")
    if total <= 0 or count < 1 or total < money("0.01") * count:
        return fail("红包金额或个数有误")
    if not recv.get("to_id"):
        return fail("缺少红包接收方")
    coupon = {"couponid": new_id(), "order_no": new_id(), "sender": user["username"], "paid": False,
              "plat_code": req.get("plat_code"), "coupon_type": info.get("coupon_type", ""),
              "amt_type": info.get("amt_type", ""), "total_amount": str(total), "total_num": str(count),
              "coupon_recv": [r for r in str(info.get("coupon_recv") or "").split(",") if r],
              "to_type": recv.get("to_type", "0"), "to_id": recv["to_id"], "title": info.get("title", ""),
              "wishing": info.get("wishing", ""), "send_time": now_ms(), "payto": []}
    coupons()[coupon["couponid"]] = coupon
    return ok(order_info={"request_no": new_id(), "order_no": coupon["order_no"], "token": ""},
              biz_res={"couponid": coupon["couponid"]})


@handler("plat_impl_res_signcheck", "plat_impl_res_signcheck_test")
def sign_check(req):
    """Checks the pay API's reply that the app hands back: a packet whose transfer the pay API made is sent."""
    coupon = coupons().get(req.get("oncon_bizinfo", {}).get("couponid", ""))
    try:
        paid = json.loads(base64.b64decode(req.get("plat_impl_res")).decode("utf-8"))
    except ValueError:
        paid = {}
    if coupon is None or not coupon["paid"] or paid.get("payNo") != coupon.get("pay_no"):
        return fail("支付结果验签失败")
    if "notice" not in coupon:
        coupon["notice"] = send_notice(coupon)
    return ok(signcheck="0", biz_res={"couponsend_ntfymsg": [coupon["notice"]]})


def notice(keys):
    return "m1_extend_msg@@@ralreno-oncon@@@v1.0" + "".join("|||%s=%s" % kv for kv in keys)


def members(coupon):
    """Who is in the chat the packet was sent in."""
    if coupon["to_type"] != "1":
        return [coupon["sender"], coupon["to_id"]]
    room = next((g for g in store.data.get("groups", []) if g["roomid"] == coupon["to_id"]), {})
    return [m["username"] for m in room.get("members", [])]


def send_notice(coupon):
    """The packet's message (type 1001, subtype 9), from the system sender 900 to the chat's other members; the
    sender's own copy is the one returned."""
    sender = coupon["sender"]
    body = notice([("type", "1001"), ("subtype", "9"), ("couponid", coupon["couponid"]),
                   ("coupon_type", coupon["coupon_type"]), ("coupon_sender", sender),
                   ("coupon_amount", coupon["total_amount"]), ("coupon_recv", ",".join(coupon["coupon_recv"])),
                   ("coupon_status", "0"), ("title", coupon["title"]), ("wishing", coupon["wishing"]),
                   ("expire_time", shanghai_time(coupon["send_time"] + DAY_MS)), ("plat_code", coupon["plat_code"]),
                   ("ntfy_sender", sender), ("ntfy_sender_type", "0"), ("ntfy_recv", coupon["to_id"]),
                   ("ntfy_recv_type", coupon["to_type"])])
    msg_id = new_id()
    for user in members(coupon):
        if user != sender:
            send_xmpp("900", user, body, id=msg_id)
    return {"sendTime": shanghai_time(now_ms()), "msgId": msg_id, "sender": sender, "receiver": coupon["to_id"],
            "body": body}


def send_taken(coupon, taker, amount):
    """The notice that a share was taken (subtype 10), from 900 to the taker and to the packet's sender."""
    group, sender = coupon["to_type"] == "1", coupon["sender"]
    body = notice([("type", "1001"), ("subtype", "10"), ("couponid", coupon["couponid"]),
                   ("coupon_type", coupon["coupon_type"]), ("coupon_sender", sender), ("coupon_payto", taker),
                   ("coupon_amount", str(amount)), ("coupon_status", "1"), ("order_no", coupon["order_no"]),
                   ("plat_code", coupon["plat_code"]), ("ntfy_sender", taker),
                   ("ntfy_recv", coupon["to_id"] if group else sender), ("ntfy_recv_type", coupon["to_type"])])
    msg_id = new_id()
    for user in {taker, sender}:
        send_xmpp("900", user, body, id=msg_id)


def status_for(coupon, username):
    """"0" while this user may still take the packet, else "1"."""
    taken = any(p["userid"] == username for p in coupon["payto"])
    left = len(coupon["payto"]) < int(coupon["total_num"]) and now_ms() < coupon["send_time"] + DAY_MS
    if coupon["to_type"] == "1":
        allowed = username in members(coupon) and (not coupon["coupon_recv"] or username in coupon["coupon_recv"])
    else:
        allowed = username == coupon["to_id"]
    return "0" if allowed and left and not taken else "1"


def detail(coupon, username):
    mine = next((p for p in coupon["payto"] if p["userid"] == username), None)
    paid = sum((money(p["amount"]) for p in coupon["payto"]), Decimal("0.00"))
    return dict(send_time=shanghai_time(coupon["send_time"]),
                expire_time=shanghai_time(coupon["send_time"] + DAY_MS), title=coupon["title"],
                wishing=coupon["wishing"], sys_alert="", total_amount=coupon["total_amount"],
                total_num=coupon["total_num"], pay_num=str(len(coupon["payto"])), pay_cost_time="",
                pay_amount=mine["amount"] if mine else "", pay_status="0" if mine else "",
                pay_time=mine["pay_time"] if mine else "", paid_amount=str(paid),
                coupon_status=status_for(coupon, username), payto=coupon["payto"])


@handler("query_coupon_detail", "query_coupon_detail_test")
def coupon_detail(req):
    coupon, user = coupons().get(req.get("couponid")), user_of(req)
    if coupon is None or not coupon["paid"] or user is None:
        return fail("红包不存在")
    return ok(**detail(coupon, user["username"]))


@handler("coupon_disburse", "coupon_disburse_test")
def disburse(req):
    """The user takes a share of the packet: it goes into the user's wallet."""
    coupon, user = coupons().get(req.get("couponid")), user_of(req)
    if coupon is None or not coupon["paid"] or user is None:
        return fail("红包不存在")
    username = user["username"]
    if status_for(coupon, username) != "0":
        return fail("红包已领完或已过期", alertMsg="红包已领完或已过期")
    account = wallet(username)
    if account is None:
        return fail("未开通钱包，不能领取", alertMsg="未开通钱包，不能领取")
    left = money(coupon["total_amount"]) - sum((money(p["amount"]) for p in coupon["payto"]), Decimal("0.00"))
    shares = int(coupon["total_num"]) - len(coupon["payto"])
    if shares == 1:
        amount = left
    elif coupon["amt_type"] == "1":
        # a lucky share: at random, up to twice the average of what is left, leaving a cent for each other share
        most = min(left - money("0.01") * (shares - 1), left / shares * 2)
        amount = max(money("0.01"), money(random.uniform(0.01, float(most))))
    else:
        amount = money(left / shares)
    account["balance"] = str(money(account["balance"]) + amount)
    coupon["payto"].append({"userid": username, "amount": str(amount), "pay_time": shanghai_time(now_ms()),
                            "pay_status": "0"})
    send_taken(coupon, username, amount)
    return ok(**detail(coupon, username))


@handler("query_my_coupon")
def my_coupons(req):
    """Query type "2": the packets the user took; else those the user sent."""
    username = user_of(req)["username"] if user_of(req) else ""
    mine = [c for c in coupons().values() if c["paid"]]
    if req.get("query_type") == "2":
        got = [(c, p) for c in mine for p in c["payto"] if p["userid"] == username]
        return ok(coupon_total_received=str(len(got)),
                  coupon_total_received_amount=str(sum((money(p["amount"]) for c, p in got), Decimal("0.00"))),
                  coupon_received=[{"couponid": c["couponid"], "coupon_type": c["coupon_type"],
                                    "coupon_sender": c["sender"], "coupon_pay_amount": p["amount"],
                                    "coupon_pay_status": p["pay_status"], "coupon_sendtime": shanghai_time(c["send_time"]),
                                    "title": c["title"]} for c, p in got])
    sent = [c for c in mine if c["sender"] == username]
    return ok(coupon_total_send=str(len(sent)),
              coupon_total_send_amount=str(sum((money(c["total_amount"]) for c in sent), Decimal("0.00"))),
              coupon_send=[{"couponid": c["couponid"], "coupon_type": c["coupon_type"], "coupon_sender": c["sender"],
                            "coupon_sendtime": shanghai_time(c["send_time"]), "coupon_pay_num": str(len(c["payto"])),
                            "coupon_total_num": c["total_num"], "coupon_total_amount": c["total_amount"],
                            "title": c["title"]} for c in sent])


@handler("query_coupon_by_ntfyrecv")
def coupons_by_recv(req):
    """The packets sent to the chats named (the group's packet pool) that the user may still take."""
    username = user_of(req)["username"] if user_of(req) else ""
    chats = {(r.get("to_type"), r.get("to_id")) for r in req.get("coupon_ntfy_recv", [])}
    found = [c for c in coupons().values() if c["paid"] and (c["to_type"], c["to_id"]) in chats
             and (not req.get("coupon_status") or status_for(c, username) == req.get("coupon_status"))]
    return ok(coupon_list=[{"couponid": c["couponid"], "coupon_sender": c["sender"], "plat_code": c["plat_code"],
                            "send_time": shanghai_time(c["send_time"]),
                            "expire_time": shanghai_time(c["send_time"] + DAY_MS),
                            "coupon_status": status_for(c, username), "title": c["title"], "wishing": c["wishing"],
                            "total_amount": c["total_amount"], "total_num": c["total_num"],
                            "ntfy_recv_type": c["to_type"], "coupon_type": c["coupon_type"],
                            "coupon_recv": ",".join(c["coupon_recv"])} for c in found])


# ---- the cashier's payment notices (1 on, 2 off), kept per user

@handler("m1_query_chat_setting")
def query_cashier_setting(req):
    value = store.data.get("cashier_settings", {}).get(req.get("username"))
    return ok(setting=value) if value else ok()


@handler("m1_update_chat_setting")
def update_cashier_setting(req):
    value = int(req.get("setting") or 0)
    if store.user(req.get("username")) is None or value not in (1, 2):
        return fail("设置失败")
    store.data.setdefault("cashier_settings", {})[req.get("username")] = value
    return ok()


# ---- the wallet's pay API

def query_user_status(body):
    account = wallet(body.get("account", ""))
    opened = "1" if account else "0"
    return ok(userStatus=opened, custStatus=opened, clientId="", orgClientId="")


def query_transfer_info(body):
    account = wallet(body.get("account", ""))
    if account is None:
        return fail("未开通钱包")
    return ok(realName=account.get("realName", ""), account=body["account"], bankName=account.get("bankName", ""),
              bankCardNo=account.get("bankCardNo", ""), balance=account["balance"])


def create_transfer(body):
    """Pays a packet's order from the payer's wallet with the pay password."""
    coupon = next((c for c in coupons().values() if c["order_no"] == body.get("orderNo")), None)
    if coupon is None:
        return fail("订单不存在")
    if coupon["paid"]:
        return fail("订单已支付")
    account = wallet(body.get("account", ""))
    if account is not None and body.get("password") != account.get("password"):
        return fail("支付密码错误", status="100802")
    if account is None or money(account["balance"]) < money(coupon["total_amount"]):
        return fail("余额不足，支付失败")
    account["balance"] = str(money(account["balance"]) - money(coupon["total_amount"]))
    coupon["paid"], coupon["pay_no"] = True, new_id()
    return ok(orderNo=coupon["order_no"], payNo=coupon["pay_no"], amount=coupon["total_amount"], payStatus="0")


PAY_API = {"queryUserStatus": query_user_status, "queryTransferInfo": query_transfer_info,
           "createTransfer": create_transfer}


@host("payapi.corp.example")
def pay_api(req):
    if req.name != "/pay/hczj/fun/v1.0":
        return 404, "", "text/plain"
    try:
        body = json.loads(req.raw.decode("utf-8")) if req.raw.strip() else {}
    except ValueError:
        return 200, fail("请求无法解析"), JSON_TYPE
    fn = PAY_API.get(body.get("type"))
    return 200, fn(body) if fn else fail("未知的请求: %s" % body.get("type")), JSON_TYPE
