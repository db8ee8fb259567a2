// Part of the stand-in server for the app's back ends (a test/dev replacement).
package stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * All in-memory state. Every handler already runs while holding this class's lock (see
 * Server.dispatch), and the methods here are synchronized on it too.
 */
public final class State {

    private static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>(); // by lower-case e-mail
    private static final Map<String, Account> TOKENS = new HashMap<>();
    private static final Map<String, String> OUTBOX = new HashMap<>();          // address -> last message
    private static long nextUserId = 1001;

    private static Path dataDir = Path.of("stubs", "server");

    private State() {
    }

    /** The lines of a data file beside the seed file, blank lines and '#' comments left out. */
    public static List<String> data(String file) {
        List<String> out = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(dataDir.resolve(file), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    out.add(line);
                }
            }
        } catch (IOException e) {
            System.out.println("no data file " + file + ": " + e);
        }
        return out;
    }

    /** Reads seed accounts: one a line, "key=value" pairs split by ';', '#' starts a comment line. */
    public static synchronized void load(Path seed) throws IOException {
        dataDir = seed.toAbsolutePath().getParent();
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            Map<String, String> fields = new LinkedHashMap<>();
            for (String pair : line.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
            putAccount(fields);
        }
    }

    /** Creates an account from fields (Account field names), replacing one with the same e-mail. */
    public static synchronized Account putAccount(Map<String, String> fields) {
        Account a = new Account();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            a.set(e.getKey(), e.getValue());
        }
        if (a.email.isEmpty()) {
            throw new IllegalArgumentException("email is required");
        }
        if (!fields.containsKey("statusPin")) {
            a.statusPin = a.pin.isEmpty() ? "0" : "1";
        }
        if (a.userid.isEmpty()) {
            a.userid = String.valueOf(nextUserId);
        }
        long id = a.userid.matches("\\d{1,12}") ? Long.parseLong(a.userid) : nextUserId;
        nextUserId = Math.max(nextUserId, id + 1);
        if (a.vanumber.isEmpty()) {
            a.vanumber = String.format("8808%012d", id);
        }
        if (a.vanumberbni.isEmpty()) {
            a.vanumberbni = String.format("9881%012d", id);
        }
        if (a.bca.isEmpty()) {
            a.bca = String.format("3901%012d", id);
        }
        if (a.bri.isEmpty()) {
            a.bri = String.format("2601%012d", id);
        }
        if (a.permata.isEmpty()) {
            a.permata = String.format("8625%012d", id);
        }
        Account old = ACCOUNTS.put(a.email.toLowerCase(), a);
        if (old != null) {
            TOKENS.values().removeIf(x -> x == old);
        }
        return a;
    }

    /** Every account, in the order they were made. */
    public static synchronized List<Account> all() {
        return new ArrayList<>(ACCOUNTS.values());
    }

    public static synchronized int accountCount() {
        return ACCOUNTS.size();
    }

    public static synchronized Account byEmail(String email) {
        return email == null ? null : ACCOUNTS.get(email.trim().toLowerCase());
    }

    public static synchronized Account byPhone(String phone) {
        for (Account a : ACCOUNTS.values()) {
            if (!a.phone.isEmpty() && a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    /** By either VA number (vanumber or vanumberbni). */
    public static synchronized Account byVa(String va) {
        for (Account a : ACCOUNTS.values()) {
            if (!va.isEmpty() && (va.equals(a.vanumber) || va.equals(a.vanumberbni))) {
                return a;
            }
        }
        return null;
    }

    public static synchronized Account byNik(String nik) {
        for (Account a : ACCOUNTS.values()) {
            if (!a.identityCard.isEmpty() && a.identityCard.equals(nik)) {
                return a;
            }
        }
        return null;
    }

    public static synchronized Account byToken(String token) {
        return token == null ? null : TOKENS.get(token);
    }

    /** Issues a new Bearer token for the account. */
    public static synchronized String newToken(Account a) {
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, a);
        return token;
    }

    /** What would go to a phone or mailbox: printed, and kept as the last message for that address. */
    public static synchronized void send(String to, String text) {
        System.out.println("SENT to " + to + ": " + text);
        OUTBOX.put(to, text);
    }

    public static synchronized String lastSent(String to) {
        return OUTBOX.get(to);
    }
}
