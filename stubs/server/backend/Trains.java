// Backend stand-in, trains area (test fixture, not app code): its HTTP answers and center commands.
package backend;

final class Trains {
    private Trains() {}

    /** Called by Backend.main before the servers start: Backend.http(...), Backend.command(...), Data rows. */
    static void register() {
        // train tickets: /tiketka/* endpoints and the booking commands
    }
}
