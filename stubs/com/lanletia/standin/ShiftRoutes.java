/*
 * Serves the shift area from maps and lists held in memory, with ids for shifts, records and
 * accounts drawn from the one counter seq and prefixed "s", "a" or "u". Route handlers run under
 * the server's lock, taken in StandInServer.answer, and the seeding methods take the same lock, so
 * seeding and request handling never interleave. Each guarded handler first calls user, which
 * scans the accounts for one whose "shift:" token the call carries and throws a 401 Refusal when
 * none does. Shift listings are built by shiftJson, which copies a shift and adds the caller's
 * interest and a per-date count of assigned dates; list instead copies the shift behind each of
 * the caller's offers or assignments. Answering an offer takes it off the offer list. When the
 * offer is accepted and a slot is free, it gets a new id and is appended to the assignments.
 */
package com.lanletia.standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in backend (see StandInServer): the shift service under "shift/". Accounts,
 * shifts, interests, job offers and assignments live in memory; every call but sign-up and the
 * token refresh needs the user's current token ("shift:" + userId), else 401 session_expired.
 * Tests add shifts, offers and assignments through the public methods.
 */
public final class ShiftRoutes {

    private final StandInServer server;
    private final Map<String, Map<String, Object>> accounts = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> shifts = new LinkedHashMap<>();
    /** By userId + "/" + shiftId: {assignType, dates}. */
    private final Map<String, Map<String, Object>> interests = new HashMap<>();
    private final List<Map<String, Object>> offers = new ArrayList<>();
    private final List<Map<String, Object>> assignments = new ArrayList<>();
    private final Set<String> verified = new HashSet<>();
    /** By email: the account's profile image URL. */
    private final Map<String, String> images = new HashMap<>();
    private int seq;

    private ShiftRoutes(StandInServer server) {
        this.server = server;
    }

    public static ShiftRoutes of(StandInServer server) {
        return server.area(ShiftRoutes.class);
    }

    static void install(StandInServer server) {
        ShiftRoutes r = new ShiftRoutes(server);
        server.addArea(r);
        server.on("POST", "shift/rapid-deployment/account", r::signUp);
        server.on("GET", "shift/rapid-deployment/account", r::account);
        server.on("POST", "shift/rapid-deployment/auth/token", r::refresh);
        server.on("GET", "shift/rapid-deployment/shifts/available", r::available);
        server.on("POST", "shift/rapid-deployment/shifts/{id}/interest", r::interest);
        server.on("GET", "shift/rapid-deployment/shifts/assigned", call -> r.list(r.assignments, r.user(call)));
        server.on("GET", "shift/rapid-deployment/job-offers", call -> r.list(r.offers, r.user(call)));
        server.on("POST", "shift/rapid-deployment/job-offers/{shiftID}", r::answerOffer);
    }

    // ---- seeding (tests) ----

    /** Marks the account of this email (made now or later) as verified by the office. */
    public void verify(String email) {
        synchronized (server) {
            verified.add(email);
        }
    }

    /** Gives the account of this email (made now or later) a profile image. */
    public void image(String email, String url) {
        synchronized (server) {
            images.put(email, url);
        }
    }

    /** Forgets every account, shift, interest, offer and assignment. */
    public void clear() {
        synchronized (server) {
            for (Map<String, ?> map : Arrays.asList(accounts, shifts, interests, images)) map.clear();
            offers.clear();
            assignments.clear();
            verified.clear();
        }
    }

    /** A shift of the "healthcare" industry; the caller may put more fields into the map. */
    public Map<String, Object> addShift(String title, String startDate, String endDate, boolean daily) {
        synchronized (server) {
            Map<String, Object> shift = new LinkedHashMap<>();
            shift.put("id", "s" + ++seq);
            shift.put("title", title);
            shift.put("industry", "healthcare");
            shift.put("startDate", startDate);
            shift.put("endDate", endDate);
            shift.put("publishAsDaily", daily);
            shift.put("slots", 1);
            shifts.put((String) shift.get("id"), shift);
            return shift;
        }
    }

    public Map<String, Object> offer(String userId, String shiftId, String... dates) {
        return record(offers, userId, shiftId, dates);
    }

    public Map<String, Object> assign(String userId, String shiftId, String... dates) {
        return record(assignments, userId, shiftId, dates);
    }

    public Map<String, Object> interestOf(String userId, String shiftId) {
        synchronized (server) {
            return interests.get(userId + "/" + shiftId);
        }
    }

    private Map<String, Object> record(List<Map<String, Object>> list, String userId, String shiftId, String... dates) {
        synchronized (server) {
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("id", "a" + ++seq);
            record.put("userId", userId);
            record.put("shiftId", shiftId);
            record.put("assignType", dates.length > 0 ? "byDates" : null);
            record.put("dates", new ArrayList<>(Arrays.asList(dates)));
            record.put("dateAssigned", System.currentTimeMillis() + seq);
            list.add(record);
            return record;
        }
    }

    // ---- routes ----

    private Object signUp(StandInServer.Call call) {
        String email = call.param("email");
        if (email == null || email.isEmpty()) return StandInServer.Reply.error(400, "Email is required");
        Map<String, Object> account = null;
        for (Map<String, Object> a : accounts.values()) {
            if (email.equals(a.get("email"))) account = a;
        }
        if (account == null) {
            account = new LinkedHashMap<>();
            account.put("id", "u" + ++seq);
            account.put("email", email);
            account.put("name", email.split("@")[0]);
            account.put("industry", "healthcare");
            accounts.put((String) account.get("id"), account);
        }
        return tokenReply((String) account.get("id"));
    }

    private Object refresh(StandInServer.Call call) {
        String userId = call.param("userId");
        if (userId == null || !accounts.containsKey(userId)) return StandInServer.Reply.error(404, "User not found");
        return tokenReply(userId);
    }

    private Map<String, Object> tokenReply(String userId) {
        return CoreRoutes.ok("data", CoreRoutes.map("userId", userId, "token", server.currentToken("shift:" + userId)));
    }

    private Object account(StandInServer.Call call) {
        Map<String, Object> account = user(call);
        account.put("accountVerified", verified.contains(account.get("email")));
        account.put("profileImageUrl", images.get(account.get("email")));
        return account;
    }

    /** The account whose current token the call carries. */
    private Map<String, Object> user(StandInServer.Call call) {
        for (Map<String, Object> account : accounts.values()) {
            if (server.hasToken(call, "shift:" + account.get("id"))) return account;
        }
        throw new StandInServer.Refusal(401, "session_expired");
    }

    private Object available(StandInServer.Call call) {
        String userId = (String) user(call).get("id");
        String industry = call.param("industry");
        String day = call.param("day");
        String today = LocalDate.now().toString();
        List<Map<String, Object>> found = new ArrayList<>();
        int assigned = 0;
        for (Map<String, Object> shift : shifts.values()) {
            String start = (String) shift.get("startDate");
            String end = (String) shift.get("endDate");
            boolean inDay = day == null || day.isEmpty() || (start.compareTo(day) <= 0 && end.compareTo(day) >= 0);
            if (end.compareTo(today) < 0 || !inDay || (industry != null && !industry.equals(shift.get("industry")))) continue;
            Map<String, Object> json = shiftJson(shift, userId);
            found.add(json);
            if (json.get("assignedToUser") != null) assigned++;
        }
        if ("startDate".equals(call.param("sortBy"))) {
            found.sort(Comparator.comparing(s -> (String) s.get("startDate")));
        } else {
            found.sort(Comparator.comparing(s -> -Integer.parseInt(((String) s.get("id")).substring(1))));
        }
        int limit = Integer.parseInt(call.param("limit"));
        int from = Math.max(Integer.parseInt(call.param("page")) - 1, 0) * limit;
        Map<String, Object> reply = shiftsReply(found.subList(Math.min(from, found.size()), Math.min(from + limit, found.size())));
        reply.put("totalShifts", found.size());
        reply.put("totalAssignedShift", assigned);
        return reply;
    }

    private Map<String, Object> shiftJson(Map<String, Object> shift, String userId) {
        Map<String, Object> json = new LinkedHashMap<>(shift);
        json.put("shiftID", shift.get("id"));
        Map<String, Object> interest = interests.get(userId + "/" + shift.get("id"));
        json.put("hasInterest", interest != null ? 1 : 0);
        json.put("interestData", interest);
        Map<String, Integer> filled = new HashMap<>();
        for (Map<String, Object> a : assignments) {
            if (!a.get("shiftId").equals(shift.get("id"))) continue;
            if (a.get("userId").equals(userId)) json.put("assignedToUser", a);
            for (Object d : (List<?>) a.get("dates")) filled.merge((String) d, 1, Integer::sum);
        }
        json.put("filledSlots", filled);
        return json;
    }

    /** The user's offers or assignments, each as its shift with id = record id, shiftID = shift id. */
    private Object list(List<Map<String, Object>> records, Map<String, Object> user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> record : records) {
            if (!record.get("userId").equals(user.get("id"))) continue;
            Map<String, Object> json = new LinkedHashMap<>(shifts.get(record.get("shiftId")));
            json.put("id", record.get("id"));
            json.put("shiftID", record.get("shiftId"));
            json.put("dateAssigned", record.get("dateAssigned"));
            json.put("interestData", record);
            if (record.containsKey("timesheetId")) json.put("timesheetId", record.get("timesheetId"));
            list.add(json);
        }
        return shiftsReply(list);
    }

    private Map<String, Object> shiftsReply(List<Map<String, Object>> list) {
        return CoreRoutes.ok("shiftList", new ArrayList<>(list));
    }

    private Object interest(StandInServer.Call call) {
        String userId = (String) user(call).get("id");
        String shiftId = call.param("id");
        if (!shifts.containsKey(shiftId)) return StandInServer.Reply.error(404, "Shift not found");
        String key = userId + "/" + shiftId;
        if ("1".equals(call.param("status"))) {
            Map<String, Object> interest = new HashMap<>();
            interest.put("assignType", call.param("type"));
            interest.put("dates", split(call.param("dates")));
            interests.put(key, interest);
            return CoreRoutes.ok("message", "Interest sent");
        }
        Map<String, Object> interest = interests.get(key);
        if (interest == null) return StandInServer.Reply.error(400, "No interest to cancel");
        List<?> dates = (List<?>) interest.get("dates");
        dates.removeAll(split(call.param("declineDates")));
        if (interest.get("assignType") == null || dates.isEmpty()) interests.remove(key);
        return CoreRoutes.ok("message", "Interest cancelled");
    }

    private static List<String> split(String values) {
        return values == null || values.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(values.split(",")));
    }

    private Object answerOffer(StandInServer.Call call) {
        String userId = (String) user(call).get("id");
        Map<String, Object> offer = null;
        for (Map<String, Object> o : offers) {
            if (o.get("userId").equals(userId) && o.get("shiftId").equals(call.param("shiftID"))) offer = o;
        }
        if (offer == null) return StandInServer.Reply.error(404, "Job offer not found");
        offers.remove(offer);
        if (!"1".equals(call.json().get("status").getAsString())) return CoreRoutes.ok("message", "Job offer declined");
        Map<String, Object> shift = shifts.get(offer.get("shiftId"));
        int taken = 0;
        for (Map<String, Object> a : assignments) {
            if (a.get("shiftId").equals(shift.get("id"))) taken++;
        }
        if (taken >= (Integer) shift.get("slots")) {
            return CoreRoutes.map("success", false, "message", "All slots of this shift are filled",
                    "error_code", "all_slots_filled");
        }
        offer.put("id", "a" + ++seq);
        assignments.add(offer);
        return CoreRoutes.ok("message", "Job offer accepted");
    }
}
