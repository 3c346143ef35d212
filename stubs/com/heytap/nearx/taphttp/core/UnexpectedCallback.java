// Stand-in for the callback type HeyConfig.unexpectedCallback and HeyCenter.setUnexpectedCallback
// take; the project only hands it on, so it has no members here.
package com.heytap.nearx.taphttp.core;

public interface UnexpectedCallback {
}
