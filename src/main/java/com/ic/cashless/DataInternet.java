package com.ic.cashless;

/**
 * One internet-package row of the hargadata price list. It has no denom; harga must be a number
 * string, since CustomAdapterInternet parses it with Double.parseDouble.
 */
public class DataInternet {
    private String kodebarang;
    private String operator;
    private String nama;
    private String harga;

    public DataInternet(String kodebarang, String operator, String nama, String harga) {
        this.kodebarang = kodebarang;
        this.operator = operator;
        this.nama = nama;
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

    public String getharga() {
        return harga;
    }
}
