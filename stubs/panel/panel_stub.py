#!/usr/bin/env python3
"""Stand-in for the player's panel API (the server that commands the players), for runs and tries
on this machine. It serves exactly what ApiService calls, computed from panel-data.json beside it,
the media files of media/, and an APK (--apk) for the remote update; an operator side over plain
http calls pairs, removes, asks for a screenshot or offers an update:

  POST /operator/pair?code=CODE&screen=SCREEN   POST /operator/remove?code=CODE
  POST /operator/screenshot?code=CODE           POST /operator/update?code=CODE
  GET  /operator/state                          (players, heartbeats, play logs, screenshots)

Usage: python3 stubs/panel/panel_stub.py [--port 8765] [--apk FILE] [--out DIR] [--paired CODE=SCREEN ...]
"""
import argparse, email.parser, hashlib, json, os, random, string, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, "panel-data.json"), encoding="utf-8"))
lock = threading.Lock()
players = {}  # pairing code -> {"id", "screen", "heartbeats", "logs", "screenshot", "update"}
screenshots = []


def new_player(code, screen=None):
    players[code] = {"id": "player-" + code, "screen": screen, "heartbeats": [], "logs": [],
                     "screenshot": False, "update": False}


def file_hash(name):
    with open(os.path.join(HERE, "media", name), "rb") as f:
        return hashlib.sha256(f.read()).hexdigest()[:32]


def player_json(code):
    p = players[code]
    screen = DATA["screens"].get(p["screen"]) if p["screen"] else None
    return {"id": p["id"], "name": "Player " + code, "pairing_code": code,
            "pairing_status": "paired" if screen else "pending", "status": "online",
            "computed_status": "online", "screen_id": screen and screen["id"],
            "screen_name": screen and screen["name"]}


def status_json(code):
    return {"ok": True, "paired": players[code]["screen"] is not None, "player": player_json(code)}


class Panel(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send(self, status, body, ctype="application/json"):
        data = body if isinstance(body, bytes) else json.dumps(body, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def media_url(self, name):
        return "http://%s/media/%s" % (self.headers["Host"], name)

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def route(self, method):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        parts = [p for p in url.path.split("/") if p]
        body = self.body() if method == "POST" else b""
        with lock:
            if parts[:1] == ["operator"]:
                return self.operator(method, parts[1:], query)
            if parts[:1] == ["media"] and len(parts) == 2:
                path = os.path.join(HERE, "media", os.path.basename(parts[1]))
                if os.path.isfile(path):
                    return self.send(200, open(path, "rb").read(), "image/png")
                return self.send(404, {"ok": False})
            if parts == ["apk", "velvovex-player.apk"] and self.server.apk:
                return self.send(200, open(self.server.apk, "rb").read(), "application/vnd.android.package-archive")
            if parts[:2] == ["modules", "content"] and len(parts) == 3:
                content = DATA["module_contents"].get(parts[2])
                if content is None:
                    return self.send(404, {"ok": False, "content": None})
                return self.send(200, dict({"ok": True, "type": "text", "module": parts[2], "subtitle": None,
                                            "icon": None, "extra": None, "footer": None}, **content))
            if parts == ["players", "register"] and method == "POST":
                code = "".join(random.choice(string.ascii_uppercase + string.digits) for _ in range(6))
                new_player(code)
                print("register: new player", code, json.loads(body or b"{}"), flush=True)
                return self.send(200, {"ok": True, "paired": False, "pairing_code": code, "player": player_json(code)})
            if parts[:1] == ["players"] and len(parts) == 3:
                code, action = parts[1], parts[2]
                if code not in players:
                    return self.send(404, {"ok": False, "message": "player not found"})
                player = players[code]
                if action == "status":
                    return self.send(200, status_json(code))
                if action == "heartbeat" and method == "POST":
                    player["heartbeats"].append(json.loads(body))
                    print("heartbeat:", code, body.decode(), flush=True)
                    return self.send(200, status_json(code))
                if action == "logs" and method == "POST":
                    player["logs"].append(json.loads(body))
                    print("play log:", code, body.decode(), flush=True)
                    return self.send(200, {"ok": True})
                if action == "screenshot" and method == "POST":
                    return self.save_screenshot(code, body)
                if action == "sync":
                    return self.send(200, self.sync(code, query))
            self.send(404, {"ok": False, "message": "not found"})

    def operator(self, method, parts, query):
        if parts == ["state"]:
            return self.send(200, {"players": players, "screenshots": screenshots})
        code = query.get("code", "")
        if method != "POST" or code not in players:
            return self.send(404, {"ok": False, "message": "unknown player"})
        action = parts[0] if parts else ""
        if action == "pair" and query.get("screen") in DATA["screens"]:
            players[code]["screen"] = query["screen"]
        elif action == "remove":
            del players[code]
        elif action in ("screenshot", "update"):
            players[code][action] = True
        else:
            return self.send(400, {"ok": False, "message": "pair needs a screen of panel-data.json"})
        print("operator:", action, code, query.get("screen", ""), flush=True)
        return self.send(200, {"ok": True})

    def save_screenshot(self, code, body):
        message = email.parser.BytesParser().parsebytes(
            b"Content-Type: " + self.headers["Content-Type"].encode() + b"\r\n\r\n" + body)
        for part in message.walk():
            if part.get_filename():
                os.makedirs(self.server.out, exist_ok=True)
                path = os.path.join(self.server.out, "screenshot-%s-%d.png" % (code, int(time.time() * 1000)))
                with open(path, "wb") as f:
                    f.write(part.get_payload(decode=True))
                screenshots.append(path)
                print("screenshot saved:", path, flush=True)
                return self.send(200, {"ok": True})
        return self.send(400, {"ok": False, "message": "no file part"})

    def sync(self, code, query):
        player = players[code]
        if player["screen"] is None:
            return {"ok": True, "paired": False, "player": player_json(code), "screen": None,
                    "playlists": None, "message": "Player aguardando pareamento"}
        screen = DATA["screens"][player["screen"]]
        resources = {}

        def media(name, media_id=None):
            resources[name] = media_id or name
            return self.media_url(name)

        def with_media(value):
            # Replaces every "media:<file>" string of the screen's payloads by the file's URL.
            if isinstance(value, dict):
                return {k: with_media(v) for k, v in value.items()}
            if isinstance(value, list):
                return [with_media(v) for v in value]
            if isinstance(value, str) and value.startswith("media:"):
                return media(value[6:])
            return value

        playlists = []
        for order, playlist_id in enumerate(screen.get("playlists", [])):
            playlist = DATA["playlists"][playlist_id]
            items = []
            for position, item in enumerate(playlist["items"]):
                entry = {"id": "%s-%d" % (playlist_id, position), "playlist_id": playlist_id,
                         "media_id": item.get("media_id"), "display_order": position,
                         "duration_seconds": item.get("duration_seconds"), "transition": None,
                         "content_position": None, "object_fit": "contain", "title": item.get("title"),
                         "file_url": media(item["file"], item.get("media_id")) if "file" in item else None,
                         "media_type": item.get("media_type"), "item_type": item.get("item_type", "media")}
                if "module_key" in item:
                    entry.update(module_key=item["module_key"],
                                 module_content=DATA["module_contents"].get(item["module_key"]))
                items.append(entry)
            playlists.append({"id": playlist_id, "name": playlist["name"], "order": order, "items": items})
        modules = [dict({"key": key, "endpoint": "modules/content/" + key, "display_order": n, "is_active": True},
                        **DATA["modules"][key]) for n, key in enumerate(screen.get("modules", []))]
        payloads = {name: with_media(screen.get(name)) for name in ("mural", "digital_menu", "promotions", "queue_call")}
        company = with_media(DATA["company"])
        info = {k: v for k, v in screen.items() if k not in ("playlists", "modules", "queue") and k not in payloads}
        content = {"screen": info, "company": company, "playlists": playlists, "modules": modules,
                   "queue": screen.get("queue"), **payloads}
        payload_hash = hashlib.sha256(json.dumps(content, sort_keys=True).encode()).hexdigest()[:32]
        cached = set(filter(None, query.get("cached_hashes", "").split(",")))
        listed = [{"id": media_id, "title": name, "type": "media", "media_type": "image",
                   "url": self.media_url(name), "file_url": self.media_url(name), "hash": file_hash(name),
                   "size_bytes": os.path.getsize(os.path.join(HERE, "media", name))}
                  for name, media_id in resources.items()]
        for resource in listed:
            resource["download_required"] = resource["hash"] not in cached
        downloads = [r for r in listed if r["download_required"]]
        size = sum(r["size_bytes"] for r in downloads)
        commands, update = [], None
        if player["update"]:
            player["update"] = False
            commands.append({"type": "update_now", "priority": "high"})
            update = {"available": True, "current_version": "1.0.158", "latest_version": "1.0.159",
                      "latest_build": 259, "apk_url": "http://%s/apk/velvovex-player.apk" % self.headers["Host"]}
        screenshot, player["screenshot"] = player["screenshot"], False
        return dict(content, ok=True, paired=True, api_version="stub", sync_version=1,
                    changed=payload_hash != query.get("payload_hash"), payload_hash=payload_hash,
                    client_payload_hash=query.get("payload_hash"), player=player_json(code),
                    manifest={"version": 1, "generated_at": time.strftime("%Y-%m-%dT%H:%M:%S"),
                              "payload_hash": payload_hash, "resources": listed, "downloads": downloads,
                              "download_summary": {"resources_total": len(listed), "downloads_total": len(downloads),
                                                   "cached_total": len(listed) - len(downloads),
                                                   "download_bytes": size, "download_mb": size / 1048576},
                              "commands": commands},
                    update=update, message=None, request_screenshot=screenshot)


if __name__ == "__main__":
    args = argparse.ArgumentParser()
    args.add_argument("--port", type=int, default=8765)
    args.add_argument("--apk", help="the APK served for the remote update")
    args.add_argument("--out", default="target/panel", help="where screenshots are saved")
    args.add_argument("--paired", action="append", default=[], help="a player paired already: CODE=SCREEN")
    options = args.parse_args()
    for entry in options.paired:
        new_player(*entry.split("=", 1))
    server = ThreadingHTTPServer(("127.0.0.1", options.port), Panel)
    server.apk, server.out = options.apk, options.out
    print("panel stand-in on http://127.0.0.1:%d/" % options.port, flush=True)
    server.serve_forever()
