// Backend stand-in, admin area (test fixture, not app code): its HTTP answers and center commands.
package backend;

final class Admin {
    private Admin() {}

    /** Called by Backend.main before the servers start: Backend.http(...), Backend.command(...), Data rows. */
    static void register() {
        // admin tasks: ratings, deposit tickets, transfers, complaints, status and statement checks, ads, points
    }
}
