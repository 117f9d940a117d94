/*
 * Shared string constants for the app: the API base address, the company id that several API paths
 * are built from, contact and email values, and one mutable launch flag.
 */
package com.lanletia.network;

public class Consts {

    public static final String DOMAIN = "https://api.example/";


    public static final String COMPANY_ID = "dreamteam";

    public static final String _API_GET_JOBS = "jobs/" + COMPANY_ID + "/";

    /**
     * The later-declared path can be used here because it is a compile-time constant, so its value
     * is inlined rather than read before initialization.
     */
    public static final String API_TOTAL_NUMBER_OF_JOBS = DOMAIN
            + Consts._API_TOTAL_NUMBER_OF_JOBS;

    public static final String _API_TOTAL_NUMBER_OF_JOBS = "admin/company/count/dreamteam";

    public static final String _API_JOB_MATCHES = "app/user/matches/";

    public static final String _API_GET_JOB_UPDATE = "app/jobs/isnew/" + COMPANY_ID + "/";

    public static final String _API_GET_USER_INFO = "app/user/info/";

    public static final String API_CONTACT_TEMP = "http://www.contact.example/";


    /**
     * Not final and starts as false, so any code can set it at runtime.
     */
    public static boolean NEW_APP_LAUNCH;

    public static final String EMAIL_SUBJECT = "Acme Staffing";

    public static final String MAX_HIRE_EMAIL = "applicant@mail.example";

    public static final String EMAIL_CODE = "1983";

}
