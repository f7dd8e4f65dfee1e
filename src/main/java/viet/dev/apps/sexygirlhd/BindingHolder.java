/*
 * Keeps a row's binding next to its root view, so adapters reach the row's child views through
 * binding instead of looking them up.
 */
package viet.dev.apps.sexygirlhd;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row that keeps the binding of its layout.
 */
public class BindingHolder extends RecyclerView.ViewHolder {
    public final ViewBinding binding;

    public BindingHolder(ViewBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
