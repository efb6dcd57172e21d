package seltavan.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import seltavan.standin.StandInServer.Fail;
import seltavan.standin.StandInServer.Part;
import seltavan.standin.StandInServer.Reply;
import seltavan.standin.StandInServer.Request;

/**
 * Stand-in for the platform's course bulletins (seed: bulletins.json, "CourseBulletins"): a
 * course's bulletins by time period (current, expired, scheduled or all; those who may not create
 * bulletins see only the current ones), one bulletin, create, update (text, comments, schedule,
 * resources attached and detached, images), delete, comments on or off, and image uploads, which
 * are checked as the platform checks them and answered with its error keys; the images are then
 * served under bulletinimages/. Who may create bulletins is the course feature
 * Course.Bulletins.CreateBulletins for his role; a change to a bulletin needs that and being its
 * author or the course's admin. Comments, the comment subscription and the element links are the
 * stream area's ("Comments", "CommentSubscriptions", "ElementLinks", keyed by LightBulletinId).
 * Seed dates are written "day+N HH:mm".
 */
public class BulletinsApi implements StandInServer.Area {
    private static final String[] IMAGE_TYPES = {"jpg", "jpeg", "png", "gif", "bmp"};

    private StandInServer server;
    /** Uploaded images by file id. */
    private final Map<String, byte[]> images = new HashMap<>();

    @Override
    public void register(StandInServer server) {
        this.server = server;
        CoursesApi.datesFromToday(server.list("CourseBulletins"));
        String bulletin = "restapi/personal/courses/bulletins/{bulletinId}/";
        server.route("GET", "restapi/personal/courses/{courseId}/bulletins/v1", this::bulletins);
        server.route("GET", bulletin + "v1", r -> render(readable(r), r.user()));
        server.route("POST", "restapi/personal/courses/bulletins/v1", this::create);
        server.route("PUT", "restapi/personal/courses/bulletins/v1", this::update);
        server.route("DELETE", bulletin + "v1", r -> {
            JsonObject gone = changeable(r, r.pathLong("bulletinId"));
            server.list("CourseBulletins").remove(gone);
            server.list("ElementLinks").asList().removeIf(l -> isOf(l.getAsJsonObject(), gone));
            return text("true");
        });
        server.route("PUT", bulletin + "comments/v1", r -> {
            changeable(r, r.pathLong("bulletinId")).addProperty("AllowComments", Boolean.parseBoolean(r.query("allowComments")));
            return text("true");
        });
        server.route("POST", bulletin + "uploadimage/v1", this::upload);
        server.route("GET", "bulletinimages/{fileId}", r -> {
            byte[] image = images.get(r.path("fileId"));
            if (image == null) {
                throw new Fail(404, "No image " + r.path("fileId"));
            }
            String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(image));
            return new Reply(200, type == null ? "application/octet-stream" : type, image);
        });
    }

    private static Reply text(String body) {
        return new Reply(200, "application/json", body);
    }

    private static long personId(JsonObject user) {
        return user.getAsJsonObject("Person").get("PersonId").getAsLong();
    }

    private static boolean isOf(JsonObject item, JsonObject bulletin) {
        return item.has("LightBulletinId") && item.get("LightBulletinId").getAsLong() == bulletin.get("LightBulletinId").getAsLong();
    }

    /** The course, and the signed-in person's part in it; 404 for one who doesn't take part. */
    private JsonObject participant(JsonObject user, Object courseId) {
        JsonObject course = server.find("Courses", "CourseId", courseId);
        JsonObject me = course == null ? null : StandInServer.first(course.getAsJsonArray("Participants"), p -> p.get("PersonId").getAsLong() == personId(user));
        if (me == null) {
            throw new Fail(404, "No course " + courseId);
        }
        return me;
    }

    /** Whether the participant's role has the course's create-bulletins feature. */
    private boolean mayCreate(Object courseId, JsonObject me) {
        JsonObject feature = feature(server.find("Courses", "CourseId", courseId).getAsJsonArray("Features"), "Course.Bulletins.CreateBulletins");
        return feature != null && (!feature.has("Roles") || feature.getAsJsonArray("Roles").contains(me.get("Role")));
    }

    private static JsonObject feature(JsonArray features, String name) {
        for (JsonElement element : features) {
            JsonObject feature = element.getAsJsonObject();
            JsonObject found = feature.get("Name").getAsString().equals(name) ? feature
                : feature.has("Features") ? feature(feature.getAsJsonArray("Features"), name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private JsonObject find(long bulletinId) {
        JsonObject bulletin = server.find("CourseBulletins", "LightBulletinId", bulletinId);
        if (bulletin == null) {
            throw new Fail(404, "No bulletin " + bulletinId);
        }
        return bulletin;
    }

    private JsonObject readable(Request r) {
        JsonObject bulletin = find(r.pathLong("bulletinId"));
        participant(r.user(), bulletin.get("CourseId").getAsString());
        return bulletin;
    }

    /** The bulletin, if the signed-in person may change it; 403 otherwise. */
    private JsonObject changeable(Request r, long bulletinId) {
        JsonObject bulletin = find(bulletinId);
        JsonObject me = participant(r.user(), bulletin.get("CourseId").getAsString());
        boolean admin = me.has("Admin") && me.get("Admin").getAsBoolean();
        if (!mayCreate(bulletin.get("CourseId").getAsString(), me) || !admin && bulletin.get("AuthorId").getAsLong() != personId(r.user())) {
            throw new Fail(403, "Only the bulletin's author or the course's admin may change it.");
        }
        return bulletin;
    }

    /** Current 0, expired 1, scheduled 2, all 3. */
    private static boolean inPeriod(JsonObject bulletin, int period) {
        Instant now = Instant.now();
        boolean started = !date(bulletin, "ActiveFromDate").isAfter(now);
        boolean ended = bulletin.has("ActiveToDate") && !bulletin.get("ActiveToDate").isJsonNull() && !date(bulletin, "ActiveToDate").isAfter(now);
        return period == 3 || period == 1 && ended || period == 2 && !started || period == 0 && started && !ended;
    }

    private static Instant date(JsonObject bulletin, String field) {
        return ZonedDateTime.parse(bulletin.get(field).getAsString()).toInstant();
    }

    /** The course's bulletins of a time period, latest start first. */
    private JsonObject bulletins(Request r) {
        JsonObject user = r.user();
        String courseId = r.path("courseId");
        int period = mayCreate(courseId, participant(user, courseId)) ? r.queryInt("timePeriod", 0) : 0;
        JsonArray chosen = new JsonArray();
        server.list("CourseBulletins").asList().stream().map(JsonElement::getAsJsonObject)
            .filter(b -> b.get("CourseId").getAsString().equals(courseId) && inPeriod(b, period))
            .sorted((a, b) -> date(b, "ActiveFromDate").compareTo(date(a, "ActiveFromDate")))
            .forEach(b -> chosen.add(render(b, user)));
        return StandInServer.entityList(chosen, r.queryInt("pageIndex", 0), r.queryInt("pageSize", 20));
    }

    /** A copy for the app: its author, counts, whether the reader follows its comments, addresses on this server. */
    private JsonObject render(JsonObject seed, JsonObject user) {
        JsonObject copy = seed.deepCopy();
        long id = copy.get("LightBulletinId").getAsLong();
        copy.add("PublishedBy", person(copy.remove("AuthorId").getAsLong(), copy.remove("CourseId").getAsString()));
        int resources = StandInServer.filter(server.list("ElementLinks"), l -> isOf(l, seed)).size();
        copy.addProperty("ResourcesCount", resources);
        copy.addProperty("HasResources", resources > 0);
        copy.addProperty("CommentsCount", StandInServer.filter(server.list("Comments"), c -> isOf(c, seed)).size());
        copy.addProperty("IsSubscribed", StandInServer.first(server.list("CommentSubscriptions"),
            s -> s.get("LightBulletinId").getAsLong() == id && s.get("PersonId").getAsLong() == personId(user)) != null);
        for (JsonElement image : copy.getAsJsonArray("AttachedImages")) {
            for (String field : new String[]{"OriginalFileUrl", "PreviewFileUrl"}) {
                image.getAsJsonObject().addProperty(field, server.url() + image.getAsJsonObject().get(field).getAsString());
            }
        }
        return copy;
    }

    /** A seed user's person, or else the course participant's name. */
    private JsonObject person(long personId, String courseId) {
        JsonObject user = StandInServer.first(server.list("Users"), u -> personId(u) == personId);
        JsonObject person = new JsonObject();
        person.addProperty("PersonId", personId);
        person.add("FullName", user != null ? user.getAsJsonObject("Person").get("FullName")
            : StandInServer.first(server.find("Courses", "CourseId", courseId).getAsJsonArray("Participants"),
                p -> p.get("PersonId").getAsLong() == personId).get("FullName"));
        person.addProperty("ProfileImageUrlSmall", "");
        return person;
    }

    private JsonObject create(Request r) {
        JsonObject input = r.json().getAsJsonObject();
        String courseId = input.get("CourseId").getAsString();
        if (!mayCreate(courseId, participant(r.user(), courseId))) {
            throw new Fail(403, "Creating bulletins is not allowed in this course.");
        }
        JsonObject bulletin = new JsonObject();
        bulletin.addProperty("LightBulletinId", server.nextId());
        bulletin.addProperty("CourseId", input.get("CourseId").getAsInt());
        bulletin.addProperty("AuthorId", personId(r.user()));
        bulletin.add("AttachedImages", new JsonArray());
        bulletin.addProperty("PublishedDate", Instant.now().toString());
        bulletin.addProperty("ActiveFromDate", Instant.now().toString());
        apply(bulletin, input);
        attach(bulletin, input.getAsJsonArray("ElementIds"));
        server.list("CourseBulletins").add(bulletin);
        JsonObject identifier = new JsonObject();
        identifier.add("LightBulletinId", bulletin.get("LightBulletinId"));
        return identifier;
    }

    private Reply update(Request r) {
        JsonObject input = r.json().getAsJsonObject();
        JsonObject bulletin = changeable(r, input.get("LightBulletinId").getAsLong());
        apply(bulletin, input);
        if (input.has("DeleteAttachedImage") && input.get("DeleteAttachedImage").getAsBoolean()) {
            bulletin.add("AttachedImages", new JsonArray());
        }
        if (input.has("ElementIdsToDetach")) {
            for (JsonElement elementId : input.getAsJsonArray("ElementIdsToDetach")) {
                server.list("ElementLinks").asList().removeIf(l -> isOf(l.getAsJsonObject(), bulletin)
                    && l.getAsJsonObject().get("ElementId").equals(elementId));
            }
        }
        attach(bulletin, input.getAsJsonArray("ElementIdsToAttach"));
        if (input.has("Images")) {
            JsonArray attached = new JsonArray();
            for (JsonElement element : input.getAsJsonArray("Images")) {
                JsonObject image = new JsonObject();
                for (String kind : new String[]{"Original", "Preview"}) {
                    String fileId = element.getAsJsonObject().getAsJsonObject(kind + "File").get("FileId").getAsString();
                    if (!images.containsKey(fileId)) {
                        throw new Fail(400, "No uploaded image " + fileId);
                    }
                    image.addProperty(kind + "FileId", Long.parseLong(fileId));
                    image.addProperty(kind + "FileUrl", "/bulletinimages/" + fileId);
                }
                attached.add(image);
            }
            bulletin.add("AttachedImages", attached);
        }
        return text("true");
    }

    /** Text, comments and schedule, as far as the input gives them; dates are always given (null: from now on, no end). */
    private static void apply(JsonObject bulletin, JsonObject input) {
        for (String field : new String[]{"Text", "AllowComments"}) {
            if (input.has(field)) {
                bulletin.add(field, input.get(field));
            }
        }
        if (input.has("ActiveFromDate")) {
            bulletin.add("ActiveFromDate", input.get("ActiveFromDate"));
        }
        bulletin.add("ActiveToDate", input.has("ActiveToDate") ? input.get("ActiveToDate") : JsonNull.INSTANCE);
    }

    /** Links the course's resources to the bulletin; a bulletin holds at most 50. */
    private void attach(JsonObject bulletin, JsonArray elementIds) {
        if (elementIds == null) {
            return;
        }
        JsonArray resources = server.find("Courses", "CourseId", bulletin.get("CourseId").getAsString()).getAsJsonArray("Resources");
        for (JsonElement elementId : elementIds) {
            JsonObject resource = CoursesApi.findElement(resources, elementId.getAsString());
            if (resource == null) {
                throw new Fail(400, "No resource " + elementId + " in the course");
            }
            JsonObject link = new JsonObject();
            link.add("LightBulletinId", bulletin.get("LightBulletinId"));
            for (String field : new String[]{"ElementId", "ElementType", "Title", "Url", "ContentUrl"}) {
                if (resource.has(field)) {
                    link.add(field, resource.get(field));
                }
            }
            link.addProperty("LearningToolId", 0);
            link.addProperty("Homework", false);
            server.list("ElementLinks").add(link);
        }
        if (StandInServer.filter(server.list("ElementLinks"), l -> isOf(l, bulletin)).size() > 50) {
            throw new Fail(400, "A bulletin holds at most 50 resources.");
        }
    }

    /**
     * Keeps an image for a bulletin that the person may change and answers with its file, or with
     * the platform's error key: no file, an empty one, a name over 100 characters, a type that is
     * no image, more bytes than "BulletinImageMaxBytes", or no picture that can be read.
     */
    private JsonObject upload(Request r) throws IOException {
        changeable(r, r.pathLong("bulletinId"));
        Part file = r.multipart().values().stream().filter(p -> p.fileName != null).findFirst().orElse(null);
        String name = file == null ? "" : file.fileName.toLowerCase();
        long maxBytes = server.data.get("BulletinImageMaxBytes").getAsLong();
        JsonObject answer = new JsonObject();
        if (file == null) {
            return error(answer, "ContentUploadHandlerFailure_NoFilesReceived");
        } else if (file.data.length == 0) {
            return error(answer, "ContentUploadHandlerFailure_FileIsEmpty");
        } else if (name.length() > 100) {
            return error(answer, "ContentUploadHandlerFailure_FileNameTooLong");
        } else if (Arrays.stream(IMAGE_TYPES).noneMatch(type -> name.endsWith("." + type))) {
            return error(answer, "FCK_Only_images_of_type", String.join(", ", IMAGE_TYPES));
        } else if (file.data.length > maxBytes) {
            return error(answer, "Maximum_file_size_for_upload", maxBytes / 1024 + " KB");
        } else if (ImageIO.read(new ByteArrayInputStream(file.data)) == null) {
            return error(answer, "The_file_you_are_uploading_is_not_a_valid_picture_file");
        }
        String fileId = String.valueOf(server.nextId());
        images.put(fileId, file.data);
        JsonObject stored = new JsonObject();
        stored.addProperty("FileId", Long.parseLong(fileId));
        stored.addProperty("Url", server.url() + "/bulletinimages/" + fileId);
        answer.addProperty("IsError", false);
        answer.add("OriginalFile", stored);
        answer.add("PreviewFile", stored);
        return answer;
    }

    private static JsonObject error(JsonObject answer, String key, String... args) {
        JsonObject message = new JsonObject();
        message.addProperty("LocalizedKey", key);
        JsonArray values = new JsonArray();
        for (String arg : args) {
            values.add(new JsonPrimitive(arg));
        }
        message.add("LocalizedArgs", values);
        answer.addProperty("IsError", true);
        answer.add("ErrorMessage", message);
        return answer;
    }
}
