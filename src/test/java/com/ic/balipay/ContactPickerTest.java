/*
 * Checks the contact picker against a content provider registered under the contacts authority
 * that answers every query with the same two rows. The list shows both contacts, and typing into
 * the search field narrows it to one. Clicking that row saves the number with its spaces removed
 * and starts the top-up screen. The provider must be registered and the read-contacts permission
 * granted before the activity is built, because the list already holds both rows right after
 * setup.
 */
package com.ic.balipay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.ic.balipay.newMenu.uinew_AllContact_xl;
import com.ic.balipay.newMenu.uinew_MenuPulsaXl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The operators' contact pickers: list the phone's contacts, search them, pick one. */
public class ContactPickerTest extends AppTest {

    /** The phone's address book (a device part): two contacts. */
    public static class Contacts extends ContentProvider {
        /**
         * Ignores the URI, the selection and the order. The two rows are laid out in whatever
         * projection the caller asks for, so their two values fill its first two columns. A
         * projection of any other width makes MatrixCursor.addRow throw IllegalArgumentException.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"Gede Artha", "+62 817-1111 2222"});
            c.addRow(new Object[]{"Wayan Suta", "0818 3333 4444"});
            return c;
        }

        /**
         * Only query is used. onCreate returns true so the provider counts as started, and the
         * write methods change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void searchAndPickAContact() {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        uinew_AllContact_xl picker = Robolectric.buildActivity(uinew_AllContact_xl.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycler_contact);
        assertEquals(2, list.getAdapter().getItemCount());

        // The lowercase "suta" still keeps Wayan Suta, so the search ignores case.
        type(picker, R.id.etSearch, "suta");
        assertEquals(1, list.getAdapter().getItemCount());

        // Measuring and laying out the list makes the RecyclerView create its row views. Without
        // this step getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).findViewById(R.id.btn_nama_pelanngan).performClick();
        // The picked number "0818 3333 4444" is saved with its spaces removed, as "081833334444".
        assertEquals("081833334444", session().getString("nomor_telepon", ""));
        assertEquals(uinew_MenuPulsaXl.class.getName(), next(picker).getComponent().getClassName());
    }
}
