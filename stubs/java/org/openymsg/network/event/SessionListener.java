// Stand-in replacement for the OpenYMSG library (Yahoo! Messenger, a service that no longer
// exists): only the members library.MyYahoo and library.sessionYahoo use.
package org.openymsg.network.event;

import org.openymsg.network.FireEvent;

public interface SessionListener {
    void dispatch(FireEvent event);
}
