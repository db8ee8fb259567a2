// Part of the stand-in server for the app's back ends (a test/dev replacement): top-up channels and the debit card.
package stub;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The top-up hub's balance, the minimarket and credit-card payment gateway (orders, payment pages
 * that answer unpaid, the card top-up lists), the bank's debit cards and linking one, moving money
 * to the linked debit card and to the user's AND@RU account, with their limits and logs.
 */
final class TopUpApi {

    /** A debit card the bank knows, from TopUpApi.txt. */
    static final class Card {
        final String number;
        final String rek;
        final String name;

        Card(String number, String rek, String name) {
            this.number = number;
            this.rek = rek;
            this.name = name;
        }
    }

    /** A payment order at the gateway: a minimarket or credit-card top-up. */
    static final class Order {
        final String id;
        final String channel;     // "alfamart" or "cc"
        final Account account;
        final String trxId;
        final long nominal;
        final long fee;
        final LocalDateTime created = LocalDateTime.now();
        LocalDateTime sent;       // when the payment page was handed out
        boolean paid;

        Order(String id, String channel, Account account, String trxId, long nominal, long fee) {
            this.id = id;
            this.channel = channel;
            this.account = account;
            this.trxId = trxId;
            this.nominal = nominal;
            this.fee = fee;
        }

        long total() {
            return nominal + fee;
        }
    }

    /** One line of a transfer log (cashless to debit card, cashless to AND@RU). */
    static final class LogRow {
        final String when = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        final String amount;
        final String from;
        final String to;
        final String name;
        final String stat;
        final String reference;
        final String note;

        LogRow(Http http) {
            amount = http.param("txtJumlah").trim();
            from = http.param("txtVivanumber").trim();
            to = http.param("txtVAPenerima").trim();
            name = http.param("txtCustname").trim();
            stat = http.param("txtStat").trim();
            reference = http.param("txtIdReferensi").trim();
            note = http.param("txtKeterangan").trim();
        }
    }

    static final String[] MERCHANT_IDS = {"$4360", "YOUR_API_ID"};
    static final String[] ANDARU_TYPES = {"JUM4N70", "TYPE_KEY_PLACEHOLDER"};
    static final long ALFAMART_FEE = 5000;
    static final long CARD_FEE_PERCENT = 3;

    private static final Map<String, Card> CARDS = new LinkedHashMap<>();
    private static final Map<String, Order> ORDERS = new LinkedHashMap<>();
    private static final List<LogRow> DEBIT_LOG = new ArrayList<>();
    private static final List<LogRow> ANDARU_LOG = new ArrayList<>();
    private static final Map<String, String> ANDARU_TOKENS = new HashMap<>(); // token -> id_referensi
    private static final Map<String, String> LINKED = new HashMap<>();        // card -> e-mail
    private static final Map<String, Long> PENDING = new HashMap<>();         // card -> logged, not yet credited
    private static final List<Ledger.Tx> LOGGED = new ArrayList<>();
    private static long nextOrder = 1;
    private static long nextReference = 1;

    private TopUpApi() {
    }

    static void register() {
        load();
        // the top-up hub's balance and top-up VA numbers
        Server.on("/STBC/api/balanceAccount", TopUpApi::balanceAccount);
        // the payment gateway
        Server.on("/appuat/wallet/getcustomer", TopUpApi::customer);
        Server.on("/appuat/wallet/registertopupalfamart", http -> registerOrder(http, "alfamart"));
        Server.on("/appuat/wallet_ccipay88/registerccipay88", http -> registerOrder(http, "cc"));
        Server.on("/appuat/wallet/senttopup", http -> sendOrder(http, "alfamart"));
        Server.on("/appuat/wallet_ccipay88/senttopup", http -> sendOrder(http, "cc"));
        Server.on("/appuat/topup/bayar", TopUpApi::paymentPage);
        // card top-up lists
        Server.on("/appuat/cc_ipay88/getlisthold", http -> cardList(http, false));
        Server.on("/appuat/cc_ipay88/getlistcair", http -> cardList(http, true));
        // link a debit card
        Server.on("/ic/cashless/lihat_rek.php", TopUpApi::cardLookup);
        Server.on("/ic/cashless/cekkartu.php", TopUpApi::cardUsed);
        Server.on("/ic/cashless/update_kartu_user.php", TopUpApi::linkCard);
        // cashless to debit card
        Server.on("/ic/saebo-cashless/va_gfa.php", Shared::va);
        Server.on("/ic/saebo-cashless/batas_limit_cifa.php", TopUpApi::limits);
        Server.on("/ic/saebo-cashless/log_cashless_to_debit.php", TopUpApi::debitLog);
        Server.on("/ic/cashless/log_cashless_to_debit.php", TopUpApi::debitLog);
        Server.on("/ic/saebo-cashless/update_saldo_masuk_debit.php", TopUpApi::debitCardBalance);
        Server.on("/ic/cashless/update_saldo_masuk_debit.php", TopUpApi::debitCardBalance);
        // cashless to the user's AND@RU account
        Server.on("/ic/balipay-android/va.php", Shared::va);
        Server.on("/ic/balipay-android/batas_limit.php", TopUpApi::limits);
        Server.on("/CSS/api/CToATopUp", TopUpApi::toAndaru);
        Server.on("/ic/cashless/log_cashless_to_cashless.php", TopUpApi::andaruLog);
        Server.on("/ic/app-cashless/log_cashless_to_cashless.php", TopUpApi::andaruLog);
    }

    /** Reads TopUpApi.txt from the directory of the seed file (the --seed argument), else stubs/server. */
    private static void load() {
        for (String line : State.data("TopUpApi.txt")) {
            String[] f = line.split(";", -1);
            CARDS.put(f[0].trim(), new Card(f[0].trim(), f[1].trim(), f[2].trim()));
        }
        // the cards the seeded accounts have already linked
        for (Account a : State.all()) {
            if (CARDS.containsKey(a.nokartuBni)) {
                LINKED.put(a.nokartuBni, a.email);
            }
        }
    }

    private static boolean oneOf(String value, String[] allowed) {
        for (String s : allowed) {
            if (s.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** A whole rupiah amount from text ("150000" or "150000.0"), or -1. */
    private static long amount(String text) {
        try {
            double d = Double.parseDouble(text.trim());
            return d == Math.rint(d) && d >= 0 && d < 1e13 ? (long) d : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    // ---------------------------------------------------------------- balance

    /** POST virtual_account (vanumberbni): {status, message, response:{Saldo, SaldoAktif, ..., BCA, BRI, PERMATA, fees}}. */
    static void balanceAccount(Http http) throws Exception {
        Account a = State.byVa(http.param("virtual_account").trim());
        if (a == null) {
            http.json(Http.obj("status", "404", "message", "Virtual account tidak ditemukan"));
            return;
        }
        http.json(Http.obj("status", "200", "message", "Saldo ditemukan", "response", Http.obj(
                "Saldo", String.valueOf(a.balance),
                "SaldoAktif", String.valueOf(a.balance),
                "SaldoPasif", "0",
                "Kaya", String.valueOf(a.kaya),
                "Poin", "0",
                "Andaru", String.valueOf(Ledger.andaru(a)),
                "BNI", a.vanumberbni,
                "BCA", a.bca,
                "PERMATA", a.permata,
                "BRI", a.bri,
                "BIAYAVABCA", String.valueOf(a.biayaVaBca),
                "BIAYAVAPERMATA", String.valueOf(a.biayaVaPermata),
                "BIAYAVABRI", String.valueOf(a.biayaVaBri),
                "BIAYATRBCA", String.valueOf(a.biayaTrBca),
                "BIAYATRLAIN", String.valueOf(a.biayaTrLain))));
    }

    // ---------------------------------------------------------------- payment gateway

    private static void gateway(Http http, String code, String message, Object data) throws IOException {
        Map<String, Object> m = Http.obj("statuscode", code, "message", message);
        if (data != null) {
            m.put("data", data);
        }
        http.json(m);
    }

    private static String customerId(Account a) {
        return "CUST" + a.userid;
    }

    /** POST id (merchant), tipe (vanumberbni): the gateway's customer for this wallet account. */
    static void customer(Http http) throws Exception {
        if (!oneOf(http.param("id"), MERCHANT_IDS)) {
            gateway(http, "401", "Merchant tidak dikenal", null);
            return;
        }
        Account a = State.byVa(http.param("tipe").trim());
        if (a == null) {
            gateway(http, "404", "Pelanggan tidak ditemukan", null);
            return;
        }
        gateway(http, "200", "Pelanggan ditemukan", Http.obj("ID_CUSTOMER", customerId(a), "CUSTNAME", a.name));
    }

    /** POST id, user_id, id_customer, va_akun, trx_id, token, nominal, ...: a new order, with its fee and total. */
    static void registerOrder(Http http, String channel) throws Exception {
        if (!oneOf(http.param("id"), MERCHANT_IDS)) {
            gateway(http, "401", "Merchant tidak dikenal", null);
            return;
        }
        Account a = State.byVa(http.param("va_akun").trim());
        if (a == null || !customerId(a).equals(http.param("id_customer")) || !a.userid.equals(http.param("user_id"))) {
            gateway(http, "404", "Pelanggan tidak ditemukan", null);
            return;
        }
        String nominalText = http.param("nominal").trim();
        long nominal = nominalText.matches("\\d{1,10}") ? Long.parseLong(nominalText) : 0;
        if (nominal <= 0 || http.param("trx_id").trim().isEmpty()) {
            gateway(http, "400", "Nominal top up tidak valid", null);
            return;
        }
        long fee = channel.equals("cc") ? (nominal * CARD_FEE_PERCENT + 99) / 100 : ALFAMART_FEE;
        Order o = new Order(String.valueOf(nextOrder++), channel, a, http.param("trx_id").trim(), nominal, fee);
        ORDERS.put(o.id, o);
        gateway(http, "200", "Top up terdaftar", Http.obj(
                "id", o.id,
                "nominal", String.valueOf(o.nominal),
                "biaya_user", String.valueOf(o.fee),
                "total_bayar", String.valueOf(o.total())));
    }

    /** POST id, tipe (order id): the link of the order's payment page. */
    static void sendOrder(Http http, String channel) throws Exception {
        Order o = ORDERS.get(http.param("tipe").trim());
        if (!oneOf(http.param("id"), MERCHANT_IDS) || o == null || !o.channel.equals(channel)) {
            gateway(http, "404", "Top up tidak ditemukan", null);
            return;
        }
        if (o.sent == null) {
            o.sent = LocalDateTime.now();
        }
        gateway(http, "200", "Halaman pembayaran", Http.obj("link", "https://api.example/appuat/topup/bayar?id=" + o.id));
    }

    /** GET ?id=: the order's payment page; this gateway stand-in takes no payment, so it stays unpaid. */
    static void paymentPage(Http http) throws Exception {
        Order o = ORDERS.get(http.param("id").trim());
        if (o == null) {
            http.send(404, "text/html; charset=UTF-8", "<html><body><p>Tagihan tidak ditemukan</p></body></html>");
            return;
        }
        boolean card = o.channel.equals("cc");
        StringBuilder b = new StringBuilder();
        b.append("<html><head><meta charset=\"UTF-8\"><title>Pembayaran Top Up</title></head><body>");
        b.append("<h3>").append(card ? "Pembayaran Kartu Kredit" : "Pembayaran di Minimarket").append("</h3>");
        b.append("<p>No. Transaksi: ").append(o.trxId).append("</p>");
        if (!card) {
            b.append("<p>Kode Pembayaran: ").append(String.format("8887%08d", Long.parseLong(o.id))).append("</p>");
        }
        b.append("<p>Nominal: Rp ").append(o.nominal).append("</p>");
        b.append("<p>Biaya: Rp ").append(o.fee).append("</p>");
        b.append("<p>Total Bayar: Rp ").append(o.total()).append("</p>");
        if (card) {
            b.append("<form method=\"post\"><input type=\"hidden\" name=\"id\" value=\"").append(o.id).append("\">");
            b.append("<p>Nomor Kartu <input name=\"card\"></p><p>Berlaku s/d <input name=\"exp\"></p>");
            b.append("<p>CVV <input name=\"cvv\"></p><button type=\"submit\">Bayar</button></form>");
        }
        b.append("<p>Status: ").append(o.paid ? "LUNAS" : "BELUM DIBAYAR").append("</p>");
        if (http.method().equals("POST")) {
            b.append("<p>Pembayaran belum diterima.</p>");
        }
        b.append("</body></html>");
        http.send(200, "text/html; charset=UTF-8", b.toString());
    }

    /** POST id, tipe (userid): the user's card top-ups, on hold (handed out, not paid) or settled. */
    static void cardList(Http http, boolean settled) throws Exception {
        if (!oneOf(http.param("id"), MERCHANT_IDS)) {
            gateway(http, "401", "Merchant tidak dikenal", null);
            return;
        }
        String userid = http.param("tipe").trim();
        List<Object> rows = new ArrayList<>();
        for (Order o : ORDERS.values()) {
            if (o.channel.equals("cc") && o.sent != null && o.paid == settled && o.account.userid.equals(userid)) {
                rows.add(Http.obj(
                        "trx_id", o.trxId,
                        "nominal", String.valueOf(o.nominal),
                        "biaya_user", String.valueOf(o.fee),
                        "total_bayar", String.valueOf(o.total()),
                        "bayarwaktu", o.sent.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
            }
        }
        if (rows.isEmpty()) {
            gateway(http, "404", settled ? "Belum ada top up kartu kredit yang cair" : "Tidak ada top up kartu kredit yang ditahan", null);
            return;
        }
        gateway(http, "200", "Data ditemukan", rows);
    }

    // ---------------------------------------------------------------- debit card

    /** GET ?kunci=card: {result:[{rek, nama}]}, both "null" for a card the bank does not know. */
    static void cardLookup(Http http) throws Exception {
        Card c = CARDS.get(http.param("kunci").trim());
        http.json(Http.obj("result", List.of(c == null
                ? Http.obj("rek", "null", "nama", "null")
                : Http.obj("rek", c.rek, "nama", c.name))));
    }

    /** The account the card is linked to, or null. */
    private static Account cardOwner(String card) {
        Account a = State.byEmail(LINKED.get(card));
        return a != null && a.nokartuBni.equals(card) ? a : null;
    }

    /** POST txtNokartu: "success" when the card is already linked to an account. */
    static void cardUsed(Http http) throws Exception {
        http.text(cardOwner(http.param("txtNokartu").trim()) != null ? "success" : "not used");
    }

    /** POST txtEmail, txtNokartu, txtNama, txtRek: links the card to the account. */
    static void linkCard(Http http) throws Exception {
        Account a = State.byEmail(http.param("txtEmail"));
        String number = http.param("txtNokartu").trim();
        Card c = CARDS.get(number);
        if (a == null || c == null || !c.rek.equals(http.param("txtRek").trim()) || !c.name.equals(a.name)
                || cardOwner(number) != null) {
            http.text("failed");
            return;
        }
        a.nokartuBni = c.number;
        a.rekBni = c.rek;
        LINKED.put(c.number, a.email);
        http.text("success");
    }

    // ---------------------------------------------------------------- look-ups and limits


    /** The daily limit of a membership package (the same for every kind of transfer). */
    static long dailyLimit(String membership) {
        switch (membership) {
            case "S": return 5000000;
            case "G": return 10000000;
            case "P": return 20000000;
            case "ES": return 30000000;
            case "EG": return 50000000;
            case "EP": return 100000000;
            default: return 0;
        }
    }

    /** GET ?kunci=membership: {result:[{limit_c_to_c, limit_c_to_a, limit_c_to_andaru}]}. */
    static void limits(Http http) throws Exception {
        String limit = String.valueOf(dailyLimit(http.param("kunci").trim()));
        http.json(Http.obj("result", List.of(Http.obj(
                "limit_c_to_c", limit, "limit_c_to_a", limit, "limit_c_to_andaru", limit))));
    }

    // ---------------------------------------------------------------- cashless to debit card


    /**
     * POST txtJumlah, txtVivanumber (vanumberbni), txtVAPenerima (card), txtIdReferensi, ...: logs a
     * transfer to the linked debit card. The money must have left the wallet at the bank gateway (a
     * movement to the card not logged yet); the amount then waits to be credited to the card.
     */
    static void debitLog(Http http) throws Exception {
        LogRow r = new LogRow(http);
        Account a = State.byVa(r.from);
        long amount = amount(r.amount);
        if (a == null || amount <= 0 || r.reference.isEmpty() || a.nokartuBni.equals("0") || !a.nokartuBni.equals(r.to)) {
            http.text("failed");
            return;
        }
        Ledger.Tx paid = null;
        for (Ledger.Tx t : Ledger.of(a, null)) {
            if (t.from == a && t.to == null && t.amount == amount && t.kind.equals("c2a")
                    && !LOGGED.contains(t)) {
                paid = t;
            }
        }
        if (paid == null) {
            http.text("failed: no payment to the card");
            return;
        }
        LOGGED.add(paid);
        DEBIT_LOG.add(r);
        PENDING.merge(a.nokartuBni, amount, Long::sum);
        http.text("success");
    }

    /** POST txtJumlah (the card's new balance), txtEmail: credits the logged transfers to the debit card. */
    static void debitCardBalance(Http http) throws Exception {
        Account a = State.byEmail(http.param("txtEmail"));
        long balance = amount(http.param("txtJumlah"));
        if (a == null || a.nokartuBni.equals("0") || balance < a.saldoBni) {
            http.text("failed");
            return;
        }
        long pending = PENDING.getOrDefault(a.nokartuBni, 0L);
        if (balance - a.saldoBni > pending) {
            http.text("failed: more than was transferred");
            return;
        }
        PENDING.put(a.nokartuBni, pending - (balance - a.saldoBni));
        a.saldoBni = balance;
        http.text("success");
    }

    // ---------------------------------------------------------------- cashless to AND@RU

    private static Map<String, Object> bank(Object... kv) {
        return Http.obj("response", Http.obj(kv));
    }

    /** POST vapermata (vanumberbni), trx_amount, description, token, type, apa, app: moves the amount to AND@RU. */
    static void toAndaru(Http http) throws Exception {
        Account a = State.byVa(http.param("vapermata").trim());
        String token = http.param("token").trim();
        if (!oneOf(http.param("type"), ANDARU_TYPES)) {
            http.json(bank("responseCode", "401", "responseMessage", "Tipe tidak dikenal"));
            return;
        }
        if (a == null) {
            http.json(bank("responseCode", "404", "responseMessage", "Rekening tidak ditemukan"));
            return;
        }
        if (!token.isEmpty() && ANDARU_TOKENS.containsKey(token)) {
            http.json(bank("responseCode", "200", "responseMessage", "Sukses", "id_referensi", ANDARU_TOKENS.get(token)));
            return;
        }
        long amount = amount(http.param("trx_amount"));
        String why = amount <= 0 ? "Jumlah tidak valid"
                : Ledger.spentToday(a, "c2andaru") + amount > dailyLimit(a.statusVanumber) ? "Melebihi limit harian"
                : Ledger.move(a, null, amount, "c2andaru", "Ke AND@RU " + http.param("description").trim());
        if (why != null) {
            http.json(bank("responseCode", "400", "responseMessage", why));
            return;
        }
        String ref = String.format("AND%s%04d", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyMMddHHmmss")), nextReference++);
        if (!token.isEmpty()) {
            ANDARU_TOKENS.put(token, ref);
        }
        http.json(bank("responseCode", "200", "responseMessage", "Sukses", "id_referensi", ref));
    }

    /**
     * POST txtJumlah, txtVivanumber, txtVAPenerima, txtCustname, txtStat, txtIdReferensi, txtKeterangan, ...:
     * logs a transfer to AND@RU; the reference must be one the gateway gave for it.
     */
    static void andaruLog(Http http) throws Exception {
        LogRow r = new LogRow(http);
        if (State.byVa(r.from) == null || amount(r.amount) <= 0 || !ANDARU_TOKENS.containsValue(r.reference)) {
            http.text("failed");
            return;
        }
        ANDARU_LOG.add(r);
        http.text("success");
    }
}
