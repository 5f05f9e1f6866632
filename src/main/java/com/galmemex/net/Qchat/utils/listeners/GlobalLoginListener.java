package com.galmemex.net.Qchat.utils.listeners;

/**
 * Told how a sign-in to the chat service ended.
 */
public interface GlobalLoginListener {

    void onCompleteQbLogin();

    void onCompleteQbChatLogin();

    void onCompleteWithError(String error);
}
