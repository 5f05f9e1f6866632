// Stand-in for the QuickBlox Android SDK's QBSession (not served): the session that
// QBAuth.createSession hands back; the app uses it only as a type.
package com.quickblox.auth.model;

public class QBSession {
}
