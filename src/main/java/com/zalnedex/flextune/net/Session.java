/*
 * Declares an interface with no methods; SessionStore holds a reference of this type, which starts
 * as null.
 */
package com.zalnedex.flextune.net;

public interface Session {
}
