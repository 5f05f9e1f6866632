/*
 * Gives empty bodies for the three login callbacks, so a subclass can override only the events it
 * needs.
 */
package com.galmemex.net.Qchat.utils.listeners.simple;

import com.galmemex.net.Qchat.utils.listeners.GlobalLoginListener;

public class SimpleGlobalLoginListener implements GlobalLoginListener{
    @Override
    public void onCompleteQbLogin() {

    }

    @Override
    public void onCompleteQbChatLogin() {

    }

    @Override
    public void onCompleteWithError(String error) {

    }
}
