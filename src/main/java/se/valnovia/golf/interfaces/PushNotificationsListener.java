/*
 * Declares no methods, so an implementing class takes on no callback contract.
 */
package se.valnovia.golf.interfaces;

public interface PushNotificationsListener {
}
