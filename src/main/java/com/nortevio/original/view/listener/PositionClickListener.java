/*
 * Forwards each view click to ItemClickCallback with the position stored at construction. Because
 * that position is final, it stays the same even if the item later moves.
 */
package com.nortevio.original.view.listener;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {
    public interface ItemClickCallback {
        void onItemClick(int itemPosition, View view);
    }

    final int position;
    final ItemClickCallback callback;

    public PositionClickListener(ItemClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        callback.onItemClick(position, v);
    }
}
