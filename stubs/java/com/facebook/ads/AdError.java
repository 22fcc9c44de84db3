// Stand-in for the Facebook Audience Network SDK (not served here): the error every load answers with.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
