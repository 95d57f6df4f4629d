/*
 * Shows a multi-choice list built from the "check" array of the dialog data. On the positive
 * button it reports every entry's label, id and final checked state through the callback. Three
 * parallel lists share one index: createData fills labels, ids and checked flags together, the
 * list listener updates the flags as the user taps, and the positive handler reads all three at
 * the same index. init creates the lists before super.init because the base init calls createData,
 * which fills them.
 */
package at.dalmetix.runtime.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkbox dialog with configurable title and buttons
 */
public class CFCheckDialog extends CFDialog {

    /**
     * Checked flags by item index. Each starts from its entry's "selected" value and is rewritten
     * by the multi-choice listener.
     */
    private ArrayList<Boolean> checkCheckedItems;
    private ArrayList<String> checkItems;
    private ArrayList<Integer> mIdContainer;

    private CFCheckDialog() {
    }

    @Override
    public void init() {
        checkCheckedItems = new ArrayList<>();
        checkItems = new ArrayList<>();
        mIdContainer = new ArrayList<>();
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
                    // With no items, nothing is added under "check", so the result carries only
                    // the function name.
                    if (checkItems.size() > 0 && checkCheckedItems.size() > 0) {
                        try {
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < checkCheckedItems.size(); i++) {
                                JSONObject check = new JSONObject();
                                Log.e("me", "cycle count: " + i);
                                Log.e("me", "checkCheckedItems = " + checkCheckedItems.size());
                                // One object per item, in input order. For example, an entry
                                // labelled A with id 3 that the user ticked becomes selected true,
                                // label A, id 3.
                                check.put("selected", checkCheckedItems.get(i));
                                check.put("label", checkItems.get(i));
                                check.put("id", mIdContainer.get(i));
                                jsonArray.put(i, check);
                            }
                            mResultData.put("check", jsonArray);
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
            JSONArray jsonArray = data.getJSONArray("check");
            JSONObject jobj;
            for (int i = 0; i < jsonArray.length(); i++) {
                jobj = jsonArray.getJSONObject(i);
                checkItems.add(i, jobj.getString("label"));
                mIdContainer.add(i, jobj.getInt("id"));
                // "selected" is read as a string, so only a value equal to true, ignoring case,
                // counts as checked. Anything else, including false, is unchecked. A missing
                // label, id or selected key throws, which ends the loop at that entry and also
                // skips setMultiChoiceItems below.
                if (jobj.getString("selected").equalsIgnoreCase("true")) {
                    checkCheckedItems.add(i, true);
                } else {
                    checkCheckedItems.add(i, false);
                }
            }

            // The dialog API takes plain arrays, so the lists are copied. The primitive array sets
            // only the initial state; later taps reach checkCheckedItems through the listener.
            String[] array = checkItems.toArray(new String[checkItems.size()]);
            boolean[] checkedItems = new boolean[checkCheckedItems.size()];
            for (int i = 0; i < checkCheckedItems.size(); i++) {
                checkedItems[i] = checkCheckedItems.get(i);
            }

            builder.setMultiChoiceItems(array, checkedItems,
                    new DialogInterface.OnMultiChoiceClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            checkCheckedItems.set(which, isChecked);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return builder;
    }

    /**
     * Builder that creates a fresh CFCheckDialog for the shared fluent setters.
     */
    public static class Builder extends CFDialog.Builder {

        @Override
        protected CFDialog getDialogObject() {
            return new CFCheckDialog();
        }

        @Override
        protected CFDialog.Builder getBuilderObject() {
            return this;
        }
    }
}
