/*
 * Carries one server record decoded by Gson, with each public field bound to the JSON key named in
 * its SerializedName annotation; Serializable lets the whole object be passed as an Intent extra.
 * The first twelve keys match com.ic.balipay.data.Berita and the rest add more, and keys absent
 * from a payload leave their fields null.
 */
package com.ic.balipay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Shares its simple name with com.ic.balipay.data.Berita, so a file that uses both must qualify
 * one of them; the two types are unrelated and cannot be cast to each other.
 */
public class Berita implements Serializable{
    @SerializedName("id_berita")
    public int id_berita;
    @SerializedName("judul_berita")
    public String judul_berita;
    @SerializedName("idupload")
    public String idupload;
    @SerializedName("publisher")
    public String publisher;
    @SerializedName("kategori_berita")
    public String kategori_berita;
    @SerializedName("waktu_publish")
    public String waktu_publish;
    @SerializedName("isi_berita")
    public String isi_berita;
    @SerializedName("isi_berita_html")
    public String isi_berita_html;
    @SerializedName("slide_poto1")
    public String slide_poto1;
    @SerializedName("slide_poto2")
    public String slide_poto2;
    @SerializedName("slide_poto3")
    public String slide_poto3;
    @SerializedName("slide_poto4")
    public String slide_poto4;
    @SerializedName("foto")
    public String foto;

    /**
     * From here on every field is a String, including the stok_, harga and waktu_ values. Callers
     * must parse them before any arithmetic, and a non-numeric value fails only at that parse, not
     * while Gson decodes.
     */
    @SerializedName("id_event")
    public String id_event;
    @SerializedName("judul")
    public String judul;
    @SerializedName("keterangan")
    public String keterangan;
    @SerializedName("stok_tersedia")
    public String stok_tersedia;
    @SerializedName("stok_terpakai")
    public String stok_terpakai;
    @SerializedName("tgl")
    public String tgl;
    @SerializedName("waktu_bayar_share1")
    public String waktu_bayar_share1;
    @SerializedName("waktu_bayar_share2")
    public String waktu_bayar_share2;
    @SerializedName("waktu_bayar_tiket")
    public String waktu_bayar_tiket;
    @SerializedName("harga")
    public String harga;
    @SerializedName("harga_main")
    public String harga_main;
    @SerializedName("harga_share")
    public String harga_share;
    @SerializedName("id_services")
    public String id_services;
    @SerializedName("akomodasi")
    public String akomodasi;
    @SerializedName("makan")
    public String makan;
    @SerializedName("tiket_tempat_wisata")
    public String tiket_tempat_wisata;
    @SerializedName("jk_plan")
    public String jk_plan;
    @SerializedName("gratis_jaket")
    public String gratis_jaket;
    @SerializedName("dokumentasi")
    public String dokumentasi;
    @SerializedName("nama")
    public String nama;
    @SerializedName("nomor")
    public String nomor;
    @SerializedName("status_share1")
    public String status_share1;
    @SerializedName("status_share2")
    public String status_share2;
    @SerializedName("share_max")
    public String share_max;


}
