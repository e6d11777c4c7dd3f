/*
 * Stores saved devices in one SQLite table, with every column except the autoincrement id kept as
 * text. insertContact writes one row; updateName and getid select by uuid, getDevicesForEmail
 * selects by email, and deleteContact selects by id. Each getAll* method reads one column across
 * all rows through getAll, ordered by id, so lists from separate calls line up by index as long as
 * no row changes between the calls.
 */
package com.brarimex.incase.incase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/*
 * The saved devices, one row each, in one table. The lists come back in row (id) order.
 */
public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "SavedDevices.db";
    public static final String DEVICES_TABLE_NAME = "devices";
    public static final String DEVICES_COLUMN_ID = "id";
    public static final String DEVICES_COLUMN_NAME = "name";
    public static final String DEVICES_COLUMN_ADDRESS = "address";
    public static final String DEVICES_COLUMN_UUID = "uuid";
    public static final String DEVICES_COLUMN_TYPE = "type";
    public static final String DEVICES_COLUMN_UID = "uid";
    public static final String DEVICES_COLUMN_EMAIL = "email";
    public static final String DEVICES_COLUMN_FNAME = "fname";
    public static final String DEVICES_COLUMN_LNAME = "lname";
    public static final String DEVICES_COLUMN_NEWS = "news";

    public DBHelper(Context context) {
        // Version 1 is compared with the version stored in the database file to decide whether
        // onUpgrade runs.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + DEVICES_TABLE_NAME + " ("
                + DEVICES_COLUMN_ID + " integer primary key autoincrement, "
                + DEVICES_COLUMN_NAME + " text, " + DEVICES_COLUMN_ADDRESS + " text, "
                + DEVICES_COLUMN_UUID + " text, " + DEVICES_COLUMN_TYPE + " text, "
                + DEVICES_COLUMN_UID + " text, " + DEVICES_COLUMN_EMAIL + " text, "
                + DEVICES_COLUMN_FNAME + " text, " + DEVICES_COLUMN_LNAME + " text, "
                + DEVICES_COLUMN_NEWS + " text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every saved device and recreates an empty table; no rows are
        // carried over.
        db.execSQL("drop table if exists " + DEVICES_TABLE_NAME);
        onCreate(db);
    }

    public void insertContact(String name, String address, String uuid, String type, String uid,
                              String email, String fname, String lname, String news) {
        // Null arguments are stored as SQL NULL; the row id that insert returns (-1 on failure) is
        // not used here.
        ContentValues contentValues = new ContentValues();
        contentValues.put(DEVICES_COLUMN_NAME, name);
        contentValues.put(DEVICES_COLUMN_ADDRESS, address);
        contentValues.put(DEVICES_COLUMN_UUID, uuid);
        contentValues.put(DEVICES_COLUMN_TYPE, type);
        contentValues.put(DEVICES_COLUMN_UID, uid);
        contentValues.put(DEVICES_COLUMN_EMAIL, email);
        contentValues.put(DEVICES_COLUMN_FNAME, fname);
        contentValues.put(DEVICES_COLUMN_LNAME, lname);
        contentValues.put(DEVICES_COLUMN_NEWS, news);
        getWritableDatabase().insert(DEVICES_TABLE_NAME, null, contentValues);
    }

    // [names, addresses, uuids, types] of the email's devices; an empty list when it has none
    public ArrayList<ArrayList<String>> getDevicesForEmail(String email) {
        ArrayList<ArrayList<String>> all = new ArrayList<ArrayList<String>>();
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> addresses = new ArrayList<String>();
        ArrayList<String> uuids = new ArrayList<String>();
        ArrayList<String> types = new ArrayList<String>();
        // The email is bound as a parameter rather than placed in the SQL text; ordering by id
        // keeps the four lists in insertion order.
        Cursor res = getReadableDatabase().query(DEVICES_TABLE_NAME,
                new String[]{DEVICES_COLUMN_NAME, DEVICES_COLUMN_ADDRESS, DEVICES_COLUMN_UUID, DEVICES_COLUMN_TYPE},
                DEVICES_COLUMN_EMAIL + " = ?", new String[]{email}, null, null, DEVICES_COLUMN_ID);
        try {
            while (res.moveToNext()) {
                names.add(res.getString(0));
                addresses.add(res.getString(1));
                uuids.add(res.getString(2));
                types.add(res.getString(3));
            }
        } finally {
            res.close();
        }
        // The four lists always grow together, so checking names alone decides between an empty
        // result and four equal-length lists.
        if (names.size() > 0) {
            all.add(names);
            all.add(addresses);
            all.add(uuids);
            all.add(types);
        }
        return all;
    }

    // the row id of the device with this uuid, or null when there is none
    public String getid(String uuid) {
        // When several rows share a uuid, ordering by id returns the earliest inserted one.
        Cursor res = getReadableDatabase().query(DEVICES_TABLE_NAME, new String[]{DEVICES_COLUMN_ID},
                DEVICES_COLUMN_UUID + " = ?", new String[]{uuid}, null, null, DEVICES_COLUMN_ID);
        try {
            // Reads the integer id as text, e.g. 7 comes back as "7".
            return res.moveToFirst() ? res.getString(0) : null;
        } finally {
            res.close();
        }
    }

    public void deleteContact(int id) {
        // Deletes at most one row because id is the primary key; an unknown id deletes nothing.
        getWritableDatabase().delete(DEVICES_TABLE_NAME, DEVICES_COLUMN_ID + " = ?",
                new String[]{Integer.toString(id)});
    }

    public void updateName(String uuid, String name) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DEVICES_COLUMN_NAME, name);
        // Renames every row with this uuid, not only the first.
        getWritableDatabase().update(DEVICES_TABLE_NAME, contentValues, DEVICES_COLUMN_UUID + " = ?",
                new String[]{uuid});
    }

    public int numberOfRows() {
        // queryNumEntries returns a long, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), DEVICES_TABLE_NAME);
    }

    public ArrayList<String> getAllIds() {
        return getAll(DEVICES_COLUMN_ID);
    }

    public ArrayList<String> getAllNames() {
        return getAll(DEVICES_COLUMN_NAME);
    }

    public ArrayList<String> getAllAddress() {
        return getAll(DEVICES_COLUMN_ADDRESS);
    }

    public ArrayList<String> getAllUuids() {
        return getAll(DEVICES_COLUMN_UUID);
    }

    public ArrayList<String> getAllTypes() {
        return getAll(DEVICES_COLUMN_TYPE);
    }

    private ArrayList<String> getAll(String column) {
        ArrayList<String> array_list = new ArrayList<String>();
        // A null selection reads every row; an empty table gives an empty list, not null.
        Cursor res = getReadableDatabase().query(DEVICES_TABLE_NAME, new String[]{column},
                null, null, null, null, DEVICES_COLUMN_ID);
        try {
            while (res.moveToNext()) {
                array_list.add(res.getString(0));
            }
        } finally {
            res.close();
        }
        return array_list;
    }
}
