/*
 * Drives the app's buying screens end to end under Robolectric against the stub server: airtime,
 * data packages, and electricity tokens and bills. Each flow runs from choosing an operator or
 * product, through the PIN dialog, to the history lists and receipts. Most flows start from
 * buyMenu, which logs a fresh user in and waits until the buy menu has put the VA number, balance
 * and date into the session. Picking a product restarts the same screen, so each pick is followed
 * by openNext on the new instance. Payments are checked on screen through toasts and the PIN
 * dialog, and on the server through balance and the ppob log endpoints. History rows are inserted
 * straight into the stub with log, so that date ranges and searches have known content.
 */
package com.ic.balipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.ic.balipay.newMenu.uinew_DetailHistoryListrik;
import com.ic.balipay.newMenu.uinew_DetailHistoryPaket;
import com.ic.balipay.newMenu.uinew_DetailHistoryPulsa;
import com.ic.balipay.newMenu.uinew_MenuBuy;
import com.ic.balipay.newMenu.uinew_MenuHistoryLitrik;
import com.ic.balipay.newMenu.uinew_MenuHistoryPaketData;
import com.ic.balipay.newMenu.uinew_MenuHistoryPulsa;
import com.ic.balipay.newMenu.uinew_MenuListruikBuy;
import com.ic.balipay.newMenu.uinew_MenuPaketData;
import com.ic.balipay.newMenu.uinew_MenuPaketData_Indosat;
import com.ic.balipay.newMenu.uinew_MenuPaketData_Telkomsel;
import com.ic.balipay.newMenu.uinew_MenuPaketData_Tri;
import com.ic.balipay.newMenu.uinew_MenuPaketData_Xl;
import com.ic.balipay.newMenu.uinew_MenuPulsaAxis;
import com.ic.balipay.newMenu.uinew_MenuPulsaBuy;
import com.ic.balipay.newMenu.uinew_MenuPulsaByu;
import com.ic.balipay.newMenu.uinew_MenuPulsaIndosat;
import com.ic.balipay.newMenu.uinew_MenuPulsaSmartFreen;
import com.ic.balipay.newMenu.uinew_MenuPulsaTelkomsel;
import com.ic.balipay.newMenu.uinew_MenuPulsaTri;
import com.ic.balipay.newMenu.uinew_MenuPulsaXl;
import com.ic.balipay.newMenu.uinew_invoiceListrik;
import com.ic.balipay.newMenu.uinew_invoiceListrik_tagihan;
import com.ic.balipay.newMenu.uinew_invoicePaket;
import com.ic.balipay.newMenu.uinew_invoicepulsabuy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Random;

/** Buying airtime, data packages and electricity. */
public class BuyTest extends AppTest {

    /**
     * Unseeded, so each run draws different phone numbers and reference ids.
     */
    private static final Random RANDOM = new Random();

    private static String phone() {
        // 0812 followed by an 8-digit number from 10000000 to 99999999, 12 characters in all.
        return "0812" + (10000000 + RANDOM.nextInt(90000000));
    }

    /** A fresh account with PIN 123456 and the given balance; returns its e-mail. */
    private static String user(String balance) {
        // PIN 123456 is also newAccount's default. Here it comes with keamanan "PIN", which the
        // pay screens check before buying.
        return newAccount("name", "Komang Buyer", "phone", phone(), "pin", "123456", "keamanan", "PIN",
                "balance", balance);
    }

    /** Logs in, opens the buy menu and waits until it has stored the VA, balance and date. */
    private static uinew_MenuBuy buyMenu(String email) {
        // Only the login's effects are used; the screen it starts is never opened, and the buy
        // menu is built directly with an empty intent instead.
        login(email, "Rahasia#1");
        uinew_MenuBuy m = open(uinew_MenuBuy.class, new Intent());
        // Both keys default to "". Waiting until the menu has filled both means the test goes on
        // only after its look-ups have answered.
        waitFor(() -> !session().getString("saldoVA", "").isEmpty() && !session().getString("tgl", "").isEmpty());
        return m;
    }

    private static <T extends Activity> T openNext(Activity from, Class<T> cls) {
        // Waits for the intent that from has started, even when it follows a server reply.
        Intent i = waitNext(from);
        // Checks that the intent names cls, so a wrong screen fails with both class names before
        // anything is built.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return open(cls, i);
    }

    private static Intent waitNext(Activity a) {
        // Peeking leaves the intent queued while polling, and next then takes it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a);
    }

    private static RecyclerView list(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // Waits until the server's products or history rows have reached the adapter; an empty
        // list would never get rows laid out.
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        // A RecyclerView creates and binds row views only during layout. Measuring 1080 wide and
        // 20000 tall, then laying out, gives every row of these short lists a view holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    private static View row(RecyclerView rv, int position) {
        // Returns null for a position that has no laid-out row. The assertion then fails with the
        // position in its message.
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, h);
        return h.itemView;
    }

    private static String rowText(RecyclerView rv, int position, int id) {
        return ((TextView) row(rv, position).findViewById(id)).getText().toString();
    }

    private static String toastAfter(Runnable action) {
        // Clears older toasts so that toast() waits for one caused by action.
        ShadowToast.reset();
        action.run();
        return toast();
    }

    /**
     * Creates the pay screen without letting the main looper run, so none of its server replies has
     * been delivered, and taps pay as a user faster than the balance: the screen asks to try again,
     * and once the balance has arrived the same tap opens the PIN dialog.
     */
    private static <T extends Activity> void payTappedBeforeTheBalanceArrives(Class<T> cls, Intent intent) {
        // create() runs onCreate only, and the main looper is not idled. Replies to the requests
        // the screen starts are therefore not yet delivered, and txt_SALDO is still empty.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
        T inv = c.get();
        // The tap before the balance arrives is refused with a try-again toast, and no PIN dialog
        // opens.
        assertEquals("Saldo belum tersedia, silahkan coba lagi", toastAfter(() -> click(inv, R.id.btn_lanjut)));
        // Runs the remaining lifecycle steps that setup() would have run after create.
        c.start().postCreate(null).resume().visible();
        // Idling the looper inside waitFor delivers the balance into txt_SALDO.
        waitFor(() -> !text(inv, R.id.txt_SALDO).isEmpty());
        click(inv, R.id.btn_lanjut);
        // The same button now opens the PIN dialog, whose etPin field is found in the dialog a
        // user can answer.
        assertNotNull(dialog().findViewById(R.id.etPin));
    }

    /** Types the PIN into the PIN dialog the pay button opens and confirms it. */
    private static Dialog pin(Activity invoice, int payButton, String pin) {
        click(invoice, payButton);
        // dialog() skips loading dialogs and returns the one a user can answer.
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.etPin)).setText(pin);
        // OK is pressed without idling the looper. The caller can then check the dialog's state
        // before the server reply is handled.
        d.findViewById(R.id.btnOk).performClick();
        // Returned so that callers can read its error texts or whether btnOk is enabled.
        return d;
    }

    /** Picks the product at position on the Telkomsel screen; returns the re-opened screen. */
    private static uinew_MenuPulsaTelkomsel pickTelkomsel(uinew_MenuPulsaTelkomsel t, int position) {
        // Tapping a product's detail button restarts the operator screen with the choice made. The
        // test must carry on with the new instance, not t.
        row(list(t, R.id.recycler_paket_telkomsel), position).findViewById(R.id.btn_detail).performClick();
        return openNext(t, uinew_MenuPulsaTelkomsel.class);
    }

    // ---- the buy menu ----

    @Test
    public void buyMenuLoadsWalletNumbersBalanceAndDate() {
        String email = user("750000");
        // Unlike buyMenu, this reaches the buy menu through the home screen's menu2 button, as a
        // user would.
        Activity home = loginAs(email);
        click(home, R.id.menu2);
        uinew_MenuBuy m = openNext(home, uinew_MenuBuy.class);
        // The session values below are read only after the menu has stored them.
        waitFor(() -> !session().getString("saldoVA", "").isEmpty() && !session().getString("tgl", "").isEmpty());
        // The session's VA number equals vanumber in the stub's record of the account.
        assertEquals(field(email, "vanumber"), session().getString("vanumber", ""));
        assertEquals("750000", session().getString("saldoVA", ""));
        // tgl holds today's date in ISO form, yyyy-MM-dd.
        assertEquals(LocalDate.now().toString(), session().getString("tgl", ""));
        // Only the year at the end of the displayed date is checked, since the rest is localised
        // text.
        assertTrue(session().getString("tanggal_indo2", "").endsWith(" " + LocalDate.now().getYear()));

        // Leaves an old choice in the session, to see whether the electricity button clears it.
        session().edit().putString("sku_code", "PLN20").putString("price", "21500").apply();
        click(m, R.id.btn_listrik_pln);
        assertEquals(uinew_MenuListruikBuy.class.getName(), next(m).getComponent().getClassName());
        // With "x" as the default, a key set to "" (cleared) can be told apart from a missing key.
        assertEquals("", session().getString("sku_code", "x"));
        click(m, R.id.btn_pulsa);
        assertEquals(uinew_MenuPulsaBuy.class.getName(), next(m).getComponent().getClassName());
        click(m, R.id.btn_paket_data);
        assertEquals(uinew_MenuPaketData.class.getName(), next(m).getComponent().getClassName());
    }

    // ---- choosing the airtime operator ----

    @Test
    public void chooseAirtimeOperatorShowsBalanceAndClearsTheLastChoice() {
        uinew_MenuBuy m = buyMenu(user("750000"));
        click(m, R.id.btn_pulsa);
        uinew_MenuPulsaBuy p = openNext(m, uinew_MenuPulsaBuy.class);
        // The active balance shows 750,000, while the usable one shows 650,000, 100,000 less. The
        // 500,000 users below likewise show 400,000 usable.
        assertEquals("Rp. 750,000", text(p, R.id.tvSaldoAktif));
        assertEquals("Rp. 650,000", text(p, R.id.txt_SALDO));

        // An old choice and number are left in the session, to see whether choosing an operator
        // clears both.
        session().edit().putString("sku_code", "PTS10").putString("nomor_telepon", "081200000001").apply();
        click(p, R.id.btn_pulsa_telkomsel);
        assertEquals(uinew_MenuPulsaTelkomsel.class.getName(), next(p).getComponent().getClassName());
        assertEquals("", session().getString("sku_code", "x"));
        assertEquals("", session().getString("nomor_telepon", "x"));
        click(p, R.id.btn_history);
        assertEquals(uinew_MenuHistoryPulsa.class.getName(), next(p).getComponent().getClassName());
        // The history button writes "1" to pilihan before the history starts.
        assertEquals("1", session().getString("pilihan", ""));
    }

    // ---- paying for airtime ----

    /** Buy menu → airtime → Telkomsel, the second product picked; returns the re-opened operator screen. */
    private static uinew_MenuPulsaTelkomsel telkomsel(String email, String number) {
        uinew_MenuBuy m = buyMenu(email);
        click(m, R.id.btn_pulsa);
        uinew_MenuPulsaBuy p = openNext(m, uinew_MenuPulsaBuy.class);
        click(p, R.id.btn_pulsa_telkomsel);
        uinew_MenuPulsaTelkomsel t = openNext(p, uinew_MenuPulsaTelkomsel.class);
        // The number is typed before picking, and the re-opened screen still shows it.
        type(t, R.id.et_nomor_ponsel, number);
        // Position 1 is the second product, PTS10 at 11,500.
        return pickTelkomsel(t, 1);
    }

    @Test
    public void airtimeIsPaidWithThePinAndTheBalanceMoves() {
        String email = user("500000");
        String number = phone();
        uinew_MenuPulsaTelkomsel t = telkomsel(email, number);
        // The re-opened operator screen keeps the number typed into the old one.
        assertEquals(number, text(t, R.id.et_nomor_ponsel));
        // Usable balance: 500,000 less 100,000 = 400,000.
        assertEquals("Rp. 400,000", text(t, R.id.txt_SALDO));
        click(t, R.id.btn_ok);
        uinew_invoicepulsabuy inv = openNext(t, uinew_invoicepulsabuy.class);
        assertEquals(number, text(inv, R.id.txt_customer_number));
        assertEquals("PTS10", text(inv, R.id.txt_sku_code));
        // Invoice prices group thousands with a dot, as in "Rp 11.500", while balances use commas.
        assertEquals("Rp 11.500", text(inv, R.id.txt_total_price));
        // The invoice loads its own balance; pin() is used only after it has arrived.
        waitFor(() -> text(inv, R.id.txt_SALDO).equals("Rp. 400,000"));

        ShadowToast.reset();
        // OK is already disabled when pin returns, before any server reply has been handled.
        assertTrue(!pin(inv, R.id.btn_lanjut, "123456").findViewById(R.id.btnOk).isEnabled());
        assertEquals("Berhasil melakukan transaksi", toast());
        // After success the invoice starts the airtime history.
        assertEquals(uinew_MenuHistoryPulsa.class.getName(), waitNext(inv).getComponent().getClassName());
        // 500,000 − 11,500 = 488,500.
        assertEquals(500000 - 11500, balance(email));
        String log = stub("GET", "/ppob/get_log_pulsa.php", "va_number", field(email, "vanumber"),
                "tanggal_buat", LocalDate.now().toString());
        // Right after the purchase, the log row for this number has status PENDING.
        assertTrue(log, log.contains("\"customer_number\":\"" + number + "\"") && log.contains("\"status\":\"PENDING\""));
    }

    @Test
    public void airtimePayTappedBeforeTheBalanceArrivesAsksToTryAgain() {
        uinew_MenuPulsaTelkomsel t = telkomsel(user("500000"), phone());
        click(t, R.id.btn_ok);
        // waitNext(t) takes the invoice intent without opening it, so the helper can build the
        // screen itself without idling its looper.
        payTappedBeforeTheBalanceArrives(uinew_invoicepulsabuy.class, waitNext(t));
    }

    @Test
    public void airtimeChecksNumberProductBalanceAndPin() {
        String email = user("500000");
        uinew_MenuBuy m = buyMenu(email);
        click(m, R.id.btn_pulsa);
        uinew_MenuPulsaBuy p = openNext(m, uinew_MenuPulsaBuy.class);
        click(p, R.id.btn_pulsa_telkomsel);
        uinew_MenuPulsaTelkomsel t = openNext(p, uinew_MenuPulsaTelkomsel.class);
        RecyclerView rv = list(t, R.id.recycler_paket_telkomsel);
        // Four products. The fourth, at position 3, is unavailable.
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("Rp 6.500", rowText(rv, 0, R.id.price));
        type(t, R.id.et_nomor_ponsel, "0812");
        // "0812" is too short a number, and it is refused before the product check.
        assertEquals("Please enter valid phone number", toastAfter(() -> click(t, R.id.btn_ok)));
        type(t, R.id.et_nomor_ponsel, phone());
        // A valid number with no product chosen yet is refused.
        assertEquals("Silahkan pilih paket", toastAfter(() -> click(t, R.id.btn_ok)));
        // Tapping the unavailable product gives a toast and restarts nothing.
        assertEquals("Maaf, paket sedang tidak tersedia",
                toastAfter(() -> row(rv, 3).findViewById(R.id.btn_detail).performClick()));

        uinew_MenuPulsaTelkomsel t2 = pickTelkomsel(t, 1);
        click(t2, R.id.btn_ok);
        uinew_invoicepulsabuy inv = openNext(t2, uinew_invoicepulsabuy.class);
        // The PIN checks below need the invoice's balance to have arrived first.
        waitFor(() -> !text(inv, R.id.txt_SALDO).isEmpty());
        // An empty PIN is caught inside the dialog, as an error on the input layout, and no
        // request is made.
        Dialog d = pin(inv, R.id.btn_lanjut, "");
        assertEquals("Blank Pin BaliPay Account", ((TextInputLayout) d.findViewById(R.id.input_layout_pin)).getError().toString());
        ((EditText) d.findViewById(R.id.etPin)).setText("123");
        d.findViewById(R.id.btnOk).performClick();
        // Three digits fail the rule that the PIN must be exactly 6 digits.
        assertEquals("Pin BaliPay Account must be 6 digits", ((TextInputLayout) d.findViewById(R.id.input_layout_pin)).getError().toString());
        // Dismissed, so the next pin() finds a newly opened dialog rather than this one.
        d.dismiss();
        ShadowToast.reset();
        pin(inv, R.id.btn_lanjut, "654321");
        // A wrong 6-digit PIN passes the dialog's checks but is refused as not matching. The
        // balance stays at 500,000.
        assertEquals("BaliPay Account Pin Don't Match", toast());
        assertEquals(500000, balance(email));

        // a number the provider does not serve: logged FAILED, back to the buy menu
        Intent bad = new Intent(inv.getIntent()).putExtra("customer_number", "1234567890").putExtra("reference_id", "BAD" + RANDOM.nextInt(1000000));
        uinew_invoicepulsabuy inv2 = open(uinew_invoicepulsabuy.class, bad);
        waitFor(() -> !text(inv2, R.id.txt_SALDO).isEmpty());
        ShadowToast.reset();
        pin(inv2, R.id.btn_lanjut, "123456");
        // The failure is shown as the status text, and the screen returns to the buy menu.
        assertEquals("FAILED", toast());
        assertEquals(uinew_MenuBuy.class.getName(), waitNext(inv2).getComponent().getClassName());
        // A failed purchase charges nothing: the balance is still 500,000.
        assertEquals(500000, balance(email));

        // not enough usable balance: refused on the operator screen and on the invoice
        String poor = user("105000");
        // With the same 100,000 gap, 105,000 leaves 5,000 usable, below the 11,500 price, so the
        // operator screen refuses it.
        uinew_MenuPulsaTelkomsel pt = telkomsel(poor, phone());
        assertEquals("Saldo yang bisa digunakan tidak cukup , silahkan melakukan topup", toastAfter(() -> click(pt, R.id.btn_ok)));
        // Reuses the first invoice's intent after the poorer user's login. The invoice refuses the
        // same 11,500 purchase on its own check as well.
        uinew_invoicepulsabuy inv3 = open(uinew_invoicepulsabuy.class, new Intent(inv.getIntent()));
        waitFor(() -> !text(inv3, R.id.txt_SALDO).isEmpty());
        assertEquals("Saldo yang bisa digunakan tidak cukup , silahkan melakukan topup", toastAfter(() -> click(inv3, R.id.btn_lanjut)));
    }

    // ---- the other operators' airtime ----

    @Test
    public void otherOperatorsListTheirAirtimeAndTakeAChoice() {
        uinew_MenuBuy m = buyMenu(user("500000"));
        click(m, R.id.btn_pulsa);
        uinew_MenuPulsaBuy p = openNext(m, uinew_MenuPulsaBuy.class);
        // Each row holds the operator button, its screen class, its list id, the sku_code of its
        // first product and that product's price.
        Object[][] operators = {
                {R.id.btn_pulsa_indosat, uinew_MenuPulsaIndosat.class, R.id.recycler_paket_indosat, "PIS10", "Rp 11.200"},
                {R.id.btn_pulsa_xl, uinew_MenuPulsaXl.class, R.id.recycler_paket_xl, "PXL10", "Rp 11.000"},
                {R.id.btn_pulsa_axis, uinew_MenuPulsaAxis.class, R.id.recycler_paket_axis, "PAX10", "Rp 11.000"},
                {R.id.btn_pulsa_tri, uinew_MenuPulsaTri.class, R.id.recycler_paket_tri, "PTR10", "Rp 10.900"},
                {R.id.btn_pulsa_byu, uinew_MenuPulsaByu.class, R.id.recycler_paket_byu, "PBY10", "Rp 11.300"},
                {R.id.btn_pulsa_smartfreen, uinew_MenuPulsaSmartFreen.class, R.id.recycler_paket_smartfreen, "PSF10", "Rp 10.800"},
        };
        for (Object[] o : operators) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) o[1];
            click(p, (Integer) o[0]);
            Activity screen = openNext(p, cls);
            RecyclerView rv = list(screen, (Integer) o[2]);
            // Each of these lists holds exactly two products. The simple class name labels a
            // failure with the operator.
            assertEquals(cls.getSimpleName(), 2, rv.getAdapter().getItemCount());
            assertEquals(cls.getSimpleName(), o[4], rowText(rv, 0, R.id.price));
            // Picking the first product restarts the same screen class and stores that product's
            // sku_code in the session.
            row(rv, 0).findViewById(R.id.btn_detail).performClick();
            assertEquals(cls.getName(), waitNext(screen).getComponent().getClassName());
            assertEquals(o[3], session().getString("sku_code", ""));
        }
    }

    // ---- airtime history ----

    private static void log(String table, String va, String ref, String sku, String number, String price, String day) {
        // Adds a history row through the stub's insert_log_ endpoint for table, with status
        // SUCCESS and an empty serial number. The endpoint answers "success" when the row is
        // stored.
        assertEquals("success", stub("POST", "/ppob/insert_log_" + table + ".php", "txtreferensi_id", ref, "txtsku_code", sku,
                "txtcustomer_number", number, "txtprice", price, "txtva_number", va, "txtstatus", "SUCCESS",
                "txtserial_number", "", "txttanggalbuat", day));
    }

    /** Picks a date in the DatePickerDialog the given button of the range dialog opens. */
    private static void pickDate(Dialog range, int button, LocalDate day) {
        range.findViewById(button).performClick();
        // The range dialog's button opens a DatePickerDialog. The test waits until that dialog is
        // the newest one shown.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run from 0 to 11, hence getMonthValue() - 1.
        dp.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // Confirming the date hands it back to the range dialog.
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void airtimeHistoryForTodayAndForARangeWithSearch() {
        String email = user("500000");
        uinew_MenuBuy m = buyMenu(email);
        String va = field(email, "vanumber");
        LocalDate today = LocalDate.now();
        // Two rows today and one 10 days back, so today's list and a 15-day range differ by one
        // row. The random reference ids keep inserts from different runs apart.
        log("pulsa", va, "REFA" + RANDOM.nextInt(100000), "PTS10", "081200000011", "11500", today.toString());
        log("pulsa", va, "REFB" + RANDOM.nextInt(100000), "PTR20", "089900000022", "20500", today.toString());
        log("pulsa", va, "REFC" + RANDOM.nextInt(100000), "PXL10", "081700000033", "11000", today.minusDays(10).toString());

        click(m, R.id.btn_pulsa);
        uinew_MenuPulsaBuy p = openNext(m, uinew_MenuPulsaBuy.class);
        click(p, R.id.btn_history);
        uinew_MenuHistoryPulsa h = openNext(p, uinew_MenuHistoryPulsa.class);
        RecyclerView rv = list(h, R.id.recycler_history_pulsa);
        // Today's list shows only the two rows dated today.
        assertEquals(2, rv.getAdapter().getItemCount());
        // Today's header shows the session's tanggal_indo2 text.
        assertEquals(session().getString("tanggal_indo2", "?"), text(h, R.id.txt_tanggal));
        // Row 0 holds the row inserted second, the PTR20 purchase.
        assertEquals("089900000022", rowText(rv, 0, R.id.txt_customer_number));
        assertEquals("Rp 20.500", rowText(rv, 0, R.id.txt_price));
        // The search ignores case and matches the sku_code, so "ptS" keeps only the PTS10 row.
        type(h, R.id.et_search, "ptS");
        assertEquals(1, rv.getAdapter().getItemCount());

        click(h, R.id.et_filter_tanggal_history);
        // The date filter opens a range dialog that holds the two date buttons.
        Dialog range = dialog();
        LocalDate from = today.minusDays(15);
        ShadowToast.reset();
        pickDate(range, R.id.btn_dari_tanggal, from);
        // Picking the start date shows it in ISO form in a toast.
        assertEquals("Tanggal laporan dari " + from, toast());
        pickDate(range, R.id.btn_dari_sampai, today);
        // Picking the end date completes the range and restarts the history with it.
        uinew_MenuHistoryPulsa h2 = openNext(h, uinew_MenuHistoryPulsa.class);
        assertEquals("Periode Tanggal " + from + " s/d " + today, text(h2, R.id.txt_tanggal));
        // From 15 days ago to today, the range includes all three rows.
        assertEquals(3, list(h2, R.id.recycler_history_pulsa).getAdapter().getItemCount());

        // Puts pilihan "5" and empty range dates in the session, to see how the history reacts
        // when opened directly.
        session().edit().putString("pilihan", "5").putString("tanggal_laporan_dari_rentang", "")
                .putString("tanggal_laporan_dari_sampai", "").apply();
        ShadowToast.reset();
        open(uinew_MenuHistoryPulsa.class, new Intent());
        // Empty dates are refused with "Pilih tanggal ", trailing space included.
        assertEquals("Pilih tanggal ", toast());
        session().edit().putString("tanggal_laporan_dari_rentang", today.toString())
                .putString("tanggal_laporan_dari_sampai", today.toString()).apply();
        ShadowToast.reset();
        open(uinew_MenuHistoryPulsa.class, new Intent());
        // Giving the same date for both ends is refused with "Tanggal Sama".
        assertEquals("Tanggal Sama", toast());
    }

    @Test
    public void airtimeStatusIsRefreshedAndItsReceiptShown() {
        String email = user("500000");
        String number = phone();
        uinew_MenuPulsaTelkomsel t = telkomsel(email, number);
        click(t, R.id.btn_ok);
        uinew_invoicepulsabuy inv = openNext(t, uinew_invoicepulsabuy.class);
        waitFor(() -> !text(inv, R.id.txt_SALDO).isEmpty());
        pin(inv, R.id.btn_lanjut, "123456");
        // A successful purchase leads from the invoice straight to the history.
        uinew_MenuHistoryPulsa h = openNext(inv, uinew_MenuHistoryPulsa.class);
        RecyclerView rv = list(h, R.id.recycler_history_pulsa);
        // Row 0 is the purchase just made, the only row dated today for this fresh user.
        row(rv, 0).findViewById(R.id.btn_detail).performClick();
        uinew_DetailHistoryPulsa d = openNext(h, uinew_DetailHistoryPulsa.class);
        // The detail asks the stub for the status and shows SUCCESS, although the log said PENDING
        // at purchase time.
        assertEquals("SUCCESS", text(d, R.id.txt_status));
        assertEquals("PTS10", text(d, R.id.txt_sku_code));
        assertEquals(number, text(d, R.id.txt_customer_number));
        assertEquals("Rp 11.500", text(d, R.id.txt_price));
        String log = stub("GET", "/ppob/get_log_pulsa.php", "va_number", field(email, "vanumber"),
                "tanggal_buat", LocalDate.now().toString());
        // The refreshed status went back into the log as SUCCESS with a non-empty serial_number.
        assertTrue(log, log.contains("\"status\":\"SUCCESS\",\"serial_number\":\"") && !log.contains("\"serial_number\":\"\""));
    }

    // ---- data packages ----

    private static uinew_MenuPaketData packages(String email) {
        uinew_MenuBuy m = buyMenu(email);
        click(m, R.id.btn_paket_data);
        return openNext(m, uinew_MenuPaketData.class);
    }

    @Test
    public void chooseDataOperatorShowsBalanceAndClearsTheLastChoice() {
        uinew_MenuPaketData d = packages(user("750000"));
        // The same 100,000 gap between the active and usable balance: 750,000 against 650,000.
        assertEquals("Rp. 750,000", text(d, R.id.tvSaldoAktif));
        assertEquals("Rp. 650,000", text(d, R.id.txt_SALDO));
        // Old choices left in the session, to see whether choosing an operator clears them.
        session().edit().putString("sku_code", "DTS3").putString("nomor_telepon", "081200000001").apply();
        click(d, R.id.btn_paket_data_telkomsel);
        assertEquals(uinew_MenuPaketData_Telkomsel.class.getName(), next(d).getComponent().getClassName());
        assertEquals("", session().getString("sku_code", "x"));
        assertEquals("", session().getString("nomor_telepon", "x"));
        click(d, R.id.btn_history);
        assertEquals(uinew_MenuHistoryPaketData.class.getName(), next(d).getComponent().getClassName());
        // As on the airtime screen, the history button sets pilihan to "1".
        assertEquals("1", session().getString("pilihan", ""));
    }

    /** Data Telkomsel, second package, number typed; returns the invoice screen. */
    private static uinew_invoicePaket dataInvoice(String email, String number) {
        uinew_MenuPaketData d = packages(email);
        click(d, R.id.btn_paket_data_telkomsel);
        uinew_MenuPaketData_Telkomsel t = openNext(d, uinew_MenuPaketData_Telkomsel.class);
        type(t, R.id.et_nomor_ponsel, number);
        RecyclerView rv = list(t, R.id.recycler_paket_telkomsel);
        // Position 1 is the 8 GB package that the invoice below charges for.
        assertEquals("Kuota 8 GB 30 hari", rowText(rv, 1, R.id.txt_desription));
        // Position 2 is unavailable; tapping it gives a toast and restarts nothing.
        assertEquals("Maaf, paket sedang tidak tersedia",
                toastAfter(() -> row(rv, 2).findViewById(R.id.btn_detail).performClick()));
        row(rv, 1).findViewById(R.id.btn_detail).performClick();
        uinew_MenuPaketData_Telkomsel t2 = openNext(t, uinew_MenuPaketData_Telkomsel.class);
        // The re-opened screen keeps the typed number.
        assertEquals(number, text(t2, R.id.et_nomor_ponsel));
        click(t2, R.id.btn_ok);
        uinew_invoicePaket inv = openNext(t2, uinew_invoicePaket.class);
        // The invoice is returned only once its balance has arrived, so that pin() works on it at
        // once.
        waitFor(() -> !text(inv, R.id.txt_SALDO).isEmpty());
        return inv;
    }

    @Test
    public void dataPackageIsPaidWithThePinAndTheBalanceMoves() {
        String email = user("500000");
        String number = phone();
        uinew_invoicePaket inv = dataInvoice(email, number);
        // The second package has sku_code DTS8 and costs 75,000.
        assertEquals("DTS8", text(inv, R.id.txt_sku_code));
        assertEquals("Rp 75.000", text(inv, R.id.txt_total_price));
        ShadowToast.reset();
        // As with airtime, OK is disabled before any reply is handled.
        assertTrue(!pin(inv, R.id.btn_lanjut, "123456").findViewById(R.id.btnOk).isEnabled());
        assertEquals("Berhasil melakukan transaksi", toast());
        assertEquals(uinew_MenuHistoryPaketData.class.getName(), waitNext(inv).getComponent().getClassName());
        // 500,000 − 75,000 = 425,000.
        assertEquals(500000 - 75000, balance(email));
        String log = stub("GET", "/ppob/get_log_paket.php", "va_number", field(email, "vanumber"),
                "tanggal_buat", LocalDate.now().toString());
        // The log row holds DTS8 and the number together, in that key order.
        assertTrue(log, log.contains("\"sku_code\":\"DTS8\",\"customer_number\":\"" + number + "\""));

        // wrong PIN: nothing is bought
        String other = user("500000");
        uinew_invoicePaket inv2 = dataInvoice(other, phone());
        Dialog d = pin(inv2, R.id.btn_lanjut, "");
        // An empty PIN is caught in the dialog, as on the airtime invoice.
        assertEquals("Blank Pin BaliPay Account", ((TextInputLayout) d.findViewById(R.id.input_layout_pin)).getError().toString());
        d.dismiss();
        pin(inv2, R.id.btn_lanjut, "111111");
        // Waits until the PIN dialog has closed after the mismatching 111111, so the balance is
        // read only after the reply.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A wrong PIN buys nothing, and the balance stays at 500,000.
        assertEquals(500000, balance(other));
    }

    @Test
    public void otherOperatorsListTheirDataPackagesAndTakeAChoice() {
        uinew_MenuPaketData d = packages(user("500000"));
        // Each row holds the operator button, its screen, its list id, the sku_code of the first
        // package and that package's description.
        Object[][] operators = {
                {R.id.btn_paket_data_indosat, uinew_MenuPaketData_Indosat.class, R.id.recycler_paket_indosat, "DIS5", "Kuota 5 GB 30 hari"},
                {R.id.btn_paket_data_xl, uinew_MenuPaketData_Xl.class, R.id.recycler_paket_xl, "DXL6", "Kuota 6 GB 30 hari"},
                {R.id.btn_paket_data_tri, uinew_MenuPaketData_Tri.class, R.id.recycler_paket_tri, "DTR4", "Kuota 4 GB 30 hari"},
        };
        for (Object[] o : operators) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) o[1];
            click(d, (Integer) o[0]);
            Activity screen = openNext(d, cls);
            RecyclerView rv = list(screen, (Integer) o[2]);
            assertEquals(cls.getSimpleName(), 2, rv.getAdapter().getItemCount());
            assertEquals(cls.getSimpleName(), o[4], rowText(rv, 0, R.id.txt_desription));
            row(rv, 0).findViewById(R.id.btn_detail).performClick();
            // Picking restarts the same screen class; the number is then typed on the new
            // instance.
            Activity again = openNext(screen, cls);
            assertEquals(o[3], session().getString("sku_code", ""));
            type(again, R.id.et_nomor_ponsel, phone());
            click(again, R.id.btn_ok);
            // The invoice is started only after number and package are both given.
            Intent pay = waitNext(again);
            assertEquals(uinew_invoicePaket.class.getName(), pay.getComponent().getClassName());
            // The chosen sku_code also reaches the invoice as an intent extra, besides the
            // session.
            assertEquals(o[3], pay.getStringExtra("sku_code"));
        }
    }

    @Test
    public void dataHistoryListsTodayAndARangeAndRefreshesAStatus() {
        String email = user("500000");
        String number = phone();
        uinew_invoicePaket inv = dataInvoice(email, number);
        // Buys one package today, which becomes the only row of today's list.
        pin(inv, R.id.btn_lanjut, "123456");
        String va = field(email, "vanumber");
        LocalDate today = LocalDate.now();
        // A row 3 days back lies outside today's list but inside the 7-day range below.
        log("paket", va, "REFD" + RANDOM.nextInt(100000), "DXL6", "081700000044", "45000", today.minusDays(3).toString());

        uinew_MenuHistoryPaketData h = openNext(inv, uinew_MenuHistoryPaketData.class);
        RecyclerView rv = list(h, R.id.recycler_history_paket);
        // Today's list holds only the purchase just made.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(number, rowText(rv, 0, R.id.txt_customer_number));
        assertEquals("Rp 75.000", rowText(rv, 0, R.id.txt_price));

        click(h, R.id.et_filter_tanggal_history);
        Dialog range = dialog();
        pickDate(range, R.id.btn_dari_tanggal, today.minusDays(7));
        pickDate(range, R.id.btn_dari_sampai, today);
        uinew_MenuHistoryPaketData h2 = openNext(h, uinew_MenuHistoryPaketData.class);
        assertEquals("Periode Tanggal " + today.minusDays(7) + " s/d " + today, text(h2, R.id.txt_tanggal));
        RecyclerView rv2 = list(h2, R.id.recycler_history_paket);
        // Two rows: today's purchase plus the row from 3 days back.
        assertEquals(2, rv2.getAdapter().getItemCount());
        // Searching "dxl" keeps only the DXL6 row. Clearing the search afterwards restores the
        // full list.
        type(h2, R.id.et_search, "dxl");
        assertEquals(1, rv2.getAdapter().getItemCount());
        type(h2, R.id.et_search, "");

        // the purchase's status is asked of the provider and its receipt shown
        row(rv, 0).findViewById(R.id.btn_detail).performClick();
        uinew_DetailHistoryPaket det = openNext(h, uinew_DetailHistoryPaket.class);
        // The detail asks the stub for the status and shows SUCCESS.
        assertEquals("SUCCESS", text(det, R.id.txt_status));
        assertEquals("DTS8", text(det, R.id.txt_sku_code));
        assertEquals("Rp 75.000", text(det, R.id.txt_price));
        String log = stub("GET", "/ppob/get_log_paket.php", "va_number", va, "tanggal_buat", today.toString());
        // The refreshed SUCCESS status is written back to today's log.
        assertTrue(log, log.contains("\"status\":\"SUCCESS\""));
    }

    @Test
    public void dataPackagePayTappedBeforeTheBalanceArrivesAsksToTryAgain() {
        uinew_MenuPaketData d = packages(user("500000"));
        click(d, R.id.btn_paket_data_telkomsel);
        uinew_MenuPaketData_Telkomsel t = openNext(d, uinew_MenuPaketData_Telkomsel.class);
        type(t, R.id.et_nomor_ponsel, phone());
        row(list(t, R.id.recycler_paket_telkomsel), 1).findViewById(R.id.btn_detail).performClick();
        uinew_MenuPaketData_Telkomsel t2 = openNext(t, uinew_MenuPaketData_Telkomsel.class);
        click(t2, R.id.btn_ok);
        // The PIN flow here mirrors the airtime test, now on the data invoice.
        payTappedBeforeTheBalanceArrives(uinew_invoicePaket.class, waitNext(t2));
    }

    // ---- electricity ----

    private static uinew_MenuListruikBuy pln(String email) {
        uinew_MenuBuy m = buyMenu(email);
        click(m, R.id.btn_listrik_pln);
        return openNext(m, uinew_MenuListruikBuy.class);
    }

    /** The meter typed, the 50,000 token picked; returns the pay screen it opens. */
    private static uinew_invoiceListrik tokenInvoice(String email, String meter) {
        uinew_MenuListruikBuy l = pln(email);
        type(l, R.id.et_id_pelanggan_token, meter);
        // Position 1 is the 50,000 token, priced at 51,500.
        row(list(l, R.id.recycler_token_pln), 1).findViewById(R.id.btn_detail).performClick();
        // The re-opened screen keeps the meter number typed into the old one.
        uinew_MenuListruikBuy l2 = openNext(l, uinew_MenuListruikBuy.class);
        click(l2, R.id.btn_lanjut);
        uinew_invoiceListrik inv = openNext(l2, uinew_invoiceListrik.class);
        // Returned only once its balance has shown, so that pin() works on it at once.
        waitFor(() -> !text(inv, R.id.txt_SALDO).isEmpty());
        return inv;
    }

    @Test
    public void plnTokenIsChosenForAMeter() {
        uinew_MenuListruikBuy l = pln(user("500000"));
        RecyclerView rv = list(l, R.id.recycler_token_pln);
        // Four tokens. The fourth, at position 3, is unavailable.
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("Token 50.000", rowText(rv, 1, R.id.txt_name));
        // The price is 1,500 above the token's face value: 50,000 + 1,500 = 51,500.
        assertEquals("Rp 51.500", rowText(rv, 1, R.id.txt_price));
        // Pressing on with no meter number typed is refused.
        assertEquals("Please enter valid number", toastAfter(() -> click(l, R.id.btn_lanjut)));
        type(l, R.id.et_id_pelanggan_token, "14234567890");
        // A meter number with no token chosen is refused.
        assertEquals("Silahkan pilih paket", toastAfter(() -> click(l, R.id.btn_lanjut)));
        assertEquals("Maaf, paket sedang tidak tersedia",
                toastAfter(() -> row(rv, 3).findViewById(R.id.btn_detail).performClick()));
        row(rv, 1).findViewById(R.id.btn_detail).performClick();
        uinew_MenuListruikBuy l2 = openNext(l, uinew_MenuListruikBuy.class);
        assertEquals("14234567890", text(l2, R.id.et_id_pelanggan_token));
        click(l2, R.id.btn_lanjut);
        Intent pay = waitNext(l2);
        assertEquals(uinew_invoiceListrik.class.getName(), pay.getComponent().getClassName());
        assertEquals("14234567890", pay.getStringExtra("nomor_id_pelnggan_token"));
        assertEquals("PLN50", pay.getStringExtra("sku_code"));
        assertEquals("51500", pay.getStringExtra("price"));
        // Only the length of reference_id, 10 characters, is fixed; its value is generated.
        assertEquals(10, pay.getStringExtra("reference_id").length());

        // 150,000 less the 100,000 gap leaves 50,000 usable, short of the 51,500 price.
        uinew_MenuListruikBuy poor = pln(user("150000"));
        type(poor, R.id.et_id_pelanggan_token, "14234567890");
        row(list(poor, R.id.recycler_token_pln), 1).findViewById(R.id.btn_detail).performClick();
        uinew_MenuListruikBuy poor2 = openNext(poor, uinew_MenuListruikBuy.class);
        assertEquals("Saldo yang bisa digunakan tidak cukup , silahkan melakukan topup",
                toastAfter(() -> click(poor2, R.id.btn_lanjut)));
    }

    @Test
    public void plnTokenIsPaidWithThePinAndTheBalanceMoves() {
        String email = user("500000");
        uinew_invoiceListrik inv = tokenInvoice(email, "14234567890");
        assertEquals("14234567890", text(inv, R.id.txt_nomor_meteran));
        assertEquals("Rp 51.500", text(inv, R.id.txt_price));
        ShadowToast.reset();
        assertTrue(!pin(inv, R.id.btn_lanjut, "123456").findViewById(R.id.btnOk).isEnabled());
        assertEquals("Berhasil melakukan transaksi", toast());
        assertEquals(uinew_MenuHistoryLitrik.class.getName(), waitNext(inv).getComponent().getClassName());
        // 500,000 − 51,500 = 448,500.
        assertEquals(500000 - 51500, balance(email));

        // a meter the provider does not know: logged FAILED, nothing charged
        uinew_invoiceListrik bad = tokenInvoice(email, "99999999999");
        // The second invoice, for a meter the stub does not know, is paid by the same user with
        // the right PIN.
        ShadowToast.reset();
        pin(bad, R.id.btn_lanjut, "123456");
        assertEquals("FAILED", toast());
        // The failure sends the user back to the buy menu.
        assertEquals(uinew_MenuBuy.class.getName(), waitNext(bad).getComponent().getClassName());
        // Nothing is charged: the balance stays at 448,500.
        assertEquals(500000 - 51500, balance(email));
        String log = stub("GET", "/ppob/get_log_listrik.php", "va_number", field(email, "vanumber"),
                "tanggal_buat", LocalDate.now().toString());
        // Today's log holds both rows: the PENDING one from the first purchase and the FAILED one
        // for the unknown meter at 51,500.
        assertTrue(log, log.contains("\"customer_number\":\"99999999999\",\"price\":\"51500\"")
                && log.contains("\"status\":\"FAILED\"") && log.contains("\"status\":\"PENDING\""));
    }

    @Test
    public void plnTokenPayTappedBeforeTheBalanceArrivesAsksToTryAgain() {
        uinew_MenuListruikBuy l = pln(user("500000"));
        type(l, R.id.et_id_pelanggan_token, "14234567890");
        row(list(l, R.id.recycler_token_pln), 1).findViewById(R.id.btn_detail).performClick();
        uinew_MenuListruikBuy l2 = openNext(l, uinew_MenuListruikBuy.class);
        click(l2, R.id.btn_lanjut);
        payTappedBeforeTheBalanceArrives(uinew_invoiceListrik.class, waitNext(l2));
    }

    @Test
    public void plnReceiptOfAPurchaseWithoutSerialNumberOpens() {
        // the extras the history list passes for a purchase the provider has not fulfilled
        Intent i = new Intent().putExtra("id_token_ppob", "7").putExtra("reference_id", "REFF1234")
                .putExtra("sku_code", "PLN50").putExtra("customer_number", "14234567890").putExtra("price", "51500")
                .putExtra("va_number", "8808123456").putExtra("status", "FAILED").putExtra("serial_number", "")
                .putExtra("tanggal_buat", LocalDate.now().toString()).putExtra("waktu_buat", "10:15:00")
                .putExtra("waktu_edit", "10:15:02");
        // Built straight from hand-made extras, so no history list or server look-up is needed.
        uinew_DetailHistoryListrik d = open(uinew_DetailHistoryListrik.class, i);
        // With serial_number empty, the token line stays empty.
        assertEquals("", text(d, R.id.txt_token));
        assertEquals("14234567890", text(d, R.id.txt_nomor_meteran));
        // The price extra "51500" is shown with dot grouping, as "Rp 51.500".
        assertEquals("Rp 51.500", text(d, R.id.txt_harga_dialog));
        assertEquals("FAILED", text(d, R.id.txt_status_dialof));
    }

    /** The bill of a customer number looked up on the bill tab. */
    private static uinew_MenuListruikBuy billTab(String email, String customer) {
        uinew_MenuListruikBuy l = pln(email);
        // The bill tab has its own number field and its own continue button, btn_lanjut1.
        click(l, R.id.radio_tagihan);
        type(l, R.id.et_id_pelanggan_tagihan, customer);
        return l;
    }

    @Test
    public void plnBillIsLookedUp() {
        String email = user("500000");
        uinew_MenuListruikBuy l = billTab(email, "53210000003");
        click(l, R.id.btn_lanjut1);
        // The next screen is started only after the bill look-up answers, so waitNext polls for
        // it.
        Intent bill = waitNext(l);
        assertEquals(uinew_invoiceListrik_tagihan.class.getName(), bill.getComponent().getClassName());
        // The extras carry the bill as the stub returns it: name, number, amount and period.
        assertEquals("PUTU ARTA", bill.getStringExtra("customer_name"));
        assertEquals("53210000003", bill.getStringExtra("nomor_id_pelnggan_tagihan"));
        assertEquals("692500", bill.getStringExtra("price"));
        assertEquals("202611", bill.getStringExtra("periode"));

        type(l, R.id.et_id_pelanggan_tagihan, "53219999999");
        // An unknown customer number gets a toast, and no screen is started.
        assertEquals("Tagihan belum tersedia atau nomor tagihan anda salah !!!", toastAfter(() -> click(l, R.id.btn_lanjut1)));
        type(l, R.id.et_id_pelanggan_tagihan, "5321");
        // Four digits fail the length check before any look-up.
        assertEquals("Please enter valid number", toastAfter(() -> click(l, R.id.btn_lanjut1)));
        // Looking up a bill charges nothing.
        assertEquals(500000, balance(email));
    }

    @Test
    public void plnBillIsPaidWithThePinOnce() {
        String email = user("500000");
        uinew_MenuListruikBuy l = billTab(email, "53210000002");
        click(l, R.id.btn_lanjut1);
        uinew_invoiceListrik_tagihan inv = openNext(l, uinew_invoiceListrik_tagihan.class);
        waitFor(() -> !text(inv, R.id.txt_SALDO).isEmpty());
        assertEquals("KADEK DEWI", text(inv, R.id.txt_customer_name));
        assertEquals("R1/900", text(inv, R.id.txt_tarif));
        assertEquals("Rp 118.000", text(inv, R.id.txt_pnilai_tagihan));
        // Bill 118,000 and total 125,500: 7,500 is added on top of the bill.
        assertEquals("Rp 125.500", text(inv, R.id.txt_total));
        ShadowToast.reset();
        Dialog wrong = pin(inv, R.id.btn_lanjut, "654321");
        // OK is disabled right after the wrong PIN is sent.
        assertTrue(!wrong.findViewById(R.id.btnOk).isEnabled());
        assertEquals("BaliPay Account Pin Don't Match", toast());
        // After the mismatch toast, OK is enabled again, so the PIN can be retyped in the same
        // dialog.
        assertTrue("the PIN can be typed again", wrong.findViewById(R.id.btnOk).isEnabled());
        // Dismissed, so the next pin() opens and fills a fresh dialog.
        wrong.dismiss();
        ShadowToast.reset();
        pin(inv, R.id.btn_lanjut, "123456");
        assertEquals("Berhasil melakukan transaksi", toast());
        assertEquals(uinew_MenuHistoryLitrik.class.getName(), waitNext(inv).getComponent().getClassName());
        // 500,000 − 125,500 = 374,500.
        assertEquals(500000 - 125500, balance(email));

        // paid: the bill is no longer there
        uinew_MenuListruikBuy again = billTab(email, "53210000002");
        // Once paid, the same number has no bill left to look up.
        assertEquals("Tagihan belum tersedia atau nomor tagihan anda salah !!!", toastAfter(() -> click(again, R.id.btn_lanjut1)));
    }

    @Test
    public void plnHistoryListsTodayAndARangeAndShowsATokenReceipt() {
        String email = user("500000");
        uinew_invoiceListrik inv = tokenInvoice(email, "14234567890");
        // Buys the 50,000 token today, which becomes the only row of today's history.
        pin(inv, R.id.btn_lanjut, "123456");
        String va = field(email, "vanumber");
        LocalDate today = LocalDate.now();
        // A token row 2 days back, found only through the 5-day range below.
        log("listrik_token", va, "REFE" + RANDOM.nextInt(100000), "PLN20", "56781234567", "21500", today.minusDays(2).toString());

        uinew_MenuHistoryLitrik h = openNext(inv, uinew_MenuHistoryLitrik.class);
        RecyclerView rv = list(h, R.id.recycler_history_listrik);
        // Today's list holds only the token just bought.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("14234567890", rowText(rv, 0, R.id.txt_customer_number));
        assertEquals("Rp 51.500", rowText(rv, 0, R.id.txt_price));

        click(h, R.id.et_filter_tanggal_history);
        Dialog range = dialog();
        pickDate(range, R.id.btn_dari_tanggal, today.minusDays(5));
        pickDate(range, R.id.btn_dari_sampai, today);
        uinew_MenuHistoryLitrik h2 = openNext(h, uinew_MenuHistoryLitrik.class);
        RecyclerView rv2 = list(h2, R.id.recycler_history_listrik);
        // The 5-day range holds both the purchase and the row from 2 days back.
        assertEquals(2, rv2.getAdapter().getItemCount());
        // The search matches part of the customer number 56781234567 and keeps only that row.
        type(h2, R.id.et_search, "567812");
        assertEquals(1, rv2.getAdapter().getItemCount());

        // the token's status is asked of the provider; the receipt splits its serial number
        row(rv, 0).findViewById(R.id.btn_detail).performClick();
        uinew_DetailHistoryListrik d = openNext(h, uinew_DetailHistoryListrik.class);
        // The token is shown as five groups of four digits joined by hyphens, for example
        // 1234-5678-9012-3456-7890.
        assertTrue(text(d, R.id.txt_token), text(d, R.id.txt_token).matches("\\d{4}(-\\d{4}){4}"));
        assertEquals("I KETUT WIRA", text(d, R.id.txt_nama_pelanggan));
        assertEquals("R1/1300", text(d, R.id.txt_tarifdaya));
        // Customer name, tariff and kWh come from the status reply, not from the stored log row.
        assertEquals("34.6", text(d, R.id.txt_total_kwh));
        assertEquals("14234567890", text(d, R.id.txt_nomor_meteran));
        assertEquals("Rp 51.500", text(d, R.id.txt_harga_dialog));
        assertEquals("SUCCESS", text(d, R.id.txt_status_dialof));
    }
}
