// Stand-in for the WebRTC EGL renderer: keeps the frame and render listeners added to it.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class EglRenderer {
    public final List<FrameListener> frameListeners = new ArrayList<>();
    public final List<RenderListener> renderListeners = new ArrayList<>();

    /**
     * Empty here, while WebRTC's FrameListener declares onFrame(Bitmap) for each frame it gets.
     */
    public interface FrameListener {
    }

    public interface RenderListener {
    }

    /**
     * Adds the frame listener, then releases the thread waiting on the latch.
     */
    public static void addFrameListener(EglRenderer renderer, CountDownLatch latch, FrameListener listener) {
        synchronized (renderer) {
            renderer.frameListeners.add(listener);
        }
        latch.countDown();
    }

    /**
     * Adds the render listener, then releases the thread waiting on the latch.
     */
    public static void addRenderListener(EglRenderer renderer, CountDownLatch latch, RenderListener listener) {
        synchronized (renderer) {
            renderer.renderListeners.add(listener);
        }
        latch.countDown();
    }
}
