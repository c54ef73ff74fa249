// Stand-in replacement for the OpenYMSG library (Yahoo! Messenger, a service that no longer
// exists): only the members library.MyYahoo and library.sessionYahoo use.
package org.openymsg.network;

public class LoginRefusedException extends Exception {

    public LoginRefusedException(String message) {
        super(message);
    }
}
