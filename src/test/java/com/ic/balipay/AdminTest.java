/*
 * Drives the admin side of the app end to end under Robolectric, against the stub server at STUB.
 * Each test makes fresh accounts through newAccount and logs an admin in through the real login
 * screen. It then walks the screens by clicking a button and opening the intent that click starts.
 * Results are checked on screen (view text, field errors, toasts), in the stub's records (field,
 * balance and the list endpoints read through stub), and through direct REST calls made by api.
 * Names and phone numbers are randomised, so tests sharing one stub server can find their own
 * rows.
 */
package com.ic.balipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ic.balipay.admin.AdminKelolaBeritaActivity;
import com.ic.balipay.admin.AdminKelolaBeritaDetailActivity;
import com.ic.balipay.admin.AdminKelolaBeritaTambahActivity;
import com.ic.balipay.admin.AdminKelolaTentangActivity;
import com.ic.balipay.admin.AdminKelolaTentangDetailActivity;
import com.ic.balipay.admin.AdminKelolaTentangTambahActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;

import jp.wasabeef.richeditor.RichEditor;

/** The admin home and its screens. */
public class AdminTest extends AppTest {

    /**
     * Unseeded, so each run draws different phone numbers.
     */
    private static final Random RANDOM = new Random();

    /** Logs a fresh admin in; returns the admin home the login opens. */
    private static AdminActivity admin() {
        // "admin", "true" marks the account as an administrator in the stub's record. The password
        // must be the one newAccount always sets. Otherwise no screen is started and login's wait
        // times out after 20 seconds.
        Intent home = login(newAccount("admin", "true", "name", "Admin Uji"), "Rahasia#1");
        // Fails here with both class names if the login led to any screen other than the admin
        // home, rather than later as a missing button.
        assertEquals(AdminActivity.class.getName(), home.getComponent().getClassName());
        // Builds and sets up the admin home from the login's intent, so later clicks act on a live
        // activity.
        return open(home);
    }

    /** Clicks a button of the admin home and opens the screen it starts. */
    private static <T extends Activity> T go(Activity from, int button) {
        // The click must come first: next takes the intent the activity started most recently, and
        // returns null when it has started none.
        click(from, button);
        // open looks up the class named in the intent and builds it with setup(), so the caller
        // gets whatever screen the button actually started.
        return open(next(from));
    }

    private static String unique(String prefix) {
        // Appends the first 8 characters of a random UUID, for example "Promo 3f2a9c1d". A row
        // made in this run can then be told apart from seeded rows and from rows of earlier runs
        // on the same server.
        return prefix + " " + UUID.randomUUID().toString().substring(0, 8);
    }

    private static String phone() {
        // nextInt(90000000) gives 0 to 89999999, so the suffix lies in 10000000 to 99999999 and
        // always has 8 digits. The result is always 12 characters beginning with 0858.
        return "0858" + (10000000 + RANDOM.nextInt(90000000));
    }

    /** Waits for a list to be filled, then returns the position of the row whose view id shows text, or -1. */
    private static int row(ListView lv, int id, String text) {
        // Waits only until an adapter is attached, not until it holds the wanted row. The tests
        // also use a -1 result to prove that a row has left a list.
        waitFor(() -> lv.getAdapter() != null);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // getView with a null convertView makes the adapter build a fresh view for row i. This
            // works even though the ListView was never measured or laid out.
            View v = lv.getAdapter().getView(i, null, lv);
            // Uses contains, not equals, so a search for "X" also matches "X diperpanjang". The
            // first match from the top wins.
            if (((TextView) v.findViewById(id)).getText().toString().contains(text)) {
                return i;
            }
        }
        return -1;
    }

    private static String rowText(ListView lv, int pos, int id) {
        // Builds row pos the same way row does and reads one TextView from it. pos must be a valid
        // index; a -1 from row fails inside the adapter.
        return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
    }

    private static void clickRow(ListView lv, int pos) {
        // Turns a -1 from row into a readable "row not found" failure before performItemClick is
        // handed a bad position.
        assertTrue("row not found", pos >= 0);
        // Passes pos as both the position and the id, so a listener reading either one sees the
        // row index.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
    }

    private static String toastAfter(Runnable action) {
        // Clears earlier toasts so that toast() waits for one caused by action and cannot return
        // one left from a previous step.
        ShadowToast.reset();
        action.run();
        return toast();
    }

    private static Intent waitNext(Activity a) {
        // peekNextStartedActivity leaves the intent queued while polling, and next then takes it.
        // This covers screens that start the next activity only after a server reply, which next
        // alone would miss.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a);
    }

    @Test
    public void adminAddsEditsAndDeletesNews() {
        AdminActivity home = admin();
        AdminKelolaBeritaActivity list = go(home, R.id.btnKelolaBerita);
        ListView lv = list.findViewById(R.id.lvberita);
        // A seeded news row is present before anything is added, which proves the list was loaded
        // from the server.
        assertTrue(row(lv, R.id.tvJudul, "Layanan transfer antar bank") >= 0);

        click(list, R.id.fab);
        AdminKelolaBeritaTambahActivity add = open(next(list));
        // Saving with nothing typed is refused on the title field as a field error.
        click(add, R.id.btnSimpan);
        assertEquals("News title is empty", String.valueOf(((EditText) add.findViewById(R.id.etJudul)).getError()));
        String title = unique("Promo");
        type(add, R.id.etJudul, title);
        // With a title but an empty editor, the refusal comes as a toast rather than as a field
        // error.
        assertEquals("News content is empty", toastAfter(() -> click(add, R.id.btnSimpan)));
        type(add, R.id.etKategori, "Promo");
        ((RichEditor) add.findViewById(R.id.editor)).setHtml("<p>Cashback <b>10%</b></p>");
        // On success the add screen shows the toast and starts the news list again, which
        // next(add) picks up.
        assertEquals("Success, Add News", toastAfter(() -> click(add, R.id.btnSimpan)));
        AdminKelolaBeritaActivity list2 = open(next(add));
        // Reads the news list straight from the stub, proving the item was stored on the server
        // and not only shown.
        assertTrue(stub("POST", "/ic/balipay-android/list_berita.php").contains(title));

        ListView lv2 = list2.findViewById(R.id.lvberita);
        int pos = row(lv2, R.id.tvJudul, title);
        // The list shows the content with its HTML tags removed and "..." appended. So
        // "<p>Cashback <b>10%</b></p>" becomes "Cashback 10%...".
        assertEquals("Cashback 10%...", rowText(lv2, pos, R.id.tvKeterangan));
        clickRow(lv2, pos);
        AdminKelolaBeritaDetailActivity detail = open(next(list2));
        assertEquals(title, text(detail, R.id.etJudul));
        assertEquals("Promo", text(detail, R.id.etKategori));
        // Appends a word to the title so that the edit can be found on the server afterwards.
        type(detail, R.id.etJudul, title + " diperpanjang");
        assertEquals("Success, Edit News", toastAfter(() -> click(detail, R.id.btnSimpan)));
        // The edited title appears in the admin news list on the server.
        assertTrue(stub("POST", "/ic/balipay-android/admin_list_berita.php").contains(title + " diperpanjang"));

        click(detail, R.id.btnHapus);
        // The delete button opens a confirmation dialog, and the newest dialog shown is that one.
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Success, Delete News", toastAfter(() -> sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        // The edited title begins with the old one, so the old title's absence from the admin list
        // also shows that the edited entry is gone.
        assertFalse(stub("POST", "/ic/balipay-android/admin_list_berita.php").contains(title));
    }

    @Test
    public void adminAddsAndEditsAboutEntriesThenLogsOut() {
        AdminActivity home = admin();
        AdminKelolaTentangActivity list = go(home, R.id.btnKelolaTentang);
        click(list, R.id.btnTambah);
        AdminKelolaTentangTambahActivity add = open(next(list));
        click(add, R.id.btnSimpan);
        // Saving with nothing typed fails on the category name first.
        assertEquals("Category name is empty", String.valueOf(((EditText) add.findViewById(R.id.etNamaKategori)).getError()));
        String name = unique("Syarat");
        type(add, R.id.etNamaKategori, name);
        click(add, R.id.btnSimpan);
        // Once the name is filled, a second save fails on the content field, so each check needs
        // its own save.
        assertEquals("About content is empty", String.valueOf(((EditText) add.findViewById(R.id.etIsi)).getError()));
        type(add, R.id.etIsi, "Syarat dan ketentuan layanan.");
        // Both fields filled: the add succeeds and the about list is started again.
        assertEquals("Success, Add About", toastAfter(() -> click(add, R.id.btnSimpan)));
        AdminKelolaTentangActivity list2 = open(next(add));

        ListView lv = list2.findViewById(R.id.listView);
        clickRow(lv, row(lv, R.id.tvJudul, name));
        AdminKelolaTentangDetailActivity detail = open(next(list2));
        assertEquals("Syarat dan ketentuan layanan.", text(detail, R.id.etIsi));
        // The detail shows the last edit time in the form yyyy-MM-dd HH:mm:ss.
        assertTrue(text(detail, R.id.tvWaktuEdit).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        type(detail, R.id.etIsi, "Syarat baru.");
        assertEquals("Success, Edit About", toastAfter(() -> click(detail, R.id.btnSimpan)));
        // After saving, the detail returns to the about list.
        assertEquals(AdminKelolaTentangActivity.class.getName(), next(detail).getComponent().getClassName());
        // The stub's JSON for the entry holds the new text under isi_about.
        assertTrue(stub("POST", "/ic/balipay-android/admin_list_tentang.php").contains("\"isi_about\":\"Syarat baru.\""));

        // Logout is clicked on the admin home built at the start, which still exists after the
        // other screens were opened.
        click(home, R.id.tvLogout);
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
        // Logging out empties the session's email. Because the default is "", a removed key passes
        // as well.
        assertEquals("", session().getString("email", ""));
    }

    /** A user waiting for verification, with a Gold membership (annual fee 500,000) and agent 1 = agentPhone. */
    private static String waitingUser(String name, String balance, String agentPhone) {
        // Returns the new account's email. The random phone keeps users apart, and agen1 ties the
        // user to the given agent phone.
        return newAccount("name", name, "approved", "false", "statusVanumber", "G", "balance", balance,
                "phone", phone(), "agen1", agentPhone);
    }

    /** Opens the detail of a waiting user from the list and waits for its balance and agent look-ups. */
    private static UserBelumTerverifikasiDetailActivity openWaiting(Activity list, String name) {
        ListView lv = list.findViewById(R.id.listView);
        int pos = row(lv, R.id.tvNama, name);
        // For these users the package column reads "Gold Membership".
        assertEquals("Gold Membership", rowText(lv, pos, R.id.tvPaket));
        clickRow(lv, pos);
        Intent i = next(list);
        // The list hands the detail a token in the KirimToken extra. Only its length is checked,
        // since its value is made fresh each time.
        assertTrue(i.getStringExtra("KirimToken").length() > 10);
        UserBelumTerverifikasiDetailActivity d = open(i);
        // saldoVA, va_agen1 and va_agen2 are fields the detail fills from its look-ups. Waiting
        // for all three means later clicks act only after every reply has arrived.
        waitFor(() -> d.saldoVA != null && d.va_agen1 != null && d.va_agen2 != null);
        return d;
    }

    @Test
    public void adminListsWaitingAndVerifiedUsersAndRejectsOne() {
        // A balance of 2,000,000 covers the 500,000 annual fee, so the refusal below is the
        // admin's choice and not a failed charge.
        String user = waitingUser(unique("Ditolak"), "2000000", "080000000001");
        String name = field(user, "name");
        AdminActivity home = admin();

        UserBelumTerverifikasiActivity list = go(home, R.id.btnUserBelumTerverifikasi);
        assertTrue(row(list.findViewById(R.id.listView), R.id.tvNama, name) >= 0);
        // the notification screen lists the same waiting users and opens the same detail
        AdminNotifikasi notes = go(home, R.id.btnNotifikasi);
        UserBelumTerverifikasiDetailActivity detail = openWaiting(notes, name);
        // tv_Saldo shows the raw balance without grouping, while the fee lines group the thousands
        // with commas.
        assertEquals("Rp.2000000", text(detail, R.id.tv_Saldo));
        assertEquals("a. Annual : Rp 500,000", text(detail, R.id.tv_Annual));
        assertEquals("b. Deposito : Rp 2,000,000", text(detail, R.id.tv_Deposito));
        // btnTolak disapproves the user. It shows the toast and returns to the waiting list.
        assertEquals("Success, Disapprove", toastAfter(() -> click(detail, R.id.btnTolak)));
        assertEquals(UserBelumTerverifikasiActivity.class.getName(), next(detail).getComponent().getClassName());
        // Disapproval leaves approved at "false" and charges nothing: the balance is still
        // 2,000,000.
        assertEquals("false", field(user, "approved"));
        assertEquals(2000000, balance(user));
        // A freshly opened waiting list no longer has a row with this name.
        assertEquals(-1, row(((Activity) go(home, R.id.btnUserBelumTerverifikasi)).findViewById(R.id.listView),
                R.id.tvNama, name));

        // Made without the waiting-user keys, this account appears in the verified list under
        // "Platinum Membership", with a debit card number to show.
        String member = newAccount("name", unique("Anggota"), "statusVanumber", "P", "nokartuBni", "5264221100009999");
        UserSudahTerverifikasiActivity verified = go(home, R.id.btnUserSudahTerverifikasi);
        ListView lv = verified.findViewById(R.id.listView);
        int pos = row(lv, R.id.tvNama, field(member, "name"));
        assertEquals("Platinum Membership", rowText(lv, pos, R.id.tvPaket));
        clickRow(lv, pos);
        UserSudahTerverifikasiDetailActivity shown = open(next(verified));
        // The verified detail shows the email that newAccount returned.
        assertEquals(member, text(shown, R.id.tv_Email));
        assertEquals("5264221100009999", text(shown, R.id.tv_Debit));
        // The verified detail also lists a monthly fee, 75,000 for this package.
        assertEquals("c. Monthly : Rp 75,000", text(shown, R.id.tv_Monthly));
    }

    @Test
    public void approvalFailsWhenTheUserCannotPayTheFee() {
        // 300,000 is below the 500,000 annual fee, so the approval below is refused.
        String user = waitingUser(unique("Miskin"), "300000", "080000000001");
        UserBelumTerverifikasiActivity list = go(admin(), R.id.btnUserBelumTerverifikasi);
        UserBelumTerverifikasiDetailActivity detail = openWaiting(list, field(user, "name"));
        // The refusal is shown as a toast; the screen stays on the detail.
        assertEquals("Failed, Annual Fee...! ", toastAfter(() -> click(detail, R.id.btnVerifikasi)));
        assertEquals("false", field(user, "approved"));
        // The refusal changes neither the approval flag nor the 300,000 balance.
        assertEquals(300000, balance(user));
    }

    /** Calls a wallet REST endpoint with the given Bearer token; returns the JSON answer. */
    private static JSONObject api(String path, String token, String... kv) throws Exception {
        // kv holds name, value, name, value. An odd length throws ArrayIndexOutOfBoundsException
        // at kv[i + 1].
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            // Both halves are URL-encoded, and "&" goes only between pairs. For example,
            // ("a","1","b","x y") gives "a=1&b=x+y".
            form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(kv[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(STUB + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // A null token sends no Authorization header, as the login call needs since it has no
        // token yet.
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        // Closing the output stream ends the request body before the response is read.
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException when the server answers with an HTTP error status, so
        // a rejected call fails the test instead of returning JSON.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            return new JSONObject(b.toString("UTF-8"));
        }
    }

    /** A user's bank transfer of 50,000 (fee 6,500) to a BCA account, sent through the transfer endpoints. */
    private static void bankTransfer(String email) throws Exception {
        // The login endpoint returns the Bearer token under data.token, and every later call sends
        // it.
        String token = api("/apiweb/api/v1/auth/login", null, "email", email, "password", "Rahasia#1")
                .getJSONObject("data").getString("token");
        // A fresh uuid per call makes each transfer from the same sender a separate inquiry.
        JSONObject inquiry = api("/apiwallet/api/v1/cashless-to-bank/inquiry", token, "uuid", UUID.randomUUID().toString(),
                "bank_code", "014", "account_no", "1400140014", "amount", "50000", "remark", "Bayar kos", "app", "BALIPAY");
        // The inquiry's reference_no links the transfer call below to this inquiry.
        String ref = inquiry.getJSONObject("data").getString("reference_no");
        JSONObject sent = api("/apiwallet/api/v1/cashless-to-bank/transfer", token, "reference_no", ref, "pin", "123456",
                "status_vanumber", "S");
        // A status of 200 in the JSON body means the transfer was accepted and is now waiting for
        // the admin.
        assertEquals(200, sent.getInt("status"));
    }

    /** Opens the pending transfers, taps the sender's row and answers the dialog with the given button. */
    private static String decide(AdminActivity home, String name, int button) {
        UserTransferBankActivity list = go(home, R.id.btnUserTransferBank);
        ListView lv = list.findViewById(R.id.listView);
        int pos = row(lv, R.id.tvNama, name);
        // Each pending row shows the 50,000 amount without the 6,500 fee.
        assertEquals("Total : Rp.50,000", rowText(lv, pos, R.id.tvJumlah));
        clickRow(lv, pos);
        // Clicking the row opens the approve/disapprove dialog, which is the newest dialog shown.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        String shown = toastAfter(() -> d.getButton(button).performClick());
        // After either answer the list restarts itself once the server replies, so waitNext polls
        // until that happens.
        assertEquals(UserTransferBankActivity.class.getName(), waitNext(list).getComponent().getClassName());
        return shown;
    }

    @Test
    public void adminApprovesOneBankTransferAndDisapprovesAnotherWithItsRefund() throws Exception {
        // The PIN and security mode must match the pin "123456" that bankTransfer sends.
        String sender = newAccount("name", unique("Pengirim"), "pin", "123456", "keamanan", "PIN", "balance", "1000000");
        String name = field(sender, "name");
        AdminActivity home = admin();

        bankTransfer(sender);
        // 1,000,000 − 50,000 − 6,500 = 943,500. The money leaves as soon as the transfer is sent,
        // before any decision.
        assertEquals(943500, balance(sender));
        assertEquals("Success", decide(home, name, DialogInterface.BUTTON_POSITIVE));
        // Approval moves no further money, so the balance stays at 943,500.
        assertEquals(943500, balance(sender));

        bankTransfer(sender);
        // The second transfer: 943,500 − 56,500 = 887,000.
        assertEquals(887000, balance(sender));
        assertEquals("Success", decide(home, name, DialogInterface.BUTTON_NEGATIVE));
        // Disapproval refunds the full 56,500, fee included, which brings the balance back to
        // 943,500.
        assertEquals(943500, balance(sender));

        UserTransferBankActivity pending = go(home, R.id.btnUserTransferBank);
        // Both decided transfers have left the pending list.
        assertEquals(-1, row(pending.findViewById(R.id.listView), R.id.tvNama, name));
        // The two report buttons are on the pending list screen, not on the admin home.
        UserTransferBankApprovedActivity approved = go(pending, R.id.btnLaporanApproved);
        ListView a = approved.findViewById(R.id.listView);
        int pos = row(a, R.id.tvNama, name);
        assertEquals("TRANSFER STATUS : approved", rowText(a, pos, R.id.tvStatusTransfer));
        UserTransferBankDisapprovedActivity disapproved = go(pending, R.id.btnLaporanDisapproved);
        ListView d = disapproved.findViewById(R.id.listView);
        pos = row(d, R.id.tvNama, name);
        // The disapproved report shows the destination account given in the inquiry.
        assertEquals("Bank Account Number : 1400140014", rowText(d, pos, R.id.tvRekTujuan));
        assertEquals("TRANSFER STATUS : disapproved", rowText(d, pos, R.id.tvStatusTransfer));

        // another row is tapped while a disapproval runs: the refund still goes to the disapproved sender
        String other = newAccount("name", unique("Pengirim"), "pin", "123456", "keamanan", "PIN", "balance", "1000000");
        // The sender drops from 943,500 to 887,000, and the other user drops from 1,000,000 to
        // 943,500.
        bankTransfer(sender);
        bankTransfer(other);
        UserTransferBankActivity list = go(home, R.id.btnUserTransferBank);
        ListView lv = list.findViewById(R.id.listView);
        clickRow(lv, row(lv, R.id.tvNama, name));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both clicks run in one runnable, so the second row is clicked before toast() lets the
        // main looper deliver the disapproval's reply.
        assertEquals("Success", toastAfter(() -> {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            clickRow(lv, row(lv, R.id.tvNama, field(other, "name")));
        }));
        // The refund reached the disapproved sender: 887,000 + 56,500 = 943,500.
        assertEquals(943500, balance(sender));
        // The other user's transfer is still pending and its balance stays at 943,500, so the
        // refund did not go to the row tapped last.
        assertEquals(943500, balance(other));
    }

    @Test
    public void adminApprovesAWaitingUserChargingTheAnnualFee() {
        // The agent needs a phone, so that waitingUser can point the user's agen1 at it.
        String agent = newAccount("phone", phone(), "name", "Agen Satu");
        String user = waitingUser(unique("Calon"), "2000000", field(agent, "phone"));
        AdminActivity home = admin();
        UserBelumTerverifikasiActivity list = go(home, R.id.btnUserBelumTerverifikasi);
        UserBelumTerverifikasiDetailActivity detail = openWaiting(list, field(user, "name"));
        // The detail looks up agent 1 by that phone and stores its vanumberbni as va_agen1.
        assertEquals(field(agent, "vanumberbni"), detail.va_agen1);
        assertEquals("Success, Approve", toastAfter(() -> click(detail, R.id.btnVerifikasi)));
        assertEquals(UserBelumTerverifikasiActivity.class.getName(), next(detail).getComponent().getClassName());
        assertEquals("true", field(user, "approved"));
        // Approval charges the annual fee: 2,000,000 − 500,000 = 1,500,000.
        assertEquals(1500000, balance(user));
        // Once approved, the user is gone from a freshly opened waiting list.
        assertEquals(-1, row(((Activity) go(home, R.id.btnUserBelumTerverifikasi)).findViewById(R.id.listView),
                R.id.tvNama, field(user, "name")));
    }
}
