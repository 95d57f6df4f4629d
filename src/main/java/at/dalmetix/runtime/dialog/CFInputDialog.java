/*
 * Shows a single text field whose initial text, hint and keyboard type come from the data's "text"
 * object. On the positive button it reports the entered text under "text" with the button's
 * function name. createData, which the base init calls, creates the field. setTypeAndHint then
 * configures it from mData, the same object createData receives.
 */
package at.dalmetix.runtime.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text input dialog with configurable title and buttons
 */
public class CFInputDialog extends CFDialog {

    private static final String INPUT_TYPE_NUMERIC = "numeric";
    private static final String INPUT_TYPE_TEXT = "text";

    private EditText input;

    private CFInputDialog() {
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
                    // Guards against the field not existing, since it is only created in
                    // createData.
                    if (input != null) {
                        appendDataToResult(input.getText().toString(), "text");
                    }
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
        input = new EditText(context);
        try {
            JSONObject jobj = data.getJSONObject("text");
            String defValue = jobj.getString("defaultValue");
            // An empty default leaves the field blank. A missing text object or defaultValue is
            // caught, and the field is still configured and attached.
            if (!defValue.equalsIgnoreCase("")) {
                input.setText(defValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setTypeAndHint(input);
        builder.setView(input);
        return builder;
    }

    private void setTypeAndHint(EditText editText) {
        String hint = "";
        String type = "";
        try {
            JSONObject jobj = mData.getJSONObject("text");
            // If the hint is present but the type is missing, the hint is kept and the type stays
            // empty. A missing hint skips both reads.
            hint = jobj.getString("hint");
            type = jobj.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // "numeric" maps to the phone input class and "text" to the plain text class, both
        // compared ignoring case. Any other value leaves the default input type.
        if (type.equalsIgnoreCase(INPUT_TYPE_NUMERIC)) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (type.equalsIgnoreCase(INPUT_TYPE_TEXT)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
    }

    /**
     * Builder that creates a new CFInputDialog for the shared setters.
     */
    public static class Builder extends CFDialog.Builder {

        @Override
        protected CFDialog getDialogObject() {
            return new CFInputDialog();
        }

        @Override
        protected CFDialog.Builder getBuilderObject() {
            return this;
        }
    }

}
