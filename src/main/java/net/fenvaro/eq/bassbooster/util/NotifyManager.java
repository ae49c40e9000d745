/*
 * Declares a single createNotification method whose body is empty, so calling it has no effect.
 */
package net.fenvaro.eq.bassbooster.util;

public class NotifyManager {

    public void createNotification() {}
}
