package com.netease.epay.sdk.passwdfreepay.model;

import java.io.Serializable;

/**
 * One pay method in the order password-free pay tries them: its id and the name shown.
 */
public class DefaultPaySequence implements Serializable {
    public String id;
    public String title;

    public DefaultPaySequence() {
    }

    public DefaultPaySequence(String id, String title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public String toString() {
        return id;
    }
}
