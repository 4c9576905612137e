/*
 * Holds one CookieManager shared by every instance, plus a public session reference that starts as
 * null.
 */
package com.zalnedex.flextune.net;

import java.net.CookieManager;

public class SessionStore {
    private static CookieManager cookies = new CookieManager();
    public Session session = null;
}
