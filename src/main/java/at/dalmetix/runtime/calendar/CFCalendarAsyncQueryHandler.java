package at.dalmetix.runtime.calendar;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * Custom implementation of {@link AsyncQueryHandler} so we can get Async callbacks when handleing calendar event/reminder queries
 */
public class CFCalendarAsyncQueryHandler extends AsyncQueryHandler {
    private AsyncQueryCallback mCallback;

    public CFCalendarAsyncQueryHandler(ContentResolver cr) {
        super(cr);
    }

    public CFCalendarAsyncQueryHandler(ContentResolver cr, AsyncQueryCallback callback) {
        super(cr);
        mCallback = callback;
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        super.onDeleteComplete(token, cookie, result);
        mCallback.onDeleteComplete(token, cookie, result);
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        super.onUpdateComplete(token, cookie, result);
        mCallback.onUpdateComplete(token, cookie, result);
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        super.onInsertComplete(token, cookie, uri);
        mCallback.onInsertComplete(token, cookie, uri);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        super.onQueryComplete(token, cookie, cursor);
        mCallback.onQueryComplete(token, cookie, cursor);
    }

    /**
     * Called when an asynchronous query is completed.
     */
    public interface AsyncQueryCallback {
        /**
         * Called when an asynchronous insert operation has completed.
         *
         * @param token  The token (used to identify the request) that was passed to the initiating
         *               startInsert() call.
         * @param cookie The application cookie passed in to the startInsert() function.
         * @param uri    The result data passed in from the provider.
         */
        void onInsertComplete(int token, Object cookie, Uri uri);

        /**
         * Called when an asynchronous query operation has completed. If the query returned a non-null
         * and non-empty cursor, then you must guarantee that you call {@link android.database.Cursor#close()} when
         * you are done with it to avoid leaking resources in the system. Please note that this is just one
         * of many ways to use an AsyncQueryHandler. Another option here would be to spin up a thread to do
         * processing of the resulting cursor instead.
         *
         * @param token  The token (used to identify the request) that was passed to the initiating
         *               startQuery() call.
         * @param cookie The application cookie passed in to the startQuery() function.
         * @param cursor The result data passed in from the provider.
         */
        void onQueryComplete(int token, Object cookie, Cursor cursor);

        /**
         * Called when an asynchronous update operation has completed.
         *
         * @param token  The token (used to identify the request) that was passed to the initiating
         *               startUpdate() call.
         * @param cookie The application cookie passed in to the startUpdate() function.
         * @param result The result passed in from notifyChange
         */
        void onUpdateComplete(int token, Object cookie, int result);

        /**
         * Called when an asynchronous delete operation has completed.
         *
         * @param token  The token (used to identify the request) that was passed to the initiating
         *               startDelete() call.
         * @param cookie The application cookie passed in to the startDelete() function.
         * @param result The result passed in from notifyChange
         */
        void onDeleteComplete(int token, Object cookie, int result);
    }
}
