// Part of the stand-in server for the app's back ends (a test/dev replacement): paying bills, merchant QR codes and card invoices.
package stub;

final class PayApi {
    private PayApi() {
    }

    static void register() {
    }
}
