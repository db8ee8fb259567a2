// Part of the stand-in server for the app's back ends (a test/dev replacement): buying airtime, data packages and electricity (provider API v1).
package stub;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The PPOB provider (signed /api/v1/* calls: catalogue, prepaid purchases and their status,
 * postpaid PLN bills), the app's own PPOB log (/ppob/*.php), and the look-ups the buy screens make
 * (va.php, cek_user_pin.php). Catalogue, meters and bills come from BuyApi.txt beside seed.txt.
 */
final class BuyApi {
    /** One catalogue item of a product list such as "pulsa-xl" or "token-pln". */
    static final class Product {
        final String list;
        final String sku;
        final String name;
        final String description;
        final long price;
        final boolean available;

        Product(String list, String sku, String name, String description, long price, boolean available) {
            this.list = list;
            this.sku = sku;
            this.name = name;
            this.description = description;
            this.price = price;
            this.available = available;
        }
    }

    /** A prepaid electricity meter. */
    static final class Meter {
        final String number;
        final String name;
        final String tarif;
        final String daya;
        final double perKwh;

        Meter(String number, String name, String tarif, String daya, double perKwh) {
            this.number = number;
            this.name = name;
            this.tarif = tarif;
            this.daya = daya;
            this.perKwh = perKwh;
        }
    }

    /** An outstanding postpaid electricity bill; paid once settled. */
    static final class Bill {
        final String customer;
        final String name;
        final String tarif;
        final String daya;
        final String periode;
        final long value;
        final long admin;
        final long denda;
        boolean paid;

        Bill(String customer, String name, String tarif, String daya, String periode, long value, long admin, long denda) {
            this.customer = customer;
            this.name = name;
            this.tarif = tarif;
            this.daya = daya;
            this.periode = periode;
            this.value = value;
            this.admin = admin;
            this.denda = denda;
        }

        long total() {
            return value + admin + denda;
        }
    }

    /** A provider transaction: a prepaid purchase, or a postpaid bill from its inquiry on. */
    static final class Txn {
        final String ref;
        final String sku;
        final String customer;
        final String va;
        final long price;
        final Product product;   // prepaid only
        final Bill bill;         // postpaid only
        String status;
        String serial = "";

        Txn(String ref, String sku, String customer, String va, long price, Product product, Bill bill, String status) {
            this.ref = ref;
            this.sku = sku;
            this.customer = customer;
            this.va = va;
            this.price = price;
            this.product = product;
            this.bill = bill;
            this.status = status;
        }
    }

    /** A row of the app's PPOB log (one table each for airtime, packages and electricity). */
    static final class LogRow {
        final String id;
        final String ref;
        final String sku;
        final String customer;
        final String price;
        final String va;
        final String tanggal;
        final String waktuBuat;
        String status;
        String serial;
        String waktuEdit;

        LogRow(String id, String ref, String sku, String customer, String price, String va, String status,
               String serial, String tanggal) {
            this.id = id;
            this.ref = ref;
            this.sku = sku;
            this.customer = customer;
            this.price = price;
            this.va = va;
            this.status = status;
            this.serial = serial;
            this.tanggal = tanggal;
            this.waktuBuat = now();
            this.waktuEdit = waktuBuat;
        }
    }

    private static final String OK = "200100";
    /** The secrets the provider issued; a request is signed with one of them. */
    private static final List<String> SECRETS = List.of("YOUR_SECRET_KEY", "YOUR_CLIENT_SECRET", "YOUR_CLIENT_ID",
            "YOUR_SIGNATURE_KEY", "CLIENT_SECRET_PLACEHOLDER", "YOUR_API_SECRET", "YOUR_API_KEY", "YOUR_HASHING_KEY",
            "YOUR_KEY_ID");
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final List<Product> PRODUCTS = new ArrayList<>();
    private static final Map<String, Meter> METERS = new LinkedHashMap<>();
    private static final Map<String, Bill> BILLS = new LinkedHashMap<>();
    private static final Map<String, Txn> PREPAID = new LinkedHashMap<>();   // by reference_id
    private static final Map<String, Txn> POSTPAID = new LinkedHashMap<>();  // by reference_id
    private static final Map<String, List<LogRow>> LOGS = new LinkedHashMap<>(); // table -> rows
    private static int nextLogId = 1;

    private BuyApi() {
    }

    static void register() {
        load();
        for (Product p : PRODUCTS) {
            Server.on("/api/v1/products/" + p.list, http -> products(http, p.list));
            Server.on("/api/v1/images/" + p.sku + ".png", BuyApi::image);
        }
        Server.on("/api/v1/transactions/prepaid", BuyApi::prepaid);
        Server.on("/api/v1/transactions/postpaid/inquiry", BuyApi::postpaidInquiry);
        Server.on("/api/v1/transactions/postpaid", BuyApi::postpaid);

        Server.on("/ppob/get_key.php", BuyApi::keys);
        Server.on("/ppob/lihat_date.php", BuyApi::date);
        logTable("pulsa", "id_log_pulsa", "/ppob/insert_log_pulsa.php", "/ppob/get_log_pulsa.php",
                "/ppob/get_log_pulsa_rentang.php", "/ppob/update_status_pulsa.php");
        logTable("paket", "id_paket_ppob", "/ppob/insert_log_paket.php", "/ppob/get_log_paket.php",
                "/ppob/get_log_paket_rentang.php", "/ppob/update_status_paket.php");
        logTable("listrik", "id_token_ppob", "/ppob/insert_log_listrik_token.php", "/ppob/get_log_listrik.php",
                "/ppob/get_log_listrik_rentang.php", "/ppob/update_status_listrik.php");

        Server.on("/ic/cashless/va.php", Shared::va);
        Server.on("/ic/saebo-cashless/va.php", Shared::va);
        Server.on("/ic/smartvillage-android/smartdesa/cek_user_pin.php", BuyApi::checkPin);
    }

    /** Reads BuyApi.txt from the directory of the seed file (the --seed argument), else stubs/server. */
    private static void load() {
        String file = "BuyApi.txt";
        for (String line : State.data(file)) {
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "product":
                    PRODUCTS.add(new Product(f[1], f[2], f[3], f[4], Long.parseLong(f[5]), Boolean.parseBoolean(f[6])));
                    break;
                case "meter":
                    METERS.put(f[1], new Meter(f[1], f[2], f[3], f[4], Double.parseDouble(f[5])));
                    break;
                case "bill":
                    BILLS.put(f[1], new Bill(f[1], f[2], f[3], f[4], f[5], Long.parseLong(f[6]),
                            Long.parseLong(f[7]), Long.parseLong(f[8])));
                    break;
                default:
                    throw new IllegalArgumentException("unknown line in " + file + ": " + line);
            }
        }
    }

    // ---- provider API v1 ----

    /**
     * Checks X-CLIENT-KEY, X-TIMESTAMP and X-SIGNATURE = hex SHA-256 of
     * "METHOD:https://HOST/PATH:SECRET:TIMESTAMP", all 64 hex digits; answers 401 if not.
     */
    private static boolean signed(Http http) throws Exception {
        String key = http.header("X-CLIENT-KEY");
        String ts = http.header("X-TIMESTAMP");
        String sig = http.header("X-SIGNATURE").trim().toLowerCase(Locale.ROOT);
        String host = http.header("Host").replaceFirst(":443$", "");
        String url = "https://" + host + http.path();
        if (!key.isEmpty() && !ts.isEmpty() && !sig.isEmpty()) {
            for (String secret : SECRETS) {
                if (sha256(http.method() + ":" + url + ":" + secret + ":" + ts).equals(sig)) {
                    return true;
                }
            }
        }
        http.json(401, Http.obj("code", "401100", "message", "Invalid signature"));
        return false;
    }

    private static String sha256(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, d));
    }

    private static void fail(Http http, String code, String message) throws Exception {
        http.json(Http.obj("code", code, "message", message));
    }

    /** GET (signed): {code, message, data:[{sku_code, name, description, image, image_alt, available, price}]}. */
    static void products(Http http, String list) throws Exception {
        if (!signed(http)) {
            return;
        }
        List<Object> data = new ArrayList<>();
        for (Product p : PRODUCTS) {
            if (p.list.equals(list)) {
                data.add(Http.obj(
                        "sku_code", p.sku,
                        "name", p.name,
                        "description", p.description,
                        "image", "https://" + http.header("Host") + "/api/v1/images/" + p.sku + ".png",
                        "image_alt", p.name,
                        "available", String.valueOf(p.available),
                        "price", String.valueOf(p.price)));
            }
        }
        http.json(Http.obj("code", OK, "message", "Success", "data", data));
    }

    /** GET: a product's picture (a one-pixel bitmap; every byte is ASCII so it survives Http.send). */
    static void image(Http http) throws Exception {
        char[] bmp = {'B', 'M', 58, 0, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0, 40, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 24, 0,
                0, 0, 0, 0, 4, 0, 0, 0, 19, 11, 0, 0, 19, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 87, 127, 0};
        http.send(200, "image/bmp", new String(bmp));
    }

    private static Product product(String sku) {
        for (Product p : PRODUCTS) {
            if (p.sku.equals(sku)) {
                return p;
            }
        }
        return null;
    }

    /**
     * POST (signed) reference_id, sku_code, customer_number, virtual_account: charges the account of
     * that VA the catalogue price and records the purchase as PENDING (fulfilled at the first status
     * inquiry). A meter number must be known for electricity tokens.
     */
    static void prepaid(Http http) throws Exception {
        if (!signed(http)) {
            return;
        }
        String ref = http.param("reference_id").trim();
        String customer = http.param("customer_number").trim();
        String va = http.param("virtual_account").trim();
        Product p = product(http.param("sku_code"));
        Account a = State.byVa(va);
        if (ref.isEmpty() || PREPAID.containsKey(ref) || POSTPAID.containsKey(ref)) {
            fail(http, "400101", "reference_id kosong atau sudah dipakai");
            return;
        }
        if (p == null) {
            fail(http, "404101", "Produk tidak ditemukan");
            return;
        }
        if (!p.available) {
            fail(http, "400102", "Produk sedang tidak tersedia");
            return;
        }
        if (a == null) {
            fail(http, "404102", "Virtual account tidak ditemukan");
            return;
        }
        if (p.list.equals("token-pln") ? !METERS.containsKey(customer) : !customer.matches("0\\d{9,12}")) {
            fail(http, "404103", "Nomor pelanggan tidak ditemukan");
            return;
        }
        String refused = Ledger.move(a, null, p.price, "ppob", p.name + " " + customer);
        if (refused != null) {
            fail(http, "400103", refused);
            return;
        }
        Txn t = new Txn(ref, p.sku, customer, va, p.price, p, null, "PENDING");
        PREPAID.put(ref, t);
        Server.on("/api/v1/transactions/prepaid/" + ref + "/inquiry", http2 -> prepaidInquiry(http2, ref));
        http.json(Http.obj("code", OK, "message", "Success", "data", txnData(t)));
    }

    private static Map<String, Object> txnData(Txn t) {
        return Http.obj(
                "reference_id", t.ref,
                "sku_code", t.sku,
                "customer_number", t.customer,
                "virtual_account", t.va,
                "serial_number", t.serial,
                "price", String.valueOf(t.price),
                "status", t.status);
    }

    /**
     * GET (signed) /api/v1/transactions/prepaid/{reference_id}/inquiry: the purchase's status; a
     * PENDING one is fulfilled now: SUCCESS with a serial number (for electricity
     * "TOKEN/NAME/TARIF/DAYA/KWH").
     */
    static void prepaidInquiry(Http http, String ref) throws Exception {
        if (!signed(http)) {
            return;
        }
        Txn t = PREPAID.get(ref);
        if (t.status.equals("PENDING")) {
            if (t.product.list.equals("token-pln")) {
                Meter m = METERS.get(t.customer);
                StringBuilder token = new StringBuilder();
                for (int i = 0; i < 5; i++) {
                    token.append(i == 0 ? "" : "-").append(String.format("%04d", RANDOM.nextInt(10000)));
                }
                double kwh = (t.price - 1500) / m.perKwh;
                t.serial = token + "/" + m.name + "/" + m.tarif + "/" + m.daya + "/"
                        + String.format(Locale.ROOT, "%.1f", kwh);
            } else {
                t.serial = String.format("%010d%06d", Math.abs(RANDOM.nextLong() % 10000000000L), RANDOM.nextInt(1000000));
            }
            t.status = "SUCCESS";
        }
        http.json(Http.obj("code", OK, "message", "Success", "data", txnData(t)));
    }

    /**
     * POST (signed) reference_id, sku_code=PLN, customer_number, virtual_account: the customer's
     * outstanding bill, remembered under reference_id for the payment.
     */
    static void postpaidInquiry(Http http) throws Exception {
        if (!signed(http)) {
            return;
        }
        String ref = http.param("reference_id").trim();
        String customer = http.param("customer_number").trim();
        Bill b = BILLS.get(customer);
        if (!http.param("sku_code").equals("PLN") || b == null || b.paid) {
            fail(http, "404201", "Tagihan tidak ditemukan");
            return;
        }
        if (ref.isEmpty() || PREPAID.containsKey(ref)) {
            fail(http, "400101", "reference_id kosong atau sudah dipakai");
            return;
        }
        if (State.byVa(http.param("virtual_account").trim()) == null) {
            fail(http, "404102", "Virtual account tidak ditemukan");
            return;
        }
        Txn t = new Txn(ref, "PLN", customer, http.param("virtual_account").trim(), b.total(), null, b, "INQUIRY");
        POSTPAID.put(ref, t);
        http.json(Http.obj("code", OK, "message", "Success", "data", Http.obj(
                "reference_id", ref,
                "sku_code", "PLN",
                "customer_name", b.name,
                "customer_number", b.customer,
                "price", String.valueOf(b.total()),
                "description", Http.obj(
                        "tarif", b.tarif,
                        "daya", b.daya,
                        "lembar_tagihan", "1",
                        "detail", List.of(Http.obj(
                                "periode", b.periode,
                                "nilai_tagihan", String.valueOf(b.value),
                                "admin", String.valueOf(b.admin),
                                "denda", String.valueOf(b.denda)))))));
    }

    /** POST (signed) reference_id of an inquiry: pays that bill from the inquiring VA's account. */
    static void postpaid(Http http) throws Exception {
        if (!signed(http)) {
            return;
        }
        Txn t = POSTPAID.get(http.param("reference_id").trim());
        if (t == null) {
            fail(http, "404202", "Inquiry tidak ditemukan");
            return;
        }
        if (t.bill.paid) {
            fail(http, "400201", "Tagihan sudah dibayar");
            return;
        }
        Account a = State.byVa(t.va);
        String refused = a == null ? "Virtual account tidak ditemukan"
                : Ledger.move(a, null, t.price, "ppob", "Tagihan listrik " + t.customer + " " + t.bill.periode);
        if (refused != null) {
            fail(http, "400103", refused);
            return;
        }
        t.bill.paid = true;
        t.status = "SUCCESS";
        t.serial = String.format("%016d", Math.abs(RANDOM.nextLong() % 10000000000000000L));
        http.json(Http.obj("code", OK, "message", "Success", "data", txnData(t)));
    }

    // ---- the app's PPOB backend ----

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** GET: the provider keys as the backend keeps them. */
    static void keys(Http http) throws Exception {
        http.json(List.of(Http.obj("id_key_ppob", "1", "client_key", "YOUR_CLIENT_KEY", "secret_key", "YOUR_SECRET_KEY",
                "waktu_buat", "2026-01-01 00:00:00", "waktu_edit", "2026-01-01 00:00:00")));
    }

    private static final String[] BULAN = {"Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli",
            "Agustus", "September", "Oktober", "November", "Desember"};
    private static final String[] HARI = {"Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu", "Minggu"};

    /** POST mobile: the server's today in the forms the app keeps. */
    static void date(Http http) throws Exception {
        LocalDate d = LocalDate.now();
        String bulan = BULAN[d.getMonthValue() - 1];
        http.json(Http.obj("result", List.of(Http.obj(
                "tanggal", d.toString(),
                "tanggal_indo", String.format("%02d-%02d-%d", d.getDayOfMonth(), d.getMonthValue(), d.getYear()),
                "tanggal_indo2", String.format("%02d %s %d", d.getDayOfMonth(), bulan, d.getYear()),
                "tanggal_indo3", HARI[d.getDayOfWeek().getValue() - 1] + ", "
                        + String.format("%02d %s %d", d.getDayOfMonth(), bulan, d.getYear()),
                "tgl", d.toString(),
                "periode", bulan + " " + d.getYear()))));
    }

    /** The insert, day list, range list and status update of one log table. */
    private static void logTable(String table, String idKey, String insert, String day, String range, String update) {
        LOGS.put(table, new ArrayList<>());
        Server.on(insert, http -> insertLog(http, table));
        Server.on(day, http -> listLog(http, table, idKey, http.param("tanggal_buat"), http.param("tanggal_buat")));
        Server.on(range, http -> listLog(http, table, idKey, http.param("tanggal_dari"), http.param("tanggal_sampai")));
        Server.on(update, http -> updateLog(http, table, "txt" + idKey));
    }

    /** POST txtreferensi_id, txtsku_code, txtcustomer_number, txtprice, txtva_number, txtstatus, txtserial_number, txttanggalbuat. */
    static void insertLog(Http http, String table) throws Exception {
        String ref = http.param("txtreferensi_id").trim();
        String va = http.param("txtva_number").trim();
        String price = http.param("txtprice").trim();
        if (ref.isEmpty() || va.isEmpty() || !price.matches("\\d+(\\.\\d+)?")) {
            http.text("failed: referensi, va_number dan price wajib diisi");
            return;
        }
        String tanggal = http.param("txttanggalbuat").trim();
        tanggal = tanggal.matches("\\d{4}-\\d{2}-\\d{2}.*") ? tanggal.substring(0, 10) : LocalDate.now().toString();
        LOGS.get(table).add(new LogRow(String.valueOf(nextLogId++), ref, http.param("txtsku_code").trim(),
                http.param("txtcustomer_number").trim(), price, va, http.param("txtstatus").trim(),
                http.param("txtserial_number").trim(), tanggal));
        http.text("success");
    }

    /** GET va_number and a date range (yyyy-MM-dd, both ends included): bare array, newest first. */
    static void listLog(Http http, String table, String idKey, String from, String to) throws Exception {
        String va = http.param("va_number");
        List<Object> rows = new ArrayList<>();
        List<LogRow> all = LOGS.get(table);
        for (int i = all.size() - 1; i >= 0; i--) {
            LogRow r = all.get(i);
            if (r.va.equals(va) && r.tanggal.compareTo(from) >= 0 && r.tanggal.compareTo(to) <= 0) {
                rows.add(Http.obj(
                        idKey, r.id,
                        "reference_id", r.ref,
                        "sku_code", r.sku,
                        "customer_number", r.customer,
                        "price", r.price,
                        "va_number", r.va,
                        "status", r.status,
                        "serial_number", r.serial,
                        "tanggal_buat", r.tanggal,
                        "waktu_buat", r.waktuBuat,
                        "waktu_edit", r.waktuEdit));
            }
        }
        http.json(rows);
    }

    /** POST txtid_*, txtstatus, txtserial_number: updates that row. */
    static void updateLog(Http http, String table, String idParam) throws Exception {
        for (LogRow r : LOGS.get(table)) {
            if (r.id.equals(http.param(idParam))) {
                r.status = http.param("txtstatus").trim();
                r.serial = http.param("txtserial_number").trim();
                r.waktuEdit = now();
                http.text("success");
                return;
            }
        }
        http.text("failed: data tidak ditemukan");
    }

    // ---- look-ups of the buy screens ----


    /** POST txtPin, txtUser (e-mail): "success" when the PIN is that account's. */
    static void checkPin(Http http) throws Exception {
        Account a = State.byEmail(http.param("txtUser"));
        if (a != null && !a.pin.isEmpty() && a.pin.equals(http.param("txtPin"))) {
            http.text("success");
        } else {
            http.text("failed");
        }
    }
}
