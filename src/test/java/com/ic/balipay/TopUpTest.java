/*
 * Robolectric tests that drive the top-up screens end to end, then check toasts, field errors,
 * started intents and the stored account fields read back afterwards. Most tests first create and
 * log in a fresh account through loggedIn, so no test depends on the balance another one leaves
 * behind. The helpers are meant to be called in order: hub waits for the balance before any tile
 * is tapped, amountDialog returns the dialog that otherAmount and pay then drive, and sendOtp must
 * follow the tap that shows the OTP dialog, after which enterOtp works on the opened OTP screen.
 * ShadowToast is reset before each checked tap, so toast() reads only what that tap raised.
 */
package com.ic.balipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.ic.cashless.CashlessStatusKartuKreditTopupActivity;
import com.ic.cashless.CashlessTopUpKartuKreditWebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The top-up hub and its channels, the debit card, moving money to the card and to AND@RU. */
public class TopUpTest extends AppTest {

    static Intent screen(Class<?> cls) {
        // Built on the Robolectric application context, so a screen can be opened without a
        // launching activity.
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** A fresh account with this name and balance, logged in; returns its e-mail. */
    static String loggedIn(String name, String... kv) {
        // Puts "name" and the name in front of the caller's pairs; for example kv {"balance",
        // "2500000"} gives {"name", name, "balance", "2500000"}, four entries.
        String[] all = new String[kv.length + 2];
        all[0] = "name";
        all[1] = name;
        System.arraycopy(kv, 0, all, 2, kv.length);
        String email = newAccount(all);
        // Every account made here shares this password, and the login happens right away so the
        // screen under test starts with a session.
        login(email, "Rahasia#1");
        return email;
    }

    /** The top-up hub, once its balance has loaded. */
    static TambahSaldoCashlessActivity hub() {
        TambahSaldoCashlessActivity a = open(TambahSaldoCashlessActivity.class, screen(TambahSaldoCashlessActivity.class));
        // The balance text starts empty and is filled once the look-up returns; tests read the
        // hub's views and the session only after this point.
        waitFor(() -> !text(a, R.id.tvSaldoAktif).isEmpty());
        return a;
    }

    static String clickForToast(View v) {
        // Clearing the shadow's toasts first keeps a toast from an earlier tap from being returned
        // as this click's result.
        ShadowToast.reset();
        v.performClick();
        return toast();
    }

    /** Opens a channel's amount dialog (Alfamart or card) on the hub. */
    static Dialog amountDialog(Activity hub, int tile) {
        click(hub, tile);
        Dialog d = ShadowDialog.getLatestDialog();
        // The Lanjut button proves the latest dialog is the amount dialog and not some other
        // dialog shown before it.
        assertNotNull(d.findViewById(R.id.btnLanjut));
        return d;
    }

    /** Types a free amount ("Lain") and taps Lanjut; returns the toast. */
    static String otherAmount(Dialog d, String amount) {
        // "Lain" is selected first so the typed etJumlah value is the amount that gets checked,
        // not a preset.
        d.findViewById(R.id.rlLain).performClick();
        ((TextView) d.findViewById(R.id.etJumlah)).setText(amount);
        return clickForToast(d.findViewById(R.id.btnLanjut));
    }

    /** Taps a preset amount and Lanjut, and waits for the payment screen the hub opens. */
    static Intent pay(Activity hub, Dialog d, int preset) {
        d.findViewById(preset).performClick();
        d.findViewById(R.id.btnLanjut).performClick();
        // The payment screen is started only after the hub's request returns, so this waits for a
        // queued intent before next() takes it.
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        return next(hub);
    }

    /** Presses Back on a top-up detail screen: it must return to the hub below, not stack a new one. */
    static void backToHub(Activity detail) {
        // Sends the key event straight to onKeyDown, so the screen's own Back handling runs
        // instead of the default finish.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = next(detail);
        assertEquals(TambahSaldoCashlessActivity.class.getName(), back.getComponent().getClassName());
        // With FLAG_ACTIVITY_CLEAR_TOP the hub already below is brought forward and the screens
        // above it close, instead of a second hub being stacked.
        assertTrue("Back stacks a new hub", (back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    static String page(String url) {
        // Splits the address into a path and an id; for example "…/appuat/x?id=7" gives path
        // "/appuat/x" and id "7". The id runs to the end of the string, and an address lacking
        // "/appuat/", '?' or "id=" makes substring throw.
        return stub("GET", url.substring(url.indexOf("/appuat/"), url.indexOf('?')), "id", url.substring(url.indexOf("id=") + 3));
    }

    @Test
    public void hubShowsBalanceAndKeepsTopUpAccounts() {
        String email = loggedIn("Wayan Hub", "balance", "2500000");
        TambahSaldoCashlessActivity hub = hub();

        // The stored 2500000 is shown with grouping commas.
        assertEquals("2,500,000", text(hub, R.id.tvSaldoAktif));
        assertEquals("Wayan Hub", text(hub, R.id.tvVANama));
        // The hub copies the account's virtual account numbers and the BCA fee into the session
        // preferences, where the detail screens can read them.
        assertEquals(field(email, "bca"), session().getString("va_bca", ""));
        assertEquals(field(email, "bri"), session().getString("va_bri", ""));
        assertEquals(field(email, "permata"), session().getString("va_permata", ""));
        assertEquals("4000", session().getString("va_biayavabca", ""));

        click(hub, R.id.idBCA);
        assertEquals(TambahSaldoCashlessDetailActivity.class.getName(), next(hub).getComponent().getClassName());
    }

    /** Opens a VA detail screen from the hub and checks what it shows and copies. */
    static void vaDetail(int tile, Class<? extends Activity> cls, String key, String bank) {
        // The bank name goes into the account name, so the tvVANama check below also shows which
        // account the screen loaded.
        String email = loggedIn("Kadek " + bank, "balance", "300000");
        Activity hub = hub();
        click(hub, tile);
        Intent intent = next(hub);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        Activity detail = open(intent);

        String va = field(email, key);
        assertEquals(va, text(detail, R.id.tvVA));
        assertEquals("Name account: Kadek " + bank, text(detail, R.id.tvVANama));
        // The Rp 4,000 fee matches the "4000" the hub stores under va_biayavabca.
        assertEquals("The admin fee is Rp 4,000 and will be deducted from the top up nominal", text(detail, R.id.tvATM_BiayaVa));
        // One tap on Salin both shows this toast and puts the number on the clipboard as the first
        // clip item.
        assertEquals(bank + " balipay account number copy", clickForToast(detail.findViewById(R.id.btnSalin)));
        ClipboardManager cb = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(va, cb.getPrimaryClip().getItemAt(0).getText().toString());
        backToHub(detail);
    }

    @Test
    public void topUpByBcaVirtualAccount() {
        vaDetail(R.id.idBCA, TambahSaldoCashlessDetailActivity.class, "bca", "BCA");
    }

    @Test
    public void topUpByBriVirtualAccount() {
        vaDetail(R.id.idBRI, TambahSaldoCashlessDetailBRIActivity.class, "bri", "BRI");
    }

    @Test
    public void topUpByPermataVirtualAccount() {
        vaDetail(R.id.idPermata, TambahSaldoCashlessDetailPermataActivity.class, "permata", "Permata");
    }

    @Test
    public void topUpAtMinimarketOpensUnpaidPaymentPage() {
        String email = loggedIn("Putu Alfa", "balance", "700000");
        TambahSaldoCashlessActivity hub = hub();
        Dialog d = amountDialog(hub, R.id.idAlfamart);

        // Lanjut with no amount chosen is refused before any range check.
        assertEquals("Please specify the amount of the topup first. ", clickForToast(d.findViewById(R.id.btnLanjut)));
        assertEquals("Top Up min. Rp.10.000", otherAmount(d, "5000"));
        // 49,999,000 is under 50,000,000 by itself, but the limit counts the Alfamart fee as well,
        // so it is refused.
        assertEquals("Top Up max. Rp.50.000.000 termasuk biaya Alfamart", otherAmount(d, "49999000"));
        // 3,000,000,000 is above Integer.MAX_VALUE (2,147,483,647); the screen still answers with
        // the maximum message.
        assertEquals("Top Up max. Rp.50.000.000 termasuk biaya Alfamart", otherAmount(d, "3000000000"));

        Intent web = pay(hub, d, R.id.rl100rb);
        assertEquals(TambahSaldoCashlessDetailAlfamartActivity.class.getName(), web.getComponent().getClassName());
        // url_cc holds the payment page address the hub saved; the web screen must load exactly
        // this address.
        String url = session().getString("url_cc", "");
        Activity shown = open(web);
        assertEquals(url, shadowOf((WebView) shown.findViewById(R.id.webview)).getLastLoadedUrl());
        backToHub(shown);

        // The page for the 100,000 preset totals 105,000 and is still unpaid, and the balance is
        // unchanged because opening the page pays nothing.
        String html = page(url);
        assertTrue(html, html.contains("Total Bayar: Rp 105000"));
        assertTrue(html, html.contains("Status: BELUM DIBAYAR"));
        assertEquals("700000", field(email, "balance"));
    }

    @Test
    public void topUpByCreditCardOpensUnpaidCardPage() {
        String email = loggedIn("Nyoman Kartu", "balance", "400000");
        TambahSaldoCashlessActivity hub = hub();
        Dialog d = amountDialog(hub, R.id.idKartuKredit);

        assertEquals("Please specify the amount of the topup first. ", clickForToast(d.findViewById(R.id.btnLanjut)));
        assertEquals("Top Up min. Rp.10.000", otherAmount(d, "9000"));
        // With the 3% card fee seen below (15,000 on 500,000), 48,600,000 comes to 50,058,000,
        // over the 50,000,000 limit.
        assertEquals("Top Up max. Rp.50.000.000 termasuk biaya kartu kredit ", otherAmount(d, "48600000"));
        assertEquals("Top Up max. Rp.50.000.000 termasuk biaya kartu kredit ", otherAmount(d, "3000000000"));

        Intent web = pay(hub, d, R.id.rl500rb);
        assertEquals(CashlessTopUpKartuKreditWebActivity.class.getName(), web.getComponent().getClassName());
        String url = session().getString("url_cc", "");
        Activity shown = open(web);
        assertEquals(url, shadowOf((WebView) shown.findViewById(R.id.webview)).getLastLoadedUrl());
        backToHub(shown);

        String html = page(url);
        assertTrue(html, html.contains("Pembayaran Kartu Kredit"));
        assertTrue(html, html.contains("Total Bayar: Rp 515000"));
        assertTrue(html, html.contains("Status: BELUM DIBAYAR"));
        assertEquals("400000", field(email, "balance"));
    }

    @Test
    public void cardTopUpStatusListsHoldAndSettled() {
        loggedIn("Gede Status", "balance", "400000");
        TambahSaldoCashlessActivity hub = hub();
        Dialog d = amountDialog(hub, R.id.idKartuKredit);
        // The intent pay returns is not needed here; the amount dialog stays reachable, and its
        // HOLD and CAIR buttons open the status list.
        pay(hub, d, R.id.rl100rb);

        d.findViewById(R.id.btnHOLD).performClick();
        Intent intent = next(hub);
        // status_cc is saved before the status screen opens, and it picks which list that screen
        // shows.
        assertEquals("hold", session().getString("status_cc", ""));
        CashlessStatusKartuKreditTopupActivity hold = open(intent);
        ListView lv = hold.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        // The invoice number varies, so only its fixed "C-TOP" ending is checked.
        assertTrue(((TextView) row.findViewById(R.id.tvNoInvoice)).getText().toString().endsWith("C-TOP"));
        assertEquals("Nominal : Rp. 100,000", ((TextView) row.findViewById(R.id.tvNominal)).getText().toString());
        // The fee is 3,000 on 100,000, so the total is 103,000.
        assertEquals("Fee : Rp. 3,000", ((TextView) row.findViewById(R.id.tvBiaya)).getText().toString());
        assertEquals("Total Payment : Rp. 103,000", ((TextView) row.findViewById(R.id.tvTotalBayar)).getText().toString());
        backToHub(hold);

        d.findViewById(R.id.btnCAIR).performClick();
        intent = next(hub);
        assertEquals("cair", session().getString("status_cc", ""));
        // Reset before opening, because the settled list raises its toast while the screen is
        // being created.
        ShadowToast.reset();
        CashlessStatusKartuKreditTopupActivity cair = open(intent);
        assertEquals("Belum ada top up kartu kredit yang cair", toast());
        // With nothing settled the list gets no adapter at all, not an empty one.
        assertEquals(null, ((ListView) cair.findViewById(R.id.listView)).getAdapter());
    }

    @Test
    public void topUpInfoPageShowsBundledPage() throws Exception {
        InfoCashlessActivity info = open(InfoCashlessActivity.class, screen(InfoCashlessActivity.class));
        String url = shadowOf((WebView) info.findViewById(R.id.textContent)).getLastLoadedUrl();
        assertEquals("file:///android_asset/tambah_saldo_cashless.html", url);
        // the page is packaged in the app: its assets hold what the address names
        try (java.io.InputStream page = info.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            assertTrue(new java.util.Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("<h3>Tambah Saldo Cashless</h3>"));
        }
    }

    static String newPhone() {
        // nextInt(100000000) gives 0 to 99,999,999, padded to eight digits; 42 gives
        // "081300000042". Random numbers keep each test's OTP messages in their own outbox.
        return "0813" + String.format("%08d", new java.util.Random().nextInt(100000000));
    }

    static String error(Activity a, int id) {
        // String.valueOf turns a null error into "null", so a field with no error compares as that
        // text and does not throw.
        return String.valueOf(((TextInputLayout) a.findViewById(id)).getError());
    }

    /** Waits until the screen's look-ups are done: a balance shown and no progress dialog left. */
    static void loaded(Activity a) {
        // Dialogs that were shown and then dismissed stay in getShownDialogs, which is why each
        // one is checked with isShowing and the list is not simply required to be empty.
        waitFor(() -> !text(a, R.id.textViewSaldo2).isEmpty()
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** Types an amount, taps Lanjut and returns the amount field's error. */
    static String amountError(Activity a, String amount) {
        type(a, R.id.etJumlah, amount);
        click(a, R.id.btnLanjut);
        return error(a, R.id.input_layout_jumlah);
    }

    static String clickForToast(Activity a, int id) {
        return clickForToast(a.findViewById(id));
    }

    /** The six-digit code in the last message the stand-in sent to this phone. */
    static String code(String phone) {
        // Takes the first run of six digits in the outbox text for this phone, so any other words
        // in the message are skipped.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d{6}").matcher(stub("GET", "/stub/outbox", "to", phone));
        assertTrue("no code sent to " + phone, m.find());
        return m.group();
    }

    /** On an OTP screen: a wrong code shows the gateway's answer, the right one goes on; returns the toast. */
    static String enterOtp(Activity otp, String phone) {
        // The wrong code is chosen to differ from the real one: "000000" unless the real code
        // happens to be "000000", then "111111".
        type(otp, R.id.etValidasiOTPSms, "000000".equals(code(phone)) ? "111111" : "000000");
        click(otp, R.id.btnOK);
        // Waits for the refusal to show before retyping, so the second tap cannot overlap the
        // first request.
        waitFor(() -> text(otp, R.id.tvPesan).equals("OTP salah"));
        type(otp, R.id.etValidasiOTPSms, code(phone));
        ShadowToast.reset();
        click(otp, R.id.btnOK);
        // A correct code leads to a new screen, so a started intent marks that the success toast
        // has been raised.
        waitFor(() -> shadowOf(otp).peekNextStartedActivity() != null);
        return toast();
    }

    /** Types a PIN into the PIN dialog the screen just showed and confirms; returns the toast. */
    static String wrongPin() {
        Dialog pin = ShadowDialog.getLatestDialog();
        ((TextView) pin.findViewById(R.id.etPin)).setText("111111");
        return clickForToast(pin.findViewById(R.id.btnOk));
    }

    /** Taps the WhatsApp button of the OTP dialog the screen just showed and waits for the OTP screen. */
    static Intent sendOtp(Activity a) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btnWhatsapp).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a);
    }

    @Test
    public void linkDebitCard() {
        String email = loggedIn("Ketut Arsana");
        TambahNomorDebitActivity a = open(TambahNomorDebitActivity.class,
                screen(TambahNomorDebitActivity.class).putExtra("KirimNama", "Ketut Arsana"));

        // etTambahNomorDebit acts as the submit control; here the card field is still empty.
        click(a, R.id.etTambahNomorDebit);
        assertEquals("Card Number Blank", error(a, R.id.input_layout_nokartu));
        // Eight digits are too few, so the length check answers before any look-up.
        type(a, R.id.etNoKartu, "52642211");
        click(a, R.id.etTambahNomorDebit);
        assertEquals("The card number must be atleast 16 digits", error(a, R.id.input_layout_nokartu));
        type(a, R.id.etNoKartu, "5264221199999999");
        assertEquals(" Card number is invalid !", clickForToast(a, R.id.etTambahNomorDebit));
        type(a, R.id.etNoKartu, "5264221100002003");
        assertEquals(" Name is not the same !", clickForToast(a, R.id.etTambahNomorDebit));

        type(a, R.id.etNoKartu, "5264221100002001");
        assertEquals("Success, Add Card Number", clickForToast(a, R.id.etTambahNomorDebit));
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals("5264221100002001", field(email, "nokartuBni"));
        assertEquals("0911002001", field(email, "rekBni"));

        // A second fresh account with the same name passes the name check, so only the card
        // already linked to the first account is refused.
        loggedIn("Ketut Arsana");
        TambahNomorDebitActivity other = open(TambahNomorDebitActivity.class,
                screen(TambahNomorDebitActivity.class).putExtra("KirimNama", "Ketut Arsana"));
        type(other, R.id.etNoKartu, "5264221100002001");
        assertEquals("Card number cannot be used", clickForToast(other, R.id.etTambahNomorDebit));
    }

    @Test
    public void moveCashlessToDebitCardWithOtp() {
        String phone = newPhone();
        // keamanan "OTP" sends the transfer through the OTP screen; the card fields make the
        // account count as already linked.
        String email = loggedIn("Gede Wirawan", "phone", phone, "keamanan", "OTP", "balance", "8000000",
                "statusVanumber", "S", "nokartuBni", "5264221100002004", "rekBni", "0911002004", "saldoBni", "50000");
        TambahSaldoDebitActivity a = open(TambahSaldoDebitActivity.class, screen(TambahSaldoDebitActivity.class));
        loaded(a);
        // The screen shows 7,000,000 usable out of the stored 8,000,000.
        assertEquals("7,000,000", text(a, R.id.textViewSaldo2));

        assertEquals("Blank Transfer Amount", amountError(a, ""));
        assertEquals("Minimum transfer Rp.500", amountError(a, "100"));
        assertEquals("Maximum transfer Rp.25,000,000", amountError(a, "30000000"));
        type(a, R.id.etJumlah, "7500000");
        // 7,500,000 is below the stored 8,000,000 but above the 7,000,000 usable, so the check
        // uses the usable amount.
        assertEquals("Your usable balance is not enough !", clickForToast(a, R.id.btnLanjut));
        type(a, R.id.etJumlah, "6000000");
        // 6,000,000 fits both the balance and the 25,000,000 maximum, yet it hits the daily limit.
        assertEquals("You have reached your limit today. If you want to raise your limit, please upgrade your membership. ",
                clickForToast(a, R.id.btnLanjut));

        type(a, R.id.etJumlah, "150000");
        click(a, R.id.btnLanjut);
        Intent intent = sendOtp(a);
        assertEquals(DebitOtpActivity.class.getName(), intent.getComponent().getClassName());
        DebitOtpActivity otp = open(intent);
        assertEquals("Success, Add Debit Balance!", enterOtp(otp, phone));
        assertEquals(MainActivity.class.getName(), next(otp).getComponent().getClassName());
        // 8,000,000 − 150,000 = 7,850,000 in cashless, and 50,000 + 150,000 = 200,000 on the card.
        assertEquals("7850000", field(email, "balance"));
        assertEquals("200000", field(email, "saldoBni"));
    }

    @Test
    public void moveCashlessToDebitCardRefusesWrongPin() {
        String email = loggedIn("Luh Putu Ayu", "phone", newPhone(), "keamanan", "PIN", "pin", "123456", "balance", "3000000",
                "nokartuBni", "5264221100002005", "rekBni", "0911002005");
        TambahSaldoDebitActivity a = open(TambahSaldoDebitActivity.class, screen(TambahSaldoDebitActivity.class));
        loaded(a);
        type(a, R.id.etJumlah, "100000");
        click(a, R.id.btnLanjut);
        // The wrong PIN stops the transfer, so neither balance moves.
        assertEquals("BaliPay Account Pin Don't Match", wrongPin());
        assertEquals("3000000", field(email, "balance"));
        // saldoBni was not given when the account was made, and it reads back as "0".
        assertEquals("0", field(email, "saldoBni"));
    }

    @Test
    public void movePointsToDebitCardChecksAmount() {
        String email = loggedIn("Komang Kaya", "kaya", "50000", "nokartuBni", "5264221100002002", "rekBni", "0911002002");
        TambahSaldoDebitActivity a = open(TambahSaldoDebitActivity.class, screen(TambahSaldoDebitActivity.class));
        click(a, R.id.btnDariKaya);
        // The points form replaces the fragment in frameDebit, and the fields below exist only
        // once it is attached.
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.frameDebit) instanceof DebitDariKayaFragment);

        assertEquals("Blank Transfer Amount", amountError(a, ""));
        // The points form has a minimum of 1, unlike the Rp.500 for cashless.
        assertEquals("Minimum transfer Rp.1", amountError(a, "0"));
        type(a, R.id.etJumlah, "5000");
        click(a, R.id.btnLanjut);
        assertEquals(null, ((TextInputLayout) a.findViewById(R.id.input_layout_jumlah)).getError());
        // 5,000 passes the field checks, yet no screen is started and the points stay at 50,000.
        assertEquals(null, next(a));
        assertEquals("50000", field(email, "kaya"));
    }

    @Test
    public void transferToOwnAndaruAccountWithOtp() {
        String phone = newPhone();
        String email = loggedIn("Wayan Andaru", "phone", phone, "keamanan", "OTP", "balance", "6000000", "statusVanumber", "S");
        TambahSaldoAndaruActivity a = open(TambahSaldoAndaruActivity.class, screen(TambahSaldoAndaruActivity.class));
        loaded(a);
        // The stored 6,000,000 shows as 5,900,000 usable.
        assertEquals("5,900,000", text(a, R.id.textViewSaldo2));

        assertEquals("Blank Transfer Amount", amountError(a, ""));
        assertEquals("Minimum transfer 1", amountError(a, "0"));
        type(a, R.id.etJumlah, "6000000");
        // 6,000,000 is above the 5,900,000 usable, so the balance check refuses it.
        assertEquals("Your balance is not enough !", clickForToast(a, R.id.btnLanjut));
        type(a, R.id.etJumlah, "5500000");
        assertEquals("You have reached your limit today. If you want to raise your limit, please upgrade your membership. ",
                clickForToast(a, R.id.btnLanjut));

        type(a, R.id.etJumlah, "250000");
        type(a, R.id.etKeterangan, "Tabungan");
        click(a, R.id.btnLanjut);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation dialog repeats the amount with grouping before the transfer is
        // confirmed.
        assertEquals("250,000", ((TextView) confirm.findViewById(R.id.textViewJumlah)).getText().toString());
        confirm.findViewById(R.id.buttonTransfer).performClick();
        Intent intent = sendOtp(a);
        assertEquals(AndaruOTPActivity.class.getName(), intent.getComponent().getClassName());
        AndaruOTPActivity otp = open(intent);
        assertEquals("Success, Transfer to AND@RU", enterOtp(otp, phone));
        assertEquals(MainActivity.class.getName(), next(otp).getComponent().getClassName());
        // 6,000,000 − 250,000 = 5,750,000.
        assertEquals("5750000", field(email, "balance"));
    }

    @Test
    public void andaruOtpAcceptsCodeWithTrailingSpaceAndClosesAfterTransfer() {
        String phone = newPhone();
        String email = loggedIn("Nengah Spasi", "phone", phone, "keamanan", "OTP", "balance", "800000", "statusVanumber", "S");
        TambahSaldoAndaruActivity a = open(TambahSaldoAndaruActivity.class, screen(TambahSaldoAndaruActivity.class));
        loaded(a);
        type(a, R.id.etJumlah, "100000");
        click(a, R.id.btnLanjut);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonTransfer).performClick();
        AndaruOTPActivity otp = open(sendOtp(a));

        // The real code with a trailing space is typed, to check that the space does not make it a
        // wrong code.
        type(otp, R.id.etValidasiOTPSms, code(phone) + " ");
        ShadowToast.reset();
        click(otp, R.id.btnOK);
        // Waits for either outcome, so a refused code fails on the message check below rather than
        // by timing out.
        waitFor(() -> shadowOf(otp).peekNextStartedActivity() != null || !text(otp, R.id.tvPesan).isEmpty());
        assertEquals("", text(otp, R.id.tvPesan));
        assertEquals("Success, Transfer to AND@RU", toast());
        assertEquals(MainActivity.class.getName(), next(otp).getComponent().getClassName());
        // Once the transfer is paid the OTP screen finishes, so Back cannot bring it up again.
        assertTrue("the OTP screen finishes once it has paid", otp.isFinishing());
        // 800,000 − 100,000 = 700,000.
        assertEquals("700000", field(email, "balance"));
    }

    @Test
    public void transferToOwnAndaruAccountRefusesWrongPin() {
        String email = loggedIn("Made Andaru", "phone", newPhone(), "keamanan", "PIN", "pin", "123456", "balance", "900000");
        TambahSaldoAndaruActivity a = open(TambahSaldoAndaruActivity.class, screen(TambahSaldoAndaruActivity.class));
        loaded(a);
        type(a, R.id.etJumlah, "50000");
        click(a, R.id.btnLanjut);
        // The transfer is confirmed first, and only then is the PIN dialog shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonTransfer).performClick();
        assertEquals("BaliPay Account Pin Don't Match", wrongPin());
        // The PIN is refused, so the 900,000 balance is unchanged.
        assertEquals("900000", field(email, "balance"));
    }
}
