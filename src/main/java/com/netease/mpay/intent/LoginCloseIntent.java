package com.netease.mpay.intent;

/**
 * The user closed a third-party login (or it could not go on): the login is given up, as a cancel.
 */
public class LoginCloseIntent extends CancelResult {
}
