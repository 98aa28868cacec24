// Stand-in for the flutter-webrtc media request helper: records each request, then runs its follow-up.
package com.cloudwebrtc.webrtc;

import java.util.ArrayList;
import java.util.List;

public class GetUserMediaImpl {
    public final List<Integer> requests = new ArrayList<>();

    public static void handleRequest(GetUserMediaImpl impl, Integer request, Runnable then) {
        synchronized (impl) {
            impl.requests.add(request);
        }
        then.run();
    }
}
