/*
 * Drives the main page's CFCalendarEvents_ bridge against a PhoneDataProvider registered under the
 * calendar authority, seeding and checking its tables with SQL. Each test calls the bridge through
 * js, waits with result for the callback script, then reads rows back through event.
 */
package at.dalmetix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CalendarTest extends AppTestBase {

    private PhoneDataProvider calendar;
    private Fragment page;

    @Before
    public void openMainWithACalendar() throws Exception {
        // Registering the provider at CalendarContract.AUTHORITY sends the app's calendar queries
        // to this database; calendar 4, named Work, is the only calendar the tests expect.
        calendar = Robolectric.setupContentProvider(PhoneDataProvider.class, CalendarContract.AUTHORITY);
        calendar.db.execSQL("INSERT INTO calendars (_id, calendar_displayName) VALUES (4, 'Work')");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        page = htmlPage(openPage("main"));
    }

    private JSONArray result(int callbackId) throws Exception {
        // The bridge answers from background work, so this polls the page's last script until it
        // holds this callback id, for up to the ten seconds await allows.
        await(() -> lastScript(page).contains("resultForCallback(" + callbackId + ","));
        return callbackResult(lastScript(page), callbackId);
    }

    private Cursor event(long id) {
        // Columns come back in this order, so index 0 is the title and indexes 3 and 4 are start
        // and end in milliseconds; an unknown id leaves the cursor with a count of 0.
        Cursor cursor = calendar.db.rawQuery("SELECT title, description, eventLocation, dtstart, dtend FROM events WHERE _id = ?",
                new String[]{String.valueOf(id)});
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void getCalendarsListsTheCalendars() throws Exception {
        js(page, "CFCalendarEvents_", "getCalendars", 1);
        // The calendar id comes back as the string "4", not as a number.
        assertEquals("[{\"calendar_id\":\"4\",\"display_name\":\"Work\"}]", result(1).getJSONArray(0).toString());
    }

    @Test
    public void insertedEventKeepsEachValueInItsColumn() throws Exception {
        // After the callback id come calendar id, title, description, location, start, end and
        // reminder minutes, all as strings; the end is the start plus 3600000 ms, one hour later.
        js(page, "CFCalendarEvents_", "insertEvent", 2, "4", "Review", "Quarterly", "Room 1", "1700000000000", "1700003600000", "15");
        long eventId = result(2).getJSONArray(0).getJSONObject(0).getLong("event_id");

        Cursor event = event(eventId);
        assertEquals("Review", event.getString(0));
        assertEquals("Quarterly", event.getString(1));
        assertEquals("Room 1", event.getString(2));
        assertEquals(1700000000000L, event.getLong(3));
        assertEquals(1700003600000L, event.getLong(4));
        // The reminder row is awaited on its own because it can be written after the callback has
        // already reported the event id.
        await(() -> calendar.db.rawQuery("SELECT minutes FROM reminders WHERE event_id = ?",
                new String[]{String.valueOf(eventId)}).getCount() == 1);
    }

    @Test
    public void updateAndDeleteChangeTheEventAndAnEmptyReminderKeepsItsReminder() throws Exception {
        calendar.db.execSQL("INSERT INTO events (_id, calendar_id, title) VALUES (7, 4, 'Old')");
        calendar.db.execSQL("INSERT INTO reminders (event_id, minutes, method) VALUES (7, 30, 1)");
        // The empty last argument is the empty reminder that must leave the existing 30-minute
        // reminder untouched.
        js(page, "CFCalendarEvents_", "updateEvent", 3, "7", "New", "Moved", "Room 2", "1700000000000", "1700003600000", "");
        assertEquals(true, result(3).getBoolean(0));
        assertEquals("New", event(7).getString(0));
        assertEquals(1700000000000L, event(7).getLong(3));

        js(page, "CFCalendarEvents_", "deleteEvent", 4, "7");
        assertEquals(true, result(4).getBoolean(0));
        assertEquals(0, event(7).getCount());
        // the calendar's work is done in order: the reminder would have been rewritten before the delete
        Cursor reminder = calendar.db.rawQuery("SELECT minutes FROM reminders WHERE event_id = 7", null);
        reminder.moveToFirst();
        assertEquals(30, reminder.getInt(0));
    }
}
