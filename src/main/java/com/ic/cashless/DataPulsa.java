package com.ic.cashless;

/**
 * One airtime (pulsa) row of the hargapulsa price list. denom and harga must be number strings,
 * since CustomAdapterPulsa parses both with Double.parseDouble.
 */
public class DataPulsa {
    private String kodebarang;
    private String operator;
    private String nama;
    private String denom;
    private String harga;

    public DataPulsa(String kodebarang, String operator, String nama, String denom, String harga) {
        this.kodebarang = kodebarang;
        this.operator = operator;
        this.nama = nama;
        this.denom = denom;
        this.harga = harga;
    }

    public String getkodebarang() {
        return kodebarang;
    }

    public String getoperator() {
        return operator;
    }

    public String getnama() {
        return nama;
    }

    public String getdenom() {
        return denom;
    }

    public String getharga() {
        return harga;
    }
}
