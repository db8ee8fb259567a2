/*
 * Drives the older purchase screens through Robolectric: electricity tokens and bills, airtime and
 * data packages, and the oldest single-screen data purchase, each under PIN, OTP, or OTP-and-PIN
 * security. Each test makes fresh accounts with known balances. It walks the screens by typing and
 * clicking, then asserts on toasts, dialogs, list rows, recycler cards, the next started activity
 * and the account balance afterwards. Server-side state is set up or read through stub(...) calls,
 * for example to read OTP codes and receipts from the outbox. The helpers below share one pattern:
 * wait until asynchronous loading has produced something, then read it.
 */
package com.ic.balipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.ic.cashless.BeliPlnHistori2Activity;
import com.ic.cashless.BeliPlnHistori2DetailActivity;
import com.ic.cashless.BeliInternetHistoriActivity;
import com.ic.cashless.BeliInternetHistoriDetailActivity;
import com.ic.cashless.BeliInternetOTPActivity;
import com.ic.cashless.BeliPlnHistoriDetailActivity;
import com.ic.cashless.BeliPulsaHistoriActivity;
import com.ic.cashless.BeliPulsaHistoriDetailActivity;
import com.ic.cashless.BeliPulsaOTPActivity;
import com.ic.cashless.IsiUlangGsmHargaActivity;
import com.ic.cashless.IsiUlangGsmInquiryActivity;
import com.ic.cashless.IsiUlangInternetHargaActivity;
import com.ic.cashless.IsiUlangInternetInquiryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The older purchase screens. */
public class OldBuyTest extends AppTest {

    /**
     * Shared by every test so the random phone and target numbers vary across accounts and runs.
     */
    private static final Random RANDOM = new Random();
    /**
     * Meter number used for every token inquiry; the token history row and receipt are later
     * compared against it.
     */
    static final String METER = "14234567890";

    // ---- helpers ----

    static String phone() {
        // nextInt(90000000) gives 0..89999999, so the added value is 10000000..99999999 and always
        // has eight digits; the result is 12 characters, e.g. 10000000 + 4242 gives
        // "081210004242".
        return "0812" + (10000000 + RANDOM.nextInt(90000000));
    }

    /** A fresh member (status S) with PIN 123456, the given security mode and balance. */
    static String user(String keamanan, String balance) {
        // Returns the key that field, balance, login and otp take to find the account. keamanan
        // picks the flow the screens follow: "PIN" shows only the PIN dialog, "OTP" only the OTP
        // screen, and "OTP dan PIN" shows the dialog first and then the OTP screen.
        return newAccount("name", "Wayan Pembeli", "phone", phone(), "pin", "123456", "keamanan", keamanan,
                "balance", balance, "statusVanumber", "S");
    }

    /**
     * Screens start the next activity asynchronously, so reading it straight after a click can
     * find nothing.
     */
    static Intent waitNext(Activity a) {
        // peekNextStartedActivity only looks and does not remove the intent, so next(a) can still
        // take it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a);
    }

    static <T extends Activity> T openNext(Activity from, Class<T> cls) {
        Intent i = waitNext(from);
        // Comparing class names makes a wrong navigation fail here with both names shown, rather
        // than later on a missing view.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // Opening with the captured intent passes on the extras the previous screen put in it.
        return open(cls, i);
    }

    static String toastAfter(Runnable action) {
        // Clears earlier toasts so toast() reports one raised by this action and not a leftover
        // from a previous step.
        ShadowToast.reset();
        action.run();
        return toast();
    }

    /** Types the PIN into the PIN dialog that is showing and confirms it. */
    static void pin(String pin) {
        // Expects the PIN dialog to be the dialog showing when this runs, so the caller must
        // trigger it first.
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.etPin)).setText(pin);
        d.findViewById(R.id.btnOk).performClick();
    }

    /** The last code the stand-in sent to this account's phone. */
    static String otp(String email) {
        String phone = field(email, "phone");
        // Polls until the latest outbox text for this phone starts with "Kode OTP", because
        // sending the code is asynchronous.
        waitFor(() -> stub("GET", "/stub/outbox", "to", phone).startsWith("Kode OTP"));
        // Removes every non-digit from the message, so the code is all the digits in the text
        // joined together.
        return stub("GET", "/stub/outbox", "to", phone).replaceAll("\\D", "");
    }

    /** Types the code on an OTP screen and confirms it. */
    static void enterOtp(Activity a, String code) {
        // Shared by the OTP screens of the cashless and older packages; each uses the same field
        // and button ids.
        type(a, R.id.etValidasiOTPSms, code);
        click(a, R.id.btnOK);
    }

    static ListView list(Activity a, int id) {
        // Waits for a non-empty adapter because these history lists fill after a load; an empty
        // history makes this wait run until waitFor gives up.
        ListView lv = a.findViewById(id);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return lv;
    }

    static String rowText(ListView lv, int position, int id) {
        // Asks the adapter for the row with no recycled view, so a fresh row is built without the
        // list having to be laid out.
        View row = lv.getAdapter().getView(position, null, lv);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Logs in and opens the older PLN screen from the older buy menu, its look-ups done. */
    static TokenPlnPrabayarActivity plnScreen(String email) {
        login(email, "Rahasia#1");
        // The menu is opened with an empty intent; the session comes from the login just before.
        Menu3cActivity menu = open(Menu3cActivity.class, new Intent());
        click(menu, R.id.btnTokenPln);
        TokenPlnPrabayarActivity t = openNext(menu, TokenPlnPrabayarActivity.class);
        // Lets the token screen finish the look-ups it starts on open, so the VA field and product
        // data are filled before any inquiry.
        settle();
        return t;
    }

    /** Asks the price of a token (Rp.20.000) for the meter, or of the bill of a customer id. */
    static Dialog inquire(TokenPlnPrabayarActivity t, boolean bill, String number) {
        // The bill radio button must be chosen before the number is typed and Lanjut is pressed,
        // so the inquiry is sent as a bill and not a token.
        if (bill) {
            click(t, R.id.rbTagihan);
        }
        type(t, R.id.etNomerMeteran, number);
        // Forgets earlier dialogs so dialog() returns the confirmation this click opens.
        ShadowDialog.reset();
        click(t, R.id.btnLanjut);
        return dialog();
    }

    static String dialogText(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    // ---- electricity tokens ----

    @Test
    public void tokenPaidWithPinIsDebitedAndListedInTheTokenHistory() {
        // A PIN-only account with more than enough balance for a Rp. 22500 token.
        String email = user("PIN", "500000");
        TokenPlnPrabayarActivity t = plnScreen(email);
        // The screen shows the account's vanumberbni value as its VA.
        assertEquals(field(email, "vanumberbni"), text(t, R.id.tvVA));

        Dialog confirm = inquire(t, false, METER);
        assertEquals("I Made Suarsana", dialogText(confirm, R.id.tvNamaPelanggan));
        assertEquals("Rp. 20000", dialogText(confirm, R.id.tvVoucherPln));
        // The total of 22500 is the 20000 voucher plus charges; the balance check below uses the
        // same figure.
        assertEquals("Rp. 22500", dialogText(confirm, R.id.tvTotal));
        confirm.findViewById(R.id.btnKonfirmasi).performClick();
        assertEquals("Berhasil, Beli Listrik PLN !", toastAfter(() -> pin("123456")));
        // A successful purchase moves on to the token history screen.
        assertEquals(BeliPlnHistoriActivity.class.getName(), waitNext(t).getComponent().getClassName());
        // 500000 - 22500 = 477500 must be left after one debit.
        assertEquals(500000 - 22500, balance(email));

        // the token history lists the purchase with its token
        BeliPlnHistoriActivity h = open(BeliPlnHistoriActivity.class, new Intent());
        ListView lv = list(h, R.id.listView);
        assertEquals("No.Meter : " + METER, rowText(lv, 0, R.id.tvNoMeter));
        // Token text is five groups of four digits joined by dashes, 20 digits in all.
        assertTrue(rowText(lv, 0, R.id.tvToken).matches("Token : \\d{4}(-\\d{4}){4}"));
        assertEquals("Total : Rp. 22500", rowText(lv, 0, R.id.tvTotal));
    }

    @Test
    public void plnScreenRefusesEmptyIdLowBalanceWrongPinAndTheDailyLimit() {
        String email = user("PIN", "120000");
        TokenPlnPrabayarActivity t = plnScreen(email);
        // Pressing Lanjut with an empty number shows the error on the input layout and not in a
        // toast.
        click(t, R.id.btnLanjut);
        assertEquals("Nomor Meter/ID Pelanggan Masih Kosong !",
                String.valueOf(((TextInputLayout) t.findViewById(R.id.input_layout_nomer_meteran)).getError()));

        Dialog confirm = inquire(t, false, METER);
        // With this account's balance the confirmation is refused with a toast before any PIN
        // dialog.
        assertEquals("Saldo tidak cukup !", toastAfter(() -> confirm.findViewById(R.id.btnKonfirmasi).performClick()));

        String rich = user("PIN", "6000000");
        String other = user("PIN", "0");
        // Moves 4990000 from the rich account to another account's VA first, so that account has
        // already reached its daily transfer limit when it buys a token.
        stub("POST", "/CSS/api/CToCv2", "payment_amount", "4990000", "virtual_account", field(other, "vanumberbni"),
                "description", "Arisan", "vapermata", field(rich, "vanumberbni"), "token", "t-" + rich, "app", "BALIPAY");
        TokenPlnPrabayarActivity t2 = plnScreen(rich);
        Dialog confirm2 = inquire(t2, false, METER);
        // Matches by contains because the limit toast carries more text around this phrase.
        assertTrue(toastAfter(() -> confirm2.findViewById(R.id.btnKonfirmasi).performClick())
                .contains("Anda telah mencapai batas Transfer hari ini"));

        String third = user("PIN", "500000");
        TokenPlnPrabayarActivity t3 = plnScreen(third);
        inquire(t3, false, METER).findViewById(R.id.btnKonfirmasi).performClick();
        // The wrong PIN is refused at the dialog and the balance must stay at 500000.
        assertEquals("BaliPay Account Pin Don't Match", toastAfter(() -> pin("654321")));
        assertEquals(500000, balance(third));
    }

    // ---- electricity bills ----

    @Test
    public void billPaidWithPinShowsInTheBillHistoryWithItsStatus() {
        String email = user("PIN", "800000");
        TokenPlnPrabayarActivity t = plnScreen(email);
        // Bill inquiry for a customer id; the confirmation dialog shows the customer name, billing
        // period and total.
        Dialog confirm = inquire(t, true, "532110000001");
        assertEquals("I Wayan Gede", dialogText(confirm, R.id.tvNamaPelanggan));
        assertEquals("NOV2026", dialogText(confirm, R.id.tvBulanTahun));
        assertEquals("Rp. 187500", dialogText(confirm, R.id.tvTotal));
        confirm.findViewById(R.id.btnKonfirmasi).performClick();
        assertEquals("Berhasil, Beli Listrik PLN !", toastAfter(() -> pin("123456")));
        // Bill purchases move on to the bill history and not the token history.
        assertEquals(BeliPlnHistori2Activity.class.getName(), waitNext(t).getComponent().getClassName());
        // 800000 - 187500 = 612500 after the bill is paid.
        assertEquals(800000 - 187500, balance(email));

        // the bill history, then its detail with the live status
        BeliPlnHistori2Activity h = open(BeliPlnHistori2Activity.class, new Intent());
        ListView lv = list(h, R.id.listView);
        assertEquals("No. Pelanggan : 532110000001", rowText(lv, 0, R.id.tvNoMeter));
        assertEquals("Total : Rp. 187500", rowText(lv, 0, R.id.tvTotal));
        // A null view with position 0 and id 0 is enough for the list's item-click listener to
        // open the row's detail.
        lv.performItemClick(null, 0, 0);
        BeliPlnHistori2DetailActivity d = openNext(h, BeliPlnHistori2DetailActivity.class);
        assertEquals("NOV2026", text(d, R.id.tvBulantagihan));
        // The status is fetched after the detail opens, so the test polls until it starts with
        // SUKSES.
        waitFor(() -> text(d, R.id.tvStatus).startsWith("SUKSES"));
        // The bill history's token button leads to the token history; next(h) reads that intent.
        click(h, R.id.btnToken);
        assertEquals(BeliPlnHistoriActivity.class.getName(), next(h).getComponent().getClassName());
    }

    // ---- electricity in the OTP modes ----

    @Test
    public void tokenWithOtpAndPinGoesThroughTheCashlessOtpScreen() {
        String email = user("OTP dan PIN", "500000");
        TokenPlnPrabayarActivity t = plnScreen(email);
        // In OTP-and-PIN mode the PIN dialog comes first, and after it the OTP screen of the
        // cashless package.
        inquire(t, false, METER).findViewById(R.id.btnKonfirmasi).performClick();
        pin("123456");
        com.ic.cashless.BeliPlnOTPActivity o = openNext(t, com.ic.cashless.BeliPlnOTPActivity.class);
        String code = otp(email);

        // Picks a code that can never equal the one sent: "111111" if the real code is "000000",
        // otherwise "000000".
        enterOtp(o, "000000".equals(code) ? "111111" : "000000");
        waitFor(() -> text(o, R.id.tvPesan).equals("OTP salah"));
        // A wrong OTP leaves the balance untouched at 500000.
        assertEquals(500000, balance(email));

        // Registers a fresh code for the account's phone before the outbox is read again, so the
        // code entered next is a current one.
        stub("POST", "/otp/api/regis", "nohp", field(email, "phone"), "app", "MAC", "jenis", "OTP", "via", "wa");
        assertEquals("Berhasil, Beli Listrik PLN !", toastAfter(() -> enterOtp(o, otp(email))));
        assertEquals(BeliPlnHistoriActivity.class.getName(), waitNext(o).getComponent().getClassName());
        // One debit of 22500 after the correct code, the same as the PIN-only flow.
        assertEquals(500000 - 22500, balance(email));
    }

    @Test
    public void billWithOtpOnlyIsPaidOnceThroughTheCashlessOtpScreen() {
        String email = user("OTP", "900000");
        TokenPlnPrabayarActivity t = plnScreen(email);
        inquire(t, true, "532110000002").findViewById(R.id.btnKonfirmasi).performClick();
        // OTP-only mode skips the PIN dialog, so the confirmation goes straight to the OTP screen.
        com.ic.cashless.BeliPlnOTPActivity o = openNext(t, com.ic.cashless.BeliPlnOTPActivity.class);
        assertEquals("Berhasil, Beli Listrik PLN !", toastAfter(() -> enterOtp(o, otp(email))));
        assertEquals(BeliPlnHistori2Activity.class.getName(), waitNext(o).getComponent().getClassName());
        // This customer id's bill is 314500, so 900000 - 314500 = 585500 remains.
        assertEquals(900000 - 314500, balance(email));

        TokenPlnPrabayarActivity again = plnScreen(email);
        click(again, R.id.rbTagihan);
        type(again, R.id.etNomerMeteran, "532110000002");
        // A second inquiry on the same customer id is refused with a toast, so a bill cannot be
        // paid twice.
        assertEquals("Tagihan periode ini sudah lunas", toastAfter(() -> click(again, R.id.btnLanjut)));
    }

    // ---- the oldest OTP screen ----

    @Test
    public void oldestOtpScreenBuysATokenWithTheExtrasItReads() {
        String email = user("OTP dan PIN", "400000");
        login(email, "Rahasia#1");
        // Every field the oldest OTP screen reads comes from these extras, including amount, VAs,
        // product code, meter, type and PIN; the agent VAs are left empty.
        Intent i = new Intent().putExtra("KirimJumlah", "22500").putExtra("KirimVADari", field(email, "vanumber"))
                .putExtra("KirimVABniDari", field(email, "vanumberbni")).putExtra("KirimKodeBarang", "PLNS20")
                .putExtra("KirimNoTujuan", METER).putExtra("KirimVaAgen1", "").putExtra("KirimVaAgen2", "")
                .putExtra("KirimJenis", "Token").putExtra("KirimNamaPaketGFA", "S")
                .putExtra("KirimNominalPaketGFA", "100000").putExtra("KirimPin", "123456");
        // This is the older package's OTP screen, not the cashless one used above.
        BeliPlnOTPActivity o = open(BeliPlnOTPActivity.class, i);
        settle();
        // The resend link opens a dialog for choosing a channel, and its btnWhatsapp button
        // triggers sending the code.
        click(o, R.id.tvKirimUlang);
        dialog().findViewById(R.id.btnWhatsapp).performClick();
        String code = otp(email);
        // This older screen's success toast is in English, unlike the cashless flow.
        assertEquals("Transaction Successful !", toastAfter(() -> enterOtp(o, code)));
        assertEquals(BeliPlnHistoriActivity.class.getName(), waitNext(o).getComponent().getClassName());
        assertEquals(400000 - 22500, balance(email));

        BeliPlnHistoriActivity h = open(BeliPlnHistoriActivity.class, new Intent());
        // Its history row names the product with the 20000 nominal and not the 22500 paid.
        assertEquals("Electricity Rp. 20000", rowText(list(h, R.id.listView), 0, R.id.tvProduk));
    }

    // ---- the token receipt ----

    @Test
    public void tokenHistoryRowOpensItsReceiptWithTheLiveStatus() {
        String email = user("PIN", "500000");
        TokenPlnPrabayarActivity t = plnScreen(email);
        inquire(t, false, METER).findViewById(R.id.btnKonfirmasi).performClick();
        assertEquals("Berhasil, Beli Listrik PLN !", toastAfter(() -> pin("123456")));
        String vabni = field(email, "vanumberbni");
        // Waits until the receipt with this account's BNI VA reaches the outbox, so invoiceOf
        // below finds this purchase's invoice.
        waitFor(() -> stub("GET", "/stub/outbox", "to", "080000000003").contains(vabni));

        BeliPlnHistoriActivity list = openNext(t, BeliPlnHistoriActivity.class);
        ListView lv = list(list, R.id.listView);
        // Strips the "Token : " prefix so the bare token can be compared with the receipt screen.
        String token = rowText(lv, 0, R.id.tvToken).substring("Token : ".length());
        lv.performItemClick(null, 0, 0);
        // The row click starts the detail activity; its intent is kept so the serialized history
        // record can be reused below.
        Intent tap = waitNext(list);
        assertEquals(BeliPlnHistoriDetailActivity.class.getName(), tap.getComponent().getClassName());
        BeliPlnHistoriDetailActivity d = open(BeliPlnHistoriDetailActivity.class, tap);
        assertEquals(token, text(d, R.id.tvToken));
        assertEquals(METER, text(d, R.id.tvNomorMeter));
        assertEquals("Rp. 22500", text(d, R.id.tvTotalBayar));
        assertEquals(invoiceOf(email), text(d, R.id.tvNoInvoice));
        waitFor(() -> text(d, R.id.tvStatus).startsWith("SUKSES"));
        // The status line ends with the invoice number, tying the live status to this transaction.
        assertTrue(text(d, R.id.tvStatus).endsWith(text(d, R.id.tvNoInvoice)));

        // The extra is read back as a copy, so changing it touches neither the list nor the detail
        // already open.
        Histori h = (Histori) tap.getSerializableExtra("histori");
        h.ppob_invoice = "INV-NONE";
        // With an unknown invoice the detail screen toasts that the transaction was not found, and
        // does so while opening.
        assertEquals("Transaksi tidak ditemukan", toastAfter(() ->
                open(BeliPlnHistoriDetailActivity.class, new Intent().putExtra("histori", h))));
    }

    /** The invoice of the account's last logged token (from the WhatsApp receipt the app sent). */
    static String invoiceOf(String email) {
        // Reads the outbox of the same fixed recipient the token test waited on.
        String receipt = stub("GET", "/stub/outbox", "to", "080000000003");
        // Captures the run of non-space characters after "No Invoice : "; find() takes the first
        // match in the outbox text.
        Matcher m = Pattern.compile("No Invoice : (\\S+)").matcher(receipt);
        // The receipt is the failure message, so a missing invoice shows what was actually
        // received.
        assertTrue(receipt, m.find());
        return m.group(1);
    }

    // ---- airtime and data packages ----

    static RecyclerView cards(Activity a) {
        // The price cards are loaded asynchronously, so wait until the adapter has items.
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        // Robolectric does not lay out the view by itself, and findViewHolderForAdapterPosition
        // returns null for cards that were never bound. Measuring at 1080 by 20000 pixels gives
        // room for every card of these short lists.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    static View card(RecyclerView rv, int position) {
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        // A null holder means the card was never laid out; the message names the position.
        assertNotNull("card " + position, h);
        return h.itemView;
    }

    static String cardText(RecyclerView rv, int position, int id) {
        return ((TextView) card(rv, position).findViewById(id)).getText().toString();
    }

    /** Opens a number screen from the older buy menu (its button), the session logged in. */
    static Activity numberScreen(int button) {
        Menu3cActivity menu = open(Menu3cActivity.class, new Intent());
        click(menu, button);
        Intent i = waitNext(menu);
        // The menu button decides which number screen opens, so the intent is opened without
        // naming a class.
        return open(i);
    }

    /** Logs in, enters the phone on the number screen behind the button and opens its price list. */
    static <T extends Activity> T priceList(String email, int button, String target, Class<T> list) {
        login(email, "Rahasia#1");
        Activity entry = numberScreen(button);
        type(entry, R.id.etNomerTelepon, target);
        // Lanjut sends the typed phone to the price lookup, and the price list screen opens for
        // it.
        click(entry, R.id.btnLanjut);
        return openNext(entry, list);
    }

    /** Logs in, opens the airtime price list for the phone and picks a card; returns the confirm screen. */
    static IsiUlangGsmInquiryActivity airtime(String email, String target, int position) {
        IsiUlangGsmHargaActivity h = priceList(email, R.id.btnIsiUlangGsm, target, IsiUlangGsmHargaActivity.class);
        // The click target is the card's rlKlik layout and not the card root.
        card(cards(h), position).findViewById(R.id.rlKlik).performClick();
        IsiUlangGsmInquiryActivity i = openNext(h, IsiUlangGsmInquiryActivity.class);
        // Lets the confirm screen finish loading the chosen item before callers read or click on
        // it.
        settle();
        return i;
    }

    /** Logs in, opens the data price list for the phone and picks a card; returns the confirm screen. */
    static IsiUlangInternetInquiryActivity dataPackage(String email, String target, int position) {
        IsiUlangInternetHargaActivity h = priceList(email, R.id.btnIsiUlangInternet, target, IsiUlangInternetHargaActivity.class);
        card(cards(h), position).findViewById(R.id.rlKlik).performClick();
        IsiUlangInternetInquiryActivity i = openNext(h, IsiUlangInternetInquiryActivity.class);
        settle();
        return i;
    }

    @Test
    public void airtimePriceListLeadsToAPinPayment() {
        String email = user("PIN", "300000");
        String target = "0813" + (10000000 + RANDOM.nextInt(90000000));
        IsiUlangGsmHargaActivity h = priceList(email, R.id.btnIsiUlangGsm, target, IsiUlangGsmHargaActivity.class);
        RecyclerView rv = cards(h);
        // This random 0813 target gets three cards; card 1 is the 10,000 nominal for 11,500.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("SELULAR A", cardText(rv, 1, R.id.tvOperator));
        assertEquals("Harga Rp. 11,500", cardText(rv, 1, R.id.tvHarga));
        assertEquals("Nominal 10,000", cardText(rv, 1, R.id.tvNominal));
        card(rv, 1).findViewById(R.id.rlKlik).performClick();

        // confirm and pay with the PIN
        IsiUlangGsmInquiryActivity i = openNext(h, IsiUlangGsmInquiryActivity.class);
        settle();
        // The confirm screen repeats the target and price of the chosen card.
        assertEquals("Nomor Tujuan : " + target, text(i, R.id.tvNoTujuan));
        assertEquals("Harga : Rp. 11,500", text(i, R.id.tvHarga));
        click(i, R.id.btnLanjut);
        assertEquals("Berhasil, Beli Pulsa !", toastAfter(() -> pin("123456")));
        // After a successful airtime purchase the app returns to the older package's airtime
        // number screen.
        assertEquals(com.ic.balipay.IsiUlangGsmActivity.class.getName(), waitNext(i).getComponent().getClassName());
        // 300000 - 11500 = 288500.
        assertEquals(300000 - 11500, balance(email));
    }

    @Test
    public void airtimeRefusesAnUnknownNumberLowBalanceAndAWrongPin() {
        String email = user("PIN", "105000");
        login(email, "Rahasia#1");
        Activity entry = numberScreen(R.id.btnIsiUlangGsm);
        // An empty number is refused with a toast, and no activity is started.
        assertEquals("Nomor Ponsel Tujuan Masih Kosong !", toastAfter(() -> click(entry, R.id.btnLanjut)));
        assertNull(next(entry));
        type(entry, R.id.etNomerTelepon, "0899123");
        // Reset here and not through toastAfter because the toast comes from the price list screen
        // opened next, not from the click.
        ShadowToast.reset();
        click(entry, R.id.btnLanjut);
        // An unknown number still opens the price list, which toasts that no prices were found and
        // goes back to the number screen.
        IsiUlangGsmHargaActivity h = openNext(entry, IsiUlangGsmHargaActivity.class);
        assertEquals("Data Harga Tidak Ditemukan, Pastikan Masukkan Nomor Ponsel Tujuan dengan benar", toast());
        assertEquals(com.ic.balipay.IsiUlangGsmActivity.class.getName(), waitNext(h).getComponent().getClassName());

        // Card 1 costs 11500; this account is expected to get the low-balance toast at
        // confirmation.
        IsiUlangGsmInquiryActivity poor = airtime(email, "081234567890", 1);
        assertEquals("Saldo Tidak Cukup !", toastAfter(() -> click(poor, R.id.btnLanjut)));

        String other = user("PIN", "300000");
        IsiUlangGsmInquiryActivity i = airtime(other, "081234567890", 0);
        click(i, R.id.btnLanjut);
        // A wrong PIN in the airtime flow gives its own message, and the balance stays at 300000.
        assertEquals("Account Pin Don't Match", toastAfter(() -> pin("111111")));
        assertEquals(300000, balance(other));
    }

    @Test
    public void airtimeWithOtpOnlyIsPaidOnTheOtpScreen() {
        String email = user("OTP", "300000");
        // Card 2 for this number costs 26000, as the balance check below shows.
        IsiUlangGsmInquiryActivity i = airtime(email, "081234567891", 2);
        click(i, R.id.btnLanjut);
        // OTP-only mode goes from Lanjut straight to the cashless airtime OTP screen.
        BeliPulsaOTPActivity o = openNext(i, BeliPulsaOTPActivity.class);
        assertEquals("Berhasil, Beli Pulsa !", toastAfter(() -> enterOtp(o, otp(email))));
        assertEquals(com.ic.balipay.IsiUlangGsmActivity.class.getName(), waitNext(o).getComponent().getClassName());
        assertEquals(300000 - 26000, balance(email));
    }

    @Test
    public void airtimeHistoryListsThePurchaseWithItsStatus() {
        String email = user("PIN", "300000");
        IsiUlangGsmInquiryActivity i = airtime(email, "081234567892", 1);
        click(i, R.id.btnLanjut);
        assertEquals("Berhasil, Beli Pulsa !", toastAfter(() -> pin("123456")));
        // Waits for the outbox message naming the target number, so the history below already
        // holds the purchase.
        waitFor(() -> stub("GET", "/stub/outbox", "to", "080000000000").contains("081234567892"));

        BeliPulsaHistoriActivity h = open(BeliPulsaHistoriActivity.class, new Intent());
        ListView lv = list(h, R.id.listView);
        // The history row joins operator and plain nominal, while the total has no thousands
        // separator.
        assertEquals("SELULAR A 10000", rowText(lv, 0, R.id.tvProduk));
        assertEquals("No. Ponsel : 081234567892", rowText(lv, 0, R.id.tvNoMeter));
        assertEquals("Total : Rp. 11500", rowText(lv, 0, R.id.tvTotal));
        lv.performItemClick(null, 0, 0);
        BeliPulsaHistoriDetailActivity d = openNext(h, BeliPulsaHistoriDetailActivity.class);
        // Polls because the detail fetches its status after opening.
        waitFor(() -> text(d, R.id.tvStatus).startsWith("SUKSES - Beli Pulsa"));
    }

    @Test
    public void dataPriceListLeadsToAPinPayment() {
        String email = user("PIN", "300000");
        // A random 0857 target gets exactly one data card, operator SELULAR B at 52,000.
        String target = "0857" + (10000000 + RANDOM.nextInt(90000000));
        IsiUlangInternetHargaActivity h = priceList(email, R.id.btnIsiUlangInternet, target, IsiUlangInternetHargaActivity.class);
        RecyclerView rv = cards(h);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Kuota 5 GB 30 hari", cardText(rv, 0, R.id.tvNama));
        assertEquals("Harga Rp. 52,000", cardText(rv, 0, R.id.tvHarga));
        card(rv, 0).findViewById(R.id.rlKlik).performClick();

        // confirm and pay with the PIN
        IsiUlangInternetInquiryActivity i = openNext(h, IsiUlangInternetInquiryActivity.class);
        settle();
        assertEquals("Operator : SELULAR B", text(i, R.id.tvOperator));
        click(i, R.id.btnLanjut);
        assertEquals("Berhasil, Beli Paket Data !", toastAfter(() -> pin("123456")));
        assertEquals(com.ic.balipay.IsiUlangInternetActivity.class.getName(), waitNext(i).getComponent().getClassName());
        // 300000 - 52000 = 248000.
        assertEquals(300000 - 52000, balance(email));

        String poor = user("PIN", "130000");
        // Card 0 for this 0812 number is a different package; the account is expected to be
        // refused at confirmation.
        IsiUlangInternetInquiryActivity p = dataPackage(poor, "081234567893", 0);
        assertEquals("Saldo Tidak Cukup !", toastAfter(() -> click(p, R.id.btnLanjut)));
    }

    @Test
    public void dataWithOtpAndPinIsPaidOnTheOtpScreenAndListed() {
        String email = user("OTP dan PIN", "300000");
        IsiUlangInternetInquiryActivity i = dataPackage(email, "081234567894", 0);
        click(i, R.id.btnLanjut);
        // OTP-and-PIN mode: PIN dialog first, then the cashless data OTP screen.
        pin("123456");
        BeliInternetOTPActivity o = openNext(i, BeliInternetOTPActivity.class);
        assertEquals("Berhasil, Beli Pulsa !", toastAfter(() -> enterOtp(o, otp(email))));
        assertEquals(com.ic.balipay.IsiUlangInternetActivity.class.getName(), waitNext(o).getComponent().getClassName());
        // Card 0 for this number costs 35000, as the balance check shows; 300000 - 35000 = 265000.
        assertEquals(300000 - 35000, balance(email));
        waitFor(() -> stub("GET", "/stub/outbox", "to", "080000000003").contains("081234567894"));

        // the data history lists it, and its detail shows the live status
        BeliInternetHistoriActivity h = open(BeliInternetHistoriActivity.class, new Intent());
        ListView lv = list(h, R.id.listView);
        assertEquals("No. Ponsel : 081234567894", rowText(lv, 0, R.id.tvNoMeter));
        assertEquals("Total : Rp. 35000", rowText(lv, 0, R.id.tvTotal));
        lv.performItemClick(null, 0, 0);
        BeliInternetHistoriDetailActivity d = openNext(h, BeliInternetHistoriDetailActivity.class);
        // The data detail's status starts with the data-package wording, not the airtime one.
        waitFor(() -> text(d, R.id.tvStatus).startsWith("SUKSES - Beli Paket Data"));
    }

    // ---- the oldest data purchase screen ----

    static DetailIsiUlangInternetActivity oldData(String email) {
        login(email, "Rahasia#1");
        // The package is built here and passed as a serializable extra, so the screen needs no
        // price list; its price of 50000 is what each purchase debits.
        IsiUlangInternet p = new IsiUlangInternet();
        p.id = 7;
        p.operator = "SELULAR A";
        p.nominal = "5 GB";
        p.tempo = "30 hari";
        p.harga = "50000";
        DetailIsiUlangInternetActivity d = open(DetailIsiUlangInternetActivity.class,
                new Intent().putExtra("isiUlangInternet", p));
        // The screen loads the balance after opening, so wait until the balance text is filled
        // before any click.
        waitFor(() -> !text(d, R.id.textViewSaldo).isEmpty());
        return d;
    }

    @Test
    public void veryOldDataPurchaseDebitsTheVa() {
        String email = user("PIN", "180000");
        DetailIsiUlangInternetActivity d = oldData(email);
        assertEquals(field(email, "vanumber"), text(d, R.id.textViewVanumber));
        // The balance is shown as the raw number, with no currency prefix or separator.
        assertEquals("180000", text(d, R.id.textViewSaldo));

        // An empty phone field gives an error on the input layout.
        click(d, R.id.buttonProses);
        TextInputLayout til = d.findViewById(R.id.input_layout_nomer_telepon);
        assertEquals("Nomer Telepon Kosong", String.valueOf(til.getError()));
        type(d, R.id.editTextTelepon, "0812345678");
        // After typing "0812345678" the process button is disabled.
        assertTrue(!d.findViewById(R.id.buttonProses).isEnabled());
        type(d, R.id.editTextTelepon, "99812345");
        // An eight-digit number "99812345" is refused with the "10 digit" error.
        click(d, R.id.buttonProses);
        assertEquals("10 digit", String.valueOf(til.getError()));

        type(d, R.id.editTextTelepon, "9981234567");
        // A ten-digit number succeeds and the screen returns to the older buy menu.
        assertEquals("Sukses", toastAfter(() -> click(d, R.id.buttonProses)));
        assertEquals(Menu3cActivity.class.getName(), waitNext(d).getComponent().getClassName());
        // 180000 - 50000 = 130000.
        assertEquals(180000 - 50000, balance(email));

        String poor = user("PIN", "40000");
        DetailIsiUlangInternetActivity p = oldData(poor);
        type(p, R.id.editTextTelepon, "9991234567");
        // 40000 is below the 50000 price, so the purchase is refused and the balance stays at
        // 40000.
        assertEquals("Maaf, Saldo Anda tidak cukup !", toastAfter(() -> click(p, R.id.buttonProses)));
        assertEquals(40000, balance(poor));
    }

    @Test
    public void secondDataPurchaseOnTheSameScreenIsDebitedFromTheNewBalance() {
        String email = user("PIN", "300000");
        DetailIsiUlangInternetActivity d = oldData(email);
        type(d, R.id.editTextTelepon, "9981234567");
        assertEquals("Sukses", toastAfter(() -> click(d, R.id.buttonProses)));
        assertEquals(300000 - 50000, balance(email));

        // back on the same screen, without reloading it, the user buys another package
        type(d, R.id.editTextTelepon, "9991234567");
        assertEquals("Sukses", toastAfter(() -> click(d, R.id.buttonProses)));
        // Two debits: 300000 - 100000 = 200000. The shown balance must also read 200000, so the
        // screen refreshes it after each purchase.
        assertEquals(300000 - 2 * 50000, balance(email));
        assertEquals("200000", text(d, R.id.textViewSaldo));

        // the number is edited while the purchase runs: the package goes to the number paid for
        type(d, R.id.editTextTelepon, "9981234567");
        // The number is retyped right after the click, inside the same action, while the purchase
        // is running.
        assertEquals("Sukses", toastAfter(() -> {
            click(d, R.id.buttonProses);
            type(d, R.id.editTextTelepon, "9991112222");
        }));
        // Three debits in all: 300000 - 150000 = 150000.
        assertEquals(300000 - 3 * 50000, balance(email));
    }

    // ---- screens that only show a layout ----

    @Test
    public void layoutOnlyScreensOpen() {
        // These screens are only opened and checked that they stay open and contain a toolbar.
        Class<?>[] screens = {BayarGSMActivity.class, BayarCDMAActivity.class, Menu7cActivity.class};
        for (Class<?> c : screens) {
            // The array holds Class<?> values, so an unchecked cast is needed for open.
            @SuppressWarnings("unchecked")
            Activity a = open((Class<Activity>) c, new Intent());
            // A screen that fails its setup and finishes straight away would fail here; the
            // message names it.
            assertTrue(c.getSimpleName(), !a.isFinishing());
            assertNotNull(c.getSimpleName(), a.findViewById(R.id.toolbar));
        }
    }
}
