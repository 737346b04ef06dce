/*
 * Stand-in for Firebase's RemoteMessage (Firebase messaging library): an incoming push message.
 * The app reads nothing from it, so it carries nothing.
 */
package com.google.firebase.messaging;

public class RemoteMessage {
}
