package seltavan.standin;

import com.google.gson.JsonObject;

/**
 * Stand-in for the platform's common calls: the single sign-on URL that opens a page of the site
 * already signed in (restapi/personal/sso/url/v1). The answer is the page's URL with a one-time
 * sign-on ticket of the signed-in person added; other common calls join here.
 */
public class CommonApi implements StandInServer.Area {
    @Override
    public void register(StandInServer server) {
        server.route("GET", "restapi/personal/sso/url/v1", r -> {
            String page = r.query("url");
            long personId = r.user().getAsJsonObject("Person").get("PersonId").getAsLong();
            JsonObject url = new JsonObject();
            url.addProperty("Url", page + (page.contains("?") ? "&" : "?") + "ssoTicket=" + personId + "-" + server.nextId());
            return url;
        });
    }
}
