/*
 * Plain holder for two code and name pairs, filled through the four-argument constructor or the
 * setters and read back through the matching getters; no value is checked, so any field may be
 * null.
 */
package com.ic.balipay.data;

public class DataBankCategory {

    private String kode1;
    private String Bank_Name1;
    private String kode2;
    private String Bank_Name2;

    /**
     * Leaves all four fields null until the setters run.
     */
    public DataBankCategory() {

    }

    /**
     * Arguments are stored in order: kode1 with Bank_Name1 is the first pair, and kode2 with
     * Bank_Name2 is the second.
     */
    public DataBankCategory(
    String kode1,
    String Bank_Name1,
    String kode2,
    String Bank_Name2) {
        this.kode1 = kode1;
        this.Bank_Name1 = Bank_Name1;
        this.kode2 = kode2;
        this.Bank_Name2 = Bank_Name2;
    }

    public String getkode1() {
        return kode1;
    }

    public void setkode1(String kode1) {
        this.kode1 = kode1;
    }

    public String getBank_Name1() {
        return Bank_Name1;
    }

    public void setBank_Name1(String Bank_Name1) {
        this.Bank_Name1 = Bank_Name1;
    }

    public String getkode2() {
        return kode2;
    }

    public void setkode2(String kode2) {
        this.kode2 = kode2;
    }

    public String getBank_Name2() {
        return Bank_Name2;
    }

    public void setBank_Name2(String Bank_Name2) {
        this.Bank_Name2 = Bank_Name2;
    }

}
