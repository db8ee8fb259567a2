// Part of the stand-in server for the app's back ends (a test/dev replacement): the money
// movements of all accounts, from which balances, daily limits and histories are answered.
package stub;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public final class Ledger {
    /** One movement. from/to may be null (money from or to outside the wallet: a bank, a shop). */
    public static final class Tx {
        public final LocalDateTime time = LocalDateTime.now();
        public final Account from;
        public final Account to;
        public final long amount;
        public final String kind;   // e.g. "c2c", "c2bank", "c2a", "ppob", "topup", "invoice", "refund"
        public final String note;   // what a history line shows

        Tx(Account from, Account to, long amount, String kind, String note) {
            this.from = from;
            this.to = to;
            this.amount = amount;
            this.kind = kind;
            this.note = note;
        }

        public String when() {
            return time.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
        }
    }

    private static final List<Tx> TXS = new ArrayList<>();

    private Ledger() {
    }

    /**
     * Moves amount from one account to another (either may be null for outside the wallet) and
     * records it. Returns null, or why it was refused: a sender must keep its reserve
     * (see {@link #usable}).
     */
    public static synchronized String move(Account from, Account to, long amount, String kind, String note) {
        if (amount <= 0) {
            return "Jumlah tidak valid";
        }
        if (from != null && usable(from) < amount) {
            return "Saldo tidak cukup";
        }
        if (from != null) {
            from.balance -= amount;
        }
        if (to != null) {
            to.balance += amount;
        }
        TXS.add(new Tx(from, to, amount, kind, note));
        return null;
    }

    /** Balance less the 100,000 every account keeps. */
    public static long usable(Account a) {
        return a.balance - 100000;
    }

    /** What the account sent today in movements of this kind (daily limits). */
    public static long spentToday(Account a, String kind) {
        return sent(a, kind, LocalDate.now());
    }

    /** The account's AND@RU balance: all it ever sent to AND@RU ("c2andaru"); nothing moves it back. */
    public static long andaru(Account a) {
        return sent(a, "c2andaru", null);
    }

    /** What the account sent in movements of this kind, on that day only unless day is null. */
    private static synchronized long sent(Account a, String kind, LocalDate day) {
        long sum = 0;
        for (Tx t : TXS) {
            if (t.from == a && t.kind.equals(kind) && (day == null || t.time.toLocalDate().equals(day))) {
                sum += t.amount;
            }
        }
        return sum;
    }

    /** The account's movements, newest first, optionally of one kind only (kind null = all). */
    public static synchronized List<Tx> of(Account a, String kind) {
        List<Tx> out = new ArrayList<>();
        for (int i = TXS.size() - 1; i >= 0; i--) {
            Tx t = TXS.get(i);
            if ((t.from == a || t.to == a) && (kind == null || t.kind.equals(kind))) {
                out.add(t);
            }
        }
        return out;
    }
}
