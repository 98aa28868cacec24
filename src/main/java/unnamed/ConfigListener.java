/*
 * Adapts one consumer callback to a MemoryAwareComponent, with kind choosing the event. Kind 0
 * treats the value as a Configuration change, and any other kind treats it as an Integer trim
 * level.
 */
package unnamed;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

public final class ConfigListener implements ValueConsumer {
    public final int kind;
    public final MemoryAwareComponent target;

    public ConfigListener(MemoryAwareComponent target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object config) {
        switch (this.kind) {
            case 0:
                MemoryAwareComponent component = this.target;
                Configuration configuration = (Configuration) config;
                component.onConfigurationChanged(false);
                return;
            default:
                MemoryAwareComponent trimTarget = this.target;
                // Only TRIM_MEMORY_COMPLETE reaches onTrimMemory, and every other level is
                // ignored. A value that is not an Integer throws ClassCastException.
                if (((Integer) config).intValue() == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
                    trimTarget.onTrimMemory(false);
                    return;
                }
                return;
        }
    }
}
