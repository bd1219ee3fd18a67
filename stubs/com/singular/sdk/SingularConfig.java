// Stand-in for the Singular SDK: the app's Singular credentials.
package com.singular.sdk;

public class SingularConfig {
    final String apiKey;
    final String secret;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }
}
