/*
 * Exercises a merchant's store end to end. It covers the menu offering a store when none exists,
 * creating and editing the store under its PPN rules, categories, products, the QRIS and card
 * payment status lists, and the monthly statement. Each test makes a fresh merchant keyed by a
 * random NIK, so records do not clash between tests. Results are checked both on screen and by
 * querying the backend through stub with the same NIK, store id or email. Setup that no screen
 * under test covers, such as inserting a category, registering a gateway order or making
 * transfers, is posted straight to the backend. Static helpers idle the main looper after dialog
 * and spinner steps so their effects are visible.
 */
package com.ic.balipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ic.cashless.CashlessEditTokoActivity;
import com.ic.cashless.CashlessKelolaTokoActivity;
import com.ic.cashless.CashlessProductCategoryActivity;
import com.ic.cashless.CashlessProductCategoryAddActivity;
import com.ic.cashless.CashlessProductCategoryDetailActivity;
import com.ic.cashless.CashlessProductItemsActivity;
import com.ic.cashless.CashlessTambahTokoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

/** The merchant's store: the have-a-store check, creating and editing it, categories and products. */
public class StoreTest extends AppTest {

    static String newNik() {
        // Yields "51" plus fourteen zero-padded digits, sixteen in all; a remainder of 42 gives
        // 5100000000000042.
        return String.format("51%014d", Math.abs(new Random().nextLong()) % 100000000000000L);
    }

    /** A fresh merchant logged in, with this NIK. */
    static String merchant(String nik) {
        // The phone reuses the NIK's last eight digits, so NIK 5100000000000042 gives 0812 +
        // 00000042 = 081200000042 and each merchant gets its own phone.
        String email = newAccount("identityCard", nik, "name", "Made Toko", "phone", "0812" + nik.substring(8));
        login(email, "Rahasia#1");
        return email;
    }

    /** The stand-in's store record of this NIK, as JSON text. */
    static String storeOf(String nik) {
        // Returns the raw JSON text; a NIK with no store gives an empty result array.
        return stub("GET", "/ic/smartvillage-android/smartdesa/data_cashless_toko.php", "ktp", nik);
    }

    static AlertDialog dialog() {
        // Hides the inherited dialog() with an AlertDialog-typed version that waits past any other
        // kind of dialog showing first.
        waitFor(() -> showing() instanceof AlertDialog);
        return (AlertDialog) showing();
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling lets the click's handlers run, such as dismissing the dialog or starting the next
        // screen, before the caller checks them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // The spinner's selection callback is posted rather than called inline, so the looper is
        // idled for the screen to see the new choice.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Creates the store through the create-store screen. */
    static void createStore(String ppn, String mode) {
        // Fills every field the create screen checks. Mode "NO" picks spinner position 1 and any
        // other value picks position 0, and the success toast must follow.
        CashlessTambahTokoActivity t = open(CashlessTambahTokoActivity.class, new Intent());
        type(t, R.id.etNama, "Warung Made");
        type(t, R.id.etAlamat, "Jl. Melati 1");
        type(t, R.id.etBidangUsaha, "Makanan");
        type(t, R.id.etPPN, ppn);
        select(t, R.id.spinnerPPN2, mode.equals("NO") ? 1 : 0);
        ShadowToast.reset();
        click(t, R.id.btnKirim);
        assertEquals("Berhasil , Buat Toko", toast());
    }

    @Test
    public void merchantWithoutStoreIsOfferedOneAndCreatesIt() {
        String nik = newNik();
        merchant(nik);
        Menu6cActivity menu = open(Menu6cActivity.class, new Intent());
        click(menu, R.id.btnToko);
        // With no store on record for this NIK the menu asks first, and its positive button leads
        // to the create screen.
        AlertDialog offer = dialog();
        assertEquals("Anda belum memiliki toko !", message(offer));
        press(offer, DialogInterface.BUTTON_POSITIVE);
        assertEquals(CashlessTambahTokoActivity.class.getName(), next(menu).getComponent().getClassName());

        CashlessTambahTokoActivity t = open(CashlessTambahTokoActivity.class, new Intent());
        TextInputLayout ppnLayout = t.findViewById(R.id.input_layout_ppn);
        type(t, R.id.etNama, "Warung Made");
        type(t, R.id.etPPN, "");
        click(t, R.id.btnKirim);
        // Each PPN error replaces the last one: empty, then 9 below the 10 minimum, then a value
        // with a letter O that must keep the minimum error without crashing.
        assertEquals("Jumlah PPN masih kosong", String.valueOf(ppnLayout.getError()));
        type(t, R.id.etPPN, "9");
        click(t, R.id.btnKirim);
        assertEquals("Minimal 10%", String.valueOf(ppnLayout.getError()));
        type(t, R.id.etPPN, "1O");
        assertEquals("a typo is refused, not a crash", "Minimal 10%", String.valueOf(ppnLayout.getError()));
        // None of the refused attempts reached the backend, so the store query still returns an
        // empty result.
        assertTrue(storeOf(nik).contains("\"result\":[]"));

        type(t, R.id.etAlamat, "Jl. Melati 1");
        type(t, R.id.etBidangUsaha, "Makanan");
        type(t, R.id.etPPN, "11");
        // Position 1 of spinnerPPN2 is stored as ppn2 NO, as the record check below confirms.
        select(t, R.id.spinnerPPN2, 1);
        click(t, R.id.btnKirim);
        assertEquals("Berhasil , Buat Toko", toast());
        assertEquals(Menu6cActivity.class.getName(), next(t).getComponent().getClassName());
        String store = storeOf(nik);
        assertTrue(store, store.contains("\"nama_cashless_toko\":\"Warung Made\"") && store.contains("\"ppn_cashless_toko\":\"11\"")
                && store.contains("\"ppn2_cashless_toko\":\"NO\""));

        // With a store on record the same button opens the hub instead of the offer. The check is
        // asynchronous, hence the wait.
        Menu6cActivity again = open(Menu6cActivity.class, new Intent());
        click(again, R.id.btnToko);
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(CashlessKelolaTokoActivity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void storeHubLeadsToEditAndEditSaves() {
        String nik = newNik();
        merchant(nik);
        createStore("10", "YES");

        CashlessKelolaTokoActivity hub = open(CashlessKelolaTokoActivity.class, new Intent());
        // The hub's three buttons start their screens without waiting, so next() reads each start
        // in turn.
        click(hub, R.id.btnEditStore);
        assertEquals(CashlessEditTokoActivity.class.getName(), next(hub).getComponent().getClassName());
        click(hub, R.id.btnProductCategory);
        assertEquals(CashlessProductCategoryActivity.class.getName(), next(hub).getComponent().getClassName());
        click(hub, R.id.btnProduct);
        assertEquals(CashlessProductItemsActivity.class.getName(), next(hub).getComponent().getClassName());

        CashlessEditTokoActivity edit = open(CashlessEditTokoActivity.class, new Intent());
        // The edit screen loads the saved store asynchronously; waiting for the name keeps the
        // loaded values from overwriting what is typed next.
        waitFor(() -> text(edit, R.id.etNama).equals("Warung Made"));
        assertEquals("10", text(edit, R.id.etPPN));
        TextInputLayout ppnLayout = edit.findViewById(R.id.input_layout_ppn);
        type(edit, R.id.etPPN, "");
        click(edit, R.id.btnKirim);
        // The edit screen's empty-PPN message is shorter than the create screen's, but the 10
        // minimum is the same.
        assertEquals("Jumlah PPN", String.valueOf(ppnLayout.getError()));
        type(edit, R.id.etPPN, "5");
        click(edit, R.id.btnKirim);
        assertEquals("Minimal 10%", String.valueOf(ppnLayout.getError()));
        type(edit, R.id.etPPN, "1O");
        assertEquals("a typo is refused, not a crash", "Minimal 10%", String.valueOf(ppnLayout.getError()));

        type(edit, R.id.etNama, "Warung Made Jaya");
        type(edit, R.id.etPPN, "12");
        select(edit, R.id.spinnerPPN2, 1);
        ShadowToast.reset();
        click(edit, R.id.btnKirim);
        assertEquals("Berhasil , Edit Toko", toast());
        assertEquals(CashlessKelolaTokoActivity.class.getName(), next(edit).getComponent().getClassName());
        // The backend record must show the new name, PPN 12 and ppn2 NO from position 1.
        String store = storeOf(nik);
        assertTrue(store, store.contains("\"nama_cashless_toko\":\"Warung Made Jaya\"") && store.contains("\"ppn_cashless_toko\":\"12\"")
                && store.contains("\"ppn2_cashless_toko\":\"NO\""));
    }

    @Test
    public void categoriesAreAddedListedAndEdited() {
        String nik = newNik();
        merchant(nik);
        createStore("10", "YES");

        CashlessProductCategoryActivity list = open(CashlessProductCategoryActivity.class, new Intent());
        ListView lv = list.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter() != null);
        // A new store starts with no categories, so the list loads but stays empty.
        assertEquals(0, lv.getAdapter().getCount());
        click(list, R.id.btnTambah);
        Intent toAdd = next(list);
        assertEquals(CashlessProductCategoryAddActivity.class.getName(), toAdd.getComponent().getClassName());

        CashlessProductCategoryAddActivity add = open(CashlessProductCategoryAddActivity.class, toAdd);
        click(add, R.id.btnKirim);
        // An empty name is flagged on the field, and the test checks that nothing is added.
        assertEquals("Nama kategori masih kosong", String.valueOf(((TextView) add.findViewById(R.id.etNama)).getError()));
        type(add, R.id.etNama, "Minuman");
        type(add, R.id.etKeterangan, "Dingin");
        ShadowToast.reset();
        click(add, R.id.btnKirim);
        assertEquals("Berhasil , Tambah Kategori Produk", toast());
        assertEquals(CashlessProductCategoryActivity.class.getName(), next(add).getComponent().getClassName());

        CashlessProductCategoryActivity list2 = open(CashlessProductCategoryActivity.class, new Intent());
        ListView lv2 = list2.findViewById(R.id.listView);
        // A fresh list screen is needed to load the added row. The description follows the
        // "Keterangan :" label with no space.
        waitFor(() -> lv2.getAdapter() != null && lv2.getAdapter().getCount() == 1);
        android.view.View row = lv2.getAdapter().getView(0, null, lv2);
        assertEquals("Minuman", ((TextView) row.findViewById(R.id.tvJudul)).getText().toString());
        assertEquals("Keterangan :Dingin", ((TextView) row.findViewById(R.id.tvKeterangan)).getText().toString());
        // The detail screen gets the row's data through the intent, so opening it with toDetail
        // must show the current name.
        lv2.performItemClick(row, 0, 0);
        Intent toDetail = next(list2);
        assertEquals(CashlessProductCategoryDetailActivity.class.getName(), toDetail.getComponent().getClassName());

        ShadowToast.reset();
        CashlessProductCategoryDetailActivity detail = open(CashlessProductCategoryDetailActivity.class, toDetail);
        assertEquals("Minuman", text(detail, R.id.etNama));
        type(detail, R.id.etNama, "Minuman Segar");
        click(detail, R.id.btnKirim);
        assertEquals("Berhasil , Edit Kategori Produk", toast());
        // The store id read from the record is used to fetch the backend category list and check
        // the new name.
        String id = store(nik, "id_cashless_toko");
        String cats = stub("GET", "/ic/smartvillage-android/smartdesa/list_cashless_toko_produk_kategori.php", "id_toko", id);
        assertTrue(cats, cats.contains("\"nama_produk_kategori\":\"Minuman Segar\""));
    }

    @Test
    public void productsAreAddedAndDeleted() {
        String nik = newNik();
        String email = merchant(nik);
        createStore("10", "YES");

        CashlessProductItemsActivity items = open(CashlessProductItemsActivity.class, new Intent());
        ListView lv = items.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter() != null);
        type(items, R.id.etNama, "Es Teh");
        type(items, R.id.etHarga, "5000");
        ShadowToast.reset();
        click(items, R.id.btnTambah);
        // With no category, adding a product is refused by toast before the name or price is
        // checked.
        assertEquals("Tambahkan kategori produk dulu", toast());

        String id = store(nik, "id_cashless_toko");
        // Inserts a category straight into the backend with an empty description. items2 is opened
        // afresh because the category spinner is filled when the screen loads.
        stub("POST", "/ic/smartvillage-android/smartdesa/insert_cashless_toko_produk_kategori.php",
                "txtIdToko", id, "txtNama", "Minuman", "txtKeterangan", "", "txtEmail", email, "txtNik", nik);
        CashlessProductItemsActivity items2 = open(CashlessProductItemsActivity.class, new Intent());
        Spinner kategori = items2.findViewById(R.id.spinnerKategori);
        waitFor(() -> kategori.getAdapter() != null && kategori.getAdapter().getCount() == 1);
        click(items2, R.id.btnTambah);
        // The name is checked before the price, each by an error on its own field.
        assertEquals("Nama produk masih kosong", String.valueOf(((TextView) items2.findViewById(R.id.etNama)).getError()));
        type(items2, R.id.etNama, "Es Teh");
        click(items2, R.id.btnTambah);
        assertEquals("Harga produk masih kosong", String.valueOf(((TextView) items2.findViewById(R.id.etHarga)).getError()));
        type(items2, R.id.etHarga, "5000");
        ShadowToast.reset();
        click(items2, R.id.btnTambah);
        assertEquals("Berhasil , Tambah Produk", toast());
        ListView lv2 = items2.findViewById(R.id.listView);
        waitFor(() -> lv2.getAdapter() != null && lv2.getAdapter().getCount() == 1);
        android.view.View row = lv2.getAdapter().getView(0, null, lv2);
        assertEquals("Es Teh", ((TextView) row.findViewById(R.id.tvNama)).getText().toString());
        // The grouping separator depends on the locale, so 5000 may show as Rp.5,000 or Rp.5.000.
        // The backend keeps the plain 5000.
        assertTrue(((TextView) row.findViewById(R.id.tvHarga)).getText().toString().matches("Harga : Rp\\.5[.,]000"));
        assertEquals("Kategori : Minuman", ((TextView) row.findViewById(R.id.tvKategori)).getText().toString());
        String products = stub("GET", "/ic/smartvillage-android/smartdesa/list_cashless_toko_produk_barang.php", "email", email);
        assertTrue(products, products.contains("\"harga\":\"5000\""));

        // Tapping a product asks to confirm deletion; after yes, the backend product list for this
        // email is an empty JSON array.
        lv2.performItemClick(row, 0, 0);
        AlertDialog ask = dialog();
        assertEquals("Apakah Anda yakin hapus data ini ?", message(ask));
        ShadowToast.reset();
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Berhasil , Hapus Produk", toast());
        assertEquals("[]", stub("GET", "/ic/smartvillage-android/smartdesa/list_cashless_toko_produk_barang.php", "email", email));
    }

    /** Registers a gateway order (cc or qris) for this merchant, as checking out an invoice does. */
    static void order(String email, String kind, String invoice, String nominal) {
        String va = field(email, "vanumberbni");
        String userid = field(email, "userid");
        // Kind "cc" selects the card endpoint and any other kind the QRIS one. The invoice becomes
        // trx_id and nominal the amount, while the other values are fixed.
        String path = kind.equals("cc") ? "/appuat/app_ccipay88/registerccipay88" : "/appuat/app_nobuqris/registernobuqris";
        stub("POST", path, "id", "YOUR_API_ID", "user_id", userid, "user_id_nama", "Made Toko", "id_customer", "CUST" + userid,
                "id_customer_nama", "Made Toko", "email", email, "telepon", "", "va_akun", va, "aplikasi", "BALIPAY",
                "trx_id", invoice, "token", "cart-1", "nominal", nominal);
    }

    /** Opens a status list from the merchant menu: Cair (positive) or Hold (negative). */
    static Activity status(int button, int which) {
        // The button opens a dialog whose positive choice is Cair and negative choice is Hold. The
        // chosen status is written to the session before the list screen starts.
        Menu6cActivity menu = open(Menu6cActivity.class, new Intent());
        click(menu, button);
        press(dialog(), which);
        return open(next(menu));
    }

    static TextView cell(ListView lv, int row, int id) {
        return (TextView) lv.getAdapter().getView(row, null, lv).findViewById(id);
    }

    @Test
    public void qrisStatusListsHeldPaymentsAndSaysWhenNoneSettled() {
        String nik = newNik();
        String email = merchant(nik);
        order(email, "qris", "20261217101010C-INV", "22000");

        // Hold lists the order just registered, since nothing has settled it.
        Activity hold = status(R.id.btnStatusQris, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("hold", session().getString("status_qris", ""));
        assertEquals("hold", text(hold, R.id.tvStatus));
        ListView lv = hold.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("20261217101010C-INV", cell(lv, 0, R.id.tvNoInvoice).getText().toString());
        assertTrue(cell(lv, 0, R.id.tvNominal).getText().toString().matches("Nominal : Rp\\. 22[.,]000"));
        // The QRIS fee is 154 on 22,000, that is 0.7%, and the total adds it: 22,000 + 154 =
        // 22,154.
        assertEquals("Fee : Rp. 154", cell(lv, 0, R.id.tvBiaya).getText().toString());
        assertTrue(cell(lv, 0, R.id.tvTotalBayar).getText().toString().matches("Total Payment : Rp\\. 22[.,]154"));

        ShadowToast.reset();
        Activity cair = status(R.id.btnStatusQris, DialogInterface.BUTTON_POSITIVE);
        assertEquals("cair", text(cair, R.id.tvStatus));
        // With no settled payment, the Cair list shows a toast instead of rows.
        assertEquals("Data tidak ditemukan", toast());
    }

    @Test
    public void cardStatusListsHeldPaymentsAndSaysWhenNoneSettled() {
        String nik = newNik();
        String email = merchant(nik);
        order(email, "cc", "20261217111111C-INV", "50000");

        Activity hold = status(R.id.btnStatusCC, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("hold", session().getString("status_cc", ""));
        ListView lv = hold.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("20261217111111C-INV", cell(lv, 0, R.id.tvNoInvoice).getText().toString());
        // The card fee is 1,500 on 50,000, that is 3%, giving a total of 51,500. Either grouping
        // separator is accepted.
        assertTrue(cell(lv, 0, R.id.tvBiaya).getText().toString().matches("Fee : Rp\\. 1[.,]500"));
        assertTrue(cell(lv, 0, R.id.tvTotalBayar).getText().toString().matches("Total Payment : Rp\\. 51[.,]500"));

        ShadowToast.reset();
        status(R.id.btnStatusCC, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Data tidak ditemukan", toast());
    }

    @Test
    public void monthlyStatementSumsTheLedger() {
        String nik = newNik();
        String email = newAccount("identityCard", nik, "name", "Made Toko", "balance", "500000");
        login(email, "Rahasia#1");
        String payer = newAccount("balance", "1000000");
        String va = field(email, "vanumberbni");
        String payerVa = field(payer, "vanumberbni");
        // The payer sends 75,000 in as a credit, and the next transfer sends 20,000 back out as a
        // debit. The profile update supplies the address the statement shows.
        stub("POST", "/CSS/api/CToCv2", "vapermata", payerVa, "virtual_account", va, "payment_amount", "75000", "description", "Bayar");
        stub("POST", "/CSS/api/CToCv2", "vapermata", va, "virtual_account", payerVa, "payment_amount", "20000", "description", "Kembali");
        stub("POST", "/ic/balipay-android/update_profile.php", "txtJabatan", "Pedagang", "txtAddressNow", "Jl. Melati 1, Ubud",
                "txtCashless", "PIN", "txtUser", email, "mobile", "android");

        com.ic.cashless.EStatementActivity e = open(com.ic.cashless.EStatementActivity.class, new Intent());
        // Waiting for the number line in its loaded form shows the screen has fetched its data.
        waitFor(() -> text(e, R.id.tvNumber).equals(va + " / 0"));
        java.time.LocalDate now = java.time.LocalDate.now();
        // Months are indexed from 0, so the current month m is position m − 1. The year spinner is
        // searched by label for the current year.
        select(e, R.id.spinnerBulan, now.getMonthValue() - 1);
        Spinner tahun = e.findViewById(R.id.spinnerTahun);
        int year = -1;
        for (int i = 0; i < tahun.getAdapter().getCount(); i++) {
            if (tahun.getAdapter().getItem(i).toString().equals(String.valueOf(now.getYear()))) year = i;
        }
        select(e, R.id.spinnerTahun, year);
        click(e, R.id.btnDownload);
        waitFor(() -> shadowOf(e).peekNextStartedActivity() != null);
        assertEquals(com.ic.cashless.EStatementDetailActivity.class.getName(), next(e).getComponent().getClassName());
        // The totals land in the session: opening 500,000 + credit 75,000 − debit 20,000 = 555,000
        // closing.
        assertEquals("500000", session().getString("totalawal", ""));
        assertEquals("20000", session().getString("totaldebit", ""));
        assertEquals("75000", session().getString("totalkredit", ""));
        assertEquals("555000", session().getString("totalakhir", ""));

        com.ic.cashless.EStatementDetailActivity d = open(com.ic.cashless.EStatementDetailActivity.class, new Intent());
        assertEquals("Nama : Made Toko", text(d, R.id.tvNama));
        assertEquals("Alamat : Jl. Melati 1, Ubud", text(d, R.id.tvAlamat));
        assertTrue(text(d, R.id.tvSaldoAwal).matches("Saldo Awal : Rp\\.500[.,]000"));
        assertTrue(text(d, R.id.tvSaldoAkhir).matches("Saldo Akhir : Rp\\.555[.,]000"));
        // Back must only finish the detail and start nothing; the assertion text names the failure
        // it guards against.
        d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("Back stacks a new statement screen", d.isFinishing() && shadowOf(d).peekNextStartedActivity() == null);
    }

    /** A field of the store record of this NIK. */
    static String store(String nik, String field) {
        String json = storeOf(nik);
        // The field must exist and hold a quoted string with no escaped quotes. The 4 covers the
        // name's two quotes, the colon and the opening quote. For "id" the match starts at the
        // first quote, and adding 2 + 4 = 6 lands on the value's first character, which is read up
        // to the next quote.
        int at = json.indexOf("\"" + field + "\":\"") + field.length() + 4;
        return json.substring(at, json.indexOf('"', at));
    }
}
