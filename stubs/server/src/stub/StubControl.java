// Part of the stand-in server for the app's back ends (a test/dev replacement).
package stub;

/** Test controls under /stub/: read the outbox, read or create accounts. */
final class StubControl {

    private StubControl() {
    }

    static void register() {
        Server.on("/stub/outbox", StubControl::outbox);
        Server.on("/stub/account", StubControl::account);
    }

    /** GET /stub/outbox?to=ADDRESS: the last message sent to a phone or e-mail, 404 if none. */
    static void outbox(Http http) throws Exception {
        String text = State.lastSent(http.param("to"));
        if (text == null) {
            http.text(404, "nothing sent to " + http.param("to"));
        } else {
            http.text(text);
        }
    }

    /** GET ?email=X dumps an account; POST with Account field names creates or replaces one. */
    static void account(Http http) throws Exception {
        if (http.method().equals("POST")) {
            try {
                http.json(State.putAccount(http.params()).toMap());
            } catch (IllegalArgumentException e) {
                http.text(400, e.getMessage());
            }
            return;
        }
        Account a = State.byEmail(http.param("email"));
        if (a == null) {
            http.text(404, "no account " + http.param("email"));
        } else {
            http.json(a.toMap());
        }
    }
}
