package com.ic.balipay.newData;

/**
 * One phone-book contact for the contact pickers. The MainAdapter* rows show the first letter of
 * the name, so the name must not be empty; the number is kept as read (dashes, spaces and +62
 * included) and normalised by the adapters on tap.
 */
public class Contactmodel {
    private String name;
    private String number;

    public Contactmodel(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
