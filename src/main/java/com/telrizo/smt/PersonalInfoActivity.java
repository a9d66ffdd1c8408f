/*
 * Shows the signed-in user's profile and lets them edit the address, nickname, monthly income and
 * avatar, then sends the changes to the server. The profile is read from the local database in
 * onCreate and kept in user. The edit dialogs write into that object and its labels at once, and
 * onResume refreshes the labels from it. An avatar path goes through ClipActivity for cropping and
 * is then uploaded to /api/avatar. Save posts the kept profile to /api/saveUser, stores the user
 * the server returns, and opens IdCardActivity when that user has no ID card number.
 */
package com.telrizo.smt;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.dialog.AvatarDialog;
import com.telrizo.smt.dialog.InputDialog;
import com.telrizo.smt.dialog.NumberDialog;
import com.telrizo.smt.entity.User;
import com.telrizo.smt.utils.DbUtil;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * saveAvatar, the AvatarDialog.OnAvatarCallback method, stores the image path that the request-101
 * branch of onActivityResult sends to ClipActivity.
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener, AvatarDialog.OnAvatarCallback {
    TextView nickname1;
    TextView address1;
    TextView income;
    TextView username;
    TitleBarView titlebar;
    /**
     * Profile being edited; it is loaded in onCreate from DbUtil by the login user's id and
     * changed in place by each edit dialog until saveUser posts it.
     */
    User user;
    Button save;

    /**
     * Request code for ClipActivity; its result carries the cropped file under the "path" extra.
     */
    public static final int RESULT_CLIP_IMAGE = 102;
    public static final int RESULT_IDCARD_SELECT = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persion);
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        titlebar.setTitle("个人资料");
        titlebar.setBtnText("", "");
        // The profile comes from the local database, looked up by the id of MyApplication's login
        // user.
        user = DbUtil.getUserById(MyApplication.getLoginUser().getId());
        titlebar.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
            }
        });
        nickname1 = (TextView) findViewById(R.id.nickname1);
        address1 = (TextView) findViewById(R.id.address1);
        username = (TextView) findViewById(R.id.username);
        income = (TextView) findViewById(R.id.income);
        findViewById(R.id.avatar_layout).setOnClickListener(this);
        findViewById(R.id.nickname).setOnClickListener(this);
        findViewById(R.id.address).setOnClickListener(this);
        findViewById(R.id.income_layout).setOnClickListener(this);
        save=(Button)findViewById(R.id.save);
        save.setOnClickListener(this);
        // getAvatar is joined onto BASE_URL to form the image URL; Glide shows the default avatar
        // both while loading and when the load fails.
        String path = HttpConfig.BASE_URL + MyApplication.getLoginUser().getAvatar();
        ImageView avatar=(ImageView) findViewById(R.id.avatar);
        Glide.with(this).load(path).placeholder(R.drawable.avatar_default).error(R.drawable.avatar_default).centerCrop().crossFade().into(avatar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs after onCreate and again on each return to the screen, so the labels are
        // refilled from user each time instead of being set once.
        nickname1.setText(user.getNickName());
        address1.setText(user.getAddress());
        username.setText(user.getUsername());
        // income is an Integer that may be null, and then the label keeps its text; otherwise ""+
        // turns a value such as 3500 into "3500".
        if (user.getIncome() != null) {
            income.setText(""+user.getIncome());
        }
    }

    private String starText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        } else {
            if (text.length() < 6) {
                return text + "********";
            } else {
                String start = text.substring(0, 6);
                String end = text.substring(text.length() - 4);
                return start + "********" + end;
            }
        }
    }

    private static final Integer avatorDialog = 1;
    private static final Integer nameDialog = 2;
    private static final Integer idcardDialog = 3;
    private static final Integer bankDialog = 4;


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; the branches below are chosen by request code.
        if (resultCode == Activity.RESULT_OK) {
            // Request code 101 sends the path stored by saveAvatar straight to cropping, without a
            // MediaStore lookup.
            if (requestCode == 101) {

                Intent intent = new Intent(this, ClipActivity.class);
                intent.putExtra("path", path);
                startActivityForResult(intent, RESULT_CLIP_IMAGE);
            }
            if (requestCode == 100) {
                // Resolves the content Uri returned by the picker into a file path through the
                // MediaStore DATA column.
                String[] proj = {MediaStore.Images.Media.DATA};
                Uri uri = data.getData();
                CursorLoader loader = new CursorLoader(this, uri, proj, null, null, null);
                // Called directly rather than through a LoaderManager, so the query runs on the
                // calling thread.
                Cursor cursor = loader.loadInBackground();
                cursor.moveToFirst();
                // getColumnIndex returns -1 when the provider has no DATA column, so uriPath
                // becomes null instead of reading index -1.
                String uriPath = cursor.getColumnIndex(proj[0]) < 0 ? null : cursor.getString(cursor.getColumnIndex(proj[0]));
                // A missing column or a null or empty value keeps the path previously set by saveAvatar.
                if (uriPath != null && uriPath.length() > 0) {
                    path = uriPath;
                }
                Intent intent = new Intent(this, ClipActivity.class);
                intent.putExtra("path", path);
                startActivityForResult(intent, RESULT_CLIP_IMAGE);
            } else if (requestCode == RESULT_CLIP_IMAGE) { //头像上传
                String path = data.getStringExtra("path");
                System.out.print(path);
                RequestParams params = new RequestParams();
                try {
                    // RequestParams.put with a File throws FileNotFoundException when the file is
                    // missing; the upload is then skipped and only the stack trace is printed.
                    params.put("file", new File(path));
                    HttpConfig.post(MyApplication.getInstance(), "/api/avatar", params, new JsonHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                            super.onSuccess(statusCode, headers, res);
                            // On success the server's "path" becomes the login user's avatar, and
                            // the image view reloads from BASE_URL plus that path.
                            if (res.getBoolean("success")) {
                                MyApplication.getLoginUser().setAvatar(res.getString("path"));
                                String path = HttpConfig.BASE_URL + MyApplication.getLoginUser().getAvatar();
                                ImageView avatar=(ImageView) findViewById(R.id.avatar);
                                Glide.with(PersonalInfoActivity.this).load(path).asBitmap().placeholder(R.drawable.ic_empty).error(R.drawable.ic_error).centerCrop().into(avatar);
                            } else {
                                ToastUtil.Toasts(PersonalInfoActivity.this, "头像上传失败！");
                            }
                        }
                    });

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Dispatches by view id. Each edit dialog is shown with the tag "333" and reports back through
     * a callback that returns a message on rejected input and null otherwise.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address:

                InputDialog.newInstance("地址", user.getAddress()).setCallback(new InputDialog.OnInputCallback() {

                    @Override
                    public String inputContent(String content) {

                        // An empty address is refused with a message and the old address is kept;
                        // otherwise the change goes into user and the label at once, with no
                        // server call until save.
                        if (TextUtils.isEmpty(content)) {
                            return "地址不能为空！";
                        } else {
                            user.setAddress(content);
                            address1.setText(content);
                        }
                        return null;
                    }
                }).show(getSupportFragmentManager(), "333");
                break;
            case R.id.income_layout:
                NumberDialog.newInstance("月收入", income.getText().toString()).setCallback(new NumberDialog.OnInputCallback() {

                    @Override
                    public String inputContent(String content) {
                        // Clearing the field sets income to null. More than 9 characters is
                        // refused, which keeps Integer.parseInt in int range: a 9-digit value such
                        // as 999999999 stays below 2147483647.
                        if (TextUtils.isEmpty(content)) {
                            user.setIncome(null);
                            income.setText("");
                        } else if (content.length() > 9) {
                            return "月收入过大！";
                        } else {
                            user.setIncome(Integer.parseInt(content));
                            income.setText(content);
                        }

                        return null;
                    }
                }).show(getSupportFragmentManager(), "333");
                break;
            // Opens the avatar chooser dialog.
            case R.id.avatar_layout:
                AvatarDialog dialog = new AvatarDialog();
                dialog.show(getSupportFragmentManager(), "333");
                break;
            case R.id.nickname:
                InputDialog.newInstance("昵称", user.getNickName()).setCallback(new InputDialog.OnInputCallback() {

                    @Override
                    public String inputContent(String content) {
                        // No check comes before this update, so any nickname is taken as given, an
                        // empty one included.
                        user.setNickName(content);
                        nickname1.setText(content);
                        return null;
                    }
                }).show(getSupportFragmentManager(), "333");
                break;
            case R.id.save:
                // The button is disabled first so repeated taps cannot send a second save; every
                // path that does not finish the activity enables it again.
                save.setEnabled(false);
                // The address is checked again here because the other edits do not require it, and
                // the loaded profile may have none.
                if(TextUtils.isEmpty(user.getAddress())){
                    ToastUtil.Toasts(this,"地址不能为空！");
                    save.setEnabled(true);
                }
                else
                {
                    saveUser();
                }
                break;
        }
    }

    /**
     * Posts idCard, address, nickName and income from user, where income may be null. On success
     * the server's returned user replaces the database record and MyApplication's user, and this
     * screen closes, first opening IdCardActivity when the login user has no ID card number.
     */
    private void saveUser() {
        RequestParams params = new RequestParams();
        params.put("idCard", user.getIdCard());
        params.put("address", user.getAddress());
        params.put("nickName", user.getNickName());
        params.put("income", user.getIncome());
        HttpConfig.post(this, "/api/saveUser", params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                if (res.getBoolean("success")) {

                    // This local user hides the field; it is stored and set on MyApplication
                    // before the ID card check reads the login user.
                    User user = res.getObject("user",User.class);
                    DbUtil.saveUser(user);
                    MyApplication.setUser(user);
                    ToastUtil.Toasts(PersonalInfoActivity.this, "信息已经提交成功");
                    if (TextUtils.isEmpty(MyApplication.getLoginUser().getIdCard()) )
                    {
                        startActivity(new Intent(PersonalInfoActivity.this, IdCardActivity.class));
                    }
                    PersonalInfoActivity.this.finish();
                } else {
                    save.setEnabled(true);
                    // Shows the server's msg when it is present, otherwise a generic failure text.
                    if(!TextUtils.isEmpty(res.getString("msg")))
                    {
                        ToastUtil.Toasts(PersonalInfoActivity.this, res.getString("msg"));
                    }
                    else
                    {
                        ToastUtil.Toasts(PersonalInfoActivity.this, "保存用户信息失败!");
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                save.setEnabled(true);
            }
        });
    }

    /**
     * Image path to crop; saveAvatar sets it, and the request-100 branch replaces it with the
     * picked image's path when one is found.
     */
    private String path;

    @Override
    public void saveAvatar(String path) {
        this.path = path;
    }
}
