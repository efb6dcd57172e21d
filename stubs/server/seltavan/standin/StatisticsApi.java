package seltavan.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the platform's usage statistics (restapi/personal/statistics/events/v1): the app
 * posts its queued events (Type "0" course visit, "1" element visit, "2" session), which are kept
 * under "UserEvents" with the person who sent them. A course visit (LocationType "1") counts as
 * the person's last visit to that course, which the course's participant list then shows.
 */
public class StatisticsApi implements StandInServer.Area {
    @Override
    public void register(StandInServer server) {
        server.route("POST", "restapi/personal/statistics/events/v1", r -> {
            long personId = r.user().getAsJsonObject("Person").get("PersonId").getAsLong();
            for (JsonElement element : r.json().getAsJsonArray()) {
                JsonObject event = element.getAsJsonObject().deepCopy();
                event.addProperty("PersonId", personId);
                server.list("UserEvents").add(event);
                JsonObject payload = event.getAsJsonObject("Payload");
                if ("0".equals(event.get("Type").getAsString()) && "1".equals(payload.get("locationType").getAsString())) {
                    JsonObject course = server.find("Courses", "CourseId", payload.get("LocationId").getAsString());
                    JsonObject participant = course == null ? null : StandInServer.first(course.getAsJsonArray("Participants"),
                        p -> p.get("PersonId").getAsLong() == personId);
                    if (participant != null) {
                        participant.add("LastVisited", event.get("DateTime"));
                    }
                }
            }
            return null;
        });
    }
}
