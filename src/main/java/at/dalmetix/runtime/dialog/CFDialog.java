/*
 * Provides the shared life cycle for alert dialogs configured from JSON. A fluent Builder copies
 * the title, callback id, data and actions strings, context and callback into a fresh dialog, and
 * build runs init. init parses both strings, reads up to three buttons from the actions and sets
 * the title. It then asks the subclass to fill the content with createData and to attach buttons
 * with createButtons, in that order. Button handlers add entries to mResultData through
 * appendDataToResult and pass it to the ResultCallback with the callback id, and show displays the
 * built dialog.
 */
package at.dalmetix.runtime.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import at.dalmetix.runtime.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for dialogs configured from JSON data and actions, with a title and up to three buttons
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class CFDialog {

    /**
     * Result key under which every button handler stores its function name.
     */
    protected static final String FUNCTION_LABEL = "function";

    protected Context context;
    protected boolean hasPositiveButton, hasNegativeButton, hasNeutralButton;
    protected String positiveButtonName, negativeButtonName, neutralButtonName;
    protected String positiveButtonFunction, negativeButtonFunction, neutralButtonFunction;
    protected JSONObject mData, mActions, mResultData;
    protected AlertDialog.Builder mBuilder;
    protected String mTitle;
    protected int mCallbackId;
    protected ResultCallback mCallback;
    protected String dataAsString, actionsAsString;


    public void init() {
        try {
            // Both strings are parsed as JSON objects. A parse error is printed, and no dialog is
            // built.
            mData = new JSONObject(dataAsString);
            mActions = new JSONObject(actionsAsString);
            mResultData = new JSONObject();
            mBuilder = new AlertDialog.Builder(context);
            getRequestedButtons();

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        if (!TextUtils.isEmpty(mTitle)) {
            mBuilder.setTitle(mTitle);
        }

        // Both hooks work on subclass fields, so subclasses set those fields up before calling
        // super.init.
        mBuilder = createData(mBuilder, mData);
        mBuilder = createButtons(mBuilder, mActions);
    }

    protected void getRequestedButtons() {
        if (mActions != null && !mActions.toString().equals("")) {
            try {
                // A button counts only when its object exists and both its label and function are
                // non-empty. For example, a positive entry with label OK and an empty function
                // stays hidden. A missing label or function key throws; the error is logged, and
                // the remaining button kinds are skipped.
                if (mActions.optJSONObject("positive") != null) {
                    JSONObject btn = mActions.getJSONObject("positive");
                    positiveButtonName = btn.getString("label");
                    positiveButtonFunction = btn.getString("function");
                    hasPositiveButton = !TextUtils.isEmpty(positiveButtonFunction) && !TextUtils.isEmpty(positiveButtonName);
                }
                if (mActions.optJSONObject("negative") != null) {
                    JSONObject btn = mActions.getJSONObject("negative");
                    negativeButtonName = btn.getString("label");
                    negativeButtonFunction = btn.getString("function");
                    hasNegativeButton = !TextUtils.isEmpty(negativeButtonFunction) && !TextUtils.isEmpty(negativeButtonName);
                }
                if (mActions.optJSONObject("neutral") != null) {
                    JSONObject btn = mActions.getJSONObject("neutral");
                    neutralButtonName = btn.getString("label");
                    neutralButtonFunction = btn.getString("function");
                    hasNeutralButton = !TextUtils.isEmpty(neutralButtonFunction) && !TextUtils.isEmpty(neutralButtonName);
                }
            } catch (Exception e) {
                Log.e(getClass().getName(), e.toString());
            }
        }
    }

    /**
     * Arguments are value first, key second. The object returned by JSONUtils.StringToObject
     * replaces mResultData.
     */
    protected void appendDataToResult(String content, String key) {
        mResultData = JSONUtils.StringToObject(mResultData, key, content);
    }

    /**
     * fills the dialog with its concrete content
     */
    protected abstract AlertDialog.Builder createData(AlertDialog.Builder builder, JSONObject data);

    protected abstract AlertDialog.Builder createButtons(AlertDialog.Builder builder, JSONObject data);

    public void show() {
        if (mBuilder != null) mBuilder.show();
    }

    public interface ResultCallback {
        void deliverDialogResult(int id, JSONObject object);
    }


    /**
     * Generic fluent builder. The constructor calls the subclass hooks to get the dialog being
     * configured and the builder each setter returns, so every setter returns the concrete builder
     * type. Setters only store values; nothing is parsed until build calls init.
     */
    public static abstract class Builder<T extends CFDialog, B extends Builder<T, B>> {

        protected T dialogObject;
        protected B builderObject;

        protected abstract T getDialogObject();

        protected abstract B getBuilderObject();

        public Builder() {
            this.dialogObject = getDialogObject();
            this.builderObject = getBuilderObject();
        }

        public B title(String value) {
            dialogObject.mTitle = value;
            return this.builderObject;
        }

        public B callbackId(int callbackId) {
            dialogObject.mCallbackId = callbackId;
            return this.builderObject;
        }

        public B actions(String value) {
            dialogObject.actionsAsString = value;
            return this.builderObject;
        }

        public B data(String value) {
            dialogObject.dataAsString = value;
            return this.builderObject;
        }

        public B context(Context context) {
            dialogObject.context = context;
            return this.builderObject;
        }

        public B callback(ResultCallback callback) {
            dialogObject.mCallback = callback;
            return this.builderObject;
        }

        public T build() {
            dialogObject.init();
            return dialogObject;
        }
    }
}
