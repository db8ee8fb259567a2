/*
 * Holds one electricity token purchase history record as eleven String fields, each with a plain
 * getter and setter, with no checks or conversions. All values stay as text, so parsing is left to
 * whoever reads them. The field names match the extra keys that uinew_DetailHistoryListrik reads
 * from its Intent, id_token_ppob among them.
 */
package com.ic.balipay.newData;

public class Datahistorylistrik {
    String id_token_ppob;
    String reference_id;
    String sku_code;
    String customer_number;
    String price;
    String va_number;
    String status;
    /**
     * uinew_DetailHistoryListrik splits a serial_number extra on "/" into token, meter number,
     * tariff, power and kWh, so a value shown there should keep that slash-separated order.
     */
    String serial_number;
    String tanggal_buat;
    String waktu_buat;
    String waktu_edit;

    /**
     * Assigns the arguments in declaration order; all eleven are Strings, so swapped arguments
     * compile fine and end up in the wrong fields.
     */
    public Datahistorylistrik(String id_token_ppob, String reference_id, String sku_code, String customer_number, String price, String va_number, String status, String serial_number, String tanggal_buat, String waktu_buat, String waktu_edit) {
        this.id_token_ppob = id_token_ppob;
        this.reference_id = reference_id;
        this.sku_code = sku_code;
        this.customer_number = customer_number;
        this.price = price;
        this.va_number = va_number;
        this.status = status;
        this.serial_number = serial_number;
        this.tanggal_buat = tanggal_buat;
        this.waktu_buat = waktu_buat;
        this.waktu_edit = waktu_edit;
    }

    public String getId_token_ppob() {
        return id_token_ppob;
    }

    /**
     * Setters replace values in place with no validation, and nothing tells a list or view already
     * showing this record to refresh.
     */
    public void setId_token_ppob(String id_token_ppob) {
        this.id_token_ppob = id_token_ppob;
    }

    public String getReference_id() {
        return reference_id;
    }

    public void setReference_id(String reference_id) {
        this.reference_id = reference_id;
    }

    public String getSku_code() {
        return sku_code;
    }

    public void setSku_code(String sku_code) {
        this.sku_code = sku_code;
    }

    public String getCustomer_number() {
        return customer_number;
    }

    public void setCustomer_number(String customer_number) {
        this.customer_number = customer_number;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getVa_number() {
        return va_number;
    }

    public void setVa_number(String va_number) {
        this.va_number = va_number;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getTanggal_buat() {
        return tanggal_buat;
    }

    public void setTanggal_buat(String tanggal_buat) {
        this.tanggal_buat = tanggal_buat;
    }

    public String getWaktu_buat() {
        return waktu_buat;
    }

    public void setWaktu_buat(String waktu_buat) {
        this.waktu_buat = waktu_buat;
    }

    public String getWaktu_edit() {
        return waktu_edit;
    }

    public void setWaktu_edit(String waktu_edit) {
        this.waktu_edit = waktu_edit;
    }
}
