// Stand-in for the audio-switch library's device type: an output the switcher can route to, known by its name.
package unnamed;

public abstract class AudioDevice {
    public abstract String getName();
}
