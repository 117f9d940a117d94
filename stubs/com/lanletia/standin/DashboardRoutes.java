package com.lanletia.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Part of the stand-in backend (see StandInServer): the Dashboard area's calls and state, each
 * call refused (401) without the current app token. Tests set up the company through
 * {@link #of}: app settings, member groups, onboarding packets, the company location and the
 * job board.
 */
public final class DashboardRoutes {

    private static final Map<StandInServer, DashboardRoutes> ROUTES = new WeakHashMap<>();

    /** The company's app settings, answered as they are (show_on_demand, dashboard_label, ...). */
    public final Map<String, Object> appSettings = new HashMap<>();
    /** Notification groups of each user, by user_id. */
    public final Map<String, List<String>> memberGroups = new HashMap<>();
    /** Number of forms still to fill in of each user's onboarding packet; no entry = no packet. */
    public final Map<String, Integer> onboardingForms = new HashMap<>();
    /** The company location; empty = none. */
    public final Map<String, Object> companyLocation = new HashMap<>();
    /** The job board: title, description, location of each job. */
    public final List<Map<String, String>> jobs = new ArrayList<>();

    public static synchronized DashboardRoutes of(StandInServer server) {
        return ROUTES.get(server);
    }

    static void install(StandInServer server) {
        DashboardRoutes state = new DashboardRoutes();
        synchronized (DashboardRoutes.class) {
            ROUTES.put(server, state);
        }
        server.on("GET", "api/app/settings/{companyId}", call -> {
            CoreRoutes.requireAppToken(server, call);
            return state.appSettings;
        });
        server.on("GET", "api/app/user/info/{userId}", call -> {
            CoreRoutes.requireAppToken(server, call);
            Map<String, Object> user = server.users.get(call.param("userId"));
            if (user == null) {
                return StandInServer.Reply.error(404, "User not found");
            }
            Map<String, Object> member = new HashMap<>();
            member.put("email", user.get("email"));
            member.put("connected_user_id", user.get("connected_user_id"));
            member.put("groups", state.memberGroups.getOrDefault(call.param("userId"), new ArrayList<>()));
            return member;
        });
        server.on("GET", "api/app/company/location/{companyId}", call -> {
            CoreRoutes.requireAppToken(server, call);
            return state.companyLocation.isEmpty() ? StandInServer.Reply.error(404, "No location") : state.companyLocation;
        });
        server.on("GET", "api/app/onboarding/{userId}", call -> {
            CoreRoutes.requireAppToken(server, call);
            Integer forms = state.onboardingForms.get(call.param("userId"));
            Map<String, Object> res = new HashMap<>();
            res.put("has_packet", forms != null);
            res.put("active_forms", forms == null ? 0 : forms);
            return res;
        });
        server.on("POST", "api/app/jobs/search", call -> {
            CoreRoutes.requireAppToken(server, call);
            // the app asks only for the first page of all jobs (empty keywords and state)
            int perPage = call.json().get("per_page").getAsInt();
            Map<String, Object> res = new HashMap<>();
            res.put("total_jobs", state.jobs.size());
            res.put("jobs", state.jobs.subList(0, Math.min(state.jobs.size(), perPage)));
            return res;
        });
    }
}
