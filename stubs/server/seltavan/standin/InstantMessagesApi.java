package seltavan.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import seltavan.standin.StandInServer.Fail;
import seltavan.standin.StandInServer.Part;
import seltavan.standin.StandInServer.Reply;
import seltavan.standin.StandInServer.Request;

/**
 * Stand-in for the platform's instant messages (seed: im.json, "ImThreads", "ImMessages", "ImCourses",
 * "ImProjects", "ImSettings", "ImPermissions", "ImAttachments"). Each participant sees a thread as it is
 * for them: their read mark, their stars, whether they are an administrator, and no messages that a
 * person they block sent after the block. The app sends (into a thread, or to persons, courses and
 * projects, which makes or reuses a thread), replies, forwards, edits and deletes its own messages,
 * uploads attachments first, and changes threads (name, participants, replies closed to all but
 * administrators). Every new message is pushed through {@link InstantMessageHub} to the channels that
 * the thread's participants registered; the settings name that hub (v2: the core hub, v1: the older one).
 */
public class InstantMessagesApi implements StandInServer.Area {
    private static final String BASE = "restapi/personal/instantmessages/";

    private StandInServer server;
    private InstantMessageHub hub;
    private final Map<String, Attachment> attachments = new HashMap<>();

    private static class Attachment {
        String name;
        String contentType;
        byte[] data;
    }

    @Override
    public void register(StandInServer server) {
        this.server = server;
        hub = new InstantMessageHub(server);
        for (JsonElement element : server.list("ImAttachments")) {
            JsonObject seed = element.getAsJsonObject();
            store(seed.get("Guid").getAsString(), seed.get("Name").getAsString(), seed.get("ContentType").getAsString(),
                seed.get("Text").getAsString().getBytes(StandardCharsets.UTF_8));
        }
        server.route("GET", BASE + "messagethreads/v2", this::threads);
        server.route("GET", BASE + "messagethreads/{threadId}/v2", r -> view(thread(r), me(r), r.queryInt("maxMessages", 40)));
        server.route("GET", BASE + "messagethreads/{threadId}/v1", this::messages);
        server.route("POST", BASE + "v2", this::send);
        server.route("PATCH", BASE + "v1", this::edit);
        server.route("DELETE", BASE + "{messageId}/v1", this::delete);
        server.route("PUT", BASE + "togglemessagestar/{messageId}/v1", this::star);
        server.route("PUT", BASE + "togglepersonblock/{personId}/v1", this::block);
        server.route("PUT", BASE + "messagethreads/{threadId}/toggleEnableDisableReplies/v1", this::toggleReplies);
        server.route("PUT", BASE + "messagethreads/{threadId}/v1", this::update);
        server.route("DELETE", BASE + "messagethreads/{threadId}/participants/v1", this::removeParticipants);
        server.route("PUT", BASE + "messagethreads/{threadId}/updatelastread/{messageId}/v1", this::lastRead);
        server.route("GET", BASE + "permissions/v1", this::permissions);
        server.route("GET", BASE + "settings/{version}", this::settings);
        server.route("GET", BASE + "recipients/search/v1", this::search);
        server.route("POST", BASE + "attachment/v1", this::upload);
        server.route("GET", "im/attachments/{guid}/{name}", this::download);
        server.route("POST", BASE + "communicationchannel/{channelId}/v1",
            r -> hub.register(r.path("channelId"), me(r), r.query("unregister")));
    }

    // region reading

    /** The signed-in person, who must be allowed to use instant messages. */
    private long me(Request r) {
        JsonObject person = r.user().getAsJsonObject("Person");
        if (!person.get("CanAccessInstantMessageSystem").getAsBoolean()) {
            throw new Fail(403, "Instant messages are not enabled for this person");
        }
        return person.get("PersonId").getAsLong();
    }

    private JsonObject user(long personId) {
        return StandInServer.first(server.list("Users"), u -> u.getAsJsonObject("Person").get("PersonId").getAsLong() == personId);
    }

    private static boolean flag(JsonObject object, String field) {
        return object.has(field) && object.get(field).getAsBoolean();
    }

    private static boolean contains(JsonArray ids, long id) {
        for (JsonElement element : ids) {
            if (element.getAsLong() == id) {
                return true;
            }
        }
        return false;
    }

    /** The thread of the path, if the signed-in person takes part in it. */
    private JsonObject thread(Request r) {
        return thread(r.pathLong("threadId"), me(r));
    }

    private JsonObject thread(long threadId, long me) {
        JsonObject thread = server.find("ImThreads", "InstantMessageThreadId", threadId);
        if (thread == null) {
            throw new Fail(404, "No thread " + threadId);
        }
        if (!contains(thread.getAsJsonArray("ParticipantIds"), me)) {
            throw new Fail(403, "Not a participant of thread " + threadId);
        }
        return thread;
    }

    /** A message that the person may see: one of a thread they take part in. */
    private JsonObject message(long messageId, long me) {
        JsonObject message = server.find("ImMessages", "MessageId", messageId);
        if (message == null) {
            throw new Fail(404, "No message " + messageId);
        }
        thread(message.get("InstantMessageThreadId").getAsLong(), me);
        return message;
    }

    private boolean blocks(long me, long other) {
        return blockOf(me, other) != null;
    }

    private JsonObject blockOf(long me, long other) {
        return StandInServer.first(server.list("ImBlocks"),
            b -> b.get("PersonId").getAsLong() == me && b.get("BlockedPersonId").getAsLong() == other);
    }

    /** The thread's messages in order, less those that a person the viewer blocks sent after the block. */
    private JsonArray visible(JsonObject thread, long me) {
        long threadId = thread.get("InstantMessageThreadId").getAsLong();
        return StandInServer.filter(server.list("ImMessages"), m -> {
            if (m.get("InstantMessageThreadId").getAsLong() != threadId) {
                return false;
            }
            JsonObject block = blockOf(me, m.get("CreatedBy").getAsLong());
            return block == null || m.get("MessageId").getAsLong() <= block.get("FromMessageId").getAsLong();
        });
    }

    private long otherOf(JsonObject thread, long me) {
        for (JsonElement id : thread.getAsJsonArray("ParticipantIds")) {
            if (id.getAsLong() != me) {
                return id.getAsLong();
            }
        }
        return me;
    }

    private JsonObject personSimple(long personId) {
        JsonObject user = user(personId);
        JsonObject person = user.getAsJsonObject("Person");
        JsonObject simple = new JsonObject();
        for (String field : new String[]{"PersonId", "FirstName", "LastName", "FullName", "ProfileImageUrl"}) {
            simple.add(field, person.get(field));
        }
        simple.add("ProfileImageUrlSmall", person.get("ProfileImageUrl"));
        simple.addProperty("CanReceive", !flag(user, "CannotReceiveInstantMessages"));
        simple.addProperty("IsDeleted", flag(user, "IsDeleted"));
        return simple;
    }

    /** The thread as the viewer sees it, with its last maxMessages messages. */
    private JsonObject view(JsonObject thread, long me, int maxMessages) {
        JsonObject view = new JsonObject();
        for (String field : new String[]{"InstantMessageThreadId", "Name", "Type", "MassMessageType", "Created", "CreatedBy",
            "CreatedByTeacher", "OnlyThreadAdminCanSendToThread"}) {
            view.add(field, thread.get(field));
        }
        JsonArray participants = new JsonArray();
        for (JsonElement id : thread.getAsJsonArray("ParticipantIds")) {
            participants.add(personSimple(id.getAsLong()));
        }
        view.add("Participants", participants);
        JsonArray visible = visible(thread, me);
        JsonArray messages = new JsonArray();
        for (int i = Math.max(0, visible.size() - maxMessages); i < visible.size(); i++) {
            messages.add(messageView(visible.get(i).getAsJsonObject(), me));
        }
        JsonObject list = new JsonObject();
        list.add("EntityArray", messages);
        view.add("Messages", list);
        view.add("LastMessage", messages.size() == 0 ? JsonNull.INSTANCE : messages.get(messages.size() - 1));
        JsonElement lastRead = thread.getAsJsonObject("LastRead").get(String.valueOf(me));
        view.addProperty("LastReadInstantMessageId", lastRead == null ? -1 : lastRead.getAsLong());
        view.addProperty("IsThreadAdministrator", contains(thread.getAsJsonArray("AdminIds"), me));
        boolean oneToOne = "OneToOne".equals(thread.get("Type").getAsString());
        view.addProperty("UserAllowToBlockThread", oneToOne);
        view.addProperty("IsBlocked", oneToOne && blocks(me, otherOf(thread, me)));
        view.addProperty("Total", visible.size());
        return view;
    }

    private JsonObject messageView(JsonObject message, long me) {
        JsonObject view = message.deepCopy();
        for (String internal : new String[]{"StarredBy", "AttachmentGuid", "ChildMessageId"}) {
            view.remove(internal);
        }
        JsonObject thread = server.find("ImThreads", "InstantMessageThreadId", message.get("InstantMessageThreadId").getAsLong());
        long author = message.get("CreatedBy").getAsLong();
        view.add("CreatedByName", user(author).getAsJsonObject("Person").get("FullName"));
        boolean deleted = flag(message, "IsDeleted");
        boolean own = author == me && !deleted && !flag(message, "IsSystemMessage");
        view.addProperty("CanEdit", own && !message.has("AttachmentGuid"));
        view.addProperty("CanDelete", own);
        view.addProperty("IsStarred", message.has("StarredBy") && contains(message.getAsJsonArray("StarredBy"), me));
        view.addProperty("IsBroadcastMassMessage", "3".equals(thread.get("MassMessageType").getAsString()));
        if (deleted) {
            view.addProperty("Text", "");
            view.remove("AttachmentName");
        } else if (message.has("AttachmentGuid")) {
            view.addProperty("AttachmentUrl", server.url() + "/im/attachments/" + message.get("AttachmentGuid").getAsString() + "/"
                + URLEncoder.encode(message.get("AttachmentName").getAsString(), StandardCharsets.UTF_8).replace("+", "%20"));
        }
        if (message.has("ChildMessageId") && !deleted) {
            JsonObject child = server.find("ImMessages", "MessageId", message.get("ChildMessageId").getAsLong());
            JsonObject childView = messageView(child, me);
            JsonObject origin = server.find("ImThreads", "InstantMessageThreadId", child.get("InstantMessageThreadId").getAsLong());
            childView.add("AdditionalHeading", origin.get("Name"));
            view.add("ChildMessage", childView);
        }
        return view;
    }

    // endregion

    /** The viewer's threads with a message they can see, the newest first, one page of them. */
    private JsonObject threads(Request r) {
        long me = me(r);
        int maxMessages = r.queryInt("maxMessages", 1);
        JsonArray mine = StandInServer.filter(server.list("ImThreads"),
            t -> contains(t.getAsJsonArray("ParticipantIds"), me) && visible(t, me).size() > 0);
        List<JsonObject> sorted = new ArrayList<>();
        mine.forEach(t -> sorted.add(view(t.getAsJsonObject(), me, maxMessages)));
        sorted.sort((a, b) -> Long.compare(b.getAsJsonObject("LastMessage").get("MessageId").getAsLong(),
            a.getAsJsonObject("LastMessage").get("MessageId").getAsLong()));
        JsonArray all = new JsonArray();
        sorted.forEach(all::add);
        return StandInServer.entityList(all, r.queryInt("threadPage", 0), r.queryInt("maxThreadCount", 40));
    }

    /** Older messages below an upper bound, newer ones above a lower bound, or the last ones. */
    private JsonObject messages(Request r) {
        long me = me(r);
        JsonArray visible = visible(thread(r), me);
        int max = r.queryInt("maxMessages", 50);
        String upper = r.query("upperBoundInstantMessageId");
        String lower = r.query("lowerBoundInstantMessageId");
        JsonArray page = new JsonArray();
        if (lower != null) {
            for (JsonElement m : visible) {
                if (m.getAsJsonObject().get("MessageId").getAsLong() > Long.parseLong(lower) && page.size() < max) {
                    page.add(messageView(m.getAsJsonObject(), me));
                }
            }
        } else {
            JsonArray below = upper == null ? visible
                : StandInServer.filter(visible, m -> m.get("MessageId").getAsLong() < Long.parseLong(upper));
            for (int i = Math.max(0, below.size() - max); i < below.size(); i++) {
                page.add(messageView(below.get(i).getAsJsonObject(), me));
            }
        }
        JsonObject list = new JsonObject();
        list.add("EntityArray", page);
        return list;
    }

    // region sending

    /**
     * Into the thread the body names, or to its persons and the members of its courses and projects:
     * one to one with a single recipient, a new group with more, or one to one with each when sent
     * as individual messages. The answer is the thread with the new message alone.
     */
    private JsonObject send(Request r) {
        long me = me(r);
        JsonObject body = r.json().getAsJsonObject();
        if (present(body, "InstantMessageThreadId")) {
            JsonObject thread = thread(body.get("InstantMessageThreadId").getAsLong(), me);
            mayWrite(thread, me);
            post(thread, me, body);
            return view(thread, me, 1);
        }
        Set<Long> recipients = new LinkedHashSet<>();
        addIds(recipients, body, "PersonIds");
        addMembers(recipients, body, "CourseIds", "ImCourses");
        addMembers(recipients, body, "ProjectIds", "ImProjects");
        recipients.remove(me);
        if (recipients.isEmpty()) {
            throw new Fail(400, "No recipients");
        }
        if (recipients.size() + 1 > settings().get("MaxParticipantsInAMessageThread").getAsInt()) {
            throw new Fail(400, "Too many participants");
        }
        JsonObject thread = null;
        if (recipients.size() == 1 || flag(body, "SendAsIndividualMessages")) {
            for (long recipient : recipients) {
                thread = oneToOne(me, recipient);
                mayWrite(thread, me);
                post(thread, me, body);
            }
        } else {
            thread = newThread("Group", me, recipients);
            post(thread, me, body);
        }
        return view(thread, me, 1);
    }

    private static boolean present(JsonObject body, String field) {
        return body.has(field) && !body.get(field).isJsonNull();
    }

    private static void addIds(Set<Long> ids, JsonObject body, String field) {
        if (present(body, field)) {
            body.getAsJsonArray(field).forEach(id -> ids.add(id.getAsLong()));
        }
    }

    private void addMembers(Set<Long> ids, JsonObject body, String field, String groups) {
        Set<Long> groupIds = new LinkedHashSet<>();
        addIds(groupIds, body, field);
        for (long groupId : groupIds) {
            JsonObject group = server.find(groups, "Id", groupId);
            if (group == null) {
                throw new Fail(404, "No " + field + " " + groupId);
            }
            group.getAsJsonArray("ParticipantIds").forEach(id -> ids.add(id.getAsLong()));
        }
    }

    /** A closed thread takes only its administrators' messages; one to one only a person who can receive. */
    private void mayWrite(JsonObject thread, long me) {
        if (flag(thread, "OnlyThreadAdminCanSendToThread") && !contains(thread.getAsJsonArray("AdminIds"), me)) {
            throw new Fail(403, "Only administrators may write in this thread");
        }
        if ("OneToOne".equals(thread.get("Type").getAsString()) && !personSimple(otherOf(thread, me)).get("CanReceive").getAsBoolean()) {
            throw new Fail(403, "The other person can't receive messages");
        }
    }

    private JsonObject oneToOne(long me, long other) {
        JsonObject thread = StandInServer.first(server.list("ImThreads"), t -> "OneToOne".equals(t.get("Type").getAsString())
            && contains(t.getAsJsonArray("ParticipantIds"), me) && contains(t.getAsJsonArray("ParticipantIds"), other));
        if (thread == null) {
            Set<Long> others = new LinkedHashSet<>();
            others.add(other);
            thread = newThread("OneToOne", me, others);
            thread.add("AdminIds", thread.get("ParticipantIds").deepCopy());
        }
        return thread;
    }

    private JsonObject newThread(String type, long me, Set<Long> others) {
        if (user(others.iterator().next()) == null) {
            throw new Fail(404, "No person " + others.iterator().next());
        }
        JsonObject thread = new JsonObject();
        thread.addProperty("InstantMessageThreadId", server.nextId());
        thread.addProperty("Type", type);
        thread.addProperty("Name", "");
        thread.addProperty("MassMessageType", "0");
        thread.addProperty("Created", Instant.ofEpochMilli(server.now()).toString());
        thread.addProperty("CreatedBy", me);
        JsonArray participants = new JsonArray();
        participants.add(me);
        others.forEach(participants::add);
        thread.add("ParticipantIds", participants);
        JsonArray admins = new JsonArray();
        admins.add(me);
        thread.add("AdminIds", admins);
        thread.add("LastRead", new JsonObject());
        server.list("ImThreads").add(thread);
        return thread;
    }

    /** Stores the body's message in the thread, as read by its sender, and alerts the participants. */
    private void post(JsonObject thread, long me, JsonObject body) {
        String text = present(body, "Text") ? body.get("Text").getAsString() : "";
        JsonArray files = present(body, "FileGuids") ? body.getAsJsonArray("FileGuids") : new JsonArray();
        String fileGuid = files.size() > 0 && !files.get(0).isJsonNull() ? files.get(0).getAsString() : null;
        if (text.trim().isEmpty() && fileGuid == null) {
            throw new Fail(400, "An empty message");
        }
        JsonObject message = newMessage(thread, me, escape(text));
        if (fileGuid != null) {
            Attachment attachment = attachments.get(fileGuid);
            if (attachment == null) {
                throw new Fail(400, "No uploaded file " + fileGuid);
            }
            message.addProperty("AttachmentName", attachment.name);
            message.addProperty("AttachmentGuid", fileGuid);
        }
        for (String field : new String[]{"ForwardedInstantMessageId", "RepliedInstantMessageId"}) {
            if (present(body, field)) {
                JsonObject child = message(body.get(field).getAsLong(), me);
                message.addProperty(field.startsWith("Forwarded") ? "HasShared" : "HasRepliedTo", true);
                message.add("ChildMessageId", child.get("MessageId"));
            }
        }
        alert(thread, message);
    }

    private JsonObject newMessage(JsonObject thread, long me, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("MessageId", server.nextId());
        message.add("InstantMessageThreadId", thread.get("InstantMessageThreadId"));
        message.addProperty("CreatedBy", me);
        message.addProperty("Created", Instant.ofEpochMilli(server.now()).toString());
        message.addProperty("Text", text);
        server.list("ImMessages").add(message);
        thread.getAsJsonObject("LastRead").add(String.valueOf(me), message.get("MessageId"));
        return message;
    }

    /** Pushes the thread with the new message to each participant who can see it. */
    private void alert(JsonObject thread, JsonObject message) {
        for (JsonElement id : thread.getAsJsonArray("ParticipantIds")) {
            long person = id.getAsLong();
            JsonArray visible = visible(thread, person);
            if (visible.size() > 0 && visible.get(visible.size() - 1).equals(message)) {
                hub.alert(person, server.gson.toJson(view(thread, person, 1)));
            }
        }
    }

    private void systemMessage(JsonObject thread, long me, String text) {
        JsonObject message = newMessage(thread, me, escape(text));
        message.addProperty("IsSystemMessage", true);
        alert(thread, message);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // endregion

    // region changes

    private JsonObject edit(Request r) {
        long me = me(r);
        JsonObject body = r.json().getAsJsonObject();
        JsonObject message = own(message(body.get("InstantMessageId").getAsLong(), me), me);
        if (!present(body, "Text") || body.get("Text").getAsString().trim().isEmpty()) {
            throw new Fail(400, "An empty message");
        }
        message.addProperty("Text", escape(body.get("Text").getAsString()));
        message.addProperty("IsEdited", true);
        return messageView(message, me);
    }

    private JsonObject delete(Request r) {
        long me = me(r);
        JsonObject message = own(message(r.pathLong("messageId"), me), me);
        message.addProperty("IsDeleted", true);
        return messageView(message, me);
    }

    private static JsonObject own(JsonObject message, long me) {
        if (message.get("CreatedBy").getAsLong() != me || flag(message, "IsDeleted") || flag(message, "IsSystemMessage")) {
            throw new Fail(403, "Only the author may change a message");
        }
        return message;
    }

    private JsonObject star(Request r) {
        long me = me(r);
        JsonObject message = message(r.pathLong("messageId"), me);
        if (!message.has("StarredBy")) {
            message.add("StarredBy", new JsonArray());
        }
        JsonArray starredBy = message.getAsJsonArray("StarredBy");
        JsonArray rest = new JsonArray();
        starredBy.forEach(id -> {
            if (id.getAsLong() != me) {
                rest.add(id);
            }
        });
        if (rest.size() == starredBy.size()) {
            rest.add(me);
        }
        message.add("StarredBy", rest);
        return messageView(message, me);
    }

    /** Blocks or unblocks a person; the answer is whether they are blocked now. */
    private boolean block(Request r) {
        long me = me(r);
        long other = r.pathLong("personId");
        JsonObject block = blockOf(me, other);
        if (block != null) {
            server.list("ImBlocks").remove(block);
            return false;
        }
        block = new JsonObject();
        block.addProperty("PersonId", me);
        block.addProperty("BlockedPersonId", other);
        block.addProperty("FromMessageId", server.nextId());
        server.list("ImBlocks").add(block);
        return true;
    }

    private JsonObject toggleReplies(Request r) {
        long me = me(r);
        JsonObject thread = admin(thread(r), me);
        thread.addProperty("OnlyThreadAdminCanSendToThread", !r.json().getAsJsonObject().get("RepliesAreEnabled").getAsBoolean());
        return view(thread, me, 1);
    }

    private static JsonObject admin(JsonObject thread, long me) {
        if (!contains(thread.getAsJsonArray("AdminIds"), me)) {
            throw new Fail(403, "Only administrators may do this");
        }
        return thread;
    }

    /** Renames a group, or adds persons to it (up to the settings' maximum). */
    private JsonObject update(Request r) {
        long me = me(r);
        JsonObject thread = thread(r);
        JsonObject body = r.json().getAsJsonObject();
        if (flag(body, "UpdateName")) {
            if (!"Group".equals(thread.get("Type").getAsString())) {
                throw new Fail(400, "Only a group has a name");
            }
            thread.addProperty("Name", present(body, "Name") ? escape(body.get("Name").getAsString().trim()) : "");
        }
        if (flag(body, "UpdateParticipants")) {
            JsonArray participants = thread.getAsJsonArray("ParticipantIds");
            Set<Long> added = new LinkedHashSet<>();
            addIds(added, body, "PersonIds");
            added.removeIf(id -> contains(participants, id));
            if (participants.size() + added.size() > settings().get("MaxParticipantsInAMessageThread").getAsInt()) {
                throw new Fail(400, "Too many participants");
            }
            for (long id : added) {
                if (user(id) == null) {
                    throw new Fail(404, "No person " + id);
                }
                participants.add(id);
                systemMessage(thread, me, name(me) + " added " + name(id));
            }
        }
        return view(thread, me, 1);
    }

    /** Takes persons out of a thread: anyone may leave, only administrators remove others. */
    private JsonObject removeParticipants(Request r) {
        long me = me(r);
        JsonObject thread = thread(r);
        Set<Long> removed = new LinkedHashSet<>();
        addIds(removed, r.json().getAsJsonObject(), "PersonIds");
        for (long id : removed) {
            if (id != me) {
                admin(thread, me);
            }
            if (contains(thread.getAsJsonArray("ParticipantIds"), id)) {
                systemMessage(thread, me, id == me ? name(me) + " left the conversation" : name(me) + " removed " + name(id));
                thread.add("ParticipantIds", without(thread.getAsJsonArray("ParticipantIds"), id));
                thread.add("AdminIds", without(thread.getAsJsonArray("AdminIds"), id));
            }
        }
        return view(thread, me, 1);
    }

    private static JsonArray without(JsonArray ids, long id) {
        JsonArray rest = new JsonArray();
        ids.forEach(element -> {
            if (element.getAsLong() != id) {
                rest.add(element);
            }
        });
        return rest;
    }

    private String name(long personId) {
        return user(personId).getAsJsonObject("Person").get("FullName").getAsString();
    }

    private String lastRead(Request r) {
        long me = me(r);
        JsonObject thread = thread(r);
        JsonObject message = message(r.pathLong("messageId"), me);
        if (!message.get("InstantMessageThreadId").equals(thread.get("InstantMessageThreadId"))) {
            throw new Fail(400, "The message is not in this thread");
        }
        thread.getAsJsonObject("LastRead").add(String.valueOf(me), message.get("MessageId"));
        return "OK";
    }

    // endregion

    private JsonObject permissions(Request r) {
        me(r);
        JsonObject permissions = server.data.getAsJsonObject("ImPermissions").deepCopy();
        permissions.addProperty("CanAccessInstantMessageSystem", true);
        return permissions;
    }

    private JsonObject settings() {
        return server.data.getAsJsonObject("ImSettings");
    }

    /**
     * v2 names the core hub (unless the seed names another) and whether the app is to use it; v1
     * the older hub on this server.
     */
    private JsonObject settings(Request r) {
        me(r);
        JsonObject settings = settings().deepCopy();
        switch (r.path("version")) {
            case "v2":
                if (!settings.has("SignalRHubEndpoint")) {
                    settings.addProperty("SignalRHubEndpoint", hub.coreUrl());
                }
                break;
            case "v1":
                settings.addProperty("SignalRHubEndpoint", server.url());
                settings.addProperty("SignalRServiceVersion", 0);
                break;
            default:
                throw new Fail(404, "No settings " + r.path("version"));
        }
        return settings;
    }

    /**
     * Persons of the viewer's site, and the courses and projects they belong to (if they may search
     * for them), whose name holds the text; a thread's participants are left out.
     */
    private JsonArray search(Request r) {
        long me = me(r);
        String text = String.valueOf(r.query("searchText")).trim().toLowerCase(Locale.ROOT);
        JsonArray taken = r.query("instantMessageThreadId") == null ? new JsonArray()
            : thread(Long.parseLong(r.query("instantMessageThreadId")), me).getAsJsonArray("ParticipantIds");
        int customerId = r.user().get("CustomerId").getAsInt();
        JsonArray hits = new JsonArray();
        for (JsonElement element : server.list("Users")) {
            JsonObject user = element.getAsJsonObject();
            long id = user.getAsJsonObject("Person").get("PersonId").getAsLong();
            if (user.get("CustomerId").getAsInt() == customerId && id != me && !contains(taken, id) && !flag(user, "IsDeleted")
                && name(id).toLowerCase(Locale.ROOT).contains(text)) {
                JsonObject recipient = new JsonObject();
                recipient.addProperty("Id", id);
                recipient.addProperty("TypeName", "Person");
                recipient.addProperty("Label", name(id));
                recipient.addProperty("ParticipantsCount", 1);
                recipient.addProperty("CanReceive", !flag(user, "CannotReceiveInstantMessages"));
                recipient.addProperty("ProfileImageUrl", "");
                hits.add(recipient);
            }
        }
        if (server.data.getAsJsonObject("ImPermissions").get("CanSearchForCourses").getAsBoolean()) {
            for (String groups : new String[]{"ImCourses", "ImProjects"}) {
                for (JsonElement element : server.list(groups)) {
                    JsonObject group = element.getAsJsonObject();
                    if (contains(group.getAsJsonArray("ParticipantIds"), me)
                        && group.get("Label").getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                        JsonObject recipient = group.deepCopy();
                        recipient.remove("ParticipantIds");
                        recipient.addProperty("ParticipantsCount", group.getAsJsonArray("ParticipantIds").size());
                        recipient.addProperty("CanReceive", true);
                        hits.add(recipient);
                    }
                }
            }
        }
        return hits;
    }

    /** Keeps an uploaded file until a message names it; the answer pairs its new GUID with its name. */
    private JsonArray upload(Request r) throws Exception {
        me(r);
        Part file = null;
        for (Part part : r.multipart().values()) {
            if (part.fileName != null) {
                file = part;
            }
        }
        if (file == null) {
            throw new Fail(400, "No file");
        }
        if (file.data.length > settings().get("MaxAttachmentFileSizeInBytes").getAsLong()) {
            throw new Fail(413, "The file is too large");
        }
        String extension = file.fileName.substring(file.fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (settings().getAsJsonArray("IllegalFileExtensions").contains(new JsonPrimitive(extension))) {
            throw new Fail(400, "Files of this type are not allowed");
        }
        String guid = UUID.randomUUID().toString();
        store(guid, file.fileName, file.contentType, file.data);
        JsonObject tuple = new JsonObject();
        tuple.addProperty("m_Item1", guid);
        tuple.addProperty("m_Item2", file.fileName);
        JsonArray answer = new JsonArray();
        answer.add(tuple);
        return answer;
    }

    private void store(String guid, String name, String contentType, byte[] data) {
        Attachment attachment = new Attachment();
        attachment.name = name;
        attachment.contentType = contentType == null ? "application/octet-stream" : contentType;
        attachment.data = data;
        attachments.put(guid, attachment);
    }

    private Reply download(Request r) {
        Attachment attachment = attachments.get(r.path("guid"));
        if (attachment == null || !attachment.name.equals(r.path("name"))) {
            throw new Fail(404, "No attachment");
        }
        Reply reply = new Reply(200, attachment.contentType, "");
        reply.writer = out -> out.write(attachment.data);
        return reply;
    }
}
