package com.ic.balipay;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Common base of the QR scanner screens (SimpleScannerActivity and
 * cashless.CashlessBayarInvoiceQrcodeActivity).
 */
public class BaseScannerActivity extends AppCompatActivity {

    /**
     * Call after setContentView. Uses the layout's Toolbar with id toolbar as the action bar and
     * shows its up arrow. Does nothing when the layout has no such toolbar.
     */
    public void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }
}
