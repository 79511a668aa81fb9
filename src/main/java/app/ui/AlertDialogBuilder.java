/*
 * Wraps MaterialAlertDialogBuilder so that each chained setter returns this class: every override
 * calls the matching super method, drops its result and returns this, the same builder. That keeps
 * chains such as newDialog().setMessage(...).setCancelable(...) in BitUtils, or the setItems chain
 * in ContributorsDialog, typed as AlertDialogBuilder through to show. A setter without an override
 * here returns the parent type and ends that typing.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

// The app's dialog builder: a MaterialAlertDialogBuilder whose chained setters keep its own type.
public class AlertDialogBuilder extends MaterialAlertDialogBuilder {
    public AlertDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public AlertDialogBuilder setBackground(Drawable background) {
        super.setBackground(background);
        return this;
    }

    @Override
    public AlertDialogBuilder setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public AlertDialogBuilder setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    @Override
    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(text, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(text, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        // The listener gets the tapped item's index as which.
        super.setItems(items, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        super.setSingleChoiceItems(items, checkedItem, listener);
        return this;
    }

    /**
     * With false, back and outside taps leave the dialog open, so a button or dismiss must close
     * it.
     */
    @Override
    public AlertDialogBuilder setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    @Override
    public AlertDialogBuilder setView(View view) {
        super.setView(view);
        return this;
    }
}
