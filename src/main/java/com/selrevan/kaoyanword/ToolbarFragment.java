/*
 * Gives fragments a shared toolbar. initToolbar finds the toolbar and a separate title view in the
 * fragment's layout and installs the toolbar as the host activity's support action bar;
 * refreshColors and setTitleText then act on those two views.
 */
package com.selrevan.kaoyanword;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import unnamed.ThemeManager;

public class ToolbarFragment extends Fragment {
    Toolbar toolbar;

    TextView titleView;

    /**
     * The host must be an AppCompatActivity or the casts fail. The built-in action bar title is
     * hidden so that only titleView shows text, and on KitKat and later the status bar is made
     * translucent.
     */
    protected void initToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        titleView = (TextView) view.findViewById(R.id.title);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ((AppCompatActivity)getActivity()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected void refreshColors() {
        if (toolbar != null) {
            toolbar.setBackgroundColor(ThemeManager.getInstance().getColor(getActivity(), R.color.app_color));
        }
        if (titleView != null) {
            titleView.setTextColor(ThemeManager.getInstance().getColor(getActivity(), R.color.title_text_color));
        }
    }

    /**
     * Unlike refreshColors, this has no null check, so initToolbar must have run first.
     */
    protected void setTitleText(String title) {
        titleView.setText(title);
    }
}
