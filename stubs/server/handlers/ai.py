"""Gateway stand-in: the AI assistants (ApiConstants.AI_SERVER_URL is the gateway) and their answers.

The assistants are seed/ai.json "assistants", each with its XMPP account (imAccount, ai...@im.corp.example) and its
knowledge entries: words and the answer they lead to. A user's list holds every assistant he has not removed. A
question sent by XMPP to an assistant's account reaches /internal/ai_ask (prosody's mod_oncon passes it on); the
assistant answers from its own account with the entry whose words the question holds most, or says it has none.
My AIs (MyAIsActivity) is an app centre native app (seed/apps_ai.json), added to the app centre here.
"""
from core import XMPP_DOMAIN, add_native_apps, fail, handler, internal, ok, send_xmpp, store

add_native_apps("apps_ai")

DETAIL = ("aidId", "aidName", "aidIntro", "enterCode", "enterName", "creator", "creatorName", "imAccount",
          "modelType", "modelTypeName", "welcomeTitle", "welcomeTitleLeftImage", "welcomeContent", "topics")


def data():
    return store.data["ai"]


def node(jid):
    return (jid or "").split("@")[0]


def assistant(jid):
    return next((a for a in data()["assistants"] if a["imAccount"] == node(jid)), None)


def removed(username):
    return data()["removed"].setdefault(username, [])


@handler("queryMyAiAidList")
def my_list(req):
    """The user's (guid) assistants: all but those he removed."""
    return ok(data={"list": [{k: a.get(k, "") for k in DETAIL[:8]} for a in data()["assistants"]
                             if a["imAccount"] not in removed(req.get("guid"))]})


@handler("queryAiAidDetailByImAccount")
def detail(req):
    a = assistant(req.get("userJID"))
    return ok(data={k: a.get(k, "") for k in DETAIL}) if a else fail("该智能助手不存在")


@handler("createAiSession")
def create_session(req):
    """The user opens a chat with the assistant: it is in his list again."""
    a, user = assistant(req.get("toJID")), node(req.get("fromJID"))
    if a is None:
        return fail("该智能助手不存在")
    if a["imAccount"] in removed(user):
        removed(user).remove(a["imAccount"])
    return ok()


def tags(req):
    return data()["tags"].setdefault(node(req.get("fromJID")) + "/" + node(req.get("toJID")),
                                     {"onlineSearchStatus": "0", "deepThinkStatus": "0"})


@handler("queryAiMsgSessionTag")
def query_tags(req):
    if assistant(req.get("toJID")) is None:
        return fail("该智能助手不存在", status="3")
    return ok(data=dict(tags(req), imageTypeList=[], fileTypeList=[]))


@handler("setAiMsgSessionTag")
def set_tag(req):
    """bizType deepthink or onlineSearch, optType 1 (on) or 0 (off)."""
    key = {"deepthink": "deepThinkStatus", "onlineSearch": "onlineSearchStatus"}.get(req.get("bizType"))
    if assistant(req.get("toJID")) is None or key is None or req.get("optType") not in ("0", "1"):
        return fail("设置失败")
    tags(req)[key] = req.get("optType")
    return ok()


@handler("removeMyAiAid")
def remove(req):
    a, user = assistant(req.get("toJID")), node(req.get("fromJID"))
    if a is None:
        return fail("该智能助手不存在")
    if a["imAccount"] not in removed(user):
        removed(user).append(a["imAccount"])
    return ok()


def answer(a, question):
    """The answer of the knowledge entry with the most of its words in the question, or None."""
    best, hits = None, 0
    for entry in a.get("knowledge", []):
        n = sum(1 for word in entry["words"] if word.lower() in question.lower())
        if n > hits:
            best, hits = entry["answer"], n
    return best


@internal("ai_ask")
def ask(query, body):
    """A question (body: from, to, body) that a user sent to an assistant's account: the assistant answers him."""
    a = assistant(body.get("to"))
    if a is None or not body.get("body", "").strip():
        return {"ok": False}
    reply = answer(a, body["body"]) or "抱歉，%s的知识库里还没有这个问题的答案。" % a["aidName"]
    return {"ok": send_xmpp(a["imAccount"] + "@" + XMPP_DOMAIN, node(body.get("from")) + "@" + XMPP_DOMAIN, reply)}
