/*
 * Drives the app's transfer screens end to end under Robolectric, against the server that
 * AppTest's helpers (newAccount, login, stub, field, balance) talk to. Each test makes fresh
 * accounts with random phones and nicknames, logs in as the sender, and clicks through searching,
 * saving or scanning a recipient, the amount and confirmation dialogs, the PIN and OTP steps, or
 * the bank-check and bank-send screens. The tests never let an activity start the next one; each
 * takes the started intent and opens that activity itself. Network-bound steps are awaited with
 * waitFor on a dialog, toast, started activity or loaded balance, and every transfer is checked by
 * reading balances back from the server.
 */
package com.ic.balipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ic.cashless.CashlessBankBuktiActivity;
import com.ic.cashless.TransferQrcodeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Transfers between accounts and to banks. */
public class TransferTest extends AppTest {

    /**
     * Unseeded and shared by phone() and every nickname builder, so each run makes different
     * numbers and nicknames for its new accounts.
     */
    private static final Random RANDOM = new Random();

    /** A fresh account with a PIN, the given security mode and balance; returns its e-mail. */
    private static String user(String name, String phone, String mode, String balance) {
        // Every account gets PIN 123456, which is what pin("123456") in the send tests enters;
        // mode becomes keamanan ("PIN", "OTP" or "OTP dan PIN") and decides which confirmation
        // steps a send test must walk through.
        return newAccount("name", name, "phone", phone, "pin", "123456", "keamanan", mode, "balance", balance);
    }

    private static String phone() {
        // 10000000 + nextInt(90000000) lies in 10000000..99999999, so the suffix always has eight
        // digits and every number has twelve, e.g. 0857 followed by 12345678.
        return "0857" + (10000000 + RANDOM.nextInt(90000000));
    }

    /** Logs in (the session the transfer screens read) and opens the given screen. */
    private static <T extends Activity> T openAs(String email, Class<T> cls, Intent extras) {
        login(email, "Rahasia#1");
        // Copies the extras into a new intent, so setting the class name below leaves the caller's
        // intent unchanged.
        Intent i = extras == null ? new Intent() : new Intent(extras);
        i.setClassName(RuntimeEnvironment.getApplication(), cls.getName());
        return open(cls, i);
    }

    /** The latest dialog on screen that holds the view with this id. */
    private static Dialog dialog(int id) {
        // Also requires the view id to be present, so a dialog still showing from an earlier step
        // (such as the recipient confirmation) is not taken for the one the next step expects.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static Intent waitNext(Activity a) {
        // Polls only with peek, so next(a) below still receives the intent; plain next is used
        // elsewhere when a click starts the activity without waiting on the network.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a);
    }

    /** Finds the recipient by nickname in TransferActivity, confirms, and returns the intent it opens. */
    private static Intent findAndSave(TransferActivity t, String nickname) {
        type(t, R.id.et_search, nickname);
        click(t, R.id.btnLanjut);
        Dialog d = dialog(R.id.buttonBenar);
        // Pressing buttonBenar both saves the recipient (savedRecipientIsListedAndOpensTransfer
        // reads that list back) and starts TransferVAActivity, whose intent is returned.
        d.findViewById(R.id.buttonBenar).performClick();
        return waitNext(t);
    }

    // ---- the transfer menu ----

    @Test
    public void transferMenuLeadsToBothKindsOfTransfer() {
        String me = user("Putu Menu", phone(), "PIN", "500000");
        Activity main = loginAs(me);
        click(main, R.id.menu1);
        Intent menu = waitNext(main);
        assertEquals(Menu1cActivity.class.getName(), menu.getComponent().getClassName());
        Menu1cActivity m = open(Menu1cActivity.class, menu);
        click(m, R.id.btnAntarCashless);
        // next(m) is called right after each click, so each assertion sees the intent started by
        // its own button.
        assertEquals(TransferActivity.class.getName(), next(m).getComponent().getClassName());
        click(m, R.id.btnAntarBank);
        assertEquals(TransferAntarBankCekActivity.class.getName(), next(m).getComponent().getClassName());
    }

    // ---- finding and saving a recipient ----

    @Test
    public void findRecipientByNicknameSavesItAndOpensTransfer() {
        // nextInt(0xfffff) + 0x100000 lies in 0x100000..0x1ffffe, always six hex digits, e.g.
        // 0x1abcde gives "Rai1abcde"; the random part makes the search match the fresh recipient.
        String nick = "Rai" + Integer.toHexString(RANDOM.nextInt(0xfffff) + 0x100000);
        String toPhone = phone();
        String to = user(nick + " Putra", toPhone, "PIN", "0");
        String me = user("Kadek Cari", phone(), "PIN", "500000");
        TransferActivity t = openAs(me, TransferActivity.class, null);

        type(t, R.id.et_search, nick);
        click(t, R.id.btnLanjut);
        Dialog d = dialog(R.id.buttonBenar);
        // The dialog shows the recipient's phone in textViewVa, the searched nickname and the full
        // name.
        assertEquals(toPhone, dialogText(d, R.id.textViewVa));
        assertEquals(nick, dialogText(d, R.id.textViewNickname));
        assertEquals(nick + " Putra", dialogText(d, R.id.textViewNama));
        d.findViewById(R.id.buttonBenar).performClick();
        Intent va = waitNext(t);
        assertEquals(TransferVAActivity.class.getName(), va.getComponent().getClassName());
        // The intent carries the recipient's vanumberbni read from the server, besides the phone
        // as telepon_tujuan.
        assertEquals(field(to, "vanumberbni"), va.getStringExtra("virtualaccountbni"));
        assertEquals(toPhone, va.getStringExtra("telepon_tujuan"));
    }

    @Test
    public void findRecipientErrors() {
        String me = user("Kadek Salah", phone(), "PIN", "500000");
        TransferActivity t = openAs(me, TransferActivity.class, null);
        click(t, R.id.btnLanjut);
        // An empty search is rejected at once, so the toast is asserted without waiting; an
        // unknown nickname needs the server's reply, hence the waitFor below.
        assertEquals("Still empty", toast());
        type(t, R.id.et_search, "Tidakada" + RANDOM.nextInt(1000000));
        click(t, R.id.btnLanjut);
        waitFor(() -> "Akun tidak ditemukan".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void savedRecipientIsListedAndOpensTransfer() {
        String nick = "Gek" + Integer.toHexString(RANDOM.nextInt(0xfffff) + 0x100000);
        String toPhone = phone();
        user(nick + " Ayu", toPhone, "PIN", "0");
        String me = user("Komang Simpan", phone(), "PIN", "500000");
        findAndSave(openAs(me, TransferActivity.class, null), nick);

        // A second TransferActivity in the same login session; the sender is new, so the saved
        // list holds only the one recipient saved above.
        TransferActivity t = open(TransferActivity.class, new Intent(RuntimeEnvironment.getApplication(), TransferActivity.class));
        ListView list = t.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Name : " + nick + " Ayu", ((TextView) row.findViewById(R.id.tvNama)).getText().toString());
        assertEquals("No.Phone : " + toPhone, ((TextView) row.findViewById(R.id.tvVA)).getText().toString());
        // Clicking row 0 starts TransferVAActivity without a network wait, with the saved full
        // name as the "name" extra.
        list.performItemClick(row, 0, 0);
        Intent va = next(t);
        assertEquals(TransferVAActivity.class.getName(), va.getComponent().getClassName());
        assertEquals(nick + " Ayu", va.getStringExtra("name"));
    }

    // ---- a recipient's QR ----

    @Test
    public void scanRecipientQrOpensTransfer() {
        String toPhone = phone();
        String to = user("Wayan Scan", toPhone, "PIN", "0");
        String me = user("Nyoman Pindai", phone(), "PIN", "500000");
        TransferActivity t = openAs(me, TransferActivity.class, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(t, R.id.btnQrScanner);
        Intent scan = next(t);
        assertEquals(TransferQrcodeActivity.class.getName(), scan.getComponent().getClassName());

        TransferQrcodeActivity q = open(TransferQrcodeActivity.class, scan);
        // handleResult is called directly with the decoded text as if the camera had read it; the
        // QR content is just the recipient's phone.
        q.handleResult(new Result(toPhone, null, null, BarcodeFormat.QR_CODE));
        Intent va = waitNext(q);
        assertEquals(TransferVAActivity.class.getName(), va.getComponent().getClassName());
        assertEquals(field(to, "vanumberbni"), va.getStringExtra("virtualaccountbni"));
        assertEquals("Wayan Scan", va.getStringExtra("name"));

        // The same scan screen handles a second result; a number with no account ends in the error
        // toast, awaited because the lookup is remote.
        q.handleResult(new Result("089999999999", null, null, BarcodeFormat.QR_CODE));
        waitFor(() -> "Akun tidak ditemukan".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- sending money ----

    /** Sender (given mode) and a saved-recipient intent for a fresh recipient; returns {sender, recipient, recipient's nickname, sender's nickname}. */
    private static String[] pair(String mode, String balance) {
        // Returns {sender, recipient, recipient's nickname, sender's nickname}; the recipient
        // starts at 200000, so after sending X the expected recipient balance is 200000 + X, and
        // p[3] lets sendMoneyErrors search for the sender itself.
        String nick = "Ida" + Integer.toHexString(RANDOM.nextInt(0xfffff) + 0x100000);
        String to = user(nick + " Bagus", phone(), "PIN", "200000");
        String self = "Sen" + Integer.toHexString(RANDOM.nextInt(0xfffff) + 0x100000);
        String me = user(self + " Kirim", phone(), mode, balance);
        return new String[]{me, to, nick, self};
    }

    /** Opens TransferVAActivity for the recipient as TransferActivity does, and waits for the balance. */
    private static TransferVAActivity transferScreen(String[] p) {
        // Goes through search and save every time and opens TransferVAActivity with the very
        // intent TransferActivity produced; the balance text is filled asynchronously, so callers
        // wait until it is non-empty.
        Intent va = findAndSave(openAs(p[0], TransferActivity.class, null), p[2]);
        TransferVAActivity t = open(TransferVAActivity.class, va);
        waitFor(() -> !text(t, R.id.textViewSaldo).isEmpty());
        return t;
    }

    /** Types amount and note, continues, checks the "Konfirmasi" dialog and presses Transfer. */
    private static void confirm(TransferVAActivity t, String amount, String shown) {
        type(t, R.id.etJumlah, amount);
        type(t, R.id.etKeterangan, "arisan");
        click(t, R.id.btnLanjut);
        Dialog d = dialog(R.id.textViewJumlah);
        // The dialog formats the amount as "Rp." with comma thousands, e.g. "50000" shows as
        // "Rp.50,000".
        assertEquals(shown, dialogText(d, R.id.textViewJumlah));
        assertEquals("arisan", dialogText(d, R.id.textViewKeterangan));
        d.findViewById(R.id.buttonTransfer).performClick();
    }

    private static void pin(String pin) {
        // The PIN dialog is found by its etPin field; the PIN is set as text and submitted with
        // btnOk.
        Dialog d = dialog(R.id.etPin);
        ((TextView) d.findViewById(R.id.etPin)).setText(pin);
        d.findViewById(R.id.btnOk).performClick();
    }

    /** Presses "WhatsApp" in the OTP dialog, opens the OTP screen and enters the code sent to phone. */
    private static CashlessOTPActivity otp(Activity from, String phone) {
        dialog(R.id.btnWhatsapp).findViewById(R.id.btnWhatsapp).performClick();
        Intent i = waitNext(from);
        assertEquals(CashlessOTPActivity.class.getName(), i.getComponent().getClassName());
        CashlessOTPActivity o = open(CashlessOTPActivity.class, i);
        // The outbox holds the messages sent to that phone; the first run of six digits is taken
        // as the code, and the body becomes the failure message when none is found.
        String sent = stub("GET", "/stub/outbox", "to", phone);
        Matcher m = Pattern.compile("(\\d{6})").matcher(sent);
        assertTrue(sent, m.find());
        type(o, R.id.etValidasiOTPSms, m.group(1));
        click(o, R.id.btnOK);
        return o;
    }

    @Test
    public void sendMoneyWithPin() {
        String[] p = pair("PIN", "600000");
        TransferVAActivity t = transferScreen(p);
        confirm(t, "50000", "Rp.50,000");
        pin("123456");
        Intent back = waitNext(t);
        assertEquals(TransferActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(toast().contains("berhasil"));
        // No fee between accounts: 600000 - 50000 = 550000 for the sender, and 200000 + 50000 =
        // 250000 for the recipient.
        assertEquals(550000, balance(p[0]));
        assertEquals(250000, balance(p[1]));
    }

    @Test
    public void sendMoneyWithOtp() {
        // With keamanan "OTP" no PIN dialog comes up; the Transfer button leads straight to the
        // OTP channel dialog.
        String[] p = pair("OTP", "600000");
        TransferVAActivity t = transferScreen(p);
        confirm(t, "70000", "Rp.70,000");
        CashlessOTPActivity o = otp(t, field(p[0], "phone"));
        Intent back = waitNext(o);
        assertEquals(TransferActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(530000, balance(p[0]));
        assertEquals(270000, balance(p[1]));
    }

    @Test
    public void sendMoneyWithOtpAndPin() {
        // "OTP dan PIN" asks for the PIN first and then the OTP, in that order; 600000 - 80000 =
        // 520000 and 200000 + 80000 = 280000.
        String[] p = pair("OTP dan PIN", "600000");
        TransferVAActivity t = transferScreen(p);
        confirm(t, "80000", "Rp.80,000");
        pin("123456");
        CashlessOTPActivity o = otp(t, field(p[0], "phone"));
        waitNext(o);
        assertEquals(520000, balance(p[0]));
        assertEquals(280000, balance(p[1]));
    }

    @Test
    public void sendMoneyErrors() {
        String[] p = pair("OTP dan PIN", "300000");
        TransferVAActivity t = transferScreen(p);
        TextInputLayout amount = t.findViewById(R.id.input_layout_jumlah);
        click(t, R.id.btnLanjut);
        // The empty-amount error appears only after btnLanjut; the "0" error below appears while
        // typing, with no click.
        assertEquals("Jumlah Transfer Kosong", String.valueOf(amount.getError()));
        type(t, R.id.etJumlah, "0");
        assertEquals("Minimal transfer Rp.1", String.valueOf(amount.getError()));
        type(t, R.id.etJumlah, "250000");
        click(t, R.id.btnLanjut);
        assertEquals("Not enough balance !", toast());

        confirm(t, "100000", "Rp.100,000");
        // A wrong PIN leaves the balance at 300000 and keeps the same screen open, so confirm can
        // be repeated on t.
        pin("654321");
        waitFor(() -> "PIN salah".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(300000, balance(p[0]));

        confirm(t, "100000", "Rp.100,000");
        pin("123456");
        dialog(R.id.btnWhatsapp).findViewById(R.id.btnWhatsapp).performClick();
        CashlessOTPActivity o = open(CashlessOTPActivity.class, waitNext(t));
        // Seven digits, unlike the six-digit codes read from the outbox; the error shows in
        // tvPesan rather than as a toast, and the balance stays 300000.
        type(o, R.id.etValidasiOTPSms, "1234567");
        click(o, R.id.btnOK);
        waitFor(() -> "OTP salah".equals(text(o, R.id.tvPesan)));
        assertEquals(300000, balance(p[0]));

        // Searching the sender's own nickname saves the sender as recipient; the refusal comes as
        // soon as btnLanjut is pressed, before any confirmation dialog.
        TransferVAActivity own = open(TransferVAActivity.class,
                findAndSave(open(TransferActivity.class, new Intent(RuntimeEnvironment.getApplication(), TransferActivity.class)), p[3]));
        waitFor(() -> !text(own, R.id.textViewSaldo).isEmpty());
        type(own, R.id.etJumlah, "1000");
        click(own, R.id.btnLanjut);
        assertEquals("You are not allowed to transfer to your own Account number !", toast());
    }

    // ---- checking a bank account ----

    /** Picks the bank in TransferAntarBankCekActivity, types the account and checks it. */
    private static void checkAccount(TransferAntarBankCekActivity c, int bank, String number) {
        ((Spinner) c.findViewById(R.id.spBank)).setSelection(bank);
        type(c, R.id.etRekening, number);
        click(c, R.id.btnCek);
    }

    @Test
    public void checkBankAccountOpensBankTransfer() {
        String me = user("Ketut Bank", phone(), "PIN", "500000");
        TransferAntarBankCekActivity c = openAs(me, TransferAntarBankCekActivity.class, null);
        // The intent carries the holder's name, bank code, bank name and account number returned
        // by the check.
        checkAccount(c, 1, "002100200300");
        Intent lain = waitNext(c);
        assertEquals(TransferAntarBankLainActivity.class.getName(), lain.getComponent().getClassName());
        assertEquals("Ketut Wirawan", lain.getStringExtra("KirimNama"));
        assertEquals("002", lain.getStringExtra("KirimKode"));
        assertEquals("BRI", lain.getStringExtra("KirimNamaBank"));
        assertEquals("002100200300", lain.getStringExtra("KirimRek"));
    }

    @Test
    public void checkBankAccountErrors() {
        String me = user("Ketut Cek", phone(), "PIN", "500000");
        TransferAntarBankCekActivity c = openAs(me, TransferAntarBankCekActivity.class, null);
        click(c, R.id.btnCek);
        // Here the error sits on the EditText itself, not on a TextInputLayout as on the amount
        // screens.
        assertEquals("Account Number is empty", String.valueOf(((TextView) c.findViewById(R.id.etRekening)).getError()));
        checkAccount(c, 0, "002100200300");
        assertEquals("Bank account not found, check the bank and the account number !", toast());
    }

    // ---- sending to a bank ----

    /** Checks a BCA account and opens TransferAntarBankLainActivity for it, balance loaded. */
    private static TransferAntarBankLainActivity bankScreen(String me) {
        TransferAntarBankCekActivity c = openAs(me, TransferAntarBankCekActivity.class, null);
        // Position 2 is BCA; confirmBank expects that account's holder name and the BCA fee.
        checkAccount(c, 2, "1400140014");
        TransferAntarBankLainActivity t = open(TransferAntarBankLainActivity.class, waitNext(c));
        waitFor(() -> !text(t, R.id.textViewSaldo).isEmpty());
        return t;
    }

    private static void confirmBank(TransferAntarBankLainActivity t, String amount) {
        type(t, R.id.etJumlah, amount);
        type(t, R.id.etKeterangan, "kuliah");
        click(t, R.id.btnLanjut);
        Dialog d = dialog(R.id.textViewBankPenerima);
        assertEquals("BCA", dialogText(d, R.id.textViewBankPenerima));
        assertEquals("Wayan Gede Putra", dialogText(d, R.id.textViewNamaPenerima));
        // 6500 matches the default biayaTrBca in Account.
        assertEquals("Rp.6,500", dialogText(d, R.id.textViewBiaya));
        d.findViewById(R.id.buttonTransfer).performClick();
    }

    @Test
    public void sendToBankWithPin() {
        String me = user("Gede Transfer", phone(), "PIN", "600000");
        TransferAntarBankLainActivity t = bankScreen(me);
        confirmBank(t, "100000");
        pin("123456");
        Intent back = waitNext(t);
        assertEquals(TransferAntarBankCekActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(toast().contains("sedang diproses"));
        // The fee is charged on top of the amount: 600000 - (100000 + 6500) = 493500.
        assertEquals(600000 - 106500, balance(me));
        // Reads the bank-transfer history straight from the server by the sender's vanumberbni,
        // newest 10 rows, and expects the amount and the destination account.
        String rows = stub("POST", "/histori_c2bank.php", "VI_BNI", field(me, "vanumberbni"), "LIMIT", "10");
        assertTrue(rows, rows.contains("\"VI_AMOUNT\":\"100000\"") && rows.contains("1400140014"));
    }

    @Test
    public void sendToBankWithOtp() {
        String me = user("Gede Otp", phone(), "OTP", "600000");
        TransferAntarBankLainActivity t = bankScreen(me);
        confirmBank(t, "200000");
        dialog(R.id.btnWhatsapp).findViewById(R.id.btnWhatsapp).performClick();
        Intent i = waitNext(t);
        // OTP for a bank transfer runs in BankLainOtpActivity, not CashlessOTPActivity.
        assertEquals(BankLainOtpActivity.class.getName(), i.getComponent().getClassName());
        BankLainOtpActivity o = open(BankLainOtpActivity.class, i);
        Matcher m = Pattern.compile("(\\d{6})").matcher(stub("GET", "/stub/outbox", "to", field(me, "phone")));
        assertTrue(m.find());
        type(o, R.id.etValidasiOTPSms, m.group(1));
        click(o, R.id.btnOK);
        Intent back = waitNext(o);
        assertEquals(TransferAntarBankCekActivity.class.getName(), back.getComponent().getClassName());
        // 600000 - (200000 + 6500) = 393500.
        assertEquals(600000 - 206500, balance(me));
    }

    @Test
    public void sendToBankErrors() {
        String me = user("Gede Kurang", phone(), "OTP dan PIN", "205000");
        TransferAntarBankLainActivity t = bankScreen(me);
        TextInputLayout amount = t.findViewById(R.id.input_layout_jumlah);
        type(t, R.id.etJumlah, "");
        click(t, R.id.btnLanjut);
        assertEquals("Transfer Amount is empty", String.valueOf(amount.getError()));
        type(t, R.id.etJumlah, "5000");
        // The limits are checked while typing: 5000 is below the Rp.10,000 minimum and 25000001 is
        // one rupiah over the 25,000,000 maximum.
        assertEquals("Minimum transfer Rp.10,000", String.valueOf(amount.getError()));
        type(t, R.id.etJumlah, "25000001");
        assertEquals("Maximum transfer Rp.25,000,000", String.valueOf(amount.getError()));
        type(t, R.id.etJumlah, "100000");
        type(t, R.id.etKeterangan, "x");
        click(t, R.id.btnLanjut);
        assertEquals("Saldo tidak cukup untuk jumlah transfer dan biaya", toast());
        // The balance check happens before any dialog, so the balance stays at 205000.
        assertEquals(205000, balance(me));
    }

    // ---- bank transfer history ----

    /** Calls a wallet endpoint of the stand-in with the session's Bearer token; returns the body. */
    private static String asUser(String path, String... kv) throws Exception {
        // Builds an x-www-form-urlencoded body from key/value pairs with values encoded in UTF-8
        // and keys as given, e.g. ("remark", "a b") gives "remark=a+b"; kv must have an even
        // length or kv[i + 1] throws.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(java.net.URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(STUB + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Uses the token_b token that login stored in the session; if it is missing an empty
        // Bearer value is sent.
        c.setRequestProperty("Authorization", "Bearer " + session().getString("token_b", ""));
        c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        // The "\\A" delimiter makes the whole body one token; an empty body gives "", and an HTTP
        // error status makes getInputStream throw, which fails the test.
        java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return in.hasNext() ? in.next() : "";
    }

    @Test
    public void bankTransferHistoryAndReceipt() throws Exception {
        String me = user("Luh Riwayat", phone(), "PIN", "600000");
        TransferAntarBankCekActivity c = openAs(me, TransferAntarBankCekActivity.class, null);
        // Makes the transfer through the wallet API instead of the UI: inquiry returns a
        // reference_no that the transfer call below must quote together with the PIN.
        Matcher ref = Pattern.compile("\"reference_no\":\"([^\"]+)").matcher(asUser(
                "/apiwallet/api/v1/cashless-to-bank/inquiry", "bank_code", "014", "account_no", "1400140015",
                "amount", "150000", "remark", "sewa", "uuid", "u1", "app", "BALIPAY"));
        assertTrue(ref.find());
        assertTrue(asUser("/apiwallet/api/v1/cashless-to-bank/transfer", "reference_no", ref.group(1),
                "pin", "123456", "status_vanumber", "S").contains("\"status\":200"));

        // The receipt list is then read back through the app, from the check screen already open
        // in the same session.
        click(c, R.id.tvBuktiTransfer);
        Intent i = next(c);
        assertEquals(CashlessBankBuktiActivity.class.getName(), i.getComponent().getClassName());
        CashlessBankBuktiActivity b = open(CashlessBankBuktiActivity.class, i);
        ListView list = b.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2); // one row + "more"
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Berhasil mengirim Rp 150000 ke Kadek Dewi Lestari-1400140015,lihat detail transaksi disini.",
                ((TextView) row.findViewById(R.id.tvJudul)).getText().toString());
        // Clicking the row opens the detail dialog with the remark line and the total paid.
        list.performItemClick(row, 0, 0);
        Dialog d = dialog(R.id.tvKeterangan);
        assertEquals("Transaksi ke [Bank]-1400140015 a/n Kadek Dewi Lestari", dialogText(d, R.id.tvKeterangan));
        assertEquals("Rp.150000", dialogText(d, R.id.tvTotalBayar));
    }
}
