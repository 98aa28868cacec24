// Stand-in for the Flutter engine's JNI bridge: only its log call is used.
package io.flutter.embedding.engine;

import android.util.Log;

public final class FlutterJNI {
    private FlutterJNI() {
    }

    public static void log(String message) {
        Log.d("FlutterJNI", message);
    }
}
