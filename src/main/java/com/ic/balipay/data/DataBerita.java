/*
 * Holds a record's title, HTML body, time value and up to four slide_poto strings, with tgl in
 * front. There are no Gson annotations and no Serializable, and the only constructor takes every
 * field, so each instance is built in code with all eight values supplied.
 */
package com.ic.balipay.data;

public class DataBerita {

    /**
     * tgl has no counterpart in com.ic.balipay.data.Berita, which shares the other seven field
     * names.
     */
    private String tgl;
    private String judul_berita;
    private String isi_berita_html;
    private String waktu_publish;
    /**
     * The four slide_poto fields are independent, so a later one may be set while an earlier one
     * is null.
     */
    private String slide_poto1;
    private String slide_poto2;
    private String slide_poto3;
    private String slide_poto4;

    /**
     * Arguments are assigned in field order. All eight are Strings, so swapping two of them still
     * compiles and only shows up as wrong data; pass null for any value that is absent.
     */
    public DataBerita(
                      String tgl,
                      String judul_berita,
                      String isi_berita_html,
                      String waktu_publish,
                      String slide_poto1,
                      String slide_poto2,
                      String slide_poto3,
                      String slide_poto4) {
        this.tgl = tgl;
        this.judul_berita = judul_berita;
        this.isi_berita_html = isi_berita_html;
        this.waktu_publish = waktu_publish;
        this.slide_poto1 = slide_poto1;
        this.slide_poto2 = slide_poto2;
        this.slide_poto3 = slide_poto3;
        this.slide_poto4 = slide_poto4;
    }

    /**
     * Getters return the stored reference as is, and setters overwrite it without any check.
     */
    public String getTgl() {
        return tgl;
    }

    public void setTgl(String tgl) {
        this.tgl = tgl;
    }

    public String getJudul_berita() {
        return judul_berita;
    }

    public void setJudul_berita(String judul_berita) {
        this.judul_berita = judul_berita;
    }

    public String getIsi_berita_html() {
        return isi_berita_html;
    }

    public void setIsi_berita_html(String isi_berita_html) {
        this.isi_berita_html = isi_berita_html;
    }
    public String getWaktu_publish() {
        return waktu_publish;
    }

    public void setWaktu_publish(String waktu_publish) {
        this.waktu_publish = waktu_publish;
    }
    public String getSlide_poto1() {
        return slide_poto1;
    }

    public void setSlide_poto1(String slide_poto1) {
        this.slide_poto1 = slide_poto1;
    }

    public String getSlide_poto2() {
        return slide_poto2;
    }

    public void setSlide_poto2(String slide_poto2) {
        this.slide_poto2 = slide_poto2;
    }

    public String getSlide_poto3() {
        return slide_poto3;
    }

    public void setSlide_poto3(String slide_poto3) {
        this.slide_poto3 = slide_poto3;
    }

    public String getSlide_poto4() {
        return slide_poto4;
    }

    public void setSlide_poto4(String slide_poto4) {
        this.slide_poto4 = slide_poto4;
    }
}
