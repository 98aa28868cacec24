// Stand-in for a WebRTC video frame and its I420 pixel buffer.
package org.webrtc;

public class VideoFrame {
    /**
     * An empty class in this stub, unlike WebRTC, where I420Buffer is an interface with plane and
     * stride accessors.
     */
    public static class I420Buffer {
    }
}
