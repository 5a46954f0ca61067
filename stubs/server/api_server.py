#!/usr/bin/env python3
"""Stand-in for the app's own HTTP server (the api/*.php endpoints of ApiService and the
feedback attachment download that CopyRunnable builds), which cannot be had.

It does the work of those endpoints on its own data: one JSON file (DIR/data.json) with the
latest version, announcements, feedbacks with their replies and visits, and the stored
attachment files (DIR/attachments). A missing data file starts empty (no latest version).
The data file is read on every request, so it may be edited while the server runs.

    python3 api_server.py [--port N] [--data DIR]      serve; port 0 picks a free port
    python3 api_server.py --data DIR --reply ID TEXT   add an admin reply to feedback ID

The first line on stdout is the port the server listens on. Replies are the app's ApiResponse
JSON: {"success": true, "code": 0, "message": "ok", "data": ...}. Files in DIR/downloads are
served under /downloads/NAME; a latest version's downloadUrl without a scheme is taken
relative to this server.
"""
import argparse
import email.parser
import email.policy
import hashlib
import json
import mimetypes
import os
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

LOCK = threading.Lock()
DATA_DIR = "."


def data_file():
    return os.path.join(DATA_DIR, "data.json")


def load():
    try:
        with open(data_file(), encoding="utf-8") as f:
            data = json.load(f)
    except FileNotFoundError:
        data = {}
    data.setdefault("latestVersion", None)
    for key in ("announcements", "feedbacks", "visits"):
        data.setdefault(key, [])
    return data


def save(data):
    os.makedirs(DATA_DIR, exist_ok=True)
    tmp = data_file() + ".tmp"
    with open(tmp, "w", encoding="utf-8") as f:
        json.dump(data, f, ensure_ascii=False, indent=1)
    os.replace(tmp, data_file())


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def next_id(data, key, items):
    # Ids are never reused, also after a delete.
    data[key] = max([data.get(key, 0)] + [i["id"] for i in items]) + 1
    return data[key]


def preview(text, n=60):
    text = text or ""
    return text if len(text) <= n else text[:n] + "…"


def fingerprint(fb):
    reply = fb.get("adminReply")
    if not reply:
        return None
    return hashlib.sha1(("%s|%s" % (reply, fb.get("repliedAt", ""))).encode()).hexdigest()[:16]


def history_item(fb):
    return {"id": fb["id"], "contentPreview": preview(fb.get("content")),
            "replyPreview": preview(fb.get("adminReply")) if fb.get("adminReply") else None,
            "status": fb.get("status", "pending"), "createdAt": fb.get("createdAt"),
            "updatedAt": fb.get("updatedAt"), "replyFingerprint": fingerprint(fb),
            "hasReply": bool(fb.get("adminReply"))}


def detail(fb):
    d = {k: fb.get(k) for k in ("id", "content", "contact", "adminReply", "status", "createdAt",
                                "updatedAt", "deviceModel", "appVersion", "osVersion")}
    d["replyFingerprint"] = fingerprint(fb)
    d["hasReply"] = bool(fb.get("adminReply"))
    d["attachments"] = [{k: a[k] for k in ("id", "fileName", "fileType", "fileSize")}
                        for a in fb.get("attachments", [])]
    return d


def add_reply(feedback_id, text):
    with LOCK:
        data = load()
        for fb in data["feedbacks"]:
            if fb["id"] == feedback_id:
                fb["adminReply"] = text
                fb["repliedAt"] = fb["updatedAt"] = now()
                fb["status"] = "replied"
                save(data)
                return True
    return False


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))

    def reply(self, data=None, success=True, code=0, message="ok"):
        body = json.dumps({"success": success, "code": code, "message": message, "data": data},
                          ensure_ascii=False).encode("utf-8")
        self.send(200, "application/json; charset=utf-8", body)

    def fail(self, code, message):
        self.reply(None, False, code, message)

    def send(self, status, ctype, body):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def body(self):
        n = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(n) if n else b""

    def route(self, method):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        handler = ROUTES.get((method, url.path.lstrip("/")))
        if handler is None and method == "GET" and url.path.startswith("/downloads/"):
            return self.download(os.path.basename(url.path))
        if handler is None:
            self.body()
            return self.send(404, "text/plain", b"not found")
        with LOCK:
            handler(self, query)

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    # api/check-update.php?versionCode=N
    def check_update(self, query):
        try:
            current = int(query.get("versionCode", "0"))
        except ValueError:
            return self.fail(400, "versionCode must be a number")
        latest = load()["latestVersion"]
        if not latest or int(latest.get("versionCode", 0)) <= current:
            return self.reply({"hasUpdate": False, "versionCode": current})
        info = dict(latest, hasUpdate=True)
        url = info.get("downloadUrl")
        if url and "://" not in url:
            info["downloadUrl"] = "http://%s/%s" % (self.headers.get("Host"), url.lstrip("/"))
        self.reply(info)

    # api/announcements.php
    def announcements(self, query):
        items = load()["announcements"]
        self.reply(sorted(items, key=lambda a: -(a.get("priority") or 0)))

    # api/report.php, JSON VisitReport
    def report(self, query):
        try:
            visit = json.loads(self.body() or b"{}")
        except ValueError:
            return self.fail(400, "invalid JSON")
        if not visit.get("deviceId"):
            return self.fail(400, "deviceId is required")
        data = load()
        visit["time"] = now()
        data["visits"].append(visit)
        save(data)
        self.reply(None)

    # api/feedbacks.php?device_id=D&page=P&pageSize=S, or ?device_id=D&id=I
    def feedbacks(self, query):
        device = query.get("device_id", "")
        if not device:
            return self.fail(400, "device_id is required")
        mine = [fb for fb in load()["feedbacks"] if fb.get("deviceId") == device]
        if "id" in query:
            for fb in mine:
                if str(fb["id"]) == query["id"]:
                    return self.reply(detail(fb))
            return self.fail(404, "feedback not found")
        try:
            page = max(1, int(query.get("page", "1")))
            size = max(1, min(100, int(query.get("pageSize", "20"))))
        except ValueError:
            return self.fail(400, "page and pageSize must be numbers")
        mine.sort(key=lambda fb: fb["id"], reverse=True)
        items = [history_item(fb) for fb in mine[(page - 1) * size:page * size]]
        self.reply({"items": items, "total": len(mine), "page": page, "pageSize": size})

    # api/feedback.php, multipart form
    def feedback(self, query):
        ctype = self.headers.get("Content-Type", "")
        if not ctype.startswith("multipart/form-data"):
            self.body()
            return self.fail(400, "multipart/form-data expected")
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + self.body())
        fields, files = {}, []
        for part in msg.iter_parts():
            name = part.get_param("name", header="content-disposition")
            filename = part.get_filename()
            payload = part.get_payload(decode=True) or b""
            if filename is not None and name in ("images[]", "video"):
                files.append((name, os.path.basename(filename), part.get_content_type(), payload))
            elif name:
                fields[name] = payload.decode("utf-8")
        content = fields.get("content", "").strip()
        if not content:
            return self.fail(400, "content is required")
        data = load()
        fid = next_id(data, "lastFeedbackId", data["feedbacks"])
        stamp = now()
        fb = {"id": fid, "deviceId": fields.get("device_id", ""), "content": content,
              "contact": fields.get("contact", ""), "appVersion": fields.get("app_version"),
              "osVersion": fields.get("os_version"), "deviceModel": fields.get("device_model"),
              "status": "pending", "adminReply": None, "createdAt": stamp, "updatedAt": stamp,
              "attachments": []}
        os.makedirs(os.path.join(DATA_DIR, "attachments"), exist_ok=True)
        all_attachments = [a for f in data["feedbacks"] for a in f.get("attachments", [])]
        for name, filename, mime, payload in files:
            aid = next_id(data, "lastAttachmentId", all_attachments)
            path = os.path.join("attachments", "%d_%s" % (aid, filename))
            with open(os.path.join(DATA_DIR, path), "wb") as f:
                f.write(payload)
            attachment = {"id": aid, "fileName": filename,
                          "fileType": "image" if name == "images[]" else "video",
                          "fileSize": len(payload), "mimeType": mime, "path": path}
            fb["attachments"].append(attachment)
            all_attachments.append(attachment)
        data["feedbacks"].append(fb)
        save(data)
        self.reply({"feedbackId": fid, "attachments": len(fb["attachments"])})

    # api/delete-data.php, JSON {"device_id": D} (deviceId also taken)
    def delete_data(self, query):
        try:
            request = json.loads(self.body() or b"{}")
        except ValueError:
            return self.fail(400, "invalid JSON")
        device = request.get("device_id") or request.get("deviceId")
        if not device:
            return self.fail(400, "device_id is required")
        data = load()
        gone = [fb for fb in data["feedbacks"] if fb.get("deviceId") == device]
        attachments = [a for fb in gone for a in fb.get("attachments", [])]
        for a in attachments:
            try:
                os.remove(os.path.join(DATA_DIR, a["path"]))
            except FileNotFoundError:
                pass
        visits = [v for v in data["visits"] if v.get("deviceId") == device]
        data["feedbacks"] = [fb for fb in data["feedbacks"] if fb.get("deviceId") != device]
        data["visits"] = [v for v in data["visits"] if v.get("deviceId") != device]
        save(data)
        self.reply({"deletedFeedbacks": len(gone), "deletedAttachments": len(attachments),
                    "deletedVisits": len(visits)})

    # api/feedback-attachment.php?device_id=D&id=I, the stored file itself
    def attachment(self, query):
        for fb in load()["feedbacks"]:
            if fb.get("deviceId") != query.get("device_id") or not fb.get("deviceId"):
                continue
            for a in fb.get("attachments", []):
                if str(a["id"]) == query.get("id"):
                    with open(os.path.join(DATA_DIR, a["path"]), "rb") as f:
                        return self.send(200, a.get("mimeType") or "application/octet-stream",
                                         f.read())
        self.send(404, "text/plain", b"not found")

    # /downloads/NAME, a file of DIR/downloads (the update APK)
    def download(self, name):
        path = os.path.join(DATA_DIR, "downloads", name)
        if not name or not os.path.isfile(path):
            return self.send(404, "text/plain", b"not found")
        with open(path, "rb") as f:
            body = f.read()
        self.send(200, mimetypes.guess_type(name)[0] or "application/octet-stream", body)


ROUTES = {
    ("GET", "api/check-update.php"): Handler.check_update,
    ("GET", "api/announcements.php"): Handler.announcements,
    ("POST", "api/report.php"): Handler.report,
    ("GET", "api/feedbacks.php"): Handler.feedbacks,
    ("POST", "api/feedback.php"): Handler.feedback,
    ("POST", "api/delete-data.php"): Handler.delete_data,
    ("GET", "api/feedback-attachment.php"): Handler.attachment,
}


def main():
    global DATA_DIR
    parser = argparse.ArgumentParser(description="Stand-in for the app's API server")
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--data", default=".")
    parser.add_argument("--reply", nargs=2, metavar=("ID", "TEXT"))
    args = parser.parse_args()
    DATA_DIR = args.data
    if args.reply:
        if not add_reply(int(args.reply[0]), args.reply[1]):
            sys.exit("no feedback with id " + args.reply[0])
        return
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
