-- mod_auth_oncon_token: the XMPP login of the app's own server, for the local stand-in.
-- The app logs in to XMPP with the HTTP login's user name and the gateway's sessionToken as
-- password (SASL PLAIN, over TLS). A password is good if it is one of the lines of
-- RUN/xmpp/tokens/<username>, a file the gateway stand-in rewrites whenever it issues a token.
-- Accounts live in the gateway; any user name may receive messages (stored while offline).

local new_sasl = require "util.sasl".new;

local tokens_dir = module:get_option_string("oncon_run_dir") .. "/xmpp/tokens/";
local provider = { name = "oncon_token" };

local function has_token(username, password)
	if not username or username == "" or username:find("^%.") or username:find("/")
		or not password or password == "" then
		return false;
	end
	local file = io.open(tokens_dir .. username);
	if not file then return false; end
	for line in file:lines() do
		if line:match("^%s*(.-)%s*$") == password then
			file:close();
			return true;
		end
	end
	file:close();
	return false;
end

function provider.test_password(username, password)
	if has_token(username, password) then
		return true;
	end
	module:log("info", "login of %s refused: not one of its tokens", tostring(username));
	return nil, "Auth failed. Invalid username or password.";
end

function provider.user_exists(username) -- luacheck: ignore 212
	return true;
end

function provider.get_sasl_handler()
	return new_sasl(module.host, {
		plain_test = function(sasl, username, password, realm) -- luacheck: ignore 212
			return provider.test_password(username, password), true;
		end
	});
end

module:provides("auth", provider);
