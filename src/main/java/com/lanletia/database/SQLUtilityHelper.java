package com.lanletia.database;

/**
 * SQL shared by the DBHelper schema.
 */
public class SQLUtilityHelper {

    static final String CREATE_TBL_CONTACTS = "CREATE TABLE TBL_CONTACTS (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, first_name TEXT, last_name TEXT, email TEXT, phone TEXT, created_at TEXT)";
}
