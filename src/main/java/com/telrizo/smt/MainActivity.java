/*
 * Starts the app's main screen. Without both a saved login flag and a logged-in user it opens
 * LoginActivity and finishes. Otherwise it logs in the chat client if that is not connected and
 * shows one of five fragments under five tab buttons. The fragments are created once, and show()
 * hides the current one and adds or shows the chosen one, so each keeps its views and state when
 * the user switches tabs.
 */
package com.telrizo.smt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.core.UpdateChecker;
import com.telrizo.smt.utils.SpUtils;

/**
 * 启动页和主页：未登录时进入登录页，登录后显示首页、预约、消息、我的、设置五个标签
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    HomeFragment home;
    ChatListFragment chatFragment;
    OrderFragment orderFragment;
    Fragment personFragment;
    SettingFragment settingFragment;
    /**
     * The fragment now showing; null until the first show call.
     */
    Fragment current;

    Button btn1;
    Button btn2;
    Button btn3;
    Button btn4;
    Button btn5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the flag and the user are needed; if either is missing, the user is sent to log in.
        if (!SpUtils.getBoolean(this, "login", false) || MyApplication.getLoginUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // 注册后或直接进入主页时，聊天账号尚未登录：用与登录页相同的账号密码登录
        if (!EMClient.getInstance().isConnected()) {
            String name = MyApplication.getLoginUser().getUsername();
            // The callback methods are empty, so neither success nor failure changes the screen.
            EMClient.getInstance().login(name, name.substring(name.length() - 6), new EMCallBack() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onProgress(int progress, String status) {
                }

                @Override
                public void onError(int code, String message) {
                }
            });
        }
        setContentView(R.layout.activity_main);
        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);
        btn4 = (Button) findViewById(R.id.btn4);
        btn5 = (Button) findViewById(R.id.btn5);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);

        home = new HomeFragment();
        chatFragment = new ChatListFragment();
        orderFragment = new OrderFragment();
        personFragment = new PersonalCenterFragment();
        settingFragment = new SettingFragment();
        // The home tab is shown first, and its button is selected.
        show(home, btn1);

        // 刚登录时检查一次更新
        if (MyApplication.update) {
            // The static flag is cleared before the check runs, so later creations of this
            // activity in the same process skip it.
            MyApplication.update = false;
            new UpdateChecker(this).checkUpdate(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn1:
                show(home, btn1);
                break;
            case R.id.btn2:
                show(chatFragment, btn2);
                break;
            case R.id.btn3:
                show(personFragment, btn3);
                break;
            case R.id.btn4:
                show(settingFragment, btn4);
                break;
            case R.id.btn5:
                show(orderFragment, btn5);
                break;
        }
    }

    private void show(Fragment fragment, Button tab) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            ft.hide(current);
        }
        // A fragment is added to R.id.content on its first showing and is only shown again after
        // that.
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(R.id.content, fragment);
        }
        ft.commit();
        current = fragment;
        for (Button b : new Button[]{btn1, btn2, btn3, btn4, btn5}) {
            // Only the chosen button is selected and blue; the other four return to the text
            // colour.
            b.setSelected(b == tab);
            b.setTextColor(getResources().getColor(b == tab ? R.color.app_blue : R.color.text_color));
        }
    }
}
