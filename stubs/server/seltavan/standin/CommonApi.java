package seltavan.standin;

import com.google.gson.JsonObject;

/**
 * Stand-in for the platform's common calls: the single sign-on URL that opens a page of the site
 * already signed in (restapi/personal/sso/url/v1). The answer is the page's URL with a one-time
 * sign-on ticket of the signed-in person added; other common calls join here. The app version
 * check compares the app's currentVersion with the newest and the minimum version of its operating
 * system (seed/common.json, "AppVersions"): below the minimum "MustUpdate", below the newest
 * "NewVersionAvailable", else "UpToDate".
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
        server.route("GET", "restapi/nativeapp/versioncheck/{deviceVersionCode}/v1", r -> {
            JsonObject versions = server.find("AppVersions", "OperatingSystem", r.query("operatingSystem"));
            String current = r.query("currentVersion");
            if (versions == null || current == null) {
                return "UpToDate";
            }
            if (compare(current, versions.get("Minimum").getAsString()) < 0) {
                return "MustUpdate";
            }
            return compare(current, versions.get("Newest").getAsString()) < 0 ? "NewVersionAvailable" : "UpToDate";
        });
    }

    /** Compares dotted version numbers part by part, e.g. 2.9 before 2.11. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int difference = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }
}
