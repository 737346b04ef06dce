package com.tordenia.streaks.networking;

/**
 * Error body of a refused request: a machine-readable type (e.g. "taken") and a message for the
 * user.
 */
public class GenericError {
    public String type;
    public String message;
}
