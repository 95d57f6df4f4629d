/*
 * Seeds a PhoneDataProvider under the contacts authority with three data rows for one raw contact,
 * then calls the main page's CFPrivacy_ bridge to list the contacts and to read one contact's
 * details.
 */
package at.dalmetix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v4.app.Fragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ContactsTest extends AppTestBase {

    private Fragment page;

    @Before
    public void openMainWithAContact() throws Exception {
        PhoneDataProvider contacts = Robolectric.setupContentProvider(PhoneDataProvider.class, ContactsContract.AUTHORITY);
        // Each row gives mimetype, data1, data2 and data4: the name row fills only data1, the
        // phone row holds number and type, and the organisation row holds company, type and job
        // title.
        Object[][] rows = {
                {StructuredName.CONTENT_ITEM_TYPE, "Ada Lovelace", null, null},
                {Phone.CONTENT_ITEM_TYPE, "+43 1 234", Phone.TYPE_MOBILE, null},
                {Organization.CONTENT_ITEM_TYPE, "Analytical Engines", Organization.TYPE_WORK, "Programmer"}};
        for (Object[] row : rows) {
            // All three rows share raw_contact_id 12 and one display name, which getContacts has
            // to merge into a single entry.
            contacts.db.execSQL("INSERT INTO data (raw_contact_id, display_name, has_phone_number, mimetype, data1, data2, data4)"
                    + " VALUES ('12', 'Ada Lovelace', 1, ?, ?, ?, ?)", row);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        page = htmlPage(openPage("main"));
    }

    @Test
    public void getContactsListsEachContactOnce() throws Exception {
        // There is no await here, because the answer is already in the last script once js has
        // idled the main looper.
        js(page, "CFPrivacy_", "getContacts", 1);
        assertEquals("[{\"raw_id\":\"12\",\"name\":\"Ada Lovelace\"}]", callbackResult(lastScript(page), 1).getJSONArray(0).toString());
    }

    @Test
    public void contactDataHoldsNamePhonesAndOrganisations() throws Exception {
        // Here the ids string comes before the callback id, the reverse of the order in the other
        // bridge calls.
        js(page, "CFPrivacy_", "getContactsDataByIds", "12", 2);
        JSONObject contact = callbackResult(lastScript(page), 2).getJSONArray(0).getJSONObject(0);
        assertEquals("Ada Lovelace", contact.getString("name"));
        // Phones are keyed by the label of their type, so TYPE_MOBILE appears as "Mobile".
        assertEquals("+43 1 234", contact.getJSONArray("phones").getJSONObject(0).getString("Mobile"));
        JSONObject organisation = contact.getJSONArray("organizations").getJSONObject(0);
        assertEquals("Analytical Engines", organisation.getString("company"));
        assertEquals("Programmer", organisation.getString("title"));
    }
}
