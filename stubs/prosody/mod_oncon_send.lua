-- mod_oncon_send: the app server's way of putting its own messages into XMPP, for the local
-- stand-in: the gateway stand-in POSTs http://127.0.0.1:5280/oncon/send with a JSON body
--   {"from":..,"to":..,"type":"chat"|"groupchat"|"normal"|"headline","body":..,"id":..,"subject":..}
-- (id and subject optional; from/to are JIDs, or bare nodes to which @im.corp.example is added),
-- e.g. the system senders 900/901 on group and account actions. A "to" on the conference domain
-- is fanned out to the room's members (RUN/xmpp/groups/<roomid>) as a member's groupchat is, from
-- <roomid>@<conference>/<from's node>; any other "to" goes to that user. Both are stamped with
-- urn:xmpp:delay and kept while the user is offline. Reply 200 {"ok":true} once routed.

local st = require "util.stanza";
local json = require "util.json";
local jid_split = require "util.jid".split;
local new_id = require "util.id".medium;

local oncon = module:depends("oncon");
module:depends("http");

local host = module.host;
local conference = module:get_option_string("oncon_conference_domain", "conference." .. host);

local function reply(response, code, result)
	response.status_code = code;
	response.headers.content_type = "application/json";
	return json.encode(result);
end

local function full(address)
	if type(address) ~= "string" or address == "" then return nil; end
	return address:find("@", 1, true) and address or (address .. "@" .. host);
end

local function send(event)
	local request, response = event.request, event.response;
	local data = json.decode(request.body or "");
	if type(data) ~= "table" then
		return reply(response, 400, { ok = false, error = "body is not a JSON object" });
	end
	local from, to = full(data.from), full(data.to);
	local kind = data.type or "chat";
	if not from or not to or not (kind == "chat" or kind == "groupchat" or kind == "normal" or kind == "headline") then
		return reply(response, 400, { ok = false, error = "from, to and type are needed" });
	end
	local stanza = st.message({ from = from, to = to, type = kind, id = data.id and tostring(data.id) or new_id() });
	if data.subject ~= nil then stanza:text_tag("subject", tostring(data.subject)); end
	if data.body ~= nil then stanza:text_tag("body", tostring(data.body)); end

	local stamp = oncon.stamp_now();
	local node, to_host = jid_split(to);
	local from_node, _, from_resource = jid_split(from);
	if to_host == conference and node then
		local sender = (from_node or from) .. (from_resource and ("_" .. from_resource) or "");
		local relayed, err = oncon.fan_out(node, stanza, sender, stamp, nil);
		if not relayed then
			return reply(response, 404, { ok = false, error = err });
		end
	elseif to_host == host and node then
		module:log("info", "%s from %s to %s %s", stanza.attr.id, from, to, oncon.deliver(node, oncon.stamped(stanza, stamp, host)));
	else
		return reply(response, 400, { ok = false, error = "to is not on " .. host .. " or " .. conference });
	end
	return reply(response, 200, { ok = true });
end

module:provides("http", {
	default_path = "/oncon";
	route = { ["POST /send"] = send };
});
