/*
 * Finishes the help activity when the view it is attached to is clicked, holding no other state.
 */
package com.jalvelix.infinity.lean.help;

import android.view.View;

final class HelpNavigationListener implements View.OnClickListener {
   final HelpActivity activity;

   HelpNavigationListener(HelpActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View v) {
      activity.finish();
   }
}
