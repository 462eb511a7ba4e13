/*
 * Orders AppInfo entries by label with the default locale's Collator, giving locale-aware order
 * rather than raw character order.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import java.text.Collator;
import java.util.Comparator;

final class LabelComparator implements Comparator<AppInfo> {

    private final Collator collator = Collator.getInstance();

    @Override
    public final int compare(AppInfo lhs, AppInfo rhs) {
        return collator.compare(lhs.label, rhs.label);
    }
}
