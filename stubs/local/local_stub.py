#!/usr/bin/env python3
"""Stand-in for velvovex-local, the local ticket service that the player finds on its network
(port 47831), for runs and tries on this machine. It answers GET /local/status and
GET /local/queue?company_id=&screen_id=&segment= with the attendances of that context from
local-data.json beside it, and has a plain operator side:

  POST /local/operator/call-next?company_id=&screen_id=&segment=[&destination=]
  POST /local/operator/serve?id=ATTENDANCE_ID

Usage: python3 stubs/local/local_stub.py [--host 127.0.0.1] [--port 47831]
"""
import argparse, json, os, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
ATTENDANCES = json.load(open(os.path.join(HERE, "local-data.json"), encoding="utf-8"))["attendances"]
CONTEXT = ("company_id", "screen_id", "segment")
lock = threading.Lock()


def now():
    return time.strftime("%Y-%m-%dT%H:%M:%S")


class Local(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send(self, status, body):
        data = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def route(self, method):
        url = urlparse(self.path)
        query = {k: v[0].strip() for k, v in parse_qs(url.query).items()}
        self.rfile.read(int(self.headers.get("Content-Length") or 0))
        with lock:
            if method == "GET" and url.path == "/local/status":
                return self.send(200, {"ok": True, "service": "velvovex-local", "application": "VelvoVex Local",
                                       "version": 1, "port": self.server.server_port,
                                       "database_available": True, "operation_mode": "standalone"})
            if method == "GET" and url.path == "/local/queue":
                return self.queue(query)
            if method == "POST" and url.path == "/local/operator/call-next":
                return self.call_next(query)
            if method == "POST" and url.path == "/local/operator/serve":
                for attendance in ATTENDANCES:
                    if attendance["id"] == query.get("id"):
                        attendance.update(status="completed", completed_at=now(), updated_at=now())
                        print("served:", attendance["code"], flush=True)
                        return self.send(200, {"ok": True, "attendance": attendance})
                return self.send(404, {"ok": False, "error": "attendance not found"})
            self.send(404, {"ok": False, "error": "not found"})

    def of_context(self, query):
        return [a for a in ATTENDANCES if all(a[key] == query[key] for key in CONTEXT)]

    def queue(self, query):
        missing = [key for key in CONTEXT if not query.get(key)]
        if missing:
            return self.send(400, {"ok": False, "error": "missing " + ", ".join(missing)})
        attendances = self.of_context(query)
        summary = {status: sum(1 for a in attendances if a["status"] == status)
                   for status in ("waiting", "called", "in_service", "completed", "cancelled", "no_show")}
        today = time.strftime("%Y-%m-%d")
        summary["completed_today"] = sum(1 for a in attendances
                                         if a["status"] == "completed" and (a.get("completed_at") or "").startswith(today))
        summary["total"] = len(attendances)
        return self.send(200, {"ok": True, "source": "local", "context": {key: query[key] for key in CONTEXT},
                               "count": len(attendances), "summary": summary, "attendances": attendances})

    def call_next(self, query):
        if any(not query.get(key) for key in CONTEXT):
            return self.send(400, {"ok": False, "error": "company_id, screen_id and segment are required"})
        waiting = [a for a in self.of_context(query) if a["status"] == "waiting"]
        if not waiting:
            return self.send(404, {"ok": False, "error": "nobody waiting"})
        attendance = sorted(waiting, key=lambda a: (not a.get("is_priority"), a["checked_in_at"]))[0]
        attendance.update(status="called", last_called_at=now(), updated_at=now(),
                          call_count=(attendance.get("call_count") or 0) + 1,
                          destination_name=query.get("destination") or attendance.get("destination_name"))
        print("called:", attendance["code"], "to", attendance["destination_name"], flush=True)
        return self.send(200, {"ok": True, "attendance": attendance})


if __name__ == "__main__":
    args = argparse.ArgumentParser()
    args.add_argument("--host", default="127.0.0.1")
    args.add_argument("--port", type=int, default=47831)
    options = args.parse_args()
    print("velvovex-local stand-in on http://%s:%d/" % (options.host, options.port), flush=True)
    ThreadingHTTPServer((options.host, options.port), Local).serve_forever()
