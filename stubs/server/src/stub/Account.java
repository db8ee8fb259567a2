// Part of the stand-in server for the app's back ends (a test/dev replacement).
package stub;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/** A wallet user. The field names are also the keys of seed.txt and of POST /stub/account. */
public final class Account {

    public String email = "";
    public String password = "";
    public String name = "";
    public String phone = "";           // telephone_number
    public String identityCard = "";    // NIK, 16 digits
    public String vanumber = "";
    public String vanumberbni = "";     // 16 digits
    public String keamanan = "OTP";     // "OTP", "PIN" or "OTP dan PIN"
    public String pin = "";
    public String statusPin = "0";      // "0" = no PIN yet
    public String statusVanumber = "S"; // membership
    public boolean admin = false;
    public boolean verified = true;    // e-mail confirmed with the PID code (login needs it)
    public boolean approved = true;    // verified by an admin (the waiting-users list)
    public long balance = 0;            // rupiah
    public long kaya = 0;
    public String nokartuBni = "0";     // "0" = no debit card
    public String rekBni = "0";
    public long saldoBni = 0;
    public String agen1 = "080000000001";
    public String agen2 = "080000000002";
    public String image = "";
    public String jk = "L";            // gender, "L" or "P"
    public String userid = "";
    public String bca = "";
    public String bri = "";
    public String permata = "";
    public long biayaVaBca = 4000;
    public long biayaVaBri = 4000;
    public long biayaVaPermata = 4000;
    public long biayaTrBca = 6500;
    public long biayaTrLain = 6500;

    /** Sets a field from its text form; unknown keys are an error. */
    public void set(String key, String value) {
        try {
            Field f = Account.class.getField(key);
            if (f.getType() == long.class) {
                f.setLong(this, Long.parseLong(value.trim()));
            } else if (f.getType() == boolean.class) {
                f.setBoolean(this, Boolean.parseBoolean(value.trim()));
            } else {
                f.set(this, value.trim());
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException("unknown account key: " + key);
        }
    }

    /** Every field by name, for /stub/account. */
    public Map<String, Object> toMap() {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Field f : Account.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                try {
                    m.put(f.getName(), f.get(this));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return m;
    }
}
