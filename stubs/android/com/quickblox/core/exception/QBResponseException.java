// Stand-in for the QuickBlox Android SDK's QBResponseException (not served): the error a stand-in
// QuickBlox call answers with.
package com.quickblox.core.exception;

public class QBResponseException extends Exception {

    public QBResponseException(String message) {
        super(message);
    }
}
