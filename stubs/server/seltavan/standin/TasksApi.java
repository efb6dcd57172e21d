package seltavan.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.format.DateTimeFormatter;

import seltavan.standin.StandInServer.Request;

/**
 * Stand-in for the platform's task lists across all of a person's courses (seed: tasks.json,
 * "Tasks" and "FollowUpTasks", each with the "PersonIds" it belongs to), paged. A task's
 * "Deadline" is relative to the server's today as in CalendarApi ("-2d 12:00"), and URLs that
 * begin with "/" are on this server.
 */
public class TasksApi implements StandInServer.Area {
    @Override
    public void register(StandInServer server) {
        server.route("GET", "restapi/personal/tasks/v1", r -> list(r, "Tasks"));
        server.route("GET", "restapi/personal/followuptasks/v1", r -> list(r, "FollowUpTasks"));
    }

    private static JsonObject list(Request r, String key) {
        JsonElement personId = r.user().getAsJsonObject("Person").get("PersonId");
        JsonArray tasks = new JsonArray();
        for (JsonElement task : StandInServer.filter(r.server.list(key), t -> t.getAsJsonArray("PersonIds").contains(personId))) {
            JsonObject answer = CalendarApi.absolute(r.server, task).getAsJsonObject();
            answer.remove("PersonIds");
            if (answer.has("Deadline")) {
                answer.addProperty("Deadline", CalendarApi.time(r.server, answer.get("Deadline")).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
            }
            tasks.add(answer);
        }
        return StandInServer.entityList(tasks, r.queryInt("PageIndex", 0), r.queryInt("PageSize", 40));
    }
}
