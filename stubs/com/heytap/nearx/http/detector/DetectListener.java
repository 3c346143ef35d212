// Stand-in for the network-detection listener type (DetectListener) that HeyConfig carries and the
// project registers with HeyCenter; it is only handed on, so it has no members here.
package com.heytap.nearx.http.detector;

public interface DetectListener {
}
