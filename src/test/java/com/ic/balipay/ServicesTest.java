/*
 * Drives the services menu, the package list and the health-insurance list end to end against the
 * test backend. Each purchase goes list → detail → confirmation dialog → code-channel dialog → OTP
 * screen, and the tests check toasts, screen changes and account balances before and after. user()
 * makes each fresh account with membership S and a chosen gender field jk, and paidToday() adds a
 * same-day payment so the daily limit is nearly used up. The static helpers hide the waiting:
 * waitNext and list block until an asynchronous start or adapter fill has happened, and otp reads
 * the code from the outbox for the user's phone.
 */
package com.ic.balipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

/** The services menu, packages and health insurance. */
public class ServicesTest extends AppTest {

    /**
     * One shared generator, so each user() call in a run draws a new phone number.
     */
    private static final Random RANDOM = new Random();
    /**
     * Each price goes to the merchant account and each fee to the two agent accounts. Tests
     * compare only the agents' sum, so how the fee divides between them is not checked.
     */
    private static final String MERCHANT = "merchant@partner.example";
    private static final String AGENT1 = "agen.satu@agent.example";
    private static final String AGENT2 = "agen.dua@agent.example";
    /**
     * The toast must match exactly, trailing space included, because tests compare it with
     * assertEquals.
     */
    private static final String LIMIT = "You have reached your limit today. If you want to raise your limit, please upgrade your membership. ";

    // ---- helpers ----

    private static String user(String balance, String jk) {
        // The phone is "0813" plus 10,000,000 + nextInt(90,000,000), an eight-digit number from
        // 10,000,000 to 99,999,999, so it is twelve characters. Balance and jk vary per test, and
        // an empty jk leaves the gender unset.
        return newAccount("name", "Made Layanan", "phone", "0813" + (10000000 + RANDOM.nextInt(90000000)),
                "pin", "123456", "keamanan", "OTP", "balance", balance, "statusVanumber", "S", "jk", jk);
    }

    /**
     * peekNextStartedActivity only looks, so waiting does not consume the intent; next(a) then
     * takes it.
     */
    private static Intent waitNext(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a);
    }

    /**
     * A class-name mismatch fails here before anything opens; otherwise cls is opened with the
     * intent and its extras.
     */
    private static <T extends Activity> T openNext(Activity from, Class<T> cls) {
        Intent i = waitNext(from);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return open(cls, i);
    }

    private static String toastAfter(Runnable action) {
        // Clearing first makes toast() report the toast of this action, not one left over from an
        // earlier step.
        ShadowToast.reset();
        action.run();
        return toast();
    }

    private static String otp(String email) {
        String phone = field(email, "phone");
        // The outbox is polled until this phone's message begins with "Kode OTP". Stripping every
        // non-digit then leaves the code, so the message must carry no other digits.
        waitFor(() -> stub("GET", "/stub/outbox", "to", phone).startsWith("Kode OTP"));
        return stub("GET", "/stub/outbox", "to", phone).replaceAll("\\D", "");
    }

    private static ListView list(Activity a) {
        // Rows load asynchronously; waiting for a non-empty adapter guarantees position 0 exists
        // before a test reads or clicks it.
        ListView lv = a.findViewById(R.id.listBerita);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return lv;
    }

    private static String rowText(ListView lv, int position, int id) {
        View row = lv.getAdapter().getView(position, null, lv);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The toast of Kirim on the first package (or plan) this user is offered. */
    private static String kirim(String email, Class<? extends Activity> listScreen) {
        // Logging in first switches the session to this user. Row 0 opens the detail of the first
        // offer, and settle() lets it finish loading before Kirim is pressed.
        login(email, "Rahasia#1");
        Activity l = open(listScreen, new Intent());
        list(l).performItemClick(null, 0, 0);
        Activity d = open(waitNext(l));
        settle();
        return toastAfter(() -> click(d, R.id.btnKirim));
    }

    /** A user of membership S (daily limit 5,000,000) who already paid 4,950,000 today. */
    private static String paidToday(String jk) {
        // 7,000,000 minus the 4,950,000 transfer leaves 2,050,000. The transfer goes to a
        // brand-new account, so no other test account changes.
        String email = user("7000000", jk);
        stub("POST", "/CSS/api/CToCv2", "vapermata", field(email, "vanumberbni"), "payment_amount", "4950000",
                "virtual_account", field(newAccount(), "vanumberbni"), "description", "Belanja");
        return email;
    }

    /** On a package/plan detail screen: Kirim, confirm, send the code by WhatsApp; returns the OTP screen's intent. */
    private static Intent buy(Activity detail) {
        // Resetting drops dialogs from earlier steps, so dialog() below returns the confirmation
        // opened by this Kirim.
        settle();
        ShadowDialog.reset();
        click(detail, R.id.btnKirim);
        Dialog confirm = dialog();
        // The confirmation must show this fixed recipient account number for every package and
        // plan.
        assertEquals("9882478823888888",
                ((TextView) confirm.findViewById(R.id.textViewVirtualAccountPenerima)).getText().toString());
        confirm.findViewById(R.id.buttonTransfer).performClick();
        // The code-channel dialog replaces the confirmation; waiting for the latest dialog to
        // change keeps dialog() from returning the old one.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        dialog().findViewById(R.id.btnWhatsapp).performClick();
        return waitNext(detail);
    }

    // ---- the services menu ----

    @Test
    public void servicesMenuAsksTheGenderOnceForInsurance() {
        // An empty jk makes the insurance button ask for a gender. The package button starts its
        // list at once, so next() needs no wait.
        String email = user("100000", "");
        login(email, "Rahasia#1");
        Menu7Activity m = open(Menu7Activity.class, new Intent());
        click(m, R.id.btnIndosat);
        assertEquals(IndosatActivity.class.getName(), next(m).getComponent().getClassName());

        click(m, R.id.btnAsuransi);
        AlertDialog ask = (AlertDialog) dialog();
        assertEquals("Select Gender", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The negative button picks gender P, which is stored as jk in the session before the
        // insurance list starts.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(AsuransiActivity.class.getName(), waitNext(m).getComponent().getClassName());
        assertEquals("P", session().getString("jk", ""));

        // After the reset, a null latest dialog on the second visit proves the gender question is
        // not asked once jk is stored.
        ShadowDialog.reset();
        Menu7Activity again = open(Menu7Activity.class, new Intent());
        click(again, R.id.btnAsuransi);
        assertEquals(AsuransiActivity.class.getName(), next(again).getComponent().getClassName());
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    // ---- packages ----

    @Test
    public void packageBoughtWithOtpPaysTheMerchantAndTheFee() {
        // Merchant and agent balances are read before the purchase, so only this purchase's
        // changes are compared.
        String email = user("1300000", "L");
        long merchant = balance(MERCHANT);
        long agents = balance(AGENT1) + balance(AGENT2);
        login(email, "Rahasia#1");
        IndosatActivity list = open(IndosatActivity.class, new Intent());
        ListView lv = list(list);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("0855 1000 2000", rowText(lv, 0, R.id.tvJudul));
        assertEquals("Paket Internet 15 GB", rowText(lv, 0, R.id.tvKeterangan));
        assertEquals("Rp. 75,000", rowText(lv, 0, R.id.tvHarga));
        lv.performItemClick(null, 0, 0);

        // the detail, confirmation, WhatsApp code, then the OTP screen pays
        IndosatDetailActivity d = openNext(list, IndosatDetailActivity.class);
        assertEquals("Rp. 75,000", text(d, R.id.tvHarga));
        IndosatOTPActivity o = open(IndosatOTPActivity.class, buy(d));
        click(o, R.id.btnOK);
        assertEquals("OTP CODE is empty",
                String.valueOf(((TextInputLayout) o.findViewById(R.id.input_layout_validasi_otp_sms)).getError()));
        String code = otp(email);
        // Always types a wrong code: if the real code is 000000 it types 111111, otherwise 000000.
        type(o, R.id.etValidasiOTPSms, code.equals("000000") ? "111111" : "000000");
        click(o, R.id.btnOK);
        waitFor(() -> text(o, R.id.tvPesan).equals("OTP salah"));

        // Requests a new code for the same phone through the OTP endpoint before the correct
        // attempt; otp() then reads it from the outbox.
        stub("POST", "/otp/api/regis", "nohp", field(email, "phone"), "app", "BALIPAY", "jenis", "OTP", "via", "wa");
        type(o, R.id.etValidasiOTPSms, otp(email));
        assertEquals("Success, Transfer to Indosat", toastAfter(() -> click(o, R.id.btnOK)));
        assertEquals(IndosatActivity.class.getName(), waitNext(o).getComponent().getClassName());
        assertFalse("OK is off once the transfer went through", o.findViewById(R.id.btnOK).isEnabled());
        // The payer loses price and fee, 1,300,000 − 75,000 − 5,000 = 1,220,000. The merchant
        // gains 75,000 and the agents together gain 5,000.
        assertEquals(1300000 - 75000 - 5000, balance(email));
        assertEquals(merchant + 75000, balance(MERCHANT));
        assertEquals(agents + 5000, balance(AGENT1) + balance(AGENT2));

        // A balance of 1,050,000 is refused even though it covers the 80,000 of price and fee.
        assertEquals("Your balance is not enough !", kirim(user("1050000", "L"), IndosatActivity.class));
        String busy = paidToday("L");
        // 4,950,000 already paid plus the 75,000 package passes the 5,000,000 limit. The balance
        // stays at 2,050,000, so the refusal charges nothing.
        assertEquals(LIMIT, kirim(busy, IndosatActivity.class));
        assertEquals(2050000, balance(busy));
    }

    // ---- health insurance ----

    @Test
    public void insurancePlanForTheUsersGenderIsBoughtWithOtp() {
        String email = user("1500000", "P");
        long merchant = balance(MERCHANT);
        login(email, "Rahasia#1");
        AsuransiActivity list = open(AsuransiActivity.class, new Intent());
        ListView lv = list(list);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Silver", rowText(lv, 0, R.id.tvJudul));
        assertEquals("Asuransi Kesehatan Wanita Silver", rowText(lv, 0, R.id.tvKeterangan));
        lv.performItemClick(null, 0, 0);

        AsuransiDetailActivity d = openNext(list, AsuransiDetailActivity.class);
        assertEquals("Rp. 130,000", text(d, R.id.tvHarga));
        AsuransiOTPActivity o = open(AsuransiOTPActivity.class, buy(d));
        type(o, R.id.etValidasiOTPSms, otp(email));
        assertEquals("Success, Transfer to Health Insurance", toastAfter(() -> click(o, R.id.btnOK)));
        assertEquals(AsuransiActivity.class.getName(), waitNext(o).getComponent().getClassName());
        // 1,500,000 − 130,000 price − 7,500 fee = 1,362,500.
        assertEquals(1500000 - 130000 - 7500, balance(email));
        assertEquals(merchant + 130000, balance(MERCHANT));

        // A jk L user is offered two plans, with the same first plan at row 0.
        String man = user("1500000", "L");
        login(man, "Rahasia#1");
        AsuransiActivity l2 = open(AsuransiActivity.class, new Intent());
        assertEquals("Silver", rowText(list(l2), 0, R.id.tvJudul));
        assertEquals(2, list(l2).getAdapter().getCount());

        String busy = paidToday("P");
        // 4,950,000 plus the 130,000 plan passes the daily limit, and the 2,050,000 balance is
        // left untouched.
        assertEquals(LIMIT, kirim(busy, AsuransiActivity.class));
        assertEquals(2050000, balance(busy));
    }

    /**
     * Guards against a double charge. The OTP screen stays reachable after a payment, and a second
     * OK with a new valid code must not move money again.
     */
    @Test
    public void paidInsuranceIsNotPaidAgainByASecondTapOnOk() {
        String email = user("1500000", "P");
        login(email, "Rahasia#1");
        AsuransiActivity list = open(AsuransiActivity.class, new Intent());
        list(list).performItemClick(null, 0, 0);
        AsuransiOTPActivity o = open(AsuransiOTPActivity.class, buy(openNext(list, AsuransiDetailActivity.class)));
        type(o, R.id.etValidasiOTPSms, otp(email));
        assertEquals("Success, Transfer to Health Insurance", toastAfter(() -> click(o, R.id.btnOK)));
        waitNext(o);
        long paid = 1500000 - 130000 - 7500;
        assertEquals(paid, balance(email));

        // Back on the OTP screen with a fresh code (as "Resend OTP Code" sends one), the user taps OK again;
        // a tap on a disabled button does nothing.
        stub("POST", "/otp/api/regis", "nohp", field(email, "phone"), "app", "BALIPAY", "jenis", "OTP", "via", "wa");
        type(o, R.id.etValidasiOTPSms, otp(email));
        // The test taps only while OK is enabled, as a user could. Either way the balance must
        // still equal paid.
        if (((Button) o.findViewById(R.id.btnOK)).isEnabled()) {
            click(o, R.id.btnOK);
            waitNext(o);
        }
        assertEquals(paid, balance(email));
    }
}
