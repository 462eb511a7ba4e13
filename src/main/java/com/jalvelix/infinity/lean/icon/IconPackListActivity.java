package com.jalvelix.infinity.lean.icon;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * Lists icon packs. Tapping one returns its package name under EXTRA_ICON_PACK with RESULT_OK.
 * Leaving by back gives the default RESULT_CANCELED.
 */
public class IconPackListActivity extends ListActivity {

    public static String EXTRA_ICON_PACK = "iconpack";

    List<IconPackEntry> packs;

    /**
     * Called when the activity is first created
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down then this Bundle contains the data it most recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        packs = IconPackManager.getIconPacks(this, false);
        IconPackAdapter adapter = new IconPackAdapter(this, packs, IconPackManager.getSelectedIconPack(this));

        setListAdapter(adapter);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions match packs because the adapter was built from this same list.
                IconPackEntry item = packs.get(position);

                Intent intent = new Intent();
                intent.putExtra(EXTRA_ICON_PACK, item.packageName);

                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
