// Part of the stand-in server for the app's back ends (a test/dev replacement): registration, OTP, PIN, password, phone move, profile, photos and history.
package stub;

import java.security.SecureRandom;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> PID_CODES = new HashMap<>();    // e-mail -> registration PID code
    private static final Map<String, String> RESET_CODES = new HashMap<>();  // e-mail -> forgot-password code
    private static final Map<String, String> PIN_CODES = new HashMap<>();    // e-mail -> forgot-PIN e-mail code (made by the app)
    private static final Map<String, String> MOVE_CODES = new HashMap<>();   // e-mail -> phone-move e-mail code (made by the app)
    private static final Map<String, String> DEVICES = new HashMap<>();      // IMEI -> e-mail of the account bound to it
    private static final List<Map<String, Object>> LOGS = new ArrayList<>(); // refused devices and PIN resets
    private static final Map<String, Map<String, String>> PROFILES = new HashMap<>(); // e-mail -> job, addresses, KTP photo
    private static final Map<String, byte[]> PHOTOS = new HashMap<>();       // photo id -> PNG bytes
    private static final String PHOTO_URL = "http://api.example/ic/balipay-android/foto_profil.png?id=";
    private static final String KTP_URL = "http://api.example/ic/balipay-android/foto_ktp.png?id=";
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    private static long nextPhoto = 1;
    private static final String NO_PHOTO = "0";                              // id of the picture shown before any upload

    private AccountApi() {
    }

    static void register() {
        PHOTOS.put(NO_PHOTO, plainPng());
        Server.on("/apiweb/api/v1/auth/register", AccountApi::signUp);
        Server.on("/apiweb/api/v1/auth/check-email", AccountApi::checkEmail);
        Server.on("/apiweb/api/v1/user/add-pin", AccountApi::addPin);
        Server.on("/apiweb/api/v1/user/update-pin-ktp", AccountApi::updatePinKtp);
        Server.on("/app/api/v1/auth/forgot-password", AccountApi::forgotPassword);
        Server.on("/app/api/v1/auth/check-forgot-password", AccountApi::resetPassword);
        Server.on("/ic/pay-android/update_password.php", AccountApi::updatePassword);
        Server.on("/ic/balipay-android/cek_user_pin.php", AccountApi::checkPin);
        Server.on("/ic/balipay-android/update_user_pin.php", AccountApi::updatePin);
        Server.on("/ic/gfa-android/v10/update_user_pin.php", AccountApi::updatePin);
        Server.on("/ic/balipay-android/lupa_pin_tahap_1.php", AccountApi::forgotPinCode);
        Server.on("/ic/gfa-android/v10/lupa_pin_tahap_2.php", http -> sentCode(http, PIN_CODES));
        Server.on("/ic/gfa-android/v10/insert_log_lupapin.php", AccountApi::logPinReset);
        Server.on("/ic/smartvillage-android/smartdesa/cekimei.php", AccountApi::checkDevice);
        Server.on("/ic/smartvillage-android/smartdesa/insert_log_imei_cifa.php", AccountApi::logDevice);
        Server.on("/ic/smartvillage-android/smartdesa/pindahhp_tahap_gfa_1.php", AccountApi::moveIdentify);
        Server.on("/ic/smartvillage-android/smartdesa/pindahhp_tahap_gfa_2.php", AccountApi::moveCode);
        Server.on("/ic/smartvillage-android/smartdesa/pindahhp_tahap_gfa_3.php", http -> sentCode(http, MOVE_CODES));
        Server.on("/ic/smartvillage-android/smartdesa/pindahhp_tahap_gfa_4.php", AccountApi::moveBind);
        Server.on("/aplikasi_firebase/fcm_gfa/delete_user.php", AccountApi::dropFcm);
        Server.on("/ic/balipay-android/profileuser.php", AccountApi::profile);
        Server.on("/ic/balipay-android/update_profile.php", AccountApi::updateProfile);
        Server.on("/ic/balipay-android/update_foto_profil.php", http -> uploadPhoto(http, false));
        Server.on("/ic/balipay-android/update_foto_ktp.php", http -> uploadPhoto(http, true));
        Server.on("/ic/balipay-android/foto_profil.png", AccountApi::photo);
        Server.on("/ic/balipay-android/foto_ktp.png", AccountApi::photo);
        Server.on("/histori_transaksi_v2.php", AccountApi::cashlessHistory);
        Server.on("/histori4bniAndaru.php", AccountApi::andaruHistory);
        Server.on("/ic/cashless/list_cashless_log_debit.php", AccountApi::debitHistory);
    }

    private static String newCode() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    /** POST name, email, telephone_number, password: an unverified account, its PID code e-mailed. */
    static void signUp(Http http) throws Exception {
        String name = http.param("name").trim();
        String email = http.param("email").trim();
        String phone = http.param("telephone_number").trim();
        String password = http.param("password");
        if (name.isEmpty() || email.isEmpty() || phone.isEmpty() || password.isEmpty()) {
            http.rest(400, "Nama, email, nomor telepon dan password wajib diisi", null);
            return;
        }
        if (State.byEmail(email) != null) {
            http.rest(409, "Email sudah terdaftar", null);
            return;
        }
        if (State.byPhone(phone) != null) {
            http.rest(409, "Nomor telepon sudah terdaftar", null);
            return;
        }
        Map<String, String> fields = new HashMap<>();
        fields.put("email", email);
        fields.put("name", name);
        fields.put("phone", phone);
        fields.put("password", password);
        fields.put("verified", "false");
        fields.put("approved", "false");
        State.putAccount(fields);
        String code = newCode();
        PID_CODES.put(email.toLowerCase(), code);
        State.send(email, "Kode PID Anda: " + code);
        http.rest(200, "Registrasi berhasil, kode PID dikirim ke " + email, null);
    }

    /** POST email, otp: the PID code e-mailed at registration; a right one verifies the account. */
    static void checkEmail(Http http) throws Exception {
        String email = http.param("email").trim().toLowerCase();
        Account a = State.byEmail(email);
        String code = PID_CODES.get(email);
        if (a == null || code == null || !code.equals(http.param("otp").trim())) {
            http.rest(400, "Kode PID salah", null);
            return;
        }
        PID_CODES.remove(email);
        a.verified = true;
        http.rest(200, "Akun berhasil diverifikasi, silakan login", null);
    }

    /** POST pin (Bearer): the first transaction PIN of the token owner. */
    static void addPin(Http http) throws Exception {
        Account a = http.auth();
        if (a == null) {
            return;
        }
        String pin = http.param("pin");
        if (!pin.matches("\\d{6}")) {
            http.rest(400, "Pin harus 6 angka", null);
            return;
        }
        if (!a.pin.isEmpty()) {
            http.rest(409, "Pin sudah dibuat", null);
            return;
        }
        a.pin = pin;
        a.statusPin = "1";
        http.rest(200, "Pin berhasil dibuat", null);
    }

    /** POST identity_card, pin (Bearer): the NIK and PIN of the token owner's cashless account. */
    static void updatePinKtp(Http http) throws Exception {
        Account a = http.auth();
        if (a == null) {
            return;
        }
        String nik = http.param("identity_card").trim();
        String pin = http.param("pin");
        if (!nik.matches("\\d{16}") || !pin.matches("\\d{6}")) {
            http.rest(400, "NIK harus 16 angka dan pin 6 angka", null);
            return;
        }
        Account other = State.byNik(nik);
        if (other != null && other != a) {
            http.rest(409, "NIK sudah terdaftar", null);
            return;
        }
        a.identityCard = nik;
        a.pin = pin;
        a.statusPin = "1";
        http.rest(200, "Akun cashless berhasil didaftarkan", null);
    }

    /** POST email, code_app: e-mails a code for resetting the password. */
    static void forgotPassword(Http http) throws Exception {
        String email = http.param("email").trim();
        Account a = State.byEmail(email);
        if (a == null) {
            http.rest(404, "Email tidak terdaftar", null);
            return;
        }
        String code = newCode();
        RESET_CODES.put(a.email.toLowerCase(), code);
        State.send(a.email, "Kode reset password Anda: " + code);
        http.rest(200, "Kode OTP dikirim ke " + a.email, null);
    }

    /** POST email, otp, password: the e-mailed code sets the new password. */
    static void resetPassword(Http http) throws Exception {
        String email = http.param("email").trim().toLowerCase();
        Account a = State.byEmail(email);
        String code = RESET_CODES.get(email);
        if (a == null || code == null || !code.equals(http.param("otp").trim())) {
            http.rest(400, "Kode OTP salah", null);
            return;
        }
        if (http.param("password").isEmpty()) {
            http.rest(400, "Password wajib diisi", null);
            return;
        }
        RESET_CODES.remove(email);
        a.password = http.param("password");
        http.rest(200, "Password berhasil diubah, silakan login", null);
    }

    /** POST txtPassword, txtUser, mobile: the user's new password. */
    static void updatePassword(Http http) throws Exception {
        Account a = State.byEmail(http.param("txtUser"));
        if (a == null || http.param("txtPassword").isEmpty()) {
            http.text("failed");
            return;
        }
        a.password = http.param("txtPassword");
        http.text("success");
    }

    /** POST txtPin, txtUser: "success" when the PIN is the user's. */
    static void checkPin(Http http) throws Exception {
        Account a = State.byEmail(http.param("txtUser"));
        if (a != null && !a.pin.isEmpty() && a.pin.equals(http.param("txtPin"))) {
            http.text("success");
        } else {
            http.text("Pin Don't Match");
        }
    }

    /** POST txtPin, txtUser, mobile: the user's new six-digit PIN. */
    static void updatePin(Http http) throws Exception {
        Account a = State.byEmail(http.param("txtUser"));
        String pin = http.param("txtPin");
        if (a == null || !pin.matches("\\d{6}")) {
            http.text("failed");
            return;
        }
        a.pin = pin;
        a.statusPin = "1";
        http.text("success");
    }

    /** POST txtEmail, txtOTP, mobile: keeps the app's forgot-PIN code and e-mails it. */
    static void forgotPinCode(Http http) throws Exception {
        Account a = State.byEmail(http.param("txtEmail"));
        String code = http.param("txtOTP");
        if (a == null || code.isEmpty()) {
            http.text("failed");
            return;
        }
        PIN_CODES.put(a.email.toLowerCase(), code);
        State.send(a.email, "Kode PID lupa PIN Anda: " + code);
        http.text("success");
    }

    /** GET email: {result:[{otp}]}, the last code e-mailed to that address for this purpose. */
    static void sentCode(Http http, Map<String, String> codes) throws Exception {
        String code = codes.get(http.param("email").trim().toLowerCase());
        http.json(Http.obj("result", code == null ? List.of() : List.of(Http.obj("otp", code))));
    }

    /** POST txtOTPEmail, txtOTPSms, txtPinBaru, txtEmail, txtSms, mobile: records a PIN reset. */
    static void logPinReset(Http http) throws Exception {
        String email = http.param("txtEmail").trim().toLowerCase();
        PIN_CODES.remove(email);
        LOGS.add(Http.obj("kind", "lupapin", "email", email, "phone", http.param("txtSms")));
        http.text("success");
    }

    /** POST txtImei1, txtImei2: "success" when this device is already bound to an account. */
    static void checkDevice(Http http) throws Exception {
        String imei1 = http.param("txtImei1");
        String imei2 = http.param("txtImei2");
        boolean used = (!imei1.isEmpty() && DEVICES.containsKey(imei1)) || (!imei2.isEmpty() && DEVICES.containsKey(imei2));
        http.text(used ? "success" : "not registered");
    }

    /** POST txtNickname, txtEmail, txtTelepon, txtImei1, txtImei2: records a refused device. */
    static void logDevice(Http http) throws Exception {
        LOGS.add(Http.obj("kind", "imei", "email", http.param("txtEmail"), "imei1", http.param("txtImei1"),
                "imei2", http.param("txtImei2")));
        http.text("success");
    }

    /** The nickname of an account: the first word of its name, else the part of its e-mail before '@'. */
    static String nickname(Account a) {
        String n = a.name.trim().isEmpty() ? a.email.substring(0, Math.max(0, a.email.indexOf('@')))
                : a.name.trim().split("\\s+")[0];
        return n.length() > 20 ? n.substring(0, 20) : n;
    }

    private static Account identified(Http http) {
        Account a = State.byEmail(http.param("txtEmail"));
        if (a == null || !nickname(a).equalsIgnoreCase(http.param("txtNickname").trim())
                || !a.phone.equals(http.param("txtTelepon").trim())) {
            return null;
        }
        return a;
    }

    /** POST txtNickname, txtEmail, txtTelepon: "success" when the three belong to one account. */
    static void moveIdentify(Http http) throws Exception {
        http.text(identified(http) != null ? "success" : "not match");
    }

    /** POST txtEmail, txtOTP, mobile: keeps the app's phone-move code and e-mails it. */
    static void moveCode(Http http) throws Exception {
        Account a = State.byEmail(http.param("txtEmail"));
        String code = http.param("txtOTP");
        if (a == null || code.isEmpty()) {
            http.text("failed");
            return;
        }
        MOVE_CODES.put(a.email.toLowerCase(), code);
        State.send(a.email, "Kode OTP pindah HP Anda: " + code);
        http.text("success");
    }

    /** The device ids of a request that name a device: not empty, not "null". */
    private static List<String> deviceIds(String imei1, String imei2) {
        List<String> ids = new ArrayList<>();
        for (String imei : new String[] {imei1.trim(), imei2.trim()}) {
            if (!imei.isEmpty() && !imei.equals("null")) {
                ids.add(imei);
            }
        }
        return ids;
    }

    /**
     * Login's device check: false when the account is bound to device ids other than this phone's.
     * An account bound to none is bound to this phone's ids (those no other account holds); a phone
     * that gives no ids is not checked.
     */
    static boolean onThisDevice(Account a, String imei1, String imei2) {
        String email = a.email.toLowerCase();
        List<String> ids = deviceIds(imei1, imei2);
        if (!DEVICES.containsValue(email)) {
            for (String imei : ids) {
                DEVICES.putIfAbsent(imei, email);
            }
            return true;
        }
        return ids.isEmpty() || ids.stream().anyMatch(imei -> email.equals(DEVICES.get(imei)));
    }

    /** POST txtNickname, txtEmail, txtTelepon, txtImei1, txtImei2, mobile: binds the new device. */
    static void moveBind(Http http) throws Exception {
        Account a = identified(http);
        List<String> ids = deviceIds(http.param("txtImei1"), http.param("txtImei2"));
        if (a == null || !MOVE_CODES.containsKey(a.email.toLowerCase()) || ids.isEmpty()) {
            http.text("failed");
            return;
        }
        MOVE_CODES.remove(a.email.toLowerCase());
        DEVICES.values().removeIf(e -> e.equals(a.email.toLowerCase()));
        for (String imei : ids) {
            DEVICES.put(imei, a.email.toLowerCase());
        }
        http.text("success");
    }

    /** POST txtEmail, mobile: forgets the old device's push registration. */
    static void dropFcm(Http http) throws Exception {
        http.text(State.byEmail(http.param("txtEmail")) != null ? "success" : "failed");
    }

    /** What the profile keeps beside the account: job, addresses, KTP photo, referral. */
    static Map<String, String> extras(Account a) {
        return PROFILES.computeIfAbsent(a.email.toLowerCase(), k -> new HashMap<>());
    }

    /** POST txtEmail: {result:[{nickname, name, pekerjaan, identity_card, ..., keamanan_vanumber}]}. */
    static void profile(Http http) throws Exception {
        Account a = State.byEmail(http.param("txtEmail"));
        if (a == null) {
            http.json(Http.obj("result", List.of()));
            return;
        }
        Map<String, String> x = extras(a);
        http.json(Http.obj("result", List.of(Http.obj(
                "nickname", nickname(a),
                "name", a.name,
                "pekerjaan", x.getOrDefault("pekerjaan", ""),
                "identity_card", a.identityCard,
                "address_identity_card", x.getOrDefault("address_identity_card", ""),
                "address_now", x.getOrDefault("address_now", ""),
                "email", a.email,
                "telephone_number", a.phone,
                "vanumber", a.vanumber,
                "vanumberbni", a.vanumberbni,
                "nokartu_bni", a.nokartuBni,
                "image", a.image.isEmpty() ? PHOTO_URL + NO_PHOTO : a.image,
                "imageKTP", x.getOrDefault("imageKTP", KTP_URL + NO_PHOTO),
                "referensi", x.getOrDefault("referensi", ""),
                "keamanan_vanumber", a.keamanan))));
    }

    /** POST txtJabatan, txtAddressNow, txtCashless (OTP, PIN or OTP dan PIN), txtUser, mobile. */
    static void updateProfile(Http http) throws Exception {
        Account a = State.byEmail(http.param("txtUser"));
        String mode = http.param("txtCashless");
        if (a == null || !List.of("OTP", "PIN", "OTP dan PIN").contains(mode)
                || http.param("txtJabatan").trim().isEmpty() || http.param("txtAddressNow").trim().isEmpty()) {
            http.text("failed");
            return;
        }
        Map<String, String> x = extras(a);
        x.put("pekerjaan", http.param("txtJabatan").trim());
        x.put("address_now", http.param("txtAddressNow").trim());
        a.keamanan = mode;
        http.text("success");
    }

    /** POST txtUser, txtFoto (base64 PNG), mobile: stores the photo and makes it the account's (or KTP) image. */
    static void uploadPhoto(Http http, boolean ktp) throws Exception {
        Account a = State.byEmail(http.param("txtUser"));
        byte[] png;
        try {
            png = Base64.getMimeDecoder().decode(http.param("txtFoto"));
        } catch (IllegalArgumentException e) {
            png = new byte[0];
        }
        boolean isPng = png.length > PNG_SIGNATURE.length;
        for (int i = 0; isPng && i < PNG_SIGNATURE.length; i++) {
            isPng = png[i] == PNG_SIGNATURE[i];
        }
        if (a == null || !isPng) {
            http.text("failed");
            return;
        }
        String id = (nextPhoto++) + "-" + newCode();
        PHOTOS.put(id, png);
        if (ktp) {
            extras(a).put("imageKTP", KTP_URL + id);
        } else {
            a.image = PHOTO_URL + id;
        }
        http.text("success");
    }

    /** A small grey square, the picture of an account that has uploaded none. */
    private static byte[] plainPng() {
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    img.setRGB(x, y, 0xb0b0b0);
                }
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** GET ?id=: the stored PNG. */
    static void photo(Http http) throws Exception {
        byte[] png = PHOTOS.get(http.param("id"));
        if (png == null) {
            http.text(404, "no photo " + http.param("id"));
            return;
        }
        http.bytes("image/png", png);
    }

    private static String rupiah(long amount) {
        return String.format("%,d", amount).replace(',', '.');
    }

    /** One three-line history row of a movement, seen from the account a. */
    private static Map<String, Object> historyRow(Account a, Ledger.Tx t) {
        boolean in = t.to == a;
        Account other = in ? t.from : t.to;
        return Http.obj(
                "histori", t.when(),
                "histori2", (in ? "+Rp. " : "-Rp. ") + rupiah(t.amount),
                "histori3", t.note + (other == null ? "" : " (" + other.name + ")"));
    }

    private static int limit(String text, int otherwise) {
        try {
            return Math.max(0, Integer.parseInt(text.trim()));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** POST txtLimit, txtVa, txtVaBni: the newest txtLimit movements of the account, [{histori, histori2, histori3}]. */
    static void cashlessHistory(Http http) throws Exception {
        Account a = State.byVa(http.param("txtVaBni"));
        if (a == null) {
            a = State.byVa(http.param("txtVa"));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        if (a != null) {
            int limit = limit(http.param("txtLimit"), 10);
            for (Ledger.Tx t : Ledger.of(a, null)) {
                if (rows.size() >= limit) {
                    break;
                }
                rows.add(historyRow(a, t));
            }
        }
        http.json(rows);
    }

    /** POST ?VI_VANUMBER=&VA_BNI=: the account's transfers to AND@RU, [{histori, histori2, histori3}]. */
    static void andaruHistory(Http http) throws Exception {
        Account a = State.byVa(http.param("VA_BNI"));
        if (a == null) {
            a = State.byVa(http.param("VI_VANUMBER"));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        if (a != null) {
            for (Ledger.Tx t : Ledger.of(a, "c2andaru")) {
                rows.add(Http.obj(
                        "histori", t.when(),
                        "histori2", "+Rp. " + rupiah(t.amount),
                        "histori3", t.note));
            }
        }
        http.json(rows);
    }

    /** POST ?email=<vanumberbni>: what the wallet sent to the linked debit card, [{waktu_buat, jumlah, ...}]. */
    static void debitHistory(Http http) throws Exception {
        Account a = State.byVa(http.param("email"));
        List<Map<String, Object>> rows = new ArrayList<>();
        if (a != null) {
            for (Ledger.Tx t : Ledger.of(a, null)) {
                if (t.from == a && t.to == null && t.kind.equals("c2a")) {
                    rows.add(Http.obj(
                            "waktu_buat", t.when(),
                            "jumlah", String.valueOf(t.amount),
                            "penerima_nokartu", a.nokartuBni,
                            "penerima_nama", a.name,
                            "idreferensi", "DBT" + t.time.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS"))));
                }
            }
        }
        http.json(rows);
    }
}
