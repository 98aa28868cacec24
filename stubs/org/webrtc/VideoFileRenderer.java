// Stand-in for the WebRTC renderer that writes frames to a file: keeps each frame with its I420 buffer in order.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoFileRenderer {
    public final List<VideoFrame> frames = new ArrayList<>();
    public final List<VideoFrame.I420Buffer> buffers = new ArrayList<>();

    /**
     * Writes one frame, given with its buffer already converted to I420.
     */
    public static void writeFrame(VideoFileRenderer renderer, VideoFrame.I420Buffer buffer, VideoFrame frame) {
        synchronized (renderer) {
            renderer.buffers.add(buffer);
            renderer.frames.add(frame);
        }
    }
}
