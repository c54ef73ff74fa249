// Stand-in replacement for the OpenYMSG library (Yahoo! Messenger, a service that no longer
// exists): only the members library.MyYahoo and library.sessionYahoo use.
package org.openymsg.network.event;

public class SessionEvent {
    private final String from, message;

    public SessionEvent(String from, String message) {
        this.from = from;
        this.message = message;
    }

    public String getFrom() {
        return from;
    }

    public String getMessage() {
        return message;
    }
}
