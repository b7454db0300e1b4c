/*
 * Collects every row from the contacts provider's phone table on an AsyncTask and delivers the
 * resulting JSON object to the caller's interface on the main thread. The query runs over phone
 * rows, not over contacts, so a contact with two numbers yields two entries with the same name.
 * The constructor executes the task, so each new instance runs one more query.
 */
package com.ixvora.ixvora.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.ixvora.ixvora.IRInterfaces.IRContactInterface;
import com.ixvora.ixvora.IxvoRaImpl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the device's contacts with a phone number in the background and hands them, on the main
 * thread, to the interface as {"contacts":[{"name":..., "mobile":...}, ...]}. The constructor
 * starts the work, so building an instance is enough.
 */
public class ContactsReader {

    public ContactsReader(Context context, IRContactInterface contactInterface) {
        new ReadTask(context, contactInterface).execute();
    }

    @SuppressLint("StaticFieldLeak")
    private static class ReadTask extends AsyncTask<Void, Void, JSONObject> {
        private final Context context;
        private final IRContactInterface contactInterface;

        ReadTask(Context context, IRContactInterface contactInterface) {
            this.context = context;
            this.contactInterface = contactInterface;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONArray contacts = new JSONArray();
            JSONObject result = new JSONObject();
            String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};
            // The query needs the contacts-read permission. Without it, or on any other failure,
            // the exception is logged and the returned object has no "contacts" key, so the
            // receiver gets an empty object instead of null.
            try (Cursor cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)) {
                // A null cursor skips the loop and still stores an empty "contacts" array.
                while (cursor != null && cursor.moveToNext()) {
                    JSONObject contact = new JSONObject();
                    // Columns are read by position, so indexes 0 and 1 follow the order of the
                    // projection array; reordering that array swaps name and mobile.
                    contact.put("name", cursor.getString(0));
                    contact.put("mobile", cursor.getString(1));
                    contacts.put(contact);
                }
                result.put("contacts", contacts);
            } catch (Exception e) {
                IxvoRaImpl.logDebug("IR-CR", "Error1 = " + e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject contacts) {
            contactInterface.onContactsRead(contacts);
        }
    }
}
