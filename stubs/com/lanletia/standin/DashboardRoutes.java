package com.lanletia.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.lanletia.standin.CoreRoutes.map;
import static com.lanletia.standin.CoreRoutes.onWithAppToken;

/**
 * Part of the stand-in backend (see StandInServer): the Dashboard area's calls and state, each
 * call refused (401) without the current app token. Tests set up the company through
 * {@link #of}: app settings, member groups, onboarding packets, the company location and the
 * job board.
 */
public final class DashboardRoutes {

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

    public static DashboardRoutes of(StandInServer server) {
        return server.area(DashboardRoutes.class);
    }

    static void install(StandInServer server) {
        DashboardRoutes state = new DashboardRoutes();
        server.addArea(state);
        onWithAppToken(server, "GET", "api/app/settings/{companyId}", call -> state.appSettings);
        onWithAppToken(server, "GET", "api/app/user/info/{userId}", call -> {
            Map<String, Object> user = server.users.get(call.param("userId"));
            if (user == null) {
                return StandInServer.Reply.error(404, "User not found");
            }
            return map("email", user.get("email"), "connected_user_id", user.get("connected_user_id"),
                    "groups", state.memberGroups.getOrDefault(call.param("userId"), new ArrayList<>()));
        });
        onWithAppToken(server, "GET", "api/app/company/location/{companyId}", call ->
                state.companyLocation.isEmpty() ? StandInServer.Reply.error(404, "No location") : state.companyLocation);
        onWithAppToken(server, "GET", "api/app/onboarding/{userId}", call -> {
            Integer forms = state.onboardingForms.get(call.param("userId"));
            return map("has_packet", forms != null, "active_forms", forms == null ? 0 : forms);
        });
        onWithAppToken(server, "POST", "api/app/jobs/search", call -> {
            // the app asks only for the first page of all jobs (empty keywords and state)
            int perPage = call.json().get("per_page").getAsInt();
            return map("total_jobs", state.jobs.size(), "jobs", state.jobs.subList(0, Math.min(state.jobs.size(), perPage)));
        });
    }
}
