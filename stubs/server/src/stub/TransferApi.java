// Part of the stand-in server for the app's back ends (a test/dev replacement): transfers between accounts and to banks.
package stub;

final class TransferApi {
    private TransferApi() {
    }

    static void register() {
    }
}
