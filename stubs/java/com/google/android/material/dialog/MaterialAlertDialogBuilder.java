package com.google.android.material.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

/**
 * Stand-in for Material Components' MaterialAlertDialogBuilder (not served by the registries
 * reached here): only the setters the app chains, each applied to the AlertDialog that show()
 * shows and returns.
 */
public class MaterialAlertDialogBuilder {
    private final AlertDialog dialog;

    public MaterialAlertDialogBuilder(Context context, int overrideThemeResId) {
        this.dialog = new AlertDialog(context, overrideThemeResId);
    }

    public MaterialAlertDialogBuilder setTitle(CharSequence title) {
        dialog.setTitle(title);
        return this;
    }

    public MaterialAlertDialogBuilder setMessage(CharSequence message) {
        dialog.setMessage(message);
        return this;
    }

    public MaterialAlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
        return this;
    }

    public MaterialAlertDialogBuilder setView(int layoutResId) {
        dialog.setView(LayoutInflater.from(dialog.getContext()).inflate(layoutResId, null));
        return this;
    }

    /** Lists the items; a tap tells the listener its position and closes the dialog. */
    public MaterialAlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        ListView list = new ListView(dialog.getContext());
        list.setAdapter(new ArrayAdapter<>(dialog.getContext(), android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener((parent, view, position, id) -> {
            listener.onClick(dialog, position);
            dialog.dismiss();
        });
        dialog.setView(list);
        return this;
    }

    public MaterialAlertDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public AlertDialog show() {
        dialog.show();
        return dialog;
    }
}
