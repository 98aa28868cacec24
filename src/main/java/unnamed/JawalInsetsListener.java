/*
 * Applied to the root view once the window no longer fits system windows, it pads that view by the
 * current system bar insets so content stays clear of them.
 */
package unnamed;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

/**
 * Pads the root view by the system bars once the window draws edge to edge (API 30 and above).
 */
public final class JawalInsetsListener implements View.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        // The insets are returned unchanged, so child views still receive them.
        return insets;
    }
}
