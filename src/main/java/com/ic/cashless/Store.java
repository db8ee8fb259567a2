/*
 * Flat data holder for a store record that Gson maps to and from JSON, combining order, invoice,
 * payment, delivery and product-category values in one class. Each field's @SerializedName gives
 * the JSON key it reads and writes, and here every key equals the field name. Being Serializable,
 * a whole record can be put into Intent extras or a Bundle.
 */
package com.ic.cashless;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Store implements Serializable {


    /**
     * Every field except id_produk_kategori is a String, so amounts, counts and times arrive as
     * text and must be parsed by callers. A key missing from the JSON leaves its field null.
     */
    @SerializedName("nama")
    public String nama;
    @SerializedName("alamat_penerima")
    public String alamat_penerima;
    @SerializedName("nama_penerima")
    public String nama_penerima;
    @SerializedName("telepon_penerima")
    public String telepon_penerima;
    @SerializedName("jasa_pengiriman")
    public String jasa_pengiriman;
    @SerializedName("id_invoice")
    public String id_invoice;
    @SerializedName("id_daftar_belanja")
    public String id_daftar_belanja;
    @SerializedName("nominal")
    public String nominal;
    @SerializedName("total_bayar")
    public String total_bayar;
    @SerializedName("bayarwaktu")
    public String bayarwaktu;
    @SerializedName("va_pembeli")
    public String va_pembeli;
    @SerializedName("va_penjual")
    public String va_penjual;
    @SerializedName("status")
    public String status;
    @SerializedName("ppn")
    public String ppn;
    @SerializedName("ppn2")
    public String ppn2;
    @SerializedName("kode_unik")
    public String kode_unik;
    @SerializedName("idupload")
    public String idupload;
    @SerializedName("waktu_buat")
    public String waktu_buat;
    @SerializedName("waktu_batas")
    public String waktu_batas;
    @SerializedName("no_inv")
    public String no_inv;
    @SerializedName("biaya")
    public String biaya;
    @SerializedName("trx_id")
    public String trx_id;
    @SerializedName("keterangan")
    public String keterangan;
    @SerializedName("harga")
    public String harga;
    @SerializedName("jumlah")
    public String jumlah;
    @SerializedName("subtotal")
    public String subtotal;
    @SerializedName("status_invoice")
    public String status_invoice;
    @SerializedName("no_invoice")
    public String no_invoice;
    @SerializedName("jumlah_total")
    public String jumlah_total;
    @SerializedName("jumlah_dibayar")
    public String jumlah_dibayar;
    @SerializedName("biaya_va")
    public String biaya_va;
    @SerializedName("biaya_user")
    public String biaya_user;
    @SerializedName("waktu_edit")
    public String waktu_edit;
    @SerializedName("no_resi_pengiriman")
    public String no_resi_pengiriman;
    @SerializedName("sistem_pembayaran")
    public String sistem_pembayaran;
    @SerializedName("foto")
    public String foto;
    @SerializedName("vabni_pembeli")
    public String vabni_pembeli;
    @SerializedName("vabni_penjual")
    public String vabni_penjual;
    @SerializedName("kategori")
    public String kategori;
    /**
     * This is the only numeric field. Gson fills it as an int, so a missing key leaves 0, and a
     * value that cannot be read as an integer makes parsing fail.
     */
    @SerializedName("id_produk_kategori")
    public int id_produk_kategori;
    @SerializedName("id_produk_barang")
    public String id_produk_barang;
    @SerializedName("nama_produk_kategori")
    public String nama_produk_kategori;
}
