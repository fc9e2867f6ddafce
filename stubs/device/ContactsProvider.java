/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
 * lacks: the contacts table with display_name and custom_ringtone, queried and updated through
 * ContactsContract.Contacts.CONTENT_URI and its item URIs. Contacts are added by inserting there.
 */
package device;

import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends TableProvider {

    public ContactsProvider() {
        super("contacts", ContactsContract.Contacts.DISPLAY_NAME + " TEXT, "
                + ContactsContract.Contacts.CUSTOM_RINGTONE + " TEXT");
    }

    @Override
    public String getType(Uri uri) {
        return rowId(uri) < 0 ? ContactsContract.Contacts.CONTENT_TYPE : ContactsContract.Contacts.CONTENT_ITEM_TYPE;
    }
}
