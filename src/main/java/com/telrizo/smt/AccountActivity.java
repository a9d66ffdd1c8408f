/*
 * Shows the account and security screen, where the logged-in user links or unlinks WeChat and QQ
 * and opens the password and phone-number screens. onCreate fills each row from MyApplication's
 * login user, and onClick picks a flow by row. A linked account asks for confirmation and posts to
 * /api/unBindAccount, while an unlinked one first fetches the platform profile through UMShareAPI
 * and posts it to /api/bindAccount. Each successful reply carries the updated user, which is saved
 * with DbUtil and set in MyApplication, so the linked state checked on the next click follows the
 * server.
 */
package com.telrizo.smt;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.dialog.ConfirmDialog;
import com.telrizo.smt.entity.User;
import com.telrizo.smt.utils.DbUtil;
import com.telrizo.smt.utils.DisplayUtils;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

//账号安全
public class AccountActivity extends BaseActivity implements View.OnClickListener {

    TitleBarView titleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        // Only the left button acts, closing the screen; the right one has an empty handler and is
        // hidden just below.
        titleBarView = (TitleBarView) findViewById(R.id.titlebar);
        titleBarView.setTitle("账号与安全");
        titleBarView.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish(); //返回
            }

            @Override
            public void rightClick() {
            }
        });
        titleBarView.setRightBtnVisable(false);
        // All four rows share this activity as their click listener, and onClick tells them apart
        // by view id.
        findViewById(R.id.wx_layout).setOnClickListener(this);
        findViewById(R.id.qq_layout).setOnClickListener(this);
        findViewById(R.id.mm_layout).setOnClickListener(this);
        findViewById(R.id.mobile_layout).setOnClickListener(this);

        wx = (TextView) findViewById(R.id.wx);
        qq = (TextView) findViewById(R.id.qq);
        mobile = (TextView) findViewById(R.id.mobile);
        // The mm_layout row is itself a TextView, so one view both takes clicks and shows the
        // arrow.
        mm_layout=(TextView) findViewById(R.id.mm_layout);


        // One drawable, 20 dp square converted to pixels, is shared by all four labels.
        // setCompoundDrawables uses the bounds already on the drawable, so setBounds must come
        // first or the arrow would not be sized.
        Drawable drawableRight = getResources().getDrawable(R.drawable.right);
        int arrowSize = DisplayUtils.dip2px(this, 20);
        drawableRight.setBounds(0, 0, arrowSize, arrowSize);
        wx.setCompoundDrawables(null, null, drawableRight, null);
        qq.setCompoundDrawables(null, null, drawableRight, null);
        mobile.setCompoundDrawables(null, null, drawableRight, null);
        mm_layout.setCompoundDrawables(null, null, drawableRight, null);


        // TextUtils.isEmpty treats null and "" alike, so either shows 未绑定 (not linked); otherwise
        // the linked account's display name is shown.
        if (TextUtils.isEmpty(MyApplication.getLoginUser().getWeixinName())) {
            wx.setText("未绑定");
        } else {
            wx.setText(MyApplication.getLoginUser().getWeixinName());
        }

        if (TextUtils.isEmpty(MyApplication.getLoginUser().getQqName())) {
            qq.setText("未绑定");
        } else {
            qq.setText(MyApplication.getLoginUser().getQqName());
        }

        // The login username is what is shown as the current phone number.
        mobile.setText("当前手机号:" + MyApplication.getLoginUser().getUsername());
    }

    /**
     * Labels set in onCreate and rewritten later by the bind and unbind callbacks.
     */
    TextView wx, qq, mobile,mm_layout;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wx_layout:
                //修改微信号
                if(!TextUtils.isEmpty(MyApplication.getLoginUser().getWeixinOpenId())){
                    // Linked state is decided by the WeChat open id, not by the name shown, so a
                    // user with an open id but no name still gets the unbind dialog.
                    ConfirmDialog.newInstance("提示", "您已经绑定微信号,是否解绑？")
                            .setOklistener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Only the platform type is sent, with no user id or open id,
                                    // and the request is made only after the dialog's OK button.
                                    RequestParams params = new RequestParams();
                                    params.put("type","weixin");
                                    HttpConfig.post(AccountActivity.this, "/api/unBindAccount", params, new JsonHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                                            // On success, the reply's user replaces the local copy
                                            // in both the database and MyApplication, so the next
                                            // click sees the open id as cleared. On failure, the
                                            // server's msg is shown and nothing local changes.
                                            if (res.getBoolean("success")) {
                                                ToastUtil.Toasts(AccountActivity.this, "微信解绑成功！");
                                                User u = JSON.parseObject(res.getString("user"),User.class);
                                                DbUtil.saveUser(u);
                                                MyApplication.setUser(u);
                                                // The label is reset by hand here instead of being
                                                // read from the returned user.
                                                wx.setText("未绑定");
                                            } else {
                                                ToastUtil.Toasts(AccountActivity.this, res.getString("msg"));
                                            }
                                        }
                                    });
                                }
                            }).show(getSupportFragmentManager(), "");
                }else{
                    // With no open id yet, UMShareAPI fetches the WeChat profile first, and only
                    // its onComplete goes on to bind.
                    UMShareAPI.get(this).getPlatformInfo( this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                        }

                        @Override
                        public void onComplete(SHARE_MEDIA share_media, int i, Map<String,String> map) {
                            RequestParams params = new RequestParams();
                            params.put("type", "weixin");
                            // The platform map's uid is sent as openId and its name as the name to
                            // store.
                            params.put("openId", map.get("uid"));
                            params.put("name", map.get("name"));
                            HttpConfig.post(AccountActivity.this, "/api/bindAccount", params, new JsonHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                                    if (res.getBoolean("success")) {
                                        ToastUtil.Toasts(AccountActivity.this, "微信绑定成功！");
                                        User u = JSON.parseObject(res.getString("user"),User.class);
                                        DbUtil.saveUser(u);
                                        MyApplication.setUser(u);
                                        // The label takes the name from the server's returned
                                        // user, not from the platform map.
                                        wx.setText(u.getWeixinName());
                                    } else {
                                        ToastUtil.Toasts(AccountActivity.this, res.getString("msg"));
                                    }
                                }
                            });
                        }
                        // Errors and cancellation end the flow silently: nothing is posted and no
                        // message is shown.
                        @Override
                        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        }
                        @Override
                        public void onCancel(SHARE_MEDIA share_media, int i) {

                        }
                    });
                }
                break;
            case R.id.qq_layout:
                // The QQ branch repeats the WeChat flow with type qq, the QQ open id check and the
                // qq label.
                if(!TextUtils.isEmpty(MyApplication.getLoginUser().getQqOpenId())){
                    ConfirmDialog.newInstance("提示", "您已经绑定QQ号,是否解绑？")
                            .setOklistener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    RequestParams params = new RequestParams();
                                    params.put("type","qq");
                                    HttpConfig.post(AccountActivity.this, "/api/unBindAccount", params, new JsonHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                                            if (res.getBoolean("success")) {
                                                ToastUtil.Toasts(AccountActivity.this, "QQ解绑成功！");
                                                User u = JSON.parseObject(res.getString("user"),User.class);
                                                DbUtil.saveUser(u);
                                                MyApplication.setUser(u);
                                                qq.setText("未绑定");
                                            } else {
                                                ToastUtil.Toasts(AccountActivity.this, res.getString("msg"));
                                            }
                                        }
                                    });
                                }
                            }).show(getSupportFragmentManager(), "");
                }else{
                    // Same profile fetch as for WeChat, with SHARE_MEDIA.QQ.
                    UMShareAPI.get(this).getPlatformInfo( this, SHARE_MEDIA.QQ, new UMAuthListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                        }

                        @Override
                        public void onComplete(SHARE_MEDIA share_media, int i, Map<String,String> map) {
                            RequestParams params = new RequestParams();
                            params.put("type", "qq");
                            params.put("openId", map.get("uid"));
                            params.put("name", map.get("name"));
                            HttpConfig.post(AccountActivity.this, "/api/bindAccount", params, new JsonHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                                    if (res.getBoolean("success")) {
                                        ToastUtil.Toasts(AccountActivity.this, "qq绑定成功！");
                                        User u = JSON.parseObject(res.getString("user"),User.class);
                                        DbUtil.saveUser(u);
                                        MyApplication.setUser(u);
                                        qq.setText(u.getQqName());
                                    } else {
                                        ToastUtil.Toasts(AccountActivity.this, res.getString("msg"));
                                    }
                                }
                            });
                        }
                        @Override
                        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        }
                        @Override
                        public void onCancel(SHARE_MEDIA share_media, int i) {

                        }
                    });
                }
                break;
            // Password and phone changes open their own screens with startActivity, so no result
            // comes back to this one.
            case R.id.mm_layout:
                startActivity(new Intent(this,ModifyPwdActivity.class));
                break;
            case R.id.mobile_layout:
                //修改手机号
                startActivity(new Intent(this,MobileActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 授权回调交给UMShareAPI处理
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
