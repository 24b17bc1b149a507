package com.helpshift;

/** Stand-in for the Helpshift support service's signed-in user; only named as a type. */
public class HelpshiftUser {
}
