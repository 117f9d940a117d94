/*
 * Checks DBHelper's schema by listing table names from sqlite_master. A new database must end up
 * with the ten expected tables. So must a hand-made version 8 DB_DREAM_TEAM holding one
 * TBL_CONTACTS row, after the upgrade, and its TBL_CONTACTS must then be empty.
 */
package com.lanletia.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /**
     * The names are in the order tables() returns them: SQLite's binary ordering puts upper-case
     * letters before lower-case ones, so tbl_apply_now_message_config comes last. The bracketed,
     * comma-separated form matches List.toString.
     */
    private static final String TABLES = "[TBL_APPLIED_JOBS, TBL_CITY, TBL_CONTACTS, TBL_JOBS, "
            + "TBL_JOB_ALERTS_MATCHES_ANALYTICS, TBL_KEYWORDS, TBL_MATCHES, TBL_STATE, TBL_USER, "
            + "tbl_apply_now_message_config]";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void freshDatabaseGetsTheTenTables() {
        DBHelper helper = new DBHelper(context);
        assertEquals(TABLES, tables(helper.getReadableDatabase()));
        helper.close();
    }

    @Test
    public void olderDatabaseIsUpgradedToTheTenTablesEmpty() {
        // The database is made by hand under the name DBHelper opens and stamped with version 8.
        // Opening it through DBHelper then takes the upgrade path instead of the create path.
        SQLiteDatabase old = context.openOrCreateDatabase("DB_DREAM_TEAM", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE TBL_CONTACTS (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        old.execSQL("INSERT INTO TBL_CONTACTS (name) VALUES ('Ann')");
        old.setVersion(8);
        old.close();

        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(TABLES, tables(db));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "TBL_CONTACTS"));
        helper.close();
    }

    private static String tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        // android_metadata is created by Android and sqlite_sequence by AUTOINCREMENT tables, not
        // by DBHelper, so both are excluded.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN "
                + "('android_metadata', 'sqlite_sequence') ORDER BY name", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names.toString();
    }
}
