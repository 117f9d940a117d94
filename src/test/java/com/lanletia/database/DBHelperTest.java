package com.lanletia.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private static final String TABLES = "[TBL_APPLIED_JOBS, TBL_CITY, TBL_CONTACTS, TBL_JOBS, "
            + "TBL_JOB_ALERTS_MATCHES_ANALYTICS, TBL_KEYWORDS, TBL_MATCHES, TBL_STATE, TBL_USER, "
            + "tbl_apply_now_message_config]";

    @Test
    public void createsTenTablesAndUpgradeRecreatesThemEmpty() {
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(TABLES, tables(db));

        db.execSQL("INSERT INTO TBL_CONTACTS (first_name) VALUES ('Ann')");
        helper.onUpgrade(db, 8, 9);
        assertEquals(TABLES, tables(db));
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM TBL_CONTACTS", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
        helper.close();
    }

    private static String tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN "
                + "('android_metadata', 'sqlite_sequence') ORDER BY name", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names.toString();
    }
}
