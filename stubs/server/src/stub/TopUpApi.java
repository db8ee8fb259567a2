// Part of the stand-in server for the app's back ends (a test/dev replacement): top-up channels and the debit card.
package stub;

final class TopUpApi {
    private TopUpApi() {
    }

    static void register() {
    }
}
