// Stand-in for the androidx DialogFragment: a fragment showing a dialog; built on the platform one.
package unnamed;

/**
 * This stub extends the platform android.app.DialogFragment, unlike androidx, where DialogFragment
 * extends the androidx Fragment.
 */
public class BaseDialogFragment extends android.app.DialogFragment {
}
