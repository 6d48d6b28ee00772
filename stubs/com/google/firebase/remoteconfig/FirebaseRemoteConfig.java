// Local stand-in for the Firebase Remote Config service (replacement for the unserved firebase-config library).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Objects;

/**
 * Values of the JSON object in the file named by the system property
 * "liveengine.firebase.remoteconfig" (absent property or file: no values). getInstance() loads a
 * fresh instance whenever the property names another path.
 */
public class FirebaseRemoteConfig {

    public static final String PROPERTY = "liveengine.firebase.remoteconfig";

    private static FirebaseRemoteConfig instance;

    private final String file;
    private final JSONObject values;

    private FirebaseRemoteConfig(String file) {
        this.file = file;
        try {
            values = file != null && new File(file).exists()
                    ? new JSONObject(new String(Files.readAllBytes(new File(file).toPath()), "UTF-8")) : new JSONObject();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read remote config file " + file, e);
        }
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        String file = System.getProperty(PROPERTY);
        if (instance == null || !Objects.equals(file, instance.file)) {
            instance = new FirebaseRemoteConfig(file);
        }
        return instance;
    }

    /** The values are local and always active: a task that has already succeeded. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(true);
    }

    public String getString(String key) {
        return values.has(key) && !values.isNull(key) ? String.valueOf(values.opt(key)) : "";
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** As Firebase: "1", "true", "t", "yes", "y", "on" (any case) are true; anything else false. */
    public boolean getBoolean(String key) {
        return getString(key).matches("(?i)1|true|t|yes|y|on");
    }
}
