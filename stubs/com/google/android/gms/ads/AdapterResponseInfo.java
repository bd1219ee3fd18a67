// Stand-in for the Google Mobile Ads SDK: one mediation adapter's part in an ad request.
package com.google.android.gms.ads;

public class AdapterResponseInfo {
    private final String adapterClassName;

    public AdapterResponseInfo(String adapterClassName) {
        this.adapterClassName = adapterClassName;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }
}
