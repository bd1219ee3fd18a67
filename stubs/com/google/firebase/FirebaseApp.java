// Stand-in for the Firebase SDK core: the default app.
package com.google.firebase;

public class FirebaseApp {
    private static final FirebaseApp DEFAULT_APP = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp getInstance() {
        return DEFAULT_APP;
    }
}
