/*
 * Builds the settings screen for its host activity. onCreateView inflates the layout and sets the
 * installed version text. When the base address differs from the fixed one compared against, it
 * also adds the server address, the release metadata and a title suffix. It then binds every entry
 * row's clicks to this fragment. onClick tells rows apart by view id and either opens a screen,
 * runs an update check, or confirms and performs logout. The logout path clears local login state,
 * restarts the task at the login screen, then notifies the server, the chat client and the push
 * setup.
 */
package com.telrizo.smt;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.core.UpdateChecker;
import com.telrizo.smt.dialog.ConfirmDialog;
import com.telrizo.smt.utils.DbUtil;
import com.telrizo.smt.utils.DisplayUtils;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.SpUtils;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.utils.ContextUtil;

public class SettingFragment extends Fragment implements View.OnClickListener {
    TitleBarView titlebar;
    Button exit;
    TextView versionName, update, help, about,feedback,teaching,account;
    LinearLayout layout;
    ImageView imageView;
    long last=System.currentTimeMillis();
    int num=0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // Stays empty on the production address, so the title below gets no suffix.
        String test="";
        // Build info is only shown when the app is not pointed at the production server
        if(!HttpConfig.BASE.equals("http://api.appserver.example")){
            test="(测试版)";
            TextView tv = (TextView) view.findViewById(R.id.url);
            tv.setText("服务器地址：" + HttpConfig.BASE_URL);
            try {
                // The release time comes from a "releaseTime" meta-data entry in the application
                // info. Any failure, including a missing metadata bundle, is caught and printed,
                // so the release line stays unset and view setup continues.
                String releaseTime = getActivity().getPackageManager().getApplicationInfo(ContextUtil.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("releaseTime");
                TextView release= (TextView) view.findViewById(R.id.release);
                release.setText("打包日期："+releaseTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        titlebar = (TitleBarView) view.findViewById(R.id.titlebar);
        titlebar.setTitle("设置"+test);
        titlebar.setLeftBtnVisable(false);
        titlebar.setRightBtnVisable(false);
        exit = (Button) view.findViewById(R.id.exit);
        help = (TextView) view.findViewById(R.id.help);
        about = (TextView) view.findViewById(R.id.about);
        update = (TextView) view.findViewById(R.id.update);
        teaching= (TextView) view.findViewById(R.id.teaching);
        // Each clickable row registers this fragment as its listener, and onClick tells them apart
        // by view id. A new row therefore needs both a listener here and a case there.
        teaching.setOnClickListener(this);
        feedback= (TextView) view.findViewById(R.id.feedback);
        feedback.setOnClickListener(this);
        account= (TextView) view.findViewById(R.id.account);
        account.setOnClickListener(this);
        help.setOnClickListener(this);
        // No listener is set on update itself; clicks go to the check_update view, while update
        // only has its compound drawables cleared below.
        view.findViewById(R.id.check_update).setOnClickListener(this);
        about.setOnClickListener(this);
        exit.setOnClickListener(this);
        versionName = (TextView) view.findViewById(R.id.versionName);
        versionName.setText(getVersionName());
        // The bounds are set explicitly because setCompoundDrawables draws with a drawable's
        // existing bounds. Icons are sized to 35 dp and the arrow to 20 dp, converted to pixels
        // for the current density.
        Drawable exitleft = getResources().getDrawable(R.drawable.exit);
        Drawable right = getResources().getDrawable(R.drawable.right);
        int size = DisplayUtils.dip2px(getActivity(), 35);
        int rsize = DisplayUtils.dip2px(getActivity(), 20);
        exitleft.setBounds(0, 0, size, size);
        right.setBounds(0, 0, rsize, rsize);
        // This single right-arrow instance is shared by several rows, so changing its bounds or
        // state changes all of them.
        versionName.setCompoundDrawables(null, null, right, null);
        Drawable helpleft = getResources().getDrawable(R.drawable.help);
        helpleft.setBounds(0, 0, size, size);
        help.setCompoundDrawables(null, null, right, null);
        Drawable aboutleft = getResources().getDrawable(R.drawable.about);
        aboutleft.setBounds(0, 0, size, size);
        about.setCompoundDrawables(null, null, right, null);
        Drawable updateleft = getResources().getDrawable(R.drawable.check);
        updateleft.setBounds(0, 0, size, size);
        // Passing four nulls removes any compound drawables from the update text, so unlike the
        // other rows it shows no arrow.
        update.setCompoundDrawables(null, null, null, null);
        Drawable teachingleft = getResources().getDrawable(R.drawable.check);
        teachingleft.setBounds(0, 0, size, size);
        teaching.setCompoundDrawables(null, null, right, null);
        feedback.setCompoundDrawables(null, null, right, null);
        account.setCompoundDrawables(null, null, right, null);
        return view;
    }

    /**
     * Returns the version name of the package "com.telrizo.smt", or an empty string if that package
     * is not found.
     */
    public String getVersionName() {
        String versionName = "";
        try {
            // Asks for a fixed package name rather than the running one; flags 0 still returns
            // versionName.
            versionName = getActivity().getPackageManager().getPackageInfo("com.telrizo.smt", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account:
                startActivity(new Intent(getActivity(),AccountActivity.class));
                break;
            case R.id.teaching:
                startActivity(new Intent(getActivity(), TeachingActivity.class));
                break;
            case R.id.help:
                startActivity(new Intent(getActivity(), HelpActivity.class));
                break;
            case R.id.check_update:
                // The cast requires the host activity to be a BaseActivity; any other host throws
                // ClassCastException when the row is tapped.
                UpdateChecker checker = new UpdateChecker((BaseActivity) getActivity());
                checker.checkUpdate(null);
                break;
            case R.id.feedback:
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                break;
            case R.id.about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.exit:
                // The logout steps run only from the dialog's OK listener.
                ConfirmDialog.newInstance("退出登录", "您确定要退出本系统吗？")
                        .setOklistener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // DbUtil.exit runs first, before the login flag is cleared and the
                                // screen is switched.
                                DbUtil.exit();
                                // Logged out here, whether or not the logout request below gets
                                // through.
                                SpUtils.setBoolean(MyApplication.getInstance(), "login", false);
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                // NEW_TASK together with CLEAR_TASK finishes every activity in the
                                // current task and makes the login screen the new root, so Back
                                // cannot return to screens that were open before logout.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                // The server logout is posted with empty parameters after
                                // navigation has started, and the local state does not depend on
                                // its result.
                                HttpConfig.post(MyApplication.getInstance(), "/api/logout", new RequestParams(), new JsonHandler());
                                // Passing true asks the chat client to unbind its push token on
                                // logout; registerPushAlias then runs last, after the login flag
                                // is already false.
                                EMClient.getInstance().logout(true);
                                MyApplication.registerPushAlias();
                            }
                        })
                        .show(getFragmentManager(), "");
                break;
        }
    }
}
