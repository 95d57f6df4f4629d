package at.dalmetix.runtime.utils;

import android.database.Cursor;

public final class CursorUtils {

    private CursorUtils() {
    }

    /**
     * @return whether the cursor is open and has rows
     */
    public static boolean isValid(Cursor cursor) {
        return cursor != null && !cursor.isClosed() && cursor.getCount() > 0;
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
