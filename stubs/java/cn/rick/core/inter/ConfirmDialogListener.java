// Stand-in for the cn.rick app framework's ConfirmDialogListener(the original is not available); see the class comment.
package cn.rick.core.inter;

import android.content.DialogInterface;

/** Stand-in for the cn.rick app framework's ConfirmDialogListener (the original is not available): the two buttons of a confirm dialog. */
public interface ConfirmDialogListener {

    void onPositive(DialogInterface dialog);

    void onNegative(DialogInterface dialog);
}
