/*
 * Shows a grid of quick-launch buttons with two pick modes, add and move, that the user enters and
 * cancels through indefinite snackbars. Each mode change shows or dismisses a snackbar, stores the
 * flag and reloads the buttons with a QuickLaunchLoader task. The entry being added or moved is
 * held here through plain setters and getters. The adapter is built with whatever fragment
 * setAppsFragment stored at that moment.
 */
package com.jalvelix.infinity.lean.quicklaunch;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.jalvelix.infinity.Infinity;

public class QuickLauncher extends GridView {

    private Snackbar snackBar;
    /**
     * Only one snackbar reference is kept, so building the move snackbar replaces the add one and
     * the other way round.
     */
    boolean addMode = false;
    boolean moveMode = false;

    private AppEntry addEntry;
    private AppEntry moveEntry;

    private AppsFragment appsFragment;

    public QuickLauncher(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * A new adapter is created on each call rather than updated, so the grid is rebuilt from the
     * given array.
     */
    public void setQuickLaunchButtons(AppEntry[] quickLaunches){

        QuickLaunchAdapter adapter = new QuickLaunchAdapter(getAppsFragment(),this, quickLaunches);

        setAdapter(adapter);

    }

    /**
     * Finds the activity behind this view's context.
     * @return concrete base Activity, or null if there is none
     */
    private Activity getActivity() {
        Context context = this.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }



    public final void refreshApps() {
        // Each call starts a separate asynchronous task.
        QuickLaunchLoader task = new QuickLaunchLoader(this, getContext());
        task.execute();
    }

    /**
     * Turning the mode on builds and shows a new snackbar through getSnackBar. Turning it off
     * dismisses whichever snackbar was stored last, add or move.
     */
    public void setAddMode(boolean addMode) {
        if(addMode){
            getSnackBar().show();
        }
        else{
            if(snackBar != null){
                snackBar.dismiss();
            }

        }

        this.addMode = addMode;

        refreshApps();

    }

    public void setMoveMode(boolean moveMode) {
        if(moveMode){
            getMoveSnackBar().show();
        }
        else{
            if(snackBar != null){
                snackBar.dismiss();
            }

        }

        this.moveMode = moveMode;

        refreshApps();

    }

    public void setAddEntry(AppEntry entry){
        addEntry = entry;
    }

    public void setMoveEntry(AppEntry entry){
        moveEntry = entry;
    }

    public AppEntry getAddEntry(){
        return addEntry;
    }

    public AppEntry getMoveEntry(){
        return moveEntry;
    }

    /**
     * Builds a new indefinite snackbar on each call and stores it, so the latest one is what gets
     * dismissed. Cancel leaves add mode and clears the pending entry. The context is cast to
     * Infinity, so this view must be created with that activity as its direct context.
     */
    public Snackbar getSnackBar() {

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAddMode(false);
                setAddEntry(null);

                refreshApps();
            }
        };

        Infinity infinity = ((Infinity)getContext());

        snackBar = Snackbar.make(infinity.getCoordinatorLayout(), "Choose the location to add.",
                Snackbar.LENGTH_INDEFINITE)
                .setAction("Cancel", listener);


        return snackBar;
    }

    /**
     * Works like the add snackbar but for move mode; cancelling clears the move entry.
     */
    public Snackbar getMoveSnackBar() {

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMoveMode(false);
                setMoveEntry(null);

                refreshApps();
            }
        };

        Infinity infinity = ((Infinity)getContext());

        snackBar = Snackbar.make(infinity.getCoordinatorLayout(), "Choose the location to move to.",
                Snackbar.LENGTH_INDEFINITE)
                .setAction("Cancel", listener);


        return snackBar;
    }

    public void setAppsFragment(AppsFragment fragment) {
        appsFragment = fragment;
    }

    public AppsFragment getAppsFragment() {
        return appsFragment;
    }
}
