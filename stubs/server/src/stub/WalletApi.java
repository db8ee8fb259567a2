// Part of the stand-in server for the app's back ends (a test/dev replacement).
package stub;

import java.util.Map;

/** Wallet REST API (/apiweb, /apiwallet, /apiservice, /apipay): login, balances. */
final class WalletApi {

    private WalletApi() {
    }

    static void register() {
        Server.on("/apiweb/api/v1/auth/login", WalletApi::login);
        Server.on("/apiservice/api/v1/user/belence-account", WalletApi::balance);
        Server.on("/apiwallet/api/v1/user/belence-account", WalletApi::balance);
        Server.on("/apipay/api/v1/user/belence-account", WalletApi::balance);
        Server.on("/apiservice/api/v1/cashless/total", WalletApi::debitCardTotal);
    }

    /** POST email, password, imei1, imei2: a Bearer token and the session fields; 409 when the account is bound to another phone. */
    static void login(Http http) throws Exception {
        String email = http.param("email").trim();
        String password = http.param("password");
        if (email.isEmpty() || password.isEmpty()) {
            http.rest(400, "Email dan password wajib diisi", null);
            return;
        }
        Account a = State.byEmail(email);
        if (a == null || !a.password.equals(password)) {
            http.rest(401, "Email atau password salah", null);
            return;
        }
        if (!a.verified) {
            http.rest(403, "Akun belum diverifikasi", null);
            return;
        }
        if (!AccountApi.onThisDevice(a, http.param("imei1"), http.param("imei2"))) {
            http.rest(409, "Akun terdaftar di HP lain", null);
            return;
        }
        Map<String, Object> data = Http.obj(
                "token", State.newToken(a),
                "email", a.email,
                "name", a.name,
                "telephone_number", a.phone,
                "identity_card", a.identityCard,
                "vanumber", a.vanumber,
                "vanumberbni", a.vanumberbni,
                "keamanan_vanumber", a.keamanan,
                "userid", a.userid,
                "status_vanumber", a.statusVanumber,
                "status_pin", a.statusPin,
                "agen1", a.agen1,
                "agen2", a.agen2,
                "nokartu_bni", a.nokartuBni,
                "rek_bni", a.rekBni,
                "image", a.image,
                "saldo", String.valueOf(a.balance),
                "jk", a.jk,
                "level", a.admin ? "admin" : "user");
        http.rest(200, "Login berhasil", data);
    }

    /** GET (Bearer): wallet balance, top-up VA numbers and fees, all as plain numeric strings. */
    static void balance(Http http) throws Exception {
        Account a = http.auth();
        if (a == null) {
            return;
        }
        http.rest(200, "Saldo ditemukan", Http.obj(
                "saldo", String.valueOf(a.balance),
                "saldo_active", String.valueOf(a.balance),
                "saldo_pasif", "0",
                "kaya", String.valueOf(a.kaya),
                "poin", "0",
                "andaru", String.valueOf(Ledger.andaru(a)),
                "bni", a.vanumberbni,
                "bca", a.bca,
                "permata", a.permata,
                "bri", a.bri,
                "biaya_va_bca", String.valueOf(a.biayaVaBca),
                "biaya_va_permata", String.valueOf(a.biayaVaPermata),
                "biaya_va_bri", String.valueOf(a.biayaVaBri),
                "biaya_tr_bca", String.valueOf(a.biayaTrBca),
                "biaya_tr_lain", String.valueOf(a.biayaTrLain)));
    }

    /** POST va_bni, rek_bni, no_kartu_bni (Bearer): the token owner's debit card balance; the card must match. */
    static void debitCardTotal(Http http) throws Exception {
        Account a = http.auth();
        if (a == null) {
            return;
        }
        if (a.nokartuBni.equals("0")) {
            http.rest(200, "Belum ada kartu debit", Http.obj("saldo", "0"));
            return;
        }
        if (!a.nokartuBni.equals(http.param("no_kartu_bni"))) {
            http.rest(404, "Kartu debit tidak ditemukan", null);
            return;
        }
        http.rest(200, "Saldo kartu debit", Http.obj("saldo", String.valueOf(a.saldoBni)));
    }
}
