/*
 * Shows a date picker inside an alert dialog. On the positive button it reports the chosen day as
 * a formatted string under "date", together with the button's function name. mCalendar is the
 * single source of the selection: it starts at today, may move to a default given in the data, and
 * the picker's change listener keeps it in step. init inflates and wires the picker before calling
 * super.init, because the base init calls createData, which updates the picker and attaches it.
 */
package at.dalmetix.runtime.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.DatePicker;

import at.cloudfacesapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Date picker dialog with configurable title and buttons
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CFDatePickerDialog extends CFDialog {

    private Calendar mCalendar;
    private DatePicker picker;

    private CFDatePickerDialog() {
    }

    @Override
    public void init() {
        mCalendar = Calendar.getInstance();

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        picker = (DatePicker) li.inflate(R.layout.date_picker_widget, null);

        // Calendar months are zero-based, like the picker's, so the three fields pass through
        // without adjustment.
        picker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }
        });

        super.init();
    }

    @Override
    protected AlertDialog.Builder createButtons(AlertDialog.Builder builder, JSONObject data) {
        if (hasNegativeButton) {
            builder.setNegativeButton(negativeButtonName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    appendDataToResult(negativeButtonFunction, FUNCTION_LABEL);
                    mCallback.deliverDialogResult(mCallbackId, mResultData);
                }
            });
        }
        if (hasPositiveButton) {
            builder.setPositiveButton(positiveButtonName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The date is appended before the function name. Both go into the same result
                    // object, which is then delivered.
                    appendDataToResult(getSelectedDate(), "date");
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
            JSONObject picker = data.getJSONObject("picker");
            // defaultValue is read as epoch milliseconds, and an empty value leaves the picker on
            // today. A missing picker object or key is caught and printed, and the picker is still
            // attached below.
            String date = picker.getString("defaultValue");
            if (!TextUtils.isEmpty(date)) {
                mCalendar.setTimeInMillis(Long.valueOf(date));

                int year = mCalendar.get(Calendar.YEAR);
                int month = mCalendar.get(Calendar.MONTH);
                int day = mCalendar.get(Calendar.DAY_OF_MONTH);
                // The calendar already holds the default, so the picker is moved to the same day
                // to keep the display and the reported date in step.
                this.picker.updateDate(year, month, day);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the try block the local JSON object is out of scope, so picker here is the
        // inflated widget field.
        builder.setView(picker);
        return builder;
    }

    private String getSelectedDate() {
        // Produces a four-digit year, a two-digit month and a two-digit day joined by hyphens,
        // with the month shown one-based. The time of day is ignored.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(mCalendar.getTime());
    }

    public static class Builder extends CFDialog.Builder {

        @Override
        protected CFDialog getDialogObject() {
            return new CFDatePickerDialog();
        }

        @Override
        protected CFDialog.Builder getBuilderObject() {
            return this;
        }
    }

}
