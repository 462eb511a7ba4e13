/*
 * Holds an icon pack's package name, its display label and an icon that other classes in the
 * package overwrite. Equality and hash use only the package name, so two entries for one package
 * are equal whatever their label or icon; packageName must therefore be non-null.
 */
package com.jalvelix.infinity.lean.icon;

import android.graphics.drawable.Drawable;

public final class IconPackEntry {

    Drawable icon;
    String label;
    String packageName;

    public IconPackEntry(String packageName, String label, Drawable icon) {
        this.packageName= packageName;
        this.icon = icon;
        this.label = label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IconPackEntry that = (IconPackEntry) o;
        return packageName.equals(that.packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
