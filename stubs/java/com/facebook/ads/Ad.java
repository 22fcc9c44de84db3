// Stand-in for the Facebook Audience Network SDK (not served here): an ad as the app's listeners see it.
package com.facebook.ads;

public interface Ad {
    boolean isAdInvalidated();
}
