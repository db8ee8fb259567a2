/*
 * Drives the buyer's pay screens end to end against the stub backend. The helpers create buyer and
 * merchant accounts and build invoices through the merchant endpoints, so each test starts from
 * data the backend really holds. Each test then logs in and walks the pay menu to a bill, a
 * scanned QR code or the card form. It checks the toasts, the screens that get started, the
 * balances and the backend listings that follow. The helpers share one unseeded Random, so
 * generated numbers, phones and invoice numbers differ on every call and every run.
 */
package com.ic.balipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ic.cashless.BayarDenganKartuKreditActivity;
import com.ic.cashless.BayarDenganKartuKreditListActivity;
import com.ic.cashless.BayarDenganKartuKreditWebActivity;
import com.ic.cashless.CashlessBayarInvoiceQrcodeActivity;
import com.ic.cashless.CashlessBayarTagihanInvoiceActivity;
import com.ic.cashless.CashlessBayarTagihanInvoiceDetailActivity;
import com.ic.cashless.Invoice2OTPActivity;
import com.ic.cashless.InvoiceOTPActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Random;

/** Paying bills, merchant QR codes and card invoices (buyer side). */
public class PayTest extends AppTest {
    /**
     * Path prefix of the village endpoints that the helpers and assertions call through stub.
     */
    static final String DESA = "/ic/smartvillage-android/smartdesa/";
    /**
     * One shared, unseeded generator, so repeated helper calls in a test get different digits and
     * the values change from run to run.
     */
    static final Random RANDOM = new Random();

    // ------------------------------------------------------------------ helpers

    static String digits(int n) {
        // Builds n independent decimal digits, any of which may be 0, including the first. For n =
        // 0 the result is the empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    /**
     * Parses json as an object and returns the value under key as text. A nested object comes back
     * as its JSON text, which lets calls nest, as in get(get(order, "data"), "id"). Any parse
     * error or missing key is rethrown with the whole response as the message, so a failing test
     * shows what the backend sent.
     */
    static String get(String json, String key) {
        try {
            return new JSONObject(json).get(key).toString();
        } catch (Exception e) {
            throw new RuntimeException(json, e);
        }
    }

    /**
     * Reads the account's balance fresh on each call. It throws if the stored value is not a whole
     * number.
     */
    static long balance(String email) {
        return Long.parseLong(get(account(email), "balance"));
    }

    static String va(String email) {
        return get(account(email), "vanumber");
    }

    static String vabni(String email) {
        return get(account(email), "vanumberbni");
    }

    /** A fresh buyer with a phone, this balance and security mode, PIN 123456. */
    static String buyer(long balance, String keamanan, String... more) {
        // The base array holds four key/value pairs, so eight entries, and any extra pairs are
        // appended after them. For example, buyer(9000000, "PIN", "statusVanumber", "S") gives a
        // ten-entry array. The phone is "0812" plus 8 random digits, 12 characters in all.
        String[] kv = new String[8 + more.length];
        String[] base = {"balance", "" + balance, "keamanan", keamanan, "pin", "123456", "phone", "0812" + digits(8)};
        System.arraycopy(base, 0, kv, 0, 8);
        System.arraycopy(more, 0, kv, 8, more.length);
        return newAccount(kv);
    }

    /** A merchant with a store (PPN included) as the merchant screens make it; returns the e-mail. */
    static String seller() {
        // A 16-character NIK: a 4-digit prefix and 12 random digits. The same NIK goes on the
        // account and on the store, so invoice() can find the store from the account's
        // identityCard.
        String nik = "5171" + digits(12);
        String email = newAccount("name", "Toko " + digits(4), "identityCard", nik, "balance", "200000");
        // The store insert must report success, because invoice() later reads the first store
        // listed for this NIK.
        assertEquals("success", stub("POST", DESA + "insert_cashless_toko.php", "txtPublisher", email, "txtNik", nik,
                "txtNama", "Warung", "txtAlamat", "Denpasar", "txtPPN", "10", "txtPPN2", "YES", "txtBidangUsaha", "Makanan"));
        return email;
    }

    /** An invoice of one product at this price, made through the merchant's endpoints; returns its number. */
    static String invoice(String seller, String method, long price, String buyer) {
        try {
            // The store is found by the seller's NIK, and the first result is the one seller()
            // created.
            String nik = get(account(seller), "identityCard");
            String store = new JSONObject(stub("GET", DESA + "data_cashless_toko.php", "ktp", nik))
                    .getJSONArray("result").getJSONObject(0).getString("id_cashless_toko");
            // Creates a category, then takes the last entry of the store's category list as the
            // one just made; this relies on the list coming back in insertion order.
            stub("POST", DESA + "insert_cashless_toko_produk_kategori.php", "txtIdToko", store, "txtEmail", seller, "txtNama", "Menu");
            JSONArray cats = new JSONArray(stub("POST", DESA + "list_cashless_toko_produk_kategori.php", "id_toko", store));
            String cat = cats.getJSONObject(cats.length() - 1).get("id_produk_kategori").toString();
            // Adds one product at the given price, then takes the last product listed for the
            // seller, by the same insertion-order reasoning as the category.
            stub("POST", DESA + "insert_cashless_toko_produk_barang.php", "txtIdToko", store, "txtIdKategori", cat,
                    "txtEmail", seller, "txtNama", "Nasi", "txtHarga", "" + price);
            JSONArray products = new JSONArray(stub("GET", DESA + "list_cashless_toko_produk_barang.php", "email", seller));
            String product = products.getJSONObject(products.length() - 1).getString("id_produk_barang");
            // A fresh id links this shopping-list entry to the invoice inserted below; the invoice
            // endpoint receives the same txtIdupload.
            String idupload = java.util.UUID.randomUUID().toString();
            assertEquals("success", stub("POST", DESA + "insert_cashless_daftar_belanja.php", "txtIdProdukBarang", product,
                    "txtIdupload", idupload, "txtEmail", seller, "txtNik", nik, "mobile", "android"));
            // 14 random digits plus "C-INV" make a 19-character number. The scan tests build the
            // QR text as this number, then the seller's BNI VA, then the amount.
            String nomor = digits(14) + "C-INV";
            // "LATER" goes to one endpoint and every other method, such as "C@SHLESS", to the
            // other. A null buyer sends empty buyer VA fields, which gives the unaddressed
            // invoices the QR tests scan.
            String path = method.equals("LATER") ? "insert_cashless_invoice_later2.php" : "insert_cashless_invoice_later_cashless.php";
            assertEquals("success", stub("POST", DESA + path, "txtNomorInvoice", nomor, "txtIdupload", idupload,
                    "txtVaPenjual", va(seller), "txtVaBniPenjual", vabni(seller),
                    "txtVaPembeli", buyer == null ? "" : va(buyer), "txtVaBniPembeli", buyer == null ? "" : vabni(buyer),
                    "txtSistemPembayaran", method, "txtPPN", "10", "txtPPN2", "YES", "txtSubtotal", "" + price,
                    "txtYangHarusDibayar", "" + price, "txtEmail", seller, "txtNik", nik, "mobile", "android"));
            return nomor;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads a field of any visibility through reflection. getDeclaredField looks only at the
     * object's own class, so a field declared in a superclass fails with a wrapped
     * NoSuchFieldException.
     */
    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String started(Activity a) {
        // Waits until the activity has started something, then returns the class name of the
        // started screen.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a).getComponent().getClassName();
    }

    static String freshToast() {
        ShadowToast.reset();
        return toast();
    }

    /** A row of a list screen, once the list has arrived. */
    static View row(Activity a, int position) {
        // Waits until the adapter holds more than position items: position 0 needs at least one
        // row. It then builds a fresh view with no convertView, so each call returns a new view.
        ListView lv = a.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > position);
        return lv.getAdapter().getView(position, null, lv);
    }

    static String rowText(View row, int id) {
        // The id must name a TextView in the row; anything else throws a ClassCastException.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The pay menu of the logged-in user. */
    static Activity payMenu() {
        // Opens the pay menu directly with an empty intent instead of going through the home
        // screen.
        return open(Menu2cActivity.class, new Intent());
    }

    /** Opens my bills from the pay menu, then the bill with this number. */
    static Activity openBill(String nomor) {
        // Goes from the pay menu to the bill list. The waitFor below only needs the adapter to be
        // present; it does not wait for rows.
        Activity menu = payMenu();
        click(menu, R.id.btnInvoice);
        Activity list = open(next(menu));
        ListView lv = list.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter() != null);
        // Row views are rebuilt for each index, and the row whose title equals nomor is clicked
        // with position and id both set to i.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (rowText(row(list, i), R.id.tvJudul).equals(nomor)) {
                lv.performItemClick(row(list, i), i, i);
                Activity detail = open(next(list));
                // Waits through reflection until the detail screen has loaded its transfer limit
                // and the seller's name. A pay click made before that would act without them.
                waitFor(() -> field(detail, "h_batas_c_to_c") != null && field(detail, "name") != null);
                return detail;
            }
        }
        // Reached when no row's title matches, for example when the bill was never addressed to
        // the logged-in buyer.
        throw new AssertionError("bill " + nomor + " not listed");
    }

    /** Confirms the "Konfirmasi" dialog and answers the PIN dialog with pin. */
    static void confirmWithPin(String pin) {
        // The confirm dialog's button has to be pressed first; dialog() is then called again so it
        // returns the PIN dialog that follows, where the PIN is typed and OK is pressed.
        dialog().findViewById(R.id.buttonTransfer).performClick();
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.etPin)).setText(pin);
        d.findViewById(R.id.btnOk).performClick();
    }

    static Activity scanner() {
        Activity menu = payMenu();
        click(menu, R.id.btnScanPembayaran);
        return open(next(menu));
    }

    static void scan(Activity scanner, String text) {
        // Clearing the dialog record first means dialog() after a scan sees only dialogs raised by
        // that scan.
        ShadowDialog.reset();
        ((CashlessBayarInvoiceQrcodeActivity) scanner).handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
    }

    static boolean billListed(String buyer, String nomor) {
        // A plain substring check on the raw response of the buyer's unpaid bill list, looked up
        // by the buyer's VA.
        return stub("POST", DESA + "list_cashless_invoice_bayar_tagihan2.php?va=" + va(buyer)).contains(nomor);
    }

    /** The home "Pay" hexagon opens the pay menu, whose three buttons open the three pay screens. */
    @Test
    public void payMenuOpensTheThreeWaysToPay() {
        // The home screen's menu3 tile should open the pay menu. After each button click,
        // next(menu) is read to check the screen that button asked for.
        Activity main = loginAs(newAccount());
        click(main, R.id.menu3);
        Activity menu = open(next(main));
        assertEquals(Menu2cActivity.class.getName(), menu.getComponentName().getClassName());

        click(menu, R.id.btnInvoice);
        assertEquals(CashlessBayarTagihanInvoiceActivity.class.getName(), next(menu).getComponent().getClassName());
        click(menu, R.id.btnInvoiceKartuKredit);
        assertEquals(BayarDenganKartuKreditListActivity.class.getName(), next(menu).getComponent().getClassName());
        click(menu, R.id.btnScanPembayaran);
        assertEquals(CashlessBayarInvoiceQrcodeActivity.class.getName(), next(menu).getComponent().getClassName());
    }

    /** A pay-later invoice a merchant addressed to me is listed with its amount; a row opens the bill. */
    @Test
    public void myBillsListThePayLaterInvoicesAddressedToMe() {
        String buyer = buyer(1000000, "PIN");
        String seller = seller();
        // An unaddressed C@SHLESS invoice from the same seller is made first, so the count check
        // below shows that only the LATER invoice addressed to this buyer is listed.
        invoice(seller, "C@SHLESS", 90000, null);
        String nomor = invoice(seller, "LATER", 110000, buyer);
        login(buyer, "Rahasia#1");

        Activity menu = payMenu();
        click(menu, R.id.btnInvoice);
        Activity list = open(next(menu));
        View row = row(list, 0);
        assertEquals(nomor, rowText(row, R.id.tvJudul));
        // The amount is shown with comma grouping: 110000 becomes "110,000".
        assertEquals("Biaya harus dibayar : Rp. 110,000", rowText(row, R.id.tvKeterangan));
        assertTrue(rowText(row, R.id.tvWaktuPublish).startsWith("LATER, Waktu buat: "));
        assertEquals(1, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());

        ((ListView) list.findViewById(R.id.listView)).performItemClick(row, 0, 0);
        Intent detail = next(list);
        assertEquals(CashlessBayarTagihanInvoiceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.hasExtra("store"));
    }

    /** Paying a bill with the PIN moves its total to the seller and takes it off my bills. */
    @Test
    public void payingABillWithThePinMovesTheMoneyAndMarksItPaid() {
        // Worked numbers: the buyer goes from 1,000,000 to 850,000 after a 150,000 bill, and the
        // seller from the 200,000 that seller() gives to 350,000.
        String buyer = buyer(1000000, "PIN");
        String seller = seller();
        String nomor = invoice(seller, "LATER", 150000, buyer);
        login(buyer, "Rahasia#1");

        Activity detail = openBill(nomor);
        assertEquals(nomor, text(detail, R.id.tvNoInvoice));
        assertEquals("Rp.150,000", text(detail, R.id.tvYangHarusDibayar));
        assertTrue(text(detail, R.id.txtPenjual).startsWith("Penjual: Toko "));
        click(detail, R.id.btnBayarNow);
        confirmWithPin("123456");

        assertEquals(Menu2cActivity.class.getName(), started(detail));
        assertEquals("Berhasil, Bayar Tagihan Invoice", toast());
        assertEquals(850000, balance(buyer));
        assertEquals(350000, balance(seller));
        assertFalse(billListed(buyer, nomor));
        // Once paid, the invoice shows up in the seller's paid list.
        assertTrue(stub("POST", DESA + "list_cashless_invoice_sudah_bayar.php?email=" + seller).contains(nomor));
    }

    /** The bill's checks: PIN empty, short or wrong, not enough balance, the daily limit. */
    @Test
    public void payingABillChecksPinBalanceAndLimit() {
        String buyer = buyer(1000000, "PIN");
        String seller = seller();
        String nomor = invoice(seller, "LATER", 150000, buyer);
        login(buyer, "Rahasia#1");
        Activity detail = openBill(nomor);

        click(detail, R.id.btnBayarNow);
        // An empty PIN is rejected on the PIN dialog itself. The same dialog stays open, so
        // pinLayout is still valid when a 3-digit PIN is tried next.
        confirmWithPin("");
        TextInputLayout pinLayout = ShadowDialog.getLatestDialog().findViewById(R.id.input_layout_pin);
        assertEquals("Pin Account Kosong", pinLayout.getError().toString());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etPin)).setText("123");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals("Pin Account harus 6 Angka", pinLayout.getError().toString());
        // The PIN dialog is dismissed so the next pay attempt starts from a fresh confirm dialog.
        ShadowDialog.getLatestDialog().dismiss();

        click(detail, R.id.btnBayarNow);
        ShadowToast.reset();
        // A well-formed but wrong PIN leaves the balance at 1,000,000 and the bill still listed.
        confirmWithPin("654321");
        assertEquals("Account Pin Don't Match", toast());
        assertEquals(1000000, balance(buyer));
        assertTrue(billListed(buyer, nomor));

        // 120,000 is less than the 150,000 bill, and the refusal comes as a toast straight after
        // the pay click.
        String poor = buyer(120000, "PIN");
        String poorBill = invoice(seller, "LATER", 150000, poor);
        login(poor, "Rahasia#1");
        Activity poorDetail = openBill(poorBill);
        ShadowToast.reset();
        click(poorDetail, R.id.btnBayarNow);
        assertEquals("Saldo tidak cukup !", toast());

        // The extra statusVanumber "S" is set on this buyer. A 6,000,000 bill is then refused with
        // the daily-limit toast even though the 9,000,000 balance covers it, and the balance stays
        // untouched.
        String rich = buyer(9000000, "PIN", "statusVanumber", "S");
        String bigBill = invoice(seller, "LATER", 6000000, rich);
        login(rich, "Rahasia#1");
        Activity bigDetail = openBill(bigBill);
        ShadowToast.reset();
        click(bigDetail, R.id.btnBayarNow);
        assertTrue(toast().startsWith("Anda telah mencapai batas Transfer Anda hari ini."));
        assertEquals(9000000, balance(rich));
    }

    /** When the bank gateway refuses the transfer (the 100,000 reserve), the bill stays unpaid. */
    @Test
    public void aBillTheGatewayRefusesStaysUnpaid() {
        // The 200,000 balance covers the 150,000 bill, so the refusal here comes after the PIN and
        // not from the balance check.
        String buyer = buyer(200000, "PIN");
        String seller = seller();
        String nomor = invoice(seller, "LATER", 150000, buyer);
        login(buyer, "Rahasia#1");
        Activity detail = openBill(nomor);

        click(detail, R.id.btnBayarNow);
        ShadowToast.reset();
        confirmWithPin("123456");
        // On this failure the app goes to Menu6cActivity instead of the pay menu, and neither the
        // balance nor the bill list changes.
        assertEquals(Menu6cActivity.class.getName(), started(detail));
        assertEquals("Request timed out , Silahkan coba sesaat lagi ya !  ...", toast());
        assertEquals(200000, balance(buyer));
        assertTrue(billListed(buyer, nomor));
    }

    /** In OTP mode, the code sent to my phone is checked on the OTP screen, which then pays the bill. */
    @Test
    public void payingABillWithAnOtp() {
        // In OTP mode no PIN dialog appears: the confirm dialog is followed by a choice of channel
        // for the code.
        String buyer = buyer(1000000, "OTP");
        String phone = get(account(buyer), "phone");
        String seller = seller();
        String nomor = invoice(seller, "LATER", 200000, buyer);
        login(buyer, "Rahasia#1");
        Activity detail = openBill(nomor);

        click(detail, R.id.btnBayarNow);
        dialog().findViewById(R.id.buttonTransfer).performClick();
        dialog().findViewById(R.id.btnWhatsapp).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Activity otp = open(next(detail));
        assertEquals(Invoice2OTPActivity.class, otp.getClass());

        // A wrong code leaves the OTP screen open with "OTP salah" and does not pay the bill.
        type(otp, R.id.etValidasiOTPSms, "000000");
        click(otp, R.id.btnOK);
        waitFor(() -> text(otp, R.id.tvPesan).equals("OTP salah"));
        assertTrue(billListed(buyer, nomor));

        // The outbox holds the message sent to the buyer's phone, and its last six characters are
        // taken as the code.
        String sent = stub("GET", "/stub/outbox", "to", phone);
        type(otp, R.id.etValidasiOTPSms, sent.substring(sent.length() - 6));
        click(otp, R.id.btnOK);
        assertEquals(Menu2cActivity.class.getName(), started(otp));
        assertEquals("Berhasil, Bayar Tagihan Invoice", toast());
        // 1,000,000 minus the 200,000 bill gives 800,000.
        assertEquals(800000, balance(buyer));
        assertFalse(billListed(buyer, nomor));
        assertFalse("OK is off once the bill is paid", otp.findViewById(R.id.btnOK).isEnabled());
    }

    /** Scanning a merchant's invoice QR and confirming with the PIN pays it. */
    @Test
    public void scanningAnInvoiceQrPaysIt() {
        String buyer = buyer(1000000, "PIN");
        String seller = seller();
        String nomor = invoice(seller, "C@SHLESS", 120000, null);
        login(buyer, "Rahasia#1");

        Activity scanner = scanner();
        // The QR text joins the invoice number, the seller's BNI VA and the amount. The confirm
        // dialog shows the amount formatted as "Rp.120,000".
        scan(scanner, nomor + vabni(seller) + "120000");
        Dialog confirm = dialog();
        assertEquals("Rp.120,000", ((TextView) confirm.findViewById(R.id.textViewJumlah)).getText().toString());
        assertTrue(((TextView) confirm.findViewById(R.id.textViewNamaPenerima)).getText().toString().startsWith("Toko "));
        confirmWithPin("123456");

        assertEquals(Menu2cActivity.class.getName(), started(scanner));
        assertEquals("Berhasil, Bayar Dengan BaliPay Account", toast());
        // Worked numbers: the buyer goes from 1,000,000 to 880,000 and the seller from 200,000 to
        // 320,000 for a 120,000 invoice.
        assertEquals(880000, balance(buyer));
        assertEquals(320000, balance(seller));
        // The paid-check endpoint answers "success" only for the matching invoice, VA and total,
        // once paid.
        assertEquals("success", stub("POST", DESA + "cek_cashless_invoice_lunas.php",
                "txtInvoice", nomor, "txtVA", vabni(seller), "txtTotal", "120000"));
    }

    /** In "OTP dan PIN" mode, after the PIN, the code sent to my phone is checked on the OTP screen, which pays. */
    @Test
    public void scanningAnInvoiceQrWithPinAndOtp() {
        String buyer = buyer(1000000, "OTP dan PIN");
        String phone = get(account(buyer), "phone");
        String seller = seller();
        String nomor = invoice(seller, "C@SHLESS", 130000, null);
        login(buyer, "Rahasia#1");

        Activity scanner = scanner();
        scan(scanner, nomor + vabni(seller) + "130000");
        // In "OTP dan PIN" mode the PIN is entered first; the channel dialog appears afterwards,
        // so the test waits for its button.
        confirmWithPin("123456");
        waitFor(() -> dialog().findViewById(R.id.btnWhatsapp) != null);
        dialog().findViewById(R.id.btnWhatsapp).performClick();
        waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        Activity otp = open(next(scanner));
        assertEquals(InvoiceOTPActivity.class, otp.getClass());

        String sent = stub("GET", "/stub/outbox", "to", phone);
        type(otp, R.id.etValidasiOTPSms, sent.substring(sent.length() - 6));
        click(otp, R.id.btnOK);
        // This path ends on Menu6cActivity. The buyer ends at 1,000,000 minus 130,000, which is
        // 870,000.
        assertEquals(Menu6cActivity.class.getName(), started(otp));
        assertEquals("Berhasil, Bayar Dengan BaliPay Account", toast());
        assertEquals(870000, balance(buyer));
        assertFalse("OK is off once the invoice is paid", otp.findViewById(R.id.btnOK).isEnabled());
        assertEquals("success", stub("POST", DESA + "cek_cashless_invoice_lunas.php",
                "txtInvoice", nomor, "txtVA", vabni(seller), "txtTotal", "130000"));
    }

    /** A short code, an unknown invoice and not enough usable balance are refused. */
    @Test
    public void scanningChecksTheCodeTheInvoiceAndTheBalance() {
        String seller = seller();
        String nomor = invoice(seller, "C@SHLESS", 120000, null);
        String buyer = buyer(200000, "PIN");
        login(buyer, "Rahasia#1");
        Activity scanner = scanner();

        ShadowToast.reset();
        // 13 characters, too short to hold a number, a VA and an amount, so nothing is looked up.
        scan(scanner, "20261217C-INV");
        assertEquals("Tidak Ditemukan !", toast());
        ShadowToast.reset();
        // A well-formed code whose 14-digit number no seller issued.
        scan(scanner, digits(14) + "C-INV" + vabni(seller) + "120000");
        assertEquals("Invoice tidak dikenal. periksa kembali QRcode yang Anda scan.", toast());
        ShadowToast.reset();
        // The 200,000 balance covers the 120,000 price, so this refusal comes from the app's
        // usable-balance rule, not from the raw total. Afterwards the balance is unchanged and the
        // invoice is still unpaid.
        scan(scanner, nomor + vabni(seller) + "120000");
        assertEquals("Saldo tidak cukup, silahkan topup BaliPay Account", toast());
        assertEquals(200000, balance(buyer));
        assertEquals("failed: not paid", stub("POST", DESA + "cek_cashless_invoice_lunas.php",
                "txtInvoice", nomor, "txtVA", vabni(seller), "txtTotal", "120000"));
    }

    /** My card payments are listed with amount, fee, total and status; the button opens the card form. */
    @Test
    public void myCardPaymentsAreListed() {
        String email = newAccount();
        String vabni = vabni(email);
        // Builds a card payment through the gateway: it registers an order, sends the top-up for
        // the returned order id, then records the payment with a 3,000 fee, so 100,000 plus 3,000
        // gives 103,000.
        String order = stub("POST", "/appuat/gateway_ccipay88/registerccipay88", "id", "$4360",
                "user_id", get(account(email), "userid"), "va_akun", vabni, "trx_id", "INV-77", "token", "t-77", "nominal", "100000");
        String orderId = get(get(order, "data"), "id");
        assertTrue(stub("POST", "/appuat/gateway_ccipay88/senttopup", "id", "$4360", "tipe", orderId).contains(orderId));
        assertEquals("success", stub("POST", DESA + "insert_cashless_bayar_cc_v2.php", "txtNo_Inv", "INV-77",
                "txtIdUpload", "t-77", "txtJumlah", "100000", "txtJumlahTotal", "103000", "txtBiaya", "3000",
                "txtVa", vabni, "txtNama", "", "txtTelepon", "", "txtEmail", email, "mobile", "android"));
        login(email, "Rahasia#1");

        Activity menu = payMenu();
        click(menu, R.id.btnInvoiceKartuKredit);
        Activity list = open(next(menu));
        View row = row(list, 0);
        assertEquals("INV-77", rowText(row, R.id.tvJudul));
        assertEquals("Amount Rp. 100,000", rowText(row, R.id.tvKeterangan));
        assertEquals("Fee Rp. 3,000", rowText(row, R.id.tvBiaya));
        assertEquals("Total Payment Rp. 103,000", rowText(row, R.id.tvTotal));
        // An unpaid record's time line begins "Belum Dibayar( ".
        assertTrue(rowText(row, R.id.tvWaktuPublish).startsWith("Belum Dibayar( "));

        click(list, R.id.fab);
        assertEquals(BayarDenganKartuKreditActivity.class.getName(), next(list).getComponent().getClassName());
    }

    /** An invoice paid by card opens the gateway's card page (unpaid) and is recorded in my card payments. */
    @Test
    public void payingAnInvoiceByCardOpensTheCardPage() throws Exception {
        String email = newAccount();
        login(email, "Rahasia#1");
        Activity form = open(BayarDenganKartuKreditActivity.class, new Intent());

        type(form, R.id.etNoinv, "INV-EXT-9");
        type(form, R.id.etJumlah, "250000");
        click(form, R.id.btnKirim);
        // A valid form records the payment and opens the card web page.
        assertEquals(BayarDenganKartuKreditWebActivity.class.getName(), started(form));

        // The form stores the gateway page URL under "url_cc" in the session.
        String url = session().getString("url_cc", "");
        assertTrue(url, url.startsWith("https://api.cashless.example/appuat/gateway_ccipay88/bayar?id="));
        JSONObject rec = new JSONArray(stub("POST", DESA + "list_cashless_bayar_dengan_cc.php?va=" + vabni(email))).getJSONObject(0);
        assertEquals("INV-EXT-9", rec.getString("no_inv"));
        // The fee is 7,500, which is 3% of 250,000, and the total is 250,000 plus 7,500, which is
        // 257,500.
        assertEquals("7500", rec.getString("biaya"));
        assertEquals("257500", rec.getString("jumlah_total"));
        assertEquals("Belum Dibayar", rec.getString("status"));
        // Only the part of the URL from "/appuat/" onward is fetched through the stub, and the
        // page reports the payment as unpaid.
        assertTrue(stub("GET", url.substring(url.indexOf("/appuat/"))).contains("BELUM DIBAYAR"));

        // The web screen is opened without extras and loads the URL stored in the session.
        Activity web = open(BayarDenganKartuKreditWebActivity.class, new Intent());
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** The card form's checks: invoice empty, amount empty, below 10,000 and above 10,000,000. */
    @Test
    public void theCardFormChecksInvoiceAndAmount() {
        String email = newAccount();
        login(email, "Rahasia#1");
        Activity form = open(BayarDenganKartuKreditActivity.class, new Intent());
        TextInputLayout inv = form.findViewById(R.id.input_layout_noinv);
        TextInputLayout amount = form.findViewById(R.id.input_layout_jumlah);

        // Checks run one field at a time: each click shows only the first failing rule, so the
        // inputs are fixed in order.
        click(form, R.id.btnKirim);
        assertEquals("Nomor Invoice is empty", inv.getError().toString());
        type(form, R.id.etNoinv, "INV-1");
        click(form, R.id.btnKirim);
        assertEquals("Amount is empty", amount.getError().toString());
        type(form, R.id.etJumlah, "9999");
        click(form, R.id.btnKirim);
        // 9,999 is one below the 10,000 minimum, and 10,000,001 is one above the 10,000,000
        // maximum.
        assertEquals("Amount Min. Rp.10,000", amount.getError().toString());
        type(form, R.id.etJumlah, "10000001");
        click(form, R.id.btnKirim);
        assertEquals("Amount Max Rp.10,000,000", amount.getError().toString());

        // No screen was started and no card payment was recorded after any of the failed
        // submissions.
        assertNull(next(form));
        assertEquals("[]", stub("POST", DESA + "list_cashless_bayar_dengan_cc.php?va=" + vabni(email)));
    }
}
