-- mod_oncon: the app's own XMPP server logic, for the local stand-in of its server (Debian's
-- prosody), written from the app's client code (api/core/im: MsgSender, P2PChatMsgDealer,
-- GroupChatMsgDealer, OnconIMMessage, ManageThread). On im.corp.example it:
--  * stamps every message it relays with <delay xmlns="urn:xmpp:delay" stamp="...Z"/>, the time
--    the server took it (UTC, milliseconds);
--  * answers a one-to-one message with "server_feedback_msg@@@ralreno-oncon@@@v1.0", same id,
--    from the peer (the app marks it sent), and copies it to the sender's other devices, which
--    read it as their own message (from their own account, to the peer);
--  * echoes a recall (m1_extend_msg type=42) to the sender's devices, as the app confirms it;
--  * relays receipts (m1_feedback_msg) between users; consumes those sent to a room, to the
--    system senders 900/901 or to oneself;
--  * fans a groupchat to <roomid>@conference.im.corp.example out to the members listed in
--    RUN/xmpp/groups/<roomid> (no MUC join), from <roomid>@conference.../<sender>_<resource>,
--    the sender's devices included (the app's "arrived" for its own message);
--  * hands a plain text to an AI assistant (ai...) to the gateway stand-in, which answers from
--    the assistant's account (handlers/ai.py), instead of keeping it;
--  * keeps the messages of users with no available session and hands them over on their initial
--    presence, marked <x xmlns="jabber:x:offline">1</x>, the last one also jabber:x:lastoffline.
-- mod_oncon_send injects the gateway's messages through deliver() and fan_out() below.

local st = require "util.stanza";
local jid_split = require "util.jid".split;
local time_now = require "util.time".now;
local http = require "net.http";
local json = require "util.json";

local bare_sessions = prosody.bare_sessions;
local host = module.host;
local conference = module:get_option_string("oncon_conference_domain", "conference." .. host);
local groups_dir = module:get_option_string("oncon_run_dir") .. "/xmpp/groups/";
local offline = module:open_store("oncon_offline", "archive");

local FEEDBACK = "m1_feedback_msg@@@ralreno-oncon@@@v1.0";
local SERVER_FEEDBACK = "server_feedback_msg@@@ralreno-oncon@@@v1.0";
local EXTEND = "m1_extend_msg@@@ralreno-oncon@@@v1.0";
local SYSTEM = { ["900"] = true, ["901"] = true };
local AI_ASK = module:get_option_string("oncon_ai_ask_url", "http://127.0.0.1:8980/internal/ai_ask");

local function starts(text, prefix)
	return text:sub(1, #prefix) == prefix;
end

function stamp_now()
	local t = time_now();
	local s = math.floor(t);
	return os.date("!%Y-%m-%dT%H:%M:%S", s) .. string.format(".%03dZ", math.floor((t - s) * 1000));
end

-- A copy as relayed: the client's own delay and offline markers dropped, the server's delay added.
function stamped(stanza, stamp, from_host)
	local copy = st.clone(stanza);
	copy:maptags(function (tag)
		local xmlns = tag.attr.xmlns;
		if xmlns == "urn:xmpp:delay" or xmlns == "jabber:x:offline" or xmlns == "jabber:x:lastoffline" then
			return nil;
		end
		return tag;
	end);
	return copy:tag("delay", { xmlns = "urn:xmpp:delay", from = from_host, stamp = stamp }):up();
end

-- Sends the stanza (its "to" as the caller set it) to the user's available sessions, or keeps it
-- until one comes.
function deliver(username, stanza)
	local user = bare_sessions[username .. "@" .. host];
	local sessions = user and user.top_resources;
	if sessions and #sessions > 0 then
		for _, session in ipairs(sessions) do
			session.send(st.clone(stanza));
		end
		return "delivered";
	end
	offline:append(username, nil, stanza, os.time(), "");
	return "stored";
end

-- To the sender's other available sessions, and to the sending one too if with_origin.
local function to_own_devices(origin, stanza, with_origin)
	local user = bare_sessions[origin.username .. "@" .. host];
	for _, session in pairs(user and user.sessions or {}) do
		if (session == origin and with_origin) or (session ~= origin and session.presence) then
			session.send(st.clone(stanza));
		end
	end
end

local function room_members(roomid)
	if not roomid or roomid:find("^%.") then return nil; end
	local file = io.open(groups_dir .. roomid);
	if not file then return nil; end
	local members = {};
	for line in file:lines() do
		local name = line:match("^%s*(.-)%s*$");
		if name ~= "" then members[#members + 1] = name; end
	end
	file:close();
	return members;
end

-- Fans a room message out to the room's members but sender_user (all of them if nil), from
-- <roomid>@<conference>/<sender_resource>. Returns the relayed stanza, or nil and the reason.
function fan_out(roomid, stanza, sender_resource, stamp, sender_user)
	local members = room_members(roomid);
	if not members then return nil, "no such room"; end
	local is_member = sender_user == nil;
	for _, member in ipairs(members) do
		if member == sender_user then is_member = true; end
	end
	if not is_member then return nil, "not a member"; end
	local relayed = stamped(stanza, stamp, conference);
	relayed.attr.from = roomid .. "@" .. conference .. "/" .. sender_resource;
	relayed.attr.type = "groupchat";
	for _, member in ipairs(members) do
		if member ~= sender_user then
			local copy = st.clone(relayed);
			copy.attr.to = member .. "@" .. host;
			deliver(member, copy);
		end
	end
	module:log("info", "room %s: %s from %s to %d members", roomid, tostring(relayed.attr.id),
		sender_resource, #members - (sender_user and 1 or 0));
	return relayed;
end

local function handle_room_message(origin, stanza, roomid, body)
	if starts(body, FEEDBACK) then
		module:log("info", "room %s: receipt %s from %s consumed", roomid, tostring(stanza.attr.id), origin.username);
		return true;
	end
	local relayed, err = fan_out(roomid, stanza, origin.username .. "_" .. origin.resource, stamp_now(), origin.username);
	if not relayed then
		module:log("info", "room %s: %s from %s refused: %s", roomid, tostring(stanza.attr.id), origin.username, err);
		origin.send(st.error_reply(stanza, "cancel", "not-acceptable", err));
		return true;
	end
	relayed.attr.to = origin.username .. "@" .. host;
	to_own_devices(origin, relayed, true);
	return true;
end

local function handle_chat(origin, stanza, peer, body)
	local id = stanza.attr.id;
	if starts(body, FEEDBACK) and (SYSTEM[peer] or peer == origin.username or peer:lower():match("^ai")) then
		module:log("info", "receipt %s from %s to %s consumed", tostring(id), origin.username, peer);
		return true;
	end
	if SYSTEM[peer] then
		module:log("info", "%s from %s to system sender %s consumed", tostring(id), origin.username, peer);
		return true;
	end
	local stamp = stamp_now();
	local relayed = stamped(stanza, stamp, host);
	relayed.attr.to = relayed.attr.to or (peer .. "@" .. host);
	local ai = peer:lower():match("^ai") and not body:find("@@@ralreno-oncon@@@", 1, true);
	if ai then
		http.request(AI_ASK, { method = "POST", headers = { ["Content-Type"] = "application/json" },
			body = json.encode({ from = origin.username, to = peer, body = body, id = id }) }, function () end);
	end
	module:log("info", "%s from %s to %s %s", tostring(id), origin.username, peer, ai and "asked" or deliver(peer, relayed));
	if starts(body, FEEDBACK) then
		return true;
	end
	if starts(body, EXTEND) and (body .. "|||"):find("|||type=42|||", 1, true) then
		to_own_devices(origin, relayed, true);
		return true;
	end
	origin.send(st.message({ from = peer .. "@" .. host, to = origin.full_jid, type = "chat", id = id }, SERVER_FEEDBACK)
		:tag("delay", { xmlns = "urn:xmpp:delay", from = host, stamp = stamp }):up());
	if peer ~= origin.username then
		to_own_devices(origin, relayed, false);
	end
	return true;
end

local function handle_message(event)
	local origin, stanza = event.origin, event.stanza;
	if origin.type ~= "c2s" or not origin.username then return; end
	local node, to_host = jid_split(stanza.attr.to);
	local body = (stanza:get_child_text("body") or ""):match("^%s*(.*)");
	local kind = stanza.attr.type;
	if to_host == conference and kind == "groupchat" and node then
		return handle_room_message(origin, stanza, node, body);
	elseif kind == "chat" and (to_host == host and node or stanza.attr.to == nil) then
		return handle_chat(origin, stanza, node or origin.username, body);
	end
end

module:hook("pre-message/bare", handle_message);
module:hook("pre-message/full", handle_message);

module:hook("message/offline/broadcast", function (event)
	local origin = event.origin;
	local data = offline:find(origin.username);
	if not data then return true; end
	local kept = {};
	for _, stanza in data do
		kept[#kept + 1] = stanza;
	end
	for i, stanza in ipairs(kept) do
		stanza:text_tag("x", "1", { xmlns = "jabber:x:offline" });
		if i == #kept then
			stanza:text_tag("x", "1", { xmlns = "jabber:x:lastoffline" });
		end
		origin.send(stanza);
	end
	if #kept > 0 then
		offline:delete(origin.username);
		module:log("info", "%d offline messages to %s", #kept, origin.full_jid);
	end
	return true;
end);
