// Stand-in replacement for the OpenYMSG library (Yahoo! Messenger, a service that no longer
// exists): only the members library.MyYahoo and library.sessionYahoo use.
package org.openymsg.network;

import java.io.IOException;

import org.openymsg.network.event.SessionListener;

public class Session {

    public void setStatus(Status status) {
    }

    public void login(String username, String password, boolean createPingerTask, boolean searchForAddress)
            throws IOException, AccountLockedException, LoginRefusedException, FailedLoginException {
        throw new FailedLoginException("Yahoo! Messenger service no longer exists");
    }

    public void addSessionListener(SessionListener listener) {
    }

    public void sendMessage(String to, String message) throws IOException {
    }

    public void logout() throws IOException {
    }

    public SessionState getSessionStatus() {
        return SessionState.UNSTARTED;
    }
}
