/*
 * Exercises the profile screen, the profile and KTP photo uploads and the history hub against the
 * stub backend. Accounts are created with chosen fields and then logged in, and each screen's
 * text, the clipboard, uploaded images and list rows are compared with what the backend stores.
 * File picks are simulated by answering the chooser intent through Robolectric shadows with an
 * in-memory content URI. Uploaded images are read back through the stub host and decoded to check
 * their sizes.
 */
package com.ic.balipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/** Profile, photos and history: view and update the profile, copy VA numbers, photos, the history hub. */
public class ProfileTest extends AppTest {

    static String newPhone() {
        // nextInt(100000000) ranges from 0 to 99,999,999, and "%08d" pads it to exactly 8 digits
        // (42 becomes "00000042"), so every phone has 12 characters.
        return "0813" + String.format("%08d", new Random().nextInt(100000000));
    }

    static String clickForToast(Activity a, int id) {
        // Clearing the recorded toasts first means toast() returns the one raised by this click.
        ShadowToast.reset();
        click(a, id);
        return toast();
    }

    static Intent screen(Class<?> cls) {
        // An explicit intent built on the application context, for screens opened directly.
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    static ProfilUser openProfile(String email) {
        ProfilUser p = open(ProfilUser.class, screen(ProfilUser.class));
        // The profile loads after the screen opens, so the test waits until the e-mail appears.
        waitFor(() -> email.equals(text(p, R.id.tv_Email)));
        return p;
    }

    @Test
    public void profileShowsTheAccountAndCopiesTopUpVaNumbers() {
        String phone = newPhone();
        String email = newAccount("name", "Komang Ayu", "phone", phone, "identityCard", "5171015505990001");
        Activity main = loginAs(email);
        // Waits until login has stored a VA number in the session before opening the profile.
        waitFor(() -> !session().getString("va_bca", "").isEmpty());
        click(main, R.id.menu7);
        Intent toProfile = next(main);
        assertEquals(ProfilUser.class.getName(), toProfile.getComponent().getClassName());
        ProfilUser profil = open(toProfile);
        waitFor(() -> email.equals(text(profil, R.id.tv_Email)));

        // The nickname shown is the first word of the full name.
        assertEquals("Komang", text(profil, R.id.tv_Nickname));
        assertEquals("Komang Ayu", text(profil, R.id.tv_Name));
        assertEquals("5171015505990001", text(profil, R.id.tv_Ktp));
        assertEquals(phone, text(profil, R.id.tv_Telepon));
        String bca = field(email, "bca");
        assertEquals(bca, text(profil, R.id.tv_VABCA));
        assertEquals(field(email, "bri"), text(profil, R.id.tv_VABRI));
        assertEquals(field(email, "permata"), text(profil, R.id.tv_VAPermata));

        // Each copy button puts its number on the clipboard, and the next copy replaces the
        // primary clip.
        assertEquals("BaliPay Account Number BCA is copied", clickForToast(profil, R.id.tvSalinBCA));
        ClipboardManager clip = (ClipboardManager) profil.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(bca, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("BaliPay Account Number Permata is copied", clickForToast(profil, R.id.tvSalinPermata));
        assertEquals(field(email, "permata"), clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void updateProfileAndThePaymentSecurityMode() {
        String email = newAccount("name", "Putu Arsa", "phone", newPhone(), "keamanan", "OTP");
        login(email, "Rahasia#1");
        ProfilUser profil = openProfile(email);
        Spinner mode = profil.findViewById(R.id.spinnerCashless);
        assertEquals("OTP", mode.getSelectedItem().toString());

        click(profil, R.id.etUpdate);
        // With the current address empty, Update puts an error on that field.
        assertEquals("Blank Current Address", String.valueOf(((EditText) profil.findViewById(R.id.etAddressNow)).getError()));

        type(profil, R.id.etAddressNow, "Jl. Raya Ubud 7, Gianyar");
        type(profil, R.id.etPekerjaan, "Guru");
        // The PIN mode is chosen by its label, not by a fixed index, so the order of the spinner
        // entries does not matter.
        for (int i = 0; i < mode.getCount(); i++) {
            if (mode.getItemAtPosition(i).toString().equals("PIN")) {
                mode.setSelection(i);
            }
        }
        waitFor(() -> true);
        assertEquals("Success, Update profile", clickForToast(profil, R.id.etUpdate));
        // A successful update reopens the profile screen and stores the new mode on the account.
        assertEquals(ProfilUser.class.getName(), next(profil).getComponent().getClassName());
        assertEquals("PIN", field(email, "keamanan"));
        // The payment screens read this key: the chosen mode is the one they use.
        waitFor(() -> "PIN".equals(session().getString("keamanan_vanumber", "")));

        // A fresh profile screen shows the saved mode, job and address.
        ProfilUser again = openProfile(email);
        assertEquals("PIN", ((Spinner) again.findViewById(R.id.spinnerCashless)).getSelectedItem().toString());
        assertEquals("Guru", text(again, R.id.etPekerjaan));
        assertEquals("Jl. Raya Ubud 7, Gianyar", text(again, R.id.etAddressNow));
    }

    /** A PNG of the given size, as a picked file would hold it. */
    static byte[] png(int w, int h) {
        // Fills the bitmap with one opaque color and encodes it as PNG; PNG is lossless, so the
        // quality argument has no effect.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Picks a file the way the device's picker hands it back. */
    static void pick(Activity a, byte[] content) {
        // Clicking the pick button must ask for a chooser. The bytes are then registered under a
        // new random content URI and sent back as a RESULT_OK result whose data is that URI.
        click(a, R.id.btnPilihFoto);
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, asked.intent.getAction());
        Uri uri = Uri.parse("content://com.ic.test.files/" + UUID.randomUUID());
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    static byte[] fetch(String url) throws Exception {
        URL u = new URL(url);
        // Sends the request to the stub host, keeping only the path and query of the given URL.
        try (InputStream in = new URL(STUB + u.getPath() + "?" + u.getQuery()).openStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            return b.toByteArray();
        }
    }

    /**
     * Native graphics make Bitmap encoding and decoding produce real pixels, so the widths and
     * heights read back match what was uploaded.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeProfileAndKtpPhotosThenViewTheProfilePhoto() throws Exception {
        String email = newAccount("name", "Nyoman Sari", "phone", newPhone());
        login(email, "Rahasia#1");
        ProfilUser profil = openProfile(email);
        click(profil, R.id.tv_profile);
        ProfilUserFotoActivity foto = open(next(profil));

        // Upload without a pick is refused, and bytes that do not decode as an image are rejected
        // as soon as they are picked.
        assertEquals("Choose a photo first", clickForToast(foto, R.id.btnUpload));
        ShadowToast.reset();
        pick(foto, "bukan gambar".getBytes("UTF-8"));
        assertEquals("Failed, the file is not a picture", toast());

        pick(foto, png(40, 30));
        assertEquals("Success, Update Profile Photo", clickForToast(foto, R.id.btnUpload));
        assertEquals(ProfilUser.class.getName(), next(foto).getComponent().getClassName());
        // The account's image URL serves the uploaded picture, which decodes back to 40 by 30.
        String image = field(email, "image");
        assertTrue(image, image.contains("/ic/balipay-android/foto_profil.png?id="));
        byte[] served = fetch(image);
        Bitmap shown = BitmapFactory.decodeByteArray(served, 0, served.length);
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());

        click(profil, R.id.tv_ktp);
        ProfilUserFotoKtpActivity ktp = open(next(profil));
        pick(ktp, png(64, 40));
        assertEquals("Success, Update KTP Photo", clickForToast(ktp, R.id.btnUpload));
        assertEquals(ProfilUser.class.getName(), next(ktp).getComponent().getClassName());
        String profile = stub("POST", "/ic/balipay-android/profileuser.php", "txtEmail", email);
        // Pulls the imageKTP value out of the raw profile response with a regex instead of parsing
        // it as JSON.
        String ktpUrl = profile.replaceAll(".*\"imageKTP\":\"([^\"]*)\".*", "$1");
        assertTrue(ktpUrl, ktpUrl.contains("/ic/balipay-android/foto_ktp.png?id="));
        byte[] card = fetch(ktpUrl);
        assertEquals(64, BitmapFactory.decodeByteArray(card, 0, card.length).getWidth());

        // Home: the profile photo opens full-screen from the new session's image.
        Intent home = login(email, "Rahasia#1");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        Activity main = open(home);
        // The profile picture on home asks to view the stored image URL.
        click(main, R.id.ivProfil);
        Intent view = next(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(image, view.getDataString());
    }

    /** The three text lines of each row of a list (the footer left out). */
    static List<String> rows(ListView lv) {
        // Returns an empty list while no adapter is set.
        List<String> out = new ArrayList<>();
        ListAdapter ad = lv.getAdapter();
        if (ad == null) {
            return out;
        }
        // Leaves out the footer rows by count, which assumes footers come after the data rows;
        // each row's three texts are joined with "|".
        for (int i = 0; i < ad.getCount() - lv.getFooterViewsCount(); i++) {
            View row = ad.getView(i, null, lv);
            out.add(((TextView) row.findViewById(R.id.textViewHistori)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.textViewHistori2)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.textViewHistori3)).getText());
        }
        return out;
    }

    @Test
    public void historyHubShowsCashlessDebitCardAndAndaruHistories() {
        String phone = newPhone();
        // nextInt(1000000000) is below 1,000,000,000, so the 12-digit padding always gives a
        // 16-character card number starting with at least three zeros after "5264".
        String card = "5264" + String.format("%012d", new Random().nextInt(1000000000));
        String rek = "09" + String.format("%08d", new Random().nextInt(100000000));
        String me = newAccount("name", "Made Oka", "phone", phone, "balance", "1000000",
                "nokartuBni", card, "rekBni", rek, "saldoBni", "200000");
        String friend = newAccount("name", "Kadek Rai", "phone", newPhone(), "balance", "500000");
        String myVa = field(me, "vanumberbni");
        String friendVa = field(friend, "vanumberbni");
        // Movements made at the bank gateway: a payment out, eleven in, AND@RU and the debit card.
        stub("POST", "/CSS/api/CToCv2", "payment_amount", "25000", "virtual_account", friendVa,
                "description", "Makan siang", "vapermata", myVa, "token", UUID.randomUUID().toString());
        for (int i = 0; i < 11; i++) {
            stub("POST", "/CSS/api/CToCv2", "payment_amount", "1000", "virtual_account", myVa,
                    "description", "Arisan", "vapermata", friendVa, "token", UUID.randomUUID().toString());
        }
        stub("POST", "/CSS/api/CToATopUp", "vapermata", myVa, "trx_amount", "50000", "description", "Tabungan",
                "token", UUID.randomUUID().toString(), "type", "JUM4N70");
        // The same token ties the inquiry to the payment that follows it.
        String token = UUID.randomUUID().toString();
        stub("POST", "/OGP/api/allinquiry", "kamu", rek, "naku", myVa, "bangmu", "009", "token", token);
        stub("POST", "/OGP/api/allpayment", "kamu", token, "naku", myVa, "itung", "75000", "kelek", card);
        // Worked balance: 1,000,000 minus 25,000, plus 11 times 1,000, minus 50,000, minus 75,000
        // gives 861,000.
        assertEquals("861000", field(me, "balance"));

        Activity main = loginAs(me);
        click(main, R.id.ivHistori);
        HistoriActivity histori = open(next(main));

        ListView cashless = histori.findViewById(R.id.listHistoriVA);
        // The first page shows 10 rows, newest first, so the 75,000 payment leads and the 25,000
        // payment, the oldest, is not shown yet.
        waitFor(() -> rows(cashless).size() == 10 && text(histori, R.id.tvSaldo).startsWith("Rp."));
        assertEquals(phone, text(histori, R.id.tvVanumber));
        assertEquals("Rp.861,000", text(histori, R.id.tvSaldo));
        List<String> first = rows(cashless);
        assertTrue(first.get(0), first.get(0).contains("|-Rp. 75.000|"));
        assertTrue(first.get(1), first.get(1).contains("|-Rp. 50.000|Ke AND@RU Tabungan"));
        assertTrue(first.get(2), first.get(2).contains("|+Rp. 1.000|Arisan"));

        // Load More asks for 20 rows: all 14 movements show, the oldest last.
        ListAdapter ad = cashless.getAdapter();
        // The adapter's last position is the Load More footer, and clicking its view asks for more
        // rows. 1 + 11 + 1 + 1 gives 14 movements.
        ad.getView(ad.getCount() - 1, null, cashless).performClick();
        waitFor(() -> rows(cashless).size() == 14);
        assertTrue(rows(cashless).get(13), rows(cashless).get(13).contains("|-Rp. 25.000|Makan siang ke Kadek Rai"));

        // The debit tab shows the card number and the 200,000 card balance, and its amount is not
        // grouped ("75000").
        click(histori, R.id.btnDebit);
        waitFor(() -> histori.findViewById(R.id.listHistori) != null
                && rows(histori.findViewById(R.id.listHistori)).size() == 1);
        assertEquals(card, text(histori, R.id.tvCDC));
        assertEquals("Rp.200,000", text(histori, R.id.tvSaldo));
        String debit = rows(histori.findViewById(R.id.listHistori)).get(0);
        assertTrue(debit, debit.contains("|+Rp. 75000|" + card + " # Made Oka#DBT"));

        // The third tab replaces the list with a single row for the 50,000 movement, and its
        // balance is 50,000.
        click(histori, R.id.btnAndaru);
        waitFor(() -> histori.findViewById(R.id.listHistoriVA) != null
                && rows(histori.findViewById(R.id.listHistoriVA)).size() == 1 && !text(histori, R.id.tvSaldo).isEmpty());
        assertEquals(phone, text(histori, R.id.tvVanumber));
        assertEquals("50,000", text(histori, R.id.tvSaldo));
        String andaru = rows(histori.findViewById(R.id.listHistoriVA)).get(0);
        assertTrue(andaru, andaru.contains("|+Rp. 50.000|Ke AND@RU Tabungan"));
    }
}
