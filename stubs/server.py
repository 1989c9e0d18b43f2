#!/usr/bin/env python3
"""A small stand-in for the retailer's server, for running the app here (the real one can't be had).

Python 3 standard library only. Start:  python3 stubs/server.py [port]   (default 8089, the port of
AppConfig.BASE_URL); it serves on 127.0.0.1. The state is loaded from data.json next to this file and
kept in memory: recharges, transfers and deletions last until the server stops.

Requests are form posts (a GET's query parameters are read too). Paths the app's own URLs name:
  POST /recharge      userid (DTH) | token (prepaid) | sessionid (bill), number, operator, amount,
                      field1, field2 -> {status SUCCESS|FAILED|ERROR, message, balance}
  POST /billfetch     sessionid, number, operator, field1, field2, format -> bill object, status "true"|"false"
  GET  /customerinfo  ?userid&number&operator -> {tel, operator, status "1", records (JSON text)} | status "0"
  POST /plans         operator, code, number, mode (plan|roffer) -> [{amount, description, validity}]
  POST /statement     sessionid | userid | authtoken, start, size, client -> [{id, credit, debit, balance,
                      summary, timestamp}], newest first, "[]" past the end
  POST /limits        customerid, accesstoken, requesttype -> type 33 reply, data.limit
  POST /operators     -> {operators, fieldconfigs, field1options, field2options}, data.json's lists of the same names
Paths for the clients whose URL their caller passes (params chosen here):
  POST /login          mobile, password -> LoginManager's object (statuscode SUCCESS|LOGINOTP|FAILED)
  POST /messages       userid (or token / sessionid) -> [{id, message, timestamp}]
  POST /paymentrequests userid (or token / sessionid) -> [{prid, amt, paymentmode, ...}]
  POST /balance        mobile or customerid -> BalanceListener's type 33 reply (limits + customer details)
  POST /recipients     customerid -> type 23 reply, data.recipient_list
  POST /addrecipient   customerid, name, mobile, account, ifsc, bank -> GenericStatusListener's status/message
  POST /deleterecipient customerid, recipientid -> type 27 reply
  POST /transfer       customerid, recipientid, amount -> TransferStatusListener's type 43 reply
  POST /statuscheck    transactionid -> type 327 reply with the transaction
  POST /banks          -> bare array [{id, bankname, ifsc, bank_code, bank_id}]
A user is known by userid/mobile (the mobile) or token/authtoken/sessionid (the apiToken); an unknown
user gets status ERROR from /recharge and 403 from /statement, /messages and /paymentrequests. An unknown
money-transfer customer gets status 463 (type -1, state 1). Other paths: 404.
"""
import json
import os
import sys
import time
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)

# Every key LoginManager reads with getString, and the value a user without that key gets.
TRUE_KEYS = ("enablemobile enabledth enabledatacard enablepostpaid enableelectricity enablegas enableinsurance "
             "enablemoneytransferimps enabledthconnection enablebusbooking enablelandline enablewaterbill").split()
FALSE_KEYS = ("otpstatus showad allowaddbalance allowreversebalance allowrequestpayment allowupdatepaymentrequests "
              "showbackground enableclareimps separatedmrbalance enablemembers isaadharverified ispancardverified "
              "isgstinverified validateaadharandpan showcustomermobileinelectricity enabletranservedmr enableekoimps "
              "allowcreatevendor allowcreatedealer allowcreatemdealer allowcreatesdealer enableinstantpaydmr "
              "enablemplan enablekyc").split()
TEXT_KEYS = ("balance dmrbalance lastlogin lastactivity email addunitid firstname lastname dob role apiToken "
             "backgroundimagepath iconpath aadhaarnumber pancard gstin aadhaarfilepath pancardfilepath "
             "downlinemasterdistpackage downlinedistributorpackage downlineretailerpackage saletarget totalsales "
             "remainingtarget kycstatus kycremark").split()
# The recipient keys RecipientListListener reads that data.json leaves out.
RECIPIENT_DEFAULTS = {"is_verified": "1", "is_otp_required": "0", "recipient_id_type": "acc_ifsc",
                      "allowed_channel": "0", "is_self_account": "0", "is_rblbc_recipient": "0",
                      "ifsc_status": "1", "channel": "0", "is_imps_scheduled": "0", "available_channel": "0",
                      "account_type": "savings"}
NO_CUSTOMER = {"status": "463", "message": "Customer not found", "response_type_id": "-1", "response_status_id": "1"}
ID_KEYS = (("userid", "mobile"), ("mobile", "mobile"), ("token", "apiToken"), ("authtoken", "apiToken"),
           ("sessionid", "apiToken"))


def now():
    return time.strftime("%Y-%m-%dT%H:%M:%S")


def money(value):
    """The amount as a float, or None when it is not a positive number."""
    try:
        amount = float(value)
    except (TypeError, ValueError):
        return None
    return amount if amount > 0 else None


def find_user(p):
    for user in DATA["users"]:
        for key, field in ID_KEYS:
            if p.get(key) and p[key] == user[field]:
                return user
    return None


def find_customer(p):
    for customer in DATA["customers"]:
        if p.get("customerid") == customer["customer_id"] or (p.get("mobile") and p["mobile"] == customer["mobile"]):
            return customer
    return None


def reply(status, message, type_id, state, data=None):
    body = {"status": status, "message": message, "response_type_id": type_id, "response_status_id": state}
    if data is not None:
        body["data"] = data
    return body


def login(p):
    user = next((u for u in DATA["users"] if u["mobile"] == p.get("mobile")), None)
    if user is None or user["password"] != p.get("password"):
        return {"statuscode": "FAILED", "status": "Invalid mobile number or password"}
    body = {"statuscode": "LOGINOTP" if user.get("otpstatus") == "true" else "SUCCESS",
            "status": "OTP sent to your mobile" if user.get("otpstatus") == "true" else "Login successful"}
    for keys, default in ((TRUE_KEYS, "true"), (FALSE_KEYS, "false"), (TEXT_KEYS, "")):
        for key in keys:
            body[key] = user.get(key, default)
    body.update(kyc=None, notices=DATA["notices"], lastrecharge=user.get("lastrecharge"))
    user["lastlogin"] = user["lastactivity"] = now()
    return body


def recharge(p):
    user = find_user({k: p.get(k) for k in ("userid", "token", "sessionid")})
    if user is None:
        return {"status": "ERROR", "message": "Unknown user", "balance": "0"}
    balance, amount = float(user["balance"]), money(p.get("amount"))
    number, operator = p.get("number", ""), p.get("operator", "")
    if amount is None or not number or not operator:
        return {"status": "FAILED", "message": "Number, operator and amount are required", "balance": user["balance"]}
    if amount > balance:
        return {"status": "FAILED", "message": "Insufficient balance for %.2f" % amount, "balance": user["balance"]}
    user["balance"] = "%.2f" % (balance - amount)
    summary = "Recharge of %.2f to %s (%s): SUCCESS" % (amount, number, operator)
    rows = user["statement"]
    next_id = max([int(r["id"]) for r in rows] + [0]) + 1
    rows.insert(0, {"id": str(next_id), "credit": "0.00", "debit": "%.2f" % amount, "balance": user["balance"],
                    "summary": summary, "timestamp": now()})
    user["lastrecharge"] = {"providername": operator, "mn": number, "amt": "%.2f" % amount,
                            "timestamp": now(), "status": "SUCCESS"}
    return {"status": "SUCCESS", "message": summary, "balance": user["balance"]}


def billfetch(p):
    for bill in DATA["bills"]:
        if bill["operator"] == p.get("operator") and bill["number"] == p.get("number"):
            body = dict(bill, status="true", message="Bill fetched")
            del body["operator"], body["number"]
            return body
    return {"status": "false", "message": "No bill found for %s" % p.get("number", "")}


def customerinfo(p):
    # The app sends an empty operator when no operators list is stored: the number alone decides then.
    for c in DATA["dthcustomers"]:
        if c["number"] == p.get("number") and p.get("operator", "") in ("", c["operator"]):
            record = {k: v for k, v in c.items() if k not in ("operator", "number")}
            return {"tel": c["number"], "operator": c["operator"], "status": "1", "records": json.dumps([record])}
    return {"status": "0", "message": "No customer found for %s" % p.get("number", "")}


def plans(p):
    if p.get("mode") == "roffer":
        return DATA["roffers"].get(p.get("operator"), {}).get(p.get("number"), [])
    return DATA["plans"].get(p.get("operator"), [])


def statement(p):
    rows = find_user(p)["statement"]
    try:
        start, size = int(p.get("start", "0")), int(p.get("size", "50"))
    except ValueError:
        start, size = 0, 50
    return rows[start:start + size]


def customer_data(c):
    fields = ("name", "state", "customer_id_type", "customer_id", "state_desc", "currency", "mobile")
    data = {k: c[k] for k in fields}
    data.update(limit=c["limit"], balance="%.2f" % sum(float(x["remaining"]) for x in c["limit"]))
    return data


def details(p, c):
    return reply("0", "Customer %s" % c["customer_id"], "33", "0", customer_data(c))


def recipients(p, c):
    listed = [dict(RECIPIENT_DEFAULTS, **r) for r in c["recipients"]]
    return reply("0", "%d recipient(s)" % len(listed), "23", "0", {"recipient_list": listed})


def addrecipient(p, c):
    if not (p.get("name") and p.get("account") and p.get("ifsc")):
        return {"status": "1", "message": "Name, account and IFSC are required"}
    if any(r["account"] == p["account"] for r in c["recipients"]):
        return {"status": "1", "message": "Recipient with account %s already added" % p["account"]}
    ids = [int(r["recipient_id"][1:]) for c2 in DATA["customers"] for r in c2["recipients"]]
    new_id = "R%d" % (max(ids + [0]) + 1)
    c["recipients"].append({"recipient_id": new_id, "recipient_name": p["name"], "recipient_mobile": p.get("mobile", ""),
                            "account": p["account"], "ifsc": p["ifsc"], "bank": p.get("bank", "")})
    return {"status": "0", "message": "Recipient %s added as %s" % (p["name"], new_id)}


def deleterecipient(p, c):
    for r in c["recipients"]:
        if r["recipient_id"] == p.get("recipientid"):
            c["recipients"].remove(r)
            return reply("0", "Recipient %s deleted" % r["recipient_name"], "27", "0")
    return reply("1", "Recipient not found", "27", "1")


def transfer(p, c):
    recipient = next((r for r in c["recipients"] if r["recipient_id"] == p.get("recipientid")), None)
    amount, limit = money(p.get("amount")), c["limit"][0]
    if recipient is None:
        return reply("1", "Recipient not found", "43", "1")
    if amount is None or amount > float(limit["remaining"]):
        return reply("1", "Amount must be above 0 and within the remaining limit %s" % limit["remaining"], "43", "1")
    limit["remaining"] = "%.2f" % (float(limit["remaining"]) - amount)
    limit["used"] = "%.2f" % (float(limit["used"]) + amount)
    tid = "T%d" % (len(DATA["transactions"]) + 1)
    DATA["transactions"].append({"tid": tid, "customer_id": c["customer_id"], "recipient_id": recipient["recipient_id"],
                                 "amount": "%.2f" % amount, "status": "SUCCESS"})
    message = "Transferred %.2f to %s, transaction %s" % (amount, recipient["recipient_name"], tid)
    return reply("0", message, "43", "0", DATA["transactions"][-1])


def statuscheck(p):
    for t in DATA["transactions"]:
        if t["tid"] == p.get("transactionid"):
            return reply("0", "Transaction %s of %s: %s" % (t["tid"], t["amount"], t["status"]), "327", "0", t)
    return reply("1", "Transaction not found", "327", "1")


SIMPLE = {"/recharge": recharge, "/billfetch": billfetch, "/customerinfo": customerinfo, "/plans": plans,
          "/login": login, "/statuscheck": statuscheck, "/banks": lambda p: DATA["banks"],
          "/operators": lambda p: {k: DATA[k] for k in ("operators", "fieldconfigs", "field1options", "field2options")}}
FOR_USER = {"/statement": statement, "/messages": lambda p: find_user(p)["messages"],
            "/paymentrequests": lambda p: find_user(p)["paymentrequests"]}
FOR_CUSTOMER = {"/balance": details, "/limits": details, "/recipients": recipients, "/addrecipient": addrecipient,
                "/deleterecipient": deleterecipient, "/transfer": transfer}


class Handler(BaseHTTPRequestHandler):
    def answer(self):
        url = urlsplit(self.path)
        length = int(self.headers.get("Content-Length") or 0)
        form = self.rfile.read(length).decode("utf-8") if length else ""
        p = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        p.update({k: v[0] for k, v in parse_qs(form, keep_blank_values=True).items()})
        path = url.path.rstrip("/") or "/"
        if path in SIMPLE:
            self.send(200, SIMPLE[path](p))
        elif path in FOR_USER:
            if find_user(p) is None:
                self.send(403, {"message": "Unknown user"})
            else:
                self.send(200, FOR_USER[path](p))
        elif path in FOR_CUSTOMER:
            customer = find_customer(p)
            self.send(200, NO_CUSTOMER if customer is None else FOR_CUSTOMER[path](p, customer))
        else:
            self.send(404, {"message": "Not found: " + path})

    do_GET = do_POST = answer

    def send(self, code, body):
        data = json.dumps(body).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    print("Stand-in for the retailer's server on http://127.0.0.1:%d/" % port, flush=True)
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
