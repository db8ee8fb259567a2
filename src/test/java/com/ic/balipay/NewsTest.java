/*
 * Covers the news, help, chat, video chat and scanner screens. Each test posts or looks up data
 * through stub, logs in and opens a screen with openAs, then checks what the screen lists and
 * which screen or page a tap leads to. row finds a list position by the text that row shows.
 * clickRow fires the list's item click with that row's view, as a tap would.
 */
package com.ic.balipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

/** News, help, chat and the QR scanner. */
public class NewsTest extends AppTest {

    /** Logs a fresh account in (the session the screens read) and opens the given screen. */
    private static <T extends Activity> T openAs(String email, Class<T> cls, Intent extras) {
        // Logging in before the intent is built means the screen reads the new account's session
        // when it starts.
        login(email, "Rahasia#1");
        // Copies the given extras into a new intent, leaving the caller's intent unchanged, and
        // then points the copy at cls.
        Intent i = extras == null ? new Intent() : new Intent(extras);
        i.setClassName(RuntimeEnvironment.getApplication(), cls.getName());
        return open(cls, i);
    }

    /** Publishes a news item with a unique title through the stand-in's news endpoint. */
    private static String publish() {
        // The first eight characters of a random UUID make the title distinct, so row and the
        // headline check find this item.
        String title = "Berita " + UUID.randomUUID().toString().substring(0, 8);
        assertTrue(stub("POST", "/ic/balipay-android/insert_berita.php", "txtJudul", title, "txtKategori", "Info",
                "txtIsi", "Isi " + title, "txtIsiHtml", "<p>Isi " + title + "</p>",
                "txtPublisher", "admin@wallet.example", "mobile", "android").contains("success"));
        return title;
    }

    /** Waits for a list to be filled, then returns the position of the row whose view id shows text. */
    static int row(ListView lv, int id, String text) {
        // Waits for at least one row, then builds each row's view in order. The first row whose
        // text contains the given text wins, so a longer text that holds it also matches.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (((TextView) v.findViewById(id)).getText().toString().contains(text)) {
                return i;
            }
        }
        // Finding no match fails the test instead of returning a position.
        throw new AssertionError("no row shows " + text);
    }

    static void clickRow(ListView lv, int pos) {
        // pos is passed as both the position and the id.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
    }

    @Test
    public void newsHomeShowsTheHeadlineAndTheListAndOpensAnItem() {
        String title = publish();
        Menu1Activity home = openAs(newAccount(), Menu1Activity.class, null);
        // Waiting for this title as the headline expects the newest item to be shown there.
        waitFor(() -> text(home, R.id.tvJudulBerita).equals(title));
        RecyclerView rv = home.findViewById(R.id.rvViewBerita);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        // An exact 1080x600 measure and layout make the RecyclerView bind its first holder.
        // Without them, findViewHolderForAdapterPosition(0) returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 600);
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(title, ((TextView) first.findViewById(R.id.tvJudul)).getText().toString());

        // Both the headline card and the first row's detail button open the detail screen, passing
        // the item's HTML body and its title.
        click(home, R.id.cvKlik);
        Intent detail = next(home);
        assertEquals(BeritaDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("<p>Isi " + title + "</p>", detail.getStringExtra("isi_berita_html"));
        first.findViewById(R.id.btnDetail).performClick();
        assertEquals(title, next(home).getStringExtra("judul_berita"));
    }

    @Test
    public void newsListOpensTheItemAndTheDetailShowsIt() {
        String title = publish();
        Menu2Activity list = openAs(newAccount(), Menu2Activity.class, null);
        ListView lv = list.findViewById(R.id.listBerita);
        clickRow(lv, row(lv, R.id.tvJudul, title));
        Intent intent = next(list);
        assertEquals(title, intent.getStringExtra("judul_berita"));

        BeritaDetailActivity detail = open(intent);
        assertEquals(title, text(detail, R.id.tvJudul));
        assertEquals(intent.getStringExtra("tgl"), text(detail, R.id.tvWaktuPublish));
        // The publish date shows as two digits, two digits and four digits, joined by dashes.
        assertTrue(text(detail, R.id.tvWaktuPublish).matches("\\d\\d-\\d\\d-\\d{4}"));

        // without extras the detail screen sends the reader to the news list
        BeritaDetailActivity empty = open(BeritaDetailActivity.class, new Intent());
        assertEquals("Fail, See News Details", toast());
        assertEquals(Menu2Activity.class.getName(), next(empty).getComponent().getClassName());
    }

    @Test
    public void helpListOpensAnArticle() {
        Menu5Activity help = openAs(newAccount(), Menu5Activity.class, null);
        ListView lv = help.findViewById(R.id.listHelp);
        clickRow(lv, row(lv, R.id.tvJudul, "Cara menambah saldo"));
        Intent intent = next(help);
        assertEquals(HelpDetailActivity.class.getName(), intent.getComponent().getClassName());

        HelpDetailActivity article = open(intent);
        assertEquals("Cara menambah saldo", text(article, R.id.tvJudul));

        // Like the news detail, the help detail opened without extras toasts a failure and sends
        // the reader back to its list.
        HelpDetailActivity empty = open(HelpDetailActivity.class, new Intent());
        assertEquals("Fail, See Help Details", toast());
        assertEquals(Menu5Activity.class.getName(), next(empty).getComponent().getClassName());
    }

    @Test
    public void chatSendsAMessageAndVideoChatOpensTheCallPage() {
        String email = newAccount("name", "Putu Chat");
        Menu6Activity menu = openAs(email, Menu6Activity.class, null);
        click(menu, R.id.btnChat);
        Chat chat = open(next(menu));

        click(chat, R.id.btnKirim);
        // Sending empty text sets an error on the field instead of posting.
        assertEquals("Blank Message", String.valueOf(((EditText) chat.findViewById(R.id.etPesan)).getError()));

        type(chat, R.id.etPesan, "Saldo saya belum masuk");
        click(chat, R.id.btnKirim);
        ListView lv = chat.findViewById(R.id.listChat);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        // The row starts with the sender's name, " : ", the text and a newline. The field is
        // cleared, and the server's chat list holds the message.
        assertTrue(lv.getAdapter().getItem(0).toString().startsWith("Putu Chat : Saldo saya belum masuk\n"));
        assertEquals("", text(chat, R.id.etPesan));
        assertTrue(stub("POST", "/ic/balipay-android/list_chat.php", "txtEmail", email).contains("Saldo saya belum masuk"));

        click(menu, R.id.btnVideoChat);
        ChatVideo video = open(next(menu));
        WebView web = video.findViewById(R.id.webview);
        // The video page URL carries the email with "@" encoded as %40 and the space in the name
        // as %20.
        assertEquals("https://api.example/ic/balipay-android/video_chat.php?email=" + email.replace("@", "%40")
                + "&nama=Putu%20Chat", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void scannedCodeShowsTheAccountsMovements() {
        // The phone is "0813" plus a random number from 10000000 to 99999999, so it is always
        // eight digits.
        String payer = newAccount("balance", "900000", "phone", "0813" + (10000000 + new java.util.Random().nextInt(90000000)));
        String payee = newAccount("name", "Toko Scan");
        String payerVa = field(payer, "vanumberbni");
        String payeeVa = field(payee, "vanumberbni");
        // Posts one 25,000 payment from the payer's VA to the payee's, and the reply must hold
        // "200".
        assertTrue(stub("POST", "/CSS/api/CToCv2", "payment_amount", "25000", "virtual_account", payeeVa,
                "description", "Bayar belanja", "vapermata", payerVa, "token", "t1", "app", "BALIPAY").contains("\"200\""));

        SimpleScannerActivity scanner = openAs(newAccount(), SimpleScannerActivity.class, null);
        // Scanning the payer's phone lists that account's movements in a dialog: the one transfer
        // from payer to payee, its description followed by "ke" and the payee's name.
        scanner.handleResult(new Result(field(payer, "phone"), null, null, BarcodeFormat.QR_CODE));
        assertEquals(field(payer, "phone"), text(scanner, R.id.textViewEncode));
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = d.findViewById(R.id.listViewCode);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(1, lv.getAdapter().getCount());
        View r = lv.getAdapter().getView(0, null, lv);
        assertEquals(payerVa, ((TextView) r.findViewById(R.id.textViewFrom)).getText().toString());
        assertEquals(payeeVa, ((TextView) r.findViewById(R.id.textViewTo)).getText().toString());
        assertEquals("Bayar belanja ke Toko Scan", ((TextView) r.findViewById(R.id.textViewAction)).getText().toString());

        // Leaving the dialog goes to MainActivity.
        d.findViewById(R.id.buttonKeluar).performClick();
        assertEquals(MainActivity.class.getName(), next(scanner).getComponent().getClassName());

        // A result with no text only toasts instead of looking anything up.
        scanner.handleResult(new Result(null, null, null, BarcodeFormat.QR_CODE));
        assertEquals("Result Not Found", toast());
    }

}
