/*
 * Holds the quick launcher header view for the apps list, together with its owning fragment.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class HeaderViewHolder extends RecyclerView.ViewHolder {

    final AppsFragment fragment;

    public HeaderViewHolder(AppsFragment fragment, View v) {
        super(v);
        this.fragment = fragment;
    }
}
