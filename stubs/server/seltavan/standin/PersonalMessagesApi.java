package seltavan.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import seltavan.standin.StandInServer.Fail;
import seltavan.standin.StandInServer.Reply;
import seltavan.standin.StandInServer.Request;

/**
 * Stand-in for the platform's personal messages (seed: pm.json, "PersonalMessages"). Each record is
 * one person's copy of a message (OwnerId), with its sender (FromId), all recipients (ToIds) and
 * that person's read, replied and forwarded marks; people are the "Person" of the seeded users.
 * It serves the inbox page by page, one message, marking it read, the recipient search, sending
 * (one copy per recipient; a reply or forward marks the original, a forward carries its
 * attachments) and the attachments' files to their owner.
 */
public class PersonalMessagesApi implements StandInServer.Area {
    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.route("GET", "restapi/personal/messages/v1", this::inbox);
        server.route("GET", "restapi/personal/messages/recipients/search/v1", this::search);
        server.route("GET", "restapi/personal/messages/{messageId}/v1", r -> message(r, own(r)));
        server.route("PUT", "restapi/personal/messages/{messageId}/v1", this::markRead);
        server.route("POST", "restapi/personal/messages/v1", this::send);
        server.route("GET", "restapi/personal/messages/{messageId}/attachments/{fileId}/v1", this::attachment);
    }

    private static long personId(JsonObject user) {
        return user.getAsJsonObject("Person").get("PersonId").getAsLong();
    }

    /** The signed-in person's messages, newest first. */
    private JsonObject inbox(Request r) {
        long me = personId(r.user());
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement element : server.list("PersonalMessages")) {
            if (element.getAsJsonObject().get("OwnerId").getAsLong() == me) {
                mine.add(element.getAsJsonObject());
            }
        }
        mine.sort(Comparator.comparing((JsonObject m) -> Instant.parse(m.get("DateReceived").getAsString())).reversed());
        JsonArray previews = new JsonArray();
        for (JsonObject message : mine) {
            previews.add(preview(r, message));
        }
        return StandInServer.entityList(previews, r.queryInt("pageIndex", 0), r.queryInt("pageSize", 20));
    }

    /** The signed-in person's copy of the message that the path names; 404 for anyone else's. */
    private JsonObject own(Request r) {
        long me = personId(r.user());
        JsonObject message = server.find("PersonalMessages", "MessageId", r.path("messageId"));
        if (message == null || message.get("OwnerId").getAsLong() != me) {
            throw new Fail(404, "No message " + r.path("messageId"));
        }
        return message;
    }

    private JsonObject preview(Request r, JsonObject message) {
        JsonObject preview = new JsonObject();
        for (String field : new String[]{"MessageId", "Subject", "DateReceived", "LastRepliedDateTime", "LastForwardedDateTime"}) {
            preview.add(field, message.get(field));
        }
        preview.add("From", person(message.get("FromId").getAsLong()));
        String text = message.get("Text").getAsString().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        preview.addProperty("PreviewText", text.length() > 100 ? text.substring(0, 100) : text);
        preview.addProperty("HasAttachments", attachments(message).size() > 0);
        preview.addProperty("IsRead", flag(message, "IsRead"));
        preview.addProperty("IsReplied", message.has("LastRepliedDateTime"));
        preview.addProperty("IsForwarded", message.has("LastForwardedDateTime"));
        preview.addProperty("MessageUrl", server.url() + "/messages/" + message.get("MessageId").getAsLong());
        return preview;
    }

    private JsonObject message(Request r, JsonObject message) {
        JsonObject full = preview(r, message);
        full.add("Text", message.get("Text"));
        JsonArray to = new JsonArray();
        for (JsonElement id : message.getAsJsonArray("ToIds")) {
            to.add(person(id.getAsLong()));
        }
        full.add("To", to);
        JsonArray files = new JsonArray();
        for (JsonElement element : attachments(message)) {
            JsonObject file = element.getAsJsonObject();
            JsonObject attachment = new JsonObject();
            attachment.add("FileId", file.get("FileId"));
            attachment.add("DisplayName", file.get("DisplayName"));
            attachment.addProperty("FileSizeInKiloBytes", String.format(Locale.ROOT, "%.1f KB", file.get("Content").getAsString().length() / 1024.0));
            attachment.addProperty("Url", server.url() + "/restapi/personal/messages/" + message.get("MessageId").getAsLong()
                + "/attachments/" + file.get("FileId").getAsLong() + "/v1");
            files.add(attachment);
        }
        full.add("Attachments", files);
        return full;
    }

    private static JsonArray attachments(JsonObject message) {
        return message.has("Attachments") ? message.getAsJsonArray("Attachments") : new JsonArray();
    }

    private static boolean flag(JsonObject object, String field) {
        return object.has(field) && object.get(field).getAsBoolean();
    }

    /** A seeded person in the platform's short form. */
    private JsonObject person(long personId) {
        for (JsonElement element : server.list("Users")) {
            JsonObject person = element.getAsJsonObject().getAsJsonObject("Person");
            if (person.get("PersonId").getAsLong() == personId) {
                JsonObject simple = new JsonObject();
                for (String field : new String[]{"PersonId", "FirstName", "LastName", "FullName"}) {
                    simple.add(field, person.get(field));
                }
                simple.addProperty("CanReceive", flag(person, "CanAccessMessageSystem"));
                simple.addProperty("IsDeleted", false);
                return simple;
            }
        }
        throw new Fail(404, "No person " + personId);
    }

    private JsonObject markRead(Request r) {
        JsonObject message = own(r);
        message.addProperty("IsRead", r.json().getAsJsonObject().get("IsRead").getAsBoolean());
        return preview(r, message);
    }

    /** People of the signed-in person's site, other than that person, whose name holds the text. */
    private JsonArray search(Request r) {
        JsonObject user = r.user();
        String text = String.valueOf(r.query("searchText")).trim().toLowerCase(Locale.ROOT);
        JsonArray hits = new JsonArray();
        for (JsonElement element : server.list("Users")) {
            JsonObject other = element.getAsJsonObject();
            JsonObject person = other.getAsJsonObject("Person");
            if (other.get("CustomerId").equals(user.get("CustomerId")) && personId(other) != personId(user)
                && person.get("FullName").getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                hits.add(person(personId(other)));
            }
        }
        return hits;
    }

    /** Stores one copy for each recipient; a message without recipients is refused. */
    private long send(Request r) {
        long me = personId(r.user());
        JsonObject sent = r.json().getAsJsonObject();
        JsonArray to = sent.has("RecipientIds") ? sent.getAsJsonArray("RecipientIds") : new JsonArray();
        if (to.size() == 0) {
            throw new Fail(400, "A message needs at least one recipient");
        }
        for (JsonElement recipient : to) {
            person(recipient.getAsLong());
        }
        String now = Instant.ofEpochMilli(server.now()).toString();
        JsonArray files = new JsonArray();
        for (String mark : new String[]{"Replied", "Forwarded"}) {
            if (sent.has(mark + "MessageId") && !sent.get(mark + "MessageId").isJsonNull()) {
                JsonObject original = server.find("PersonalMessages", "MessageId", sent.get(mark + "MessageId").getAsLong());
                if (original == null || original.get("OwnerId").getAsLong() != me) {
                    throw new Fail(404, "No message " + sent.get(mark + "MessageId"));
                }
                original.addProperty("Last" + mark + "DateTime", now);
                if (mark.equals("Forwarded")) {
                    files = attachments(original);
                }
            }
        }
        long firstId = 0;
        for (JsonElement recipient : to) {
            JsonObject copy = new JsonObject();
            copy.addProperty("MessageId", server.nextId());
            copy.add("OwnerId", recipient);
            copy.addProperty("FromId", me);
            copy.add("ToIds", to);
            copy.add("Subject", sent.get("Subject"));
            copy.add("Text", sent.get("Text"));
            copy.addProperty("DateReceived", now);
            copy.addProperty("IsRead", false);
            copy.add("Attachments", files.deepCopy());
            server.list("PersonalMessages").add(copy);
            firstId = firstId == 0 ? copy.get("MessageId").getAsLong() : firstId;
        }
        return firstId;
    }

    /** One attachment's file, for the owner of the message (the app puts the token on the URL). */
    private Reply attachment(Request r) {
        JsonObject file = StandInServer.first(attachments(own(r)), f -> f.get("FileId").getAsString().equals(r.path("fileId")));
        if (file == null) {
            throw new Fail(404, "No attachment " + r.path("fileId"));
        }
        return new Reply(200, "application/octet-stream", file.get("Content").getAsString());
    }
}
