/*
 * Handles sign-in by phone number and password, or through QQ or WeChat authorization, and opens
 * registration, password recovery and the terms page. Both paths post to the server. On success
 * the returned User and Shop go through goMainActivity, which stores them locally, opens
 * MainActivity and signs in to the chat service. A social account the server does not know is sent
 * to RegisterActivity with its profile data. The login button's enabled state is shared by the
 * terms checkbox and the password login flow.
 */
package com.telrizo.smt;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.entity.User;
import com.telrizo.smt.utils.DbUtil;
import com.telrizo.smt.utils.DisplayUtils;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.SpUtils;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.utils.VerUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

/**
 * Every control gets its own listener in onCreate; the activity's own onClick is not used by them.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

    AutoCompleteTextView username;
    EditText pwd;
    Button login;
    TextView forgetpwd;
    ImageView qq;
    ImageView weixin;
    TextView register;
    FrameLayout frameLayout;


    HomeFragment home;
    Fragment personFragment;
    AdapterView.OnItemClickListener homeItemClickListener;

    Button btn1;
    Button btn2;
    Button btn3;
    Button btn4;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Asks for storage write permission with request code 1 when it is missing. The rest of
        // the screen is set up regardless of the answer.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
        MyApplication.update=true;
        username= (AutoCompleteTextView) findViewById(R.id.username);

        pwd= (EditText) findViewById(R.id.password);
        login= (Button) findViewById(R.id.login);
        forgetpwd= (TextView) findViewById(R.id.forgetpwd);
        qq= (ImageView) findViewById(R.id.qq);
        weixin= (ImageView) findViewById(R.id.weixin);

        // 回填上次登录的用户名
        String uname= SpUtils.getString(this,"username","");
        username.setText(uname);

        // setCompoundDrawables draws a drawable within its bounds, so both icons are first sized
        // to a 40dp square converted to pixels.
        int iconSize=DisplayUtils.dip2px(this,40);
        Drawable userIcon=getResources().getDrawable(R.drawable.user1);
        userIcon.setBounds(0,0,iconSize,iconSize);
        username.setCompoundDrawables(userIcon,null,null,null);

        Drawable lockIcon=getResources().getDrawable(R.drawable.suo);
        lockIcon.setBounds(0,0,iconSize,iconSize);
        pwd.setCompoundDrawables(lockIcon,null,null,null);


        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the social SDK for the QQ profile, then sends its uid as openid. If the
                // server reports success, the user is logged in; otherwise the user goes to
                // registration with the platform name, uid, name, gender and icon URL so the new
                // account can be tied to that profile.
                UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, final Map<String, String> map) {
                        RequestParams params=new RequestParams();
                        params.put("openid",map.get("uid"));
                        params.put("type","android");
                        HttpConfig.post(LoginActivity.this, "/api/loginQQ", params, new JsonHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                                if(res.getBoolean("success")){
                                    User user=res.getObject("user",User.class);
                                    Shop shop = res.getObject("shop", Shop.class);
                                    goMainActivity(user,shop);
                                }else{
                                    Intent registerIntent=new Intent(LoginActivity.this,RegisterActivity.class);
                                    registerIntent.putExtra("media","qq");
                                    registerIntent.putExtra("uid",map.get("uid"));
                                    registerIntent.putExtra("name",map.get("name"));
                                    registerIntent.putExtra("gender",map.get("gender"));
                                    registerIntent.putExtra("iconurl",map.get("iconurl"));
                                    startActivity(registerIntent);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        // Only errors whose message says the app is not installed produce a toast;
                        // other errors and cancellation are silent.
                        if(throwable.getMessage().contains("没有安装应用")){
                            ToastUtil.Toasts(LoginActivity.this,"对不起,您没有安装该应用!");
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {

                    }
                });
            }
        });

        weixin.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the QQ button, but it posts to HttpConfig.loginWx and passes
                // "weixin" as the media extra.
                UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, final Map<String, String> map) {
                        RequestParams params=new RequestParams();
                        params.put("openid",map.get("uid"));
                        params.put("type","android");
                        HttpConfig.post(LoginActivity.this, HttpConfig.loginWx, params, new JsonHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                                if(res.getBoolean("success")){
                                    User user=res.getObject("user",User.class);
                                    Shop shop = res.getObject("shop", Shop.class);
                                    goMainActivity(user,shop);
                                }else{
                                    Intent registerIntent=new Intent(LoginActivity.this,RegisterActivity.class);
                                    registerIntent.putExtra("media","weixin");
                                    registerIntent.putExtra("uid",map.get("uid"));
                                    registerIntent.putExtra("name",map.get("name"));
                                    registerIntent.putExtra("gender",map.get("gender"));
                                    registerIntent.putExtra("iconurl",map.get("iconurl"));
                                    startActivity(registerIntent);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        if(throwable.getMessage().contains("没有安装应用")){
                            ToastUtil.Toasts(LoginActivity.this,"对不起,您没有安装该应用!");
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {

                    }
                });
            }
        });

        forgetpwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(LoginActivity.this,ForgetPasswordActivity.class));
            }
        });

        register = (TextView) findViewById(R.id.register);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);
                startActivity(intent);
            }
        });

        CheckBox fwtk= (CheckBox) findViewById(R.id.fwtk);
        // The login button follows the terms checkbox: unchecking it disables password login. Its
        // starting state comes from the layout.
        fwtk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                login.setEnabled(isChecked);
            }
        });



        // This is the same view as username. The adapter is built from an empty array, so no
        // suggestions are offered.
        AutoCompleteTextView auto = (AutoCompleteTextView)findViewById(R.id.username); // 找到autotext对象
        String[] arr = new String[]{};// 自动补全的候选项

        // 新建适配器
        ArrayAdapter perlist = new ArrayAdapter(this,android.R.layout.simple_list_item_1,arr);
        auto.setAdapter(perlist); // 将适配器中的字段显示到autotext中

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled first so a second tap cannot send another request. Each
                // path that does not log in enables it again. After a successful login it stays
                // disabled.
                login.setEnabled(false);
                String mobile=username.getText().toString();
                String password=pwd.getText().toString();
                // Checks run in order: empty phone number, invalid phone format, empty password,
                // then a password shorter than 6 characters. For example "12345" is rejected
                // locally and no request is sent.
                if(VerUtil.isEmpty(mobile)) {
                    ToastUtil.Toasts(LoginActivity.this, "用户名不能为空！");
                    login.setEnabled(true);
                }else if(!VerUtil.isValidTelNumber(mobile)) {
                    ToastUtil.Toasts(LoginActivity.this, "用户名不是有效的手机号！");
                    login.setEnabled(true);
                }else if(TextUtils.isEmpty(password)) {
                        ToastUtil.Toasts(LoginActivity.this, "密码不能为空！");
                        login.setEnabled(true);
                    }else if(password.length()<6){
                            ToastUtil.Toasts(LoginActivity.this,"密码不正确！");
                            login.setEnabled(true);
                        }else{
                            RequestParams params = new RequestParams();
                            params.put("username", mobile);
                            params.put("password", password);
                            params.put("type", "android");
                            // A reply with success false shows the server's msg text. A transport
                            // failure goes to onFailure, which only re-enables the button after
                            // the base handler runs.
                            HttpConfig.post(LoginActivity.this, "/api/login", params, new JsonHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    if (response.getBoolean("success")) {
                                        final User user = response.getObject("user", User.class);
                                        final Shop shop = response.getObject("shop", Shop.class);
                                       goMainActivity(user,shop);

                                    } else {
                                        ToastUtil.Toasts(LoginActivity.this, response.getString("msg"));
                                        login.setEnabled(true);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    super.onFailure(statusCode, headers, responseBody, error);
                                    login.setEnabled(true);
                                }
                            });


        }

    }
    });

        // Opens the terms page from BASE_URL plus "/api/fwxy" in WebActivity, titled as the
        // service terms.
        TextView fwtk_detail= (TextView) findViewById(R.id.fwtk_detail);
        fwtk_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LoginActivity.this, WebActivity.class);
                i.putExtra("title", "服务条款");
                i.putExtra("url",HttpConfig.BASE_URL + "/api/fwxy");
                startActivity(i);
            }
        });
}

    /**
     * Shared by the password, QQ and WeChat logins. It saves the user and shop in the database,
     * the application and the preferences, which fill the username field next time. It loads the
     * chat groups and conversations, opens MainActivity and registers the push alias. Then it
     * signs in to the chat service with the username as id and its last six characters as
     * password. For example "13912345678" gives "345678". This screen only finishes when the chat
     * login succeeds. On a chat error it logs out of the chat service if connected and stays open.
     */
    private void goMainActivity(User user, Shop shop) {
        DbUtil.saveUser(user, shop);
        MyApplication.setUser(user);
        MyApplication.setShop(shop);
        SpUtils.setString(MyApplication.getInstance(), "username", user.getUsername());
        SpUtils.setString(MyApplication.getInstance(), "password", user.getPassword());
        SpUtils.setBoolean(MyApplication.getInstance(), "login", true);
        EMClient.getInstance().groupManager().loadAllGroups();
        EMClient.getInstance().chatManager().loadAllConversations();
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        MyApplication.registerPushAlias();
        EMClient.getInstance().login(user.getUsername(), user.getUsername().substring(user.getUsername().length() - 6), new EMCallBack() {//回调
            @Override
            public void onSuccess() {
               finish();
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.d("main", "============progress==========" + progress);
            }

            @Override
            public void onError(int code, String message) {
                if (EMClient.getInstance().isConnected())
                    EMClient.getInstance().logout(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The social SDK needs the activity result to deliver the QQ or WeChat authorization to
        // the listeners registered in onCreate.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {


        // The switch has only a default branch, so this method ignores every view.
        switch (v.getId()) {
            default:
                break;

        }
    }
}
