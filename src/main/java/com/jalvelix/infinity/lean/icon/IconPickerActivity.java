/*
 * Shows, in a grid, each drawable that an icon pack maps to a component, and returns the one
 * tapped. IconGridAdapter builds its items from IconPackManager.loadIconPackMappings. Each cell's
 * drawable is loaded in an IconLoadTask, which also keeps a weak reference to it on the item. On a
 * tap the activity returns "selected_resource" as "package|drawableName" and a "bitmap" extra,
 * drawing non-bitmap drawables at the launcher's large icon size.
 */
package com.jalvelix.infinity.lean.icon;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvelix.infinity.free.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class IconPickerActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        Intent intent = getIntent();
        // The pack's package name. It selects which mappings and resources are loaded and forms
        // the prefix of the returned value.
        final String packageName = intent.getStringExtra("package");

        setContentView(R.layout.activity_iconpick);

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Pixel size used on a tap to rasterize icons that are not already bitmaps.
        int iconDimension = activityManager.getLauncherLargeIconSize();

        GridView view = (GridView) findViewById(R.id.icon_grid_view);
        view.setAdapter(new IconGridAdapter(this, packageName));

        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();

                // getItem returns the IconItem at that position.
                IconItem item = (IconItem) parent.getAdapter().getItem(position);

                // Example: pack "p" and drawable "ic_mail" give "p|ic_mail".
                intent.putExtra("selected_resource", packageName + "|" + item.label );

                // item.icon is set only after the row's load task has run doInBackground, and may
                // have been collected since; then the drawable is loaded again here.
                Drawable icon = item.icon != null ? item.icon.get() : null;
                if (icon == null) {
                    // The adapter's Resources for the pack, the same object the load task uses.
                    icon = ((IconGridAdapter) parent.getAdapter()).resources.getDrawable(item.resourceId);
                }
                Bitmap bitmap;
                if (icon instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) icon).getBitmap();
                } else {
                    // Other drawables (vector, state list, adaptive) are drawn at the launcher's
                    // icon size.
                    bitmap = Bitmap.createBitmap(iconDimension, iconDimension, Bitmap.Config.ARGB_8888);
                    icon.setBounds(0, 0, iconDimension, iconDimension);
                    icon.draw(new Canvas(bitmap));
                }
                // Bitmap is Parcelable, so it can travel as an intent extra.
                intent.putExtra("bitmap", bitmap);

                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }


    /**
     * label is the drawable's name in the pack and resourceId its id there; icon stays null until
     * a load task fills it.
     */
    final class IconItem {
        IconItem(String label, int resourceId, String packageName) {
            this.label = label;
            this.resourceId = resourceId;
            this.packageName = packageName;
        }
        WeakReference<Drawable> icon;
        final String label;
        final int resourceId;
        final String packageName;
    }

    public final class IconGridAdapter extends BaseAdapter {

        private Context context;
        private Resources resources;
        private ArrayList<IconItem> items = new ArrayList<IconItem>();

        public IconGridAdapter(Context context, String iconPack) {

            this.context = context;
            IconPackManager iconPackManager = IconPackManager.getInstance(context);
            // Maps each component to a drawable name. One cell is added per component, so a name
            // shared by several components appears more than once, and the grid follows the map's
            // key order.
            Map<ComponentName, String> resourceNames = iconPackManager.loadIconPackMappings(context, iconPack);
            try {
                // If the pack is not installed, the exception skips the loop, so resources stays
                // null and the grid is empty.
                this.resources = context.getPackageManager().getResourcesForApplication(iconPack);

                for (ComponentName cn : resourceNames.keySet()) {
                    // An id of 0 means the pack has no drawable by that name; that component gets
                    // no cell.
                    int id = resources.getIdentifier(resourceNames.get(cn), "drawable", iconPack);
                    if (id != 0) {
                        items.add(new IconItem(resourceNames.get(cn), id, iconPack));
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public IconItem getItemAt(int position) {

            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position,
                            View convertView,
                            ViewGroup parent) {
            FrameLayout layout;

            if (convertView == null) { // if it's not recycled, initialize some attributes
                LayoutInflater inflater = LayoutInflater.from(this.context);
                layout = (FrameLayout) inflater.inflate(R.layout.pick_icon, parent, false);
            } else {
                layout = (FrameLayout) convertView;

                // Cancel the old request
                Object tag = layout.getTag();
                // A recycled cell may still have a task loading its earlier position. Cancelling
                // it stops onPostExecute, so a late result cannot overwrite this cell.
                if (tag instanceof IconLoadTask) {
                    ((IconLoadTask) tag).cancel(true);
                }
            }

            // A new task starts on every bind, and the cell keeps its previous image until this
            // task finishes.
            IconLoadTask loadTask = new IconLoadTask(layout);
            layout.setTag(loadTask);

            Integer[] pos = new Integer[1];
            pos[0] = position;

            // The task uses raw types, so the position is passed as an Integer[] and cast back in
            // doInBackground.
            loadTask.execute(pos);

            return layout;
        }

        public final class IconLoadTask extends AsyncTask {
            IconLoadTask(FrameLayout layout) {
                layoutRef = new WeakReference<FrameLayout>(layout);
            }

            /**
             * Weak so that a pending task does not keep a discarded cell alive.
             */
            WeakReference<FrameLayout> layoutRef;

            String label;

            @Override
            protected Object doInBackground(Object[] params) {
                Integer[] pos = (Integer[]) params;

                IconItem iconItem = getItemAt(pos[0]);

                // The caption set on the cell is the pack's package name, not the drawable name.
                label = iconItem.packageName;

                final int resourceId = iconItem.resourceId;
                // Runs off the main thread. The drawable is also kept weakly on the item so a tap
                // can reuse it without loading it again.
                final Drawable d = resources.getDrawable(resourceId);

                iconItem.icon = new WeakReference<Drawable>(d);

                return d;
            }

            @Override
            public void onPostExecute(Object result) {

                Drawable icon = (Drawable) result;

                // The cell may already have been collected; then nothing is updated.
                if ( layoutRef.get() != null ) {
                    ((ImageView) layoutRef.get().findViewById(R.id.pickIconView)).setImageDrawable(icon);
                    ((TextView) layoutRef.get().findViewById(R.id.pickIconTextView)).setText(label);
                }
            }

        }
    }
}
