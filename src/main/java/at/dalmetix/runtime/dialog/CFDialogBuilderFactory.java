/*
 * Maps a dialog type name, compared case-insensitively, to a new builder for the matching dialog
 * class. For example, DATE gives a date picker builder and "text" gives the input dialog builder.
 */
package at.dalmetix.runtime.dialog;

public class CFDialogBuilderFactory {

    private static final String TYPE_TIME = "time";
    private static final String TYPE_DATE = "date";
    private static final String TYPE_INFO = "info";
    private static final String TYPE_TEXT = "text";
    private static final String TYPE_RADIO = "radio";
    private static final String TYPE_CHECK = "check";

    private CFDialogBuilderFactory() {
    }

    public static CFDialog.Builder getDialog(String type) {
        switch (type.toLowerCase()) {
            case TYPE_TIME:
                return new CFTimePickerDialog.Builder();
            case TYPE_DATE:
                return new CFDatePickerDialog.Builder();
            case TYPE_INFO:
                return new CFInfoDialog.Builder();
            case TYPE_TEXT:
                return new CFInputDialog.Builder();
            case TYPE_RADIO:
                return new CFRadioDialog.Builder();
            case TYPE_CHECK:
                return new CFCheckDialog.Builder();
            // Unknown types return null, so callers must check the result before chaining setters.
            // A null type fails at toLowerCase.
            default:
                return null;
        }
    }
}
