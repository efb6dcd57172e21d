package seltavan.standin;

import com.google.gson.JsonObject;

/**
 * Stand-in for the platform's push registration (restapi/personal/person/push/v1): the signed-in
 * person's device tokens, kept in "PushRegistrations" with the provider and whether push is on.
 * A request without a live access token is refused like every personal call.
 */
public class PushApi implements StandInServer.Area {
    @Override
    public void register(StandInServer server) {
        server.route("POST", "restapi/personal/person/push/v1", r -> {
            JsonObject person = r.user().getAsJsonObject("Person");
            JsonObject known = server.find("PushRegistrations", "DeviceId", r.form("DeviceId"));
            JsonObject registration = known != null ? known : new JsonObject();
            registration.addProperty("DeviceId", r.form("DeviceId"));
            registration.add("PersonId", person.get("PersonId"));
            registration.addProperty("PushProvider", r.form("PushProvider"));
            registration.addProperty("IsEnabled", Boolean.parseBoolean(r.form("IsEnabled")));
            if (known == null) {
                server.list("PushRegistrations").add(registration);
            }
            return "OK";
        });
    }
}
