package com.google.android.play.core.internal;

/**
 * Stand-in for a Play Core internal class that no registry serves. StateBroadcaster only holds
 * one; it calls nothing on it.
 */
public class f_2 {
}
