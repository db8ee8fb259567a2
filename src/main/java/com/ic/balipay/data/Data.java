/*
 * Immutable: the three Strings are set only in the constructor and read back unchanged, with no
 * parsing or checks, so nulls pass straight through.
 */
package com.ic.balipay.data;

/**
 * One prepaid-credit price row (operator, nominal, price) for adapter.Adapter.
 */
public class Data {
    private String operator;
    private String nominal;
    private String harga;

    public Data(String operator, String nominal, String harga) {
        this.operator = operator;
        this.nominal = nominal;
        this.harga = harga;
    }

    public String getOperator() {
        return operator;
    }

    public String getNominal() {
        return nominal;
    }

    public String getHarga() {
        return harga;
    }
}
