// Part of the stand-in server for the app's back ends (a test/dev replacement): the older purchase screens, Indosat packages and health insurance.
package stub;

final class OldBuyApi {
    private OldBuyApi() {
    }

    static void register() {
    }
}
