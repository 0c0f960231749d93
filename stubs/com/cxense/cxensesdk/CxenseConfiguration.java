// Plain stand-in for the Cxense SDK's CxenseConfiguration, for this project's build and tests under Robolectric.
package com.cxense.cxensesdk;

/** The SDK's shared settings. */
public class CxenseConfiguration {

    private CredentialsProvider credentialsProvider;

    public CredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    public void setCredentialsProvider(CredentialsProvider provider) {
        credentialsProvider = provider;
    }
}
