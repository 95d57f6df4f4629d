/*
 * Lets the user choose the web app URL to open: typed into a text field, picked from a recent-URL
 * screen, or read from a QR code. Picking from history or scanning only fills the field. Pressing
 * OK moves the URL to the front of the stored recent list, returns it as the activity's result
 * data and finishes. The same screen holds the debug-log settings. initView loads the switches
 * from the "SavedData" preferences into public static flags that other screens read, and each
 * toggle writes its value back. A four-button bar marks one choice in static flags, and a dialog
 * lists WebViewFragment.debugLog entries filtered by those flags.
 */
package at.dalmetix.gui.appdownload;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import at.dalmetix.gui.base.BaseActivity;
import at.dalmetix.gui.navigation.NavigationActivity;
import at.dalmetix.gui.webview.WebViewFragment;
import at.cloudfacesapp.R;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

/**
 * Activity to provide user feedback to enter the app url, to choose from
 * a list of recent urls, or to scan for a valid QR-code.
 */
@EActivity(R.layout.activity_download )
@OptionsMenu(R.menu.menu_download)
public class DownloadAppActivity extends BaseActivity {

    private final static int REQUEST_CODE_SELECT_HISTORY = 1;
    private final static int REQUEST_CODE_SCAN_URL = 2;

    @ViewById(R.id.toolbar)
    Toolbar mToolbar;

    @ViewById(R.id.txt_version)
    TextView mTxtVersion;

    /**
     * Holds the URL that OK submits; it is filled with the newest recent entry, a chosen history
     * entry or a scanned code.
     */
    @ViewById(R.id.txt_url)
    TextView mTxtUri;

    /**
     * Reads and writes the stored list of recent URLs; index 0 is the newest, because onOkClicked
     * inserts there.
     */
    @Bean
    RecentListHelper mRecentListHelper;

    // Savedata for App
    public static String saveUrlLinkToApp;

    // Button Bar
    public static boolean isButtonBottomLeftMenuClicked;
    /**
     * Together with the flag above, these mark the selected bar button: each click sets its own
     * flag true and the other three false. All four start out false by Java default.
     */
    public static boolean isButtonBottomRightMenuClicked;
    public static boolean isButtonTopLeftMenu;
    public static boolean isButtonTopRightMenu;

    // Phone State Permission
    private final int REQUEST_PERMISSION_PHONE_STATE = 1;

    // Switch Debug Levels
    public static boolean showSwitchDebug = true;
    /**
     * Together with showSwitchDebug above, these flags decide which log levels createListWithData
     * shows. They start true, and initView overwrites them from preferences, falling back to true
     * when a key is absent.
     */
    public static boolean showSwitchError = true;
    public static boolean showSwitchInformation = true;
    public static boolean showSwitchWarnings = true;
    /**
     * Private preferences file holding the overlay flag and the four level switches; each key is
     * spelled like its field.
     */
    private String sharedPreferencesSavedDataForDebuggerName = "SavedData";
    /**
     * Created in initView and shared by every switch listener; commit writes synchronously, so
     * each toggle is stored before its listener returns.
     */
    private SharedPreferences.Editor editor;
    /**
     * Loaded from preferences in initView to give the overlay switch its starting state; the
     * switch's listener writes NavigationActivity.enableDebugOverlay and the preference.
     */
    public static boolean enableDebugOverlay = true;

    /**
     * When true as initView runs, the screen submits the newest recent URL at once, then clears
     * the flag so this happens a single time.
     */
    public static boolean isReloadAppClicked;

    @AfterViews
    void initView() {

        // The editor and the reads use the same file name, so what the listeners write is what the
        // next initView loads.
        editor = getSharedPreferences(sharedPreferencesSavedDataForDebuggerName, MODE_PRIVATE).edit();
        SharedPreferences prefs = getSharedPreferences(sharedPreferencesSavedDataForDebuggerName, MODE_PRIVATE);
        // Preferences are read before any switch is set, because the setChecked calls further down
        // take their state from these fields.
        enableDebugOverlay = prefs.getBoolean("enableDebugOverlay", true);
        showSwitchDebug = prefs.getBoolean("showSwitchDebug", true);
        showSwitchError = prefs.getBoolean("showSwitchError", true);
        showSwitchInformation = prefs.getBoolean("showSwitchInformation", true);
        showSwitchWarnings = prefs.getBoolean("showSwitchWarnings", true);

        // Switch EnableDebuggerOverlay
        switchEnableDebugOverlay = (Switch) findViewById(R.id.switchEnableDebugOverlay);
        // Attached before setChecked below; setChecked fires the listener only when it changes the
        // switch state, and then the same value is stored again.
        switchEnableDebugOverlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    NavigationActivity.enableDebugOverlay = true;
                    editor.putBoolean("enableDebugOverlay" , true);
                    editor.commit();
                } else {
                    NavigationActivity.enableDebugOverlay = false;
                    editor.putBoolean("enableDebugOverlay" , false);
                    editor.commit();
                }
            }
        });

        if (enableDebugOverlay) {
            switchEnableDebugOverlay.setChecked(true);
        } else {
            switchEnableDebugOverlay.setChecked(false);
        }

        // Switches Debuglevel
        switchDebug = (Switch) findViewById(R.id.switchDebug);
        // The level switches are looked up here, but their listeners are attached after the button
        // bar, still before their starting state is set.
        switchError = (Switch) findViewById(R.id.switchError);
        switchInformation = (Switch) findViewById(R.id.switchInformation);
        switchWarnings = (Switch) findViewById(R.id.switchWarnings);

        // Button ButtonBar
        buttonBottomLeftMenu = (Button) findViewById(R.id.bottomLeftButton);
        // Each bar listener reads the other button fields at click time, after all four have been
        // looked up below. So referring to buttons assigned later in initView works.
        buttonBottomLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tints this button with the shared highlight colour; SRC_ATOP paints only over
                // the background's opaque pixels, keeping its shape. The other three filters are
                // cleared, so one button looks selected.
                buttonBottomLeftMenu.getBackground().setColorFilter(0xe0f47521, PorterDuff.Mode.SRC_ATOP);
                buttonBottomRightMenu.getBackground().clearColorFilter();
                buttonTopLeftMenu.getBackground().clearColorFilter();
                buttonTopRightMenu.getBackground().clearColorFilter();

                // Exactly one flag ends true; e.g. after clicking bottom-left and then top-right,
                // only isButtonTopRightMenu is true.
                isButtonBottomLeftMenuClicked = true;
                isButtonBottomRightMenuClicked = false;
                isButtonTopLeftMenu = false;
                isButtonTopRightMenu = false;
            }
        });

        buttonBottomRightMenu = (Button) findViewById(R.id.bottomRightButton);
        // Same pattern as bottom-left, selecting bottom-right.
        buttonBottomRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonBottomLeftMenu.getBackground().clearColorFilter();
                buttonBottomRightMenu.getBackground().setColorFilter(0xe0f47521, PorterDuff.Mode.SRC_ATOP);
                buttonTopLeftMenu.getBackground().clearColorFilter();
                buttonTopRightMenu.getBackground().clearColorFilter();

                isButtonBottomLeftMenuClicked = false;
                isButtonBottomRightMenuClicked = true;
                isButtonTopLeftMenu = false;
                isButtonTopRightMenu = false;
            }
        });

        buttonTopLeftMenu = (Button) findViewById(R.id.topLeftButton);
        // Same pattern, selecting top-left.
        buttonTopLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonBottomLeftMenu.getBackground().clearColorFilter();
                buttonBottomRightMenu.getBackground().clearColorFilter();
                buttonTopLeftMenu.getBackground().setColorFilter(0xe0f47521, PorterDuff.Mode.SRC_ATOP);
                buttonTopRightMenu.getBackground().clearColorFilter();

                isButtonBottomLeftMenuClicked = false;
                isButtonBottomRightMenuClicked = false;
                isButtonTopLeftMenu = true;
                isButtonTopRightMenu = false;
            }
        });

        buttonTopRightMenu = (Button) findViewById(R.id.topRightButton);
        // Same pattern, selecting top-right.
        buttonTopRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonBottomLeftMenu.getBackground().clearColorFilter();
                buttonBottomRightMenu.getBackground().clearColorFilter();
                buttonTopLeftMenu.getBackground().clearColorFilter();
                buttonTopRightMenu.getBackground().setColorFilter(0xe0f47521, PorterDuff.Mode.SRC_ATOP);

                isButtonBottomLeftMenuClicked = false;
                isButtonBottomRightMenuClicked = false;
                isButtonTopLeftMenu = false;
                isButtonTopRightMenu = true;
            }
        });

        // Switch Debug
        switchDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Each level listener stores the new state and updates its static flag, so the change
            // takes effect the next time createListWithData builds the list. This one governs
            // level 5 entries.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("showSwitchDebug", true);
                    editor.commit();
                    showSwitchDebug = true;
                } else {
                    editor.putBoolean("showSwitchDebug", false);
                    editor.commit();
                    showSwitchDebug = false;
                }
            }
        });

        // Switch Error
        switchError.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Governs level 2 entries in createListWithData.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("showSwitchError", true);
                    editor.commit();
                    showSwitchError = true;
                } else {
                    editor.putBoolean("showSwitchError", false);
                    editor.commit();
                    showSwitchError = false;
                }
            }
        });

        // Switch Information
        switchInformation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Governs level 4 entries in createListWithData.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("showSwitchInformation", true);
                    editor.commit();
                    showSwitchInformation = true;
                } else {
                    editor.putBoolean("showSwitchInformation", false);
                    editor.commit();
                    showSwitchInformation = false;
                }
            }
        });

        // Switch Warning
        switchWarnings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Governs level 3 entries in createListWithData.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("showSwitchWarnings", true);
                    editor.commit();
                    showSwitchWarnings = true;
                } else {
                    editor.putBoolean("showSwitchWarnings", false);
                    editor.commit();
                    showSwitchWarnings = false;
                }
            }
        });

        // Set Switches Debug
        if (showSwitchDebug) {
            // The starting state comes from the loaded preference; the listener is already
            // attached, so a change here stores the same value again.
            switchDebug.setChecked(true);
        } else {
            switchDebug.setChecked(false);
        }

        // Set Switches Error
        if (showSwitchError) {
            switchError.setChecked(true);
        } else {
            switchError.setChecked(false);
        }

        // Set Switches Information
        if (showSwitchInformation) {
            switchInformation.setChecked(true);
        } else {
            switchInformation.setChecked(false);
        }

        // Set Switches Warnings
        if (showSwitchWarnings) {
            switchWarnings.setChecked(true);
        } else {
            switchWarnings.setChecked(false);
        }

        // Output to get infos about the switches and values
        System.out.println(enableDebugOverlay + "__________________________________________________________________");
        System.out.println(showSwitchDebug);
        System.out.println(showSwitchError);
        System.out.println(showSwitchInformation);
        System.out.println(showSwitchWarnings);


        // Makes the injected toolbar the action bar, where the options menu holding the
        // recent-list item is shown.
        setSupportActionBar(mToolbar);

        try {
            // Shows the installed versionName; if the package lookup throws, the label is hidden
            // instead of left blank.
            mTxtVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
             mTxtVersion.setVisibility(View.GONE);
        }

        // Prefills the field with the newest URL; a null or empty list leaves the field as the
        // layout set it.
        List<String> recent = mRecentListHelper.getRecentList();
        if (recent != null && recent.size() > 0) {
            mTxtUri.setText(recent.get(0));
        }


        // if clicked on reload App
        if (isReloadAppClicked) {
            // performClick runs the OK button's click handler. With a non-empty field it saves the
            // URL, sets the result and finishes; with an empty field nothing happens and the
            // screen stays.
            Button okButton = (Button) findViewById(R.id.btn_ok);
            okButton.performClick();
            // Cleared afterwards, because finish does not stop this method, and a later visit must
            // not submit again.
            isReloadAppClicked = false;
        }
    }

    /**
     * True only when CAMERA is granted at the time of the call; onScanClicked checks this before
     * opening the scanner.
     */
    public boolean checkPermissionForCamera(){
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionForCamera(){

        // When the system asks for a rationale (the user denied before), only a toast appears and
        // no request is made. Otherwise the system dialog is requested with code 1337, which
        // onRequestPermissionsResult has no case for.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            Toast.makeText(getApplicationContext(),"Camera permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA}, 1337);
        }

    }

    @Click(R.id.btn_ok)
    void onOkClicked() {

        // start web app
        if (!TextUtils.isEmpty(mTxtUri.getText())) {
            // Keeps the confirmed URL in a static field that other code can read after this
            // activity has finished.
            saveUrlLinkToApp = mTxtUri.getText().toString();


            List<String> recent = mRecentListHelper.getRecentList();
            String newUri = mTxtUri.getText().toString();

            // Removing an existing copy first keeps each URL once; e.g. with [a, b, c] and b
            // submitted, the list becomes [a, c] and then [b, a, c].
            if (recent.contains(newUri)) {
                recent.remove(newUri);
            }

            recent.add(0, newUri);

            // Writes the reordered list back through the helper; no entries are dropped here.
            mRecentListHelper.setRecentList(recent);

            // Uri.parse accepts any string, so the typed text is returned as the result data just
            // as entered.
            Uri webAppUri = Uri.parse(mTxtUri.getText().toString());

            // Set result and finish
            Intent resultIntent = new Intent();
            resultIntent.setData(webAppUri);

            // The caller reads the URL from the result Intent's data; this activity sets RESULT_OK
            // only on this path, when the field had text.
            setResult(Activity.RESULT_OK, resultIntent);

            finish();
        }
    }

    @OptionsItem(R.id.action_recent)
    void onSelectClicked() {
        // The generated RecentListActivity_ starter opens the history screen; its pick comes back
        // in onSelectResult.
        RecentListActivity_.intent(this).startForResult(REQUEST_CODE_SELECT_HISTORY);
    }

    /**
     * Requests READ_PHONE_STATE. When the system asks for a rationale, a dialog is shown first;
     * otherwise the request goes straight out; if already granted, only a toast appears.
     */
    private void showPhoneStatePermission() {
        // code to check if we have phone_state permission
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                showExplanation("Permission Needed", "Rationale", Manifest.permission.READ_PHONE_STATE, REQUEST_PERMISSION_PHONE_STATE);
            } else {
                requestPermission(Manifest.permission.READ_PHONE_STATE, REQUEST_PERMISSION_PHONE_STATE);
            }
        } else {
            Toast.makeText(this, "Permission (already) Granted!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only REQUEST_PERMISSION_PHONE_STATE has a case; other codes, such as the camera's 1337,
        // match nothing and no toast appears.
        switch (requestCode) {
            case REQUEST_PERMISSION_PHONE_STATE:
                // An empty grantResults array, as when the request is interrupted, counts as
                // denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * Asks the user before requesting: only the positive button sends the request, and dismissing
     * the dialog sends none.
     */
    private void showExplanation(String title,
                                 String message,
                                 final String permission,
                                 final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermission(permission, permissionRequestCode);
                    }
                });
        builder.create().show();
    }

    /**
     * Wraps a single permission; the system reports the outcome to onRequestPermissionsResult
     * under the same code.
     */
    private void requestPermission(String permissionName, int permissionRequestCode) {
        ActivityCompat.requestPermissions(this,
                new String[]{permissionName}, permissionRequestCode);
    }


    @Click(R.id.btn_scan)
    void onScanClicked() {

        // Without camera permission the scanner does not start; after granting, the user has to
        // press Scan again.
        if(!checkPermissionForCamera()) {
            requestPermissionForCamera();
        } else {

            // Explicit intent to the embedded CaptureActivity: QR mode restricts decoding to QR
            // codes, and SAVE_HISTORY false keeps the scan out of the scanner's history.
            Intent intent = new Intent(Intents.Scan.ACTION, null, this, CaptureActivity.class);
            intent.putExtra(Intents.Scan.MODE, Intents.Scan.QR_CODE_MODE);
            intent.putExtra(Intents.Scan.SAVE_HISTORY, false);

            // The decoded text returns through onScanResult.
            startActivityForResult(intent, REQUEST_CODE_SCAN_URL);
        }

    }

    @OnActivityResult(REQUEST_CODE_SELECT_HISTORY)
    void onSelectResult(int resultCode, Intent data) {
        // A cancelled pick leaves the field unchanged; a chosen URL only fills the field, and the
        // user still presses OK to submit it.
        if (resultCode == Activity.RESULT_OK) {
            Uri selected = data.getData();
            if (selected != null) {
                mTxtUri.setText(selected.toString());
            }
        }
    }

    @OnActivityResult(REQUEST_CODE_SCAN_URL)
    void onScanResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The scanner returns the decoded text in the RESULT extra; Uri.parse keeps the
            // original string, so the field receives the scanned text as is.
            Uri scanResult = Uri.parse(data.getStringExtra(Intents.Scan.RESULT));

            if (scanResult != null) {
                mTxtUri.setText(scanResult.toString());
            }
        }
    }


    // Debug Log Dialog
    public static boolean isShowTimesClicked = true;

    // Debug Log Switches
    Switch switchDebug, switchError, switchInformation, switchWarnings, switchEnableDebugOverlay;

    // Debug Log Buttons
    Button closeLog;
    /**
     * These dialog buttons are looked up again each time viewLogButtonClicked builds a new dialog.
     */
    Button clearLog;
    Button showTimes;

    // Button Bar Buttons
    Button buttonTopLeftMenu;
    /**
     * Looked up in initView; every bar listener uses all four to clear the other highlights.
     */
    Button buttonTopRightMenu;
    Button buttonBottomLeftMenu;
    Button buttonBottomRightMenu;


    /**
     * Opens a full-screen dialog listing the debug log, building the rows before show so the list
     * is complete when it appears. isShowTimesClicked is static, so the times choice persists
     * across openings and activity instances.
     */
    @Click(R.id.bu_viewLog)
    void viewLogButtonClicked() {

        // Set up the dialog.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Light_NoActionBar);

        // Set content of the dialog
        dialog.setContentView(R.layout.debug_log_dialog);

        // LinearLayout inside a ScrollView that holds the TextViews
        final LinearLayout scrollview = (LinearLayout) dialog.findViewById(R.id.linearLayoutInScrollView);

        // Parameters: LinearLayout where to put the Data, Boolean to determine if you must show the times.
        createListWithData(scrollview, isShowTimesClicked);

        // Dialog is shown when all TextViews and everything is finished with adding.
        dialog.show();

        // Close Button
        closeLog = (Button) dialog.findViewById(R.id.closedialog);
        // Close only dismisses; the entries stay in WebViewFragment.debugLog for the next opening.
        closeLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                System.out.println("Dissmising Log");
            }
        });

        // Clear Button to delete all Data from the internal List
        clearLog = (Button) dialog.findViewById(R.id.clearlog);
        clearLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete Data from List
                WebViewFragment.debugLog.clear();
                // The shared list was emptied just before, so every later opening shows no entries
                // until new ones are logged.
                dialog.dismiss();
                scrollview.removeAllViews();

                // Reset Menu Debug Levels Numbers
                NavigationActivity.integerErrorsNumberMenu = 0;
                // Both menu counters are zeroed and "Clearing Log" is printed; the warnings label
                // is refreshed below.
                NavigationActivity.integerWarningsNumberMenu = 0;
                System.out.println("Clearing Log");
                // The label is null until NavigationActivity has created it, so the text is
                // updated only when it exists.
                if (NavigationActivity.textWarningsNumberMenu != null) {
                    NavigationActivity.textWarningsNumberMenu.setText(NavigationActivity.integerWarningsNumberMenu + "");
                }
            }
        });

        showTimes = (Button) dialog.findViewById(R.id.showtimes);
        showTimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("ShowTimes");
                // Rows are removed first because createListWithData appends; without this each
                // toggle would add a second copy of the list.
                scrollview.removeAllViews();

                // The label names the next action: after times are hidden it reads ShowTimes,
                // after they are shown HideTimes.
                if (isShowTimesClicked) {
                    isShowTimesClicked = false;
                    showTimes.setText("ShowTimes");
                } else {
                    isShowTimesClicked = true;
                    showTimes.setText("HideTimes");
                }

                // Rebuilds the rows with the new setting, using the level switches as they
                // currently stand.
                createListWithData(scrollview, isShowTimesClicked);
            }
        });
    }

    /**
     * Creates the list with all data from internal list
     * @param scrollview
     *      Layout, where the data should shown
     * @param showTimes
     *      if you want to see the times with the debug statements of the WebView
     */
    private void createListWithData(LinearLayout scrollview, boolean showTimes) {

            // Both branches apply the same filter and differ only in using toString (with times)
            // or toStringWithoutTimes. Level 5 follows showSwitchDebug, 4 showSwitchInformation, 3
            // showSwitchWarnings and 2 showSwitchError. E.g. levels [5, 2, 1] with only the debug
            // switch off give the level 2 and level 1 rows, in log order.
            if (showTimes) {
                // Creating Data with showing the times in the list
                for (int i = 0; i < WebViewFragment.debugLog.size(); i++) {
                    // Prints the four flags for every entry; this output does not affect which
                    // rows are added.
                    System.out.println(showSwitchDebug);
                    System.out.println(showSwitchInformation);
                    System.out.println(showSwitchWarnings);
                    System.out.println(showSwitchError);

                    // Adding Data from List to TextViews according to Switches in the Dialog
                    if (WebViewFragment.debugLog.get(i).getDebugLevel() == 5) {
                        if (showSwitchDebug) {
                            TextView t1 = new TextView(this);
                            // The entry text goes through Html.fromHtml, so markup in it is shown
                            // as styled text, not as tags.
                            t1.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toString()));
                            scrollview.addView(t1);
                        }
                    } else if (WebViewFragment.debugLog.get(i).getDebugLevel() == 4) {
                        if (showSwitchInformation) {
                            TextView t1 = new TextView(this);
                            t1.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toString()));
                            scrollview.addView(t1);
                        }
                    } else if (WebViewFragment.debugLog.get(i).getDebugLevel() == 3) {
                        if (showSwitchWarnings) {
                            TextView t1 = new TextView(this);
                            t1.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toString()));
                            scrollview.addView(t1);
                        }
                    } else if (WebViewFragment.debugLog.get(i).getDebugLevel() == 2) {
                        if (showSwitchError) {
                            TextView t1 = new TextView(this);
                            t1.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toString()));
                            scrollview.addView(t1);
                        }
                    } else {
                        // Any other level is always shown
                        TextView t1 = new TextView(this);
                        t1.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toString()));
                        scrollview.addView(t1);
                    }
                }
            } else {
                // Creating Data without times
                for (int i = 0; i < WebViewFragment.debugLog.size(); i++) {
                    // Adding Data from List to TextViews according to Switches in the Dialog
                    if (WebViewFragment.debugLog.get(i).getDebugLevel() == 5) {
                        // Same level filter as the timed branch, using the text without times.
                        if (showSwitchDebug) {
                            TextView t1 = new TextView(this);
                            t1.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toStringWithoutTimes()));
                            scrollview.addView(t1);
                        }
                    } else if (WebViewFragment.debugLog.get(i).getDebugLevel() == 4) {
                        if (showSwitchInformation) {
                            TextView t1 = new TextView(this);
                            t1.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toStringWithoutTimes()));
                            scrollview.addView(t1);
                        }
                    } else if (WebViewFragment.debugLog.get(i).getDebugLevel() == 3) {
                        if (showSwitchWarnings) {
                            TextView t1 = new TextView(this);
                            t1.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toStringWithoutTimes()));
                            scrollview.addView(t1);
                        }
                    } else if (WebViewFragment.debugLog.get(i).getDebugLevel() == 2) {
                        if (showSwitchError) {
                            TextView t1 = new TextView(this);
                            t1.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toStringWithoutTimes()));
                            scrollview.addView(t1);
                        }
                    } else {
                        // Any other level is always shown
                        TextView t1 = new TextView(this);
                        t1.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toStringWithoutTimes()));
                        scrollview.addView(t1);
                    }
                }
            }
        }

}
