package com.lanletia.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.lanletia.standin.CoreRoutes.failed;
import static com.lanletia.standin.CoreRoutes.map;
import static com.lanletia.standin.CoreRoutes.ok;

/**
 * Part of the stand-in backend (see StandInServer): time keeping. Every call needs the app token.
 * Tests set up the company through the public methods: time records per user email with their
 * user/manager locations (the returned location map can be changed, e.g. its "strict" rules),
 * managers, time sheets with time cards, archives and unverified emails. Time cards hold time_in,
 * breaks [{break_out, break_in}] and time_out, each {time, coordinate, submitted}.
 */
public final class TimeSheetRoutes {

    private final StandInServer server;
    private final Map<String, Map<String, Object>> records = new HashMap<>();
    private final Map<String, Map<String, Object>> locations = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> managers = new HashMap<>();
    private final Map<String, Map<String, Object>> sheets = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> cards = new HashMap<>();
    private final Set<String> archived = new HashSet<>();
    private final Set<String> unverified = new HashSet<>();
    /** Comments written (as sent), manager locations updated and signatures asked of managers. */
    public final List<Map<String, Object>> comments = new ArrayList<>();
    public final List<Map<String, Object>> managerLocations = new ArrayList<>();
    public final List<Map<String, Object>> signRequests = new ArrayList<>();
    private int lastId;

    private TimeSheetRoutes(StandInServer server) {
        this.server = server;
    }

    public static TimeSheetRoutes of(StandInServer server) {
        return server.area(TimeSheetRoutes.class);
    }

    static void install(StandInServer server) {
        TimeSheetRoutes ts = new TimeSheetRoutes(server);
        server.addArea(ts);
        ts.on("GET", "time-record", call -> ok("data", ts.records.get(call.param("email"))));
        ts.on("GET", "users/{id}", ts::usersOfManager);
        ts.on("GET", "sheets/{id}", call -> ok("data", ts.sheetsOf(call.param("id"), false)));
        ts.on("POST", "sheets", ts::createSheet);
        ts.on("DELETE", "sheets/{id}", call -> ts.sheets.remove(call.param("id")) == null
                ? failed("Time sheet not found") : ok());
        ts.on("POST", "timecards", call -> {
            Map<String, Object> sheet = ts.sheet(call.json().get("timesheet_id").getAsString());
            ts.addCard(sheet, Long.parseLong(call.json().get("date").getAsString()));
            return ok("timesheet_id", sheet.get("id"));
        });
        ts.on("DELETE", "timecards/{id}", call -> {
            Map<String, Object> card = ts.card(call.param("id"));
            ts.cards.remove(call.param("id"));
            ((List<?>) ts.sheet((String) card.get("timesheet_id")).get("timecards")).remove(card);
            return ok();
        });
        ts.on("POST", "timecards/sync", call -> {
            for (JsonElement time : call.json().getAsJsonArray("body")) ts.setTime(time.getAsJsonObject());
            return ok();
        });
        ts.on("POST", "timecards/time", call -> {
            ts.setTime(call.json());
            return ok();
        });
        ts.on("POST", "timecards/sync-deleted", call -> {
            for (JsonElement time : call.json().getAsJsonArray("body")) ts.clearTime(time.getAsJsonObject());
            return ok();
        });
        ts.on("POST", "timecards/delete-time", call -> {
            ts.clearTime(call.json());
            return ok();
        });
        ts.on("POST", "submit", ts::submit);
        ts.on("POST", "comments", call -> {
            ts.comments.add(call.json(Map.class));
            return ok();
        });
        ts.on("POST", "comments/bulk", call -> {
            for (JsonElement note : call.json().getAsJsonArray("timecards")) {
                JsonObject n = note.getAsJsonObject();
                ts.card(n.get("timecard_id").getAsString()).put("note", n.get("note").getAsString());
            }
            return ok();
        });
        ts.on("POST", "time-record/users", call -> {
            List<Map<String, Object>> users = new ArrayList<>();
            for (JsonElement id : call.json().getAsJsonArray("user_ids")) {
                Map<String, Object> record = ts.recordById(id.getAsString());
                if (record != null) users.add(person(record));
            }
            return ok("users", users);
        });
        ts.on("GET", "archives/{id}", ts::archives);
        ts.on("POST", "managers/location", call -> {
            ts.managerLocations.add(call.json(Map.class));
            return ok();
        });
        ts.on("GET", "managers", call -> ok("managers",
                ts.managers.getOrDefault(ts.location(call.param("location_id")).get("location_id"), new ArrayList<>())));
        ts.on("POST", "managers/select", ts::selectManager);
        ts.on("POST", "auto-generate/check", ts::autoGenerateCheck);
        ts.on("POST", "auto-generate", ts::autoGenerate);
        ts.on("GET", "email-verification", call -> ok("data", Map.of("verified", !ts.unverified.contains(call.param("email")))));
    }

    /** A route under api/timesheet/ that needs the app token. */
    private void on(String method, String path, StandInServer.Route route) {
        CoreRoutes.onWithAppToken(server, method, "api/timesheet/" + path, route);
    }

    // ---- set-up for tests and runs ----

    /** The time record of a user (created on first use); returns its timesheet_user_id. */
    public synchronized String addUser(String email, String firstName, String lastName) {
        return (String) record(email, firstName, lastName).get("timesheet_user_id");
    }

    /** Adds a location (created with lenient rules on first use) to the user's record. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> addLocation(String email, String locationId, boolean asManager) {
        Map<String, Object> location = locations.computeIfAbsent(locationId, id -> map("location_id", id,
                "location_name", "Location " + id, "time_zone", "UTC", "geolocation_msg", "",
                "notify_manager_to_sign", false, "allow_available_manager", false,
                "strict", map("strict_work_week", map("enabled", "user-defined"),
                        "clock_in", map("enabled", false), "clock_out", map("enabled", false)),
                "required_geo_fencing_v2", map("clock_in", false, "clock_out", false),
                "enforce_geo_location_v2", map("clock_in", false, "clock_out", false),
                "geofencing", map("latitude", 0.0, "longitude", 0.0, "radius", 100, "radius_format", "meter")));
        Map<String, Object> record = record(email, null, null);
        record.put(asManager ? "is_manager" : "is_user", true);
        ((List<Object>) record.get(asManager ? "timesheet_manager_at" : "timesheet_user_at")).add(location);
        return location;
    }

    public synchronized Map<String, Object> addManager(String locationId, String id, String firstName, String lastName) {
        Map<String, Object> manager = map("id", id, "first_name", firstName, "last_name", lastName,
                "full_name", firstName + " " + lastName);
        managers.computeIfAbsent(locationId, l -> new ArrayList<>()).add(manager);
        return manager;
    }

    /** A time sheet of the user at the location with one time card per date (millis). */
    public synchronized Map<String, Object> addTimeSheet(String email, String locationId, String status, long... dates) {
        Map<String, Object> sheet = newSheet((String) record(email, null, null).get("timesheet_user_id"), locationId, status);
        for (long date : dates) addCard(sheet, date);
        return sheet;
    }

    public synchronized void archive(String timeSheetId) {
        archived.add(timeSheetId);
    }

    public synchronized void setEmailVerified(String email, boolean verified) {
        if (verified) unverified.remove(email);
        else unverified.add(email);
    }

    public synchronized Map<String, Object> timeSheet(String id) {
        return sheets.get(id);
    }

    public synchronized Map<String, Object> timeCard(String id) {
        return cards.get(id);
    }

    // ---- state ----

    private Map<String, Object> record(String email, String firstName, String lastName) {
        return records.computeIfAbsent(email, e -> map("timesheet_user_id", "tsu-" + ++lastId,
                "first_name", firstName, "last_name", lastName, "is_user", false, "is_manager", false,
                "timesheet_user_at", new ArrayList<>(), "timesheet_manager_at", new ArrayList<>()));
    }

    private Map<String, Object> recordById(String timesheetUserId) {
        for (Map<String, Object> record : records.values()) {
            if (record.get("timesheet_user_id").equals(timesheetUserId)) return record;
        }
        return null;
    }

    private static Map<String, Object> person(Map<String, Object> record) {
        return map("user_id", record.get("timesheet_user_id"), "first_name", record.get("first_name"),
                "last_name", record.get("last_name"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> locationsOf(Map<String, Object> record, String key) {
        return (List<Map<String, Object>>) record.get(key);
    }

    private Map<String, Object> newSheet(String timesheetUserId, String locationId, String status) {
        location(locationId);
        Map<String, Object> sheet = map("id", "ts-" + ++lastId, "user_id", timesheetUserId,
                "location_id", locationId, "status", status, "timecards", new ArrayList<>());
        sheets.put((String) sheet.get("id"), sheet);
        return sheet;
    }

    @SuppressWarnings("unchecked")
    private void addCard(Map<String, Object> sheet, long date) {
        Map<String, Object> card = map("id", "tc-" + ++lastId, "timesheet_id", sheet.get("id"), "date", date,
                "breaks", new ArrayList<>());
        cards.put((String) card.get("id"), card);
        ((List<Object>) sheet.get("timecards")).add(card);
    }

    private Map<String, Object> location(String id) {
        return found(locations.get(id), "Location");
    }

    private Map<String, Object> sheet(String id) {
        return found(sheets.get(id), "Time sheet");
    }

    private Map<String, Object> card(String id) {
        return found(cards.get(id), "Time card");
    }

    private static Map<String, Object> found(Map<String, Object> thing, String what) {
        if (thing == null) throw new StandInServer.Refusal(404, what + " not found");
        return thing;
    }

    /** Non-archived (or archived) sheets of the user and of the locations the user manages. */
    private List<Map<String, Object>> sheetsOf(String timesheetUserId, boolean archives) {
        Map<String, Object> record = found(recordById(timesheetUserId), "Time record");
        Set<Object> managed = new HashSet<>();
        for (Map<String, Object> location : locationsOf(record, "timesheet_manager_at")) {
            managed.add(location.get("location_id"));
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> sheet : sheets.values()) {
            if (archived.contains(sheet.get("id")) == archives
                    && (timesheetUserId.equals(sheet.get("user_id")) || managed.contains(sheet.get("location_id")))) {
                result.add(sheet);
            }
        }
        return result;
    }

    // ---- calls ----

    /** Per managed location, the users who keep time there. */
    private Object usersOfManager(StandInServer.Call call) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> location : locationsOf(found(recordById(call.param("id")), "Time record"), "timesheet_manager_at")) {
            List<Map<String, Object>> users = new ArrayList<>();
            for (Map<String, Object> record : records.values()) {
                if (locationsOf(record, "timesheet_user_at").contains(location)) users.add(person(record));
            }
            data.add(map("location_id", location.get("location_id"), "users", users));
        }
        return ok("data", data);
    }

    private Object createSheet(StandInServer.Call call) {
        JsonObject body = call.json();
        String userId = body.get("timesheet_user_id").getAsString();
        found(recordById(userId), "Time record");
        Map<String, Object> sheet = newSheet(userId, body.get("location_id").getAsString(), "new");
        addCard(sheet, body.get("date").getAsLong());
        return ok("data", map("id", sheet.get("id")));
    }

    @SuppressWarnings("unchecked")
    private void setTime(JsonObject time) {
        Map<String, Object> card = card(time.get("timecard_id").getAsString());
        JsonObject at = time.has("employee_time_coordinate") ? time.getAsJsonObject("employee_time_coordinate") : null;
        Map<String, Object> punch = map("time", time.get("time").getAsLong(), "submitted", System.currentTimeMillis(),
                "coordinate", at == null ? null : map("latitude", at.get("latitude").getAsDouble(),
                        "longitude", at.get("longitude").getAsDouble()));
        String type = time.get("type").getAsString();
        if (type.startsWith("break_")) {
            List<Map<String, Object>> breaks = (List<Map<String, Object>>) card.get("breaks");
            int index = time.get("break_index").getAsInt();
            while (breaks.size() <= index) breaks.add(new HashMap<>());
            breaks.get(index).put(type, punch);
        } else if (type.equals("time_in") || type.equals("time_out")) {
            card.put(type, punch);
        } else {
            throw new StandInServer.Refusal(400, "Unknown type " + type);
        }
    }

    @SuppressWarnings("unchecked")
    private void clearTime(JsonObject time) {
        Map<String, Object> card = card(time.get("timecard_id").getAsString());
        String type = time.get("type").getAsString();
        if (type.startsWith("break_")) {
            List<Map<String, Object>> breaks = (List<Map<String, Object>>) card.get("breaks");
            int index = Integer.parseInt(time.get("break_index").getAsString());
            if (index < breaks.size()) {
                breaks.get(index).remove(type);
                if (breaks.get(index).isEmpty()) breaks.remove(index);
            }
        } else {
            card.remove(type);
        }
    }

    /** A multipart submission: the sheet takes the status; a manager's signature signs it off. */
    private Object submit(StandInServer.Call call) {
        Map<String, String> parts = multipart(call);
        Map<String, Object> sheet = sheet(parts.get("timesheet_id"));
        String status = parts.get("status");
        if (!List.of("new", "submitted", "approved", "denied").contains(status)) {
            return StandInServer.Reply.error(400, "Unknown status " + status);
        }
        if (!sheet.get("location_id").equals(parts.get("location_id")) || !sheet.get("user_id").equals(parts.get("user_id"))) {
            return failed("The time sheet is not this user's at this location");
        }
        sheet.put("status", status);
        sheet.put("comment", parts.get("comment"));
        sheet.put("signed", parts.containsKey("manager_signature"));
        return ok("data", map("status", status));
    }

    /** The parts of a multipart/form-data body: text values, and "file" for a file part. */
    private static Map<String, String> multipart(StandInServer.Call call) {
        String type = call.header("Content-Type");
        Map<String, String> parts = new HashMap<>();
        for (String part : call.body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            parts.put(head.substring(name + 6, head.indexOf('"', name + 6)), head.contains("filename=") ? "file" : value);
        }
        return parts;
    }

    private Object archives(StandInServer.Call call) {
        List<Map<String, Object>> all = sheetsOf(call.param("id"), true);
        int limit = Integer.parseInt(call.param("limit"));
        int from = Math.min(all.size(), (Integer.parseInt(call.param("page")) - 1) * limit);
        return ok("data", new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit))));
    }

    private Object selectManager(StandInServer.Call call) {
        JsonObject body = call.json();
        Map<String, Object> sheet = sheet(body.get("timesheet_id").getAsString());
        card(body.get("timecard_id").getAsString());
        for (Map<String, Object> manager : managers.getOrDefault((String) sheet.get("location_id"), new ArrayList<>())) {
            if (manager.get("id").equals(body.get("manager_id").getAsString())) {
                signRequests.add(call.json(Map.class));
                return ok("message", "We asked " + manager.get("full_name") + " to sign your time card.");
            }
        }
        return failed("This manager does not manage the time sheet's location");
    }

    /** Per location, whether the user has a time sheet with a card in the week of the date. */
    private Object autoGenerateCheck(StandInServer.Call call) {
        JsonObject body = call.json();
        String userId = body.get("timesheet_user_id").getAsString();
        LocalDate date = LocalDate.parse(body.get("date").getAsString());
        List<Map<String, Object>> data = new ArrayList<>();
        for (JsonElement id : body.getAsJsonArray("location_ids")) {
            String locationId = id.getAsString();
            data.add(map("location_id", locationId, "has_timesheet", hasWeekSheet(userId, locationId, date)));
        }
        return ok("data", data);
    }

    /** Generates this week's sheet (a card a day from Monday) where the location is "auto". */
    @SuppressWarnings("unchecked")
    private Object autoGenerate(StandInServer.Call call) {
        JsonObject body = call.json();
        String userId = body.get("timesheet_user_id").getAsString();
        int generated = 0;
        for (JsonElement id : body.getAsJsonArray("location_ids")) {
            Map<String, Object> location = location(id.getAsString());
            Map<String, Object> week = (Map<String, Object>) ((Map<String, Object>) location.get("strict")).get("strict_work_week");
            if (week == null || !"auto".equals(week.get("enabled"))) {
                return failed(location.get("location_name") + " does not generate time sheets");
            }
            ZoneId zone = ZoneId.of((String) location.get("time_zone"));
            LocalDate monday = LocalDate.now(zone).with(DayOfWeek.MONDAY);
            if (hasWeekSheet(userId, id.getAsString(), monday)) continue;
            Map<String, Object> sheet = newSheet(userId, id.getAsString(), "new");
            for (int day = 0; day < 7; day++) {
                addCard(sheet, monday.plusDays(day).atStartOfDay(zone).toInstant().toEpochMilli());
            }
            generated++;
        }
        return ok("message", generated + " time sheet(s) generated");
    }

    @SuppressWarnings("unchecked")
    private boolean hasWeekSheet(String userId, String locationId, LocalDate date) {
        ZoneId zone = ZoneId.of((String) location(locationId).get("time_zone"));
        LocalDate monday = date.with(DayOfWeek.MONDAY);
        for (Map<String, Object> sheet : sheetsOf(userId, false)) {
            if (!sheet.get("location_id").equals(locationId) || !sheet.get("user_id").equals(userId)) continue;
            for (Map<String, Object> card : (List<Map<String, Object>>) sheet.get("timecards")) {
                LocalDate day = Instant.ofEpochMilli((Long) card.get("date")).atZone(zone).toLocalDate();
                if (!day.isBefore(monday) && day.isBefore(monday.plusDays(7))) return true;
            }
        }
        return false;
    }
}
