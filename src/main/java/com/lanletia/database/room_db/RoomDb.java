/*
 * Declares the Room database at schema version 7, covering timesheet entries, user profiles and
 * their custom fields, job industries and positions, bulk timekeeping notes and working hours.
 * getDatabase builds one instance with double-checked locking, and Room generates the two DAO
 * accessors. A four-thread pool is exposed for running writes off the main thread. Migrations run
 * one step at a time, so a file at version 3 passes through 3→4, 4→5, 5→6 and 6→7 in that order
 * before Room checks the result against the entities.
 */
package com.lanletia.database.room_db;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.lanletia.fragments.rapid_deployment.profile.dao.ProfileDao;
import com.lanletia.models.UserProfile;
import com.lanletia.timesheet.dao.TimeSheetEntriesDao;
import com.lanletia.timesheet.dao.TimeSheetEntry;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The version here must equal the last migration's end version; with exportSchema false, Room
 * writes no schema JSON at build time.
 */
@Database(entities = {TimeSheetEntry.class, UserProfile.class, UserProfileCustomField.class,
        JobIndustry.class, JobPosition.class, TKBulkNote.class, WorkingHour.class}, version = 7, exportSchema = false)
public abstract class RoomDb extends RoomDatabase {

    // Room generates the implementations of these accessors when the database class is compiled.
    public abstract TimeSheetEntriesDao timeSheetEntriesDao();
    public abstract ProfileDao profileDao();

    // volatile ensures that a thread seeing a non-null INSTANCE outside the lock also sees it
    // fully built.
    private static volatile RoomDb INSTANCE;
    private static final int NUMBER_OF_THREADS = 4;

    // Table names shared with the migration SQL below; renaming one here changes the SQL that the
    // migrations run.
    public static final String TIME_SHEET_ENTRIES_TABLE = "time_sheet_entries_table";
    public static final String DELETED_TIME_CARD_TABLE = "deleted_time_card_table";
    public static final String WORKING_HOUR_TABLE = "working_hour_table";
    public static final String BULK_TIME_KEEPING_NOTE_TABLE = "bulk_time_keeping_note";
    public static final String USER_PROFILE = "user_profile";
    public static final String USER_PROFILE_CUSTOM_FIELD = "user_profile_custom_field";
    public static final String USER_PROFILE_JOB_INDUSTRY = "job_industry";
    public static final String USER_PROFILE_JOB_POSITION = "job_position";

    // Writes submitted here can run on up to four threads at once, so two tasks sent one after
    // another have no ordering guarantee between them.
    public static final ExecutorService databaseWriteExecutor =
            Executors.newFixedThreadPool(NUMBER_OF_THREADS);


    public static RoomDb getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (RoomDb.class) {
                if (INSTANCE == null) {
                    // Without a destructive fallback, opening a file whose version has no chain of
                    // added migrations up to 7 makes Room throw instead of wiping data.
                    INSTANCE = Room.databaseBuilder(context, RoomDb.class, "dreamteam_room_db")
                            .addMigrations(MIGRATION_1_2)
                            .addMigrations(MIGRATION_2_3)
                            .addMigrations(MIGRATION_3_4)
                            .addMigrations(MIGRATION_4_5)
                            .addMigrations(MIGRATION_5_6)
                            .addMigrations(MIGRATION_6_7)
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    static final Migration MIGRATION_1_2 = new Migration(1,2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Room validates each table on open against its entity, so the names, types and NOT
            // NULL flags here must match TKBulkNote, or the open fails.
            database.execSQL("CREATE TABLE " + BULK_TIME_KEEPING_NOTE_TABLE  + " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "time_sheet_id TEXT," +
                    "note TEXT" + ")");
        }
    };

    static final Migration MIGRATION_2_3 = new Migration(2,3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Rows already in the note table get NULL for the new time_card_id column.
            database.execSQL("ALTER TABLE " + BULK_TIME_KEEPING_NOTE_TABLE + "  ADD COLUMN " + "time_card_id TEXT");
        }
    };

    // Creates the four profile tables in one step; the custom field table uses id as its key,
    // while industries and positions use _id.
    static final Migration MIGRATION_3_4 = new Migration(3,4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // user profile table
            database.execSQL("CREATE TABLE " + USER_PROFILE + " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user_id TEXT," +
                    "first_name TEXT," +
                    "last_name TEXT," +
                    "email TEXT," +
                    "phone_number TEXT," +
                    "available_days TEXT," +
                    "available_time TEXT," +
                    "profile_image_url TEXT," +
                    "is_complete INTEGER" + ")");

            // custom field table
            database.execSQL("CREATE TABLE " + USER_PROFILE_CUSTOM_FIELD + " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT," +
                    "slug TEXT," +
                    "required TEXT," +
                    "type TEXT," +
                    "answer TEXT" + ")");

            // job industry table
            database.execSQL("CREATE TABLE " + USER_PROFILE_JOB_INDUSTRY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "industry_id TEXT," +
                    "industry TEXT" + ")");

            // job position table
            database.execSQL("CREATE TABLE " + USER_PROFILE_JOB_POSITION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "job_position_id TEXT," +
                    "job_position TEXT" + ")");

        }
    };

    // SQLite cannot add NOT NULL to an existing column, so is_complete is tightened by building a
    // new table, copying the rows, dropping the old table and renaming the copy. A row whose
    // is_complete is NULL makes the INSERT fail and the migration throw.
    static final Migration MIGRATION_4_5 = new Migration(4,5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {

            // IF NOT EXISTS reuses a temp_user_profile table that is already present rather than
            // failing on it.
            database.execSQL("CREATE TABLE IF NOT EXISTS temp_user_profile (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user_id TEXT," +
                    "first_name TEXT," +
                    "last_name TEXT," +
                    "email TEXT," +
                    "phone_number TEXT," +
                    "available_days TEXT," +
                    "available_time TEXT," +
                    "profile_image_url TEXT," +
                    "is_complete INTEGER NOT NULL" + ")");

            // Copying id explicitly keeps each row's primary key, so ids read before the upgrade
            // still match afterward.
            database.execSQL("INSERT INTO temp_user_profile (id,user_id,first_name,last_name," +
                    "email,phone_number,available_days,available_time,profile_image_url,is_complete) SELECT id, user_id, first_name, last_name, " +
                    "email, phone_number, available_days, available_time,profile_image_url,is_complete FROM user_profile ");

            // The drop has to come after the copy and before the rename, which needs the
            // user_profile name to be free.
            database.execSQL("DROP TABLE user_profile");

            database.execSQL("ALTER TABLE temp_user_profile RENAME TO user_profile");
        }
    };

    // Rebuilds the three remaining profile tables with the same copy-drop-rename sequence; the new
    // tables declare the same columns and constraints that the 3→4 step created. The upgrade runs
    // inside a transaction, so a failure in any step rolls all of them back.
    static final Migration MIGRATION_5_6 = new Migration(5,6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {

            migrateUserProfileCustomField(database);

            migrateJobIndustry(database);

            // Unlike the other two rebuilds, the job_position helper creates its temp table
            // without IF NOT EXISTS, so a leftover temp_job_position table makes this step throw.
            migrateJobPosition(database);
        }
    };

    static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Working hours are keyed by the text time_card_id rather than an autoincrement
            // number, so inserting a second row with the same card id conflicts. The date column
            // is declared BIGINT, which SQLite treats with integer affinity.
            database.execSQL(
                    "CREATE TABLE " + WORKING_HOUR_TABLE +
                    " (time_card_id TEXT PRIMARY KEY NOT NULL," +
                    "time_sheet_id TEXT," +
                    "comment TEXT, " +
                    "date BIGINT, " +
                    "hours_worked INTEGER NOT NULL, " +
                    "status TEXT" + ")"
            );
        }
    };

    // rebuild user_profile_custom_field through a temp table
    private static void migrateUserProfileCustomField(SupportSQLiteDatabase database){

        // temp table
        database.execSQL("CREATE TABLE IF NOT EXISTS temp_user_profile_custom_field (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT," +
                "slug TEXT," +
                "required TEXT," +
                "type TEXT," +
                "answer TEXT" + ")");

        // copy original into temp table
        database.execSQL("INSERT INTO temp_user_profile_custom_field(id,name,slug,required,type,answer) SELECT id,name,slug,required,type,answer FROM user_profile_custom_field");

        // delete original table
        database.execSQL("DROP TABLE user_profile_custom_field");

        // rename temp to table
        database.execSQL("ALTER TABLE temp_user_profile_custom_field RENAME TO user_profile_custom_field");
    }

    // rebuild job_industry through a temp table
    private static void migrateJobIndustry(SupportSQLiteDatabase database){

        // create temp table
        database.execSQL("CREATE TABLE IF NOT EXISTS temp_job_industry (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "industry_id TEXT," +
                "industry TEXT" + ")");

        // copy job industry into temp table
        database.execSQL("INSERT INTO temp_job_industry (_id,industry_id,industry) SELECT _id,industry_id,industry FROM job_industry");

        // delete original job industry table
        database.execSQL("DROP TABLE job_industry");

        // rename temp table to job_industry
        database.execSQL("ALTER TABLE temp_job_industry RENAME TO job_industry");
    }

    // rebuild job_position through a temp table
    private static void migrateJobPosition(SupportSQLiteDatabase database){

        // creates temp table
        database.execSQL("CREATE TABLE temp_job_position (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, job_position_id TEXT," +
                "job_position TEXT" + ")");

        // insert to temp table
        database.execSQL("INSERT INTO temp_job_position (_id,job_position_id,job_position) SELECT _id,job_position_id,job_position FROM job_position");

        // delete original table
        database.execSQL("DROP TABLE job_position");

        // rename temp to original table
        database.execSQL("ALTER TABLE temp_job_position RENAME TO job_position");
    }
}
