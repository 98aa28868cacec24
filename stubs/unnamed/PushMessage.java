// Stand-in for the messaging library's remote message: the delivered extras and the data map built from them once.
package unnamed;

import android.os.Bundle;

public final class PushMessage {
    public final Bundle bundle;
    public DataMap data;

    public PushMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
