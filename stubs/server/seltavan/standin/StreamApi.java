/*
 * The handlers all read and change the server's shared lists, such as StreamItems, Comments,
 * CommentSubscriptions and ElementLinks, in place, and dispatch runs each one under the server's
 * lock, so a posted, edited or deleted comment shows in later answers. register turns each seeded
 * AgeMinutes into a Created time, in milliseconds, taken from the server clock at that moment, and
 * the sorting and date output read only Created. Answers are built on deep copies made by render
 * and absolute, which put in the author's public fields from Users and make site-relative Url
 * fields absolute, so the stored seed objects keep their raw form.
 */
package seltavan.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Comparator;
import java.util.Map;

import javax.imageio.ImageIO;

import seltavan.standin.StandInServer.Fail;
import seltavan.standin.StandInServer.Reply;
import seltavan.standin.StandInServer.Request;

/**
 * Stand-in for the platform's stream part (seed: stream.json): the Home stream of the signed-in
 * person's site, newest first and paged (a user with "StreamDisabled" gets 403), the comments of
 * light bulletins (paged, or older/newer than a comment; post, edit and delete, only one's own),
 * the comment subscription, the element links of a bulletin or a grouped notification, and the
 * pages and files that those links and images open. Times are seeded as "AgeMinutes" before the
 * server's start; a URL that starts with "/" points at this server.
 */
public class StreamApi implements StandInServer.Area {
    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        for (String key : new String[]{"StreamItems", "Comments"}) {
            for (JsonElement element : server.list(key)) {
                JsonObject item = element.getAsJsonObject();
                item.addProperty("Created", server.now() - item.remove("AgeMinutes").getAsLong() * 60000);
            }
        }
        server.route("GET", "restapi/personal/notifications/stream/v2", this::stream);
        server.route("GET", "restapi/personal/lightbulletins/{id}/comments/v1", this::comments);
        server.route("POST", "restapi/personal/lightbulletins/{id}/comments/v1", this::postComment);
        server.route("PUT", "restapi/personal/lightbulletins/comments/{commentId}/v2", r -> {
            String text = r.json().getAsJsonObject().get("Text").getAsString();
            ownComment(r).addProperty("CommentText", text);
            return null;
        });
        server.route("DELETE", "restapi/personal/lightbulletins/comments/{commentId}/v1",
            r -> {
                server.list("Comments").remove(ownComment(r));
                return null;
            });
        server.route("PUT", "restapi/personal/lightbulletins/{id}/comments/subscription/v1", this::subscribe);
        server.route("GET", "restapi/personal/courses/bulletins/{id}/elements/v1", r -> links(r, "LightBulletinId"));
        server.route("GET", "restapi/personal/courses/notifications/{id}/elements/v1", r -> links(r, "NotificationId"));
        server.route("GET", "pages/{id}", this::page);
        server.route("GET", "files/{name}", this::file);
    }

    private static long personId(JsonObject user) {
        return user.getAsJsonObject("Person").get("PersonId").getAsLong();
    }

    /** A seed user's person as others see it. */
    private JsonObject person(long personId) {
        JsonObject user = StandInServer.first(server.list("Users"), u -> personId(u) == personId);
        JsonObject person = new JsonObject();
        for (String field : new String[]{"PersonId", "FirstName", "LastName", "FullName", "ProfileImageUrl"}) {
            person.add(field, user.getAsJsonObject("Person").get(field));
        }
        person.add("ProfileImageUrlSmall", person.get("ProfileImageUrl"));
        person.addProperty("CanReceive", true);
        return person;
    }

    /** A copy for the app: its author, its time, and site addresses on this server. */
    private JsonObject render(JsonObject seed, String authorField, String dateField) {
        JsonObject copy = absolute(seed).getAsJsonObject();
        copy.add(authorField, person(copy.remove("AuthorId").getAsLong()));
        copy.addProperty(dateField, Instant.ofEpochMilli(copy.remove("Created").getAsLong()).toString());
        return copy;
    }

    private JsonElement absolute(JsonElement element) {
        JsonElement copy = element.deepCopy();
        if (copy.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : copy.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && entry.getKey().endsWith("Url") && value.getAsString().startsWith("/")) {
                    entry.setValue(new com.google.gson.JsonPrimitive(server.url() + value.getAsString()));
                } else {
                    entry.setValue(absolute(value));
                }
            }
        } else if (copy.isJsonArray()) {
            JsonArray array = copy.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, absolute(array.get(i)));
            }
        }
        return copy;
    }

    private JsonArray newestFirst(JsonArray items) {
        JsonArray sorted = new JsonArray();
        items.asList().stream().sorted(Comparator.comparingLong((JsonElement e) -> e.getAsJsonObject().get("Created").getAsLong())
            .thenComparingLong(e -> e.getAsJsonObject().has("Id") ? e.getAsJsonObject().get("Id").getAsLong() : 0).reversed())
            .forEach(sorted::add);
        return sorted;
    }

    private JsonObject stream(Request r) {
        JsonObject user = r.user();
        if (user.has("StreamDisabled") && user.get("StreamDisabled").getAsBoolean()) {
            JsonObject error = new JsonObject();
            error.addProperty("Message", "The stream is not available for this user.");
            throw new Fail(403, error);
        }
        boolean bulletins = !"false".equals(r.query("showLightBulletins"));
        JsonArray items = new JsonArray();
        for (JsonElement element : newestFirst(StandInServer.filter(server.list("StreamItems"),
            i -> i.get("CustomerId").getAsInt() == user.get("CustomerId").getAsInt() && (bulletins || !i.has("LightBulletin"))))) {
            JsonObject item = render(element.getAsJsonObject(), "PublishedBy", "PublishedDate");
            item.remove("CustomerId");
            if (item.has("LightBulletin")) {
                JsonObject bulletin = item.getAsJsonObject("LightBulletin");
                long id = bulletin.get("LightBulletinId").getAsLong();
                int resources = StandInServer.filter(server.list("ElementLinks"), l -> l.has("LightBulletinId") && l.get("LightBulletinId").getAsLong() == id).size();
                bulletin.add("PublishedBy", item.get("PublishedBy"));
                bulletin.add("PublishedDate", item.get("PublishedDate"));
                bulletin.addProperty("CommentsCount", commentsOf(id).size());
                bulletin.addProperty("ResourcesCount", resources);
                bulletin.addProperty("HasResources", resources > 0);
                bulletin.addProperty("IsSubscribed", subscription(id, personId(user)) != null);
            } else {
                int elements = item.has("NotificationId") ? StandInServer.filter(server.list("ElementLinks"), l -> l.has("NotificationId")
                    && l.get("NotificationId").getAsLong() == item.get("NotificationId").getAsLong()).size() : 0;
                item.addProperty("ElementsCount", elements);
                item.addProperty("HasMoreElements", elements > 1);
            }
            items.add(item);
        }
        return StandInServer.entityList(items, r.queryInt("PageIndex", 0), r.queryInt("PageSize", 40));
    }

    private JsonObject bulletin(long id) {
        JsonObject item = StandInServer.first(server.list("StreamItems"),
            i -> i.has("LightBulletin") && i.getAsJsonObject("LightBulletin").get("LightBulletinId").getAsLong() == id);
        return item == null ? null : item.getAsJsonObject("LightBulletin");
    }

    private JsonArray commentsOf(long bulletinId) {
        return newestFirst(StandInServer.filter(server.list("Comments"), c -> c.get("LightBulletinId").getAsLong() == bulletinId));
    }

    private JsonObject comment(JsonObject seed, JsonObject user) {
        boolean own = seed.get("AuthorId").getAsLong() == personId(user);
        JsonObject comment = render(seed, "Author", "CreatedDateTime");
        comment.remove("LightBulletinId");
        comment.addProperty("IsRead", true);
        comment.addProperty("AllowEditComment", own);
        comment.addProperty("AllowDeleteComment", own);
        return comment;
    }

    /** A page of comments, newest first; or, from a comment on, the next ones older (or newer) than it. */
    private JsonObject comments(Request r) {
        JsonObject user = r.user();
        JsonArray all = commentsOf(r.pathLong("id"));
        JsonArray chosen = all;
        int pageIndex = r.queryInt("PageIndex", 0);
        int pageSize = r.queryInt("PageSize", 10);
        if (r.query("FromId") != null) {
            int from = all.asList().indexOf(StandInServer.first(all, c -> c.get("Id").getAsString().equals(r.query("FromId"))));
            chosen = new JsonArray();
            if (from >= 0 && "true".equals(r.query("UseNewerThan"))) {
                for (int i = from - 1; i >= 0; i--) {
                    chosen.add(all.get(i));
                }
            } else if (from >= 0) {
                all.asList().subList(from + 1, all.size()).forEach(chosen::add);
            }
            pageIndex = 0;
        }
        JsonArray page = new JsonArray();
        for (JsonElement c : StandInServer.page(chosen, pageIndex, pageSize)) {
            page.add(comment(c.getAsJsonObject(), user));
        }
        JsonObject list = StandInServer.entityList(page, 0, pageSize);
        list.addProperty("CurrentPageIndex", pageIndex);
        list.addProperty("Total", all.size());
        return list;
    }

    private JsonObject postComment(Request r) {
        JsonObject user = r.user();
        String text = r.form("");
        JsonObject bulletin = bulletin(r.pathLong("id"));
        if (bulletin != null && bulletin.has("AllowComments") && !bulletin.get("AllowComments").getAsBoolean()) {
            throw new Fail(403, "Comments are turned off for this bulletin.");
        }
        if (text == null || text.trim().isEmpty()) {
            throw new Fail(400, "A comment needs a text.");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("Id", server.nextId());
        comment.addProperty("LightBulletinId", r.pathLong("id"));
        comment.addProperty("AuthorId", personId(user));
        comment.addProperty("CommentText", text);
        comment.addProperty("Created", server.now());
        server.list("Comments").add(comment);
        return comment(comment, user);
    }

    /** The comment that the path names, when the signed-in person wrote it. */
    private JsonObject ownComment(Request r) {
        JsonObject comment = server.find("Comments", "Id", r.path("commentId"));
        if (comment == null) {
            throw new Fail(404, "No comment " + r.path("commentId"));
        }
        if (comment.get("AuthorId").getAsLong() != personId(r.user())) {
            throw new Fail(403, "Only its author may change a comment.");
        }
        return comment;
    }

    private JsonObject subscription(long bulletinId, long personId) {
        return StandInServer.first(server.list("CommentSubscriptions"),
            s -> s.get("LightBulletinId").getAsLong() == bulletinId && s.get("PersonId").getAsLong() == personId);
    }

    private Reply subscribe(Request r) {
        long personId = personId(r.user());
        boolean on = r.json().getAsJsonObject().get("IsSubscribed").getAsBoolean();
        JsonObject old = subscription(r.pathLong("id"), personId);
        if (on && old == null) {
            JsonObject subscription = new JsonObject();
            subscription.addProperty("LightBulletinId", r.pathLong("id"));
            subscription.addProperty("PersonId", personId);
            server.list("CommentSubscriptions").add(subscription);
        } else if (!on && old != null) {
            server.list("CommentSubscriptions").remove(old);
        }
        return new Reply(200, "application/json", String.valueOf(on));
    }

    private JsonObject links(Request r, String owner) {
        r.user();
        JsonArray links = new JsonArray();
        for (JsonElement element : StandInServer.filter(server.list("ElementLinks"), l -> l.has(owner) && l.get(owner).getAsString().equals(r.path("id")))) {
            JsonObject link = absolute(element).getAsJsonObject();
            link.remove(owner);
            links.add(link);
        }
        return StandInServer.entityList(links, r.queryInt("PageIndex", 0), r.queryInt("PageSize", 100));
    }

    private Reply page(Request r) {
        JsonObject page = server.find("Pages", "Id", r.path("id"));
        if (page == null) {
            throw new Fail(404, "No page " + r.path("id"));
        }
        return Reply.html("<html><body><h1>" + page.get("Title").getAsString() + "</h1>" + page.get("Body").getAsString() + "</body></html>");
    }

    /** A seeded file, made on request: a text or PDF from its text, a PNG of its colour, a WAV tone. */
    private Reply file(Request r) throws IOException {
        JsonObject file = server.find("Files", "Name", r.path("name"));
        if (file == null) {
            throw new Fail(404, "No file " + r.path("name"));
        }
        String name = file.get("Name").getAsString();
        String extension = name.substring(name.lastIndexOf('.') + 1);
        byte[] bytes;
        if (extension.equals("png")) {
            BufferedImage image = new BufferedImage(file.get("Width").getAsInt(), file.get("Height").getAsInt(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    image.setRGB(x, y, Integer.parseInt(file.get("Color").getAsString(), 16));
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            bytes = out.toByteArray();
        } else if (extension.equals("wav")) {
            bytes = tone(file.get("Hz").getAsInt(), file.get("Millis").getAsInt());
        } else if (extension.equals("pdf")) {
            bytes = pdf(file.get("Text").getAsString());
        } else {
            bytes = file.get("Text").getAsString().getBytes(StandardCharsets.UTF_8);
        }
        String type = URLConnection.guessContentTypeFromName(name);
        return new Reply(200, type == null ? "application/octet-stream" : type, bytes);
    }

    /** 8 kHz, 8-bit mono PCM in a RIFF/WAVE file. */
    private static byte[] tone(int hz, int millis) {
        int samples = 8 * millis;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
            .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
            .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav.put((byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / 8000.0)));
        }
        return wav.array();
    }

    /** A one-page PDF that shows the text. */
    private static byte[] pdf(String text) {
        String content = "BT /F1 14 Tf 40 760 Td (" + text.replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
