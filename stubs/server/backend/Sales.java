// Backend stand-in, sales area (test fixture, not app code): its HTTP answers and center commands.
package backend;

final class Sales {
    private Sales() {}

    /** Called by Backend.main before the servers start: Backend.http(...), Backend.command(...), Data rows. */
    static void register() {
        // pulsa, paket data/BB, voucher, Tri and points: price lists (pulsa.php h=...) and the buy commands
    }
}
