// Part of the stand-in server for the app's back ends (a test/dev replacement): paying bills, merchant QR codes and card invoices.
package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The buyer's side of the merchant invoices (Invoices.java): the bills addressed to me, paying one
 * from my balance (the money moves at the bank gateway, /CSS/api/CToCv2, and the invoice is then
 * marked paid here against that movement), paying a scanned invoice QR, and paying an outside
 * invoice by card through the card gateway stand-in (whose page always answers unpaid).
 */
final class PayApi {
    private static final String DESA = "/ic/smartvillage-android/smartdesa/";
    private static final String CARD = "/appuat/gateway_ccipay88/";

    /** A card payment order registered at the card gateway stand-in for an outside invoice. */
    static final class CardOrder {
        String id = "";
        Account payer;
        String invoice = "";     // the invoice number the user typed (trx_id)
        String token = "";       // the screen's token, sent again as txtIdUpload
        long nominal;
        long biaya;
        boolean recorded;        // insert_cashless_bayar_cc_v2.php was called for it
        String status = "Belum Dibayar";
        String waktu = Invoices.now();

        long total() {
            return nominal + biaya;
        }
    }

    private static final List<CardOrder> CARD_ORDERS = new ArrayList<>();
    /** Gateway movements already used to pay an invoice (one movement pays one invoice). */
    private static final Set<Ledger.Tx> USED = Collections.newSetFromMap(new IdentityHashMap<>());
    private static int nextCardOrder = 1;

    private PayApi() {
    }

    static void register() {
        // bills addressed to me, paid from my balance
        Server.on(DESA + "list_cashless_invoice_bayar_tagihan2.php", PayApi::myBills);
        Server.on("/ic/cashless/va_cashless.php", PayApi::vaRow);
        Server.on("/ic/cashless/va_cashless_invoice2.php", PayApi::nameRow);
        Server.on(DESA + "update_cashless_invoice_later2.php", PayApi::payBill);
        // a scanned invoice QR
        Server.on(DESA + "scan_qrcode_cashless_invoice4.php", PayApi::scanInvoice);
        Server.on(DESA + "validasi_va.php", PayApi::nameRow);
        Server.on(DESA + "update_cashless_invoice.php", PayApi::payScanned);
        // outside invoices paid by card
        Server.on("/appuat/core/getcustomer", PayApi::cardCustomer);
        Server.on(CARD + "registerccipay88", PayApi::cardRegister);
        Server.on(CARD + "senttopup", PayApi::cardLink);
        Server.on(CARD + "bayar", PayApi::cardPage);
        Server.on(DESA + "insert_cashless_bayar_cc_v2.php", PayApi::cardRecord);
        Server.on(DESA + "list_cashless_bayar_dengan_cc.php", PayApi::cardList);
    }

    /** A whole-rupiah amount from text ("110000" or "110000.0"), -1 when it is none. */
    static long amount(String text) {
        try {
            double d = Double.parseDouble(text.trim());
            return d == Math.rint(d) ? (long) d : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** An account by VA number, phone or e-mail. */
    static Account find(String key) {
        String k = key.trim();
        if (k.isEmpty()) {
            return null;
        }
        Account a = State.byVa(k);
        if (a == null) {
            a = State.byPhone(k);
        }
        return a != null ? a : State.byEmail(k);
    }

    /**
     * Claims the gateway movement that paid this invoice: buyer to seller, the invoice total, not
     * used for another invoice yet. Null when the money has not moved.
     */
    static Ledger.Tx claimPayment(Account buyer, Invoices.Invoice inv) {
        for (Ledger.Tx t : Ledger.of(buyer, null)) {
            if (t.from == buyer && t.to == inv.seller && t.amount == inv.total && !USED.contains(t)) {
                USED.add(t);
                return t;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- my bills

    /** ?va= (the buyer's vanumber): bare array of the unpaid pay-later invoices addressed to that buyer. */
    static void myBills(Http http) throws Exception {
        Account buyer = State.byVa(http.param("va").trim());
        List<Invoices.Invoice> bills = new ArrayList<>();
        if (buyer != null) {
            for (Invoices.Invoice inv : Invoices.ofBuyer(buyer, false)) {
                if (inv.method.equals("LATER")) {
                    bills.add(inv);
                }
            }
        }
        http.json(Invoices.rows(bills));
    }

    /** ?kunci= (a VA number): {result:[{vanumber, vanumberbni, status_vanumber}]}. */
    static void vaRow(Http http) throws Exception {
        Account a = State.byVa(http.param("kunci").trim());
        if (a == null) {
            http.json(Http.obj("result", List.of()));
            return;
        }
        http.json(Http.obj("result", List.of(Http.obj(
                "vanumber", a.vanumber, "vanumberbni", a.vanumberbni, "status_vanumber", a.statusVanumber))));
    }

    /** ?kunci= or ?nickname= (VA number, phone or e-mail): {result:[{name}]}. */
    static void nameRow(Http http) throws Exception {
        Account a = find(http.param("kunci").isEmpty() ? http.param("nickname") : http.param("kunci"));
        if (a == null) {
            http.json(Http.obj("result", List.of()));
            return;
        }
        http.json(Http.obj("result", List.of(Http.obj("name", a.name, "telephone_number", a.phone))));
    }

    /**
     * POST txtIdInvoice (the bill screen) or txtNomorInvoice (its OTP screen), mobile: marks the
     * buyer's pay-later invoice paid once the gateway has moved its total to the seller.
     */
    static void payBill(Http http) throws Exception {
        Invoices.Invoice inv = http.param("txtIdInvoice").isEmpty()
                ? Invoices.byNomor(http.param("txtNomorInvoice").trim())
                : Invoices.byId(http.param("txtIdInvoice").trim());
        if (inv == null || !inv.method.equals("LATER") || inv.buyer == null) {
            http.text("failed: invoice not found");
            return;
        }
        if (inv.paid) {
            http.text("failed: invoice already paid");
            return;
        }
        if (claimPayment(inv.buyer, inv) == null) {
            http.text("failed: payment not received");
            return;
        }
        inv.markPaid(inv.buyer);
        http.text("success");
    }

    // ---------------------------------------------------------------- a scanned invoice QR

    /** The unpaid QR invoice with this number, seller vanumberbni and total, or null. */
    static Invoices.Invoice qrInvoice(String nomor, String sellerVa, String total) {
        Invoices.Invoice inv = Invoices.byNomor(nomor.trim());
        if (inv == null || inv.paid || !inv.method.equals("C@SHLESS") || inv.seller == null
                || !inv.seller.vanumberbni.equals(sellerVa.trim()) || amount(total) != inv.total) {
            return null;
        }
        return inv;
    }

    /** POST txtInvoice, txtVA, txtTotal (from the QR): "success" when that unpaid invoice exists. */
    static void scanInvoice(Http http) throws Exception {
        Invoices.Invoice inv = qrInvoice(http.param("txtInvoice"), http.param("txtVA"), http.param("txtTotal"));
        http.text(inv != null ? "success" : "failed: invoice not found");
    }

    /**
     * POST txtNomorInvoice, txtVA, txtTotal, txtVaPembeli, txtVaBniPembeli, mobile: marks the
     * scanned invoice paid by that buyer once the gateway has moved its total to the seller.
     */
    static void payScanned(Http http) throws Exception {
        Invoices.Invoice inv = qrInvoice(http.param("txtNomorInvoice"), http.param("txtVA"), http.param("txtTotal"));
        Account buyer = State.byVa(http.param("txtVaBniPembeli").trim());
        if (buyer == null) {
            buyer = State.byVa(http.param("txtVaPembeli").trim());
        }
        if (inv == null || buyer == null || buyer == inv.seller) {
            http.text("failed: invoice not found");
            return;
        }
        if (claimPayment(buyer, inv) == null) {
            http.text("failed: payment not received");
            return;
        }
        inv.markPaid(buyer);
        http.text("success");
    }

    // ---------------------------------------------------------------- pay by card

    /** POST id, tipe (vanumberbni): the gateway's customer for that account. */
    static void cardCustomer(Http http) throws Exception {
        Account a = State.byVa(http.param("tipe").trim());
        if (a == null) {
            http.json(Http.obj("statuscode", "404", "message", "Customer tidak ditemukan"));
            return;
        }
        http.json(Http.obj("statuscode", "200", "message", "OK",
                "data", Http.obj("ID_CUSTOMER", "CUST" + a.userid, "CUSTNAME", a.name)));
    }

    /** The card fee: 3% of the amount, rounded up to whole rupiah. */
    static long cardFee(long nominal) {
        return (nominal * 3 + 99) / 100;
    }

    /** POST id, user_id, ..., va_akun, trx_id (invoice), token, nominal: a card payment order with its fee. */
    static void cardRegister(Http http) throws Exception {
        Account a = State.byVa(http.param("va_akun").trim());
        if (a == null || !a.userid.equals(http.param("user_id").trim())) {
            http.json(Http.obj("statuscode", "404", "message", "Customer tidak ditemukan"));
            return;
        }
        long nominal = amount(http.param("nominal"));
        if (http.param("trx_id").trim().isEmpty()) {
            http.json(Http.obj("statuscode", "400", "message", "Nomor invoice kosong"));
            return;
        }
        if (nominal < 10000 || nominal > 10000000) {
            http.json(Http.obj("statuscode", "400", "message", "Amount Rp.10,000 - Rp.10,000,000"));
            return;
        }
        CardOrder o = new CardOrder();
        o.id = "CCP" + nextCardOrder++;
        o.payer = a;
        o.invoice = http.param("trx_id").trim();
        o.token = http.param("token").trim();
        o.nominal = nominal;
        o.biaya = cardFee(nominal);
        CARD_ORDERS.add(o);
        http.json(Http.obj("statuscode", "200", "message", "OK", "data", Http.obj("id", o.id,
                "nominal", String.valueOf(o.nominal), "biaya_user", String.valueOf(o.biaya),
                "total_bayar", String.valueOf(o.total()))));
    }

    static CardOrder cardOrder(String id) {
        for (CardOrder o : CARD_ORDERS) {
            if (o.id.equals(id.trim())) {
                return o;
            }
        }
        return null;
    }

    /** POST id, tipe (order id): the link of the gateway's card page for that order. */
    static void cardLink(Http http) throws Exception {
        CardOrder o = cardOrder(http.param("tipe"));
        if (o == null) {
            http.json(Http.obj("statuscode", "404", "message", "Order tidak ditemukan"));
            return;
        }
        http.json(Http.obj("statuscode", "200", "message", "OK",
                "data", Http.obj("link", "https://api.cashless.example" + CARD + "bayar?id=" + o.id)));
    }

    /** GET id: the gateway's plain card page; this stand-in always shows the order unpaid. */
    static void cardPage(Http http) throws Exception {
        CardOrder o = cardOrder(http.param("id"));
        String body = o == null ? "<html><body><p>Order tidak ditemukan</p></body></html>"
                : "<html><body><h3>Kartu Kredit</h3><p>Invoice " + o.invoice + "</p>"
                + "<p>Total Rp." + o.total() + "</p><p>Status: BELUM DIBAYAR</p></body></html>";
        http.send(200, "text/html; charset=UTF-8", body);
    }

    /**
     * POST txtNo_Inv, txtIdUpload (token), txtJumlah, txtJumlahTotal, txtBiaya, txtVa, txtNama,
     * txtTelepon, txtEmail, mobile: records the card payment of a registered order.
     */
    static void cardRecord(Http http) throws Exception {
        Account a = State.byVa(http.param("txtVa").trim());
        CardOrder found = null;
        for (int i = CARD_ORDERS.size() - 1; i >= 0 && found == null; i--) {
            CardOrder o = CARD_ORDERS.get(i);
            if (o.payer == a && !o.recorded && o.invoice.equals(http.param("txtNo_Inv").trim())
                    && o.token.equals(http.param("txtIdUpload").trim())) {
                found = o;
            }
        }
        if (a == null || found == null) {
            http.text("failed: order not found");
            return;
        }
        if (amount(http.param("txtJumlah")) != found.nominal || amount(http.param("txtBiaya")) != found.biaya
                || amount(http.param("txtJumlahTotal")) != found.total()) {
            http.text("failed: totals do not match");
            return;
        }
        found.recorded = true;
        found.waktu = Invoices.now();
        http.text("success");
    }

    /** ?va= (vanumberbni): bare array of that account's recorded card payments, newest first. */
    static void cardList(Http http) throws Exception {
        Account a = State.byVa(http.param("va").trim());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = CARD_ORDERS.size() - 1; i >= 0; i--) {
            CardOrder o = CARD_ORDERS.get(i);
            if (a != null && o.payer == a && o.recorded) {
                rows.add(Http.obj("no_inv", o.invoice, "jumlah", String.valueOf(o.nominal),
                        "biaya", String.valueOf(o.biaya), "jumlah_total", String.valueOf(o.total()),
                        "status", o.status, "waktu_edit", o.waktu));
            }
        }
        http.json(rows);
    }
}
