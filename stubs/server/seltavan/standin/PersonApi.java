package seltavan.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import seltavan.standin.StandInServer.Fail;
import seltavan.standin.StandInServer.Part;
import seltavan.standin.StandInServer.Reply;

/**
 * Stand-in for the platform's person part: the signed-in person's profile (the "Person" of the
 * user record in signin.json), the features the person may use and the site links of the person's
 * site (seed/person.json, "PersonFeatures" by UserName and "SiteLinks" by CustomerId), and the
 * profile picture upload. An uploaded picture is kept and served back, and the profile's
 * ProfileImageUrl then points at it. Addresses on the site itself ("/...") point at this server.
 */
public class PersonApi implements StandInServer.Area {
    private final Map<String, Part> pictures = new HashMap<>();

    @Override
    public void register(StandInServer server) {
        server.route("GET", "restapi/personal/person/v1", r -> r.user().get("Person"));
        server.route("GET", "restapi/personal/person/features/v1", r -> {
            JsonObject entry = StandInServer.first(server.list("PersonFeatures"),
                f -> f.get("UserName").getAsString().equals(r.user().get("UserName").getAsString()));
            JsonObject features = entry == null ? new JsonObject() : entry.getAsJsonObject("Features").deepCopy();
            features.addProperty("Name", "Main");
            for (JsonElement feature : features.has("Features") ? features.getAsJsonArray("Features") : new JsonArray()) {
                JsonObject f = feature.getAsJsonObject();
                if (f.has("Url")) {
                    f.addProperty("Url", absolute(server, f.get("Url").getAsString()));
                }
            }
            return features;
        });
        server.route("GET", "restapi/personal/person/sitelinks/v1", r -> {
            JsonArray links = StandInServer.filter(server.list("SiteLinks"),
                l -> l.get("CustomerId").getAsInt() == r.user().get("CustomerId").getAsInt());
            return StandInServer.entityList(links, 0, Math.max(links.size(), 1));
        });
        server.route("POST", "restapi/personal/person/profilepicture/v1", r -> {
            JsonObject person = r.user().getAsJsonObject("Person");
            Part picture = r.multipart().values().stream().filter(p -> p.data.length > 0).findFirst()
                .orElseThrow(() -> new Fail(400, "No picture"));
            String id = person.get("PersonId").getAsString() + "-" + server.nextId();
            pictures.put(id, picture);
            person.addProperty("ProfileImageUrl", server.url() + "/profilepictures/" + id + ".jpg");
            return person.get("ProfileImageUrl").getAsString();
        });
        server.route("GET", "profilepictures/{id}.jpg", r -> {
            Part picture = pictures.get(r.path("id"));
            if (picture == null) {
                throw new Fail(404, "No picture " + r.path("id"));
            }
            return new Reply(200, "image/jpeg", picture.data);
        });
    }

    /** An address on the site itself, as the app gets it: on this server. */
    static String absolute(StandInServer server, String url) {
        return url.startsWith("/") ? server.url() + url : url;
    }
}
