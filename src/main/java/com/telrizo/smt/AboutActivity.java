/*
 * Shows the app's label and its version name from the package manager, under a title bar whose
 * left button closes the page.
 */
package com.telrizo.smt;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.view.TitleBarView;

/**
 * 关于我们：应用名称和版本
 */
public class AboutActivity extends BaseActivity {
    TitleBarView titleBar;
    TextView name;
    TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle("关于我们");
        // The right button is hidden, and its click does nothing.
        titleBar.setRightBtnVisable(false);
        titleBar.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        name = (TextView) findViewById(R.id.name);
        version = (TextView) findViewById(R.id.version);
        PackageManager pm = getPackageManager();
        name.setText(pm.getApplicationLabel(getApplicationInfo()));
        try {
            // On NameNotFoundException the version view keeps whatever text the layout gave it.
            version.setText("版本 " + pm.getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
