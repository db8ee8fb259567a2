// Part of the stand-in server for the app's back ends (a test/dev replacement): the cashless-to-bank
// transfer requests, written when a bank transfer is sent and read by the admin screens.
package stub;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class BankTransfers {

    /** One bank transfer: the money (amount + fee) has left the sender's wallet when it is made. */
    static final class Record {
        final int id;
        final Account from;
        final String bankName;
        final String bankCode;
        final String accountNo;
        final String accountName;
        final long amount;
        final long fee;
        final String note;
        final LocalDateTime time = LocalDateTime.now();
        String status = "pending";   // "pending", "approved" or "disapproved"

        Record(int id, Account from, String bankName, String bankCode, String accountNo, String accountName,
               long amount, long fee, String note) {
            this.id = id;
            this.from = from;
            this.bankName = bankName;
            this.bankCode = bankCode;
            this.accountNo = accountNo;
            this.accountName = accountName;
            this.amount = amount;
            this.fee = fee;
            this.note = note;
        }

        long total() {
            return amount + fee;
        }

        String when() {
            return time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        }

        /** A row of the admin lists (list_user_transfer_antar_bank_gfa*.php). */
        Map<String, Object> toAdminRow() {
            return Http.obj("id_transfer_bank", String.valueOf(id), "waktu", when(),
                    "vivanumber", from.vanumber, "name", from.name, "email", from.email,
                    "bank_rekening_tujuan", bankName, "nomor_rekening_tujuan", accountNo,
                    "nama_rekening_tujuan", accountName, "jumlah", String.valueOf(amount),
                    "jumlah_biaya", String.valueOf(fee), "jumlah_total", String.valueOf(total()),
                    "keterangan", note, "status_transfer", status);
        }
    }

    static final List<Record> ALL = new ArrayList<>();
    private static int nextId = 1;

    private BankTransfers() {
    }

    static Record add(Account from, String bankName, String bankCode, String accountNo, String accountName,
                      long amount, long fee, String note) {
        Record r = new Record(nextId++, from, bankName, bankCode, accountNo, accountName, amount, fee, note);
        ALL.add(r);
        return r;
    }

    static Record byId(String id) {
        for (Record r : ALL) {
            if (String.valueOf(r.id).equals(id.trim())) {
                return r;
            }
        }
        return null;
    }

    /** Records with this status ("pending", "approved", "disapproved"), oldest first. */
    static List<Record> withStatus(String status) {
        List<Record> out = new ArrayList<>();
        for (Record r : ALL) {
            if (r.status.equals(status)) {
                out.add(r);
            }
        }
        return out;
    }

    /** The account's bank transfers, newest first. */
    static List<Record> of(Account a) {
        List<Record> out = new ArrayList<>();
        for (int i = ALL.size() - 1; i >= 0; i--) {
            if (ALL.get(i).from == a) {
                out.add(ALL.get(i));
            }
        }
        return out;
    }
}
