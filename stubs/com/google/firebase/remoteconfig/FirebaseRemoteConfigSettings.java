/* Stand-in for Firebase Remote Config's settings (the Firebase SDK is not served here): holds no
 * settings, since the stand-in never fetches from a server. */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
