// Part of the stand-in server for the app's back ends (a test/dev replacement): the older purchase screens, Indosat packages and health insurance.
package stub;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The legacy PPOB switch (/ppob/paymentpoint/*, /ppob/pulsa/*, /ppob/belippob): electricity tokens
 * and bills, airtime and data packages, each an inquiry that fixes the price and a payment that
 * debits the wallet; the app's logs and histories of those purchases; the very old data purchase
 * on the VA host (/RegisterVAphp/*); the services menu (packages, insurance plans, orders, the
 * service fee). Meters, bills, prices, limits, agents and the merchant come from OldBuyApi.txt
 * beside seed.txt. Payments count as kind "c2c", the kind /saldolimit_c_to_c.php sums for the
 * screens' daily-limit check.
 */
final class OldBuyApi {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter WHEN = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final String OK = "102";

    /** A line of OldBuyApi.txt, split on '|'. */
    private static final List<String[]> DATA = new ArrayList<>();

    /** An electricity bill; paid once settled. */
    static final class Bill {
        final String[] f; // bill|id|name|tariff|period|months|amount|stand meter
        boolean paid;

        Bill(String[] f) {
            this.f = f;
        }
    }

    /** A purchase from its inquiry on: the price is fixed at inquiry, money moves at payment. */
    static final class Txn {
        final String noinv;
        final String token = UUID.randomUUID().toString();
        final String kind;       // "token", "bill", "pulsa", "data"
        final Account payer;
        final String code;
        final String target;     // meter, customer id or phone
        final String[] item;     // the data line bought
        final long price;
        final long admin;
        final Map<String, Object> receipt = new LinkedHashMap<>();
        boolean paid;

        Txn(String kind, Account payer, String code, String target, String[] item, long price, long admin) {
            this.noinv = "INV" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                    + String.format("%04d", RANDOM.nextInt(10000));
            this.kind = kind;
            this.payer = payer;
            this.code = code;
            this.target = target;
            this.item = item;
            this.price = price;
            this.admin = admin;
        }

        long total() {
            return price + admin;
        }
    }

    private static final Map<String, Bill> BILLS = new HashMap<>();
    private static final Map<String, Txn> TXNS = new LinkedHashMap<>();             // noinv -> purchase
    private static final Map<String, List<Map<String, Object>>> LOGS = new HashMap<>(); // table -> rows
    private static final List<Map<String, String>> OLD_BUYS = new ArrayList<>();     // /RegisterVAphp logs
    private static final List<Map<String, Object>> ORDERS = new ArrayList<>();       // services orders
    private static final Set<String> FEE_TOKENS = new HashSet<>();

    private OldBuyApi() {
    }

    static void register() {
        // The data must be loaded first: the agent and merchant accounts and the picture routes
        // below are all read from it.
        load();
        for (String[] f : lines("agent")) {
            // An agent line gives its phone in column 1, and a merchant line gives its BNI VA
            // there; an account whose e-mail already exists is left as it is.
            account(f[3], f[2], f[1], "");
        }
        for (String[] f : lines("merchant")) {
            account(f[3], f[2], "", f[1]);
        }

        Server.on("/ppob/paymentpoint/inquiry", OldBuyApi::plnInquiry);
        Server.on("/ppob/paymentpoint/dopayment", OldBuyApi::pay);
        Server.on("/ppob/paymentpoint/cektrx", OldBuyApi::status);
        Server.on("/ppob/belippob", OldBuyApi::plnBuyOld);
        Server.on("/ppob/pulsa/hargapulsa", http -> prices(http, "pulsa"));
        Server.on("/ppob/pulsa/hargadata", http -> prices(http, "data"));
        Server.on("/ppob/pulsa/inquiry", OldBuyApi::phoneInquiry);
        Server.on("/ppob/pulsa/dopayment", OldBuyApi::pay);
        Server.on("/ppob/pulsa/cektrx", OldBuyApi::status);

        Server.on("/ic/cashless/log_cashless_to_beli_pln_token.php", http -> log(http, "token"));
        Server.on("/ic/cashless/log_cashless_to_beli_pln_tagihan.php", http -> log(http, "bill"));
        Server.on("/ic/cashless/log_cashless_to_beli_pulsa.php", http -> log(http, "pulsa"));
        Server.on("/ic/app-cashless/log_cashless_to_beli_paket_data.php", http -> log(http, "data"));
        Server.on("/ic/smartvillage-android/smartdesa/insert_log_beli_listrik_pln.php", OldBuyApi::logOld);
        Server.on("/ic/smartvillage-android/smartdesa/list_beli_listrik_pln.php", OldBuyApi::plnHistory);
        Server.on("/ic/paygate-cashless/list_beli_listrik_pln_tagihan.php", http -> history(http, "bill"));
        Server.on("/ic/vendor-cashless/list_beli_pulsa.php", http -> history(http, "pulsa"));
        Server.on("/ic/app-cashless/list_beli_paket_data.php", http -> history(http, "data"));

        Server.on("/ic/mobile-android/app/va.php", Shared::va);
        Server.on("/ic/cashless/va_gfa.php", Shared::va);
        Server.on("/ic/pay-cashless/va_gfa.php", Shared::va);
        Server.on("/ic/cashless/batas_limit_cashless.php", OldBuyApi::limit);
        Server.on("/ic/app-cashless/batas_limit_cashless.php", OldBuyApi::limit);
        Server.on("/ic/cashless/batas_limit_cifa.php", OldBuyApi::limit);
        Server.on("/ic/pay-cashless/batas_limit_cifa.php", OldBuyApi::limit);
        Server.on("/ic/smartvillage-android/smartdesa/lihat_kode_agen.php", OldBuyApi::agent);
        Server.on("/ic/balipay-android/lihat_kode_agen.php", OldBuyApi::agent);

        Server.on("/RegisterVAphp/insert_log_buy.php", OldBuyApi::oldBuyLog);
        Server.on("/RegisterVAphp/update_saldo.php", OldBuyApi::oldBuyDebit);
        Server.on("/ic/mobile-android/app/insert_isiulanginternet.php", OldBuyApi::oldBuyDone);

        Server.on("/ic/balipay-android/admin_list_indosat.php", OldBuyApi::packages);
        Server.on("/ic/balipay-android/list_asuransi.php", OldBuyApi::plans);
        Server.on("/ic/balipay-android/insert_services_pesan.php", OldBuyApi::order);
        Server.on("/ic/balipay-android/update_services_pesan.php", OldBuyApi::orderPaid);
        Server.on("/STBC/api/AdminFee", OldBuyApi::serviceFee);
        for (String[] f : DATA) {
            String picture = f[f.length - 1];
            if ((f[0].equals("package") || f[0].equals("plan")) && picture.matches("https?://[^/]+/.+")) {
                // Only the path of a picture URL is routed, so the picture is fetched from this
                // server whatever host the data names.
                Server.on(picture.replaceFirst("https?://[^/]+", ""), OldBuyApi::picture);
            }
        }
    }

    // ---- data ----

    /** Reads OldBuyApi.txt from the directory of the seed file (the --seed argument), else stubs/server. */
    private static void load() {
        for (String line : State.data("OldBuyApi.txt")) {
            DATA.add(line.split("\\|", -1));
        }
        for (String[] f : lines("bill")) {
            BILLS.put(f[1], new Bill(f));
        }
    }

    private static List<String[]> lines(String type) {
        List<String[]> out = new ArrayList<>();
        for (String[] f : DATA) {
            if (f[0].equals(type)) {
                out.add(f);
            }
        }
        return out;
    }

    private static String[] line(String type, int column, String value) {
        for (String[] f : lines(type)) {
            if (f.length > column && f[column].equals(value.trim())) {
                return f;
            }
        }
        return null;
    }

    private static long fee(String what) {
        String[] f = line("fee", 1, what);
        return f == null ? -1 : Long.parseLong(f[2]);
    }

    /** Makes a stand-in account (agent or merchant) unless one with that e-mail is there. */
    private static void account(String email, String name, String phone, String vabni) {
        if (State.byEmail(email) != null) {
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("email", email);
        fields.put("password", UUID.randomUUID().toString());
        fields.put("name", name);
        fields.put("phone", phone);
        fields.put("vanumberbni", vabni);
        fields.put("agen1", "");
        fields.put("agen2", "");
        State.putAccount(fields);
    }

    private static String now() {
        return LocalDateTime.now().format(WHEN);
    }

    private static long number(String text) {
        try {
            double d = Double.parseDouble(text.trim());
            // Whole numbers only: "1500.0" gives 1500, while "1500.5" or "abc" gives -1.
            return d == Math.floor(d) ? (long) d : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void answer(Http http, String status, String message, Object data) throws Exception {
        Map<String, Object> m = Http.obj("status", status, "message", message);
        if (data != null) {
            m.put("data", data);
        }
        http.json(m);
    }

    // ---- the PPOB switch ----

    /** POST nohp, kodebarang (PLNS20.. or PLN), notujuan, viva, app: prices a token or a bill. */
    static void plnInquiry(Http http) throws Exception {
        Account payer = State.byVa(http.param("viva"));
        if (payer == null) {
            answer(http, "404", "Rekening tidak ditemukan", null);
            return;
        }
        String code = http.param("kodebarang");
        String target = http.param("notujuan").trim();
        long admin = fee("PLN");
        Txn t;
        Map<String, Object> data;
        if (code.equals("PLN")) {
            Bill bill = BILLS.get(target);
            if (bill == null) {
                answer(http, "404", "ID Pelanggan tidak ditemukan", null);
                return;
            }
            if (bill.paid) {
                answer(http, "400", "Tagihan periode ini sudah lunas", null);
                return;
            }
            t = new Txn("bill", payer, code, target, bill.f, Long.parseLong(bill.f[6]), admin);
            data = Http.obj("ppob_produk", "TAGIHAN LISTRIK", "ppob_kodeproduk", code,
                    "ppob_namapelanggan", bill.f[2], "ppob_nomorpelanggan", target, "ppob_tarifdaya", bill.f[3],
                    "ppob_bulantagihan", bill.f[4], "ppob_jumlahtunggakan", bill.f[5], "ppob_standmeter", bill.f[7],
                    "ppob_voucher", "", "ppob_totaltagihan", String.valueOf(t.price));
        } else {
            String[] token = line("token", 1, code);
            String[] meter = line("meter", 1, target);
            if (token == null) {
                answer(http, "404", "Produk tidak ditemukan", null);
                return;
            }
            if (meter == null) {
                answer(http, "404", "Nomor Meter tidak ditemukan", null);
                return;
            }
            t = new Txn("token", payer, code, target, meter, Long.parseLong(token[2]), admin);
            data = Http.obj("ppob_produk", "TOKEN LISTRIK", "ppob_kodeproduk", code,
                    "ppob_namapelanggan", meter[2], "ppob_nomorpelanggan", target, "ppob_tarifdaya", meter[3],
                    "ppob_voucher", String.valueOf(t.price), "ppob_totaltagihan", String.valueOf(t.price));
        }
        // The price and admin fee are fixed here; pay later charges exactly t.total(), whatever
        // the catalogue says by then.
        TXNS.put(t.noinv, t);
        data.put("ppob_admin", String.valueOf(admin));
        data.put("ppob_totalbayar", String.valueOf(t.total()));
        data.put("token", t.token);
        data.put("noinv", t.noinv);
        data.put("total", String.valueOf(t.total()));
        answer(http, OK, "Inquiry berhasil", data);
    }

    /** POST nohp, kodebarang, notujuan, viva, app: prices airtime or a data package for a phone. */
    static void phoneInquiry(Http http) throws Exception {
        Account payer = State.byVa(http.param("viva"));
        String code = http.param("kodebarang");
        String phone = http.param("notujuan").trim();
        String kind = line("pulsa", 1, code) != null ? "pulsa" : "data";
        String[] item = line(kind, 1, code);
        if (payer == null) {
            answer(http, "404", "Rekening tidak ditemukan", null);
        } else if (item == null || !forPhone(item, phone)) {
            answer(http, "404", "Produk tidak tersedia untuk nomor " + phone, null);
        } else {
            long price = Long.parseLong(kind.equals("pulsa") ? item[6] : item[5]);
            Txn t = new Txn(kind, payer, code, phone, item, price, 0);
            TXNS.put(t.noinv, t);
            answer(http, OK, "Inquiry berhasil", Http.obj("token", t.token, "noinv", t.noinv,
                    "desc", item[2] + " " + item[4]));
        }
    }

    private static boolean forPhone(String[] item, String phone) {
        for (String prefix : item[3].split(",")) {
            if (!prefix.isEmpty() && phone.startsWith(prefix.trim()) && phone.matches("\\d{10,13}")) {
                return true;
            }
        }
        return false;
    }

    /**
     * POST nohp, otp ("-1" = PIN mode, else the code the app has just checked), pin, kodebarang,
     * notujuan, viva, va1, va2, kode_paket, token, noinv: pays the purchase priced at inquiry.
     */
    static void pay(Http http) throws Exception {
        Txn t = TXNS.get(http.param("noinv"));
        String why = check(http, t);
        // Two inquiries can be open on the same bill, so whether it is paid is checked again at
        // payment.
        if (why == null && t.kind.equals("bill") && BILLS.get(t.target).paid) {
            why = "Tagihan periode ini sudah lunas";
        }
        if (why == null) {
            // The money leaves the wallet (no receiving account) under kind "c2c", so these
            // purchases count toward the c2c daily limit.
            why = Ledger.move(t.payer, null, t.total(), "c2c", describe(t) + " " + t.target);
        }
        if (why != null) {
            answer(http, "400", why, null);
            return;
        }
        t.paid = true;
        String when = now();
        if (t.kind.equals("token") || t.kind.equals("bill")) {
            t.receipt.putAll(Http.obj("ppob_invoice", t.noinv, "ppob_produk", describe(t), "ppob_kodeproduk", t.code,
                    "ppob_tanggal", when, "ppob_nomorpelanggan", t.target, "ppob_namapelanggan", t.item[2],
                    "ppob_tarifdaya", t.item[3], "ppob_admin", String.valueOf(t.admin),
                    "ppob_totalbayar", String.valueOf(t.total()), "ppob_reff", "REF" + t.noinv.substring(3)));
            if (t.kind.equals("token")) {
                t.receipt.putAll(Http.obj("ppob_nomormeter", t.target, "ppob_materai", "0", "ppob_ppn", "0",
                        "ppob_ppj", "0", "ppob_angsuran", "0", "ppob_rptoken", String.valueOf(t.price),
                        "ppob_nominal", String.valueOf(t.price), "ppob_stroomtoken", stroomToken(),
                        "ppob_totalkwh", String.format("%.1f", t.price / 1444.7),
                        "ppob_footer", "Terima kasih"));
            } else {
                BILLS.get(t.target).paid = true;
                t.receipt.putAll(Http.obj("ppob_nomormeter", t.target, "ppob_bulantagihan", t.item[4],
                        "ppob_standmeter", t.item[7], "ppob_totaltagihan", String.valueOf(t.price)));
            }
        } else {
            t.receipt.putAll(Http.obj("tanggal", when, "transaksi", t.item[4], "operator", t.item[2],
                    "kodeoperator", t.code, "nominal", t.kind.equals("pulsa") ? t.item[5] : t.item[4],
                    "nomortujuan", t.target, "serial", String.format("%016d", Math.abs(RANDOM.nextLong()) % 10000000000000000L),
                    "status", "SUKSES", "total", String.valueOf(t.total())));
        }
        answer(http, OK, "Transaksi berhasil", t.receipt);
    }

    /** Why the payment request may not pay purchase t, or null. */
    private static String check(Http http, Txn t) {
        if (t == null || !t.token.equals(http.param("token"))) {
            return "Transaksi tidak ditemukan, ulangi inquiry";
        }
        if (t.payer != State.byVa(http.param("viva"))) {
            return "Rekening tidak sesuai";
        }
        if (t.paid) {
            return "Transaksi sudah dibayar";
        }
        return authorise(http, t.payer);
    }

    /** PIN mode (otp "-1") needs the right PIN; the OTP modes send the code the app has checked. */
    private static String authorise(Http http, Account payer) {
        String otp = http.param("otp").trim();
        String pin = http.param("pin").trim();
        if (otp.isEmpty() || (otp.equals("-1") && pin.isEmpty())) {
            return "PIN atau OTP kosong";
        }
        // An OTP is never compared here. Otp "123456" with an empty pin passes, otp "123456" with
        // a wrong pin fails, and otp "-1" needs the account's PIN.
        if ((otp.equals("-1") || !pin.isEmpty()) && !pin.equals(payer.pin)) {
            return "PIN salah";
        }
        return null;
    }

    private static String describe(Txn t) {
        switch (t.kind) {
            case "token": return "TOKEN LISTRIK " + t.price;
            case "bill": return "TAGIHAN LISTRIK " + t.item[4];
            case "pulsa": return "Beli Pulsa " + t.item[4];
            default: return "Beli Paket Data " + t.item[4];
        }
    }

    private static String stroomToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            // There are 20 random digits with a dash before every fourth one from the fifth on,
            // giving five groups like 1234-5678-9012-3456-7890.
            if (i > 0 && i % 4 == 0) {
                sb.append('-');
            }
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /** POST viva, notujuan, noinv, app: the state of a purchase. */
    static void status(Http http) throws Exception {
        Txn t = TXNS.get(http.param("noinv"));
        // Besides the invoice number, the asking VA must be the payer's and notujuan must match
        // the target.
        if (t == null || t.payer != State.byVa(http.param("viva")) || !t.target.equals(http.param("notujuan").trim())) {
            answer(http, "404", "Transaksi tidak ditemukan", null);
        } else {
            answer(http, OK, (t.paid ? "SUKSES" : "BELUM DIBAYAR") + " - " + describe(t) + " - " + t.noinv, null);
        }
    }

    /**
     * POST nohp, otp, pin, kodebarang, notujuan, viva, va1, va2, amount, kode_paket: the oldest token
     * purchase, priced and paid in one call; answers {message:{result, ppob_*}}.
     */
    static void plnBuyOld(Http http) throws Exception {
        Account payer = State.byVa(http.param("viva"));
        String[] token = line("token", 1, http.param("kodebarang"));
        String[] meter = line("meter", 1, http.param("notujuan"));
        String why = payer == null ? "Rekening tidak ditemukan"
                : token == null ? "Produk tidak ditemukan"
                : meter == null ? "Nomor Meter tidak ditemukan" : authorise(http, payer);
        Txn t = null;
        if (why == null) {
            // Unlike pay, the purchase is stored only after the debit succeeds, so a refused
            // attempt leaves no record.
            t = new Txn("token", payer, token[1], meter[1], meter, Long.parseLong(token[2]), fee("PLN"));
            why = Ledger.move(payer, null, t.total(), "c2c", describe(t) + " " + t.target);
        }
        if (why != null) {
            http.json(Http.obj("message", Http.obj("result", "failed", "keterangan", why)));
            return;
        }
        t.paid = true;
        TXNS.put(t.noinv, t);
        t.receipt.putAll(Http.obj("result", "ok", "ppob_invoice", t.noinv, "ppob_produk", describe(t),
                "ppob_kodeproduk", t.code, "ppob_tanggal", now(), "ppob_nomorpelanggan", t.target,
                "ppob_nomormeter", t.target, "ppob_namapelanggan", meter[2], "ppob_tarifdaya", meter[3],
                "ppob_materai", "0", "ppob_ppn", "0", "ppob_ppj", "0", "ppob_angsuran", "0",
                "ppob_rptoken", String.valueOf(t.price), "ppob_admin", String.valueOf(t.admin),
                "ppob_totalbayar", String.valueOf(t.total()), "ppob_nominal", String.valueOf(t.price),
                "ppob_stroomtoken", stroomToken(), "ppob_totalkwh", String.format("%.1f", t.price / 1444.7),
                "ppob_reff", "REF" + t.noinv.substring(3)));
        http.json(Http.obj("message", t.receipt));
    }

    /** POST price list of one kind for the phone notujuan (its prefix picks the operator). */
    static void prices(Http http, String kind) throws Exception {
        String phone = http.param("notujuan").trim();
        List<Object> rows = new ArrayList<>();
        for (String[] f : lines(kind)) {
            if (forPhone(f, phone)) {
                rows.add(kind.equals("pulsa")
                        ? Http.obj("kodebarang", f[1], "operator", f[2], "nama", f[4], "denom", f[5], "harga", f[6])
                        : Http.obj("kodebarang", f[1], "operator", f[2], "nama", f[4], "harga", f[5]));
            }
        }
        if (rows.isEmpty()) {
            answer(http, "404", "Data Harga Tidak Ditemukan", null);
        } else {
            answer(http, OK, "Daftar harga", rows);
        }
    }

    // ---- logs and histories ----

    /** The app's log of a paid purchase (txtInvoice, txtVivanumber, ...): kept for the histories. */
    static void log(Http http, String table) throws Exception {
        Txn t = TXNS.get(http.param("txtInvoice"));
        Account a = State.byVa(http.param("txtVivanumber"));
        if (t == null || !t.paid || a == null || t.payer != a) {
            http.text("failed: no paid purchase " + http.param("txtInvoice"));
            return;
        }
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : http.params().entrySet()) {
            if (e.getKey().startsWith("txt")) {
                // The "txt" prefix is dropped and the rest lowercased, so txtNoMeter becomes the
                // key nometer.
                row.put(e.getKey().substring(3).toLowerCase(), e.getValue());
            }
        }
        row.put("email", a.email);
        row.put("dari_va", a.vanumberbni);
        row.put("invoice", t.noinv);
        // Inserting at the front keeps each table newest first for the histories.
        LOGS.computeIfAbsent(table, k -> new ArrayList<>()).add(0, row);
        http.text("success");
    }

    /** The oldest screen's log of a token bought (txtEmail, txtToken, txtNoMeter, ...). */
    static void logOld(Http http) throws Exception {
        if (State.byEmail(http.param("txtEmail")) == null || !http.param("txtResult").equals("ok")) {
            http.text("failed");
            return;
        }
        LOGS.computeIfAbsent("old", k -> new ArrayList<>()).add(0, Http.obj(
                "email", http.param("txtEmail"), "tanggal_jam", http.param("txtTanggal_Jam"),
                "denom", http.param("txtDenom"), "nometer", http.param("txtNoMeter"), "idpel", http.param("txtIdPel"),
                "nama", http.param("txtNama"), "token", http.param("txtToken"), "bulan_tahun", "null",
                "kwh_unit", http.param("txtKwh_unit"), "stand_meter", "null",
                "tarif_daya", http.param("txtTarif_Daya"), "total", http.param("txtTotal")));
        http.text("success");
    }

    private static List<Map<String, Object>> rows(String table) {
        return LOGS.getOrDefault(table, List.of());
    }

    /** ?email=: the user's electricity purchases (tokens and bills), newest first. */
    static void plnHistory(Http http) throws Exception {
        String email = http.param("email").trim();
        List<Object> out = new ArrayList<>();
        List<Map<String, Object>> all = new ArrayList<>(rows("old"));
        all.addAll(rows("token"));
        all.addAll(rows("bill"));
        for (Map<String, Object> r : all) {
            if (!email.equalsIgnoreCase(String.valueOf(r.get("email")))) {
                continue;
            }
            // Rows from logOld already have the history fields and are passed on unchanged.
            if (r.containsKey("tanggal_jam")) {
                out.add(r);
                continue;
            }
            // A tapped row opens the receipt, which reads the ppob_* fields, dari_va and app.
            Map<String, Object> h = receipt(r);
            if (r.containsKey("stroomtoken")) {
                h.putAll(Http.obj("tanggal_jam", r.get("tanggal"), "denom", r.get("nominal"),
                        "nometer", r.get("nomormeter"), "idpel", r.get("nomorpelanggan"), "nama", r.get("namapelanggan"),
                        "token", r.get("stroomtoken"), "bulan_tahun", "null", "kwh_unit", r.get("totalkwh"),
                        "stand_meter", "null", "tarif_daya", r.get("tarifdaya"), "total", r.get("totalbayar")));
            } else {
                h.putAll(Http.obj("tanggal_jam", r.get("tanggal"), "denom", r.get("totaltagihan"),
                        "nometer", "null", "idpel", r.get("nomorpelanggan"), "nama", r.get("namapelanggan"),
                        "token", "null", "bulan_tahun", r.get("bulantagihan"), "kwh_unit", "null",
                        "stand_meter", r.get("standmeter"), "tarif_daya", r.get("tarifdaya"), "total", r.get("totalbayar")));
            }
            out.add(h);
        }
        http.json(out);
    }

    /** ?vabni=: the account's logged purchases of one kind, newest first, as the Histori rows. */
    static void history(Http http, String table) throws Exception {
        String vabni = http.param("vabni").trim();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : rows(table)) {
            if (!vabni.equals(r.get("dari_va"))) {
                continue;
            }
            out.add(table.equals("bill") ? receipt(r) : r);
        }
        http.json(out);
    }

    /** A logged PLN purchase as the Histori of its receipt: ppob_<field>, ppob_invoice, dari_va, app. */
    private static Map<String, Object> receipt(Map<String, Object> r) {
        Map<String, Object> h = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : r.entrySet()) {
            h.put("ppob_" + e.getKey(), e.getValue());
        }
        h.put("ppob_invoice", r.get("invoice"));
        h.putIfAbsent("ppob_nomormeter", r.get("nomorpelanggan"));
        h.put("dari_va", r.get("dari_va"));
        h.put("app", r.get("app"));
        return h;
    }

    // ---- look-ups ----


    /** ?kunci=<membership>: the daily limits of that membership. */
    static void limit(Http http) throws Exception {
        String[] f = line("limit", 1, http.param("kunci"));
        if (f == null) {
            // An unknown membership falls back to the "*" line, then to "0". The one value answers
            // all three limits.
            f = line("limit", 1, "*");
        }
        String v = f == null ? "0" : f[2];
        http.json(Http.obj("result", List.of(Http.obj("limit_c_to_c", v, "limit_c_to_a", v, "limit_c_to_andaru", v))));
    }

    /** ?no=<agent phone>: the agent's code and VA. */
    static void agent(Http http) throws Exception {
        Account a = State.byPhone(http.param("no").trim());
        if (a == null) {
            http.json(Http.obj("result", List.of()));
        } else {
            http.json(Http.obj("result", List.of(Http.obj("kode_agen", "AG" + a.userid, "va_agen", a.vanumberbni))));
        }
    }

    // ---- the very old data purchase (VA host) ----

    /** POST txtJumlah, txtVivanumber, txtWaktu, txtVAPenerima, txtCustname: a purchase about to be debited. */
    static void oldBuyLog(Http http) throws Exception {
        long amount = number(http.param("txtJumlah"));
        if (State.byVa(http.param("txtVivanumber")) == null || amount < 1 || http.param("txtVAPenerima").isEmpty()) {
            http.text("failed");
            return;
        }
        Map<String, String> row = new LinkedHashMap<>(http.params());
        row.put("state", "logged");
        OLD_BUYS.add(row);
        http.text("success");
    }

    /**
     * POST txtSaldo, txtVivanumber: the app sends the new balance; the difference must be a logged
     * purchase of that VA, which is then debited.
     */
    static void oldBuyDebit(Http http) throws Exception {
        Account a = State.byVa(http.param("txtVivanumber"));
        long saldo = number(http.param("txtSaldo"));
        Map<String, String> row = null;
        if (a != null && saldo >= 0) {
            for (Map<String, String> r : OLD_BUYS) {
                if (r.get("state").equals("logged") && r.get("txtVivanumber").equals(http.param("txtVivanumber"))
                        && number(r.get("txtJumlah")) == a.balance - saldo) {
                    row = r;
                }
            }
        }
        String why = row == null ? "no such purchase"
                : Ledger.move(a, null, a.balance - saldo, "c2c", "PAKET DATA " + row.get("txtVAPenerima"));
        if (why != null) {
            http.text("failed: " + why);
            return;
        }
        row.put("state", "paid");
        http.text("success");
    }

    /** POST txtOperator, txtNominal, txtTempo, txtHarga, txtNomerTelepon: the paid package is recorded. */
    static void oldBuyDone(Http http) throws Exception {
        for (Map<String, String> r : OLD_BUYS) {
            // A paid row is matched by phone and price, and only the first match is closed.
            if (r.get("state").equals("paid") && r.get("txtVAPenerima").equals(http.param("txtNomerTelepon"))
                    && number(r.get("txtJumlah")) == number(http.param("txtHarga"))) {
                r.put("state", "done");
                r.put("operator", http.param("txtOperator"));
                r.put("nominal", http.param("txtNominal"));
                r.put("tempo", http.param("txtTempo"));
                http.text("success");
                return;
            }
        }
        http.text("failed");
    }

    // ---- services menu ----

    /** GET the picture of a package or plan: a 1x1 PNG. */
    static void picture(Http http) throws Exception {
        http.bytes("image/png", java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
    }

    /** POST: the packages (bare array). */
    static void packages(Http http) throws Exception {
        List<Object> out = new ArrayList<>();
        for (String[] f : lines("package")) {
            out.add(Http.obj("id_services", f[1], "nomor", f[2], "judul", f[3], "keterangan", f[4], "harga", f[5],
                    "slide_poto1", f[6], "slide_poto2", f[6], "slide_poto3", f[6], "slide_poto4", f[6]));
        }
        http.json(out);
    }

    /** ?jk=L|P: the insurance plans for that gender (bare array). */
    static void plans(Http http) throws Exception {
        List<Object> out = new ArrayList<>();
        for (String[] f : lines("plan")) {
            if (f[2].equals(http.param("jk").trim())) {
                out.add(Http.obj("id_services", f[1], "jk_plan", f[3], "judul", f[4], "keterangan", f[5],
                        "harga", f[6], "slide_poto1", f[7], "slide_poto2", f[7], "slide_poto3", f[7], "slide_poto4", f[7]));
            }
        }
        http.json(out);
    }

    /** POST txtServices, txtUser: an order of a package or plan by that user. */
    static void order(Http http) throws Exception {
        String id = http.param("txtServices").trim();
        boolean known = line("package", 1, id) != null || line("plan", 1, id) != null;
        if (!known || State.byEmail(http.param("txtUser")) == null) {
            http.text("failed");
            return;
        }
        ORDERS.add(Http.obj("id_services", id, "email", http.param("txtUser").trim(), "waktu", now(), "status", "PESAN"));
        http.text("success");
    }

    /** POST txtServices: the latest open order of that service is marked paid. */
    static void orderPaid(Http http) throws Exception {
        for (int i = ORDERS.size() - 1; i >= 0; i--) {
            Map<String, Object> o = ORDERS.get(i);
            if (o.get("id_services").equals(http.param("txtServices").trim()) && o.get("status").equals("PESAN")) {
                o.put("status", "LUNAS");
                http.text("success");
                return;
            }
        }
        http.text("failed");
    }

    /**
     * POST ketek (fee name), aku (payer vanumberbni), naku/namu (agent VAs), emku/emmu (agent codes),
     * kelek, token: charges the service fee (or, ketek = a membership code, that membership's annual
     * fee from AdminApi) once per token; the agents share it, else it goes to the merchant (service
     * fees) or out of the wallet (membership fees).
     */
    static void serviceFee(Http http) throws Exception {
        Account payer = State.byVa(http.param("aku"));
        long fee = fee(http.param("ketek"));
        boolean service = fee >= 0;
        if (!service) {
            // A name with no fee line is read as a membership code; a negative result from either
            // source means unknown.
            fee = AdminApi.membershipFee(http.param("ketek"));
        }
        String why = payer == null ? "Rekening tidak ditemukan" : fee < 0 ? "Biaya tidak dikenal" : null;
        // A token already charged is answered 200 again without moving money.
        if (why == null && FEE_TOKENS.contains(http.param("token"))) {
            http.json(Http.obj("response", Http.obj("responseCode", "200", "responseMessage", "Sudah diproses")));
            return;
        }
        Account agent1 = State.byVa(http.param("naku"));
        Account agent2 = State.byVa(http.param("namu"));
        String[] merchant = lines("merchant").isEmpty() ? null : lines("merchant").get(0);
        Account house = merchant == null || !service ? null : State.byVa(merchant[1]);
        // Reserve is checked once for the whole fee, before the two moves of a split.
        if (why == null && Ledger.usable(payer) < fee) {
            why = "Saldo tidak cukup";
        }
        String note = "Biaya layanan " + http.param("ketek");
        if (why == null && fee > 0) {
            if (agent1 != null && agent2 != null && agent1 != payer && agent2 != payer) {
                // The first agent gets the lower half. A fee of 5001 gives 2500 and 2501, and a
                // fee of 1 gives 0 to the first, so that move is refused as an invalid amount.
                why = Ledger.move(payer, agent1, fee / 2, "fee", note);
                if (why == null && fee - fee / 2 > 0) {
                    why = Ledger.move(payer, agent2, fee - fee / 2, "fee", note);
                }
            } else {
                // A membership fee has no house account, so the money leaves the wallet.
                why = Ledger.move(payer, house, fee, "fee", note);
            }
        }
        if (why != null) {
            http.json(Http.obj("response", Http.obj("responseCode", "400", "responseMessage", why)));
            return;
        }
        FEE_TOKENS.add(http.param("token"));
        http.json(Http.obj("response", Http.obj("responseCode", "200", "responseMessage", "Sukses")));
    }
}
