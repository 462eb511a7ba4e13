/*
 * Handles drag events on a single quick launch grid cell. It redraws the cell's icon, label and
 * background as a drag starts, enters, exits and ends. On a drop it writes into the adapter's
 * entries array and saves the changed positions. A drop whose clip data has one item adds an app
 * from its intent. Otherwise item 1 carries the source cell's index as text, and the entries of
 * the two cells are swapped. Each cell's tag holds its position, and after every event the cell's
 * long-click and drag listeners are rebuilt for that position.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvelix.infinity.free.R;

/**
 * Layout drag handler.
 */
final class QuickLaunchDragListener implements View.OnDragListener {

    /**
     * Adapter whose entries array holds one AppEntry per cell, or null for an empty cell.
     */
    final QuickLaunchAdapter launcher;

    QuickLaunchDragListener(QuickLaunchAdapter launcher) {
        this.launcher = launcher;
    }

    @Override
    public final boolean onDrag(View v, DragEvent event) {
        // The three drawables are loaded anew on each drag event for this cell.
        Drawable addButtonDrawable = v.getContext().getResources().
                getDrawable(R.drawable.ic_add_grey600_48dp);
        Drawable noIconDrawable = v.getContext().getResources().
                getDrawable(R.drawable.no_icon);
        Drawable quickLaunchDrawable = v.getContext().getResources().
                getDrawable(R.drawable.quicklaunch);

        ImageView imageView = v.findViewById(R.id.quickLaunchIcon);
        // The cell's tag must hold its Integer grid position, since it indexes entries.
        int position = (int) v.getTag();
        // This is the entry read before the event is handled; the drop branch reads entries again
        // after writing to it.
        AppEntry entry = launcher.entries[position];
        switch (event.getAction()) {
            // When a drag starts, empty cells show the add icon to mark them as drop targets.
            case DragEvent.ACTION_DRAG_STARTED:
                if (entry == null) {
                    imageView.setImageDrawable(addButtonDrawable);
                } else {
                    imageView.setImageDrawable(entry.getIcon());
                    setLabel(v, entry);
                }
                v.setBackgroundColor(Color.TRANSPARENT);
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                if (entry == null) {
                    imageView.setImageDrawable(quickLaunchDrawable);
                } else {
                    imageView.setImageDrawable(entry.getIcon());
                    setLabel(v, entry);
                }
                // The highlight color marks the cell under the drag; the exit, drop and end cases
                // reset it to transparent.
                v.setBackgroundColor(launcher.highlightColor);
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                if (entry == null) {
                    imageView.setImageDrawable(addButtonDrawable);
                } else {
                    imageView.setImageDrawable(entry.getIcon());
                    setLabel(v, entry);
                }
                v.setBackgroundColor(Color.TRANSPARENT);
                break;
            case DragEvent.ACTION_DROP:
                // One clip item means an add from outside the grid. A move also puts the source
                // index as a second item.
                if (event.getClipData().getItemCount() == 1) {
                    // Add a new entry.
                    Intent appIntent = event
                            .getClipData()
                            .getItemAt(0)
                            .getIntent();

                    try {
                        ActivityInfo activityInfo = launcher.fragmentRef.get()
                                .getActivity().getPackageManager()
                                .getActivityInfo(appIntent.getComponent(), 0);
                        AppEntry appInfo =
                                new AppEntry(launcher.fragmentRef.get().getActivity(), activityInfo);

                        // Replaces whatever the target cell held; the previous entry is dropped.
                        launcher.entries[position] = appInfo;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        // An app that can't be resolved is not added; the cell keeps what it had.
                        v.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    }
                    imageView.setImageDrawable(launcher.entries[position].getIcon());
                    setLabel(v, launcher.entries[position]);
                    // Only the target position changed, so only it is saved.
                    launcher.savePosition(position);
                } else {
                    // Move an entry.
                    Integer sourcePosition = Integer.parseInt(event
                            .getClipData()
                            .getItemAt(1)
                            .getText()
                            .toString());
                    Intent appIntent = event
                            .getClipData()
                            .getItemAt(0)
                            .getIntent();
                    // Keeps the dragged entry so it can be restored if the lookup below fails.
                    AppEntry dragged = launcher.entries[sourcePosition];
                    AppEntry targetEntry = launcher.entries[position];
                    // The source cell receives the target's old entry, which is null when the
                    // target was empty.
                    launcher.entries[sourcePosition] = targetEntry;

                    try {
                        ActivityInfo activityInfo = launcher.fragmentRef
                                .get()
                                .getActivity().getPackageManager()
                                .getActivityInfo(appIntent.getComponent(), 0);
                        // The moved entry is rebuilt from the dragged intent's component instead
                        // of reusing the dragged object.
                        AppEntry switchedEntry =
                                new AppEntry(launcher.fragmentRef.get()
                                        .getActivity(), activityInfo);
                        launcher.entries[position] = switchedEntry;
                        v.setTag(position);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        // An app that can't be resolved is not moved; both cells keep their entries.
                        launcher.entries[sourcePosition] = dragged;
                        v.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    }
                    imageView.setImageDrawable(launcher.entries[position].getIcon());
                    setLabel(v, launcher.entries[position]);

                    // and now change the other entry
                    GridView grid = (GridView) v.getParent();
                    View source = grid.getChildAt(sourcePosition);
                    source.setTag(sourcePosition);
                    // Rebinds the source cell to its position, so a later long-click acts on the
                    // entry it now shows.
                    source.setOnLongClickListener(new QuickLaunchLongClickListener(launcher, sourcePosition));
                    ImageView sourceImg = source.findViewById(R.id.quickLaunchIcon);

                    // For example, dragging cell 2 onto empty cell 5 leaves entries[2] null, so
                    // cell 2 shows the add icon and a blank label.
                    if (launcher.entries[sourcePosition] == null) {
                        sourceImg.setImageDrawable(addButtonDrawable);
                        TextView textView = source.findViewById(R.id.quicklaunchTextView);
                        textView.setText("");
                    } else {
                        sourceImg.setImageDrawable(launcher.entries[sourcePosition].getIcon());
                        setLabel(source, launcher.entries[sourcePosition]);
                    }
                    // Both cells changed in a swap, so both positions are saved.
                    launcher.savePosition(position);
                    launcher.savePosition(sourcePosition);
                }
                v.setBackgroundColor(Color.TRANSPARENT);
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                // When a drag ends, empty cells fall back to the no-icon drawable instead of the
                // add icon.
                if (entry == null) {
                    imageView.setImageDrawable(noIconDrawable);
                    v.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    imageView.setImageDrawable(entry.getIcon());
                    setLabel(v, entry);
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
                break;
            default:
                break;
        }

        // Both listeners are recreated on every event, binding the long-click to this cell's
        // current position.
        v.setOnLongClickListener(new QuickLaunchLongClickListener(launcher, position));
        v.setOnDragListener(new QuickLaunchDragListener(launcher));
        return true;
    }

    /**
     * Writes the entry's label into the cell's text view; callers pass only non-null entries.
     */
    private static void setLabel(View quickLaunchView, AppEntry appInfo) {
        TextView textView = quickLaunchView.findViewById(R.id.quicklaunchTextView);
        textView.setText(appInfo.label);
    }
}
