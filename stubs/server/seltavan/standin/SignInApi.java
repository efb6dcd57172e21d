package seltavan.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import seltavan.standin.StandInServer.Fail;
import seltavan.standin.StandInServer.Reply;
import seltavan.standin.StandInServer.Request;

/**
 * Stand-in sign-in part of the platform (seed: signin.json, "Sites" and "Users"): organisation
 * search, sites and their login details, the OAuth2 token endpoint (password, authorization-code
 * and refresh-token grants) and the authorize page that a federated provider's sign-in ends on.
 * Every site's BaseUrl is this server itself.
 */
public class SignInApi implements StandInServer.Area {
    private static final long CODE_LIFETIME = 5 * 60 * 1000;

    private StandInServer server;
    private final Map<String, JsonObject> codes = new HashMap<>();

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.route("GET", "restapi/organisations/v1", this::organisations);
        server.route("GET", "restapi/sites/{customerId}/v1", r -> site(site(r), false));
        server.route("GET", "restapi/sites/{customerId}/logindetails/v1", r -> site(site(r), true));
        server.route("POST", "restapi/oauth2/token/v1", this::token);
        server.route("GET", "oauth2/authorize.aspx", r -> authorizePage(r, ""));
        server.route("POST", "oauth2/authorize.aspx", this::authorize);
    }

    /** Sites whose title, and schools whose name, hold the search text. */
    private JsonObject organisations(Request r) {
        String text = r.query("searchText") == null ? "" : r.query("searchText").trim().toLowerCase(Locale.ROOT);
        JsonArray hits = new JsonArray();
        for (JsonElement element : server.list("Sites")) {
            JsonObject site = element.getAsJsonObject();
            String title = site.get("Title").getAsString();
            if (!text.isEmpty() && title.toLowerCase(Locale.ROOT).contains(text)) {
                hits.add(organisation(site, null));
            }
            for (JsonElement school : site.has("Schools") ? site.getAsJsonArray("Schools") : new JsonArray()) {
                if (!text.isEmpty() && school.getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                    hits.add(organisation(site, school.getAsString()));
                }
            }
        }
        return StandInServer.entityList(hits, 0, Math.max(hits.size(), 1));
    }

    private static JsonObject organisation(JsonObject site, String school) {
        JsonObject organisation = new JsonObject();
        organisation.add("CustomerId", site.get("CustomerId"));
        organisation.addProperty("IsSite", school == null);
        organisation.addProperty("SchoolName", school);
        organisation.add("SiteName", site.get("Title"));
        return organisation;
    }

    private JsonObject site(Request r) {
        JsonObject site = server.find("Sites", "CustomerId", r.path("customerId"));
        if (site == null) {
            throw new Fail(404, "No site " + r.path("customerId"));
        }
        return site;
    }

    /** The site as the app reads it, or its login details; either way its BaseUrl is this server. */
    private JsonObject site(JsonObject site, boolean loginDetails) {
        JsonObject answer = new JsonObject();
        answer.addProperty("BaseUrl", server.url());
        for (String field : new String[]{"CustomerId", "ShortName", "Title", "IsPersonalRestApiEnabled", "ShowCustomerInDropdownList"}) {
            answer.add(field, site.get(field));
        }
        if (loginDetails) {
            answer.add("Name", site.get("Title"));
            answer.add("IsNativeLoginDefault", site.get("IsNativeLoginDefault"));
            answer.add("DisableForgottenPasswordLink", site.get("DisableForgottenPasswordLink"));
            answer.add("FederatedLoginProviders", site.has("FederatedLoginProviders")
                ? site.get("FederatedLoginProviders") : new JsonArray());
        }
        return answer;
    }

    private JsonObject token(Request r) {
        if (r.form("client_id") == null || r.form("client_id").isEmpty()) {
            throw new Fail(400, oauthError("invalid_client"));
        }
        switch (String.valueOf(r.form("grant_type"))) {
            case "password":
                JsonObject user = StandInServer.first(server.list("Users"),
                    u -> u.get("UserName").getAsString().equalsIgnoreCase(String.valueOf(r.form("username"))));
                if (user == null || !user.get("Password").getAsString().equals(r.form("password"))) {
                    throw new Fail(401, loginError("Unauthorised"));
                }
                if (user.has("MustChangePassword") && user.get("MustChangePassword").getAsBoolean()) {
                    throw new Fail(401, loginError("MustChangePwd"));
                }
                return server.issueTokens(user);
            case "authorization_code":
                JsonObject grant = codes.remove(String.valueOf(r.form("code")));
                if (grant == null || grant.get("Until").getAsLong() < server.now()
                    || !grant.get("ClientId").getAsString().equals(r.form("client_id"))) {
                    throw new Fail(400, oauthError("invalid_grant"));
                }
                return server.issueTokens(server.find("Users", "UserName", grant.get("UserName").getAsString()));
            case "refresh_token":
                return server.refreshTokens(String.valueOf(r.form("refresh_token")));
            default:
                throw new Fail(400, oauthError("unsupported_grant_type"));
        }
    }

    private static JsonObject loginError(String code) {
        JsonObject error = new JsonObject();
        error.addProperty("ErrorCode", code);
        return error;
    }

    private static JsonObject oauthError(String code) {
        JsonObject error = new JsonObject();
        error.addProperty("error", code);
        return error;
    }

    /** The federated provider's sign-in form; it posts back to the same address. */
    private Reply authorizePage(Request r, String message) {
        JsonObject provider = provider(r);
        return Reply.html("<html><body><h1>" + escape(provider.get("Name").getAsString()) + "</h1><p>" + escape(message)
            + "</p><form method=\"post\"><input name=\"username\"><input name=\"password\" type=\"password\">"
            + "<button type=\"submit\">Sign in</button></form></body></html>");
    }

    /**
     * A user of the provider's site who gives the right password is sent back to redirect_uri
     * with the state and a single-use code that the token endpoint takes.
     */
    private Reply authorize(Request r) {
        JsonObject provider = provider(r);
        JsonObject user = StandInServer.first(server.list("Users"),
            u -> u.get("UserName").getAsString().equalsIgnoreCase(String.valueOf(r.form("username")))
                && u.get("Password").getAsString().equals(r.form("password"))
                && u.get("CustomerId").getAsInt() == provider.get("CustomerId").getAsInt());
        if (user == null) {
            return authorizePage(r, "Wrong username or password.");
        }
        String code = UUID.randomUUID().toString();
        JsonObject grant = new JsonObject();
        grant.addProperty("UserName", user.get("UserName").getAsString());
        grant.addProperty("ClientId", r.query("client_id"));
        grant.addProperty("Until", server.now() + CODE_LIFETIME);
        codes.put(code, grant);
        return Reply.redirect(r.query("redirect_uri") + "?state="
            + URLEncoder.encode(r.query("state"), StandardCharsets.UTF_8) + "&code=" + code);
    }

    /** The provider that the authorize address names, with its site's CustomerId. */
    private JsonObject provider(Request r) {
        if (r.query("client_id") == null || r.query("state") == null || !"code".equals(r.query("response_type"))
            || r.query("redirect_uri") == null) {
            throw new Fail(400, oauthError("invalid_request"));
        }
        for (JsonElement element : server.list("Sites")) {
            JsonObject site = element.getAsJsonObject();
            JsonObject provider = site.has("FederatedLoginProviders") ? StandInServer.first(site.getAsJsonArray("FederatedLoginProviders"),
                p -> p.get("Id").getAsString().equals(r.query("federated_login_provider_id"))) : null;
            if (provider != null) {
                JsonObject withSite = provider.deepCopy();
                withSite.add("CustomerId", site.get("CustomerId"));
                return withSite;
            }
        }
        throw new Fail(400, oauthError("invalid_request"));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
