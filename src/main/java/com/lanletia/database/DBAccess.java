/*
 * Wraps the shared DBHelper obtained from the context and opens the readable or writable database
 * on each call. The user table is read as its newest row by id. storeUser only appends, so older
 * rows remain until clearUser deletes them all, but getUser always sees the latest. The apply-now
 * message texts are replaced as a whole inside one transaction.
 */
package com.lanletia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanletia.models.User;

import java.util.List;

/** The local store over DBHelper: the app user (TBL_USER) and the apply-now message texts. */
public class DBAccess {

    /**
     * The order matters because getUser reads the cursor by position: index 0 is user_id and 5 is
     * profile_img.
     */
    private static final String[] COLUMNS = {"user_id", "first_name", "last_name", "email", "user_phone", "profile_img"};
    private final DBHelper helper;

    public DBAccess(Context context) {
        helper = DBHelper.getHelper(context);
    }

    /** The stored user, or null when none is stored. */
    public User getUser() {
        // Sorted by id descending with a limit of 1. With rows of id 1 and 2, the row with id 2 is
        // returned. Try-with-resources closes the cursor, including on the early null return.
        try (Cursor cursor = helper.getReadableDatabase().query("TBL_USER", COLUMNS, null, null, null, null, "id DESC", "1")) {
            if (!cursor.moveToFirst()) return null;
            User user = new User();
            user.setUserID(cursor.getString(0));
            user.setFirstName(cursor.getString(1));
            user.setLastName(cursor.getString(2));
            user.setEmail(cursor.getString(3));
            user.setPhone(cursor.getString(4));
            user.setAvatar(cursor.getString(5));
            return user;
        }
    }

    public void clearUser() {
        helper.getWritableDatabase().delete("TBL_USER", null, null);
    }

    public void storeUser(User user) {
        ContentValues values = new ContentValues();
        values.put("user_id", user.userID);
        values.put("first_name", user.getFirstName());
        values.put("last_name", user.getLastName());
        values.put("email", user.getEmail());
        values.put("user_phone", user.getPhone());
        values.put("profile_img", user.getAvatar());
        // Each call adds a new row rather than replacing one. getUser then reads this row because
        // it has the highest id.
        helper.getWritableDatabase().insert("TBL_USER", null, values);
    }

    /** Replaces the apply-now message texts (title, message_1, message_2, type). */
    public void storeMessageConfig(List<ContentValues> rows) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The delete and all inserts commit together. If anything in the try throws,
        // endTransaction runs without setTransactionSuccessful and rolls back, keeping the old
        // texts. An empty list leaves the table empty.
        db.beginTransaction();
        try {
            db.delete("tbl_apply_now_message_config", null, null);
            for (ContentValues row : rows) {
                db.insert("tbl_apply_now_message_config", null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
