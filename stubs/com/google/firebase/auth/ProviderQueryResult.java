// Stand-in for the Firebase Auth provider lookup result, written for this project: the sign-in methods of an e-mail.
package com.google.firebase.auth;

import java.util.Collections;
import java.util.List;

public class ProviderQueryResult {
    private final List<String> providers;

    ProviderQueryResult(List<String> providers) { this.providers = Collections.unmodifiableList(providers); }

    public List<String> getProviders() { return providers; }
}
