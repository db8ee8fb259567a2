/*
 * Gson-annotated record whose five fields take the JSON keys of the same names. It is
 * Serializable, so an instance can travel in an Intent extra, and only id_galeri_foto is numeric.
 */
package com.ic.balipay.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GaleriFoto implements Serializable {
    @SerializedName("id_galeri_foto")
    public int id_galeri_foto;
    @SerializedName("kategori_galeri_foto")
    public String kategori_galeri_foto;
    @SerializedName("keterangan_galeri_foto")
    public String keterangan_galeri_foto;
    @SerializedName("link_galeri_foto")
    public String link_galeri_foto;
    @SerializedName("link_berita_foto")
    public String link_berita_foto;
}
