"""Tests' own control of the gateway stand-in, loaded only by the tests' harness (LocalServers.start for a test):
POST http://127.0.0.1:8980/internal/store {"kind": .., "key": .., "value": ..} puts one record into the store,
e.g. a wallet that the pay stand-in never makes itself."""
from core import internal, store


@internal("store")
def put_record(query, body):
    store.data.setdefault(body["kind"], {})[body["key"]] = body["value"]
    return {"ok": True}
