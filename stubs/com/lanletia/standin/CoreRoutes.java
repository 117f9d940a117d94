package com.lanletia.standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in backend (see StandInServer): the Core area's calls and state. App tokens
 * (kind "app") come from POST api/app/token; every other core call but user creation needs the
 * current one. A device (firebase_token) gets one user. Tests set the company's settings in
 * {@link #config} (use_apply_link, required_resume, display_resume_reminder, twilio_number,
 * allow_staffing_referral_url, staffing_referral_url, refer_us_menu, message_config), clients in
 * {@link #clients}, and per user in server.users: office_group_id and team_ids.
 */
public final class CoreRoutes {

    private static final String COMPANY_ID = "dreamteam";

    public final Map<String, Object> config = new HashMap<>();
    /** Client dashboards by email. */
    public final Map<String, Map<String, Object>> clients = new HashMap<>();
    private final StandInServer server;
    private int lastUserId = 1000;

    private CoreRoutes(StandInServer server) {
        this.server = server;
    }

    public static CoreRoutes of(StandInServer server) {
        return server.area(CoreRoutes.class);
    }

    static void install(StandInServer server) {
        CoreRoutes core = new CoreRoutes(server);
        server.addArea(core);
        server.on("POST", "api/app/token", core::token);
        server.on("POST", "api/app/user", core::createUser);
        server.on("GET", "api/app/client/dashboard/{company_id}", core::clientDashboard);
        server.on("GET", "api/app/apply-link-config/{company_id}", call -> core.settings(call,
                "use_apply_link", "required_resume", "display_resume_reminder"));
        server.on("POST", "api/app/office-notification-group", core::officeNotificationGroup);
        server.on("GET", "api/app/message-config/{company_id}", call -> {
            core.company(call);
            return ok("data", core.config.getOrDefault("message_config", new ArrayList<>()));
        });
        server.on("GET", "api/app/twilio-number/{company_id}", call -> {
            core.company(call);
            Object number = core.config.get("twilio_number");
            return number == null ? failed("No Twilio number for this company") : ok("twilio_number", number);
        });
        server.on("GET", "api/app/refer-a-friend-config/{company_id}", call -> core.settings(call,
                "allow_staffing_referral_url", "staffing_referral_url", "refer_us_menu"));
    }

    /** Refuses a call without the current app token (401), as the main API does. */
    static void requireAppToken(StandInServer server, StandInServer.Call call) {
        if (!server.hasToken(call, "app")) {
            throw new StandInServer.Refusal(401, "Unauthenticated");
        }
    }

    /** Adds a route that is refused (401) without the current app token, as by requireAppToken. */
    static void onWithAppToken(StandInServer server, String method, String path, StandInServer.Route route) {
        server.on(method, path, call -> {
            requireAppToken(server, call);
            return route.handle(call);
        });
    }

    static Map<String, Object> ok(Object... pairs) {
        Map<String, Object> body = map(pairs);
        body.put("success", true);
        return body;
    }

    /** A new, mutable HashMap of the given key, value pairs. */
    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static Map<String, Object> failed(String message) {
        return map("success", false, "message", message);
    }

    /** Checks the app token and the company in the path. */
    private void company(StandInServer.Call call) {
        requireAppToken(server, call);
        if (!COMPANY_ID.equals(call.param("company_id"))) {
            throw new StandInServer.Refusal(404, "Unknown company");
        }
    }

    private Object token(StandInServer.Call call) {
        JsonObject body = call.json();
        if (!body.has("company_id") || !COMPANY_ID.equals(body.get("company_id").getAsString())) {
            return StandInServer.Reply.error(401, "Unknown company");
        }
        return ok("token", server.currentToken("app"));
    }

    @SuppressWarnings("unchecked")
    private Object createUser(StandInServer.Call call) {
        Map<String, Object> user = call.json(Map.class);
        if (!COMPANY_ID.equals(user.get("company_id"))) {
            return failed("Unknown company");
        }
        Object device = user.get("firebase_token");
        if (device != null && server.users.values().stream().anyMatch(u -> device.equals(u.get("firebase_token")))) {
            return failed("This device already has a user");
        }
        String userId = String.valueOf(++lastUserId);
        user.put("user_id", userId);
        server.users.put(userId, user);
        return ok("user_id", userId);
    }

    private Object clientDashboard(StandInServer.Call call) {
        company(call);
        Map<String, Object> client = clients.get(call.param("email"));
        return client == null ? failed("Client not found") : ok("data", client);
    }

    /** The company's settings of those names (absent ones are left out). */
    private Object settings(StandInServer.Call call, String... names) {
        company(call);
        Map<String, Object> body = ok();
        for (String name : names) {
            if (config.containsKey(name)) body.put(name, config.get(name));
        }
        return body;
    }

    /**
     * The user's office group and teams. Teams the user left since the last call are named for
     * unsubscribing.
     */
    @SuppressWarnings("unchecked")
    private Object officeNotificationGroup(StandInServer.Call call) {
        requireAppToken(server, call);
        Map<String, Object> user = server.users.get(call.param("user_id"));
        if (user == null || user.get("office_group_id") == null) {
            return failed(user == null ? "User not found" : "The user has no office");
        }
        List<String> teams = new ArrayList<>((List<String>) user.getOrDefault("team_ids", new ArrayList<>()));
        List<String> left = new ArrayList<>((List<String>) user.getOrDefault("subscribed_team_ids", new ArrayList<>()));
        left.removeAll(teams);
        user.put("subscribed_team_ids", teams);
        return ok("notification_group_id", user.get("office_group_id"), "subscribe_group_id", teams,
                "unsubscribe_group_id", left);
    }
}
