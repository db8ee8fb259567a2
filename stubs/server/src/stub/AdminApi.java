// Part of the stand-in server for the app's back ends (a test/dev replacement): news, help, chat, the scanner and administration.
package stub;

final class AdminApi {
    private AdminApi() {
    }

    static void register() {
    }
}
