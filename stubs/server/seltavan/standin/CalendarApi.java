package seltavan.standin;

import biweekly.Biweekly;
import biweekly.ICalendar;
import biweekly.component.VEvent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import seltavan.standin.StandInServer.Fail;
import seltavan.standin.StandInServer.Reply;
import seltavan.standin.StandInServer.Request;

/**
 * Stand-in for the platform's calendar (seed: calendar.json, "CalendarEvents", each with the
 * "PersonIds" it belongs to): a person's events from a date, paged; one event's details with its
 * resources, plans and bookings, or of an event of a course he takes part in (courses.json); and
 * the person's iCal feed, real iCalendar text made from the same events, at the profile's
 * iCalFavoriteOnlyUrl. A person without calendar access gets 403.
 * Times in the seed are relative to the server's today ("From": "1d 09:00" is tomorrow at 9), and
 * URLs that begin with "/" (in events and in profiles' iCal links) are on this server.
 */
public class CalendarApi implements StandInServer.Area {
    private static final List<String> DETAILS = List.of("EventUrl", "HasMoreContent", "Bookings", "PlanLinks", "ElementLinks");

    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        for (JsonElement user : server.list("Users")) {
            JsonObject person = user.getAsJsonObject().getAsJsonObject("Person");
            if (person.has("iCalFavoriteOnlyUrl")) {
                person.add("iCalFavoriteOnlyUrl", absolute(server, person.get("iCalFavoriteOnlyUrl")));
            }
        }
        server.route("GET", "restapi/personal/calendar/events/v1", this::events);
        server.route("GET", "restapi/personal/calendar/events/{eventId}/v1", this::details);
        server.route("GET", "ical/{syncKey}/favorites.ics", this::feed);
    }

    /** The person's events that end on or after the day of fromDate (UTC), by start. */
    private JsonObject events(Request r) {
        JsonObject person = calendarPerson(r.user().getAsJsonObject("Person"));
        LocalDate from = LocalDateTime.parse(r.query("fromDate")).atOffset(ZoneOffset.UTC)
            .atZoneSameInstant(ZoneId.systemDefault()).toLocalDate();
        JsonArray events = new JsonArray();
        for (JsonObject event : eventsOf(person)) {
            if (!time(server, event.get("To")).toLocalDate().isBefore(from)) {
                JsonObject answer = answer(event);
                DETAILS.forEach(answer::remove);
                events.add(answer);
            }
        }
        return StandInServer.entityList(events, r.queryInt("PageIndex", 0), r.queryInt("PageSize", 100));
    }

    private JsonObject details(Request r) {
        JsonObject person = calendarPerson(r.user().getAsJsonObject("Person"));
        return eventsOf(person).stream().filter(e -> e.get("EventId").getAsString().equals(r.path("eventId")))
            .findFirst().map(this::answer).orElseGet(() -> courseEvent(person, r.path("eventId")));
    }

    /** An event of a course that the person takes part in (courses.json), as his calendar shows it. */
    private JsonObject courseEvent(JsonObject person, String eventId) {
        for (JsonElement element : server.list("Courses")) {
            JsonObject course = element.getAsJsonObject();
            JsonObject event = StandInServer.first(CoursesApi.list(course, "Events"), e -> e.get("Id").getAsString().equals(eventId));
            if (event != null && CoursesApi.participant(course, person.get("PersonId").getAsLong()) != null) {
                JsonObject answer = event.deepCopy();
                answer.add("EventId", answer.remove("Id"));
                answer.add("LocationId", answer.remove("CourseId"));
                answer.addProperty("EventType", "Course");
                for (String field : new String[]{"EventTitle", "Description", "ImportDescription", "LocationTitle"}) {
                    answer.addProperty(field, text(event, field));
                }
                answer.addProperty("HidePersonalWordForPersonalEvent", false);
                answer.addProperty("HasMoreContent", false);
                for (String links : new String[]{"ElementLinks", "PlanLinks", "Bookings"}) {
                    answer.add(links, new JsonArray());
                }
                return answer;
            }
        }
        throw new Fail(404, "No event " + eventId);
    }

    /** The iCal feed of the person whose sync key the link holds; the key is its only credential. */
    private Reply feed(Request r) {
        JsonObject user = StandInServer.first(server.list("Users"),
            u -> r.path("syncKey").equals(u.getAsJsonObject("Person").get("SyncKey").getAsString()));
        if (user == null) {
            throw new Fail(404, "No calendar " + r.path("syncKey"));
        }
        ICalendar ical = new ICalendar();
        for (JsonObject event : eventsOf(calendarPerson(user.getAsJsonObject("Person")))) {
            VEvent vevent = new VEvent();
            vevent.setUid("event-" + event.get("EventId").getAsString());
            vevent.setSequence(0);
            vevent.setSummary(text(event, "EventTitle"));
            vevent.setDescription(text(event, "Description"));
            vevent.setDateStart(Date.from(time(server, event.get("From")).toInstant()));
            vevent.setDateEnd(Date.from(time(server, event.get("To")).toInstant()));
            vevent.setDateTimeStamp(new Date(server.now()));
            ical.addEvent(vevent);
        }
        return new Reply(200, "text/calendar; charset=utf-8", Biweekly.write(ical).go());
    }

    private JsonObject calendarPerson(JsonObject person) {
        if (!person.has("CanAccessCalendar") || !person.get("CanAccessCalendar").getAsBoolean()) {
            throw new Fail(403, "No calendar access");
        }
        return person;
    }

    private List<JsonObject> eventsOf(JsonObject person) {
        return StreamSupport.stream(server.list("CalendarEvents").spliterator(), false).map(JsonElement::getAsJsonObject)
            .filter(e -> e.getAsJsonArray("PersonIds").contains(person.get("PersonId")))
            .sorted(Comparator.comparing(e -> time(server, e.get("From")))).collect(Collectors.toList());
    }

    /** An event as the app reads it: dates made absolute, missing texts empty, URLs on this server. */
    private JsonObject answer(JsonObject event) {
        JsonObject answer = absolute(server, event).getAsJsonObject();
        answer.remove("PersonIds");
        answer.addProperty("FromDate", time(server, answer.remove("From")).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        answer.addProperty("ToDate", time(server, answer.remove("To")).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        for (String field : new String[]{"EventTitle", "Description", "ImportDescription", "LocationTitle"}) {
            answer.addProperty(field, text(event, field));
        }
        if (!answer.has("HidePersonalWordForPersonalEvent")) {
            answer.addProperty("HidePersonalWordForPersonalEvent", false);
        }
        return answer;
    }

    private static String text(JsonObject object, String field) {
        return object.has(field) ? object.get(field).getAsString() : "";
    }

    /** "Nd HH:mm": N days from the server's today, at that local time. */
    static ZonedDateTime time(StandInServer server, JsonElement offset) {
        String[] parts = offset.getAsString().split("d ");
        return ZonedDateTime.ofInstant(new Date(server.now()).toInstant(), ZoneId.systemDefault()).toLocalDate()
            .plusDays(Long.parseLong(parts[0])).atTime(LocalTime.parse(parts[1])).atZone(ZoneId.systemDefault());
    }

    /** A copy in which every text that begins with "/" is a URL on this server. */
    static JsonElement absolute(StandInServer server, JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), absolute(server, entry.getValue()));
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            element.getAsJsonArray().forEach(e -> copy.add(absolute(server, e)));
            return copy;
        }
        return element.isJsonPrimitive() && element.getAsString().startsWith("/")
            ? new JsonPrimitive(server.url() + element.getAsString()) : element;
    }
}
