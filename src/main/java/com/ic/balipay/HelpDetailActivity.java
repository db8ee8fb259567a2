/*
 * Shows one help entry passed in through intent extras: a title and date in text views, a
 * read-only HTML body in a rich editor, and up to four image URLs in an auto-cycling slider.
 * onCreate fills the views from the extras and builds one slide per URL. onStart and onStop start
 * and stop the cycling, and tapping a slide hands its image URL to another app. Without extras the
 * screen shows a toast, opens Menu5Activity and finishes before any slide is built.
 */
package com.ic.balipay;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.ic.ConnectivityHelper;

import java.util.HashMap;

import jp.wasabeef.richeditor.RichEditor;

public class HelpDetailActivity extends AppCompatActivity implements
        BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    final String LOG = HelpDetailActivity.class.getSimpleName();

    private String tgl;
    private String judul_berita;
    private String waktu_publish;
    private String isi_berita_html;

    /**
     * Image URLs for the four slides; any of them is null when its extra is absent.
     */
    private String slide_poto1;
    private String slide_poto2;
    private String slide_poto3;
    private String slide_poto4;

    private RichEditor mEditor;

    SliderLayout sliderLayout;
    HashMap<String, String> HashMapForURL;

    TextView tv_judul;
    TextView tv_waktu;

    private String mimetype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait only
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_berita_detail);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Up opens Menu5Activity without finishing this one, unlike the back key handler below.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(HelpDetailActivity.this, Menu5Activity.class);
                startActivity(intent);
            }
        });

        // No network: offer to restart this screen
        if (!ConnectivityHelper.isConnectedToNetwork(HelpDetailActivity.this)) {
            // The dialog can't be cancelled; TRY AGAIN relaunches this screen with the same
            // intent, while the rest of onCreate still runs behind the dialog.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HelpDetailActivity.this);
            alertDialogBuilder.setTitle("ERROR");
            alertDialogBuilder
                    .setMessage("Check your internet connection and try again ?")
                    .setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            startActivity(getIntent());

                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            Log.d(LOG, "connected: ");
        }

        tv_judul = (TextView) findViewById(R.id.tvJudul);
        tv_waktu = (TextView) findViewById(R.id.tvWaktuPublish);

        mEditor = (RichEditor) findViewById(R.id.editor);

        // Assigned before the extras check, so the field is set whichever path onCreate takes.
        sliderLayout = (SliderLayout) findViewById(R.id.slider);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            tgl = (String) b.get("tgl");
            judul_berita = (String) b.get("judul_berita");
            isi_berita_html = (String) b.get("isi_berita_html");
            waktu_publish = (String) b.get("waktu_publish");

            slide_poto1 = (String) b.get("slide_poto1");
            slide_poto2 = (String) b.get("slide_poto2");
            slide_poto3 = (String) b.get("slide_poto3");
            slide_poto4 = (String) b.get("slide_poto4");

            // Concatenating with an empty string makes a missing extra show as the text null. The
            // date view shows tgl, not waktu_publish.
            tv_judul.setText("" + judul_berita);
            tv_waktu.setText("" + tgl);

            // Input is disabled so the HTML body is for display only.
            mEditor.setInputEnabled(false);
            mEditor.setHtml(isi_berita_html);
        } else {
            Toast.makeText(this, "Fail, See Help Details", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(HelpDetailActivity.this, Menu5Activity.class);
            startActivity(intent);
            finish();
            // Returning here skips slider setup when there is nothing to show.
            return;
        }

        AddImagesUrlOnline();

        // HashMap iteration order isn't fixed, so slides need not appear as Slide1 to Slide4. Keys
        // whose URL is null are still added as slides.
        for (String name : HashMapForURL.keySet()) {
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .description(name)
                    .image(HashMapForURL.get(name))
                    .setScaleType(BaseSliderView.ScaleType.FitCenterCrop)
                    .setOnSliderClickListener(this);

            // Each slide gets its own bundle holding its name under extra and its URL under image;
            // onSliderClick reads image back from it.
            textSliderView.bundle(new Bundle());

            textSliderView.getBundle()
                    .putString("extra", name);

            textSliderView.getBundle()
                    .putString("image", HashMapForURL.get(name));

            sliderLayout.addSlider(textSliderView);
        }

        sliderLayout.setPresetTransformer(SliderLayout.Transformer.DepthPage);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        sliderLayout.setDuration(3000);
        // This activity receives the page-change callbacks, but only onPageSelected does anything,
        // and it only logs the position.
        sliderLayout.addOnPageChangeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cycling runs only between onStart and onStop, so it is paused while the screen is not
        // visible.
        sliderLayout.startAutoCycle();
    }

    @Override
    protected void onStop() {
        sliderLayout.stopAutoCycle();
        super.onStop();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        String image = slider.getBundle().getString("image");
        // Slides without a usable URL are ignored, including one stored as the literal string
        // null.
        if (image == null || image.isEmpty() || image.equals("null")) {
            return;
        }
        // The MIME type is taken from the URL's extension: for example .../a.png gives png and
        // then image/png. An unknown or missing extension leaves mimetype null.
        String extension =  MimeTypeMap.getFileExtensionFromUrl(slider.getBundle().get("image")+"");
        mimetype  =  MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse(slider.getBundle().get("image")+""),mimetype);
        try {
            // If no app can handle the intent, the error is logged and the tap has no other
            // effect.
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Log.e(LOG, "no app to view image", e);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.d("Slider Demo", "Page Changed: " + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void AddImagesUrlOnline(){

        // A new map is built on each call, and its keys double as the slide descriptions.
        HashMapForURL = new HashMap<>();

        HashMapForURL.put("Slide1", slide_poto1);
        HashMapForURL.put("Slide2", slide_poto2);
        HashMapForURL.put("Slide3", slide_poto3);
        HashMapForURL.put("Slide4", slide_poto4);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here: it opens Menu5Activity and finishes this screen, and
        // returning true keeps the default back handling from running.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            Intent intent=new Intent(HelpDetailActivity.this, Menu5Activity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
