// Stand-in for the callback the app hands the audio switcher: the switcher keeps it, nothing here calls it.
package unnamed;

public final class SwitchCallback {
    public final int kind;

    public SwitchCallback(int kind) {
        this.kind = kind;
    }
}
