// Part of the stand-in server for the app's back ends (a test/dev replacement): transfers between accounts and to banks.
package stub;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Handles account-to-account and bank transfers, plus the bank gateway's payments, keeping all
 * state in static in-memory maps filled by register, which also loads TransferApi.txt. Each
 * transfer takes two calls: the inquiry checks recipient, amount and usable balance and stores the
 * prepared transfer under a new reference; the transfer then looks up that reference, requires the
 * same caller, checks the PIN when required or supplied, moves the money through Ledger.move and
 * removes the reference. Bank transfers debit amount plus fee and are filed with BankTransfers.
 * gatewayInquiry records token to payer, which gatewayPayment requires before debiting and then
 * removes.
 */
final class TransferApi {

    /** An account at another bank, from TransferApi.txt. */
    static final class BankAccount {
        final String code;
        final String bank;
        final String number;
        final String name;

        BankAccount(String code, String bank, String number, String name) {
            this.code = code;
            this.bank = bank;
            this.number = number;
            this.name = name;
        }
    }

    /** A prepared cashless-to-cashless transfer (inquiry), run by /transfer. */
    static final class C2c {
        final Account from;
        final Account to;
        final long amount;
        final String note;

        C2c(Account from, Account to, long amount, String note) {
            this.from = from;
            this.to = to;
            this.amount = amount;
            this.note = note;
        }
    }

    /** A prepared cashless-to-bank transfer (inquiry), run by /transfer. */
    static final class C2bank {
        final Account from;
        final BankAccount to;
        final long amount;
        final long fee;
        final String remark;

        C2bank(Account from, BankAccount to, long amount, long fee, String remark) {
            this.from = from;
            this.to = to;
            this.amount = amount;
            this.fee = fee;
            this.remark = remark;
        }
    }

    static final List<BankAccount> BANK_ACCOUNTS = new ArrayList<>();
    private static final Map<Account, List<Account>> SAVED = new HashMap<>();   // saved recipients
    private static final Map<String, C2c> C2C = new HashMap<>();               // reference_no -> transfer
    private static final Map<String, C2bank> C2BANK = new HashMap<>();         // reference_no -> transfer
    private static final Map<String, Account> DEBIT_INQUIRIES = new HashMap<>(); // gateway token -> payer

    private TransferApi() {
    }

    static void register() {
        loadBankAccounts();
        Server.on("/apiapp/api/v1/cashless/list-tranfer", TransferApi::savedList);
        Server.on("/apiapp/api/v1/cashless/check-va-c2c", TransferApi::findRecipient);
        Server.on("/apiapp/api/v1/cashless/registration-va-c2c", TransferApi::saveRecipient);
        Server.on("/apiwallet/api/v1/user/check-pin", TransferApi::checkPin);
        Server.on("/apiwallet/api/v1/cashless-to-cashless/inquiry", TransferApi::c2cInquiry);
        Server.on("/apiwallet/api/v1/cashless-to-cashless/transfer", http -> c2cTransfer(http, true));
        Server.on("/apiweb/api/v1/cashless-to-cashless/transfer", http -> c2cTransfer(http, false));
        Server.on("/apiwallet/api/v1/cashless-to-bank/inquiry", TransferApi::bankInquiry);
        Server.on("/apiwallet/api/v1/cashless-to-bank/transfer", http -> bankTransfer(http, true));
        Server.on("/apipay/api/v1/cashless-to-bank/transfer", http -> bankTransfer(http, false));
        Server.on("/histori_c2bank.php", TransferApi::bankHistory);
        Server.on("/CSS/api/CToCv2", TransferApi::gatewayC2c);
        Server.on("/OGP/api/allinquiry", TransferApi::gatewayInquiry);
        Server.on("/OGP/api/allpayment", TransferApi::gatewayPayment);
    }

    /** Reads TransferApi.txt from the directory of the seed file (code;bank;number;name a line). */
    private static void loadBankAccounts() {
        for (String line : State.data("TransferApi.txt")) {
            String[] f = line.split(";");
            if (f.length >= 4) {
                BANK_ACCOUNTS.add(new BankAccount(f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim()));
            }
        }
    }

    static BankAccount bankAccount(String code, String number) {
        for (BankAccount b : BANK_ACCOUNTS) {
            if (b.code.equals(code.trim()) && b.number.equals(number.trim())) {
                return b;
            }
        }
        return null;
    }

    /** A whole positive amount of rupiah, or -1. */
    private static long amount(String text) {
        try {
            double d = Double.parseDouble(text.trim());
            return d >= 1 && d == Math.floor(d) ? (long) d : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String newReference(String prefix) {
        return prefix + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + UUID.randomUUID().toString().substring(0, 6).toUpperCase();
    }

    private static Map<String, Object> gateway(Object... kv) {
        return Http.obj("response", Http.obj(kv));
    }

    // ---- saved recipients (TransferActivity, TransferQrcodeActivity) ----

    /** GET (Bearer): the caller's saved recipients. */
    static void savedList(Http http) throws Exception {
        Account me = http.auth();
        if (me == null) {
            return;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        int id = 1;
        for (Account a : SAVED.getOrDefault(me, List.of())) {
            rows.add(Http.obj("id_daftar_transfer", id++, "va", a.vanumber, "va_bni", a.vanumberbni,
                    "nama", a.name, "name", a.name, "telephone_number", a.phone,
                    "nama_bank", "", "kode_bank", "", "rekening", "", "code", ""));
        }
        http.rest(200, rows.isEmpty() ? "Belum ada penerima tersimpan" : "Daftar penerima", rows);
    }

    /** POST nickName (Bearer): another user found by nickname (name, or its first word), phone, e-mail or VA. */
    static void findRecipient(Http http) throws Exception {
        Account me = http.auth();
        if (me == null) {
            return;
        }
        String key = http.param("nickName").trim();
        if (key.isEmpty()) {
            http.rest(400, "Nickname wajib diisi", null);
            return;
        }
        Account found = State.byPhone(key);
        if (found == null) {
            found = State.byVa(key);
        }
        if (found == null) {
            found = State.byEmail(key);
        }
        if (found == null) {
            found = byNickname(key);
        }
        if (found == null) {
            http.rest(404, "Akun tidak ditemukan", null);
            return;
        }
        http.rest(200, "Akun ditemukan", Http.obj("vanumber", found.vanumber, "vanumberbni", found.vanumberbni,
                "nickname", nickname(found), "name", found.name, "telephone_number", found.phone));
    }

    private static String nickname(Account a) {
        String name = a.name.trim();
        return name.isEmpty() ? a.email : name.split("\\s+")[0];
    }

    /** The one account whose name, or nickname, is this text (ignoring case); null when none or several. */
    private static Account byNickname(String text) {
        Account found = null;
        for (Account a : State.all()) {
            if (a.name.equalsIgnoreCase(text) || nickname(a).equalsIgnoreCase(text)) {
                if (found != null) {
                    return null;
                }
                found = a;
            }
        }
        return found;
    }

    /** POST va, va_bni, name (Bearer): saves that account among the caller's recipients. */
    static void saveRecipient(Http http) throws Exception {
        Account me = http.auth();
        if (me == null) {
            return;
        }
        Account to = State.byVa(http.param("va_bni"));
        if (to == null) {
            to = State.byVa(http.param("va"));
        }
        if (to == null) {
            http.rest(404, "Akun tujuan tidak ditemukan", null);
            return;
        }
        List<Account> list = SAVED.computeIfAbsent(me, k -> new ArrayList<>());
        if (!list.contains(to)) {
            list.add(to);
        }
        http.rest(200, "Penerima tersimpan", null);
    }

    // ---- PIN ----

    /** POST pin (Bearer): 200 when it is the account's PIN. */
    static void checkPin(Http http) throws Exception {
        Account me = http.auth();
        if (me == null) {
            return;
        }
        String why = pinProblem(me, http.param("pin"));
        if (why != null) {
            http.rest(400, why, null);
        } else {
            http.rest(200, "PIN benar", null);
        }
    }

    private static String pinProblem(Account a, String pin) {
        if (a.pin.isEmpty() || "0".equals(a.statusPin)) {
            return "PIN belum dibuat";
        }
        if (pin.trim().isEmpty()) {
            return "PIN wajib diisi";
        }
        return a.pin.equals(pin.trim()) ? null : "PIN salah";
    }

    // ---- cashless to cashless (TransferVAActivity, CashlessOTPActivity) ----

    /** POST va (recipient's vanumberbni), description, amount, uuid, app (Bearer): prepares a transfer. */
    static void c2cInquiry(Http http) throws Exception {
        Account me = http.auth();
        if (me == null) {
            return;
        }
        Account to = State.byVa(http.param("va"));
        long amount = amount(http.param("amount"));
        if (to == null) {
            http.rest(404, "Akun tujuan tidak ditemukan", null);
        } else if (to == me) {
            http.rest(400, "Tidak dapat transfer ke akun sendiri", null);
        } else if (amount < 1) {
            http.rest(400, "Jumlah transfer tidak valid", null);
        } else if (Ledger.usable(me) < amount) {
            http.rest(400, "Saldo tidak cukup", null);
        } else {
            String ref = newReference("C2C");
            C2C.put(ref, new C2c(me, to, amount, http.param("description")));
            http.rest(200, "Inquiry berhasil", Http.obj("reference_no", ref, "va", to.vanumberbni,
                    "name", to.name, "amount", String.valueOf(amount), "description", http.param("description")));
        }
    }

    /** POST reference_no, pin, status_vanumber (Bearer): runs a prepared transfer; pin may be "" after an OTP. */
    static void c2cTransfer(Http http, boolean pinNeeded) throws Exception {
        Account me = http.auth();
        if (me == null) {
            return;
        }
        C2c t = C2C.get(http.param("reference_no"));
        if (t == null || t.from != me) {
            http.rest(404, "Transaksi tidak ditemukan", null);
            return;
        }
        if (pinNeeded || !http.param("pin").isEmpty()) {
            String why = pinProblem(me, http.param("pin"));
            if (why != null) {
                http.rest(400, why, null);
                return;
            }
        }
        String note = "Transfer ke " + t.to.name + (t.note.isEmpty() ? "" : " - " + t.note);
        String why = Ledger.move(me, t.to, t.amount, "c2c", note);
        if (why != null) {
            http.rest(400, why, null);
            return;
        }
        C2C.remove(http.param("reference_no"));
        http.rest(200, "Transfer Rp " + t.amount + " ke " + t.to.name + " berhasil",
                Http.obj("status_code", "00", "reference_no", http.param("reference_no")));
    }

    // ---- cashless to bank (TransferAntarBankLainActivity, BankLainOtpActivity) ----

    static long bankFee(Account a, String code) {
        return "014".equals(code) ? a.biayaTrBca : a.biayaTrLain;
    }

    /** POST uuid, bank_code, account_no, amount, remark, app (Bearer): prepares a bank transfer, fee included. */
    static void bankInquiry(Http http) throws Exception {
        Account me = http.auth();
        if (me == null) {
            return;
        }
        BankAccount to = bankAccount(http.param("bank_code"), http.param("account_no"));
        long amount = amount(http.param("amount"));
        if (to == null) {
            http.rest(404, "Rekening tujuan tidak ditemukan", null);
            return;
        }
        if (amount < 10000 || amount > 25000000) {
            http.rest(400, "Jumlah transfer antara Rp.10.000 dan Rp.25.000.000", null);
            return;
        }
        long fee = bankFee(me, to.code);
        if (Ledger.usable(me) < amount + fee) {
            http.rest(400, "Saldo tidak cukup untuk jumlah transfer dan biaya", null);
            return;
        }
        String ref = newReference("C2B");
        C2BANK.put(ref, new C2bank(me, to, amount, fee, http.param("remark")));
        http.rest(200, "Inquiry berhasil", Http.obj("reference_no", ref, "bank_code", to.code,
                "bank_name", to.bank, "account_no", to.number, "account_name", to.name,
                "amount", String.valueOf(amount), "remark", http.param("remark"),
                "created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                "switching_fee", String.valueOf(fee)));
    }

    /** POST reference_no, pin, status_vanumber (Bearer): debits amount + fee and files the request for the admin. */
    static void bankTransfer(Http http, boolean pinNeeded) throws Exception {
        Account me = http.auth();
        if (me == null) {
            return;
        }
        C2bank t = C2BANK.get(http.param("reference_no"));
        if (t == null || t.from != me) {
            http.rest(404, "Transaksi tidak ditemukan", null);
            return;
        }
        if (pinNeeded || !http.param("pin").isEmpty()) {
            String why = pinProblem(me, http.param("pin"));
            if (why != null) {
                http.rest(400, why, null);
                return;
            }
        }
        String why = Ledger.move(me, null, t.amount + t.fee, "c2bank",
                "Transfer ke " + t.to.bank + " " + t.to.number + " a/n " + t.to.name);
        if (why != null) {
            http.rest(400, why, null);
            return;
        }
        C2BANK.remove(http.param("reference_no"));
        BankTransfers.add(me, t.to.bank, t.to.code, t.to.number, t.to.name, t.amount, t.fee, t.remark);
        http.rest(200, "Transfer Rp " + t.amount + " ke " + t.to.bank + " " + t.to.number + " sedang diproses",
                Http.obj("status_code", "00", "reference_no", http.param("reference_no")));
    }

    /** POST VI_VANUMBER, VI_BNI, LIMIT: the account's bank transfers, newest first (CashlessBankBuktiActivity). */
    static void bankHistory(Http http) throws Exception {
        Account a = State.byVa(http.param("VI_BNI"));
        if (a == null) {
            a = State.byVa(http.param("VI_VANUMBER"));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        if (a != null) {
            long limit = amount(http.param("LIMIT"));
            for (BankTransfers.Record r : BankTransfers.of(a)) {
                if (limit > 0 && rows.size() >= limit) {
                    break;
                }
                rows.add(Http.obj("VI_AMOUNT", String.valueOf(r.amount), "CUSTNAME", r.accountName,
                        "VI_VANUMBER", r.accountNo, "LOGS2", r.when(), "BANK", r.bankName,
                        "BIAYA", String.valueOf(r.fee), "STATUS", r.status));
            }
        }
        http.json(rows);
    }

    // ---- bank gateway ----

    /** POST payment_amount, virtual_account (payee), description, vapermata (payer), token, app: pays another account. */
    static void gatewayC2c(Http http) throws Exception {
        Account from = State.byVa(http.param("vapermata"));
        Account to = State.byVa(http.param("virtual_account"));
        long amount = amount(http.param("payment_amount"));
        if (from == null) {
            http.json(gateway("responseCode", "404", "responseMessage", "Rekening pengirim tidak ditemukan"));
            return;
        }
        if (from == to) {
            http.json(gateway("responseCode", "400", "responseMessage", "Rekening tujuan sama dengan pengirim"));
            return;
        }
        String note = http.param("description").isEmpty() ? "Pembayaran" : http.param("description");
        String why = amount < 1 ? "Jumlah tidak valid" : Ledger.move(from, to, amount, "c2c",
                note + " ke " + (to == null ? http.param("virtual_account") : to.name));
        if (why != null) {
            http.json(gateway("responseCode", "400", "responseMessage", why));
            return;
        }
        http.json(gateway("responseCode", "200", "responseMessage", "Sukses",
                "id_referensi", newReference("CTC"), "token", http.param("token")));
    }

    /**
     * POST kamu (account number), naku (payer's vanumberbni), bangmu (bank code), token: the holder's name.
     * An account of TransferApi.txt, or the payer's own linked debit card account (bank 009).
     */
    static void gatewayInquiry(Http http) throws Exception {
        Account payer = State.byVa(http.param("naku"));
        String number = http.param("kamu").trim();
        String code = http.param("bangmu").trim();
        if (payer == null) {
            http.json(gateway("responseCode", "0404", "responseMessage", "Rekening pengirim tidak ditemukan"));
            return;
        }
        String name = null;
        BankAccount b = bankAccount(code, number);
        if (b != null) {
            name = b.name;
        } else if ("009".equals(code) && !number.isEmpty() && number.equals(payer.rekBni)) {
            name = payer.name;
        }
        if (name == null) {
            http.json(gateway("responseCode", "0404", "responseMessage", "Rekening tidak ditemukan"));
            return;
        }
        DEBIT_INQUIRIES.put(http.param("token"), payer);
        http.json(gateway("responseCode", "0001", "responseMessage", "Inquiry sukses",
                "customerName", name, "accountNumber", number, "bankCode", code));
    }

    /** POST kamu (the inquiry token), naku (vanumberbni), itung (amount), kelek (debit card): debits the wallet. */
    static void gatewayPayment(Http http) throws Exception {
        Account payer = State.byVa(http.param("naku"));
        long amount = amount(http.param("itung"));
        if (payer == null || DEBIT_INQUIRIES.get(http.param("kamu")) != payer) {
            http.json(gateway("responseCode", "0404", "responseMessage", "Inquiry tidak ditemukan"));
            return;
        }
        if (!http.param("kelek").equals(payer.nokartuBni)) {
            http.json(gateway("responseCode", "0400", "responseMessage", "Kartu debit tidak cocok"));
            return;
        }
        String why = amount < 1 ? "Jumlah tidak valid"
                : Ledger.move(payer, null, amount, "c2a", "Ke kartu debit " + payer.nokartuBni);
        if (why != null) {
            http.json(gateway("responseCode", "0400", "responseMessage", why));
            return;
        }
        DEBIT_INQUIRIES.remove(http.param("kamu"));
        http.json(gateway("responseCode", "0001", "responseMessage", "Sukses",
                "customerReference", newReference("DBT")));
    }
}
