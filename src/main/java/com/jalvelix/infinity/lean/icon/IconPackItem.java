/*
 * Describes one icon pack by package name, label and drawable, with equality based on the package
 * name alone.
 */
package com.jalvelix.infinity.lean.icon;

import android.graphics.drawable.Drawable;

public final class IconPackItem {

    String packageName;
    String label;
    Drawable icon;

    public IconPackItem(String packageName, String label, Drawable icon) {
        this.packageName = packageName;

        this.icon = icon;

        this.label = label;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // Label and icon are ignored, so two items for one package are equal; packageName must be
        // non-null here and in hashCode.
        return o != null && getClass() == o.getClass() && packageName.equals(((IconPackItem) o).packageName);
    }

    @Override
    public final int hashCode() {
        return packageName.hashCode();
    }
}
