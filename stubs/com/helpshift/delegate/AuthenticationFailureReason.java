package com.helpshift.delegate;

/** Stand-in for the Helpshift support service's reason for a failed sign-in; only named as a type. */
public enum AuthenticationFailureReason {
}
