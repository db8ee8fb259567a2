package com.ic.balipay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shared steps of the tests: the stand-in server's controls, logging in, letting the app run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String STUB = "http://" + System.getProperty("stub.ip", "127.0.0.1") + ":8089";

    /** Runs the main looper until cond holds, while the app's requests go to the stand-in. */
    static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Calls the stand-in directly; kv are form fields. Returns the body ("" on 404). */
    static String stub(String method, String path, String... kv) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            String url = STUB + path + (method.equals("GET") && form.length() > 0 ? "?" + form : "");
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            if (method.equals("POST")) {
                c.setDoOutput(true);
                try (OutputStream o = c.getOutputStream()) { o.write(form.toString().getBytes(StandardCharsets.UTF_8)); }
            }
            if (c.getResponseCode() == 404) return "";
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
                return b.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Makes a fresh account on the stand-in (keys of stubs/server/seed.txt); returns its e-mail. It has
     * PIN 123456 unless kv gives "pin" (a later key wins; "pin", "" makes one without a PIN).
     */
    static String newAccount(String... kv) {
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
        String[] all = new String[kv.length + 6];
        all[0] = "email"; all[1] = email; all[2] = "password"; all[3] = "Rahasia#1"; all[4] = "pin"; all[5] = "123456";
        System.arraycopy(kv, 0, all, 6, kv.length);
        stub("POST", "/stub/account", all);
        return email;
    }

    /** The stand-in's record of an account, as JSON text. */
    static String account(String email) {
        return stub("GET", "/stub/account", "email", email);
    }

    /** One value of the stand-in's record of an account. */
    static String field(String email, String key) {
        return jsonField(account(email), key);
    }

    /** The first value under key in a JSON reply, without its quotes. */
    static String jsonField(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\":\"?([^\",}]*)").matcher(json);
        assertTrue(key, m.find());
        return m.group(1);
    }

    static long balance(String email) {
        return Long.parseLong(field(email, "balance"));
    }

    static SharedPreferences session() {
        Context c = RuntimeEnvironment.getApplication();
        return c.getSharedPreferences(c.getString(R.string.session), Context.MODE_PRIVATE);
    }

    /** Logs in through LoginActivity as a user would; returns the intent of the screen it opens. */
    static Intent login(String email, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.etEmail, email);
        type(a, R.id.etPassword, password);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        a.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Logs a new account in (see newAccount) and opens the screen the login leads to. */
    static Activity loginAs(String email) {
        return open(login(email, "Rahasia#1"));
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The screen an activity started last, or null. */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for a toast and returns its text. */
    static String toast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A dialog of the loading kind: a ProgressDialog or the app's loadingDialog (a spinner a user can't press past). */
    static boolean loading(Dialog d) {
        return d instanceof ProgressDialog || d.getWindow() != null && holdsSpinner(d.getWindow().getDecorView());
    }

    private static boolean holdsSpinner(View v) {
        if (v instanceof ProgressBar) return true;
        if (!(v instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            if (holdsSpinner(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    /** Waits until the screen has settled: no dialog of the loading kind shows. */
    static void settle() {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && loading(d)));
    }

    /** The dialog a user sees now: null while a loading dialog covers the screen, else the last one shown still showing. */
    static Dialog showing() {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            if (loading(d)) return null;
            found = d;
        }
        return found;
    }

    /** Waits for a dialog a user can answer (see showing) and returns it. */
    static Dialog dialog() {
        waitFor(() -> showing() != null);
        return showing();
    }
}
