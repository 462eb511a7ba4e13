/*
 * Offers every way to split the screen's rows between header, calendar and quick launch as a grid,
 * and returns the tapped one to the caller. The current split is rebuilt from the qlrows, calrows
 * and headrows preferences and handed to the adapter along with the list. A different choice comes
 * back as RESULT_OK with its serialized form under EXTRA_LAYOUT_OPTION; tapping the current one
 * gives RESULT_CANCELED.
 */
package com.jalvelix.infinity.lean.personalise;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.icon.IconPackListActivity;
import com.jalvelix.infinity.lean.icon.IconPickerActivity;
import com.jalvelix.infinity.lean.util.LeanLayoutHelper;

import java.util.ArrayList;
import java.util.List;

public class LayoutOptionsListActivity extends AppCompatActivity {

    private List<LayoutOption> layoutOptions;
    /**
     * Intent extra key whose value is LayoutOption.serialize output, such as "1,2,3".
     */
    public static String EXTRA_LAYOUT_OPTION = "layoutoption" ;

    private LayoutOption currentOption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_layout);
        setTitle(getResources().getString(R.string.choose_layout));

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // When nothing is stored, the defaults give 1 header, 1 calendar and 4 quick launch rows.
        int ql = sp.getInt("qlrows",4);
        int cal = sp.getInt("calrows",1);
        int heads = sp.getInt("headrows",1);

        currentOption = new LayoutOption(heads, cal, ql);

        layoutOptions = new ArrayList<>();



        int total = LeanLayoutHelper.getNrOfRowsOnScreen(this);
        // The header takes 1 to 3 rows, the calendar 0 up to total-i-1, and quick launch the rest,
        // so quick launch always gets at least one row. With total 6 this yields 5 + 4 + 3 = 12
        // options, from (1,0,5) up to (3,2,1). If total is at most i, that header size adds
        // nothing.
        for (int i=1;i<4;i++) {//headsize
            for (int j = 0; j < total - i; j++) {//calendar

                    layoutOptions.add(new LayoutOption(i,j,total-(i+j))) ;

            }
        }
        OptionAdapter oa = new OptionAdapter(this, layoutOptions, currentOption);

        getGridView().setAdapter(oa);

        getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                LayoutOption selection = layoutOptions.get(position);
                Intent i = new Intent();
                // equals compares all three counts, so a separate object with the same values
                // counts as unchanged.
                if (!selection.equals(currentOption)) {
                    i.putExtra(EXTRA_LAYOUT_OPTION, selection.serialize());

                    setResult(RESULT_OK, i);
                }
                else
                    setResult(RESULT_CANCELED,i);

                finish();

            }
        });


    }

    private GridView getGridView() {
        return (GridView) findViewById(R.id.gridview);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1233 carries an icon pack name, which is passed on to IconPickerActivity
        // under "package" with request code 2466. Any exception here is only printed.
        switch(requestCode){
            case 1233:
                if(resultCode == RESULT_OK){
                    try {
                        String pack=data.getStringExtra(IconPackListActivity.EXTRA_ICON_PACK);
                        Intent i = new Intent();
                        i.setClass(this, IconPickerActivity.class);
                        i.putExtra("package", pack);
                        startActivityForResult(i, 2466);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

    }


}
