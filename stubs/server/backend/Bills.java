// Backend stand-in, bills area (test fixture, not app code): its HTTP answers and center commands.
package backend;

final class Bills {
    private Bills() {}

    /** Called by Backend.main before the servers start: Backend.http(...), Backend.command(...), Data rows. */
    static void register() {
        // bill payments (PLN, PDAM, telephone, multifinance, TV, BPJS): inquiry and payment
    }
}
