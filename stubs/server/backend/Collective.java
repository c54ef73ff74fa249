// Backend stand-in, collective-payment area (test fixture, not app code): its HTTP answers and center commands.
package backend;

final class Collective {
    private Collective() {}

    /** Called by Backend.main before the servers start: Backend.http(...), Backend.command(...), Data rows. */
    static void register() {
        // collective and scheduled payments (kolektif, terjadwal)
    }
}
