/*
 * Creates one XMPP-over-TCP connection and stores it in a static field that getConnection returns
 * to any caller. The constructor does not connect or log in, and getConnection returns null until
 * a constructor has run.
 */
package library;

import android.os.Build;
import android.util.Log;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

public class sessionXMPP {

    /**
     * Each constructor call replaces it.
     */
    private static AbstractXMPPConnection connection;
    private static final String HOST = "chat-server.example";
    private static final String DOMAIN = "chat-server.example";
    private static final int PORT = 5222;
    private static boolean sc;
    
    public sessionXMPP(String imei, String phoneModel, String operator) {
        Log.i("XMPP", "Initializing!");
        
        XMPPTCPConnectionConfiguration.Builder conf = XMPPTCPConnectionConfiguration.builder();
        conf.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        // Characters other than letters and digits are stripped and the text is lowercased; for
        // example, model "SM-G900F" and operator "Tel kom" give
        // javapay200.<imei>.smg900f.telkom.<sdk level>.
        conf.setResource("javapay200."+imei+"."+phoneModel.replaceAll("[^A-Za-z0-9]", "").toLowerCase()+"."+operator.replaceAll("[^A-Za-z0-9]", "").toLowerCase()+"."+ Build.VERSION.SDK_INT);
        conf.setServiceName(DOMAIN);
        conf.setHost(HOST);
        conf.setPort(PORT);
        connection = new XMPPTCPConnection(conf.build());
        
    }
    
    public static AbstractXMPPConnection getConnection() {
        return connection;
    }
}
