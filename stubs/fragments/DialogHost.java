// Stand-in for a dialog fragment: holds its dialog and dismiss listener.
package fragments;

import android.content.DialogInterface;

public class DialogHost {
    public DialogInterface dialog;
    public DialogInterface.OnDismissListener dismissListener;
}
