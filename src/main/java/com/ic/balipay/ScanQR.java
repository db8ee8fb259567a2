package com.ic.balipay;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One row of the QR-code lookup response (post_encode.php), filled by Gson. Keys missing from the
 * response leave their field null.
 */
public class ScanQR implements Serializable {

    @SerializedName("VI_VANUMBER_DO")
    public String VI_VANUMBER_DO;

    @SerializedName("VI_VANUMBER_TO")
    public String VI_VANUMBER_TO;

    @SerializedName("VI_VANUMBER_FROM")
    public String VI_VANUMBER_FROM;

    @SerializedName("ACTION")
    public String ACTION;

    @SerializedName("DATE")
    public String DATE;
}
