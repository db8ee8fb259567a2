// Part of the stand-in server for the app's back ends (a test/dev replacement): the endpoints many
// features share: the OTP gateway and the VA ledger's balance and daily-limit look-ups.
package stub;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Shared {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> OTPS = new HashMap<>(); // phone -> last code sent

    private Shared() {
    }

    static void register() {
        Server.on("/otp/api/regis", Shared::otpSend);
        Server.on("/otp/api/cekotp", Shared::otpCheck);
        Server.on("/saldo.php", Shared::vaBalance);
        Server.on("/RegisterVAphp/saldo.php", Shared::vaBalance);
        Server.on("/saldolimit_c_to_c.php", http -> spent(http, "c2c"));
        Server.on("/saldolimit_c_to_a.php", http -> spent(http, "c2a"));
        Server.on("/saldolimit_c_to_andaru.php", http -> spent(http, "c2andaru"));
    }

    /** A new six-digit code for this phone, sent there (see State.send) and remembered. */
    static String newOtp(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        OTPS.put(phone, code);
        State.send(phone, "Kode OTP Anda: " + code);
        return code;
    }

    /** Whether code is the last one sent to phone; a right code is used up. */
    static boolean checkOtp(String phone, String code) {
        if (code.isEmpty() || !code.equals(OTPS.get(phone))) {
            return false;
        }
        OTPS.remove(phone);
        return true;
    }

    /** POST nohp, app, jenis ("OTP" or "BUKAN OTP"), isi, user, via: sends a code, or a receipt text. */
    static void otpSend(Http http) throws Exception {
        String phone = http.param("nohp");
        if (phone.isEmpty()) {
            http.json(Http.obj("status", false, "message", "Nomor HP kosong"));
            return;
        }
        if (http.param("jenis").equals("OTP")) {
            newOtp(phone);
            http.json(Http.obj("status", true, "message", "OTP terkirim ke " + phone));
        } else {
            State.send(phone, http.param("isi"));
            http.json(Http.obj("status", true, "message", "Pesan terkirim ke " + phone));
        }
    }

    /** POST nohp, otp, app: checks the last code sent to that phone, whatever the app. */
    static void otpCheck(Http http) throws Exception {
        if (checkOtp(http.param("nohp"), http.param("otp"))) {
            http.json(Http.obj("status", true, "message", "OTP benar"));
        } else {
            http.json(Http.obj("status", false, "message", "OTP salah"));
        }
    }

    /** ?VI_VANUMBER=: {result:[{SALDO, CDC, ANDARU}]} of the account with that VA number. */
    static void vaBalance(Http http) throws Exception {
        Account a = State.byVa(http.param("VI_VANUMBER"));
        if (a == null) {
            http.json(Http.obj("result", List.of()));
            return;
        }
        http.json(Http.obj("result", List.of(Http.obj(
                "SALDO", String.valueOf(a.balance),
                "CDC", a.nokartuBni,
                "ANDARU", String.valueOf(Ledger.andaru(a))))));
    }

    /** ?VA=: {result:[{LIMIT}]}, what that account sent today in movements of this kind. */
    static void spent(Http http, String kind) throws Exception {
        Account a = State.byVa(http.param("VA"));
        long sum = a == null ? 0 : Ledger.spentToday(a, kind);
        http.json(Http.obj("result", List.of(Http.obj("LIMIT", String.valueOf(sum)))));
    }

    /** ?kunci= or ?email=: the va.php family's row of that account (numbers, membership, card, contact). */
    static void va(Http http) throws Exception {
        Account a = State.byEmail(http.param("kunci").isEmpty() ? http.param("email") : http.param("kunci"));
        if (a == null) {
            http.json(Http.obj("result", List.of()));
            return;
        }
        http.json(Http.obj("result", List.of(Http.obj(
                "vanumber", a.vanumber, "vanumberbni", a.vanumberbni, "status_vanumber", a.statusVanumber,
                "cifa_paket", a.statusVanumber, "telephone_number", a.phone, "cdc", a.nokartuBni,
                "name", a.name, "image", a.image, "nama_bni", a.name, "nokartu_bni", a.nokartuBni,
                "saldomasuk_bni", String.valueOf(a.saldoBni), "nickname", a.name,
                "address_now", AccountApi.extras(a).getOrDefault("address_now", ""), "rek", a.rekBni))));
    }
}
