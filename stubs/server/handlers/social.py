"""Gateway stand-in: the friend circle (store kind "blogs"), the field-work upload its photos take, connections,
public accounts, enterprise registration, profile pages and business cards."""
import base64
import json
import os
import re

import __main__ as gateway
import core
from core import add_native_apps, fail, handler, new_id, now_ms, ok, store


# Users of seed/social_users.json (the accounts the social tests change: one registers an enterprise) join the users.
for seeded in store.data.get("social_users", []):
    if store.user(seeded["username"]) is None:
        store.data["users"].append(dict(seeded))

# The screens that nothing in the app opens are native apps of the app centre (seed/apps_social.json), shown in a
# group of their own.
add_native_apps("apps_social")


def user_of(key):
    return store.user(key or "") or {}


def name_of(username):
    return user_of(username).get("name", "")


def friends_of(username):
    return {f["friend"] for f in store.data["friends"] if f["username"] == username} | \
           {f["username"] for f in store.data["friends"] if f["friend"] == username}


def codes_of(username):
    return {e["enter_code"] for e in store.enterprises_of(username)}


# ---- friend circle: a post is {id, mobile, content, photos, authority, companies, location, time}

def can_see(blog, viewer):
    """The author always; then by the post's authority: 0 everyone, 1 members of its enterprises, 2 no one else."""
    if blog["mobile"] == viewer:
        return True
    if blog["authority"] == "1":
        return bool(set(blog["companies"]) & codes_of(viewer))
    return blog["authority"] == "0"


def blog_json(blog):
    return {"id": blog["id"], "feedId": blog["id"], "resType": "blog", "mobile": blog["mobile"],
            "nickName": name_of(blog["mobile"]), "createTime": str(blog["time"]), "detail": blog["content"],
            "type": "1", "locationDetail": blog.get("location"),
            "photoList": [{"small": p, "mid": p, "src": p} for p in blog["photos"]],
            "commentList": [], "feedLikeUserList": []}


@handler("circle_put_user_blog", "put_user_blog")
def put_blog(req):
    """A new post of phone; streams are the uploaded photos' addresses, companylist the enterprises it is shown in."""
    phone = req.get("phone")
    if not store.user(phone):
        return fail("用户不存在")
    photos = [s for s in req.get("streams").split(",") if s]
    if not req.get("content").strip() and not photos:
        return fail("内容不能为空")
    companies = json.loads(req.get("companylist") or "[]")
    location = req.get("locationDetail") or None
    if isinstance(location, str):
        location = json.loads(location)
    blog = {"id": new_id(), "mobile": phone, "content": req.get("content"), "photos": photos,
            "authority": str(req.get("authorityBlog") or "0"), "companies": companies, "location": location,
            "time": now_ms()}
    store.data.setdefault("blogs", []).append(blog)
    return ok(feedId=blog["id"])


@handler("circle_get_user_blog")
def get_blogs(req):
    """The posts myphone may see, newest first, pageSize a page from page pageNo; scope "my": those of phone only."""
    viewer = req.get("myphone") or req.get("phone")
    blogs = [b for b in store.data.get("blogs", []) if can_see(b, viewer)]
    if req.get("scope") == "my":
        blogs = [b for b in blogs if b["mobile"] == req.get("phone")]
    blogs.sort(key=lambda b: -b["time"])
    size = int(req.get("pageSize") or "20")
    start = (max(int(req.get("pageNo") or "1"), 1) - 1) * size
    page = [blog_json(b) for b in blogs[start:start + size]]
    return ok(response={"result": "0", "object": {"result": page}})


@handler("circle_del_user_blog")
def delete_blog(req):
    blogs = store.data.setdefault("blogs", [])
    mine = [b for b in blogs if b["id"] == req.get("feedId") and b["mobile"] == req.get("phone")]
    if not mine:
        return fail("动态不存在")
    blogs.remove(mine[0])
    return ok()


@handler("m1_query_moment_photos")
def moment_photos(req):
    """The photos of the latest posts of mobile that the user may see."""
    viewer = req.user["username"] if req.user else ""
    blogs = sorted([b for b in store.data.get("blogs", []) if b["mobile"] == req.get("mobile") and can_see(b, viewer)],
                   key=lambda b: -b["time"])
    photos = [p for b in blogs for p in b["photos"]][:3]
    return ok(list=[{"small": p, "mid": p, "src": p} for p in photos])


# ---- the field-work upload (UPLOAD_URL_ONLOC): one multipart file, reply {response: {code "1", fileInfo}}

file_proxy_upload = gateway.upload


def upload(query, raw):
    if "uploadType" not in query:
        return file_proxy_upload(query, raw)
    head, _, rest = raw.partition(b"\r\n\r\n")
    name = (re.search(rb'filename="([^"]*)"', head) or re.search(rb"()", b"")).group(1).decode("utf-8", "replace")
    data = rest[:rest.rfind(b"\r\n--")]
    file_id = new_id() + "." + (query.get("fileType") or os.path.splitext(name)[1][1:] or "bin")
    core.save_file(file_id, data)
    store.data["uploads"][file_id] = {"name": name, "size": len(data), "owner": query.get("imei", ""), "time": now_ms()}
    return {"response": {"code": "1", "fileInfo": [{"fileSystemPath": core.DOWNLOAD_URL.rstrip("/"),
                                                    "fileName": name, "aliasFileName": file_id,
                                                    "fileSize": str(len(data))}]}}


gateway.upload = upload


# ---- connections: the first degree are the user's friends, the second their friends (rmid is the mobile)

def degree_of(username, other):
    if other in friends_of(username):
        return "1"
    if any(other in friends_of(f) for f in friends_of(username)) and other != username:
        return "2"
    return ""


def work_info(username):
    jobs = [m for m in store.data["members"] if m["username"] == username]
    names = {e["enter_code"]: e["enter_name"] for e in store.data["enterprises"]}
    return " ".join(names[m["enter_code"]] + " " + m["position"] for m in jobs[:1])


def connection(viewer, username, degree):
    u = user_of(username)
    return {"rmid": username, "relationship": degree, "intermobile": u["mobile"], "image": "", "name": u["name"],
            "workinfo": work_info(username), "smessage": "1", "sfriend": "1" if degree == "1" else "0",
            "isoncon": "1", "bmobile": u["mobile"], "email": u.get("email", ""), "wechat": "", "qq": "",
            "sdp": "", "dp": "", "friends": str(len(friends_of(username) & friends_of(viewer)))}


def connections_page(req, degree, keyword=""):
    """The user's connections of that degree after rmid (the last one of the page before), count a page;
    page 1 (page, or p1 for m1_connections) is the first page, whatever rmid the list shown sends."""
    viewer = req.user["username"] if req.user else ""
    people = sorted(u["username"] for u in store.data["users"] if degree_of(viewer, u["username"]) == degree)
    people = [p for p in people if keyword in p or keyword in name_of(p)]
    after = req.get("rmid")
    if after in people and (req.get("page") or req.get("p1")) != "1":
        people = people[people.index(after) + 1:]
    return ok(list=[connection(viewer, p, degree) for p in people[:int(req.get("count") or "10")]])


@handler("m1_connections_dist1")
def connections_dist1(req):
    return connections_page(req, "1")


@handler("m1_connections")
def connections_level(req):
    return connections_page(req, req.get("level") or "1")


@handler("m1_connections_search_dist1", "m1_connections_search_dist2")
def connections_search(req):
    return connections_page(req, "1" if req.name.endswith("1") else "2", req.get("keyword"))


@handler("m1_connections_detail")
def connections_detail(req):
    viewer = req.user["username"] if req.user else ""
    if not store.user(req.get("rmid")) or not degree_of(viewer, req.get("rmid")):
        return fail("人脉不存在")
    return ok(**connection(viewer, req.get("rmid"), degree_of(viewer, req.get("rmid"))))


@handler("m1_connections_background")
def connections_background(req):
    """The person's work and education entries (profile pages)."""
    user = store.user(req.get("mobile"))
    if user is None:
        return fail("用户不存在")
    mine = [x for x in store.data.get("experiences", []) if x["username"] == user["username"]]
    return ok(jobBgInfoList=[x for x in mine if x["kind"] == "work"],
              eduBgInfoList=[x for x in mine if x["kind"] == "education"])


@handler("m1_query_follow_status")
def follow_status(req):
    follows = store.data.setdefault("follows", {}).get(req.get("username"), [])
    return ok(result="1" if req.get("mobile") in follows else "0")


@handler("m1_follow", "m1_unfollow")
def follow(req):
    follows = store.data.setdefault("follows", {}).setdefault(req.get("username"), [])
    if req.name == "m1_follow" and req.get("mobile") not in follows:
        follows.append(req.get("mobile"))
    elif req.name == "m1_unfollow" and req.get("mobile") in follows:
        follows.remove(req.get("mobile"))
    return ok(response={"result": "0"})


@handler("m1_report_complaint")
def report_complaint(req):
    """A complaint about mobile: the reasons chosen and the user's own words; one of them is needed."""
    if not store.user(req.get("mobile")):
        return fail("被投诉的用户不存在")
    if not req.get("reasons") and not req.get("content").strip():
        return fail("请选择或填写投诉原因")
    store.data.setdefault("complaints", []).append({"from": req.user["username"] if req.user else "",
                                                     "mobile": req.get("mobile"), "reasons": req.get("reasons"),
                                                     "content": req.get("content"), "time": now_ms()})
    return ok()


# ---- public accounts (store kind "pubaccounts"): a follow or unfollow is told to the user's devices by the
# account's notice (extended message type 10, subtype 1 or 2); a follower gets the account's welcome from its id

NOTICE = "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=10|||subtype=%s|||pubaccount=%s|||pubaccountName=%s"

def pubaccount(account_id):
    return next((a for a in store.data.get("pubaccounts", []) if a["id"] == account_id), None)


def account_json(account, username):
    shown = {k: v for k, v in account.items() if k not in ("followers", "receivers", "welcome")}
    return dict(shown, is_attend="1" if username in account["followers"] else "0",
                is_receive="1" if username in account["receivers"] else "0")


@handler("pubaccount_query")
def pubaccount_query(req):
    account = pubaccount(req.get("pubaccount_id"))
    if account is None:
        return fail("公众号不存在")
    return ok(data=account_json(account, req.user["username"] if req.user else ""))


@handler("pubaccount_attention")
def pubaccount_attention(req):
    """flag "1" follows (and receives the account's messages; the welcome is sent), "0" unfollows."""
    account, user = pubaccount(req.get("pubaccount_id")), req.user
    if account is None or user is None:
        return fail("公众号不存在")
    name = user["username"]
    for kind in ("followers", "receivers"):
        if name in account[kind]:
            account[kind].remove(name)
    follows = req.get("flag") == "1"
    if follows:
        account["followers"].append(name)
        account["receivers"].append(name)
    core.send_xmpp(account["id"], name, NOTICE % ("1" if follows else "2", account["id"], account["name"]))
    if follows:
        core.send_xmpp(account["id"], name, account["welcome"])
    return ok()


@handler("pubaccount_receive")
def pubaccount_receive(req):
    account, user = pubaccount(req.get("pubaccount_id")), req.user
    if account is None or user is None or user["username"] not in account["followers"]:
        return fail("未关注该公众号")
    if user["username"] in account["receivers"]:
        account["receivers"].remove(user["username"])
    if req.get("flag") == "1":
        account["receivers"].append(user["username"])
    return ok()


@core.internal("pubaccount_send")
def pubaccount_send(query, body):
    """For runs and tests: the account (id) sends body to each follower who receives its messages."""
    account = pubaccount(query.get("id", ""))
    if account is None:
        return {"sent": []}
    for name in account["receivers"]:
        core.send_xmpp(account["id"], name, body.get("body") or query.get("body", ""))
    return {"sent": account["receivers"]}


# ---- enterprise registration: the user who registers is its administrator and first member

@handler("m1_register_enterprise")
def register_enterprise(req):
    """A new enterprise named enterName (with its licence picture, picDigest) for mobile; the reply's enter_code."""
    user = store.user(req.get("mobile")) or req.user
    name = req.get("enterName").strip()
    if user is None:
        return fail("用户不存在", resp_desc="用户不存在", enter_code="")
    if not name or not req.get("picDigest") or not req.get("password"):
        return fail("请填写企业名称、管理密码并上传营业执照", resp_desc="请填写企业名称、管理密码并上传营业执照", enter_code="")
    if any(e["enter_name"] == name for e in store.data["enterprises"]):
        return fail("该企业已注册", resp_desc="该企业已注册", enter_code="")
    code = str(max(int(e["enter_code"]) for e in store.data["enterprises"]) + 1)
    licence = core.save_file("licence-%s.%s" % (code, req.get("picExtension") or "jpg"),
                             base64.b64decode(req.get("picDigest")))
    store.data["enterprises"].append({"enter_code": code, "enter_name": name, "enter_alias": name, "enter_enname": "",
                                      "admin": user["username"], "area": req.get("areaCode"),
                                      "type": req.get("firstType"), "subtype": req.get("secondType"),
                                      "licence": licence})
    store.data["departments"].append({"enter_code": code, "deptid": code + "01", "deptname": name, "parentid": "0",
                                      "deptseq": "1"})
    store.data["members"].append({"enter_code": code, "username": user["username"], "deptid": code + "01",
                                  "empid": "E" + code, "position": "管理员", "role": "1", "empseq": "1"})
    store.data["org_changed"] = now_ms()
    return ok(resp_desc="", enter_code=code)



# ---- industries (seed/social_industries.json): the Me tab's 切换行业 lists them; the user's choice is kept

@handler("m1_query_industry_list")
def industry_list(req):
    return ok(list=store.data["social_industries"])


@handler("m1_set_industry")
def set_industry(req):
    if req.user is None:
        return fail("未登录")
    if not any(i["industryCode"] == req.get("industryCode") for i in store.data["social_industries"]):
        return fail("行业不存在")
    req.user["industry"] = req.get("industryCode")
    return ok()

# ---- profile pages: work and education entries (store kind "experiences"), addresses

def save_experience(req, kind, key):
    """Adds the entry (expid "") or replaces the user's entry with that expid; the reply's expid names it."""
    entry, user = req.get(key, {}), req.user
    if user is None:
        return fail("未登录")
    if isinstance(entry, str):
        entry = json.loads(entry or "{}")
    entries = store.data.setdefault("experiences", [])
    if kind == "work" and not (entry.get("company") and entry.get("position") and entry.get("time")):
        return fail("必填信息不能为空")
    if kind == "education" and not (entry.get("school") and entry.get("time")):
        return fail("必填信息不能为空")
    old = [x for x in entries if x["expid"] == entry.get("expid") and x["username"] == user["username"]]
    if entry.get("expid") and not old:
        return fail("经历不存在")
    expid = entry.get("expid") or new_id()
    fields = dict(entry, expid=expid, username=user["username"], kind=kind)
    if kind == "work":   # as a connection's background shows it
        fields.update(jobtitle=entry.get("position", ""), jobdesc=entry.get("description", ""))
    else:
        fields.update(edutime=entry.get("time", ""), edudesc=entry.get("description", ""))
    if old:
        entries[entries.index(old[0])] = fields
    else:
        entries.append(fields)
    return ok(expid=expid)


def delete_experience(req, key):
    entry, user = req.get(key, {}), req.user
    if isinstance(entry, str):
        entry = json.loads(entry or "{}")
    entries = store.data.setdefault("experiences", [])
    old = [x for x in entries if user and x["expid"] == entry.get("expid") and x["username"] == user["username"]]
    if not old:
        return fail("经历不存在")
    entries.remove(old[0])
    return ok(expid=old[0]["expid"])


@handler("m1_work_save")
def work_save(req):
    return save_experience(req, "work", "work")


@handler("m1_work_delete")
def work_delete(req):
    return delete_experience(req, "work")


@handler("m1_education_save")
def education_save(req):
    return save_experience(req, "education", "education")


@handler("m1_education_delete")
def education_delete(req):
    return delete_experience(req, "education")


# ---- customers (store kind "customers"): an enterprise customer of the user's enterprise, under a department

@handler("m1_customer_add")
def customer_add(req):
    enterprises = store.enterprises_of(req.user["username"]) if req.user else []
    if not enterprises:
        return fail("未加入企业", resp_desc="未加入企业")
    if not req.get("name").strip() or len(req.get("mobile")) < 11:
        return fail("请填写客户名称和联系电话", resp_desc="请填写客户名称和联系电话")
    customers = store.data.setdefault("customers", [])
    if any(c["mobile"] == req.get("mobile") and c["enter_code"] == enterprises[0]["enter_code"] for c in customers):
        return fail("该客户已存在", resp_desc="该客户已存在")
    customers.append({"enter_code": enterprises[0]["enter_code"], "dept_id": req.get("dept_id"), "name": req.get("name"),
                      "mobile": req.get("mobile"), "email": req.get("email"), "nickname": req.get("nickname"),
                      "sex": req.get("sex"), "by": req.user["username"], "time": now_ms()})
    return ok(resp_desc="")


# ---- delivery addresses (store kind "addresses")

@handler("m1_address_add", "m1_address_update")
def address_save(req):
    if req.user is None:
        return fail("未登录")
    fields = {k: req.get(k) for k in ("name", "mobile", "district", "address", "postcode")}
    if not all(fields.values()):
        return fail("请填写完整的地址")
    addresses = store.data.setdefault("addresses", [])
    if req.name == "m1_address_update":
        old = [a for a in addresses if a["id"] == req.get("id") and a["username"] == req.user["username"]]
        if not old:
            return fail("地址不存在")
        old[0].update(fields)
        return ok(id=old[0]["id"])
    address = dict(fields, id=new_id(), username=req.user["username"])
    addresses.append(address)
    return ok(id=address["id"])


# ---- the enterprise square: the enterprises as merchants, 10 a page, one by enter_code, or those whose name has key;
# the user's own enterprises are the ones marked as followed (my merchants)

@handler("m1_query_enter_list")
def enter_list(req):
    mine = codes_of(req.user["username"]) if req.user else set()
    found = [e for e in store.data["enterprises"] if (not req.get("enter_code") or e["enter_code"] == req.get("enter_code"))
             and req.get("key") in e["enter_name"] + e.get("enter_alias", "")]
    page = max(int(req.get("pageIndex") or "1"), 1)
    return ok(list=[{"enter_code": e["enter_code"], "enter_name": e["enter_name"], "enter_simple_name": e["enter_alias"],
                     "enter_logo": "", "enter_phone": store.user(e["admin"])["mobile"] if store.user(e["admin"]) else "",
                     "enter_address": e.get("address", ""), "enter_description": e.get("description", e["enter_name"]),
                     "is_attention": "1" if e["enter_code"] in mine else "0"} for e in found[(page - 1) * 10:page * 10]])


# ---- business cards: recognition is an outside service; this plain stand-in reads no text from the picture and
# answers with an empty card, which the app shows and may keep with its picture

@handler("m1_busicard_recognize")
def busicard_recognize(req):
    if not req.get("content"):
        return fail("没有名片图片")
    return ok(card={k: "" for k in ("name", "job", "company", "mobile", "phone", "email", "address")})


# ---- privacy settings of the connections (store kind "private_configs"): who sees my profile (pinfo), may add me
# (friend), may message me (message), sees my posts (dp); each the code ("1" to "3") of the option chosen

PRIVATE_DEFAULT = {"pinfo": "2", "friend": "2", "message": "2", "dp": "2"}


@handler("m1_config_all")
def private_config(req):
    if req.user is None:
        return fail("未登录")
    return ok(config=store.data.setdefault("private_configs", {}).get(req.user["username"], PRIVATE_DEFAULT))


@handler("m1_private_config_save")
def private_config_save(req):
    config = req.get("config", {})
    if isinstance(config, str):
        config = json.loads(config or "{}")
    if req.user is None or any(config.get(k) not in ("1", "2", "3") for k in PRIVATE_DEFAULT):
        return fail("设置有误")
    store.data.setdefault("private_configs", {})[req.user["username"]] = {k: config[k] for k in PRIVATE_DEFAULT}
    return ok()
