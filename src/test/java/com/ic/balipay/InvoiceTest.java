/*
 * Runs the merchant's cashless invoice screens end to end through stub calls. shop creates and
 * logs in a seller and posts a store, a category and products. cart posts one cart line per listed
 * product under a fresh idupload. checkout opens the payment screen for that idupload. Each test
 * then checks the subtotal, PPN, admin fee and payment code, presses one way to pay, and reads the
 * server's paid ("sudah") or unpaid ("belum") invoice list back as raw JSON text. The email and
 * nik fields tie these steps together, so shop must run before cart, list or field are used.
 */
package com.ic.balipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ic.cashless.CashlessBayarInvoiceActivity;
import com.ic.cashless.CashlessBayarInvoiceCashlessActivity;
import com.ic.cashless.CashlessBayarInvoiceKartuKreditWebActivity;
import com.ic.cashless.CashlessBayarInvoiceQRISWebActivity;
import com.ic.cashless.CashlessBayarInvoiceTransferBCAActivity;
import com.ic.cashless.CashlessBelumBayarInvoiceActivity;
import com.ic.cashless.CashlessBelumBayarInvoiceDetailActivity;
import com.ic.cashless.CashlessBuatInvoiceActivity;
import com.ic.cashless.CashlessSudahBayarInvoiceActivity;
import com.ic.cashless.CashlessSudahBayarInvoiceDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.UUID;

/** The merchant's invoices: the cart, checking out with each way to pay, and the invoice lists. */
public class InvoiceTest extends AppTest {
    /**
     * Path prefix for every endpoint that the store, cart and invoice calls post to.
     */
    static final String DESA = "/ic/smartvillage-android/smartdesa/";

    /**
     * Set by shop and read by cart, list and the field lookups. Each shop call replaces both
     * fields, so a later cart always belongs to the latest shop.
     */
    String email;
    String nik;

    /** A logged-in merchant with a store (PPN % and mode) and these products (name, price, ...). */
    void shop(boolean viaHome, String ppn, String mode, String... products) {
        nik = StoreTest.newNik();
        // The phone reuses the nik's digits from index 8 on, so it changes with every new nik.
        email = newAccount("identityCard", nik, "name", "Made Toko", "phone", "0813" + nik.substring(8));
        // Only the two bank-transfer tests pass true, since their bills need what the home screen
        // writes. The other tests just log in.
        if (viaHome) {
            // The home screen writes the VA numbers and fees to the session once its balances load.
            MainActivity home = (MainActivity) loginAs(email);
            // Text starting with "Rp." marks the balances as loaded.
            waitFor(() -> text(home, R.id.tvSaldoAktif).startsWith("Rp."));
        } else {
            login(email, "Rahasia#1");
        }
        // ppn is sent as txtPPN and mode as txtPPN2. With "10" and "NO", a 20,000 subtotal is
        // checked out at 22,000.
        stub("POST", DESA + "insert_cashless_toko.php", "txtPublisher", email, "txtNik", nik, "txtNama", "Warung Made",
                "txtAlamat", "Jl. Melati 1", "txtPPN", ppn, "txtPPN2", mode, "txtBidangUsaha", "Makanan");
        // Reads back the id of the store just posted for this nik, which the category and product
        // inserts need.
        String store = StoreTest.store(nik, "id_cashless_toko");
        stub("POST", DESA + "insert_cashless_toko_produk_kategori.php", "txtIdToko", store, "txtNama", "Menu",
                "txtKeterangan", "", "txtEmail", email, "txtNik", nik);
        // Takes the category id from the store's category list, where the only category is the
        // "Menu" posted above.
        String category = jsonField(stub("GET", DESA + "list_cashless_toko_produk_kategori.php", "id_toko", store),
                "id_produk_kategori");
        // products alternates name and price, so the loop steps by two. An odd count makes
        // products[i + 1] throw ArrayIndexOutOfBoundsException. With no products the loop is
        // skipped and the store stays empty.
        for (int i = 0; i < products.length; i += 2) {
            stub("POST", DESA + "insert_cashless_toko_produk_barang.php", "txtIdToko", store, "txtIdKategori", category,
                    "txtNama", products[i], "txtHarga", products[i + 1], "txtEmail", email, "txtNik", nik);
        }
    }

    /** A cart holding one unit of each of the shop's products; returns its idupload. */
    String cart() {
        // A random idupload keeps each cart apart, so one shop can hold several carts.
        String idupload = UUID.randomUUID().toString();
        String list = stub("GET", DESA + "list_cashless_toko_produk_barang.php", "email", email);
        // Pulls the product ids out of the raw JSON text without a parser. Splitting on the id key
        // leaves every later piece starting with an id that runs up to the next double quote. The
        // leading piece, starting with "[", is skipped. For example,
        // [{"id_produk_barang":"7",...}] splits into "[{" and "7",...", giving the id 7.
        for (String part : list.split("\"id_produk_barang\":\"")) {
            if (part.startsWith("[")) continue;
            stub("POST", DESA + "insert_cashless_daftar_belanja.php", "txtIdProdukBarang", part.substring(0, part.indexOf('"')),
                    "txtIdupload", idupload, "txtEmail", email, "txtNik", nik);
        }
        return idupload;
    }

    /** The checkout screen of a cart, once the store, the totals and the seller's VA are loaded. */
    static CashlessBayarInvoiceActivity checkout(String idupload) {
        CashlessBayarInvoiceActivity c = open(CashlessBayarInvoiceActivity.class, new Intent().putExtra("idupload", idupload));
        ListView lv = c.findViewById(R.id.listView);
        // An adapter on the line list means the cart has loaded. settle then lets the remaining
        // queued work run before the caller reads the totals.
        waitFor(() -> lv.getAdapter() != null);
        settle();
        return c;
    }

    /**
     * Brings amounts shown with either grouping mark to one form. Every dot becomes a comma, then
     * the "Rp," this makes of the prefix turns back into "Rp.". For example, "Rp.15.000" and
     * "Rp.15,000" both become "Rp.15,000".
     */
    static String rp(String text) {
        return text.replace('.', ',').replace("Rp,", "Rp.");
    }

    static AlertDialog dialog() {
        // Uses the same latest-dialog lookup as StoreTest.
        return StoreTest.dialog();
    }

    /** The latest shown dialog holding this view (others, e.g. progress dialogs, may come after it). */
    static AlertDialog dialogWith(int id) {
        // A one-element array lets the lambda hand back what it found, since a lambda can only
        // capture effectively final locals.
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            // Scans every shown dialog without stopping, so the last match in the list wins.
            // Dialogs that are closed or lack the view are passed over.
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && d.findViewById(id) != null) found[0] = (AlertDialog) d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String clickForToast(Activity a, int id) {
        // Clearing the toast record first makes the returned text come from this click and not
        // from an earlier toast.
        ShadowToast.reset();
        click(a, id);
        return toast();
    }

    static String list(String which, String email) {
        // which names the file, "sudah" for paid or "belum" for unpaid. The email is appended to
        // the query string as is, without URL encoding.
        return stub("POST", DESA + "list_cashless_invoice_" + which + "_bayar.php?email=" + email);
    }

    @Test
    public void cartGetsProductsAndLosesALine() {
        // This store has no products, so opening the invoice builder only toasts that a product
        // must be added first.
        shop(false, "10", "NO");
        CashlessBuatInvoiceActivity empty = open(CashlessBuatInvoiceActivity.class, new Intent().putExtra("idupload", "x"));
        assertEquals("Tambahkan item produk dulu", toast());

        // A second shop replaces email and nik, so the rest of the test works on this store with
        // two products.
        shop(false, "10", "NO", "Nasi Goreng", "15000", "Es Teh", "5000");
        String idupload = UUID.randomUUID().toString();
        CashlessBuatInvoiceActivity b = open(CashlessBuatInvoiceActivity.class, new Intent().putExtra("idupload", idupload));
        GridView grid = b.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        ShadowToast.reset();
        // Clicking the first product adds it and opens the cart dialog, whose subtotal is that one
        // line's 15,000.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("Berhasil, Tambah Item Produk", toast());
        AlertDialog cart = dialogWith(R.id.btnLanjutPembayaran);
        waitFor(() -> rp(((TextView) cart.findViewById(R.id.tvSubTotal)).getText().toString()).equals("Rp.15,000"));
        // "Add more" goes back to a new builder carrying the same idupload, so the next product
        // joins the same cart.
        cart.findViewById(R.id.btnTambahBarangLagi).performClick();
        Intent more = next(b);
        assertEquals(idupload, more.getStringExtra("idupload"));

        CashlessBuatInvoiceActivity b2 = open(CashlessBuatInvoiceActivity.class, more);
        GridView grid2 = b2.findViewById(R.id.gridView);
        waitFor(() -> grid2.getAdapter() != null && grid2.getAdapter().getCount() == 2);
        ShadowToast.reset();
        // After the second product the cart holds two lines: 15,000 + 5,000 = 20,000.
        grid2.performItemClick(grid2.getAdapter().getView(1, null, grid2), 1, 1);
        assertEquals("Berhasil, Tambah Item Produk", toast());
        AlertDialog cart2 = dialogWith(R.id.btnLanjutPembayaran);
        ListView lines = cart2.findViewById(R.id.listView);
        waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 2);
        assertEquals("Rp.20,000", rp(((TextView) cart2.findViewById(R.id.tvSubTotal)).getText().toString()));

        // Clicking a cart line asks for confirmation. Confirming removes Nasi Goreng, the subtotal
        // falls to 5,000, and the server's cart list no longer holds it.
        lines.performItemClick(lines.getAdapter().getView(0, null, lines), 0, 0);
        AlertDialog ask = dialog();
        assertEquals("Apakah Anda yakin hapus data ini ?", StoreTest.message(ask));
        ShadowToast.reset();
        StoreTest.press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Berhasil, Hapus item produk dari keranjang", toast());
        waitFor(() -> rp(((TextView) cart2.findViewById(R.id.tvSubTotal)).getText().toString()).equals("Rp.5,000"));
        String rows = stub("POST", DESA + "list_cashless_daftar_belanja.php?idupload=" + idupload);
        assertTrue(rows, rows.contains("Es Teh") && !rows.contains("Nasi Goreng"));

        // Continuing to payment hands the same idupload to the checkout screen.
        cart2.findViewById(R.id.btnLanjutPembayaran).performClick();
        Intent pay = next(b2);
        assertEquals(CashlessBayarInvoiceActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(idupload, pay.getStringExtra("idupload"));
    }

    @Test
    public void cashSaleAddsPpnAndIsListedPaid() {
        shop(false, "10", "NO", "Nasi Goreng", "15000", "Es Teh", "5000");
        // Before any invoice exists, the unpaid list only toasts that there is no data.
        CashlessBelumBayarInvoiceActivity none = open(CashlessBelumBayarInvoiceActivity.class, new Intent());
        assertEquals("Tidak ada data", toast());

        CashlessBayarInvoiceActivity c = checkout(cart());
        // With PPN 10 and mode NO: 20,000 + 10% = 22,000 to pay.
        assertEquals("Rp.20,000", rp(text(c, R.id.tvSubTotal)));
        assertEquals("10", text(c, R.id.tvPPN));
        assertEquals("NO", text(c, R.id.tvPPN2));
        assertEquals("Rp.22,000", rp(text(c, R.id.tvYangHarusDibayar)));
        // Paying cash saves the invoice as CASH at 22,000 and moves on to Menu6cActivity.
        assertEquals("Berhasil, Bayar dengan Tunai", clickForToast(c, R.id.btnBayarCash));
        assertEquals(Menu6cActivity.class.getName(), next(c).getComponent().getClassName());
        String paid = list("sudah", email);
        assertTrue(paid, paid.contains("\"jumlah_dibayar\":\"22000\"") && paid.contains("\"sistem_pembayaran\":\"CASH\""));

        CashlessSudahBayarInvoiceActivity l = open(CashlessSudahBayarInvoiceActivity.class, new Intent());
        ListView lv = l.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        String nomor = ((TextView) row.findViewById(R.id.tvJudul)).getText().toString();
        // The paid list's invoice number ends in "C-INV", and the detail screen opened from that
        // row must show the same number.
        assertTrue(nomor, nomor.endsWith("C-INV"));
        lv.performItemClick(row, 0, 0);
        CashlessSudahBayarInvoiceDetailActivity d = open(CashlessSudahBayarInvoiceDetailActivity.class, next(l));
        assertEquals(nomor, text(d, R.id.tvNoInvoice));
        assertEquals("Rp.20,000", rp(text(d, R.id.tvSubTotal)));
        assertEquals("Rp.22,000", rp(text(d, R.id.tvYangHarusDibayar)));
        assertEquals("Metode Pembayaran : CASH", text(d, R.id.txtMetodePembayaran));
        ListView items = d.findViewById(R.id.listView);
        // The detail screen lists both lines of the cart.
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 2);
    }

    @Test
    public void cashlessQrIsPaidByTheBuyer() {
        // 12,355 + 10% PPN is 13,590.5: the checkout rounds the whole total half to even.
        shop(false, "10", "NO", "Nasi Goreng", "12000", "Es Teh", "355");
        String buyer = PayTest.buyer(1000000, "PIN");
        CashlessBayarInvoiceActivity c = checkout(cart());
        assertEquals("Rp.13,590", rp(text(c, R.id.tvYangHarusDibayar)));
        click(c, R.id.btnBayarCashless);
        waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        CashlessBayarInvoiceCashlessActivity q = open(CashlessBayarInvoiceCashlessActivity.class, next(c));
        String nomor = q.getIntent().getStringExtra("nomorInvoice");
        assertEquals("NO.INVOICE : " + nomor, text(q, R.id.tvNoInvoice));
        // Before the buyer pays, the check button reports the invoice as not yet paid.
        assertEquals("Gagal, Invoice " + nomor + " belum lunas", clickForToast(q, R.id.btnCek));

        // The buyer scans the QR: the invoice number, the seller's VA and the amount due, joined.
        Intent shown = q.getIntent();
        // Logging in as the buyer switches the session, while q stays open as the seller's screen
        // and is checked again afterwards.
        login(buyer, "Rahasia#1");
        Activity scanner = PayTest.scanner();
        PayTest.scan(scanner, nomor + shown.getStringExtra("VaBniPenjual") + shown.getStringExtra("YangHarusDibayar"));
        ShadowToast.reset();
        PayTest.confirmWithPin("123456");
        assertEquals("Berhasil, Bayar Dengan BaliPay Account", toast());

        assertEquals("Berhasil, Invoice " + nomor + " sudah lunas ", clickForToast(q, R.id.btnCek));
        assertEquals(Menu6cActivity.class.getName(), next(q).getComponent().getClassName());
        // The seller's balance reads exactly the 13,590 due, so no fee was taken off this payment.
        assertEquals("13590", field(email, "balance"));
        String paid = list("sudah", email);
        assertTrue(paid, paid.contains(nomor) && paid.contains("\"jumlah_dibayar\":\"13590\"")
                && paid.contains("\"vabni_pembeli\":\"" + field(buyer, "vanumberbni") + "\""));
    }

    @Test
    public void payLaterNamesTheBuyerAndIsListedUnpaid() {
        shop(false, "10", "NO", "Nasi Goreng", "15000", "Es Teh", "5000");
        // The buyer's phone is built from the nik's tail from index 10, so it changes with every
        // new seller.
        String buyer = newAccount("name", "Putu Pembeli", "phone", "081299" + nik.substring(10));
        CashlessBayarInvoiceActivity c = checkout(cart());
        click(c, R.id.btnBayarNanti);
        AlertDialog later = dialog();
        Button manual = later.findViewById(R.id.btnManual);
        ShadowToast.reset();
        manual.performClick();
        // An empty field is refused with a toast before any lookup.
        assertEquals("Phone or Nickname masih kosong", toast());

        ((EditText) later.findViewById(R.id.etInputCashless)).setText("089999999999");
        manual.performClick();
        // Comparing against the earlier dialog makes the wait stop only on the new result dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != later && ShadowDialog.getLatestDialog().findViewById(R.id.textViewNama) != null);
        AlertDialog notFound = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("not found", ((TextView) notFound.findViewById(R.id.textViewNama)).getText().toString());
        assertEquals(View.GONE, notFound.findViewById(R.id.buttonBenar).getVisibility());

        ((EditText) later.findViewById(R.id.etInputCashless)).setText("081299" + nik.substring(10));
        manual.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != notFound && ShadowDialog.getLatestDialog().findViewById(R.id.textViewNama) != null);
        AlertDialog found = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Putu Pembeli", ((TextView) found.findViewById(R.id.textViewNama)).getText().toString());
        ShadowToast.reset();
        found.findViewById(R.id.buttonBenar).performClick();
        // Confirming saves the invoice as LATER under the buyer's VA at 22,000, and it then shows
        // in the unpaid list.
        assertEquals("Berhasil, Hutang", toast());
        String unpaid = list("belum", email);
        String buyerVa = field(buyer, "vanumberbni");
        assertTrue(unpaid, unpaid.contains("\"sistem_pembayaran\":\"LATER\"") && unpaid.contains("\"vabni_pembeli\":\"" + buyerVa + "\"")
                && unpaid.contains("\"jumlah_dibayar\":\"22000\""));

        CashlessBelumBayarInvoiceActivity l = open(CashlessBelumBayarInvoiceActivity.class, new Intent());
        ListView lv = l.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter() != null);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Total Payment: Rp. 22,000", rp(((TextView) row.findViewById(R.id.tvKeterangan)).getText().toString()));
        assertTrue(((TextView) row.findViewById(R.id.tvWaktuPublish)).getText().toString().startsWith("LATER, "));
        lv.performItemClick(row, 0, 0);
        CashlessBelumBayarInvoiceDetailActivity d = open(CashlessBelumBayarInvoiceDetailActivity.class, next(l));
        // The buyer's name loads after the screen opens, so the test waits for it before checking
        // name and phone exactly.
        waitFor(() -> text(d, R.id.txtPembeli).startsWith("Pembeli: Putu"));
        assertEquals("Pembeli: Putu Pembeli(081299" + nik.substring(10) + ")", text(d, R.id.txtPembeli));
        assertEquals("Rp.22,000", rp(text(d, R.id.tvYangHarusDibayar)));
    }

    @Test
    public void bankTransferShowsTheBillWithItsCountdown() throws Exception {
        // Goes through the home screen because the bills read the VA numbers and fees that screen
        // writes to the session.
        shop(true, "10", "NO", "Nasi Goreng", "15000", "Es Teh", "5000");
        CashlessBayarInvoiceActivity c = checkout(cart());
        click(c, R.id.btnBayarTransferBCA);
        waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        Intent i = next(c);
        assertEquals(CashlessBayarInvoiceTransferBCAActivity.class.getName(), i.getComponent().getClassName());
        String unik = i.getStringExtra("KodeUnik");
        // The amount due is the 22,000 total, plus the 4,000 admin fee, plus the payment code from
        // the extra. For example, a code of 123 gives 26,123.
        long total = 22000 + 4000 + Long.parseLong(unik);
        assertEquals(String.valueOf(total), i.getStringExtra("YangHarusDibayar"));

        CashlessBayarInvoiceTransferBCAActivity t = open(CashlessBayarInvoiceTransferBCAActivity.class, i);
        // The VA shown is the seller account's "bca" field.
        assertEquals(field(email, "bca"), text(t, R.id.tvVA));
        assertEquals("Subtotal: Rp.20,000", rp(text(t, R.id.tvSubTotal)));
        assertEquals("Admin fee: Rp.4,000", rp(text(t, R.id.tvBiayaAdmin)));
        assertEquals("Code Payment: " + unik, text(t, R.id.tvKodeUnik));
        // Advancing the main looper one second lets the countdown tick. After that the hours field
        // reads 22 or 23.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Complete Your Order Payment in:", text(t, R.id.tvBatas));
        assertTrue(text(t, R.id.tvJam).matches("2[23]"));
        // Two taps open and then close the ATM panel, and the arrow's rotation must be back to 0.
        for (int tap = 0; tap < 2; tap++) {
            click(t, R.id.btnOpenATM);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("the ATM arrow turns back when its panel closes", 0f, t.findViewById(R.id.btnATM).getRotation(), 0f);

        String unpaid = list("belum", email);
        assertTrue(unpaid, unpaid.contains("\"sistem_pembayaran\":\"BCA\"") && unpaid.contains("\"kode_unik\":\"" + unik + "\"")
                && unpaid.contains("\"jumlah_dibayar\":\"" + total + "\"") && unpaid.contains("\"biaya_va\":\"4000\""));

        // Each row holds the button, the expected bill screen, the account field with that bank's
        // VA, and the payment system name saved on the invoice.
        Object[][] others = {{R.id.btnBayarTransferBRI, com.ic.cashless.CashlessBayarInvoiceTransferBRIActivity.class, "bri", "BRI"},
                {R.id.btnBayarTransferPermata, com.ic.cashless.CashlessBayarInvoiceTransferPermataActivity.class, "permata", "PERMATA"}};
        for (Object[] bank : others) {
            // The pause keeps each new checkout from starting in the same second as the one
            // before.
            Thread.sleep(1100);
            CashlessBayarInvoiceActivity c2 = checkout(cart());
            click(c2, (Integer) bank[0]);
            waitFor(() -> shadowOf(c2).peekNextStartedActivity() != null);
            Intent i2 = next(c2);
            assertEquals(((Class<?>) bank[1]).getName(), i2.getComponent().getClassName());
            Activity t2 = open(i2);
            assertEquals(field(email, (String) bank[2]), text(t2, R.id.tvVA));
            // BRI and Permata show one total, 22,000 + 4,000 + code, grouped with US commas. For
            // example, a code of 45 gives "Rp.26,045".
            assertEquals("Rp." + String.format(java.util.Locale.US, "%,d", 26000 + Long.parseLong(i2.getStringExtra("KodeUnik"))),
                    rp(text(t2, R.id.tvTotalBayar)));
            assertTrue(list("belum", email).contains("\"sistem_pembayaran\":\"" + bank[3] + "\""));
        }
    }

    @Test
    public void cardAndQrisOpenTheGatewayPage() throws Exception {
        // A single 5,000 item stays under the 10,000 card minimum, so the card button only toasts.
        shop(false, "10", "YES", "Es Teh", "5000");
        CashlessBayarInvoiceActivity small = checkout(cart());
        assertEquals("Total bayar min. Rp.10.000", clickForToast(small, R.id.btnBayarKartuKredit));

        shop(false, "10", "NO", "Nasi Goreng", "15000", "Es Teh", "5000");
        CashlessBayarInvoiceActivity c = checkout(cart());
        click(c, R.id.btnBayarKartuKredit);
        waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        assertEquals(CashlessBayarInvoiceKartuKreditWebActivity.class.getName(), next(c).getComponent().getClassName());
        // The CC invoice can reach the list after the card screen has started, so the test polls
        // the list until it shows up.
        waitFor(() -> list("belum", email).contains("\"sistem_pembayaran\":\"CC\""));
        String unpaid = list("belum", email);
        // The card adds a 660 fee, 3% of the 22,000 total, making 22,660.
        assertTrue(unpaid, unpaid.contains("\"jumlah_dibayar\":\"22660\"") && unpaid.contains("\"biaya_va\":\"660\""));
        String link = session().getString("url_cc", "");
        CashlessBayarInvoiceKartuKreditWebActivity web = open(CashlessBayarInvoiceKartuKreditWebActivity.class, new Intent());
        assertEquals(link, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // The gateway page is fetched from the part of the saved link starting at "/appuat/", and
        // it must show the invoice unpaid at 22,660.
        String page = stub("GET", link.substring(link.indexOf("/appuat/")));
        assertTrue(page, page.contains("BELUM DIBAYAR") && page.contains("22660"));

        Thread.sleep(1100);
        CashlessBayarInvoiceActivity c2 = checkout(cart());
        click(c2, R.id.btnBayarQris);
        waitFor(() -> shadowOf(c2).peekNextStartedActivity() != null);
        assertEquals(CashlessBayarInvoiceQRISWebActivity.class.getName(), next(c2).getComponent().getClassName());
        unpaid = list("belum", email);
        // QRIS saves 22,154, which is 22,000 plus 154, or 0.7% of it.
        assertTrue(unpaid, unpaid.contains("\"sistem_pembayaran\":\"QRIS\"") && unpaid.contains("\"jumlah_dibayar\":\"22154\""));
        CashlessBayarInvoiceQRISWebActivity qweb = open(CashlessBayarInvoiceQRISWebActivity.class, new Intent());
        // The QRIS page loads from the same session key, url_cc, as the card page.
        assertEquals(session().getString("url_cc", ""), shadowOf((WebView) qweb.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void cardOnACheckoutWhoseInvoiceIsAlreadySavedOpensNoPage() {
        shop(false, "10", "NO", "Nasi Goreng", "15000", "Es Teh", "5000");
        CashlessBayarInvoiceActivity c = checkout(cart());
        click(c, R.id.btnBayarQris);
        waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        assertEquals(CashlessBayarInvoiceQRISWebActivity.class.getName(), next(c).getComponent().getClassName());

        // Back on the same checkout, the seller picks the card: its invoice number is taken, so the insert fails.
        assertEquals("Gagal !", clickForToast(c, R.id.btnBayarKartuKredit));
        settle();
        // The failed insert starts no screen.
        assertNull(next(c));
        String unpaid = list("belum", email);
        // Only the first, QRIS invoice is saved.
        assertTrue(unpaid, unpaid.contains("\"sistem_pembayaran\":\"QRIS\"") && !unpaid.contains("\"sistem_pembayaran\":\"CC\""));
    }

    @Test
    public void briOrPermataOnACheckoutWhoseInvoiceIsAlreadySavedOpensNoBill() {
        shop(true, "10", "NO", "Nasi Goreng", "15000", "Es Teh", "5000");
        CashlessBayarInvoiceActivity c = checkout(cart());
        click(c, R.id.btnBayarTransferBCA);
        waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        assertEquals(CashlessBayarInvoiceTransferBCAActivity.class.getName(), next(c).getComponent().getClassName());

        // Back on the same checkout, the seller picks another bank: the bank makes a bill, the invoice insert fails.
        for (int bank : new int[] {R.id.btnBayarTransferBRI, R.id.btnBayarTransferPermata}) {
            ShadowToast.reset();
            click(c, bank);
            // Waits for either outcome, a toast or a started screen, so a started bill screen is
            // caught by the check below instead of the wait running on.
            waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(c).peekNextStartedActivity() != null);
            assertNull(next(c));
            assertEquals("Gagal !", ShadowToast.getTextOfLatestToast());
        }
        String unpaid = list("belum", email);
        assertTrue(unpaid, unpaid.contains("\"sistem_pembayaran\":\"BCA\"") && !unpaid.contains("\"sistem_pembayaran\":\"BRI\"")
                && !unpaid.contains("\"sistem_pembayaran\":\"PERMATA\""));
    }
}
