/*
 * Opens a web search for "weather" in a new task when the weather view is tapped. If no activity
 * resolves the search intent, it opens a fixed search page through a plain view intent. The
 * fragment is held strongly and must still be attached, since its activity supplies the package
 * manager.
 */
package com.jalvelix.infinity.lean.weather;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class WeatherClickListener implements View.OnClickListener  {
    final  WeatherFragment fragment;

    WeatherClickListener(final WeatherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        final Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, "weather");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            fragment.startActivity(intent);
        } else {
            // No resolution. Search the Web, instead.
            final Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.nl/search?safe=on&site=&source=hp&q=weather"));
            fragment.startActivity(webIntent);
        }
    }

}
