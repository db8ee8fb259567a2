package com.ic.balipay.newData;

/**
 * One PLN electricity-token product from the PPOB price list; name is the nominal shown to the
 * user. Values are kept as the Strings given; price must be a number string for
 * Double.parseDouble, and available is compared with "false".
 * The constructor takes seven Strings in the order of the JSON keys sku_code, name, description,
 * image, image_alt, available, price, so two swapped arguments still compile.
 */
public class DataTokenListrik {
    private String sku_code;
    private String name;
    private String description;
    private String image;
    private String image_alt;
    private String available;
    private String price;

    public DataTokenListrik(String sku_code, String name, String description, String image, String image_alt, String available, String price) {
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

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getAvailable() {
        return available;
    }
}
