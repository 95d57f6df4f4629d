/*
 * Stands in for the phone's calendar, contacts and picture store in the tests, using one in-memory
 * SQLite database. onCreate must run first, since it opens the database and creates the five
 * tables that every other call uses. Query, insert, update and delete each take the table name
 * from the URI's first path segment. A URI with more than one segment selects a single row: its
 * last segment is matched against _id, and the caller's selection is ignored.
 */
package at.dalmetix;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The phone's calendar, contacts and pictures for the tests, in an in-memory database: installed under
 * CalendarContract's authority it serves calendars, events and reminders, under ContactsContract's the contacts'
 * data rows, under MediaStore's the paths of the external images, by their column names.
 */
public class PhoneDataProvider extends ContentProvider {

    /**
     * Package-visible, so a test in this package can seed rows with plain SQL before code under
     * test reads them through a resolver.
     */
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path opens a database with no file, so each provider instance starts empty and
        // its rows vanish with it.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
                + " eventLocation TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id TEXT, display_name TEXT,"
                + " has_phone_number INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER, data4 TEXT)");
        db.execSQL("CREATE TABLE external (_id INTEGER PRIMARY KEY, _data TEXT)");
        return true;
    }

    private static String where(Uri uri, String selection) {
        return uri.getPathSegments().size() > 1 ? "_id = ?" : selection;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        // Pairs with where(): in the single-row case the only argument is the last segment, e.g.
        // "5", which binds to "_id = ?".
        return uri.getPathSegments().size() > 1 ? new String[]{uri.getLastPathSegment()} : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No grouping or having clause; the projection and sort order pass straight through.
        return db.query(uri.getPathSegments().get(0), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLite's new row id, or -1 if the insert fails, is appended to the URI exactly as it was
        // given.
        return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows SQLite changed, which is 0 when nothing matches.
        return db.update(uri.getPathSegments().get(0), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(uri.getPathSegments().get(0), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
