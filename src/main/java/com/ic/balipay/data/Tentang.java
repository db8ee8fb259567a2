/*
 * Built from the admin list screen's JSON. nama_kategori fills each row's title, and the
 * Serializable object travels as the "tentang" extra to the detail screen.
 */
package com.ic.balipay.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Tentang implements Serializable {
    @SerializedName("id_about")
    public int id_about;
    @SerializedName("nama_kategori")
    public String nama_kategori;
    @SerializedName("isi_about")
    public String isi_about;
    @SerializedName("waktu_edit")
    public String waktu_edit;
    @SerializedName("waktu_publish")
    public String waktu_publish;

}
