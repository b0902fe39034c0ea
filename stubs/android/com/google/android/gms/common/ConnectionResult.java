/* Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): the result
 * a failed connection reports. */
package com.google.android.gms.common;

public class ConnectionResult {
}
