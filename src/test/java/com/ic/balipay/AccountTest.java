/*
 * Robolectric tests that drive the registration, login, PIN, cashless-account, password and
 * phone-move screens the way a user would: typing into fields, tapping views and checking field
 * errors, toasts and which activity starts next. They build on helpers inherited from AppTest.
 * newAccount creates accounts, login runs a sign-in, account reads the stored account record as
 * JSON text and code reads the codes sent by e-mail or to a phone. Every account gets a unique
 * e-mail or phone from System.nanoTime or Random, so tests do not collide. Each wrong code is
 * built to differ from the real one.
 */
package com.ic.balipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.ic.cashless.DaftarCashlessActivity;
import com.ic.cashless.DaftarCashlessKTP2Activity;
import com.ic.cashless.LupaPinActivity;
import com.ic.cashless.LupaPinOTPActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Registration, OTP and account security: register, verify, PIN, cashless NIK, password, phone move. */
public class AccountTest extends AppTest {

    /** The six-digit code in the last message the stand-in sent to an address. */
    static String code(String to) {
        // Takes the first run of exactly six digits in the outbox response. For example "your code
        // 482915" gives "482915". The assertion fails the test when nothing was sent yet.
        Matcher m = Pattern.compile("\\d{6}").matcher(stub("GET", "/stub/outbox", "to", to));
        assertTrue("no code sent to " + to, m.find());
        return m.group();
    }

    static String newPhone() {
        // Zero-padding keeps the number 12 characters long. For example, nextInt returning 4207
        // gives "081200004207".
        return "0812" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** Clicks and waits for the toast that follows. */
    static String clickForToast(Activity a, int id) {
        // Clearing Robolectric's recorded toasts first means the toast read afterwards belongs to
        // this click, not an earlier step.
        ShadowToast.reset();
        click(a, id);
        return toast();
    }

    static Intent screen(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    static String error(Activity a, int id) {
        View v = a.findViewById(id);
        // Text fields wrapped in a TextInputLayout carry their error on the layout; other ids must
        // be EditText, or the cast throws. String.valueOf turns a missing error into "null", so an
        // assertion against an expected message still fails clearly.
        CharSequence e = v instanceof TextInputLayout ? ((TextInputLayout) v).getError() : ((EditText) v).getError();
        return String.valueOf(e);
    }

    @Test
    public void registerThenVerifyWithPhoneOtpAndEmailedPidCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvDaftar);
        // The "Daftar" link starts the registration screen; next(login) takes that started intent
        // and open builds the activity from it.
        DaftarActivity daftar = open(next(login));

        click(daftar, R.id.btnDaftar);
        // Tapping with every field empty reports only the first check, on the name field.
        assertEquals("Blank Name", error(daftar, R.id.etName));

        String email = "new" + System.nanoTime() + "@mail.example";
        String phone = newPhone();
        type(daftar, R.id.etName, "Komang Ayu");
        type(daftar, R.id.etEmail, email);
        type(daftar, R.id.etTelephoneNumber, phone);
        type(daftar, R.id.etPassword, "rahasia1");
        click(daftar, R.id.btnDaftar);
        // A password of lowercase letters and a digit is refused. The accepted one below adds an
        // uppercase letter and a symbol.
        assertTrue(error(daftar, R.id.etPassword).startsWith("Password must contain 1 number"));

        type(daftar, R.id.etPassword, "Rahasia#1");
        click(daftar, R.id.btnDaftar);
        // The OTP screen is started only once the registration answer arrives, so the test polls
        // until an activity has been started.
        waitFor(() -> shadowOf(daftar).peekNextStartedActivity() != null);
        Intent toOtp = next(daftar);
        assertEquals(DaftarOTPActivity.class.getName(), toOtp.getComponent().getClassName());
        assertEquals(email, toOtp.getStringExtra("KirimEmailDaftar"));
        assertEquals(phone, toOtp.getStringExtra("KirimTelephoneNumber"));
        // The account exists on the server right after registration but stays unverified until
        // both codes are accepted.
        assertTrue(account(email).contains("\"verified\":false"));

        // The same e-mail cannot register twice; an unverified account cannot log in.
        assertEquals("Email sudah terdaftar", clickForToast(daftar, R.id.btnDaftar));
        LoginActivity early = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(early, R.id.etEmail, email);
        type(early, R.id.etPassword, "Rahasia#1");
        assertEquals("Akun belum diverifikasi", clickForToast(early, R.id.btnLogin));

        DaftarOTPActivity otp = open(toOtp);
        String pid = code(email);
        String sms = code(phone);
        type(otp, R.id.etValidasiOTP, pid);
        // Picks a code guaranteed to be wrong: "000000", unless the real code is "000000", in
        // which case "111111".
        type(otp, R.id.etValidasiOTPSms, sms.equals("000000") ? "111111" : "000000");
        click(otp, R.id.btnOK);
        waitFor(() -> !text(otp, R.id.tvPesan).isEmpty());
        assertEquals("OTP salah", text(otp, R.id.tvPesan));

        // Right phone code, wrong PID code: refused, and the phone code is used up.
        type(otp, R.id.etValidasiOTPSms, sms);
        // The SMS field now holds the correct phone code and only the PID code is wrong, so the
        // PID check is what refuses it.
        type(otp, R.id.etValidasiOTP, pid.equals("000000") ? "111111" : "000000");
        assertEquals("Kode PID salah", clickForToast(otp, R.id.btnOK));

        // After the 5-minute wait the user asks for a new phone code over WhatsApp.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(View.VISIBLE, otp.findViewById(R.id.tvKirimUlang).getVisibility());
        click(otp, R.id.tvKirimUlang);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnWhatsapp).performClick();
        // code(phone) reads the latest phone message, so this waits until a code different from
        // the first one has been delivered.
        waitFor(() -> !code(phone).equals(sms));

        type(otp, R.id.etValidasiOTPSms, code(phone));
        type(otp, R.id.etValidasiOTP, pid);
        assertEquals("Akun berhasil diverifikasi, silakan login", clickForToast(otp, R.id.btnOK));
        assertEquals(LoginActivity.class.getName(), next(otp).getComponent().getClassName());
        assertTrue(account(email).contains("\"verified\":true"));
        // A newly verified account has no PIN, so its first login goes to PIN creation rather than
        // the main screen.
        assertEquals(DaftarPinActivity.class.getName(), login(email, "Rahasia#1").getComponent().getClassName());
    }

    @Test
    public void firstLoginWithoutPinLeadsToCreatingIt() {
        // The account is created with an empty pin value, and the login asserted below is routed
        // to PIN creation.
        String email = newAccount("phone", newPhone(), "pin", "");
        Intent first = login(email, "Rahasia#1");
        assertEquals(DaftarPinActivity.class.getName(), first.getComponent().getClassName());
        DaftarPinActivity pin = open(first);
        // The profile's "Add Pin" leads to the same screen while the account has no PIN.
        ProfilUser profil = open(ProfilUser.class, screen(ProfilUser.class));
        assertEquals("Add Pin BaliPay Account", text(profil, R.id.tvGantiPin));
        click(profil, R.id.tvGantiPin);
        assertEquals(DaftarPinActivity.class.getName(), next(profil).getComponent().getClassName());

        type(pin, R.id.etPinBaru, "12345");
        click(pin, R.id.btnUpdate);
        // Five digits fail the length check on the first PIN field before the two fields are
        // compared.
        assertEquals("Pin BaliPay Account must be 6 digits", error(pin, R.id.input_layout_pin_baru));
        type(pin, R.id.etPinBaru, "246810");
        type(pin, R.id.etPinBaru2, "246811");
        click(pin, R.id.btnUpdate);
        assertEquals("Pin BaliPay Account not same", error(pin, R.id.input_layout_pin_baru2));

        type(pin, R.id.etPinBaru2, "246810");
        assertEquals("Pin berhasil dibuat", clickForToast(pin, R.id.btnUpdate));
        assertEquals(MainActivity.class.getName(), next(pin).getComponent().getClassName());
        // The stored record must hold the new PIN together with statusPin "1", written next to
        // each other in the JSON text.
        assertTrue(account(email).contains("\"pin\":\"246810\",\"statusPin\":\"1\""));
        // The session's status_pin value is updated after the request completes, so the test polls
        // for it.
        waitFor(() -> "1".equals(session().getString("status_pin", "")));
        assertEquals(MainActivity.class.getName(), login(email, "Rahasia#1").getComponent().getClassName());

        // The profile now offers to change the PIN, not to add one.
        ProfilUser again = open(ProfilUser.class, screen(ProfilUser.class));
        assertEquals("Change Pin BaliPay Account", text(again, R.id.tvGantiPin));
    }

    @Test
    public void registerCashlessAccountWithNikAndPin() {
        // Builds a 16-digit NIK: "5171" plus twelve digits from nanoTime. Math.abs guards against
        // a negative nanoTime, and %012d pads with zeros. For example, nanoTime 98765432101234567
        // gives 432101234567, so the NIK is "5171432101234567".
        String taken = "5171" + String.format("%012d", Math.abs(System.nanoTime()) % 1000000000000L);
        newAccount("identityCard", taken);
        String email = newAccount("phone", newPhone());
        login(email, "Rahasia#1");

        DaftarCashlessKTP2Activity ktp = open(DaftarCashlessKTP2Activity.class, screen(DaftarCashlessKTP2Activity.class));
        // Eight digits is refused by the 16-digit check before the cashless form opens.
        type(ktp, R.id.etNik, "51710101");
        click(ktp, R.id.btnLanjut);
        assertEquals("KTP harus 16 Angka", error(ktp, R.id.input_layout_nik));
        type(ktp, R.id.etNik, "5171010101990077");
        click(ktp, R.id.btnLanjut);
        DaftarCashlessActivity daftar = open(next(ktp));

        type(daftar, R.id.etNik, taken);
        type(daftar, R.id.etPinBaru, "135790");
        type(daftar, R.id.etPinBaru2, "135790");
        // The first account already holds this NIK, so registering it again is refused.
        assertEquals("NIK sudah terdaftar", clickForToast(daftar, R.id.etDaftar));

        // Swapping the first four digits for "5172" keeps a 16-digit NIK that no account holds
        // yet.
        String nik = "5172" + taken.substring(4);
        type(daftar, R.id.etNik, nik);
        assertEquals("Akun cashless berhasil didaftarkan", clickForToast(daftar, R.id.etDaftar));
        assertEquals(MainActivity.class.getName(), next(daftar).getComponent().getClassName());
        String acc = account(email);
        assertTrue(acc.contains("\"identityCard\":\"" + nik + "\""));
        assertTrue(acc.contains("\"pin\":\"135790\",\"statusPin\":\"1\""));
        waitFor(() -> "1".equals(session().getString("status_pin", "")));
        // Only the "status_pin" key is checked for "1"; the differently spelled "statuspin" key
        // must not carry that value.
        assertNotEquals("1", session().getString("statuspin", ""));
    }

    @Test
    public void forgotPasswordResetsItWithTheEmailedCode() {
        String email = newAccount("phone", newPhone());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvLupaPassword);
        LupaPasswordActivity lupa = open(next(login));

        // A value without an e-mail shape fails locally; the unregistered address on the next step
        // is refused only after the server is asked.
        type(lupa, R.id.etEmail, "bukan-email");
        click(lupa, R.id.btnOK);
        assertEquals("Email is invalid", error(lupa, R.id.etEmail));
        type(lupa, R.id.etEmail, "nobody" + System.nanoTime() + "@mail.example");
        assertEquals("Email tidak terdaftar", clickForToast(lupa, R.id.btnOK));

        type(lupa, R.id.etEmail, email);
        click(lupa, R.id.btnOK);
        waitFor(() -> shadowOf(lupa).peekNextStartedActivity() != null);
        LupaPasswordOTPEmailActivity reset = open(next(lupa));
        String sent = code(email);

        type(reset, R.id.etValidasiOTP, sent);
        type(reset, R.id.etPasswordBaru, "baru2024");
        click(reset, R.id.btnOK);
        // The new-password field applies the same complexity rule as registration, checked before
        // the code is compared.
        assertTrue(error(reset, R.id.etPasswordBaru).startsWith("Password must contain 1 number"));
        type(reset, R.id.etPasswordBaru, "Baru#2024");
        type(reset, R.id.etPasswordBaru2, "Baru#2024");
        type(reset, R.id.etValidasiOTP, sent.equals("000000") ? "111111" : "000000");
        assertEquals("Kode OTP salah", clickForToast(reset, R.id.btnOK));

        type(reset, R.id.etValidasiOTP, sent);
        assertEquals("Password berhasil diubah, silakan login", clickForToast(reset, R.id.btnOK));
        assertEquals(LoginActivity.class.getName(), next(reset).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), login(email, "Baru#2024").getComponent().getClassName());
    }

    /** Gives this phone two device ids, as the platform's telephony service reports them. */
    static void phoneIds(String id) {
        // Slot 0 gets id+"1" and slot 1 gets id+"2"; the login intent carries these same values as
        // KirimImei1 and KirimImei2.
        ShadowTelephonyManager tm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        tm.setImei(0, id + "1");
        tm.setImei(1, id + "2");
    }

    @Test
    public void loginOnAnotherPhoneLeadsToMovingTheAccountWithTheEmailedCode() {
        String phone = newPhone();
        String email = newAccount("phone", phone);
        // The nickname is the e-mail's part before '@', which the move form then matches against
        // the account.
        String nickname = email.substring(0, email.indexOf('@'));
        String oldPhone = "old" + System.nanoTime();
        phoneIds(oldPhone);
        // The first login binds the account to the "old" phone ids, so the login with new ids
        // below is routed to the phone-move screen.
        assertEquals(MainActivity.class.getName(), login(email, "Rahasia#1").getComponent().getClassName());

        String imei = String.valueOf(System.nanoTime());
        phoneIds(imei);
        Intent start = login(email, "Rahasia#1");
        assertEquals(PindahHpActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(imei + "1", start.getStringExtra("KirimImei1"));
        assertEquals(imei + "2", start.getStringExtra("KirimImei2"));
        PindahHpActivity move = open(start);

        click(move, R.id.btnOK);
        assertEquals("Blank nickname", error(move, R.id.input_layout_nickname));
        type(move, R.id.etNickname, nickname);
        type(move, R.id.etEmail, email);
        type(move, R.id.etNomerTelepon, newPhone());
        click(move, R.id.btnOK);
        // A phone number that is not the account's fails the match, and the result is shown in an
        // alert dialog's message view, not as a toast.
        assertEquals("Sorry, Validation doesn't match!", text(dialog(), android.R.id.message));

        type(move, R.id.etNomerTelepon, phone);
        assertEquals("Success, Sending OTP Code to email " + email, clickForToast(move, R.id.btnOK));
        PindahHpEmailActivity confirm = open(next(move));
        String sent = code(email);

        type(confirm, R.id.etValidasiOTP, sent.equals("000000") ? "111111" : "000000");
        click(confirm, R.id.btnOK);
        // The wrong-code message is written to tvPesan after the request answers, so the test
        // polls for that exact text.
        waitFor(() -> "OTP codes do not match".equals(text(confirm, R.id.tvPesan)));

        // The code pasted from the e-mail with spaces around it is still the right code.
        type(confirm, R.id.etValidasiOTP, " " + sent + " ");
        // The code is entered with a leading and trailing space, and it is still accepted.
        assertEquals("Succed, your account is verified", clickForToast(confirm, R.id.btnOK));
        assertEquals(LoginActivity.class.getName(), next(confirm).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), login(email, "Rahasia#1").getComponent().getClassName());

        // This phone is now bound: another account, bound to the old phone, cannot be moved onto it.
        String otherPhone = newPhone();
        String other = newAccount("phone", otherPhone);
        phoneIds(oldPhone);
        login(other, "Rahasia#1");
        phoneIds(imei);
        PindahHpActivity again = open(login(other, "Rahasia#1"));
        type(again, R.id.etNickname, other.substring(0, other.indexOf('@')));
        type(again, R.id.etEmail, other);
        type(again, R.id.etNomerTelepon, otherPhone);
        assertEquals("This Phone has been used to register before,\nPlease contact the Admin !", clickForToast(again, R.id.btnOK));
    }

    /**
     * Overload of text for dialogs; the id must name a TextView inside the dialog, or the cast
     * fails.
     */
    static String text(Dialog d, int id) {
        return ((android.widget.TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void changePasswordFromProfile() {
        String email = newAccount("phone", newPhone());
        login(email, "Rahasia#1");
        // After login the session's stored password must not contain the plain password.
        assertFalse(session().getString("password", "").contains("Rahasia#1"));
        ProfilUser profil = open(ProfilUser.class, screen(ProfilUser.class));
        click(profil, R.id.tvGantiPassword);
        GantiPasswordActivity ganti = open(next(profil));

        type(ganti, R.id.etPasswordLama, "Rahasia#1");
        // The trailing space makes the two new passwords differ, so the comparison does not trim
        // them.
        type(ganti, R.id.etPasswordBaru, "Baru#2024x ");
        type(ganti, R.id.etPasswordBaru2, "Baru#2024x");
        click(ganti, R.id.btnUpdate);
        assertEquals("Password is not the same", error(ganti, R.id.input_layout_password_baru2));

        type(ganti, R.id.etPasswordBaru, "Baru#2024x");
        type(ganti, R.id.etPasswordBaru2, "Baru#2024y");
        click(ganti, R.id.btnUpdate);
        assertEquals("Password is not the same", error(ganti, R.id.input_layout_password_baru2));

        // Also sets the confirmation back to the new password, so the only error left is the wrong
        // old password, which the server reports.
        type(ganti, R.id.etPasswordLama, "Salah#2024");
        type(ganti, R.id.etPasswordBaru2, "Baru#2024x");
        assertEquals("Old Password, False", clickForToast(ganti, R.id.btnUpdate));

        type(ganti, R.id.etPasswordLama, "Rahasia#1");
        assertEquals("Success, Change Password", clickForToast(ganti, R.id.btnUpdate));
        assertEquals(ProfilUser.class.getName(), next(ganti).getComponent().getClassName());
        assertTrue(account(email).contains("\"password\":\"Baru#2024x\""));
        // Changing the password must not put the new plain password into the session either.
        assertFalse(session().getString("password", "").contains("Baru#2024x"));
        assertEquals(MainActivity.class.getName(), login(email, "Baru#2024x").getComponent().getClassName());
    }

    @Test
    public void changePinFromProfile() {
        String email = newAccount("phone", newPhone(), "pin", "123456");
        login(email, "Rahasia#1");
        ProfilUser profil = open(ProfilUser.class, screen(ProfilUser.class));
        assertEquals("Change Pin BaliPay Account", text(profil, R.id.tvGantiPin));
        click(profil, R.id.tvGantiPin);
        GantiPinActivity ganti = open(next(profil));

        type(ganti, R.id.etPinLama, "654321");
        type(ganti, R.id.etPinBaru, "11223");
        click(ganti, R.id.btnUpdate);
        // The new PIN's length is checked before the old PIN is checked, even though the old PIN
        // is wrong here.
        assertEquals("The pin must be 6 digits", error(ganti, R.id.input_layout_pin_baru));
        type(ganti, R.id.etPinBaru, "112233");
        type(ganti, R.id.etPinBaru2, "112233");
        assertEquals("Pin Salah", clickForToast(ganti, R.id.btnUpdate));
        // The refused change leaves the stored PIN untouched.
        assertTrue(account(email).contains("\"pin\":\"123456\""));

        type(ganti, R.id.etPinLama, "123456");
        assertEquals("Success, Change Pin BaliPay Account", clickForToast(ganti, R.id.btnUpdate));
        assertEquals(MainActivity.class.getName(), next(ganti).getComponent().getClassName());
        assertTrue(account(email).contains("\"pin\":\"112233\""));
    }

    @Test
    public void changePinWithBlankOldPinIsRefusedOnTheSpot() {
        String email = newAccount("phone", newPhone(), "pin", "123456");
        login(email, "Rahasia#1");
        ProfilUser profil = open(ProfilUser.class, screen(ProfilUser.class));
        click(profil, R.id.tvGantiPin);
        GantiPinActivity ganti = open(next(profil));

        type(ganti, R.id.etPinBaru, "112233");
        type(ganti, R.id.etPinBaru2, "112233");
        click(ganti, R.id.btnUpdate);
        // With the old PIN blank the form is refused in place, and the stored PIN stays as it was.
        assertEquals("Blank Old Pin", error(ganti, R.id.input_layout_pin_lama));
        assertTrue(account(email).contains("\"pin\":\"123456\""));
    }

    @Test
    public void forgotPinWithEmailedCodeAndPhoneOtp() {
        String phone = newPhone();
        String email = newAccount("phone", phone, "pin", "123456");
        login(email, "Rahasia#1");
        ProfilUser profil = open(ProfilUser.class, screen(ProfilUser.class));
        click(profil, R.id.tvLupaPin);
        // Choosing WhatsApp in the forgot-PIN dialog sends both codes: the PID code by e-mail and
        // the OTP to the phone.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWhatsapp).performClick();
        assertTrue("the WhatsApp tap leaves the dialog open for a second OTP", !ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> shadowOf(profil).peekNextStartedActivity() != null);
        LupaPinOTPActivity otp = open(next(profil));
        String pid = code(email);
        String sms = code(phone);

        click(otp, R.id.btnOK);
        // With both fields empty, the e-mail PID code field is checked first.
        assertEquals("Empty Email PID Code", error(otp, R.id.etValidasiOTP));
        type(otp, R.id.etValidasiOTP, pid.equals("000000") ? "111111" : "000000");
        type(otp, R.id.etValidasiOTPSms, sms);
        click(otp, R.id.btnOK);
        waitFor(() -> "The Latest Email PID Codes do not match".equals(text(otp, R.id.tvPesan)));
        // A trailing space on the PID code still passes, so the refusal that follows comes from
        // the wrong phone OTP.
        type(otp, R.id.etValidasiOTP, pid + " ");
        type(otp, R.id.etValidasiOTPSms, sms.equals("000000") ? "111111" : "000000");
        click(otp, R.id.btnOK);
        waitFor(() -> "OTP salah".equals(text(otp, R.id.tvPesan)));

        type(otp, R.id.etValidasiOTPSms, sms);
        click(otp, R.id.btnOK);
        waitFor(() -> shadowOf(otp).peekNextStartedActivity() != null);
        LupaPinActivity baru = open(next(otp));
        type(baru, R.id.etPinBaru, "975310");
        type(baru, R.id.etPinBaru2, "975311");
        click(baru, R.id.btnUpdate);
        // The two new PINs differ only in their last digit, which is enough for the mismatch
        // error.
        assertEquals("Pin not same", error(baru, R.id.input_layout_pin_baru2));
        type(baru, R.id.etPinBaru2, "975310");
        assertEquals("Success, New Pin", clickForToast(baru, R.id.btnUpdate));
        assertEquals(ProfilUser.class.getName(), next(baru).getComponent().getClassName());
        assertTrue(account(email).contains("\"pin\":\"975310\""));
    }

    @Test
    public void forgotPinNeedsThePhoneNumber() {
        // This account is created without a phone number, so the profile cannot start the
        // forgot-PIN flow and only shows a toast.
        String email = newAccount("pin", "123456");
        login(email, "Rahasia#1");
        ProfilUser profil = open(ProfilUser.class, screen(ProfilUser.class));
        assertEquals("Phone number not found please reload profile page", clickForToast(profil, R.id.tvLupaPin));
    }
}
