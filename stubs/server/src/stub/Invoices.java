// Part of the stand-in server for the app's back ends (a test/dev replacement): the merchant's
// shopping carts (cart lines by idupload) and invoices, shared by the seller side (StoreApi)
// and the buyer side (PayApi).
package stub;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Invoices {

    /** One cart line (daftar belanja): one unit of a product put in cart idupload. */
    public static final class Line {
        public final int id;              // id_daftar_belanja
        public final String idupload;     // cart id
        public final int productId;       // id_produk_barang
        public final String name;
        public final long price;          // harga
        public final int qty = 1;         // the app always shows 1
        public final String foto;
        public final Account seller;

        Line(int id, String idupload, int productId, String name, long price, String foto, Account seller) {
            this.id = id;
            this.idupload = idupload;
            this.productId = productId;
            this.name = name;
            this.price = price;
            this.foto = foto;
            this.seller = seller;
        }

        /** The row of list_cashless_daftar_belanja.php. */
        public Map<String, Object> toMap() {
            return Http.obj("id_daftar_belanja", String.valueOf(id), "id_produk_barang", String.valueOf(productId),
                    "nama", name, "harga", String.valueOf(price), "jumlah", String.valueOf(qty), "foto", foto);
        }
    }

    /** One invoice. Amounts are whole rupiah. */
    public static final class Invoice {
        public final int id;                 // id_invoice
        public String nomor = "";            // no_invoice, yyyyMMddHHmmss + "C-INV"
        public String idupload = "";         // its cart
        public Account seller;
        public Account buyer;                // null while nobody paid / not named
        public List<Line> lines = new ArrayList<>();
        public long subtotal;
        public String ppn = "0";             // PPN percent as the store has it
        public String ppn2 = "";             // "NO" = PPN added on top
        public long biaya;                   // fee (VA fee, card/QRIS user fee)
        public String kodeUnik = "0";        // transfer unique code
        public long total;                   // jumlah_dibayar / yang harus dibayar
        public String method = "";           // sistem_pembayaran: CASH, C@SHLESS, LATER, BCA, BRI, PERMATA, CC, QRIS
        public boolean paid;
        public String waktuBuat = now();
        public String waktuEdit = waktuBuat;
        public String waktuBatas = "";

        Invoice(int id) {
            this.id = id;
        }

        /** Marks it paid (by buyer, who may be null for cash / outside payments). */
        public void markPaid(Account by) {
            paid = true;
            if (by != null) {
                buyer = by;
            }
            waktuEdit = now();
        }

        /** The Store row of the invoice lists. */
        public Map<String, Object> toMap() {
            return Http.obj("id_invoice", String.valueOf(id), "no_invoice", nomor, "idupload", idupload,
                    "jumlah_dibayar", String.valueOf(total), "subtotal", String.valueOf(subtotal),
                    "ppn", ppn, "ppn2", ppn2, "sistem_pembayaran", method,
                    "waktu_buat", waktuBuat, "waktu_edit", waktuEdit, "waktu_batas", waktuBatas,
                    "kode_unik", kodeUnik, "biaya_va", String.valueOf(biaya),
                    "va_pembeli", buyer == null ? "-" : buyer.vanumber,
                    "vabni_pembeli", buyer == null ? "-" : buyer.vanumberbni,
                    "va_penjual", seller == null ? "" : seller.vanumber,
                    "vabni_penjual", seller == null ? "" : seller.vanumberbni,
                    "status", paid ? "paid" : "unpaid");
        }
    }

    public static final List<Line> LINES = new ArrayList<>();
    public static final List<Invoice> ALL = new ArrayList<>();
    private static int nextLine = 1;
    private static int nextInvoice = 1;

    private Invoices() {
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** Adds one unit of a product to cart idupload. */
    public static synchronized Line addLine(String idupload, int productId, String name, long price, String foto, Account seller) {
        Line l = new Line(nextLine++, idupload, productId, name, price, foto, seller);
        LINES.add(l);
        return l;
    }

    public static synchronized boolean removeLine(int id) {
        return LINES.removeIf(l -> l.id == id);
    }

    /** The lines of cart idupload, oldest first. */
    public static synchronized List<Line> cart(String idupload) {
        List<Line> out = new ArrayList<>();
        for (Line l : LINES) {
            if (l.idupload.equals(idupload)) {
                out.add(l);
            }
        }
        return out;
    }

    public static synchronized long cartTotal(String idupload) {
        long sum = 0;
        for (Line l : cart(idupload)) {
            sum += l.price * l.qty;
        }
        return sum;
    }

    /** A new invoice over cart idupload (its lines copied in). */
    public static synchronized Invoice create(String nomor, String idupload, Account seller) {
        Invoice inv = new Invoice(nextInvoice++);
        inv.nomor = nomor;
        inv.idupload = idupload;
        inv.seller = seller;
        inv.lines = cart(idupload);
        ALL.add(inv);
        return inv;
    }

    public static synchronized Invoice byId(String id) {
        for (Invoice inv : ALL) {
            if (String.valueOf(inv.id).equals(id)) {
                return inv;
            }
        }
        return null;
    }

    /** Newest invoice with this number. */
    public static synchronized Invoice byNomor(String nomor) {
        for (int i = ALL.size() - 1; i >= 0; i--) {
            if (ALL.get(i).nomor.equals(nomor)) {
                return ALL.get(i);
            }
        }
        return null;
    }

    /** The seller's invoice with this number (numbers are unique per seller), or null. */
    public static synchronized Invoice find(String nomor, Account seller) {
        for (Invoice inv : ALL) {
            if (inv.nomor.equals(nomor) && inv.seller == seller) {
                return inv;
            }
        }
        return null;
    }

    /** The invoices a seller issued, newest first, paid or unpaid. */
    public static synchronized List<Invoice> ofSeller(Account seller, boolean paid) {
        List<Invoice> out = new ArrayList<>();
        for (int i = ALL.size() - 1; i >= 0; i--) {
            Invoice inv = ALL.get(i);
            if (inv.seller == seller && inv.paid == paid) {
                out.add(inv);
            }
        }
        return out;
    }

    /** The invoices naming this buyer, newest first, paid or unpaid. */
    public static synchronized List<Invoice> ofBuyer(Account buyer, boolean paid) {
        List<Invoice> out = new ArrayList<>();
        for (int i = ALL.size() - 1; i >= 0; i--) {
            Invoice inv = ALL.get(i);
            if (inv.buyer == buyer && inv.paid == paid) {
                out.add(inv);
            }
        }
        return out;
    }

    /** Rows of a list for the app. */
    public static List<Map<String, Object>> rows(List<Invoice> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Invoice inv : list) {
            out.add(inv.toMap());
        }
        return out;
    }
}
