// The Coworks REST API of the stub server (see StubServer): devise-style token sign-in, then the
// community, directory, events, rooms and bookings, resources, profile and billing endpoints the app
// calls, all working on the data file's records and storing what is written.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Routes and handlers share one in-memory state. Records live in the data object and are changed
 * in place by the handlers, while sessions and uploaded files exist only here until reset()
 * empties them.
 */
public final class CoworksApi {
    /** The time format the app parses: 2026-12-17T18:00:00.000+0000. */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    /**
     * Each route joins this prefix to a regular expression. Its capture groups are what the
     * handlers read back with r.pathInt(1), r.pathInt(2) or r.match.group(n).
     */
    private static final String API = "/api/v1/";

    private final StubServer server;
    /**
     * This is the same JsonObject as server.data, not a copy. Every booking, attendee or profile
     * change a handler makes is therefore seen by later requests and by anything else holding
     * server.data.
     */
    private final JsonObject data;
    /** access-token -> the session it belongs to. */
    private final Map<String, Session> sessions = new HashMap<>();
    /** Uploaded photos by file name. */
    private final Map<String, byte[]> files = new HashMap<>();

    /**
     * A token is bound to a user id and to the client string issued with it. signedInUser accepts
     * the token only when the request sends that same client back.
     */
    private static final class Session {
        final int userId;
        final String client;

        Session(int userId, String client) {
            this.userId = userId;
            this.client = client;
        }
    }

    CoworksApi(StubServer server) {
        this.server = server;
        this.data = server.data;
        // Runs before any route is registered, so the relative event and booking times are already
        // resolved when the first request arrives.
        reset();

        server.route("POST", API + "auth/sign_in", this::signIn);
        server.route("POST", API + "auth/password", this::resetPassword);
        server.route("GET", API + "auth/validate_token", this::validateToken);
        // Answers with the data file's app_version entry as stored, without checking any token.
        server.route("GET", API + "app_versions/android", r -> Reply.json(200, data.get("app_version")));
        server.route("GET", API + "communities/(\\d+)/public", r -> community(r.pathInt(1)) == null
                ? Reply.error(404, "No such community.") : Reply.ok("community", community(r.pathInt(1))));
        // This route is not wrapped in authed(), so the photo URLs built by storePhoto load
        // without token headers.
        server.route("GET", "/files/([^/]+)", this::file);

        // Every route from here on goes through authed(). It answers 401 before the handler runs
        // unless the token headers are valid, and it can answer 403 for a community or campus
        // mismatch.
        server.route("GET", API + "users/(\\d+)/communities/(\\d+)/team", authed(this::myTeam));
        server.route("PUT", API + "users/(\\d+)/device", authed(this::updateDevice));
        server.route("PUT", API + "users/(\\d+)/profile_preferences", authed(this::updateProfilePreferences));
        server.route("PUT", API + "users/(\\d+)", authed(this::updateUser));
        server.route("POST", API + "users/(\\d+)/photo", authed(this::saveUserPhoto));
        server.route("PUT", API + "teams/(\\d+)", authed(this::updateTeam));
        server.route("POST", API + "teams/(\\d+)/photo", authed(this::saveTeamPhoto));

        server.route("GET", API + "campuses/(\\d+)/users", authed(this::campusMembers));
        server.route("GET", API + "campuses/(\\d+)/teams", authed(this::campusTeams));
        server.route("GET", API + "teams/(\\d+)/users", authed(this::teamMembers));

        server.route("GET", API + "communities/(\\d+)/events", authed(this::communityEvents));
        server.route("GET", API + "communities/(\\d+)/my_events", authed(this::myEvents));
        server.route("GET", API + "events/(\\d+)", authed(this::event));
        server.route("POST", API + "events/(\\d+)/attendees", authed(this::joinEvent));
        server.route("DELETE", API + "events/(\\d+)/attendees/(\\d+)", authed(this::leaveEvent));

        server.route("GET", API + "campuses/(\\d+)/rooms", authed(this::rooms));
        server.route("GET", API + "campuses/(\\d+)/rooms/capacity_status", authed(this::capacityStatus));
        server.route("POST", API + "bookings", authed(this::bookRoom));
        server.route("GET", API + "campuses/(\\d+)/my_bookings", authed(this::myBookings));
        server.route("DELETE", API + "bookings/(\\d+)", authed(this::cancelBooking));

        server.route("GET", API + "campuses/(\\d+)/resource_tags", authed(this::resourceTags));
        server.route("GET", API + "resource_tags/(\\d+)/resources", authed(this::tagResources));
        server.route("POST", API + "resources/(\\d+)/form_responses", authed(this::formResponse));

        server.route("GET", API + "stripe/customers/([^/]+)", authed(this::stripeCustomer));
        server.route("GET", API + "stripe/invoices", authed(this::invoices));
        server.route("POST", API + "stripe/customers/([^/]+)/sources", authed(this::addCard));
        server.route("DELETE", API + "stripe/accounts/([^/]+)/customers/([^/]+)/sources/([^/]+)", authed(this::deleteCard));
        server.route("PUT", API + "stripe/customers/([^/]+)/subscriptions/([^/]+)", authed(this::updateSubscription));
    }

    /**
     * Clearing sessions means a token issued before the reset is no longer known and gets 401. The
     * relative times are recomputed against the current hour, so data that was hours old becomes
     * current again.
     */
    void reset() {
        sessions.clear();
        files.clear();
        resolveRelativeTimes("events");
        resolveRelativeTimes("bookings");
    }

    // ---- auth

    private Reply signIn(Request r) {
        // Credentials are read from a JSON body when the request has one, and otherwise from form
        // or query parameters.
        String email = r.json == null ? r.param("email") : str(r.json, "email");
        String password = r.json == null ? r.param("password") : str(r.json, "password");
        // A missing email is compared as the empty string, so it can only match a user record
        // whose email is missing or empty.
        JsonObject user = first("users", u -> str(u, "email").equalsIgnoreCase(email == null ? "" : email));
        // An unknown email and a wrong password give the same 401. The inactive check comes after
        // the password check, so the 422 is only reached with correct credentials.
        if (user == null || !str(user, "password").equals(password)) {
            return Reply.error(401, "Invalid login credentials. Please try again.");
        }
        if (bool(user, "inactive")) {
            return Reply.error(422, "This account is not active.");
        }
        // Every sign-in gets a fresh random client id, so it starts a session of its own. Tokens
        // from earlier sign-ins stay in sessions and keep working.
        return withNewToken(Reply.ok("user", userJson(user, true)), user, UUID.randomUUID().toString());
    }

    /**
     * Each call adds a new token to sessions and never removes one. The returned headers are the
     * ones signedInUser later looks for as Access-Token, Client and Uid.
     */
    private Reply withNewToken(Reply reply, JsonObject user, String client) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(id(user), client));
        return reply.header("access-token", token).header("client", client).header("uid", str(user, "email"))
                .header("token-type", "Bearer");
    }

    private Reply resetPassword(Request r) {
        // equalsIgnoreCase is false for a null email, so a request without the parameter records
        // nothing.
        JsonObject user = first("users", u -> str(u, "email").equalsIgnoreCase(r.param("email")));
        if (user != null) {
            JsonObject reset = new JsonObject();
            reset.addProperty("email", str(user, "email"));
            reset.addProperty("requested_at", now().format(TIME));
            array("password_resets").add(reset);
        }
        // The answer is the same whether or not the email matched, and only a matching email
        // leaves a record in password_resets.
        JsonObject body = new JsonObject();
        body.addProperty("message", "If that email is registered, instructions are on their way.");
        return Reply.json(200, body);
    }

    /** The user the request's token headers stand for, or null. */
    private JsonObject signedInUser(Request r) {
        // A session is accepted only when three checks hold: the token is known, the Client header
        // equals the client stored with it, and the Uid header matches the user's current email.
        Session session = r.header("Access-Token") == null ? null : sessions.get(r.header("Access-Token"));
        if (session == null || !session.client.equals(r.header("Client"))) {
            return null;
        }
        JsonObject user = find("users", session.userId);
        // Because Uid is compared with the email as it is now, a user whose email was changed
        // through updateUser must send the new email as Uid. The old token with the old Uid then
        // gives null.
        return user != null && str(user, "email").equalsIgnoreCase(r.header("Uid")) ? user : null;
    }

    private Reply validateToken(Request r) {
        JsonObject user = signedInUser(r);
        if (user == null) {
            return Reply.error(401, "Invalid token.");
        }
        JsonObject body = new JsonObject();
        // An inactive account gets 422 with inactive set to true even though its token is valid,
        // and no new token is issued.
        if (bool(user, "inactive")) {
            body.addProperty("success", false);
            body.addProperty("inactive", true);
            return Reply.json(422, body);
        }
        body.addProperty("success", true);
        body.add("user", userJson(user, true));
        // A fresh token for the same client; the one just shown stays valid too.
        return withNewToken(Reply.json(200, body), user, r.header("Client"));
    }

    /** Calls the handler with the signed-in user when the token headers are valid and the
     * community and campus named in the path are the active ones (when the app says which). */
    private Function<Request, Reply> authed(Handler handler) {
        return r -> {
            // The headers are copied into server.lastHeaders before any check. Even a request
            // rejected with 401 or 403 replaces the previously recorded headers.
            server.lastHeaders = new HashMap<>(r.headers);
            JsonObject user = signedInUser(r);
            if (user == null) {
                return Reply.error(401, "You need to sign in.");
            }
            String activeCommunity = r.header("Active-Community-Id");
            String activeCampus = r.header("Active-Campus-Id");
            // Only the first /communities/N and /campuses/N in the path are compared. A check is
            // skipped entirely when its Active header is absent, because find() is not reached.
            java.util.regex.Matcher community = java.util.regex.Pattern.compile("/communities/(\\d+)").matcher(r.path);
            java.util.regex.Matcher campus = java.util.regex.Pattern.compile("/campuses/(\\d+)").matcher(r.path);
            // For example, GET campuses/4/rooms with Active-Campus-Id 5 gives 403, and the same
            // request without that header reaches the handler. Membership of the user in that
            // campus is not checked here.
            if ((activeCommunity != null && community.find() && !community.group(1).equals(activeCommunity))
                    || (activeCampus != null && campus.find() && !campus.group(1).equals(activeCampus))) {
                return Reply.error(403, "That is not your active community or campus.");
            }
            return handler.handle(r, user);
        };
    }

    interface Handler {
        /**
         * The user passed to the handler is the live record from data. Changes a handler makes to
         * it are stored directly.
         */
        Reply handle(Request request, JsonObject user);
    }

    // ---- users, communities, teams

    private Reply myTeam(Request r, JsonObject me) {
        if (r.pathInt(1) != id(me)) {
            return Reply.error(403, "Not your team.");
        }
        // Picks the first team, in file order, that lies in the path's community and whose id is
        // in the user's team_ids. When none fits, the reply still succeeds and carries a null
        // team.
        JsonObject team = first("teams", t -> num(t, "community_id") == r.pathInt(2) && ids(me, "team_ids").contains(id(t)));
        return Reply.ok("team", team == null ? null : teamJson(team));
    }

    private Reply updateDevice(Request r, JsonObject me) {
        if (r.pathInt(1) != id(me)) {
            return Reply.error(403, "Not your account.");
        }
        // A missing device_id parameter is stored as JSON null, because Gson's addProperty turns a
        // null string into JsonNull.
        me.addProperty("device_id", r.param("device_id"));
        return Reply.ok("user", userJson(me, true));
    }

    private Reply updateProfilePreferences(Request r, JsonObject me) {
        if (r.pathInt(1) != id(me)) {
            return Reply.error(403, "Not your account.");
        }
        // The preferences are stored as parsed JSON, not as the raw string, so the parameter must
        // be valid JSON.
        me.add("profile_preferences", JsonParser.parseString(r.param("profile_preferences")));
        return Reply.ok("user", userJson(me, true));
    }

    private Reply updateUser(Request r, JsonObject me) {
        if (r.pathInt(1) != id(me)) {
            return Reply.error(403, "Not your account.");
        }
        // Only these fields can change, and only when they are sent, so other fields such as
        // team_ids stay as they are. Changing email also changes the Uid that signedInUser
        // expects.
        for (String field : new String[]{"first_name", "last_name", "title", "bio", "phone", "email"}) {
            if (r.param(field) != null) {
                me.addProperty(field, r.param(field));
            }
        }
        return Reply.ok("user", userJson(me, true));
    }

    private Reply saveUserPhoto(Request r, JsonObject me) {
        // A mismatched user id gives 422 here rather than the 403 the other profile routes use.
        if (r.pathInt(1) != id(me) || !r.files.containsKey("user_photo")) {
            return Reply.error(422, "Send one image as user_photo.");
        }
        me.add("user_photo", storePhoto("user_" + id(me), r, "user_photo"));
        return Reply.ok("user", userJson(me, true));
    }

    private Reply updateTeam(Request r, JsonObject me) {
        JsonObject team = find("teams", r.pathInt(1));
        // Any admin listed in admin_ids may change the team. The active community or campus is not
        // compared with the team's.
        if (team == null || !ids(team, "admin_ids").contains(id(me))) {
            return Reply.error(403, "Only the team's admins can change it.");
        }
        for (String field : new String[]{"name", "description", "email", "website", "phone"}) {
            if (r.param(field) != null) {
                team.addProperty(field, r.param(field));
            }
        }
        return Reply.ok("team", teamJson(team));
    }

    private Reply saveTeamPhoto(Request r, JsonObject me) {
        JsonObject team = find("teams", r.pathInt(1));
        if (team == null || !ids(team, "admin_ids").contains(id(me)) || !r.files.containsKey("team_photo")) {
            return Reply.error(422, "Only an admin can send the team's image as team_photo.");
        }
        team.add("team_photo", storePhoto("team_" + id(team), r, "team_photo"));
        return Reply.ok("team", teamJson(team));
    }

    private JsonObject storePhoto(String prefix, Request r, String part) {
        // The counter is files.size() + 1 and the file name is stripped to letters, digits, dot,
        // underscore and dash. For example, the first upload since reset, by user 7, of "my photo
        // (1).jpg" becomes user_7_1_myphoto1.jpg.
        String name = prefix + "_" + (files.size() + 1) + "_" + r.fileNames.get(part).replaceAll("[^A-Za-z0-9._-]", "");
        files.put(name, r.files.get(part));
        // All three sizes point at the same stored bytes, served by the /files/ route registered
        // in the constructor.
        String url = server.baseUrl() + "files/" + name;
        JsonObject photo = new JsonObject();
        photo.addProperty("file_url", url);
        photo.addProperty("medium_file_url", url);
        photo.addProperty("small_file_url", url);
        return photo;
    }

    private Reply file(Request r) {
        // Files exist only in memory until the next reset. A photo URL kept from before a reset
        // then answers 404 even though the user record may still name it.
        byte[] bytes = files.get(r.match.group(1));
        if (bytes == null) {
            return Reply.error(404, "No such file.");
        }
        Reply reply = new Reply(200, bytes);
        reply.contentType = "image/*";
        return reply;
    }

    private Reply campusMembers(Request r, JsonObject me) {
        // A missing search becomes the empty string, which every name contains. Otherwise the
        // match is a case-insensitive substring of "first last", so "an sm" finds "Jordan Smith".
        String search = lower(r.param("search"));
        List<JsonObject> users = all("users", u -> ids(u, "campus_ids").contains(r.pathInt(1))
                && (lower(str(u, "first_name") + " " + str(u, "last_name")).contains(search)));
        return page("users", users, r, u -> userJson(u, false));
    }

    private Reply campusTeams(Request r, JsonObject me) {
        String search = lower(r.param("search"));
        List<JsonObject> teams = all("teams", t -> ids(t, "campus_ids").contains(r.pathInt(1)) && lower(str(t, "name")).contains(search));
        return page("teams", teams, r, this::teamJson);
    }

    private Reply teamMembers(Request r, JsonObject me) {
        // Lists every user with the team id, with no check that the caller belongs to the team or
        // its campus.
        List<JsonObject> users = all("users", u -> ids(u, "team_ids").contains(r.pathInt(1)));
        return page("users", users, r, u -> userJson(u, false));
    }

    // ---- events

    private Reply communityEvents(Request r, JsonObject me) {
        // Without a from parameter the cut-off is now. Events that have started but not yet ended
        // are still listed, since only those ending before from are dropped.
        OffsetDateTime from = parseTime(r.param("from"));
        List<JsonObject> events = all("events", e -> num(e, "community_id") == r.pathInt(1) && !time(e, "end_time").isBefore(from));
        events.sort(Comparator.comparing(e -> time(e, "start_time")));
        return page("events", events, r, this::eventJson);
    }

    private Reply myEvents(Request r, JsonObject me) {
        OffsetDateTime from = parseTime(r.param("from"));
        // The list is for the user_id parameter when given, and for the caller otherwise. An event
        // counts when that user attends it or created it.
        int userId = r.intParam("user_id", id(me));
        List<JsonObject> events = all("events", e -> num(e, "community_id") == r.pathInt(1) && !time(e, "end_time").isBefore(from)
                && (ids(e, "attendee_ids").contains(userId) || num(e, "creator_id") == userId));
        events.sort(Comparator.comparing(e -> time(e, "start_time")));
        return page("events", events, r, this::eventJson);
    }

    private Reply event(Request r, JsonObject me) {
        JsonObject event = find("events", r.pathInt(1));
        return event == null ? Reply.error(404, "No such event.") : Reply.ok("booking", eventJson(event));
    }

    private Reply joinEvent(Request r, JsonObject me) {
        JsonObject event = find("events", r.pathInt(1));
        if (event == null) {
            return Reply.error(404, "No such event.");
        }
        JsonArray attendees = event.getAsJsonArray("attendee_ids");
        int userId = r.intParam("user_id", id(me));
        // An event is closed once it has ended or once a non-null attendee_join_deadline has
        // passed. Both are compared with the current time.
        if (time(event, "end_time").isBefore(now())
                || (event.has("attendee_join_deadline") && !event.get("attendee_join_deadline").isJsonNull()
                    && time(event, "attendee_join_deadline").isBefore(now()))) {
            return Reply.error(422, "This event is closed.");
        }
        // An attendee_max of 0 or less means no limit. The full check runs before the
        // already-attending check, so with a max of 2 and attendees [3, 5], user 5 joining again
        // gets 422 rather than a harmless success.
        if (num(event, "attendee_max") > 0 && attendees.size() >= num(event, "attendee_max")) {
            return Reply.error(422, "This event is full.");
        }
        if (!ids(event, "attendee_ids").contains(userId)) {
            attendees.add(userId);
        }
        return Reply.ok("event", eventJson(event));
    }

    private Reply leaveEvent(Request r, JsonObject me) {
        JsonObject event = find("events", r.pathInt(1));
        if (event == null) {
            return Reply.error(404, "No such event.");
        }
        JsonArray attendees = event.getAsJsonArray("attendee_ids");
        // Walking backwards keeps indices valid while removing, so every copy of the id goes. A
        // user who was not attending still gets a successful reply.
        for (int i = attendees.size() - 1; i >= 0; i--) {
            if (attendees.get(i).getAsInt() == r.pathInt(2)) {
                attendees.remove(i);
            }
        }
        return Reply.ok("event", eventJson(event));
    }

    // ---- rooms and bookings

    private Reply rooms(Request r, JsonObject me) {
        // types is a JSON array such as ["meeting_room"]. A room qualifies when its type element
        // equals one of the entries, and a missing start or end means now.
        JsonArray types = JsonParser.parseString(r.param("types")).getAsJsonArray();
        OffsetDateTime start = parseTime(r.param("start"));
        OffsetDateTime end = parseTime(r.param("end"));
        List<JsonObject> rooms = all("rooms", room -> num(room, "campus_id") == r.pathInt(1) && types.contains(room.get("type")));
        return page("rooms", rooms, r, room -> {
            JsonObject out = room.deepCopy();
            JsonArray bookings = new JsonArray();
            // Bookings overlap the window when they start before its end and end after its start.
            // A booking from 10:00 to 11:00 is therefore not shown for a window starting at 11:00,
            // and archived bookings are never shown.
            for (JsonObject b : all("bookings", b -> num(b, "room_id") == id(room) && !bool(b, "archived")
                    && time(b, "start_time").isBefore(end) && time(b, "end_time").isAfter(start))) {
                bookings.add(b.deepCopy());
            }
            out.add("bookings", bookings);
            return out;
        });
    }

    private Reply capacityStatus(Request r, JsonObject me) {
        // Today is the UTC calendar day, 1440 minutes long per room.
        OffsetDateTime dayStart = now().truncatedTo(ChronoUnit.DAYS);
        OffsetDateTime dayEnd = dayStart.plusDays(1);
        List<JsonObject> rooms = all("rooms", room -> num(room, "campus_id") == r.pathInt(1) && str(room, "type").equals(r.param("type")));
        long booked = 0;
        for (JsonObject room : rooms) {
            for (JsonObject b : all("bookings", b -> num(b, "room_id") == id(room) && !bool(b, "archived"))) {
                // Each booking is clipped to today. A booking entirely outside today gives a
                // negative duration that Math.max turns into 0, and overlapping bookings are
                // counted twice.
                OffsetDateTime s = max(time(b, "start_time"), dayStart);
                OffsetDateTime e = min(time(b, "end_time"), dayEnd);
                booked += Math.max(0, Duration.between(s, e).toMinutes());
            }
        }
        // For example, one room with 720 booked minutes gives 720 / 1440 = 0.5, which is "medium"
        // and "50% booked today". No rooms of the type gives 0 and "low".
        double ratio = rooms.isEmpty() ? 0 : booked / (rooms.size() * 1440.0);
        JsonObject capacity = new JsonObject();
        capacity.addProperty("status", ratio < 1 / 3.0 ? "low" : ratio < 2 / 3.0 ? "medium" : "high");
        capacity.addProperty("message", "Rooms are " + Math.round(ratio * 100) + "% booked today.");
        return Reply.ok("capacity", capacity);
    }

    private Reply bookRoom(Request r, JsonObject me) {
        JsonObject room = find("rooms", r.intParam("room_id", 0));
        // The room must belong to the campus_id parameter. A missing room_id or campus_id reads as
        // 0.
        if (room == null || num(room, "campus_id") != r.intParam("campus_id", 0)) {
            return Reply.error(404, "No such room at this campus.");
        }
        OffsetDateTime start = parseTime(r.param("start_time"));
        OffsetDateTime end = parseTime(r.param("end_time"));
        // Both times default to now when absent, so a request with neither gets this 422 because
        // end equals start.
        if (!end.isAfter(start)) {
            return Reply.error(422, "A booking must end after it starts.");
        }
        // This uses the same overlap rule as rooms(), so back-to-back bookings such as 10:00–11:00
        // and then 11:00–12:00 are accepted.
        if (!all("bookings", b -> num(b, "room_id") == id(room) && !bool(b, "archived")
                && time(b, "start_time").isBefore(end) && time(b, "end_time").isAfter(start)).isEmpty()) {
            return Reply.error(422, str(room, "name") + " is already booked at that time.");
        }
        JsonObject booking = new JsonObject();
        // nextId reuses the highest id after it is cancelled. With bookings 1 to 5, cancelling 5
        // means the next booking gets id 5 again.
        booking.addProperty("id", nextId("bookings"));
        booking.addProperty("room_id", id(room));
        booking.addProperty("user_id", r.intParam("user_id", id(me)));
        booking.addProperty("name", r.param("name"));
        booking.addProperty("source", r.param("source"));
        booking.addProperty("start_time", start.format(TIME));
        booking.addProperty("end_time", end.format(TIME));
        booking.addProperty("archived", false);
        array("bookings").add(booking);
        return Reply.ok("booking", bookingJson(booking));
    }

    private Reply myBookings(Request r, JsonObject me) {
        OffsetDateTime from = parseTime(r.param("from"));
        JsonArray bookings = new JsonArray();
        // Archived bookings are included here, unlike in rooms(). The campus is taken from the
        // booking's room, and the list is not paginated.
        for (JsonObject b : all("bookings", b -> num(b, "user_id") == r.intParam("user_id", id(me)) && !time(b, "end_time").isBefore(from)
                && num(find("rooms", num(b, "room_id")), "campus_id") == r.pathInt(1))) {
            bookings.add(bookingJson(b));
        }
        return Reply.ok("bookings", bookings);
    }

    private Reply cancelBooking(Request r, JsonObject me) {
        JsonObject booking = find("bookings", r.pathInt(1));
        // Only the booking's owner may cancel; another user's booking answers as if it did not
        // exist.
        if (booking == null || num(booking, "user_id") != id(me)) {
            return Reply.error(404, "No such booking of yours.");
        }
        // The record is deleted outright rather than marked archived. The reply is built from the
        // removed object, so it still carries its room.
        array("bookings").remove(booking);
        return Reply.ok("booking", bookingJson(booking));
    }

    // ---- resources

    private Reply resourceTags(Request r, JsonObject me) {
        JsonArray tags = new JsonArray();
        List<Integer> tagIds = new ArrayList<>();
        for (JsonObject tag : all("resource_tags", t -> num(t, "campus_id") == r.pathInt(1))) {
            JsonObject out = tag.deepCopy();
            // resource_count counts every resource carrying the tag, whichever campus it lies in.
            out.addProperty("resource_count", all("resources", res -> ids(res, "tag_ids").contains(id(tag))).size());
            tags.add(out);
            tagIds.add(id(tag));
        }
        JsonArray pinned = new JsonArray();
        // Filtering the resources once means a pinned resource with several of this campus's tags
        // is listed only once.
        for (JsonObject res : all("resources", res -> bool(res, "pinned") && ids(res, "tag_ids").stream().anyMatch(tagIds::contains))) {
            pinned.add(res);
        }
        JsonObject body = new JsonObject();
        body.add("tags", tags);
        body.add("pinned_resources", pinned);
        return Reply.json(200, body);
    }

    private Reply tagResources(Request r, JsonObject me) {
        JsonArray resources = new JsonArray();
        // Lists every resource with the tag, with no check that the tag belongs to the active
        // campus.
        all("resources", res -> ids(res, "tag_ids").contains(r.pathInt(1))).forEach(resources::add);
        return Reply.ok("resources", resources);
    }

    private Reply formResponse(Request r, JsonObject me) {
        JsonObject resource = find("resources", r.pathInt(1));
        JsonObject body = new JsonObject();
        // A missing resource, a resource whose type is not Form, or a missing message gives 422
        // with success false.
        if (resource == null || !"Form".equals(str(resource, "type")) || r.param("message") == null) {
            body.addProperty("success", false);
            return Reply.json(422, body);
        }
        if (r.param("message").trim().isEmpty()) {
            // An empty message is taken but not stored: the answer says so.
            body.addProperty("success", false);
            return Reply.json(200, body);
        }
        JsonObject response = new JsonObject();
        response.addProperty("resource_id", id(resource));
        response.addProperty("user_id", r.intParam("user_id", id(me)));
        // A missing campus_id is stored as 0.
        response.addProperty("campus_id", r.intParam("campus_id", 0));
        response.addProperty("message", r.param("message"));
        array("form_responses").add(response);
        body.addProperty("success", true);
        return Reply.json(200, body);
    }

    // ---- billing

    /** The Stripe customer named in the path, if it belongs to the given Stripe account. */
    private JsonObject customer(Request r, String account) {
        // The customer id is the first path group. The account must equal the given string
        // exactly, so a request without stripe_account_id finds no customer and the callers answer
        // 404.
        return first("stripe_customers", c -> str(c, "id").equals(r.match.group(1)) && str(c, "account").equals(account));
    }

    private Reply stripeCustomer(Request r, JsonObject me) {
        JsonObject customer = customer(r, r.param("stripe_account_id"));
        return customer == null ? Reply.error(404, "No such customer.") : Reply.ok("customer", customer);
    }

    private Reply invoices(Request r, JsonObject me) {
        JsonArray list = new JsonArray();
        // Invoices must match both the customer and the account parameter. The list is never paged
        // and has_more is always false.
        all("invoices", i -> str(i, "customer").equals(r.param("stripe_customer_id"))
                && str(i, "account").equals(r.param("stripe_account_id"))).forEach(list::add);
        JsonObject invoices = new JsonObject();
        invoices.add("data", list);
        invoices.addProperty("has_more", false);
        return Reply.ok("invoices", invoices);
    }

    private Reply addCard(Request r, JsonObject me) {
        JsonObject customer = customer(r, r.param("stripe_account_id"));
        String token = r.param("card_token");
        // Only tokens starting with tok_ are accepted, and any other value gets 402.
        if (customer == null || token == null || !token.startsWith("tok_")) {
            return Reply.error(402, "The card could not be added.");
        }
        JsonArray cards = customer.getAsJsonObject("sources").getAsJsonArray("data");
        JsonObject card = new JsonObject();
        // The card id reuses the token's suffix, so tok_abc becomes card_abc. total_count is then
        // set to the new size of the data array.
        card.addProperty("id", "card_" + token.substring(4));
        card.addProperty("brand", "card");
        cards.add(card);
        customer.getAsJsonObject("sources").addProperty("total_count", cards.size());
        return Reply.ok("customer", customer);
    }

    private Reply deleteCard(Request r, JsonObject me) {
        // In this path the account is group 1, the customer group 2 and the card group 3, unlike
        // the other billing routes where the customer is group 1.
        String customerId = r.match.group(2);
        JsonObject customer = first("stripe_customers", c -> str(c, "id").equals(customerId) && str(c, "account").equals(r.match.group(1)));
        JsonArray cards = customer == null ? new JsonArray() : customer.getAsJsonObject("sources").getAsJsonArray("data");
        for (JsonElement card : cards) {
            if (str(card.getAsJsonObject(), "id").equals(r.match.group(3))) {
                cards.remove(card);
                customer.getAsJsonObject("sources").addProperty("total_count", cards.size());
                // Returning right after the removal means the for-each never continues over the
                // changed array. An unknown customer gives an empty array and falls through to
                // 404.
                return Reply.ok("card", card);
            }
        }
        return Reply.error(404, "No such card.");
    }

    private Reply updateSubscription(Request r, JsonObject me) {
        JsonObject customer = customer(r, r.param("stripe_account_id"));
        if (customer != null) {
            for (JsonElement sub : customer.getAsJsonObject("subscriptions").getAsJsonArray("data")) {
                if (str(sub.getAsJsonObject(), "id").equals(r.match.group(2))) {
                    // The billing parameter is written into the stored subscription. The reply
                    // carries both the subscription and its customer.
                    sub.getAsJsonObject().addProperty("billing", r.param("billing"));
                    JsonObject body = new JsonObject();
                    body.add("subscription", sub);
                    body.add("customer", customer);
                    return Reply.json(200, body);
                }
            }
        }
        return Reply.error(404, "No such subscription.");
    }

    // ---- JSON views

    /** A user as the app reads it; with context, also the communities and campuses it belongs to. */
    private JsonObject userJson(JsonObject user, boolean withContext) {
        // Working on a deep copy lets the hidden fields be removed without touching the stored
        // record. withContext is true only for sign-in, token validation and the caller's own
        // profile routes.
        JsonObject out = user.deepCopy();
        for (String hidden : new String[]{"password", "inactive", "community_ids", "campus_ids", "team_ids"}) {
            out.remove(hidden);
        }
        JsonArray teams = new JsonArray();
        all("teams", t -> ids(user, "team_ids").contains(id(t))).forEach(t -> teams.add(teamJson(t)));
        out.add("teams", teams);
        if (withContext) {
            JsonArray communities = new JsonArray();
            for (JsonObject c : all("communities", c -> ids(user, "community_ids").contains(id(c)))) {
                JsonObject community = c.deepCopy();
                JsonArray campuses = new JsonArray();
                for (JsonElement campus : c.getAsJsonArray("campuses")) {
                    // Only the campuses of each community that are in the user's campus_ids are
                    // kept, so a member never sees a campus of that community outside their own.
                    if (ids(user, "campus_ids").contains(id(campus.getAsJsonObject()))) {
                        campuses.add(campus);
                    }
                }
                community.add("campuses", campuses);
                communities.add(community);
            }
            out.add("communities", communities);
        }
        return out;
    }

    private JsonObject teamJson(JsonObject team) {
        JsonObject out = team.deepCopy();
        JsonArray admins = new JsonArray();
        // Admins go out as objects holding only an id, built from admin_ids.
        for (int adminId : ids(team, "admin_ids")) {
            JsonObject admin = new JsonObject();
            admin.addProperty("id", adminId);
            admins.add(admin);
        }
        out.add("admins", admins);
        return out;
    }

    private JsonObject eventJson(JsonObject event) {
        JsonObject out = event.deepCopy();
        JsonArray attendees = new JsonArray();
        for (int userId : ids(event, "attendee_ids")) {
            attendees.add(userJson(find("users", userId), false));
        }
        out.add("attendees", attendees);
        JsonObject creator = find("users", num(event, "creator_id"));
        // An event whose creator is not found gets a JSON null creator, and an event without
        // room_id gets a JSON null room.
        out.add("creator", creator == null ? null : userJson(creator, false));
        JsonObject room = event.has("room_id") ? find("rooms", num(event, "room_id")) : null;
        out.add("room", room);
        return out;
    }

    private JsonObject bookingJson(JsonObject booking) {
        JsonObject out = booking.deepCopy();
        out.add("room", find("rooms", num(booking, "room_id")));
        return out;
    }

    /** One zero-based page of a list, with the pagination the app reads. */
    private Reply page(String key, List<JsonObject> items, Request r, Function<JsonObject, JsonElement> view) {
        // Pages are zero-based and per_page is at least 1, defaulting to 20. With 45 items and
        // per_page 20, page 2 returns items 40 to 44 and total_pages is (45 + 19) / 20 = 3.
        int perPage = Math.max(1, r.intParam("per_page", 20));
        int page = r.intParam("page", 0);
        JsonArray list = new JsonArray();
        // A page past the end gives an empty list while the totals still describe the whole list.
        for (int i = page * perPage; i < Math.min(items.size(), (page + 1) * perPage); i++) {
            list.add(view.apply(items.get(i)));
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total_pages", (items.size() + perPage - 1) / perPage);
        pagination.addProperty("total_objects", items.size());
        JsonObject meta = new JsonObject();
        meta.add("pagination", pagination);
        JsonObject body = new JsonObject();
        body.add(key, list);
        body.add("meta", meta);
        return Reply.json(200, body);
    }

    // ---- data helpers

    JsonArray array(String name) {
        // A missing collection is created empty, so lookups and additions work on data files that
        // lack it. That empty array then stays in data.
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /**
     * Returns the live objects in file order, so callers can change records in place.
     */
    List<JsonObject> all(String name, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array(name)) {
            if (filter.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    JsonObject first(String name, Predicate<JsonObject> filter) {
        List<JsonObject> found = all(name, filter);
        return found.isEmpty() ? null : found.get(0);
    }

    JsonObject find(String name, int id) {
        return first(name, o -> id(o) == id);
    }

    private JsonObject community(int id) {
        return find("communities", id);
    }

    /**
     * Returns 1 for an empty collection and otherwise one more than the highest id present.
     */
    private int nextId(String name) {
        int max = 0;
        for (JsonElement e : array(name)) {
            max = Math.max(max, id(e.getAsJsonObject()));
        }
        return max + 1;
    }

    static int id(JsonObject o) {
        return num(o, "id");
    }

    static int num(JsonObject o, String key) {
        // A missing object, missing key or JSON null reads as 0, which lets callers chain it after
        // a find() that found nothing.
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? 0 : o.get(key).getAsInt();
    }

    static String str(JsonObject o, String key) {
        // Missing values read as the empty string, so comparisons with equals never meet a null on
        // this side.
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    static boolean bool(JsonObject o, String key) {
        // Unlike num and str, this needs a non-null object. A missing key or JSON null reads as
        // false.
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    static List<Integer> ids(JsonObject o, String key) {
        List<Integer> out = new ArrayList<>();
        // A missing key gives an empty list. A key that is present must hold an array of numbers.
        if (o != null && o.has(key)) {
            o.getAsJsonArray(key).forEach(e -> out.add(e.getAsInt()));
        }
        return out;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }

    static OffsetDateTime now() {
        return OffsetDateTime.now(ZoneOffset.UTC);
    }

    private static OffsetDateTime time(JsonObject o, String key) {
        // A missing field reads as "" and so as the current time. An event without end_time
        // therefore counts as ending now.
        return parseTime(str(o, key));
    }

    /** Reads ISO times with or without a colon in the offset; none at all means now. */
    static OffsetDateTime parseTime(String text) {
        // Accepts ISO offsets such as 2026-12-17T18:00:00Z or +00:00 first, then the TIME pattern
        // with +0000. Text that fits neither throws the second DateTimeParseException to the
        // caller.
        if (text == null || text.isEmpty()) {
            return now();
        }
        try {
            return OffsetDateTime.parse(text);
        } catch (DateTimeParseException e) {
            return OffsetDateTime.parse(text, TIME);
        }
    }

    private static OffsetDateTime max(OffsetDateTime a, OffsetDateTime b) {
        return a.isAfter(b) ? a : b;
    }

    private static OffsetDateTime min(OffsetDateTime a, OffsetDateTime b) {
        return a.isBefore(b) ? a : b;
    }

    /**
     * Records may give "start_in_hours" (from now, rounded down to the hour) and "duration_minutes"
     * instead of fixed times, so a data file stays current; "join_deadline_in_hours" likewise.
     */
    private void resolveRelativeTimes(String name) {
        // All offsets count from the start of the current UTC hour. At 14:37, a start_in_hours of
        // 1.5 gives 15:30, and a duration_minutes of 60 gives an end of 16:30.
        OffsetDateTime hour = now().truncatedTo(ChronoUnit.HOURS);
        for (JsonObject o : all(name, o -> o.has("start_in_hours"))) {
            OffsetDateTime start = hour.plusMinutes(Math.round(o.get("start_in_hours").getAsDouble() * 60));
            o.addProperty("start_time", start.format(TIME));
            // A missing duration_minutes reads as 0, so the event ends as it starts.
            // start_in_hours is kept in the record, so each reset recomputes the times.
            o.addProperty("end_time", start.plusMinutes(num(o, "duration_minutes")).format(TIME));
            if (o.has("join_deadline_in_hours")) {
                // The deadline is counted from the same hour as the start, not from the start
                // itself.
                o.addProperty("attendee_join_deadline",
                        hour.plusMinutes(Math.round(o.get("join_deadline_in_hours").getAsDouble() * 60)).format(TIME));
            }
        }
    }
}
