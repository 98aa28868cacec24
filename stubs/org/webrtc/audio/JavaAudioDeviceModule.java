// Stand-in for the WebRTC Java audio device module: tracks whether a recording is running.
package org.webrtc.audio;

public class JavaAudioDeviceModule {
    public boolean recording;

    public synchronized void requestStopRecording() {
        if (!recording) {
            throw new IllegalStateException("No recording in progress");
        }
        recording = false;
    }
}
