/*
 * Shows one news article passed in through intent extras: a title, a publish date, an HTML body in
 * a read-only RichEditor, and an image slider built from four photo URLs. With no extras at all,
 * it shows a toast, opens Menu2Activity and finishes. The slider auto-cycles only between onStart
 * and onStop. Tapping a slide hands that slide's image URL to any app that can view it, with the
 * MIME type guessed from the URL's extension.
 */
package com.ic.balipay;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.ic.ConnectivityHelper;

import java.util.HashMap;

import jp.wasabeef.richeditor.RichEditor;

public class BeritaDetailActivity extends AppCompatActivity implements
        BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener {

    TextView tv_judul, tv_waktu;
    private RichEditor mEditor;
    final String LOG = BeritaDetailActivity.class.getSimpleName ();
    SliderLayout sliderLayout;
    HashMap<String,String> HashMapForURL ;
    private String tgl,judul_berita,isi_berita_html,waktu_publish;

    private String mimetype;

    private String slide_poto1,slide_poto2,slide_poto3,slide_poto4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView (R.layout.activity_berita_detail);

        if (ConnectivityHelper.isConnectedToNetwork (BeritaDetailActivity.this)){
            Log.d (LOG, "connected: ");
        }else {
            AlertDialog.Builder builder1 = new AlertDialog.Builder (this);
            builder1.setTitle ("ERROR");
            builder1.setMessage ("Check your internet connection and try again ?");
            builder1.setPositiveButton (
                    "TRY AGAIN",
                    new DialogInterface.OnClickListener () {
                        public void onClick(DialogInterface dialog, int id) {
                            finish ();
                            startActivity (getIntent ());
                        }
                    });
            builder1.setCancelable (false);

            AlertDialog alert11 = builder1.create ();
            alert11.show ();
        }

        tv_judul = (TextView) findViewById (R.id.tvJudul);
        tv_waktu = (TextView) findViewById (R.id.tvWaktuPublish);
        mEditor = (RichEditor) findViewById (R.id.editor);
        sliderLayout = (SliderLayout)findViewById(R.id.slider);

        Bundle extras = getIntent ().getExtras ();
        if (extras != null) {
            tgl = (String)extras.get("tgl");
            judul_berita = (String) extras.get("judul_berita");
            isi_berita_html = (String) extras.get ("isi_berita_html");
            waktu_publish = (String) extras.get ("waktu_publish");

            slide_poto1 = (String) extras.get ("slide_poto1");
            slide_poto2 = (String) extras.get ("slide_poto2");
            slide_poto3 = (String) extras.get ("slide_poto3");
            slide_poto4 = (String) extras.get ("slide_poto4");

            // Concatenating with "" turns a missing extra into the visible text "null" rather than
            // passing null to setText.
            tv_judul.setText (""+judul_berita);
            tv_waktu.setText (""+tgl);
            // Input is disabled so the HTML body can only be read, not edited.
            mEditor.setInputEnabled (false);
            mEditor.setHtml (isi_berita_html);
        } else{
            Toast.makeText (this, "Fail, See News Details", Toast.LENGTH_SHORT).show ();
            Intent in = new Intent (BeritaDetailActivity.this, Menu2Activity.class);
            startActivity (in);
            finish ();
            // The return is needed because finish() does not stop onCreate; without it the slider
            // code below would run with no extras loaded.
            return;
        }


        AddImagesUrlOnline();

        // HashMap iteration order is not defined, so slides are not guaranteed to appear in Slide1
        // to Slide4 order. Each key also serves as the slide's description text.
        for(String name : HashMapForURL.keySet()){

            TextSliderView textSliderView = new TextSliderView(BeritaDetailActivity.this);

            textSliderView
                    .description(name)
                    .image(HashMapForURL.get(name))
                    .setScaleType(BaseSliderView.ScaleType.FitCenterCrop)
                    .setOnSliderClickListener(BeritaDetailActivity.this);

            //Add your extra information
            textSliderView.bundle(new Bundle());
            // The slide's bundle carries its image URL so that onSliderClick can read the URL back
            // from whichever slider was tapped.
            textSliderView.getBundle()
                    .putString("extra",name);
            textSliderView.getBundle()
                    .putString("image",HashMapForURL.get(name));

            sliderLayout.addSlider(textSliderView);
        }
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.DepthPage);

        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);

        sliderLayout.setCustomAnimation(new DescriptionAnimation());

        // Each slide stays 3000 ms before auto-cycling moves on.
        sliderLayout.setDuration(3000);

        sliderLayout.addOnPageChangeListener(BeritaDetailActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Auto-cycling runs while the activity is visible.
        sliderLayout.startAutoCycle();
    }

    @Override
    protected void onStop() {

        // Auto-cycling stops before super.onStop(), so it never runs while the activity is hidden.
        sliderLayout.stopAutoCycle();

        super.onStop();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl ("" + slider.getBundle ().get ("image"));
        mimetype = MimeTypeMap.getSingleton ().getMimeTypeFromExtension (fileExtensionFromUrl);

        Intent intent = new Intent (Intent.ACTION_VIEW);
        intent.setDataAndType (Uri.parse ("" + slider.getBundle ().get ("image")), mimetype);
        // When no installed app handles the intent, the exception is logged and the tap does
        // nothing more.
        try {
            startActivity (intent);
        } catch (ActivityNotFoundException e) {
            Log.e (LOG, "No app can open the image", e);
        }
    }

    @Override
    public void onPageSelected(int position) {
        Log.d("Slider Demo", "Page Changed: " + position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * The map is rebuilt on every call from the four slide_poto fields, so these must be read from
     * the extras first.
     */
    public void AddImagesUrlOnline(){
        HashMapForURL = new HashMap<String, String>();

        HashMapForURL.put("Slide1", slide_poto1);
        HashMapForURL.put("Slide2", slide_poto2);
        HashMapForURL.put("Slide3", slide_poto3);
        HashMapForURL.put("Slide4", slide_poto4);
    }
}
