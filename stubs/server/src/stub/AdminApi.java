// Part of the stand-in server for the app's back ends (a test/dev replacement): news, help, chat, the scanner and administration.
package stub;


import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class AdminApi {

    /** A news item or a help article (the same shape). */
    static final class Item {
        final int id;
        String title;
        String category;
        String publisher;
        String text;
        String html;
        final String published;
        final List<String> photos;

        Item(int id, String published, String category, String publisher, String title, String text, String html,
             List<String> photos) {
            this.id = id;
            this.published = published;
            this.category = category;
            this.publisher = publisher;
            this.title = title;
            this.text = text;
            this.html = html;
            this.photos = photos;
        }

        Map<String, Object> toRow() {
            Map<String, Object> m = Http.obj("id_berita", id, "judul_berita", title, "kategori_berita", category,
                    "idupload", "B" + id, "publisher", publisher, "waktu_publish", published,
                    "isi_berita", text, "isi_berita_html", html);
            for (int i = 0; i < 4; i++) {
                m.put("slide_poto" + (i + 1), HOST + photos.get(Math.min(i, photos.size() - 1)));
            }
            m.put("tgl", tgl(published));
            return m;
        }
    }

    /** An "about" entry. */
    static final class About {
        final int id;
        String name;
        String text;
        final String published;
        String edited;   // null until edited

        About(int id, String published, String name, String text) {
            this.id = id;
            this.published = published;
            this.name = name;
            this.text = text;
        }

        Map<String, Object> toRow() {
            return Http.obj("id_about", id, "nama_kategori", name, "isi_about", text,
                    "waktu_edit", edited, "waktu_publish", published);
        }
    }

    /** A membership package, by status_vanumber code. */
    static final class Package {
        final String code;
        final String name;
        final long fee;
        final long deposit;
        final long monthly;

        Package(String code, String name, long fee, long deposit, long monthly) {
            this.code = code;
            this.name = name;
            this.fee = fee;
            this.deposit = deposit;
            this.monthly = monthly;
        }
    }

    private static final String HOST = "https://api.example";
    private static final String NEWS_PHOTO = "/ic/balipay-android/berita/foto_default.png";
    private static final String USER_PHOTO = "/ic/balipay-android/admin/foto_user.png";
    private static final String KTP_PHOTO = "/ic/balipay-android/admin/foto_ktp.png";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final List<Item> NEWS = new ArrayList<>();
    static final List<Item> HELP = new ArrayList<>();
    static final List<About> ABOUT = new ArrayList<>();
    static final Map<String, Package> PACKAGES = new LinkedHashMap<>();
    private static final Map<String, List<Map<String, Object>>> CHATS = new HashMap<>();   // e-mail -> messages
    private static final Set<Account> REJECTED = new HashSet<>();
    private static final Map<Account, String> FIRST_SEEN = new HashMap<>();   // Account keeps no creation time
    static final List<Map<String, String>> LOGS = new ArrayList<>();                      // ledger script logs
    private static int nextNewsId = 1;
    private static int nextHelpId = 1;
    private static int nextAboutId = 1;

    private AdminApi() {
    }

    static void register() {
        load();
        Server.on("/ic/balipay-android/list_berita_top.php", AdminApi::newsTop);
        Server.on("/ic/balipay-android/list_berita.php", http -> http.json(rows(NEWS)));
        Server.on("/ic/balipay-android/admin_list_berita.php", http -> http.json(rows(NEWS)));
        Server.on("/ic/balipay-android/list_help.php", http -> http.json(rows(HELP)));
        Server.on("/ic/balipay-android/insert_berita.php", AdminApi::newsAdd);
        Server.on("/ic/balipay-android/update_berita.php", AdminApi::newsEdit);
        Server.on("/ic/balipay-android/delete_berita.php", AdminApi::newsDelete);
        Server.on("/ic/balipay-android/admin_list_tentang.php", AdminApi::aboutList);
        Server.on("/ic/balipay-android/insert_tentang.php", AdminApi::aboutAdd);
        Server.on("/ic/balipay-android/update_tentang.php", AdminApi::aboutEdit);
        Server.on("/ic/balipay-android/list_chat.php", AdminApi::chatList);
        Server.on("/ic/balipay-android/insert_chat.php", AdminApi::chatSend);
        Server.on("/ic/balipay-android/video_chat.php", AdminApi::videoChat);
        Server.on("/RegisterVAphp/post_encode.php", AdminApi::scan);
        Server.on("/ic/balipay-android/list_user_belum_terverifikasi_gfa.php", http -> http.json(users(false)));
        Server.on("/ic/balipay-android/list_user_sudah_terverifikasi_gfa.php", http -> http.json(users(true)));
        Server.on("/ic/balipay-android/update_verifikasi_gfa.php", AdminApi::approveUser);
        Server.on("/ic/balipay-android/update_verifikasi_gfa_tolak.php", AdminApi::rejectUser);
        String dir = "/ic/smartvillage-android/smartdesa/";
        Server.on(dir + "list_user_transfer_antar_bank_gfa.php", http -> http.json(transfers("pending")));
        Server.on(dir + "list_user_transfer_antar_bank_gfa_approved.php", http -> http.json(transfers("approved")));
        Server.on(dir + "list_user_transfer_antar_bank_gfa_disapproved.php", http -> http.json(transfers("disapproved")));
        Server.on(dir + "update_cashless_to_bank_status.php", AdminApi::transferStatus);
        Server.on(dir + "insert_cashless_to_bank_log.php", http -> log(http, "c2bank", "txtNomorCashless"));
        Server.on("/insert_log_refund.php", http -> log(http, "refund", "txtVAPenerima"));
        Server.on("/insert_log_saldo.php", http -> log(http, "saldo", "txtVivanumber"));
        Server.on("/update_saldo.php", AdminApi::setBalance);
        Set<String> photos = new HashSet<>(List.of(NEWS_PHOTO, USER_PHOTO, KTP_PHOTO));
        for (Item i : NEWS) {
            photos.addAll(i.photos);
        }
        for (Item i : HELP) {
            photos.addAll(i.photos);
        }
        for (String p : photos) {
            Server.on(p, AdminApi::photo);
        }
    }

    // ---- data ----

    /** Reads AdminApi.txt from the directory of the seed file (its format is described there). */
    private static void load() {
        try {
            for (String line : State.data("AdminApi.txt")) {
                String[] f = line.split("\\|");
                if ((f[0].equals("news") || f[0].equals("help")) && f.length >= 8) {
                    List<String> photos = new ArrayList<>();
                    for (String photo : f[7].split(",")) {
                        if (!photo.isBlank()) {
                            photos.add(photo.trim());
                        }
                    }
                    if (photos.isEmpty()) {
                        photos.add(NEWS_PHOTO);
                    }
                    if (f[0].equals("news")) {
                        NEWS.add(0, new Item(nextNewsId++, f[1], f[2], f[3], f[4], f[5], f[6], photos));
                    } else {
                        HELP.add(new Item(nextHelpId++, f[1], f[2], f[3], f[4], f[5], f[6], photos));
                    }
                } else if (f[0].equals("about") && f.length >= 4) {
                    ABOUT.add(new About(nextAboutId++, f[1], f[2], f[3]));
                } else if (f[0].equals("package") && f.length >= 6) {
                    PACKAGES.put(f[1], new Package(f[1], f[2], Long.parseLong(f[3]), Long.parseLong(f[4]),
                            Long.parseLong(f[5])));
                }
            }
        } catch (Exception e) {
            System.out.println("AdminApi: no news, help or packages read: " + e);
        }
    }

    private static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    /** The date part of a publish time, as the lists show it (dd-MM-yyyy). */
    static String tgl(String stamp) {
        try {
            return LocalDateTime.parse(stamp, STAMP).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        } catch (RuntimeException e) {
            return stamp;
        }
    }

    /** A whole amount of rupiah, or -1. */
    private static long amount(String text) {
        try {
            double d = Double.parseDouble(text.trim());
            return d >= 0 && d == Math.floor(d) ? (long) d : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static List<Map<String, Object>> rows(List<Item> items) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Item i : items) {
            out.add(i.toRow());
        }
        return out;
    }

    /** A small picture for the photo URLs the stand-in hands out. */
    static void photo(Http http) throws Exception {
        http.bytes("image/png", PNG);
    }

    // ---- news (Menu1Activity, Menu2Activity, AdminKelolaBerita*) and help (Menu5Activity) ----

    /** {result:[newest news item]}. */
    static void newsTop(Http http) throws Exception {
        http.json(Http.obj("result", NEWS.isEmpty() ? List.of() : List.of(NEWS.get(0).toRow())));
    }

    private static Item news(String id) {
        for (Item i : NEWS) {
            if (String.valueOf(i.id).equals(id.trim())) {
                return i;
            }
        }
        return null;
    }

    /** POST txtJudul, txtKategori, txtIsi, txtIsiHtml, txtPublisher: publishes a news item. */
    static void newsAdd(Http http) throws Exception {
        String title = http.param("txtJudul").trim();
        String text = http.param("txtIsi").trim();
        if (title.isEmpty() || text.isEmpty()) {
            http.text("failed: judul dan isi berita wajib diisi");
            return;
        }
        String html = http.param("txtIsiHtml").isEmpty() ? text : http.param("txtIsiHtml");
        NEWS.add(0, new Item(nextNewsId++, now(), http.param("txtKategori").trim(), http.param("txtPublisher"),
                title, text, html, new ArrayList<>(List.of(NEWS_PHOTO))));
        http.text("success");
    }

    /** POST txtID + the fields of insert_berita.php: edits a news item. */
    static void newsEdit(Http http) throws Exception {
        Item i = news(http.param("txtID"));
        String title = http.param("txtJudul").trim();
        String text = http.param("txtIsi").trim();
        if (i == null) {
            http.text("failed: berita tidak ditemukan");
            return;
        }
        if (title.isEmpty() || text.isEmpty()) {
            http.text("failed: judul dan isi berita wajib diisi");
            return;
        }
        i.title = title;
        i.text = text;
        i.html = http.param("txtIsiHtml").isEmpty() ? text : http.param("txtIsiHtml");
        i.category = http.param("txtKategori").trim();
        i.publisher = http.param("txtPublisher");
        http.text("success");
    }

    /** POST txtID: deletes a news item. */
    static void newsDelete(Http http) throws Exception {
        Item i = news(http.param("txtID"));
        if (i == null) {
            http.text("failed: berita tidak ditemukan");
            return;
        }
        NEWS.remove(i);
        http.text("success");
    }

    // ---- about entries (AdminKelolaTentang*) ----

    static void aboutList(Http http) throws Exception {
        List<Map<String, Object>> out = new ArrayList<>();
        for (About a : ABOUT) {
            out.add(a.toRow());
        }
        http.json(out);
    }

    /** POST txtNamaKategori, txtIsi: adds an entry. */
    static void aboutAdd(Http http) throws Exception {
        String name = http.param("txtNamaKategori").trim();
        String text = http.param("txtIsi").trim();
        if (name.isEmpty() || text.isEmpty()) {
            http.text("failed: nama kategori dan isi wajib diisi");
            return;
        }
        ABOUT.add(new About(nextAboutId++, now(), name, text));
        http.text("success");
    }

    /** POST txtID, txtNamaKategori, txtIsi: edits an entry. */
    static void aboutEdit(Http http) throws Exception {
        About found = null;
        for (About a : ABOUT) {
            if (String.valueOf(a.id).equals(http.param("txtID").trim())) {
                found = a;
            }
        }
        String name = http.param("txtNamaKategori").trim();
        String text = http.param("txtIsi").trim();
        if (found == null) {
            http.text("failed: data tidak ditemukan");
            return;
        }
        if (name.isEmpty() || text.isEmpty()) {
            http.text("failed: nama kategori dan isi wajib diisi");
            return;
        }
        found.name = name;
        found.text = text;
        found.edited = now();
        http.text("success");
    }

    // ---- chat (Chat, ChatVideo) ----

    /** POST txtEmail: the account's conversation with customer service, oldest first. */
    static void chatList(Http http) throws Exception {
        http.json(CHATS.getOrDefault(http.param("txtEmail").trim().toLowerCase(), List.of()));
    }

    /** POST txtEmail, txtNama, txtPesan: adds the account's message to its conversation. */
    static void chatSend(Http http) throws Exception {
        Account a = State.byEmail(http.param("txtEmail"));
        String text = http.param("txtPesan").trim();
        if (a == null) {
            http.text("failed: akun tidak ditemukan");
            return;
        }
        if (text.isEmpty()) {
            http.text("failed: pesan kosong");
            return;
        }
        String name = http.param("txtNama").trim().isEmpty() ? a.name : http.param("txtNama").trim();
        CHATS.computeIfAbsent(a.email.toLowerCase(), k -> new ArrayList<>())
                .add(Http.obj("pengirim", name, "pesan", text, "waktu", now()));
        http.text("success");
    }

    /** GET email, nama: the video call page; a call needs a calling service, so it only says who waits. */
    static void videoChat(Http http) throws Exception {
        Account a = State.byEmail(http.param("email"));
        String body;
        if (a == null) {
            body = "<p>Akun tidak ditemukan.</p>";
        } else {
            String name = http.param("nama").isEmpty() ? a.name : http.param("nama");
            body = "<h3>Video chat layanan pelanggan</h3><p>" + escape(name) + " (" + escape(a.email)
                    + "), mohon tunggu, petugas akan segera bergabung.</p>";
        }
        http.send(200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>Video chat</title></head><body>" + body + "</body></html>");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- QR scan look-up (SimpleScannerActivity) ----

    /**
     * POST txtEncode: the account a scanned code names (its phone, VA number or e-mail, or the VA
     * inside a merchant invoice code) and its latest movements: [{VI_VANUMBER_DO, _TO, _FROM, ACTION, DATE}].
     */
    static void scan(Http http) throws Exception {
        String code = http.param("txtEncode").trim();
        Account a = State.byPhone(code);
        if (a == null) {
            a = State.byVa(code);
        }
        if (a == null) {
            a = State.byEmail(code);
        }
        if (a == null && code.length() > 35) {
            a = State.byVa(code.substring(19, 35));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        if (a != null) {
            for (Ledger.Tx t : Ledger.of(a, null)) {
                if (out.size() >= 10) {
                    break;
                }
                out.add(Http.obj("VI_VANUMBER_DO", a.vanumberbni,
                        "VI_VANUMBER_TO", t.to == null ? "-" : t.to.vanumberbni,
                        "VI_VANUMBER_FROM", t.from == null ? "-" : t.from.vanumberbni,
                        "ACTION", t.note, "DATE", t.when()));
            }
        }
        http.json(out);
    }

    // ---- users waiting for verification (UserBelumTerverifikasi*, AdminNotifikasi, UserSudahTerverifikasi*) ----

    private static Package pack(Account a) {
        Package p = PACKAGES.get(a.statusVanumber);
        return p != null ? p : new Package(a.statusVanumber, a.statusVanumber, 0, 0, 0);
    }

    /** Verified users, or those waiting for the admin (not verified, not rejected); admins left out. */
    private static List<Map<String, Object>> users(boolean verified) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Account a : State.all()) {
            if (a.admin || a.approved != verified || REJECTED.contains(a)) {
                continue;
            }
            Package p = pack(a);
            String nickname = a.name.trim().isEmpty() ? a.email : a.name.trim().split("\\s+")[0];
            out.add(Http.obj("name", a.name, "vanumber", a.vanumber, "vanumberbni", a.vanumberbni,
                    "nama_paket", p.name, "waktu_buat", FIRST_SEEN.computeIfAbsent(a, k -> now()),
                    "nickname", nickname, "pekerjaan", "", "identity_card", a.identityCard,
                    "address_identity_card", "", "address_now", "", "golongan_darah", "", "email", a.email,
                    "telephone_number", a.phone, "masuk_indonesia", "", "izin_tinggal", "",
                    "gender", a.jk, "date_of_birth", "",
                    "image", a.image.isEmpty() ? HOST + USER_PHOTO : a.image, "imageKTP", HOST + KTP_PHOTO,
                    "harga", String.valueOf(p.fee), "saldo_mengendap", String.valueOf(p.deposit),
                    "dipotong_perbulan", String.valueOf(p.monthly), "cifa_paket", p.code,
                    "agen1", a.agen1, "agen2", a.agen2, "nokartu_bni", a.nokartuBni));
        }
        return out;
    }

    /**
     * The annual fee of a membership package (status_vanumber code), or -1: what /STBC/api/AdminFee
     * (served by OldBuyApi) charges when the admin approves a user (ketek = cifa_paket, kelek = "harga").
     */
    static long membershipFee(String code) {
        Package p = PACKAGES.get(code.trim());
        return p == null ? -1 : p.fee;
    }

    private static Account waiting(String email) {
        Account a = State.byEmail(email);
        return a == null || a.admin || a.approved || REJECTED.contains(a) ? null : a;
    }

    /** POST txtJabatan ("terverifikasi"), txtUser (e-mail): verifies a waiting user. */
    static void approveUser(Http http) throws Exception {
        Account a = waiting(http.param("txtUser"));
        if (a == null || !http.param("txtJabatan").equals("terverifikasi")) {
            http.text("failed: pengguna tidak menunggu verifikasi");
            return;
        }
        a.approved = true;
        State.send(a.email, "Akun Anda sudah diverifikasi, silakan login.");
        http.text("success");
    }

    /** POST txtUser (e-mail): rejects a waiting user. */
    static void rejectUser(Http http) throws Exception {
        Account a = waiting(http.param("txtUser"));
        if (a == null) {
            http.text("failed: pengguna tidak menunggu verifikasi");
            return;
        }
        REJECTED.add(a);
        State.send(a.email, "Pendaftaran akun Anda ditolak.");
        http.text("success");
    }

    // ---- bank transfer requests (UserTransferBank*) ----

    private static List<Map<String, Object>> transfers(String status) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (BankTransfers.Record r : BankTransfers.withStatus(status)) {
            out.add(r.toAdminRow());
        }
        return out;
    }

    /** POST txtIdTransferBank, txtStatus (APPROVE or DISAPPROVE): decides a pending request. */
    static void transferStatus(Http http) throws Exception {
        BankTransfers.Record r = BankTransfers.byId(http.param("txtIdTransferBank"));
        String status = http.param("txtStatus");
        if (r == null || !r.status.equals("pending")) {
            http.text("failed: permintaan tidak ditemukan");
            return;
        }
        if (status.equals("APPROVE")) {
            r.status = "approved";
        } else if (status.equals("DISAPPROVE")) {
            r.status = "disapproved";
        } else {
            http.text("failed: status tidak dikenal");
            return;
        }
        http.text("success");
    }

    /** Keeps a log line of the ledger scripts; the account named by vaKey must exist. */
    static void log(Http http, String kind, String vaKey) throws Exception {
        if (State.byVa(http.param(vaKey).trim()) == null) {
            http.text("failed: rekening tidak ditemukan");
            return;
        }
        Map<String, String> line = new LinkedHashMap<>(http.params());
        line.put("log", kind);
        LOGS.add(line);
        http.text("success");
    }

    /** POST txtSaldo (new balance), txtVivanumber: sets the balance, the difference recorded in the ledger. */
    static void setBalance(Http http) throws Exception {
        Account a = State.byVa(http.param("txtVivanumber").trim());
        long balance = amount(http.param("txtSaldo"));
        if (a == null || balance < 0) {
            http.text("failed: rekening atau saldo tidak valid");
            return;
        }
        long delta = balance - a.balance;
        String why = null;
        if (delta > 0) {
            why = Ledger.move(null, a, delta, "refund", "Pengembalian dana");
        } else if (delta < 0) {
            why = Ledger.move(a, null, -delta, "koreksi", "Koreksi saldo");
        }
        http.text(why == null ? "success" : "failed: " + why);
    }
}
