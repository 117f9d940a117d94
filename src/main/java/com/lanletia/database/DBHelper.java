/*
 * Creates and versions a SQLite database holding ten tables: contacts, users, keywords, jobs,
 * matches, states, cities, match analytics, applied jobs and apply-now message settings. getHelper
 * lazily builds one shared helper. The framework then calls onCreate the first time the file is
 * opened, and onUpgrade when the stored version is below DATABASE_VERSION. The upgrade path drops
 * every table and recreates it with the same statements onCreate runs, so stored rows do not
 * survive a version change.
 */
package com.lanletia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * File name the helper opens in the app's database directory; changing it starts a new, empty
     * database instead of upgrading the old one.
     */
    private static final String DATABASE_NAME = "DB_DREAM_TEAM";
    /**
     * Raising this number makes the next open of an older file run onUpgrade, which wipes and
     * rebuilds all tables; a device holding version 8 gets onUpgrade(db, 8, 9).
     */
    private static final int DATABASE_VERSION = 9;
    /**
     * Created once, on the first getHelper call; later calls get this same object back and their
     * Context argument is not used.
     */
    private static DBHelper ourInstance;

    /**
     * Synchronized so two threads calling at the same moment cannot each see null and build a
     * separate helper.
     */
    static synchronized DBHelper getHelper(Context context) {
        if (ourInstance == null) {
            ourInstance = new DBHelper(context);
        }
        return ourInstance;
    }

    public DBHelper(Context context) {
        // A null cursor factory means queries use the default cursor implementation.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The contacts schema comes from a shared constant that onUpgrade also runs, so both paths
        // create the same table.
        db.execSQL(SQLUtilityHelper.CREATE_TBL_CONTACTS);
        db.execSQL("CREATE TABLE TBL_USER (id INTEGER PRIMARY KEY AUTOINCREMENT, member_item_id TEXT, first_name TEXT, last_name TEXT, email TEXT, profile_img TEXT, resume TEXT, company_id TEXT, created_at TEXT, updated_at TEXT, user_id TEXT, app_token TEXT, user_phone TEXT)");
        db.execSQL("CREATE TABLE TBL_KEYWORDS (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, keywords TEXT)");
        // Every job field, including pay figures and dates, is stored as TEXT, so sorting or
        // comparing them in SQL works on strings, e.g. "9" sorts after "10".
        db.execSQL("CREATE TABLE TBL_JOBS (id INTEGER PRIMARY KEY AUTOINCREMENT, job_id TEXT, job_id_2 TEXT, reference_no TEXT, job_title TEXT, job_category TEXT, job_counselor TEXT,full_name TEXT, email TEXT, req_number TEXT, date_enter TEXT, date_enter_str TEXT, job_desc TEXT, job_city TEXT, job_state TEXT, jobs_geo TEXT, enter_by TEXT, last_modified TEXT, jcodes_id TEXT, jobs_zip TEXT, employment_term TEXT, jobs_area_code TEXT, pay_low TEXT, pay_high TEXT, pay_rate TEXT, pay_type TEXT, job_locale TEXT, job_employment_type_id TEXT, expire_date TEXT, url_desc TEXT, url_basket TEXT, company_id TEXT, viewed TEXT, applied TEXT, date_applied TEXT, unique_id TEXT, apply_link TEXT, contact_number TEXT)");
        db.execSQL("CREATE TABLE TBL_MATCHES (id INTEGER PRIMARY KEY AUTOINCREMENT, read NUMERIC, job_id TEXT, created_at TEXT)");
        db.execSQL("CREATE TABLE TBL_STATE (id INTEGER PRIMARY KEY AUTOINCREMENT, state_name TEXT)");
        db.execSQL("CREATE TABLE TBL_CITY (id INTEGER PRIMARY KEY AUTOINCREMENT, city_name TEXT)");
        db.execSQL("CREATE TABLE TBL_JOB_ALERTS_MATCHES_ANALYTICS (id INTEGER PRIMARY KEY AUTOINCREMENT, time_stamp VARCHAR(255), action TEXT)");
        db.execSQL("CREATE TABLE TBL_APPLIED_JOBS (id INTEGER PRIMARY KEY AUTOINCREMENT, job_id TEXT, applied_date TEXT)");
        db.execSQL("CREATE TABLE tbl_apply_now_message_config (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message_1 TEXT, message_2 TEXT, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // IF EXISTS lets the upgrade run even when a table was never created on the older version,
        // instead of failing on a missing table.
        db.execSQL("DROP TABLE IF EXISTS TBL_CONTACTS");

        db.execSQL("DROP TABLE IF EXISTS TBL_USER");

        db.execSQL("DROP TABLE IF EXISTS TBL_KEYWORDS");

        db.execSQL("DROP TABLE IF EXISTS TBL_JOBS");

        db.execSQL("DROP TABLE IF EXISTS TBL_MATCHES");

        db.execSQL("DROP TABLE IF EXISTS TBL_STATE");

        db.execSQL("DROP TABLE IF EXISTS TBL_CITY");

        db.execSQL("DROP TABLE IF EXISTS TBL_JOB_ALERTS_MATCHES_ANALYTICS");

        db.execSQL("DROP TABLE IF EXISTS TBL_APPLIED_JOBS");

        db.execSQL("DROP TABLE IF EXISTS tbl_apply_now_message_config");

        // These statements must stay identical to onCreate's; otherwise fresh installs and
        // upgraded installs end up with different schemas. oldVersion and newVersion are never
        // read, so every upgrade takes this same full rebuild.
        db.execSQL(SQLUtilityHelper.CREATE_TBL_CONTACTS);

        db.execSQL("CREATE TABLE TBL_USER (id INTEGER PRIMARY KEY AUTOINCREMENT, member_item_id TEXT, first_name TEXT, last_name TEXT, email TEXT, profile_img TEXT, resume TEXT, company_id TEXT, created_at TEXT, updated_at TEXT, user_id TEXT, app_token TEXT, user_phone TEXT)");

        db.execSQL("CREATE TABLE TBL_KEYWORDS (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, keywords TEXT)");

        db.execSQL("CREATE TABLE TBL_JOBS (id INTEGER PRIMARY KEY AUTOINCREMENT, job_id TEXT, job_id_2 TEXT, reference_no TEXT, job_title TEXT, job_category TEXT, job_counselor TEXT,full_name TEXT, email TEXT, req_number TEXT, date_enter TEXT, date_enter_str TEXT, job_desc TEXT, job_city TEXT, job_state TEXT, jobs_geo TEXT, enter_by TEXT, last_modified TEXT, jcodes_id TEXT, jobs_zip TEXT, employment_term TEXT, jobs_area_code TEXT, pay_low TEXT, pay_high TEXT, pay_rate TEXT, pay_type TEXT, job_locale TEXT, job_employment_type_id TEXT, expire_date TEXT, url_desc TEXT, url_basket TEXT, company_id TEXT, viewed TEXT, applied TEXT, date_applied TEXT, unique_id TEXT, apply_link TEXT, contact_number TEXT)");

        db.execSQL("CREATE TABLE TBL_MATCHES (id INTEGER PRIMARY KEY AUTOINCREMENT, read NUMERIC, job_id TEXT, created_at TEXT)");

        db.execSQL("CREATE TABLE TBL_STATE (id INTEGER PRIMARY KEY AUTOINCREMENT, state_name TEXT)");

        db.execSQL("CREATE TABLE TBL_CITY (id INTEGER PRIMARY KEY AUTOINCREMENT, city_name TEXT)");

        db.execSQL("CREATE TABLE TBL_JOB_ALERTS_MATCHES_ANALYTICS (id INTEGER PRIMARY KEY AUTOINCREMENT, time_stamp VARCHAR(255), action TEXT)");

        db.execSQL("CREATE TABLE TBL_APPLIED_JOBS (id INTEGER PRIMARY KEY AUTOINCREMENT, job_id TEXT, applied_date TEXT)");

        db.execSQL("CREATE TABLE tbl_apply_now_message_config (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message_1 TEXT, message_2 TEXT, type TEXT)");

    }

}
