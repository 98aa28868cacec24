// Stand-in for the Flutter embedding's FlutterActivity: an Activity that makes the engine's
// messenger and calls the hook where the app registers its channels. The Dart side is absent.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public abstract class HostActivity extends Activity {
    public MessageChannelHost messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new MessageChannelHost();
        // Abstract here, but FlutterActivity gives configureFlutterEngine a default that registers
        // generated plugins.
        configureFlutterEngine(messenger);
    }

    public abstract void configureFlutterEngine(MessageChannelHost messenger);
}
