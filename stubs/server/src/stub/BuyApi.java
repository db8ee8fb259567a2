// Part of the stand-in server for the app's back ends (a test/dev replacement): buying airtime, data packages and electricity (provider API v1).
package stub;

final class BuyApi {
    private BuyApi() {
    }

    static void register() {
    }
}
