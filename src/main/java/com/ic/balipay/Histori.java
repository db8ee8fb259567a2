/*
 * Holds one history record parsed from JSON by Gson, with each public String field bound to the
 * exact JSON key in its annotation. The fields cover several record shapes, grouped by the
 * comments below, and a record fills only the keys its JSON carries, leaving the rest null.
 * Because it is Serializable, an instance can be put whole into an Intent or Bundle.
 */
package com.ic.balipay;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Histori implements Serializable

{

    /**
     * Keys are matched case-sensitively, so CARDNUMBER in the JSON fills this field but cardnumber
     * would not.
     */
    @SerializedName("CARDNUMBER")
    public String CARDNUMBER;

    @SerializedName("VI_VANUMBER")
    public String VI_VANUMBER;

    @SerializedName("CUSTNAME")
    public String CUSTNAME;

    /**
     * Amounts are kept as strings exactly as they are received, so any arithmetic or formatting
     * needs parsing first.
     */
    @SerializedName("AMOUNT")
    public String AMOUNT;

    @SerializedName("BILL_AMOUNT")
    public String BILL_AMOUNT;

    @SerializedName("STATUS")
    public String STATUS;

    @SerializedName("ID_REFERENSI")
    public String ID_REFERENSI;

    @SerializedName("FROM_ACC")
    public String FROM_ACC;

    /**
     * STAT and the lowercase stat further down are separate keys mapped to separate fields; which
     * one gets filled depends on the casing used in the JSON.
     */
    @SerializedName("STAT")
    public String STAT;

    @SerializedName("TRANDESC")
    public String TRANDESC;

    @SerializedName("LOGS")
    public String LOGS;

    @SerializedName("VI_AMOUNT")
    public String VI_AMOUNT;

    @SerializedName("LOGS2")
    public String LOGS2;

    /**
     * TRANSAKSI and transaksi work the same way: each is filled only from its own spelling of the
     * key.
     */
    @SerializedName("TRANSAKSI")
    public String TRANSAKSI;

    @SerializedName("transaksi")
    public String transaksi;

    @SerializedName("jumlah")
    public String jumlah;

    @SerializedName("tanggal")
    public String tanggal;

    @SerializedName("stat")
    public String stat;

    @SerializedName("denom")
    public String denom;

    @SerializedName("idreferensi")
    public String idreferensi;

    // beli pulsa
    @SerializedName("idpel")
    public String idpel;

    @SerializedName("app")
    public String app;

    @SerializedName("deskripsi")
    public String deskripsi;

    @SerializedName("nomortujuan")
    public String nomortujuan;

    @SerializedName("nama")
    public String nama;

    @SerializedName("invoice")
    public String invoice;

    @SerializedName("operator")
    public String operator;

    @SerializedName("kodeoperator")
    public String kodeoperator;

    @SerializedName("waktu_buat")
    public String waktu_buat;

    @SerializedName("total")
    public String total;

    // cashIn

    @SerializedName("bulan_tahun")
    public String bulan_tahun;

    @SerializedName("dari_va")
    public String dari_va;

    @SerializedName("penerima_nama")
    public String penerima_nama;

    @SerializedName("penerima_nokartu")
    public String penerima_nokartu;

    @SerializedName("nominal")
    public String nominal;

    @SerializedName("tanggal_jam")
    public String tanggal_jam;

    /**
     * histori, histori2 and histori3 are three independent keys, each mapped to its own string.
     */
    @SerializedName("histori")
    public String histori;

    @SerializedName("histori2")
    public String histori2;

    @SerializedName("histori3")
    public String histori3;

    // pln

    @SerializedName("nometer")
    public String nometer;

    /**
     * Values that arrive as JSON strings keep any leading zeros, because these fields are never
     * converted to numbers.
     */
    @SerializedName("token")
    public String token;

    @SerializedName("kwh_unit")
    public String kwh_unit;

    @SerializedName("tarif_daya")
    public String tarif_daya;

    @SerializedName("stand_meter")
    public String stand_meter;

    // ppob

    @SerializedName("ppob_voucher")
    public String ppob_voucher;

    /**
     * The ppob_ fields resemble other names in this class, such as invoice, tarif daya and stand
     * meter, but are filled only from their own prefixed keys.
     */
    @SerializedName("ppob_namapelanggan")
    public String ppob_namapelanggan;

    @SerializedName("ppob_tarifdaya")
    public String ppob_tarifdaya;

    @SerializedName("ppob_nomormeter")
    public String ppob_nomormeter;

    @SerializedName("ppob_stroomtoken")
    public String ppob_stroomtoken;

    @SerializedName("ppob_bulantagihan")
    public String ppob_bulantagihan;

    @SerializedName("ppob_totalkwh")
    public String ppob_totalkwh;

    @SerializedName("ppob_totaltagihan")
    public String ppob_totaltagihan;

    @SerializedName("ppob_admin")
    public String ppob_admin;

    @SerializedName("ppob_totalbayar")
    public String ppob_totalbayar;

    @SerializedName("ppob_nomorpelanggan")
    public String ppob_nomorpelanggan;

    @SerializedName("ppob_kodeproduk")
    public String ppob_kodeproduk;

    @SerializedName("ppob_invoice")
    public String ppob_invoice;

    @SerializedName("ppob_tanggal")
    public String ppob_tanggal;

    @SerializedName("ppob_standmeter")
    public String ppob_standmeter;

    @SerializedName("ppob_nominal")
    public String ppob_nominal;
}
