"""Gateway stand-in: background work. The push tokens a device reports (m1_report_terminal_info) and the analytics
records the app uploads (log.corp.example, POST /logan/upload.json, one record a line)."""
import __main__ as gateway
from core import fail, handler, host, now_ms, ok, store

# The app is given http://log.corp.example:9128/... for its uploads; the gateway listens on 443 and 80 only, so this
# port is opened here, served by the gateway's own request handling (and log).
gateway.serve(9128)


@handler("m1_report_terminal_info")
def report_terminal_info(req):
    """Keeps the vendor push token (otherappid, othertoken) of the user named by jid; handler "unregister" drops it."""
    user = store.user(req.get("jid"))
    if user is None:
        return fail("用户不存在")
    tokens = store.data.setdefault("push_tokens", {})
    if req.get("handler") == "unregister":
        tokens.pop(user["username"], None)
    else:
        tokens[user["username"]] = {"appid": req.get("appid"), "otherappid": req.get("otherappid"),
                                    "othertoken": req.get("othertoken"), "mobile": req.get("mobile"), "time": now_ms()}
    return ok()


@host("log.corp.example")
def analytics_upload(req):
    """Stores each uploaded record (fields joined by &#&, the first its time) under analytics."""
    if req.name != "/logan/upload.json":
        return 404, "", "text/plain"
    lines = [line for line in req.raw.decode("utf-8", "replace").split("\n") if line]
    store.data.setdefault("analytics", []).extend(lines)
    return 200, ok(count=len(lines)), "application/json;charset=UTF-8"
