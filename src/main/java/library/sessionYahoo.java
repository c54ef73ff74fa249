/*
 * Shares one openymsg Session, created at class load, with every caller.
 */
package library;

import org.openymsg.network.Session;

public class sessionYahoo {
    
    private static Session session = new Session();

    public static Session getSession() {
        return session;
    }
    
}
