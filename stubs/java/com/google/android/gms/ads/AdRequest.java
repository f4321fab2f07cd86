package com.google.android.gms.ads;

/**
 * Stand-in for the ad network's ad request, which no registry serves. A request carries nothing
 * here: there is no ad network to send it to.
 */
public class AdRequest {

    public static class Builder {
        /** Builds the request. */
        public AdRequest d() {
            return new AdRequest();
        }
    }
}
