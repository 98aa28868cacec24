// Stand-in for a component told about configuration changes and memory trimming.
package unnamed;

public interface MemoryAwareComponent {
    void onConfigurationChanged(boolean recursive);

    void onTrimMemory(boolean recursive);
}
