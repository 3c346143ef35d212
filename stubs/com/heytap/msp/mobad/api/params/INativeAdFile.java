// Stand-in for the ad SDK's native ad file (com.heytap.msp.mobad.api.params.INativeAdFile): a URL.
package com.heytap.msp.mobad.api.params;

public interface INativeAdFile {
    String getUrl();
}
