/*
 * Starts the program in Robolectric and checks its first screens: the splash's timed jump to
 * login, login validation and the session it writes, and where admin and normal users land. It
 * also covers the home screen with its QR dialog and saved picture, logout, and what a refused
 * token does. Timers are driven by idling the main looper for set durations, so every timing claim
 * rests on those numbers. session() reads the shared preferences the screens write.
 */
package com.ic.balipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The program's start: splash, log in, the home screen, log out. */
public class StartTest extends AppTest {

    /**
     * Idling 1,900 ms starts nothing and a further 200 ms starts login, so the splash delay lies
     * between 1.9 s and 2.1 s. The splash also finishes itself.
     */
    @Test
    public void splashOpensLoginAfterItsDelay() {
        AwalActivity splash = Robolectric.buildActivity(AwalActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingTheSplashBeforeItsDelayOpensNoLogin() {
        ActivityController<AwalActivity> c = Robolectric.buildActivity(AwalActivity.class).setup();
        // Stopped at 1 s, the splash still starts nothing after 3 s more and is not finishing, so
        // leaving cancels the pending jump.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        c.pause().stop(); // the user goes to the home screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(next(c.get()));
        assertTrue(!c.get().isFinishing());

        c.restart().start().resume(); // and comes back: the splash runs its delay again
        // 2,100 ms after the resume is just past one full delay, so the count restarts from the
        // resume rather than continuing from the earlier 1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(LoginActivity.class.getName(), next(c.get()).getComponent().getClassName());
    }

    @Test
    public void loginOpensHomeAndWritesTheSession() {
        String email = newAccount("name", "Putu Ayu", "phone", "081299990001", "keamanan", "OTP dan PIN");
        Intent home = login(email, "Rahasia#1");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(email, session().getString("email", ""));
        assertEquals("Putu Ayu", session().getString("name", ""));
        assertEquals("081299990001", session().getString("telephone_number", ""));
        assertEquals("OTP dan PIN", session().getString("keamanan_vanumber", ""));
        // A token longer than ten characters and a 16-character account number show that the login
        // response was stored, not just the form fields.
        assertTrue(session().getString("token_b", "").length() > 10);
        assertEquals(16, session().getString("vanumberbni", "").length());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty email is flagged before the password is looked at, and neither error starts a
        // screen.
        click(a, R.id.btnLogin);
        assertEquals("Email is empty", ((EditText) a.findViewById(R.id.etEmail)).getError().toString());
        type(a, R.id.etEmail, newAccount());
        click(a, R.id.btnLogin);
        assertEquals("Password is empty", ((EditText) a.findViewById(R.id.etPassword)).getError().toString());
        assertNull(next(a));

        // A wrong password brings a toast, no next screen and no token in the session.
        type(a, R.id.etPassword, "salah123");
        click(a, R.id.btnLogin);
        assertEquals("Email atau password salah", toast());
        assertNull(next(a));
        assertEquals("", session().getString("token_b", ""));
    }

    @Test
    public void anAdminLoginOpensTheAdminHome() {
        // An account created with admin true lands on the admin home instead of MainActivity.
        Intent next = login(newAccount("admin", "true"), "Rahasia#1");
        assertEquals(AdminActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the saved picture is drawn for real
    public void homeShowsNameBalanceAndTheQrDialog() throws Exception {
        String email = newAccount("name", "Komang Dewi", "phone", "081299990002", "balance", "2750000");
        MainActivity home = (MainActivity) loginAs(email);
        waitFor(() -> text(home, R.id.tvSaldoAktif).startsWith("Rp."));
        assertEquals("Komang Dewi", text(home, R.id.tvNama));
        // The balance shows "Rp." with comma grouping, so 2750000 becomes Rp.2,750,000.
        assertEquals("Rp.2,750,000", text(home, R.id.tvSaldoAktif));

        click(home, R.id.ivQrcode);
        Dialog qr = ShadowDialog.getLatestDialog();
        assertEquals("Komang Dewi", ((TextView) qr.findViewById(R.id.tvNama)).getText().toString());
        assertEquals("081299990002", ((TextView) qr.findViewById(R.id.tvVA)).getText().toString());

        // Simpan saves what llprint shows: the QR (it decodes to the phone) and the name under it
        shadowOf(Looper.getMainLooper()).idle();
        View print = qr.findViewById(R.id.llprint);
        View name = qr.findViewById(R.id.tvNama);
        // The name's parent must be llprint itself, which makes the name's hit rect below relative
        // to the saved picture's origin.
        assertEquals(print, name.getParent());
        ShadowToast.reset();
        qr.findViewById(R.id.btnSimpan).performClick();
        assertEquals("Berhasil , tersimpan di Ponsel Anda !", toast());
        // Exactly one file in the balipay folder of external storage means one save per tap. The
        // picture must match llprint's measured size exactly.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "balipay").listFiles();
        assertEquals(1, saved.length);
        byte[] jpeg = java.nio.file.Files.readAllBytes(saved[0].toPath());
        Bitmap pic = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int w = pic.getWidth(), h = pic.getHeight();
        assertEquals(print.getWidth() + "x" + print.getHeight(), w + "x" + h);
        int[] px = new int[w * h];
        pic.getPixels(px, 0, w, 0, 0, w, h);
        // The ARGB pixels go to ZXing through a luminance source, and HybridBinarizer thresholds
        // them before the QR is decoded.
        assertEquals("081299990002", new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());
        // Rows r.top to r.bottom of px, indices r.top*w to r.bottom*w, cover the name's band. A
        // pixel whose low (blue) byte is under 100 counts as dark, which shows text was drawn
        // there.
        Rect r = new Rect();
        name.getHitRect(r);
        assertTrue("the name is drawn", java.util.Arrays.stream(px, r.top * w, r.bottom * w).anyMatch(p -> (p & 0xff) < 100));
    }

    @Test
    public void tappingTheProfilePictureWithoutAPhotoOpensNothing() {
        MainActivity home = (MainActivity) loginAs(newAccount());
        assertEquals("", session().getString("image", null)); // a new account has no photo
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app handles an unknown intent
        // The tap must neither start a screen nor finish home.
        click(home, R.id.ivProfil);
        assertNull(next(home));
        assertTrue(!home.isFinishing());
    }

    @Test
    public void logoutClearsTheSession() {
        loginAs(newAccount());
        ProfilUser profile = Robolectric.buildActivity(ProfilUser.class).setup().get();
        click(profile, R.id.tvLogout);
        assertEquals(LoginActivity.class.getName(), next(profile).getComponent().getClassName());
        assertEquals("", session().getString("token_b", ""));
        assertEquals("", session().getString("email", ""));
    }

    @Test
    public void aRefusedTokenEndsTheSession() {
        loginAs(newAccount());
        // Replaces the token with one the backend refuses; loading home must then clear the
        // session and start login.
        session().edit().putString("token_b", "expired").commit();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> session().getString("email", "").isEmpty());
        // The login start is read from the application-level queue, after the wait above has seen
        // the email cleared.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(home != null);
    }
}
