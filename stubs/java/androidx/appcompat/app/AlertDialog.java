package androidx.appcompat.app;

import android.content.Context;

/**
 * Stand-in for AndroidX AppCompat's AlertDialog (not served by the registries reached here): the
 * framework AlertDialog, built by the MaterialAlertDialogBuilder stand-in.
 */
public class AlertDialog extends android.app.AlertDialog {

    public AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
