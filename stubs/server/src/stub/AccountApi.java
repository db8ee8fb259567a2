// Part of the stand-in server for the app's back ends (a test/dev replacement): registration, OTP, PIN, password, phone move, profile, photos and history.
package stub;

final class AccountApi {
    private AccountApi() {
    }

    static void register() {
    }
}
