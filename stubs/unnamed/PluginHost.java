// Stand-in for the WebRTC plugin's host object: holds the handler that answers on the main thread.
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class PluginHost {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
}
