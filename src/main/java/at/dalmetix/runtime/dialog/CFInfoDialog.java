/*
 * Shows a plain message taken from the "label" of the data's "info" object. Up to three buttons
 * each report only their function name to the callback. The dialog keeps no state of its own, so
 * the base init alone prepares it.
 */
package at.dalmetix.runtime.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Info dialog with configurable title, message and buttons
 */
public class CFInfoDialog extends CFDialog {

    private CFInfoDialog() {
    }

    @Override
    protected AlertDialog.Builder createButtons(AlertDialog.Builder builder, JSONObject data) {
        // Every handler appends its function under the shared key and delivers the same
        // mResultData object with the dialog's callback id.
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
            // A missing info object or label is caught and printed. The dialog then has no message
            // but can still be built.
            JSONObject jobj = data.getJSONObject("info");
            builder.setMessage(jobj.getString("label"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return builder;
    }

    /**
     * Builder that creates a new CFInfoDialog for the shared setters.
     */
    public static class Builder extends CFDialog.Builder {

        @Override
        protected CFDialog getDialogObject() {
            return new CFInfoDialog();
        }

        @Override
        protected CFDialog.Builder getBuilderObject() {
            return this;
        }
    }
}
