// Stand-in for the Google Mobile Ads SDK: which mediation adapters an ad request went through.
package com.google.android.gms.ads;

import java.util.List;

public class ResponseInfo {
    private final List<AdapterResponseInfo> adapterResponses;
    private final AdapterResponseInfo loadedAdapterResponseInfo;

    /**
     * loadedAdapterResponseInfo is null when no adapter filled the request.
     */
    public ResponseInfo(List<AdapterResponseInfo> adapterResponses,
                        AdapterResponseInfo loadedAdapterResponseInfo) {
        this.adapterResponses = List.copyOf(adapterResponses);
        this.loadedAdapterResponseInfo = loadedAdapterResponseInfo;
    }

    public List<AdapterResponseInfo> getAdapterResponses() {
        return adapterResponses;
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loadedAdapterResponseInfo;
    }
}
