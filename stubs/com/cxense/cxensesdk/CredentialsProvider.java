// Plain stand-in for the Cxense SDK's CredentialsProvider, for this project's build and tests under Robolectric.
package com.cxense.cxensesdk;

/** Supplies the account credentials the SDK sends with its requests. */
public interface CredentialsProvider {

    String getUsername();

    String getApiKey();
}
