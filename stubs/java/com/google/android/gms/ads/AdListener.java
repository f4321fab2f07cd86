package com.google.android.gms.ads;

/**
 * Stand-in for the ad network's ad listener, which no registry serves. f() is told when a shown
 * ad closes; the other events never happen here.
 */
public abstract class AdListener {
    public void f() {
    }

    public void j() {
    }

    public void k() {
    }

    public void l() {
    }

    public void m() {
    }
}
