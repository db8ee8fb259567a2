package com.ic.balipay.newData;

/**
 * One mobile-credit (pulsa) product from the PPOB price list, for every operator despite the
 * name. Values are kept as the Strings given; price must be a number string for the adapters'
 * Double.parseDouble, and available is compared with "false".
 * The constructor takes seven Strings in the order of the JSON keys sku_code, name, description,
 * image, image_alt, available, price, so two swapped arguments still compile.
 */
public class DataPulsaTelkomsel {
    private String sku_code;
    private String name;
    private String description;
    private String image;
    private String image_alt;
    private String available;
    private String price;

    public DataPulsaTelkomsel(String sku_code, String name, String description, String image, String image_alt, String available, String price) {
        this.sku_code = sku_code;
        this.name = name;
        this.description = description;
        this.image = image;
        this.image_alt = image_alt;
        this.available = available;
        this.price = price;
    }

    public String getSku_code() {
        return sku_code;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getAvailable() {
        return available;
    }
}
