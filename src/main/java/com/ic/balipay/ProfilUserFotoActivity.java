/*
 * Lets the user pick an image from any content provider, decodes it, shrinks it and shows it. The
 * upload button then posts it as base64 PNG text together with the session e-mail. The picked
 * bitmap is shared state between the picking step and the upload step: upload is refused until
 * onActivityResult has set it. The layout, chooser title, success message and endpoint are
 * instance fields read at run time, so a subclass can change them without overriding any method.
 * After a success response the screen opens ProfilUser.
 */
package com.ic.balipay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.ic.widget.loadingDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Changes the profile photo: the user picks an image, sees it, and uploads it as base64 PNG text.
 */
public class ProfilUserFotoActivity extends AppCompatActivity {
    final String LOG = getClass().getSimpleName();
    /**
     * Request code that links startActivityForResult to the matching onActivityResult.
     */
    static final int PILIH_FOTO = 1;
    /** What this screen changes; ProfilUserFotoKtpActivity sets them for the KTP photo. */
    int layout = R.layout.activity_profil_user_foto;
    String judulPilih = "Choose Photo";
    String pesanBerhasil = "Success, Update Profile Photo";
    String url = "http://api.example/ic/balipay-android/update_foto_profil.php";
    /**
     * Longest side of the uploaded picture, in pixels.
     */
    static final int UKURAN_MAKS = 800;
    /**
     * The session preferences written by LoginActivity.
     */
    SharedPreferences pref;
    String email;
    ImageView ivFoto;
    Button btnPilihFoto, btnUpload;
    /**
     * Null until a picture is decoded; a failed or cancelled pick keeps the earlier picture.
     */
    Bitmap bitmapFoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Field initializers, including a subclass's, run at construction, before onCreate, so the
        // layout inflated here is the subclass's value when one is set.
        setContentView(layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Setup continues behind the dialog when offline.
        if (!ConnectivityHelper.isConnectedToNetwork(ProfilUserFotoActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        // Read once at create; a session without an e-mail gives "".
        email = pref.getString("email", "");

        ivFoto = (ImageView) findViewById(R.id.ivFoto);
        btnPilihFoto = (Button) findViewById(R.id.btnPilihFoto);
        btnUpload = (Button) findViewById(R.id.btnUpload);

        btnPilihFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // The result arrives in onActivityResult with PILIH_FOTO as the request code.
                startActivityForResult(Intent.createChooser(intent, judulPilih), PILIH_FOTO);
            }
        });

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards upload(), which dereferences bitmapFoto to copy it.
                if (bitmapFoto == null) {
                    Toast.makeText(ProfilUserFotoActivity.this, "Choose a photo first", Toast.LENGTH_SHORT).show();
                    return;
                }
                upload();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser gives RESULT_CANCELED or no data Uri, and is ignored.
        if (requestCode == PILIH_FOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            try {
                InputStream in = getContentResolver().openInputStream(uri);
                // decodeStream returns null instead of throwing when the data is not a decodable
                // image, hence the null check below.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (in != null) {
                    in.close();
                }
                if (bitmap == null) {
                    Toast.makeText(this, "Failed, the file is not a picture", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Shrunk before display, so the preview and the upload are the same pixels.
                bitmapFoto = perkecil(bitmap);
                ivFoto.setImageBitmap(bitmapFoto);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Failed, the file is not a picture", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private Bitmap perkecil(Bitmap bitmap) {
        int lebar = bitmap.getWidth();
        int tinggi = bitmap.getHeight();
        // The longer side decides the scale, and both sides share one factor, so the aspect ratio
        // is kept.
        int sisi = Math.max(lebar, tinggi);
        if (sisi <= UKURAN_MAKS) {
            return bitmap;
        }
        // Example: 3000x1000 gives skala 800/3000, so the result is 800 by round(266.67) = 267. A
        // 1600x1200 picture becomes 800x600, and 800x800 is returned as it is.
        float skala = (float) UKURAN_MAKS / sisi;
        // The last argument, true, turns on bilinear filtering, which gives a smoother shrink.
        return Bitmap.createScaledBitmap(bitmap, Math.round(lebar * skala), Math.round(tinggi * skala), true);
    }

    /**
     * ImageBase64PNG.encode recycles the bitmap it gets, so it is given a copy and the one on
     * screen stays usable.
     */
    private void upload() {
        String foto = ImageBase64PNG.encode(bitmapFoto.copy(Bitmap.Config.ARGB_8888, false));

        HashMap<String, String> hashMapFoto = new HashMap<>();
        // Three form fields: the session e-mail, the encoded picture and a fixed "android" marker.
        hashMapFoto.put("txtUser", "" + email);
        hashMapFoto.put("txtFoto", foto);
        hashMapFoto.put("mobile", "android");

        final loadingDialog loadingDialog = new loadingDialog(ProfilUserFotoActivity.this);
        loadingDialog.startLoadingDialog();
        PostResponseAsyncTask taskFoto = new PostResponseAsyncTask(ProfilUserFotoActivity.this, hashMapFoto, new AsyncResponse() {
            @Override
            public void processFinish(String s) {
                loadingDialog.dismisDialog();
                Log.d(LOG, s);
                // A substring test on the raw response body; any other body counts as a failure.
                if (s.contains("success")) {
                    Toast.makeText(ProfilUserFotoActivity.this, pesanBerhasil, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(ProfilUserFotoActivity.this, ProfilUser.class);
                    // This screen is not finished here.
                    startActivity(intent);
                } else {
                    Toast.makeText(ProfilUserFotoActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
        taskFoto.execute(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always opens ProfilUser and finishes this screen, whether or not a photo was
            // uploaded.
            startActivity(new Intent(this, ProfilUser.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
