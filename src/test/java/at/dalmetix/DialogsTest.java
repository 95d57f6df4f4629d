/*
 * Drives each native dialog type through the page's CFDialog_ bridge and checks what the page gets
 * back. Each test builds the data for one type as JSON. show passes it along with the title,
 * ACTIONS and callback id 9, then returns the newest Robolectric alert dialog. A test may click
 * inside the dialog, and confirm then presses the positive button and reads the first value handed
 * to callback 9. The @Before step opens a fresh main page for every test.
 */
package at.dalmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DialogsTest extends AppTestBase {

    /**
     * Each button is given a label and a function name; confirm only ever presses the positive
     * one, so every answer must carry "done".
     */
    private static final String ACTIONS = "{\"positive\":{\"label\":\"OK\",\"function\":\"done\"},"
            + "\"negative\":{\"label\":\"Cancel\",\"function\":\"cancelled\"}}";

    private Fragment page;

    @Before
    public void openMain() throws Exception {
        page = htmlPage(openPage("main"));
    }

    /**
     * The trailing 9 is the callback id, and confirm reads the answer for the same id, so the two
     * numbers must stay equal.
     */
    private AlertDialog show(String type, JSONObject data) throws Exception {
        js(page, "CFDialog_", "show", type, "Title", ACTIONS, data.toString(), 9);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private JSONObject confirm(AlertDialog dialog) throws Exception {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // callbackResult returns an array of callback arguments, and the dialog's answer is its
        // first element.
        JSONObject result = callbackResult(lastScript(page), 9).getJSONObject(0);
        assertEquals("done", result.getString("function"));
        return result;
    }

    /**
     * Months are zero-based, so Calendar.MARCH with day 5 at 13:45 is 5 March. set leaves the
     * milliseconds of the current time in place, but the tests compare only whole minutes and
     * days.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void timeDialogAnswersTheChosenTime() throws Exception {
        // The default is sent as a string of epoch milliseconds. Confirming without touching the
        // picker answers that default as hours and minutes, "13:45".
        JSONObject result = confirm(show("time", new JSONObject().put("picker",
                new JSONObject().put("defaultValue", String.valueOf(at(2024, Calendar.MARCH, 5, 13, 45))))));
        assertEquals("13:45", result.getString("time"));
    }

    @Test
    public void dateDialogAnswersTheChosenDate() throws Exception {
        JSONObject result = confirm(show("date", new JSONObject().put("picker",
                new JSONObject().put("defaultValue", String.valueOf(at(2024, Calendar.MARCH, 5, 13, 45))))));
        // The same instant read by the date picker answers as year-month-day with zero-padded
        // month and day.
        assertEquals("2024-03-05", result.getString("date"));
    }

    @Test
    public void infoDialogShowsTheLabel() throws Exception {
        AlertDialog dialog = show("info", new JSONObject().put("info", new JSONObject().put("label", "Saved")));
        assertEquals("Saved", shadowOf(dialog).getMessage().toString());
        // The info answer holds only the function key, so its length is 1.
        assertEquals(1, confirm(dialog).length());
    }

    @Test
    public void textDialogAnswersTheEnteredText() throws Exception {
        JSONObject result = confirm(show("text", new JSONObject().put("text",
                new JSONObject().put("defaultValue", "Ann").put("hint", "Name").put("type", "text"))));
        assertEquals("Ann", result.getString("text"));
    }

    @Test
    public void radioDialogAnswersTheChosenEntry() throws Exception {
        AlertDialog dialog = show("radio", new JSONObject().put("radio", new JSONArray()
                .put(new JSONObject().put("label", "Small").put("id", 1).put("selected", "false"))
                .put(new JSONObject().put("label", "Large").put("id", 2).put("selected", "true"))));
        // Large was preselected, and clicking row 0 moves the choice to Small. The answer holds
        // only the chosen entry, as one object with its label and id.
        shadowOf(dialog.getListView()).performItemClick(0);
        JSONObject radio = confirm(dialog).getJSONObject("radio");
        assertEquals("Small", radio.getString("label"));
        assertEquals(1, radio.getInt("id"));
    }

    @Test
    public void checkDialogAnswersEveryEntryWithItsState() throws Exception {
        AlertDialog dialog = show("check", new JSONObject().put("check", new JSONArray()
                .put(new JSONObject().put("label", "Milk").put("id", 1).put("selected", "true"))
                .put(new JSONObject().put("label", "Tea").put("id", 2).put("selected", "false"))));
        // Row 1 started unchecked, so clicking it ticks Tea. The answer lists every entry, with
        // "selected" turned from the string it was sent as into a boolean.
        shadowOf(dialog.getListView()).performItemClick(1);
        JSONArray check = confirm(dialog).getJSONArray("check");
        assertEquals(true, check.getJSONObject(0).getBoolean("selected"));
        assertEquals("Tea", check.getJSONObject(1).getString("label"));
        assertEquals(true, check.getJSONObject(1).getBoolean("selected"));
    }

    @Test
    public void checkDialogAnswersTheEntriesBeforeOneWithoutItsState() throws Exception {
        AlertDialog dialog = show("check", new JSONObject().put("check", new JSONArray()
                .put(new JSONObject().put("label", "Milk").put("id", 1).put("selected", "true"))
                .put(new JSONObject().put("label", "Tea").put("id", 2))));
        // Tea has no "selected" key, and the answer stops before it, keeping only Milk.
        JSONArray check = confirm(dialog).getJSONArray("check");
        assertEquals(1, check.length());
        assertEquals("Milk", check.getJSONObject(0).getString("label"));
    }

    @Test
    public void dataThatIsNoJsonShowsNoDialog() throws Exception {
        // The data is cut-off JSON, so no dialog appears. Nothing earlier in this test opened one,
        // so the latest dialog stays null.
        js(page, "CFDialog_", "show", "info", "Title", ACTIONS, "{\"info\":", 9);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
