package com.ic.balipay;

/**
 * Changes the identity card (KTP) photo: the user picks an image of the card, sees it, and
 * uploads it as base64 PNG text, as ProfilUserFotoActivity does for the profile photo.
 */
public class ProfilUserFotoKtpActivity extends ProfilUserFotoActivity {

    public ProfilUserFotoKtpActivity() {
        layout = R.layout.activity_profil_user_foto_ktp;
        judulPilih = "Choose KTP Photo";
        pesanBerhasil = "Success, Update KTP Photo";
        url = "http://api.example/ic/balipay-android/update_foto_ktp.php";
    }
}
