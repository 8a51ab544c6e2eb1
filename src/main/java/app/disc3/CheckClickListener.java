/*
 * Writes a selection state, fixed when the row was tapped, into a disc item when its checkbox is
 * clicked, then has the explorer refresh its select-all state.
 */
package app.disc3;

import android.view.View;

import filesystem.Device;

class CheckClickListener implements View.OnClickListener {
    final ItemClickListener itemListener;
    final Device item;
    final boolean checked;

    CheckClickListener(ItemClickListener itemClickListener, Device device, boolean checked) {
        this.itemListener = itemClickListener;
        this.item = device;
        this.checked = checked;
    }

    @Override
    public void onClick(View view) {
        // Because checked was fixed at construction, repeated checkbox clicks write the same
        // value.
        this.item.selected = this.checked;
        this.itemListener.explorer.updateDiscSelectAll();
    }
}
