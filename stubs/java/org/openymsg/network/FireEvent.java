// Stand-in replacement for the OpenYMSG library (Yahoo! Messenger, a service that no longer
// exists): only the members library.MyYahoo and library.sessionYahoo use.
package org.openymsg.network;

import org.openymsg.network.event.SessionEvent;

public class FireEvent {
    private final SessionEvent event;
    private final ServiceType type;

    public FireEvent(SessionEvent event, ServiceType type) {
        this.event = event;
        this.type = type;
    }

    public SessionEvent getEvent() {
        return event;
    }

    public ServiceType getType() {
        return type;
    }
}
