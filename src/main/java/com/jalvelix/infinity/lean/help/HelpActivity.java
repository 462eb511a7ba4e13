/*
 * Shows the help screen: a ViewPager filled by HelpPagerAdapter, tabs bound to that pager, and a
 * toolbar whose navigation button closes the activity.
 */
package com.jalvelix.infinity.lean.help;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.jalvelix.infinity.free.R;

public class HelpActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        ViewPager viewPager = (ViewPager)findViewById(R.id.helpViewPager);
        viewPager.setAdapter(new HelpPagerAdapter(this));
        TabLayout tabLayout = (TabLayout)findViewById(R.id.helpViewTabs);
        // setupWithViewPager takes the tab labels from the adapter's getPageTitle, so the adapter
        // has to be set before this call.
        tabLayout.setupWithViewPager(viewPager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
