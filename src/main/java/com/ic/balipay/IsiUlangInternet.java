/*
 * Gson-mapped record for one internet top-up package; each field binds to the JSON key in its
 * annotation, and Serializable lets it travel in a Bundle or Intent extra.
 */
package com.ic.balipay;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IsiUlangInternet implements Serializable {
    @SerializedName("id") public int id;
    @SerializedName("nominal") public String nominal;
    @SerializedName("harga") public String harga;
    @SerializedName("operator") public String operator;
    @SerializedName("tempo") public String tempo;

}
