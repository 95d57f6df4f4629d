/*
 * Shows a time picker inside an alert dialog. On the positive button it reports the chosen time as
 * "HH:mm" under "time", together with the button's function name. Like the date picker, it takes
 * a default from the data as epoch milliseconds under "picker"/"defaultValue".
 */
package at.dalmetix.runtime.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Time picker dialog with configurable title and buttons
 */
public class CFTimePickerDialog extends CFDialog {

    /**
     * Starts at the current time and holds the time reported on the positive button; the picker's
     * listener keeps it in step.
     */
    private Calendar mCalendar;
    private TimePicker picker;

    private CFTimePickerDialog() {
    }

    @Override
    public void init() {
        mCalendar = Calendar.getInstance();
        picker = new TimePicker(context);
        // 24-hour mode matches the HH:mm result format.
        picker.setIs24HourView(true);
        picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Only hour and minute change; the date and seconds stay as set by the default
                // value or the creation time.
                mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mCalendar.set(Calendar.MINUTE, minute);
            }
        });
        super.init();
    }

    @Override
    protected AlertDialog.Builder createButtons(AlertDialog.Builder builder, JSONObject data) {
        if (hasNegativeButton) {
            builder.setNegativeButton(negativeButtonName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Reports only the function name, no time.
                    appendDataToResult(negativeButtonFunction, FUNCTION_LABEL);
                    mCallback.deliverDialogResult(mCallbackId, mResultData);
                }
            });
        }
        if (hasPositiveButton) {
            builder.setPositiveButton(positiveButtonName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Formats in the device time zone, as Calendar uses: 9:05 in the picker gives
                    // 09:05.
                    appendDataToResult(new SimpleDateFormat("HH:mm").format(mCalendar.getTime()), "time");
                    appendDataToResult(positiveButtonFunction, FUNCTION_LABEL);
                    mCallback.deliverDialogResult(mCallbackId, mResultData);
                }
            });
        }
        if (hasNeutralButton) {
            builder.setNeutralButton(neutralButtonName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    appendDataToResult(neutralButtonFunction, FUNCTION_LABEL);
                    mCallback.deliverDialogResult(mCallbackId, mResultData);
                }
            });
        }
        return builder;
    }

    @Override
    protected AlertDialog.Builder createData(AlertDialog.Builder builder, JSONObject data) {
        try {
            // A missing picker object or defaultValue throws JSONException, which is logged, and
            // the current time stays; an empty value also keeps it. A value of 3600000 is epoch
            // milliseconds for 01:00 UTC, shown in the device's time zone.
            String time = data.getJSONObject("picker").getString("defaultValue");
            if (!TextUtils.isEmpty(time)) {
                mCalendar.setTimeInMillis(Long.valueOf(time));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // the picker's listener writes into mCalendar, so both fields are read before either is set
        int minute = mCalendar.get(Calendar.MINUTE);
        picker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(minute);
        // The picker itself becomes the dialog's content.
        builder.setView(picker);
        return builder;
    }

    public static class Builder extends CFDialog.Builder {

        /**
         * Hands CFDialog.Builder a new time picker dialog to configure.
         */
        @Override
        protected CFDialog getDialogObject() {
            return new CFTimePickerDialog();
        }

        @Override
        protected CFDialog.Builder getBuilderObject() {
            return this;
        }
    }
}
