// Stand-in for Firebase's app object (Google's servers, not rebuilt): nothing to set up.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static final FirebaseApp DEFAULT_APP = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return DEFAULT_APP;
    }
}
