/*
 * Lets the user choose which icon pack supplies the icon of one launcher component, passed in as a
 * flattened ComponentName under the "component" extra. Packs from
 * IconPackManager.getIconPacks(this, true) are shown with the icon each would give that component.
 * Packs with no icon for it are dropped, the system pack shows the app's own icon, and the current
 * override is marked. Picking a pack returns it as "overwrite_iconpack" together with
 * "overwrite_componentname". Picking the other-pack entry goes through IconPackListActivity and
 * IconPickerActivity, then returns the pack of the chosen icon the same way.
 */
package com.jalvelix.infinity.lean.icon;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvelix.infinity.free.R;

import java.util.Iterator;
import java.util.List;

public class IconListActivity extends AppCompatActivity {

    List<IconPackEntry> icons;

    /**
     * Called when the activity is first created
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down then this Bundle contains the data it most recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_icon);

        final IconPackManager iconPackManager = IconPackManager.getInstance(this);
        final String componentName = getIntent().getStringExtra("component");

        setTitle(getResources().getString(R.string.choose_icon_for));

        // This list is trimmed in place below, so the positions used in the click handler index
        // the filtered list.
        icons = IconPackManager.getIconPacks(this, true);

        // Get icon pack mapping
        try {
            // A NameNotFoundException here, or from getResourcesForApplication inside the loop,
            // jumps to the catch. Entries not yet visited then stay as getIconPacks returned them.
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(ComponentName.unflattenFromString(componentName), 0);
            // An explicit Iterator is used so that packs can be removed while the list is walked.
            Iterator<IconPackEntry> it = icons.iterator();
            while (it.hasNext()) {
                IconPackEntry icon = it.next();

                // The system pack has no mapping to look up; it shows the component's own activity
                // icon.
                if ("com.jalvelix.systemiconpack".equals(icon.packageName)) {
                    icon.icon = activityInfo.loadIcon(getPackageManager());
                } else {

                    Resources resources = getPackageManager().getResourcesForApplication(icon.packageName);
                    // The drawable name this pack maps to the component, or null when the pack has
                    // no entry for it.
                    String iconName = IconPackManager.findIconName(this, icon.packageName, ComponentName.unflattenFromString(componentName));
                    if (iconName != null) {
                        int resourceId = resources.getIdentifier(iconName, "drawable", icon.packageName);
                        // getIdentifier returns 0 when the pack has no drawable by that name, so
                        // that pack is removed as well.
                        if (resourceId != 0)
                            icon.icon = resources.getDrawable(resourceId);
                        else
                            it.remove();
                    } else {
                        // remove the iconpack
                        it.remove();
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
        }

        String currentSelectedIconPack;

        boolean isOverWritten = false;
        try {
            isOverWritten = iconPackManager.hasOverwrittenIcon(getPackageManager().getActivityInfo(ComponentName.unflattenFromString(componentName), 0));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The override map is looked up with the component name lower-cased, so its keys must be
        // stored that way. Without an override, the entry whose package name equals
        // "com.jalvelix.choseniconpack" gets the mark.
        if (isOverWritten)
            currentSelectedIconPack = iconPackManager.overwrittenIcons.get(ComponentName.unflattenFromString(componentName.toLowerCase()));
        else
            currentSelectedIconPack = "com.jalvelix.choseniconpack";

        IconPackChoiceAdapter adapter = new IconPackChoiceAdapter(this, icons, currentSelectedIconPack);

        getIconListView().setAdapter(adapter);

        getIconListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                IconPackEntry item = icons.get(position);

                // This entry does not return a result; it opens the pack list under request 1233,
                // and onActivityResult carries on from there.
                if ( item.packageName.equals("com.jalvelix.othericonpack")) {

                    Intent intent = new Intent();
                    intent.setClass(IconListActivity.this, IconPackListActivity.class);

                    startActivityForResult(intent, 1233);

                } else {

                    Intent intent = new Intent();
                    intent.putExtra("overwrite_iconpack", item.packageName);
                    intent.putExtra("overwrite_componentname", componentName);
                    // The caller receives the pack and the component it applies to; this activity
                    // does not store the choice itself.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A pack chosen there is passed to IconPickerActivity under request 2466, whose pick is
        // returned as this screen's result.
        if ( requestCode == 1233) {

            // For other icon packs
            if (resultCode == RESULT_OK) {
                try {
                    // IconPackListActivity puts the tapped pack's package name under
                    // EXTRA_ICON_PACK.
                    String packageName = data.getStringExtra(IconPackListActivity.EXTRA_ICON_PACK);

                    Intent intent = new Intent();
                    intent.setClass(this, IconPickerActivity.class);
                    intent.putExtra("package", packageName);
                    startActivityForResult(intent, 2466);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2466 && resultCode == RESULT_OK) {
            // The picked icon's pack ("pack|drawable") goes back as the override for this
            // component, and this screen closes.
            Intent intent = new Intent();
            // Only the part before the first "|" is passed on. Example: "pack.x|ic_mail" gives
            // "pack.x". The drawable name and the picker's "bitmap" extra are not forwarded.
            intent.putExtra("overwrite_iconpack", data.getStringExtra("selected_resource").split("\\|")[0]);
            // Read from this activity's own intent, since the picker result carries no component.
            intent.putExtra("overwrite_componentname", getIntent().getStringExtra("component"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }



    private ListView getIconListView() {

        return (ListView)findViewById(R.id.change_icon_list);
    }
}
