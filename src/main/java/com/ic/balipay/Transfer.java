/*
 * A plain data holder whose public fields Gson fills from the JSON keys of the same names. Being
 * Serializable, an instance can be put in an Intent or Bundle extra.
 */
package com.ic.balipay;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Transfer implements Serializable {

    /**
     * A missing key leaves this int at 0 and the String fields at null.
     */
    @SerializedName("id_daftar_transfer")
    public int id_daftar_transfer;

    @SerializedName("nama_bank")
    public String nama_bank;

    @SerializedName("kode_bank")
    public String kode_bank;

    @SerializedName("rekening")
    public String rekening;

    @SerializedName("nama")
    public String nama;

    @SerializedName("code")
    public String code;

    @SerializedName("name")
    public String name;

    @SerializedName("va")
    public String va;

    @SerializedName("va_bni")
    public String va_bni;

    @SerializedName("telephone_number")
    public String telephone_number;
}
