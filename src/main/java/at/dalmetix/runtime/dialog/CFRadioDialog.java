/*
 * Shows a single-choice list built from the "radio" array of the dialog data, entries shaped like
 * the check dialog's ({label, id, selected}). On the positive button it reports the chosen entry's
 * label and id under "radio", together with the button's function name.
 */
package at.dalmetix.runtime.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Radio button dialog with configurable title and buttons
 */
public class CFRadioDialog extends CFDialog {

    /**
     * Labels in array order; mIdContainer holds the matching ids at the same indexes.
     */
    private ArrayList<String> radioItems;
    private ArrayList<Integer> mIdContainer;
    /**
     * Index of the chosen entry, -1 while none is chosen, which also shows the list with nothing
     * checked.
     */
    private int mSelectedIndex = -1;

    private CFRadioDialog() {
    }

    @Override
    public void init() {
        // Fresh lists for this dialog; createData appends to them.
        radioItems = new ArrayList<>();
        mIdContainer = new ArrayList<>();
        super.init();
    }

    @Override
    protected AlertDialog.Builder createButtons(AlertDialog.Builder builder, JSONObject data) {
        if (hasNegativeButton) {
            builder.setNegativeButton(negativeButtonName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Reports only the function name; no selection is included.
                    appendDataToResult(negativeButtonFunction, FUNCTION_LABEL);
                    mCallback.deliverDialogResult(mCallbackId, mResultData);
                }
            });
        }
        if (hasPositiveButton) {
            builder.setPositiveButton(positiveButtonName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // With entries A (id 3) and B (id 7) and B chosen, index 1 yields radio
                    // {label: B, id: 7}; with nothing chosen only the function name is reported.
                    if (mSelectedIndex >= 0) {
                        try {
                            JSONObject radio = new JSONObject();
                            radio.put("label", radioItems.get(mSelectedIndex));
                            radio.put("id", mIdContainer.get(mSelectedIndex));
                            mResultData.put("radio", radio);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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
        try {
            // A missing radio array, or an entry lacking label or id, throws here, is logged and
            // skips setSingleChoiceItems, so no list is shown.
            JSONArray jsonArray = data.getJSONArray("radio");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobj = jsonArray.getJSONObject(i);
                radioItems.add(jobj.getString("label"));
                mIdContainer.add(jobj.getInt("id"));
                // optString gives an empty string when selected is absent and "true" for a boolean
                // true, so both forms work; if several entries are marked, the last wins.
                if (jobj.optString("selected").equalsIgnoreCase("true")) {
                    mSelectedIndex = i;
                }
            }
            builder.setSingleChoiceItems(radioItems.toArray(new String[radioItems.size()]), mSelectedIndex,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which indexes radioItems and mIdContainer alike.
                            mSelectedIndex = which;
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return builder;
    }

    /**
     * Hands CFDialog.Builder a new radio dialog to configure.
     */
    public static class Builder extends CFDialog.Builder {

        @Override
        protected CFDialog getDialogObject() {
            return new CFRadioDialog();
        }

        @Override
        protected CFDialog.Builder getBuilderObject() {
            return this;
        }
    }
}
