/*
 * Creates, edits and removes device calendar events and their alert reminders through the
 * CalendarContract provider. createEvent sends the user to a calendar app with an insert intent,
 * and getCalendars reads the calendar list synchronously. insertEvent, updateEvent and deleteEvent
 * start asynchronous operations on a CFCalendarAsyncQueryHandler built in initHandler. Completions
 * come back through the AsyncQueryCallback methods into dispatchEventByToken, which chains a
 * reminder insert or update for event operations and then reports to the listener set with
 * setCallback. The reminder length, the empty-reminder flag and the last event id are instance
 * fields: an operation writes them when it starts, and its completion reads them when it arrives.
 */
package at.dalmetix.runtime.calendar;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import at.dalmetix.runtime.utils.CursorUtils;
import at.dalmetix.runtime.utils.JSONUtils;

import java.util.TimeZone;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility class used to create events on the device's calendar
 */

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
@EBean
public class CFCalendarEvents implements CFCalendarAsyncQueryHandler.AsyncQueryCallback {
    /**
     * Passed as the result for insert and query completions, which have no row count;
     * DEFAULT_EVENT_ID marks that no event id is known.
     */
    public static final int DEFAULT_RESULT = -2;
    public static final long DEFAULT_EVENT_ID = -1L;
    /**
     * Tokens tag each asynchronous request so the shared completion callbacks can tell which
     * operation finished.
     */
    public static final int EVENT_INSERT_TOKEN = 0;
    public static final int EVENT_UPDATE_TOKEN = 1;
    public static final int EVENT_DELETE_TOKEN = 2;
    public static final int EVENT_QUERY_TOKEN = 3;
    public static final int REMINDER_INSERT_TOKEN = 4;
    public static final int REMINDER_UPDATE_TOKEN = 5;
    public static final int REMINDER_QUERY_TOKEN = 6;


    /*
     * Useful for reminder purpose.If there is no reminder then we don't need to
     * add reminder.
     */

    private boolean flagToStopCreateingEmptyReminder = true;
    /**
     * dispatchEventByToken calls this listener without a null check, so setCallback must run
     * before any event insert, update or delete completes.
     */
    private OnCFCalendarActionComplete mCallback;
    /**
     * Minutes from the latest insertEvent or updateEvent call, read later when that operation's
     * completion arrives.
     */
    private int reminder_duration;
    private long reminder_id;
    /**
     * Id parsed by the latest updateEvent or deleteEvent; the update completion carries no id, so
     * updateReminder takes it from here.
     */
    private long event_id_holder;

    private CFCalendarAsyncQueryHandler mAsyncQueryHandler;

    @RootContext
    protected Context mContext;


    /**
     * Runs after injection so mContext is already set when the handler takes its content resolver;
     * the reminder default of 10 is replaced by normalizeReminderTime before any insert or update
     * sends a request.
     */
    @AfterInject
    public void initHandler() {
        mAsyncQueryHandler = new CFCalendarAsyncQueryHandler(mContext.getContentResolver(), this);
        reminder_duration = 10;
        reminder_id = -1L;
    }

    /**
     * Show the user a dialog where they can create the event
     **
     * @return true if an activity exists that responds to creating a calendar event
     */
    public boolean createEvent(String title, long startTime, long endTime) {
        // Below API 14 no intent is built and false is returned.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            Log.w(getClass().getSimpleName(), "Tried to add new event to calendar on a device that runs API lower than 14.");
            return false;
        }

        // The intent only pre-fills title and start and end times in milliseconds; nothing is
        // written here, and the user saves the event in the calendar app.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime)
                .putExtra(CalendarContract.Events.TITLE, title);
        try{
            mContext.startActivity(intent);
            return true;
        }catch(ActivityNotFoundException e){
            Log.e(getClass().getSimpleName(), e.getMessage());
            return false;
        }

    }

    /**
     * Get available calendars as json array
     *
     * @return - [{"calendar_id":"42", "display_name":"$user@gmail.com"}]
     * */
    public JSONArray getCalendars() {
        JSONArray result = null;
        String[] l_projection = new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME};
        ContentResolver resolver = mContext.getContentResolver();
        // Reads every calendar, with no selection and default order.
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, l_projection, null, null, null);
        // Rows are read only when CursorUtils.isValid accepts the cursor; otherwise an empty array
        // is returned, never null.
        boolean valid = CursorUtils.isValid(cursor);
        result = new JSONArray();
        if(valid) {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                // Column indexes follow the projection order: 0 is _ID and 1 is the display name.
                long id = cursor.getLong(0);
                String calendarName = cursor.getString(1);
                // The returned object replaces row; the id is stored as text, so calendar 42
                // appears as "42".
                row = JSONUtils.StringToObject(row, "calendar_id", String.valueOf(id));
                row = JSONUtils.StringToObject(row, "display_name", calendarName);
                result.put(row);
            }
        }
        // Reached on both the valid and invalid paths, so the cursor is handed to closeCursor
        // either way.
        CursorUtils.closeCursor(cursor);
        return result;
    }


    /*
     * Insert Event Based on calendar id, dtstart, dtend, title, description,
     * reminder. We can pass comma seperated values of calendar ids.example
     * "1,2,3"
     */
    public void insertEvent(	String calendar_ids,
                             String dtstart,
                             String dtend,
                             String title,
                             String description,
                             String reminder,
                             String eventLocation){

        // Splits on commas with any surrounding spaces: "1, 2 ,3" gives "1", "2", "3", and an id
        // with no comma gives one element.
        String[] STR_CALENDARIDS = calendar_ids.split("\\s*,\\s*");
        // Computed once before the loop, so every reminder chained from these inserts uses the
        // same length and flag.
        reminder_duration = normalizeReminderTime(reminder);
        for(int index=0;index < STR_CALENDARIDS.length;index++){

            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.DTSTART, dtstart);
            event.put(CalendarContract.Events.DTEND, dtend);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, description);
            event.put(CalendarContract.Events.EVENT_LOCATION, eventLocation);
            event.put(CalendarContract.Events.CALENDAR_ID, STR_CALENDARIDS[index]);
            // Events are stored in the device's default time zone.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

            // One asynchronous insert per calendar id, all with the same token; each completion
            // enters onInsertComplete separately and may chain its own reminder.
            mAsyncQueryHandler.startInsert(EVENT_INSERT_TOKEN, null, CalendarContract.Events.CONTENT_URI, event);

        }

    }

    /*
     * Update Event Based on the event id given
     */
    public void updateEvent(	String event_id,
                             String dtstart,
                             String dtend,
                             String title,
                             String description,
                             String reminder,
                             String eventLocation){
        // Kept in a field because the update completion needs this id to chain updateReminder.
        event_id_holder = Long.valueOf(event_id);
        // manipulate the time duration
        reminder_duration = normalizeReminderTime(reminder);

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, dtstart);
        values.put(CalendarContract.Events.DTEND, dtend);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.EVENT_LOCATION, eventLocation);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        // The id is appended to the events URI, so the update targets that one row without a
        // selection.
        Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event_id_holder);
        mAsyncQueryHandler.startUpdate(EVENT_UPDATE_TOKEN, null, updateUri, values, null, null);

    }

    /*
     * Delete Event based on the event id given
     */
    public void deleteEvent(String event_id){
        // Stored in the same field as updateEvent, then deleted by id in the URI.
        event_id_holder = Long.valueOf(event_id);

        Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,event_id_holder);
        mAsyncQueryHandler.startDelete(EVENT_DELETE_TOKEN, null, deleteUri, null, null);
    }

    private int normalizeReminderTime(String reminder) {
        // check if reminder is empty or we should consider the default options
        int reminderTimeInMinutes;
        // An empty string gives 0 minutes and sets the flag so no reminder is written; "15" gives
        // 15 minutes and clears it. The flag is shared, so the latest call decides for any
        // completion still pending.
        if(!"".equalsIgnoreCase(reminder)){
            flagToStopCreateingEmptyReminder = false;
            reminderTimeInMinutes = Integer.valueOf(reminder);
        }else{
            flagToStopCreateingEmptyReminder = true;
            reminderTimeInMinutes = 0;
        }

        return reminderTimeInMinutes;
    }

    private void insertReminder(long event_id, int reminderTime) {
        // if the reminder has no durations, or the event was not created, then do not create one.
        if (!flagToStopCreateingEmptyReminder && event_id != DEFAULT_EVENT_ID) {

            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.MINUTES, reminderTime);
            values.put(CalendarContract.Reminders.EVENT_ID, event_id);
            // Reminders are written as alert reminders.
            values.put(CalendarContract.Reminders.METHOD,CalendarContract.Reminders.METHOD_ALERT);
            mAsyncQueryHandler.startInsert(REMINDER_INSERT_TOKEN, null, CalendarContract.Reminders.CONTENT_URI, values);

        }

    }

    private void updateReminder(long event_id, int reminderTime) {
        // an empty reminder leaves the event's reminders as they are
        if (flagToStopCreateingEmptyReminder) return;
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, event_id);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        values.put(CalendarContract.Reminders.MINUTES, reminderTime);

        Uri updateReminderUri = ContentUris.withAppendedId(CalendarContract.Reminders.CONTENT_URI, reminder_id);
        // Updates every reminder row whose event_id equals the given id; an event with no reminder
        // rows gets none created here. The completion arrives with REMINDER_UPDATE_TOKEN, which
        // dispatchEventByToken has no case for.
        mAsyncQueryHandler.startUpdate(REMINDER_UPDATE_TOKEN, null, CalendarContract.Reminders.CONTENT_URI, values, "event_id =?", new String[]{String.valueOf(event_id)});
    }

    /*
     * Async Query Handler callbacks
     */


    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // Query completions pass no id or URI; the dispatch switch has no query case, so they
        // reach no listener.
        dispatchEventByToken(token,DEFAULT_RESULT,DEFAULT_EVENT_ID,cursor,null);
    }

    @Override
    public void onInsertComplete(int token, Object cookie, Uri uri) {
        // A successful insert URI ends with the new row id, so ".../events/57" yields 57; a null
        // URI means the insert failed.
        if(uri != null){
            // Get the inserted event id, from the last path segmented on the uri.
            long e_id = Long.parseLong(uri.getLastPathSegment());
            dispatchEventByToken(token,DEFAULT_RESULT,e_id,null,uri);
        }else{
            // Passing DEFAULT_EVENT_ID makes insertReminder skip the reminder.
            dispatchEventByToken(token,DEFAULT_RESULT,DEFAULT_EVENT_ID,null,null);
        }

    }

    @Override
    public void onUpdateComplete(int token, Object cookie, int result) {
        // The update callback carries only a row count, so the listener gets -1 as the event id
        // while the reminder uses event_id_holder.
        dispatchEventByToken(token,result,DEFAULT_EVENT_ID,null,null);
    }

    @Override
    public void onDeleteComplete(int token, Object cookie, int result) {
        dispatchEventByToken(token,result,DEFAULT_EVENT_ID,null,null);
    }

    private void dispatchEventByToken(int token, int result, long event_id, Cursor cursor, Uri uri) {
        // For inserts and updates the reminder request is started before the listener is told.
        // Reminder and query tokens match no case, so their completions end here.
        switch (token){
            case EVENT_INSERT_TOKEN:
                insertReminder(event_id,reminder_duration);
                mCallback.onActionComplete(token, result, event_id, uri, cursor);
                break;
            case EVENT_UPDATE_TOKEN:
                updateReminder(event_id_holder, reminder_duration);
                mCallback.onActionComplete(token, result, event_id, uri, cursor);
                break;
            case EVENT_DELETE_TOKEN:
                mCallback.onActionComplete(token, result, event_id, uri, cursor);
                break;
        }
    }

    /**
     * Interface which is called when an Asynchronous calendar query is complete.
     */
    public interface OnCFCalendarActionComplete{
        /**
         * token says which operation ended. result is a row count for update and delete and -2
         * otherwise. event_id is set only for inserts. eventURI is set only for successful
         * inserts. cursor is null for the three dispatched operations.
         */
        public void onActionComplete(int token, int result, long event_id, Uri eventURI, Cursor cursor);
    }


    /**
     * Set the a callbac to be called when the calendar action was completed successfully
     * @param callback
     */
    public void setCallback(OnCFCalendarActionComplete callback){
        // Replaces any earlier listener; one listener receives every dispatched completion.
        mCallback = callback;
    }

}
