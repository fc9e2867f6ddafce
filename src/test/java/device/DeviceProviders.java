package device;

import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * Registers the device's provider stand-ins (stubs/device) under their authorities, as a device
 * would have them; the launcher and the tests call it once per Robolectric environment.
 */
public class DeviceProviders {

    public static void register() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }
}
