// Stand-in for the Facebook Audience Network SDK (not served here).
package com.facebook.ads;

public enum CacheFlag {
    VIDEO
}
