package seltavan.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import seltavan.standin.StandInServer.Fail;
import seltavan.standin.StandInServer.Reply;
import seltavan.standin.StandInServer.Request;

/**
 * Stand-in for the platform's course part (seed: courses.json, "Courses"): the signed-in person's
 * courses (those where he is a participant; filter=1 keeps his favourites), and for each course its
 * features (a tree whose nodes a "Roles" list may keep to some participant roles), participants,
 * stream, calendar events between two dates, tasks and follow-up tasks, and resources with folders
 * ("Children") to drill into; plus the course pages that the features' URLs open. A person whose
 * profile has CanAccessCourses false gets 403. In the seed, a date written "day+N HH:mm" is N days
 * from the day the server starts, and a URL starting with "/" is on this server.
 */
public class CoursesApi implements StandInServer.Area {
    private static final Pattern RELATIVE_DATE = Pattern.compile("day([+-]\\d+) (\\d\\d:\\d\\d)");

    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        datesFromToday(server.list("Courses"));
        String course = "restapi/personal/courses/{courseId}/";
        server.route("GET", "restapi/personal/courses/v2", this::courses);
        server.route("GET", course + "features/v2", r -> features(r));
        server.route("GET", course + "participants/v1", r -> paged(r, "pageIndex", "pageSize", course(r).getAsJsonArray("Participants")));
        server.route("GET", course + "stream/v1", r -> paged(r, "pageIndex", "pageSize",
            StandInServer.filter(list(course(r), "Stream"), item -> "true".equals(r.query("showLightBulletins")) || !item.has("LightBulletin"))));
        server.route("GET", course + "calendarevents/v1", this::events);
        server.route("GET", course + "tasks/v1", r -> paged(r, "PageIndex", "PageSize", list(course(r), "Tasks")));
        server.route("GET", course + "followuptasks/v1", r -> paged(r, "PageIndex", "PageSize", list(course(r), "FollowUpTasks")));
        server.route("GET", course + "resources/v1", r -> resources(r, list(course(r), "Resources")));
        server.route("GET", course + "folders/{folderId}/resources/v1", r -> {
            JsonObject folder = findElement(list(course(r), "Resources"), r.path("folderId"));
            if (folder == null || !"folder".equalsIgnoreCase(folder.get("ElementType").getAsString())) {
                throw new Fail(404, "No folder " + r.path("folderId"));
            }
            return resources(r, list(folder, "Children"));
        });
        server.route("GET", "courses/{courseId}/{page}", this::page);
    }

    /** The signed-in person's courses, in the list form the app reads. */
    private JsonObject courses(Request r) {
        long personId = personId(r);
        boolean onlyFavorites = r.queryInt("filter", 0) == 1;
        JsonArray mine = new JsonArray();
        for (JsonElement element : server.list("Courses")) {
            JsonObject course = element.getAsJsonObject();
            JsonObject me = participant(course, personId);
            if (me == null || onlyFavorites && !(me.has("Favorite") && me.get("Favorite").getAsBoolean())) {
                continue;
            }
            JsonObject row = new JsonObject();
            for (String field : new String[]{"CourseId", "Title", "FriendlyName", "CourseColor", "LastUpdatedUtc", "Url"}) {
                row.add(field, course.get(field));
            }
            for (String field : new String[]{"NewBulletinsCount", "NewNotificationsCount"}) {
                row.addProperty(field, me.has(field) ? me.get(field).getAsInt() : 0);
            }
            row.addProperty("HasAdminPermissions", me.has("Admin") && me.get("Admin").getAsBoolean());
            row.addProperty("HasStudentPermissions", !row.get("HasAdminPermissions").getAsBoolean());
            mine.add(row);
        }
        return paged(r, "pageIndex", "pageSize", mine);
    }

    /** The course's feature tree, less the features that the person's role doesn't get. */
    private JsonObject features(Request r) {
        JsonObject course = course(r);
        String role = participant(course, personId(r)).get("Role").getAsString();
        JsonObject root = new JsonObject();
        root.addProperty("Name", "Course");
        root.add("Url", course.get("Url"));
        root.add("Features", forRole(list(course, "Features"), role));
        return withUrls(root);
    }

    private static JsonArray forRole(JsonArray features, String role) {
        JsonArray kept = new JsonArray();
        for (JsonElement element : features) {
            JsonObject feature = element.getAsJsonObject();
            if (feature.has("Roles") && !feature.getAsJsonArray("Roles").contains(new JsonPrimitive(role))) {
                continue;
            }
            JsonObject copy = new JsonObject();
            copy.add("Name", feature.get("Name"));
            copy.add("Url", feature.get("Url"));
            if (feature.has("Features")) {
                copy.add("Features", forRole(feature.getAsJsonArray("Features"), role));
            }
            kept.add(copy);
        }
        return kept;
    }

    /** The course's events that overlap [fromDate, toDate], earliest first. */
    private JsonObject events(Request r) {
        ZonedDateTime from = r.query("fromDate") == null ? null : ZonedDateTime.parse(r.query("fromDate"));
        ZonedDateTime to = r.query("toDate") == null ? null : ZonedDateTime.parse(r.query("toDate"));
        JsonArray events = StandInServer.filter(list(course(r), "Events"), event ->
            (from == null || !ZonedDateTime.parse(event.get("ToDate").getAsString()).isBefore(from))
                && (to == null || !ZonedDateTime.parse(event.get("FromDate").getAsString()).isAfter(to)));
        JsonArray sorted = new JsonArray();
        events.asList().stream()
            .sorted((a, b) -> ZonedDateTime.parse(a.getAsJsonObject().get("FromDate").getAsString())
                .compareTo(ZonedDateTime.parse(b.getAsJsonObject().get("FromDate").getAsString())))
            .forEach(sorted::add);
        return paged(r, "pageIndex", "pageSize", sorted);
    }

    /** One page of resources (a folder's children left out; they are fetched by the folder). */
    private JsonObject resources(Request r, JsonArray resources) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : resources) {
            JsonObject row = element.getAsJsonObject().deepCopy();
            row.remove("Children");
            rows.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("Resources", paged(r, "pageIndex", "pageSize", rows));
        answer.add("AddElementUrl", course(r).get("AddElementUrl"));
        return withUrls(answer);
    }

    static JsonObject findElement(JsonArray resources, String elementId) {
        for (JsonElement element : resources) {
            JsonObject resource = element.getAsJsonObject();
            if (resource.get("ElementId").getAsString().equals(elementId)) {
                return resource;
            }
            JsonObject inner = resource.has("Children") ? findElement(resource.getAsJsonArray("Children"), elementId) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** A course page that a feature's URL opens: its title and the course's name. */
    private Reply page(Request r) {
        JsonObject course = server.find("Courses", "CourseId", r.path("courseId"));
        if (course == null) {
            throw new Fail(404, "No course " + r.path("courseId"));
        }
        return Reply.html("<html><body><h1>" + course.get("Title").getAsString() + "</h1><p>" + r.path("page") + "</p></body></html>");
    }

    /** The course that the path names, if the signed-in person takes part in it. */
    private JsonObject course(Request r) {
        long personId = personId(r);
        JsonObject course = server.find("Courses", "CourseId", r.path("courseId"));
        if (course == null || participant(course, personId) == null) {
            throw new Fail(404, "No course " + r.path("courseId"));
        }
        return course;
    }

    static JsonObject participant(JsonObject course, long personId) {
        return StandInServer.first(list(course, "Participants"), p -> p.get("PersonId").getAsLong() == personId);
    }

    /** The signed-in person; 403 (the feature is disabled) for one who may not see courses. */
    private static long personId(Request r) {
        JsonObject person = r.user().getAsJsonObject("Person");
        if (person.has("CanAccessCourses") && !person.get("CanAccessCourses").getAsBoolean()) {
            JsonObject error = new JsonObject();
            error.addProperty("Message", "Courses are not enabled for this person.");
            throw new Fail(403, error);
        }
        return person.get("PersonId").getAsLong();
    }

    private JsonObject paged(Request r, String indexName, String sizeName, JsonArray all) {
        return withUrls(StandInServer.entityList(all, r.queryInt(indexName, 0), r.queryInt(sizeName, 20)));
    }

    static JsonArray list(JsonObject owner, String key) {
        return owner.has(key) ? owner.getAsJsonArray(key) : new JsonArray();
    }

    /** A copy in which every site-relative URL ("/...") names this server. */
    private <T extends JsonElement> T withUrls(T answer) {
        @SuppressWarnings("unchecked") T copy = (T) answer.deepCopy();
        rewrite(copy, (key, value) -> key.endsWith("Url") && value.startsWith("/") ? server.url() + value : null);
        return copy;
    }

    /** Seed dates "day+N HH:mm" become ISO dates N days from today, in the server's time zone. */
    static void datesFromToday(JsonElement seed) {
        LocalDate today = LocalDate.now();
        rewrite(seed, (key, value) -> {
            Matcher m = RELATIVE_DATE.matcher(value);
            return m.matches() ? ZonedDateTime.of(today.plusDays(Integer.parseInt(m.group(1))), LocalTime.parse(m.group(2)),
                ZoneId.systemDefault()).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME) : null;
        });
    }

    private interface Rewrite {
        /** The new value of a string field, or null to keep it. */
        String of(String key, String value);
    }

    private static void rewrite(JsonElement element, Rewrite rewrite) {
        if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(e -> rewrite(e, rewrite));
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                String changed = value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                    ? rewrite.of(entry.getKey(), value.getAsString()) : null;
                if (changed != null) {
                    entry.setValue(new JsonPrimitive(changed));
                } else {
                    rewrite(value, rewrite);
                }
            }
        }
    }
}
