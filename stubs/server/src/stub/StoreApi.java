// Part of the stand-in server for the app's back ends (a test/dev replacement): the merchant's store, products, invoices, payment status and e-statement.
package stub;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves the store, cart, invoice, payment-gateway and e-statement paths that register() binds on
 * Server, keeping stores, categories, products, gateway orders and bank bills in static lists with
 * counters for their ids. A checkout runs in order: a store per identity card, categories and
 * products under it, cart lines kept by Invoices under an idupload, then an invoice insert that
 * checks the seller's VAs, the PPN and the totals against due(). A TRANSFER invoice needs the
 * BANSIU bill made first for the same number, and CC or QRIS needs a gateway order registered
 * first. Statements count back from the account's balance through Ledger.
 */
final class StoreApi {
    private static final String DESA = "/ic/smartvillage-android/smartdesa/";

    /** A merchant's store, one per identity card number. */
    static final class Store {
        int id;
        Account owner;
        String nik = "";
        String nama = "";
        String alamat = "";
        String ppn = "";
        String ppn2 = "";
        String bidang = "";
    }

    static final class Category {
        int id;
        Store store;
        String nama = "";
        String keterangan = "";
        String waktuBuat = Invoices.now();
    }

    static final class Product {
        int id;
        Store store;
        Category category;
        String nama = "";
        long harga;
    }

    /** A payment order registered at the card or QRIS gateway stand-in. */
    static final class Order {
        String id = "";
        String kind = "";        // "cc" or "qris"
        String trxId = "";
        String userid = "";
        long nominal;
        long biaya;
        String waktu = Invoices.now();
        boolean settled;         // paid out to the merchant ("cair"); otherwise on hold
    }

    /** A transfer bill made by the bank gateway stand-in (BANSIU). */
    static final class Bill {
        String trxId = "";
        String va = "";
        long amount;
        long unik;
        String expired = "";
    }

    private static final List<Store> STORES = new ArrayList<>();
    private static final List<Category> CATEGORIES = new ArrayList<>();
    private static final List<Product> PRODUCTS = new ArrayList<>();
    private static final List<Order> ORDERS = new ArrayList<>();
    private static final List<Bill> BILLS = new ArrayList<>();
    private static int nextStore = 1;
    private static int nextCategory = 1;
    private static int nextProduct = 1;
    private static int nextOrder = 1;
    private static long nextUnik = 101;

    private StoreApi() {
    }

    static void register() {
        Server.on(DESA + "cekusertoko.php", StoreApi::hasStore);
        Server.on(DESA + "insert_cashless_toko.php", StoreApi::insertStore);
        Server.on(DESA + "update_cashless_toko.php", StoreApi::updateStore);
        Server.on(DESA + "data_cashless_toko.php", StoreApi::storeData);
        Server.on(DESA + "insert_cashless_toko_produk_kategori.php", StoreApi::insertCategory);
        Server.on(DESA + "update_cashless_toko_produk_kategori.php", StoreApi::updateCategory);
        Server.on(DESA + "list_cashless_toko_produk_kategori.php", StoreApi::listCategories);
        Server.on(DESA + "insert_cashless_toko_produk_barang.php", StoreApi::insertProduct);
        Server.on(DESA + "delete_cashless_toko_produk_barang.php", StoreApi::deleteProduct);
        Server.on(DESA + "list_cashless_toko_produk_barang.php", StoreApi::listProducts);

        Server.on(DESA + "insert_cashless_daftar_belanja.php", StoreApi::addToCart);
        Server.on(DESA + "delete_cashless_daftar_belanja.php", StoreApi::removeFromCart);
        Server.on(DESA + "list_cashless_daftar_belanja.php", StoreApi::listCart);
        Server.on(DESA + "data_cashless_invoice_subtotal.php", StoreApi::cartSubtotal);

        Server.on(DESA + "insert_cashless_invoice2.php", http -> insertInvoice(http, "CASH"));
        Server.on(DESA + "insert_cashless_invoice_later_cashless.php", http -> insertInvoice(http, "C@SHLESS"));
        Server.on(DESA + "insert_cashless_invoice_later2.php", http -> insertInvoice(http, "LATER"));
        Server.on(DESA + "insert_cashless_invoice_transfer.php", http -> insertInvoice(http, "TRANSFER"));
        Server.on(DESA + "insert_cashless_invoice_cc.php", http -> insertInvoice(http, "CC"));
        Server.on(DESA + "insert_cashless_invoice_qris.php", http -> insertInvoice(http, "QRIS"));
        Server.on(DESA + "cek_cashless_invoice_lunas.php", StoreApi::invoicePaid);
        Server.on(DESA + "list_cashless_invoice_belum_bayar.php", http -> listInvoices(http, false));
        Server.on(DESA + "list_cashless_invoice_sudah_bayar.php", http -> listInvoices(http, true));
        Server.on("/ic/app-android/app/validasi_va.php", StoreApi::findBuyer);
        Server.on("/ic/app-android/app/validasi_va_v2.php", StoreApi::findBuyerV2);
        Server.on("/ic/app-cashless/va.php", Shared::va);

        Server.on("/STBC/api/Tagihan/BANSIU", StoreApi::transferBill);
        Server.on("/appuat/app/getcustomer", StoreApi::gatewayCustomer);
        Server.on("/appuat/app_ccipay88/registerccipay88", http -> registerOrder(http, "cc"));
        Server.on("/appuat/app_nobuqris/registernobuqris", http -> registerOrder(http, "qris"));
        Server.on("/appuat/app_ccipay88/senttopup", StoreApi::orderPage);
        Server.on("/appuat/app_nobuqris/senttopup", StoreApi::orderPage);
        Server.on("/appuat/app/bayar", StoreApi::paymentPage);
        Server.on("/appuat/app_ccipay88/getlistcair", http -> listOrders(http, "cc", true));
        Server.on("/appuat/app_ccipay88/getlisthold", http -> listOrders(http, "cc", false));
        Server.on("/appuat/nobuqris/getlistcair", http -> listOrders(http, "qris", true));
        Server.on("/appuat/nobuqris/getlisthold", http -> listOrders(http, "qris", false));

        Server.on("/ic/wallet-cashless/va.php", Shared::va);
        Server.on("/saldo_awal.php", http -> statement(http, "awal"));
        Server.on("/saldo_akhir.php", http -> statement(http, "akhir"));
        Server.on("/saldo_debit.php", http -> statement(http, "debit"));
        Server.on("/saldo_kredit.php", http -> statement(http, "kredit"));
    }

    // ---- store ----------------------------------------------------------------------------

    static Store storeByNik(String nik) {
        for (Store s : STORES) {
            if (!nik.isEmpty() && s.nik.equals(nik)) {
                return s;
            }
        }
        return null;
    }

    static Store storeById(String id) {
        for (Store s : STORES) {
            if (String.valueOf(s.id).equals(id.trim())) {
                return s;
            }
        }
        return null;
    }

    static Store storeOf(Account a) {
        for (Store s : STORES) {
            if (s.owner == a) {
                return s;
            }
        }
        return null;
    }

    /** POST txtNik: "success" when that identity card already owns a store. */
    static void hasStore(Http http) throws Exception {
        http.text(storeByNik(http.param("txtNik").trim()) != null ? "success" : "failed: no store");
    }

    /** Why the store fields are refused, or null. */
    private static String storeFieldsError(Http http) {
        String ppn = http.param("txtPPN").trim();
        if (!ppn.matches("\\d{1,3}") || Integer.parseInt(ppn) < 10) {
            return "failed: PPN minimal 10";
        }
        String ppn2 = http.param("txtPPN2").trim();
        if (!ppn2.equals("YES") && !ppn2.equals("NO")) {
            return "failed: PPN2 must be YES or NO";
        }
        return null;
    }

    private static void fillStore(Store s, Http http) {
        s.nama = http.param("txtNama").trim();
        s.alamat = http.param("txtAlamat").trim();
        s.ppn = http.param("txtPPN").trim();
        s.ppn2 = http.param("txtPPN2").trim();
        s.bidang = http.param("txtBidangUsaha").trim();
    }

    /** POST txtPublisher (e-mail), txtNik, txtNama, txtAlamat, txtPPN, txtPPN2, txtBidangUsaha. */
    static void insertStore(Http http) throws Exception {
        Account a = State.byEmail(http.param("txtPublisher"));
        String nik = http.param("txtNik").trim();
        if (a == null || nik.isEmpty() || !nik.equals(a.identityCard)) {
            http.text("failed: unknown user");
            return;
        }
        if (storeByNik(nik) != null) {
            http.text("failed: store already exists");
            return;
        }
        String error = storeFieldsError(http);
        if (error != null) {
            http.text(error);
            return;
        }
        Store s = new Store();
        s.id = nextStore++;
        s.owner = a;
        s.nik = nik;
        fillStore(s, http);
        STORES.add(s);
        http.text("success");
    }

    /** POST the insert fields + txtID: only the owner's own store changes. */
    static void updateStore(Http http) throws Exception {
        Store s = storeById(http.param("txtID"));
        Account a = State.byEmail(http.param("txtPublisher"));
        if (s == null || a == null || s.owner != a) {
            http.text("failed: store not found");
            return;
        }
        String error = storeFieldsError(http);
        if (error != null) {
            http.text(error);
            return;
        }
        fillStore(s, http);
        http.text("success");
    }

    /** GET ktp: {result:[{id_cashless_toko, nama_cashless_toko, ...}]}, empty result when none. */
    static void storeData(Http http) throws Exception {
        Store s = storeByNik(http.param("ktp").trim());
        List<Object> rows = new ArrayList<>();
        if (s != null) {
            rows.add(Http.obj("id_cashless_toko", String.valueOf(s.id), "nama_cashless_toko", s.nama,
                    "alamat_cashless_toko", s.alamat, "ppn_cashless_toko", s.ppn, "ppn2_cashless_toko", s.ppn2,
                    "bidangusaha_cashless_toko", s.bidang, "ktp_cashless_toko", s.nik,
                    "email_cashless_toko", s.owner.email));
        }
        http.json(Http.obj("result", rows));
    }

    // ---- categories and products ------------------------------------------------------------

    static Category categoryById(String id) {
        for (Category c : CATEGORIES) {
            if (String.valueOf(c.id).equals(id.trim())) {
                return c;
            }
        }
        return null;
    }

    /** POST txtIdToko, txtNama, txtKeterangan, txtEmail, txtNik. */
    static void insertCategory(Http http) throws Exception {
        Store s = storeById(http.param("txtIdToko"));
        if (s == null || !s.owner.email.equalsIgnoreCase(http.param("txtEmail").trim())) {
            http.text("failed: store not found");
            return;
        }
        if (http.param("txtNama").trim().isEmpty()) {
            http.text("failed: name is empty");
            return;
        }
        Category c = new Category();
        c.id = nextCategory++;
        c.store = s;
        c.nama = http.param("txtNama").trim();
        c.keterangan = http.param("txtKeterangan").trim();
        CATEGORIES.add(c);
        http.text("success");
    }

    /** POST txtID, txtNama, txtKeterangan. */
    static void updateCategory(Http http) throws Exception {
        Category c = categoryById(http.param("txtID"));
        if (c == null || http.param("txtNama").trim().isEmpty()) {
            http.text("failed: category not found");
            return;
        }
        c.nama = http.param("txtNama").trim();
        c.keterangan = http.param("txtKeterangan").trim();
        http.text("success");
    }

    /** id_toko: bare array of the store's categories. */
    static void listCategories(Http http) throws Exception {
        List<Object> rows = new ArrayList<>();
        for (Category c : CATEGORIES) {
            if (String.valueOf(c.store.id).equals(http.param("id_toko").trim())) {
                rows.add(Http.obj("id_produk_kategori", c.id, "nama_produk_kategori", c.nama,
                        "keterangan", c.keterangan, "waktu_buat", c.waktuBuat, "foto", ""));
            }
        }
        http.json(rows);
    }

    /** POST txtIdToko, txtIdKategori, txtNama, txtHarga (whole rupiah), txtEmail, txtNik. */
    static void insertProduct(Http http) throws Exception {
        Store s = storeById(http.param("txtIdToko"));
        Category c = categoryById(http.param("txtIdKategori"));
        if (s == null || !s.owner.email.equalsIgnoreCase(http.param("txtEmail").trim())) {
            http.text("failed: store not found");
            return;
        }
        if (c == null || c.store != s) {
            http.text("failed: category not found");
            return;
        }
        String harga = http.param("txtHarga").trim();
        if (http.param("txtNama").trim().isEmpty() || !harga.matches("\\d{1,9}") || Long.parseLong(harga) <= 0) {
            http.text("failed: name or price not valid");
            return;
        }
        Product p = new Product();
        p.id = nextProduct++;
        p.store = s;
        p.category = c;
        p.nama = http.param("txtNama").trim();
        p.harga = Long.parseLong(harga);
        PRODUCTS.add(p);
        http.text("success");
    }

    /** POST txtIdProdukBarang. */
    static void deleteProduct(Http http) throws Exception {
        String id = http.param("txtIdProdukBarang").trim();
        boolean removed = PRODUCTS.removeIf(p -> String.valueOf(p.id).equals(id));
        http.text(removed ? "success" : "failed: product not found");
    }

    /** GET email: bare array of the seller's products. */
    static void listProducts(Http http) throws Exception {
        Account a = State.byEmail(http.param("email"));
        List<Object> rows = new ArrayList<>();
        for (Product p : PRODUCTS) {
            if (a != null && p.store.owner == a) {
                rows.add(Http.obj("id_produk_barang", String.valueOf(p.id), "foto", "", "nama", p.nama,
                        "harga", String.valueOf(p.harga), "kategori", p.category.nama,
                        "id_produk_kategori", p.category.id));
            }
        }
        http.json(rows);
    }

    // ---- cart ---------------------------------------------------------------------------------

    /** POST txtIdProdukBarang, txtIdupload, txtEmail, txtNik: one unit of the product into the cart. */
    static void addToCart(Http http) throws Exception {
        String id = http.param("txtIdProdukBarang").trim();
        String idupload = http.param("txtIdupload").trim();
        Account seller = State.byEmail(http.param("txtEmail"));
        Product found = null;
        for (Product p : PRODUCTS) {
            if (String.valueOf(p.id).equals(id)) {
                found = p;
            }
        }
        if (found == null || seller == null || found.store.owner != seller || idupload.isEmpty() || idupload.equals("null")) {
            http.text("failed: product not found");
            return;
        }
        Invoices.addLine(idupload, found.id, found.nama, found.harga, "", seller);
        http.text("success");
    }

    /** POST txtIdDaftarBelanja. */
    static void removeFromCart(Http http) throws Exception {
        String id = http.param("txtIdDaftarBelanja").trim();
        boolean ok = id.matches("\\d{1,9}") && Invoices.removeLine(Integer.parseInt(id));
        http.text(ok ? "success" : "failed: line not found");
    }

    /** idupload: bare array of the cart lines. */
    static void listCart(Http http) throws Exception {
        List<Object> rows = new ArrayList<>();
        for (Invoices.Line l : Invoices.cart(http.param("idupload").trim())) {
            rows.add(l.toMap());
        }
        http.json(rows);
    }

    /** idupload: {result:[{subtotal}]}, subtotal null when the cart is empty. */
    static void cartSubtotal(Http http) throws Exception {
        String idupload = http.param("idupload").trim();
        Object subtotal = Invoices.cart(idupload).isEmpty() ? null : String.valueOf(Invoices.cartTotal(idupload));
        http.json(Http.obj("result", List.of(Http.obj("subtotal", subtotal))));
    }

    // ---- invoices -----------------------------------------------------------------------------

    private static long number(String text) {
        String t = text.trim();
        if (t.matches("\\d{1,12}(\\.0+)?")) {
            return Long.parseLong(t.replaceAll("\\..*", ""));
        }
        return -1;
    }

    /**
     * The amount due for a subtotal at the store's PPN: PPN is added on top when ppn2 is "NO", and
     * the whole total is rounded as the checkout does (doubles, "####": half to even).
     */
    static long due(Store s, long subtotal) {
        if (s.ppn2.equals("NO")) {
            double ppn = Long.parseLong(s.ppn);
            return (long) Math.rint(subtotal + (ppn / 100) * subtotal);
        }
        return subtotal;
    }

    /**
     * The invoice inserts. method: CASH (paid at once), C@SHLESS (waits for the buyer's QR
     * payment), LATER (a named buyer pays later), TRANSFER (txtSistemPembayaran BCA/BRI/PERMATA,
     * with the bank bill's unique code and fee), CC and QRIS (the gateway order's fee).
     */
    static void insertInvoice(Http http, String method) throws Exception {
        Account seller = State.byEmail(http.param("txtEmail"));
        String nomor = http.param("txtNomorInvoice").trim();
        String idupload = http.param("txtIdupload").trim();
        Store s = seller == null ? null : storeOf(seller);
        if (s == null || !http.param("txtVaBniPenjual").equals(seller.vanumberbni)
                || !http.param("txtVaPenjual").equals(seller.vanumber)) {
            http.text("failed: seller not found");
            return;
        }
        if (!nomor.matches("\\d{14}C-INV") || Invoices.find(nomor, seller) != null) {
            http.text("failed: invoice number not valid");
            return;
        }
        List<Invoices.Line> cart = Invoices.cart(idupload);
        if (cart.isEmpty()) {
            http.text("failed: cart is empty");
            return;
        }
        if (!http.param("txtPPN").equals(s.ppn) || !http.param("txtPPN2").equals(s.ppn2)) {
            http.text("failed: PPN does not match the store");
            return;
        }
        long subtotal = Invoices.cartTotal(idupload);
        long due = due(s, subtotal);
        long total = number(http.param("txtYangHarusDibayar"));
        long biaya = 0;
        String kodeUnik = "0";
        String batas = "";
        Account buyer = null;
        String sistem = method;
        if (method.equals("TRANSFER")) {
            sistem = http.param("txtSistemPembayaran").trim();
            Bill bill = billOf(nomor, null, seller);
            biaya = number(http.param("txtBiaya"));
            if (!sistem.equals("BCA") && !sistem.equals("BRI") && !sistem.equals("PERMATA") || bill == null
                    || number(http.param("txtSubtotal")) != subtotal || biaya < 0
                    || bill.amount != due + biaya || total != bill.amount + bill.unik
                    || !String.valueOf(bill.unik).equals(http.param("txtKodeUnik").trim())) {
                http.text("failed: transfer totals do not match");
                return;
            }
            kodeUnik = String.valueOf(bill.unik);
            batas = bill.expired;
        } else if (method.equals("CC") || method.equals("QRIS")) {
            Order o = orderOf(nomor, method.equals("CC") ? "cc" : "qris");
            biaya = number(http.param("txtBiaya"));
            if (o == null || o.nominal != due || number(http.param("txtSubtotal")) != o.nominal
                    || biaya != o.biaya || total != o.nominal + o.biaya) {
                http.text("failed: gateway totals do not match");
                return;
            }
        } else {
            if (number(http.param("txtSubtotal")) != subtotal || total != due) {
                http.text("failed: totals do not match");
                return;
            }
            if (method.equals("LATER")) {
                buyer = State.byVa(http.param("txtVaBniPembeli").trim());
                if (buyer == null || buyer == seller) {
                    http.text("failed: buyer not found");
                    return;
                }
            }
        }
        Invoices.Invoice inv = Invoices.create(nomor, idupload, seller);
        inv.buyer = buyer;
        inv.subtotal = method.equals("CC") || method.equals("QRIS") ? due : subtotal;
        inv.ppn = s.ppn;
        inv.ppn2 = s.ppn2;
        inv.biaya = biaya;
        inv.kodeUnik = kodeUnik;
        inv.total = total;
        inv.method = sistem;
        inv.waktuBatas = batas;
        if (method.equals("CASH")) {
            inv.markPaid(null);
        }
        http.text("success");
    }

    /** POST txtInvoice, txtVA (seller vanumberbni), txtTotal: "success" when that invoice is paid. */
    static void invoicePaid(Http http) throws Exception {
        Invoices.Invoice inv = Invoices.find(http.param("txtInvoice").trim(), State.byVa(http.param("txtVA").trim()));
        boolean paid = inv != null && inv.paid
                && String.valueOf(inv.total).equals(http.param("txtTotal").trim());
        http.text(paid ? "success" : "failed: not paid");
    }

    /** email: the seller's unpaid or paid invoices, or the text null when there are none. */
    static void listInvoices(Http http, boolean paid) throws Exception {
        Account seller = State.byEmail(http.param("email"));
        List<Invoices.Invoice> list = seller == null ? List.of() : Invoices.ofSeller(seller, paid);
        if (list.isEmpty()) {
            http.text("null");
        } else {
            http.json(Invoices.rows(list));
        }
    }

    /** An account by phone, either VA number or e-mail. */
    static Account findUser(String key) {
        String k = key.trim();
        if (k.isEmpty() || k.equals("-")) {
            return null;
        }
        Account a = State.byPhone(k);
        if (a == null) {
            a = State.byVa(k);
        }
        if (a == null) {
            a = State.byEmail(k);
        }
        return a;
    }

    /** GET nickname (a buyer's VA): {result:[{telephone_number, name}]}, empty result when unknown. */
    static void findBuyer(Http http) throws Exception {
        Account a = findUser(http.param("nickname"));
        List<Object> rows = new ArrayList<>();
        if (a != null) {
            rows.add(Http.obj("telephone_number", a.phone, "name", a.name, "vanumber", a.vanumber,
                    "vanumberbni", a.vanumberbni));
        }
        http.json(Http.obj("result", rows));
    }

    /** GET nickname (phone or nickname): one row, its fields null when nobody matches. */
    static void findBuyerV2(Http http) throws Exception {
        Account a = findUser(http.param("nickname"));
        http.json(Http.obj("result", List.of(Http.obj("vanumber", a == null ? null : a.vanumber,
                "vanumberbni", a == null ? null : a.vanumberbni, "telephone_number", a == null ? null : a.phone,
                "name", a == null ? null : a.name))));
    }


    // ---- bank transfer bill and card / QRIS gateway -------------------------------------------

    /** The bill of this trx_id on this VA (va null: on any of the seller's bank VAs). */
    static Bill billOf(String trxId, String va, Account seller) {
        for (Bill b : BILLS) {
            boolean onVa = va != null ? b.va.equals(va)
                    : b.va.equals(seller.bca) || b.va.equals(seller.bri) || b.va.equals(seller.permata);
            if (b.trxId.equals(trxId) && onVa) {
                return b;
            }
        }
        return null;
    }

    /** POST trx_amount, virtual_account, trx_id, description: a VA bill with a unique code. */
    static void transferBill(Http http) throws Exception {
        long amount = number(http.param("trx_amount"));
        String va = http.param("virtual_account").trim();
        String trxId = http.param("trx_id").trim();
        if (va.isEmpty() || va.equals("null")) {
            http.json(Http.obj("status", "621", "message", "Virtual account belum terdaftar"));
            return;
        }
        if (billOf(trxId, va, null) != null) {
            http.json(Http.obj("status", "621", "message", "Tagihan " + trxId + " sudah dibuat"));
            return;
        }
        if (amount <= 0 || trxId.isEmpty()) {
            http.json(Http.obj("status", "400", "message", "Jumlah tagihan tidak valid"));
            return;
        }
        Bill b = new Bill();
        b.trxId = trxId;
        b.va = va;
        b.amount = amount;
        b.unik = nextUnik;
        nextUnik = nextUnik >= 999 ? 101 : nextUnik + 1;
        b.expired = LocalDateTime.now().plusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        BILLS.add(b);
        http.json(Http.obj("status", "200", "message", "Tagihan dibuat", "data", Http.obj("KODE", "BANSIU",
                "VI_VANUMBER", va, "TOTALBAYAR", String.valueOf(b.amount + b.unik), "BAYAR", String.valueOf(b.amount),
                "BAYARUNIK", String.valueOf(b.unik), "EXPIREDDATE", b.expired)));
    }

    /** POST id, tipe (vanumberbni): the gateway's customer for this wallet account. */
    static void gatewayCustomer(Http http) throws Exception {
        Account a = State.byVa(http.param("tipe").trim());
        if (a == null) {
            http.json(Http.obj("statuscode", "404", "message", "Customer tidak ditemukan"));
            return;
        }
        http.json(Http.obj("statuscode", "200", "message", "OK",
                "data", Http.obj("ID_CUSTOMER", "CUST" + a.userid, "CUSTNAME", a.name)));
    }

    static Order orderOf(String trxId, String kind) {
        for (int i = ORDERS.size() - 1; i >= 0; i--) {
            Order o = ORDERS.get(i);
            if (o.trxId.equals(trxId) && o.kind.equals(kind)) {
                return o;
            }
        }
        return null;
    }

    /** The gateway fee: 3% for a card, 0.7% for QRIS, rounded up to whole rupiah. */
    static long fee(String kind, long nominal) {
        return kind.equals("cc") ? (nominal * 3 + 99) / 100 : (nominal * 7 + 999) / 1000;
    }

    /** POST id, user_id, ..., trx_id, token, nominal: a payment order with its fee. */
    static void registerOrder(Http http, String kind) throws Exception {
        long nominal = number(http.param("nominal"));
        Account a = State.byVa(http.param("va_akun").trim());
        if (a == null || !a.userid.equals(http.param("user_id").trim())) {
            http.json(Http.obj("statuscode", "404", "message", "Customer tidak ditemukan"));
            return;
        }
        if (nominal <= 0 || http.param("trx_id").trim().isEmpty()) {
            http.json(Http.obj("statuscode", "400", "message", "Nominal tidak valid"));
            return;
        }
        Order o = new Order();
        o.id = (kind.equals("cc") ? "CC" : "QR") + nextOrder++;
        o.kind = kind;
        o.trxId = http.param("trx_id").trim();
        o.userid = a.userid;
        o.nominal = nominal;
        o.biaya = fee(kind, nominal);
        ORDERS.add(o);
        http.json(Http.obj("statuscode", "200", "message", "OK", "data", Http.obj("id", o.id,
                "nominal", String.valueOf(o.nominal), "biaya_user", String.valueOf(o.biaya),
                "total_bayar", String.valueOf(o.nominal + o.biaya))));
    }

    static Order orderById(String id) {
        for (Order o : ORDERS) {
            if (o.id.equals(id.trim())) {
                return o;
            }
        }
        return null;
    }

    /** POST id, tipe (order id): the link of the order's payment page. */
    static void orderPage(Http http) throws Exception {
        Order o = orderById(http.param("tipe"));
        if (o == null) {
            http.json(Http.obj("statuscode", "404", "message", "Order tidak ditemukan"));
            return;
        }
        http.json(Http.obj("statuscode", "200", "message", "OK",
                "data", Http.obj("link", "https://backend.example/appuat/app/bayar?id=" + o.id)));
    }

    /** GET id: the gateway's plain page for an order; this stand-in always shows it unpaid. */
    static void paymentPage(Http http) throws Exception {
        Order o = orderById(http.param("id"));
        String body = o == null ? "<html><body><p>Order tidak ditemukan</p></body></html>"
                : "<html><body><h3>" + (o.kind.equals("cc") ? "Kartu Kredit" : "QRIS") + "</h3>"
                + "<p>Invoice " + o.trxId + "</p><p>Total Rp." + (o.nominal + o.biaya) + "</p>"
                + "<p>Status: BELUM DIBAYAR</p></body></html>";
        http.send(200, "text/html; charset=UTF-8", body);
    }

    /** POST id, tipe (userid): the user's settled (cair) or held orders of one kind. */
    static void listOrders(Http http, String kind, boolean settled) throws Exception {
        List<Object> rows = new ArrayList<>();
        for (int i = ORDERS.size() - 1; i >= 0; i--) {
            Order o = ORDERS.get(i);
            if (o.kind.equals(kind) && o.settled == settled && o.userid.equals(http.param("tipe").trim())) {
                rows.add(Http.obj("trx_id", o.trxId, "nominal", String.valueOf(o.nominal),
                        "biaya_user", String.valueOf(o.biaya), "total_bayar", String.valueOf(o.nominal + o.biaya),
                        "bayarwaktu", o.waktu));
            }
        }
        if (rows.isEmpty()) {
            http.json(Http.obj("statuscode", "404", "message", "Data tidak ditemukan"));
        } else {
            http.json(Http.obj("statuscode", "200", "message", "OK", "data", rows));
        }
    }

    // ---- e-statement --------------------------------------------------------------------------

    /** GET vanumber (vanumberbni), cdc, idbulan, tahun: {result:[{TOTAL}]} from the ledger. */
    static void statement(Http http, String what) throws Exception {
        Account a = State.byVa(http.param("vanumber").trim());
        String bulan = http.param("idbulan").trim();
        String tahun = http.param("tahun").trim();
        if (a == null || !bulan.matches("\\d{1,2}") || !tahun.matches("\\d{4}")
                || Integer.parseInt(bulan) < 1 || Integer.parseInt(bulan) > 12) {
            http.json(Http.obj("result", List.of()));
            return;
        }
        YearMonth month = YearMonth.of(Integer.parseInt(tahun), Integer.parseInt(bulan));
        LocalDate first = month.atDay(1);
        LocalDate after = month.plusMonths(1).atDay(1);
        long debit = 0;
        long kredit = 0;
        long laterIn = 0;
        long laterOut = 0;
        for (Ledger.Tx t : Ledger.of(a, null)) {
            if (t.from == a && t.to == a) {
                continue;
            }
            LocalDate d = t.time.toLocalDate();
            boolean out = t.from == a;
            if (!d.isBefore(after)) {
                if (out) {
                    laterOut += t.amount;
                } else {
                    laterIn += t.amount;
                }
            } else if (!d.isBefore(first)) {
                if (out) {
                    debit += t.amount;
                } else {
                    kredit += t.amount;
                }
            }
        }
        long akhir = a.balance - laterIn + laterOut;
        long awal = akhir - kredit + debit;
        Map<String, Object> row;
        switch (what) {
            case "awal": row = Http.obj("TOTAL", String.valueOf(awal)); break;
            case "akhir": row = Http.obj("TOTAL", String.valueOf(akhir)); break;
            case "debit": row = Http.obj("TOTAL", String.valueOf(debit)); break;
            default: row = Http.obj("TOTAL", String.valueOf(kredit)); break;
        }
        http.json(Http.obj("result", List.of(row)));
    }
}
