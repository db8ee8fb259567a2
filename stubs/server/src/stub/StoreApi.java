// Part of the stand-in server for the app's back ends (a test/dev replacement): the merchant's store, products, invoices, payment status and e-statement.
package stub;

final class StoreApi {
    private StoreApi() {
    }

    static void register() {
    }
}
