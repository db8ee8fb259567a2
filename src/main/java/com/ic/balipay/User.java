/*
 * Holds a user record as public fields, each bound by Gson's @SerializedName to a JSON key.
 * Implementing Serializable lets an instance travel as a Serializable extra in an Intent or
 * Bundle.
 */
package com.ic.balipay;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding or removing a
 * field changes it, and bytes written by the earlier shape then fail to deserialize.
 */
public class User implements Serializable {
    /**
     * user_id is the only int field. Gson reads a JSON number or numeric string into it, and
     * throws on text that is not a number.
     */
    @SerializedName("user_id")
    public int user_id;

    @SerializedName("nokartu_bni")
    public String nokartu_bni;

    @SerializedName("bank_rekening_tujuan")
    public String bank_rekening_tujuan;

    @SerializedName("nomor_rekening_tujuan")
    public String nomor_rekening_tujuan;

    @SerializedName("nama_rekening_tujuan")
    public String nama_rekening_tujuan;

    @SerializedName("jumlah_biaya")
    public String jumlah_biaya;

    /**
     * Like every field except user_id, this is a String. Gson stores a JSON number here as its
     * text, so any arithmetic first needs parsing.
     */
    @SerializedName("jumlah")
    public String jumlah;

    @SerializedName("jumlah_total")
    public String jumlah_total;

    @SerializedName("keterangan")
    public String keterangan;

    @SerializedName("status_transfer")
    public String status_transfer;

    @SerializedName("id_transfer_bank")
    public String id_transfer_bank;

    @SerializedName("masuk_indonesia")
    public String masuk_indonesia;

    @SerializedName("name")
    public String name;

    @SerializedName("harga")
    public String harga;

    @SerializedName("nama_paket")
    public String nama_paket;

    @SerializedName("isi_notifikasi")
    public String isi_notifikasi;

    @SerializedName("judul_notifikasi")
    public String judul_notifikasi;

    @SerializedName("cifa_paket")
    public String cifa_paket;

    @SerializedName("vivanumber")
    public String vivanumber;

    @SerializedName("saldo_mengendap")
    public String saldo_mengendap;

    @SerializedName("dipotong_perbulan")
    public String dipotong_perbulan;

    @SerializedName("waktu_buat")
    public String waktu_buat;

    @SerializedName("waktu_edit")
    public String waktu_edit;

    @SerializedName("waktu")
    public String waktu;

    @SerializedName("pengirim_notifikasi")
    public String pengirim_notifikasi;

    @SerializedName("penerima_notifikasi")
    public String penerima_notifikasi;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("address")
    public String address;

    @SerializedName("jabatan")
    public String jabatan;

    @SerializedName("kota")
    public String kota;

    @SerializedName("password")
    public String password;

    @SerializedName("identity_card")
    public String identity_card;

    @SerializedName("gender")
    public String gender;

    @SerializedName("date_of_birth")
    public String date_of_birth;

    @SerializedName("golongan_darah")
    public String golongan_darah;

    @SerializedName("email")
    public String email;

    @SerializedName("telephone_number")
    public String telephone_number;

    @SerializedName("image")
    public String image;

    @SerializedName("address_identity_card")
    public String address_identity_card;

    @SerializedName("address_now")
    public String address_now;

    @SerializedName("imageKTP")
    public String imageKTP;

    @SerializedName("pekerjaan")
    public String pekerjaan;

    @SerializedName("izin_tinggal")
    public String izin_tinggal;

    @SerializedName("bank_account")
    public String bank_account;

    @SerializedName("bank_account_number")
    public String bank_account_number;

    @SerializedName("information_1")
    public String information_1;

    @SerializedName("information_2")
    public String information_2;

    @SerializedName("information_3")
    public String information_3;

    @SerializedName("vanumber")
    public String vanumber;

    @SerializedName("vanumberbni")
    public String vanumberbni;

    @SerializedName("agen1")
    public String agen1;

    @SerializedName("agen2")
    public String agen2;

    @SerializedName("referensi")
    public String referensi;

}
