package seltavan.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import seltavan.standin.StandInServer.Request;

/**
 * Stand-in for the platform's notifications (seed/notifications.json, "Notifications", each with
 * the PersonId it is for, newest first): the signed-in person's list page by page, the count of
 * those not yet seen, marking all seen, and setting notifications read or unread.
 */
public class NotificationsApi implements StandInServer.Area {
    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.route("GET", "restapi/personal/notifications/v2", r -> {
            JsonObject list = StandInServer.entityList(mine(r), r.queryInt("PageIndex", 0), r.queryInt("PageSize", 20));
            JsonArray shown = new JsonArray();
            for (JsonElement notification : list.getAsJsonArray("EntityArray")) {
                JsonObject copy = notification.getAsJsonObject().deepCopy();
                copy.addProperty("Url", PersonApi.absolute(server, copy.get("Url").getAsString()));
                shown.add(copy);
            }
            list.add("EntityArray", shown);
            return list;
        });
        server.route("GET", "restapi/personal/notifications/unseen/count/v1",
            r -> StandInServer.filter(mine(r), n -> !n.get("Seen").getAsBoolean()).size());
        server.route("GET", "restapi/personal/notifications/unread/count/v1",
            r -> StandInServer.filter(mine(r), n -> !n.get("IsRead").getAsBoolean()).size());
        server.route("PUT", "restapi/personal/notifications/seenmark/all/v1", r -> {
            mine(r).forEach(n -> n.getAsJsonObject().addProperty("Seen", true));
            return null;
        });
        server.route("PUT", "restapi/personal/notifications/v1", r -> {
            JsonArray mine = mine(r);
            for (JsonElement change : r.json().getAsJsonArray()) {
                JsonObject notification = StandInServer.first(mine,
                    n -> n.get("NotificationId").getAsInt() == change.getAsJsonObject().get("NotificationId").getAsInt());
                if (notification != null) {
                    notification.add("IsRead", change.getAsJsonObject().get("IsRead"));
                }
            }
            return StandInServer.entityList(mine, 0, Math.max(mine.size(), 1));
        });
    }

    private JsonArray mine(Request r) {
        long personId = r.user().getAsJsonObject("Person").get("PersonId").getAsLong();
        return StandInServer.filter(server.list("Notifications"), n -> n.get("PersonId").getAsLong() == personId);
    }
}
