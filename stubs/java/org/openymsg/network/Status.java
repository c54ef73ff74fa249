// Stand-in replacement for the OpenYMSG library (Yahoo! Messenger, a service that no longer
// exists): only the members library.MyYahoo and library.sessionYahoo use.
package org.openymsg.network;

public enum Status {
    INVISIBLE
}
