package com.ic.cashless;

import com.ic.balipay.Menu6cActivity;

/**
 * Lists the credit-card payments of the merchant's invoices, either the settled (cair) or the
 * held list, chosen by the status_cc value Menu6cActivity saves in the session preferences: the
 * card top-up status screen over the invoice gateway's lists, with Back to Menu6cActivity.
 */
public class CashlessStatusKartuKreditInvoiceActivity extends CashlessStatusKartuKreditTopupActivity {

    public CashlessStatusKartuKreditInvoiceActivity() {
        gateway = "https://payments.example/appuat/app_ccipay88/";
        kembali = Menu6cActivity.class;
    }
}
