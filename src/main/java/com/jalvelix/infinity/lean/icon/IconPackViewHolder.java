package com.jalvelix.infinity.lean.icon;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one picker row, kept in the row's tag by IconPackItemAdapter.
 */
final class IconPackViewHolder {
    protected TextView labelView;
    protected ImageView iconView;
    protected ImageView selectedView;
}
