#!/usr/bin/env python3
"""Stand-in for the app's HTTP gateway (jk.corp.example), run on this machine for tests and starts.

    python3 stubs/server/gateway.py --run RUN [--fresh]

HTTPS 443 (RUN/certs) and HTTP 80 answer the token request (token2), the gateway requests
(/im-service/gateway/NAME/vVERSION, handlers in handlers/*.py) and the file proxy (upload, download);
HTTP 127.0.0.1:8980 answers /internal/<name> for the run and the tests. Every request and reply goes to
RUN/gateway.log. See core.py for the store and how handlers are written.
"""
import argparse
import glob
import importlib.util
import json
import os
import re
import ssl
import sys
import threading
import traceback
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import core  # noqa: E402

LOG = None


def log(*parts):
    with core.LOCK:
        LOG.write(" ".join(str(p) for p in parts) + "\n")
        LOG.flush()


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *args):
        pass

    def reply(self, code, data, ctype="application/json;charset=UTF-8"):
        if isinstance(data, dict):
            data = json.dumps(data, ensure_ascii=False)
        if isinstance(data, str):
            data = data.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.serve(b"")

    def do_POST(self):
        self.serve(self.rfile.read(int(self.headers.get("Content-Length") or 0)))

    def serve(self, raw):
        url = urlparse(self.path)
        query = {k: v[-1] for k, v in parse_qs(url.query).items()}
        host = (self.headers.get("Host") or "").split(":")[0]
        try:
            with core.LOCK:
                code, data, ctype = self.route(host, url.path, query, raw)
                core.store.save()
        except Exception:
            log("ERROR", self.command, host, url.path, traceback.format_exc())
            code, data, ctype = 200, core.fail("服务器内部错误"), "application/json;charset=UTF-8"
        shown = data if not isinstance(data, bytes) else "<%d bytes>" % len(data)
        log(self.command, host + url.path, raw[:2000].decode("utf-8", "replace"), "->", code, shown)
        self.reply(code, data, ctype)

    def route(self, host, path, query, raw):
        json_type = "application/json;charset=UTF-8"
        if self.server.internal:
            fn = core.INTERNAL.get(path[len("/internal/"):]) if path.startswith("/internal/") else None
            if fn is None:
                return 404, {"error": "unknown"}, json_type
            return 200, fn(query, json.loads(raw) if raw else {}), json_type
        if host != core.HOST_NAME:
            fn = core.HOSTS.get(host)
            if fn is None:
                return 404, "", "text/plain"
            return fn(core.Request(path, "", {}, query, self.headers, raw))
        m = re.match(r"/im-service/gateway/([^/]+)/v([^/?]+)$", path)
        if m:
            body = json.loads(raw) if raw.strip() else {}
            req = core.Request(m.group(1), m.group(2), body, query, self.headers)
            if (body.get("sessionid") or self.headers.get("sessionid")) in core.store.data.get("ended_sessions", []) \
                    and m.group(1) not in ("m1_contact_logout", "m1_query_secret_key"):  # these need no session
                return 200, core.fail("登录已失效，请重新登录", status="40064"), json_type
            fn = core.HANDLERS.get(m.group(1))
            return 200, fn(req) if fn else core.fail("未知的请求: " + m.group(1)), json_type
        if path == "/im-service/token2":
            return 200, token(query), json_type
        if path.startswith("/im-service/gatewayfile/fileproxy_upload/"):
            return 200, upload(query, raw), json_type
        if path.startswith("/im-service/gatewayfile/fileproxy_download/"):
            return download(path.rsplit("/", 1)[1])
        fn = core.HOSTS.get(host)  # other paths of the gateway's host: pages that handlers serve
        return fn(core.Request(path, "", {}, query, self.headers, raw)) if fn else (404, "", "text/plain")


def token(query):
    """client_credential: a new access token (the gateway requests themselves do not check it)."""
    if query.get("grant_type") != "client_credential":
        return {"errcode": "40002", "errmsg": "不支持的授权类型"}
    access = core.new_id()
    core.store.data["access_tokens"][access] = core.now_ms() + 7200 * 1000
    return {"access_token": access, "file_access_token": access, "encrypt_key": "", "expires_in": 7200}


def upload(query, raw):
    name = query.get("fileNameOrId", "file")
    file_id = core.new_id() + os.path.splitext(name)[1]
    with open(os.path.join(core.store.files, file_id), "wb") as f:
        f.write(raw)
    core.store.data["uploads"][file_id] = {"name": name, "size": len(raw), "owner": query.get("onconUUID", ""),
                                           "time": core.now_ms()}
    return core.ok(fileId=file_id, url=core.DOWNLOAD_URL + file_id)


def download(file_id):
    path = os.path.join(core.store.files, os.path.basename(file_id))
    if not os.path.isfile(path):
        return 404, "", "text/plain"
    with open(path, "rb") as f:
        return 200, f.read(), "application/octet-stream"


def save_file(file_id, data):
    """Puts generated content (e.g. a contacts file) where the download URL serves it; returns that URL."""
    with open(os.path.join(core.store.files, file_id), "wb") as f:
        f.write(data)
    return core.DOWNLOAD_URL + file_id


core.save_file = save_file


@core.internal("state")
def state(query, body):
    return core.store.data


@core.internal("sms")
def sms(query, body):
    return {"mobile": query.get("mobile", ""), "code": core.store.data["sms"].get(query.get("mobile", ""), "")}


def serve(port, internal=False, context=None):
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.internal = internal
    server.daemon_threads = True
    if context:
        server.socket = context.wrap_socket(server.socket, server_side=True)
    threading.Thread(target=server.serve_forever, daemon=True).start()
    return server


def main():
    global LOG
    parser = argparse.ArgumentParser()
    parser.add_argument("--run", required=True)
    parser.add_argument("--fresh", action="store_true")
    parser.add_argument("--handlers", action="append", default=[], help="another folder of handler files")
    args = parser.parse_args()
    run = os.path.abspath(args.run)
    os.makedirs(os.path.join(run, "gateway"), exist_ok=True)
    LOG = open(os.path.join(run, "gateway.log"), "a", encoding="utf-8")
    core.store = core.Store(run, args.fresh)
    folders = [os.path.join(core.HERE, "handlers")] + args.handlers
    for path in [p for folder in folders for p in sorted(glob.glob(os.path.join(folder, "*.py")))]:
        spec = importlib.util.spec_from_file_location("handlers." + os.path.basename(path)[:-3], path)
        spec.loader.exec_module(importlib.util.module_from_spec(spec))
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(run, "certs", "server.crt"), os.path.join(run, "certs", "server.key"))
    serve(443, context=context)
    serve(80)
    serve(8980, internal=True)
    log("gateway started,", len(core.HANDLERS), "request names")
    threading.Event().wait()


if __name__ == "__main__":
    main()
