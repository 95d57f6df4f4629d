/*
 * Reads device accounts and contacts and returns them as JSON arrays. getContacts and
 * getContactsDataById each start an AsyncTask and block on get(), so the calling thread waits for
 * the query and receives its result, or null if the wait is interrupted or the task fails. The
 * detail task sorts a contact's data rows by mimetype into shared field arrays and attaches them
 * to one object per requested raw contact id. init must run after the context is injected and
 * before any query, because it sets the resolver and account manager that every query uses.
 */
package at.dalmetix.runtime.privacy;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.util.Log;

import at.dalmetix.runtime.utils.CursorUtils;
import at.dalmetix.runtime.utils.JSONUtils;

import java.util.HashSet;
import java.util.concurrent.ExecutionException;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONArray;
import org.json.JSONObject;

@EBean
public class CFPrivacy {
	
	private static final String LABEL_TYPE = "type";
	private static final String LABEL_NAME = "name";
	private static final String LABEL_COMPANY = "company";
	private static final String LABEL_TITLE = "title";
	private static final String LABEL_RAW_ID = "raw_id";
	private static final String LABEL_NOTE = "note";
	
	/**
	 * These hold the most recent results; the background detail task also writes
	 * contactsDataFoundByID directly.
	 */
	private JSONArray contactsListByName;
	private JSONArray contactsDataFoundByID;
	
	/**
	 * Scratch arrays shared by QueryContactDataByIds and appendContactData; they are reset for
	 * each contact, so only one detail query should run at a time.
	 */
	private JSONArray emailsArray;
	private JSONArray addressArray;
	private JSONArray phonesArray;
	private JSONArray websiteArray;
	private JSONArray organizationArray;
	
	@RootContext
	protected Context mContext;
	private ContentResolver cr;
	private AccountManager am;
	
	@AfterInject
	public void init() {
		
		cr = mContext.getContentResolver();
		am = AccountManager.get(mContext);
	}	
	
	/**
	 * Each account becomes an object with "name" and "type", placed at its index in the
	 * AccountManager list.
	 */
	public JSONArray getAccounts() {
				
		Account[] accounts = am.getAccounts();
				
		JSONArray accountsItems = new JSONArray();
			
		for (int i = 0; i < accounts.length; i++) {
										
			accountsItems = JSONUtils.ObjectToArray(accountsItems, i, JSONUtils.StringToObject(JSONUtils.StringToObject(new JSONObject(), "name", accounts[i].name), "type", accounts[i].type));
		}
		
		return accountsItems;
	}
	
	/**
	 * Returns null when the wait is interrupted or the task throws; otherwise it returns an array,
	 * which may be empty.
	 */
	public JSONArray getContacts() {
		
		QueryContacts getContacts = new QueryContacts();
		
		try {
			contactsListByName = getContacts.execute().get();
		} catch (InterruptedException | ExecutionException e) {
			Log.e(getClass().getName(), e.toString());
			contactsListByName = null;
		}
		return contactsListByName;
	} 
	
	public JSONArray getContactsDataById(String idsList) {
		
		// Commas with any surrounding whitespace split the list, so "12, 15 ,20" gives ["12",
		// "15", "20"].
		String[] ids = idsList.split("\\s*,\\s*");
		QueryContactDataByIds getDataFromIDs = new QueryContactDataByIds();
		
		try {
			contactsDataFoundByID = getDataFromIDs.execute(ids).get();
		} catch (InterruptedException | ExecutionException e) {
			Log.e(getClass().getName(), e.toString());
			contactsDataFoundByID = null;
		}
		return contactsDataFoundByID;	
	}
	
	/**
	 * Produces one object holding "raw_id" and "name" for each raw contact that has a phone
	 * number, in display-name order.
	 */
	class QueryContacts extends AsyncTask<Void, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(Void... params) {
			
			JSONArray contacts = new JSONArray() ;
			
			// The query reads Data rows rather than contacts, so a raw contact with several rows
			// appears several times.
			Cursor crs = cr.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.HAS_PHONE_NUMBER+" = 1", null, 
					ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			
			if(CursorUtils.isValid(crs)) {
				
				HashSet<String> aSet = new HashSet<String>();
				
				while(crs.moveToNext()) {
					
					String raw_id = crs.getString(crs.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
					
					// The set keeps only the first row for each raw contact id.
					if(!aSet.contains(raw_id)) {
					
					aSet.add(raw_id);
				
					String name = crs.getString(crs.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
					
					contacts.put(JSONUtils.StringToObject(JSONUtils.StringToObject(new JSONObject(), LABEL_RAW_ID, raw_id), LABEL_NAME, name));
					}
				} 
				// The cursor is closed only on the path where it was valid and read.
				CursorUtils.closeCursor(crs);
			}
			return contacts;
		}
	}
	
	class QueryContactDataByIds extends AsyncTask<String, Void, JSONArray> {
		
		@Override
		protected JSONArray doInBackground(String[] ids) {
			
			contactsDataFoundByID = new JSONArray();
			
			// Each id is queried separately, and the loop position i is passed as the index; an id
			// whose cursor is not valid adds nothing.
			for(int i=0; i < ids.length; i++) {
				
				Cursor crs = cr.query(Data.CONTENT_URI, null, Data.RAW_CONTACT_ID+"= ?", new String[] { ids[i] }, null);
				
				if(CursorUtils.isValid(crs)) 	{
					
					JSONObject abData = new JSONObject();
					// These are reset for each id so one contact's phones, emails and other
					// entries do not carry over into the next.
					phonesArray = new JSONArray();
					emailsArray = new JSONArray();
					addressArray = new JSONArray();
					websiteArray = new JSONArray();
					organizationArray = new JSONArray();
					
					while( crs.moveToNext() ) {
						abData = appendContactData(crs, abData);
					}
					
					// The arrays are attached only after all rows are read, because
					// appendContactData fills them row by row.
					abData = JSONUtils.ArrayToObject(abData, "websites", websiteArray);
					abData = JSONUtils.ArrayToObject(abData, "phones", phonesArray);
					abData = JSONUtils.ArrayToObject(abData, "addresses", addressArray);
					abData = JSONUtils.ArrayToObject(abData, "emails", emailsArray);
					abData = JSONUtils.ArrayToObject(abData, "organizations", organizationArray);
					
					contactsDataFoundByID = JSONUtils.ObjectToArray(contactsDataFoundByID, i, abData);
					
					CursorUtils.closeCursor(crs);
				}
			}
			
			return contactsDataFoundByID;
		}
		
		/**
		 * Dispatches on the row's mimetype and ignores rows of other types. List entries are
		 * objects keyed by a localized type label; under an English locale, for example, a mobile
		 * phone row becomes {"Mobile": number}. Name, raw id and note go straight onto abData,
		 * where a later row of the same type replaces an earlier one.
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private JSONObject appendContactData(Cursor cursor, JSONObject abData) {
			switch(cursor.getString(cursor.getColumnIndex(StructuredName.MIMETYPE))) {
			case Phone.CONTENT_ITEM_TYPE:
				String phoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
				int phoneTypeId = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
				String type =  mContext.getString(Phone.getTypeLabelResource(phoneTypeId));
				JSONObject phoneObject = new JSONObject();
				phoneObject = JSONUtils.StringToObject(phoneObject, type, phoneNumber);
				phonesArray.put(phoneObject);
				break;
			case Website.CONTENT_ITEM_TYPE:
				String websiteUrl = cursor.getString(cursor.getColumnIndex(Website.URL));	
				int websiteTypeId = cursor.getInt(cursor.getColumnIndex(Website.TYPE));
				String websiteType = convertWebsiteTypeById(websiteTypeId);
				JSONObject websiteObject = new JSONObject();
				websiteObject = JSONUtils.StringToObject(websiteObject,websiteType,websiteUrl);
				websiteArray.put(websiteObject);
				break;
			case Email.CONTENT_ITEM_TYPE:
				String emailData = cursor.getString(cursor.getColumnIndex(Email.DATA));
				int typeData = cursor.getInt(cursor.getColumnIndex(Email.TYPE));
				String emailType = mContext.getString(Email.getTypeLabelResource(typeData));
				JSONObject emailObject = new JSONObject();
				emailObject = JSONUtils.StringToObject(emailObject, emailType, emailData);
				emailsArray.put(emailObject);
				break;
			case StructuredPostal.CONTENT_ITEM_TYPE:
				// Line breaks in the formatted address become spaces, so "Street 1\nCity" is
				// stored as "Street 1 City".
				String street = cursor.getString(cursor.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS)).replaceAll("\n", " ");
				int typeStreet = cursor.getInt(cursor.getColumnIndex(StructuredPostal.TYPE));
				String streetType = mContext.getString(StructuredPostal.getTypeLabelResource(typeStreet));
				JSONObject addressObject = new JSONObject();
				addressObject = JSONUtils.StringToObject(addressObject, streetType, street);
				addressArray.put(addressObject);
				break;
			case StructuredName.CONTENT_ITEM_TYPE:
				String dataName = cursor.getString(cursor.getColumnIndex(StructuredName.DISPLAY_NAME));
				String dataRawContactID = cursor.getString(cursor.getColumnIndex(StructuredName.RAW_CONTACT_ID));
				abData = JSONUtils.StringToObject(abData, LABEL_RAW_ID, dataRawContactID);
				abData = JSONUtils.StringToObject(abData, LABEL_NAME, dataName);
				break;
			case Organization.CONTENT_ITEM_TYPE:
				String companyData = cursor.getString(cursor.getColumnIndex(Organization.COMPANY));
				String titleData = cursor.getString(cursor.getColumnIndex(Organization.TITLE));
				int organizationTypeId = cursor.getInt(cursor.getColumnIndex(Organization.TYPE));
				String organizationType = mContext.getString(Organization.getTypeLabelResource(organizationTypeId));
				JSONObject organizationObject = new JSONObject();
				// The organization object holds only company and title.
				organizationObject = JSONUtils.StringToObject(organizationObject, LABEL_COMPANY, companyData);
				organizationObject = JSONUtils.StringToObject(organizationObject, LABEL_TITLE, titleData);
				organizationArray.put(organizationObject);
				break;
			case Note.CONTENT_ITEM_TYPE:
				String note = cursor.getString(cursor.getColumnIndex(Note.NOTE));
				abData = JSONUtils.StringToObject(abData, LABEL_NOTE, note);
				break;
			}
			
			return abData;
		}
		
		/**
		 * Maps a website type code to a fixed English label; any other code, such as TYPE_CUSTOM,
		 * gives an empty label.
		 */
		private String convertWebsiteTypeById(int type) {
			
			String result = "";
			
			switch(type) {
			case Website.TYPE_BLOG:
				result = "Blog";
				break;
			case Website.TYPE_FTP:
				result = "Ftp";
				break;
			case Website.TYPE_HOME:
				result = "Home";
				break;
			case Website.TYPE_HOMEPAGE:
				result = "Homepage";
				break;
			case Website.TYPE_PROFILE:
				result = "Profile";
				break;
			case Website.TYPE_WORK:
				result = "Work";
				break;
			case Website.TYPE_OTHER:
				result = "Other";
				break;
			}
			return result;
		}
	}
}
