/*
 * Holds one record as public fields, each bound by its Gson SerializedName annotation to the JSON
 * key of the same name. Implementing Serializable lets a whole instance be passed as an Intent
 * extra.
 */
package com.ic.balipay.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Berita implements Serializable {
    /**
     * id_berita is the only int field, so a missing key leaves it 0 rather than null.
     */
    @SerializedName("id_berita")
    public int id_berita;
    @SerializedName("judul_berita")
    public String judul_berita;
    @SerializedName("kategori_berita")
    public String kategori_berita;
    @SerializedName("idupload")
    public String idupload;
    @SerializedName("publisher")
    public String publisher;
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
}
