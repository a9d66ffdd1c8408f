/*
 * Collects a user's real name, ID number and two ID-card photos, shows the current review status,
 * and submits them for review. onCreate asks /api/userAttr for the stored record and review state,
 * filling temp and the image views, and onResume refills the form from temp. Photo taps open
 * AvatarDialog, and onActivityResult stores the chosen camera or gallery file in temp for the side
 * held in side. Saving validates the form, uploads changed photos one after another through
 * /api/uploadFile, then posts everything to /api/idCard. The save button stays disabled while this
 * chain runs and is re-enabled on each failure path.
 */
package com.telrizo.smt;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.dialog.AvatarDialog;
import com.telrizo.smt.entity.User;
import com.telrizo.smt.entity.UserTemp;
import com.telrizo.smt.utils.DbUtil;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.IdCardUtil;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;

/**
 * Implements OnAvatarCallback so AvatarDialog can hand back the file path that the camera result
 * later reads.
 */
public class IdCardActivity extends BaseActivity implements View.OnClickListener, AvatarDialog.OnAvatarCallback{

    /**
     * Selects which photo a pick applies to: 0 means the first (z) photo, and any other value
     * means the second (f) photo, because onActivityResult tests only for 0.
     */
    int side= 0;
    ImageView idcard_z;
    ImageView idcard_f;
    EditText name,idcard;
    /**
     * Path handed over by saveAvatar. Only the camera result (request 101) reads it. The gallery
     * result looks up its own path in a local variable of the same name.
     */
    private String path;

    TitleBarView titleBarView;
    /**
     * Holds both photos' state: local file paths from picking, server paths and thumbnails from
     * the server or from uploads, and change flags marking which local photo still needs
     * uploading.
     */
    UserTemp temp;
    /**
     * Gates the photo pickers in onClick. It turns true only after /api/userAttr reports no
     * record, a pending review or a rejection. An approved record or an unsuccessful reply leaves
     * the photos fixed.
     */
    private boolean modify=false;
    private Button save;

    private TextView msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard);

        msg= findViewById(R.id.msg);
        save=(Button)findViewById(R.id.save);
        save.setOnClickListener(this);
        // temp is assigned only here, so on a fresh screen this always runs, and the form starts
        // from the logged-in user's name and ID number before the server answer arrives.
        if(temp==null) {
            temp=new UserTemp();
            temp.setName(MyApplication.getLoginUser().getName());
            temp.setIdCard(MyApplication.getLoginUser().getIdCard());
            // Nothing in this callback runs unless success is true. Any other reply leaves modify
            // false and the save button as the layout defines it.
            HttpConfig.post(this, "/api/userAttr", new RequestParams(), new JsonHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                    if(res.getBoolean("success")){
                        JSONObject attr=res.getJSONObject("attr");
                        if(attr!=null){
                            // State 1 is shown as awaiting review and state 2 as approved. Every
                            // other value is treated as a rejection, with the remark appended when
                            // it is non-empty. Approved disables both text fields, hides save and
                            // leaves modify false, so photo taps do nothing.
                            int state = attr.getInteger("state");
                            if(state==1){
                                msg.setText("待审核");
                                save.setVisibility(View.VISIBLE);
                                modify=true;
                            }else if(state==2){
                                msg.setText("审核已通过");
                                save.setVisibility(View.GONE);
                                name.setEnabled(false);
                                idcard.setEnabled(false);
                            }else{
                                modify=true;
                                String reason = attr.getString("remark");
                                if (TextUtils.isEmpty(reason)) {
                                    reason = "";
                                } else {
                                    reason = ",驳回原因:" + reason;
                                }
                                msg.setText("审核驳回" + reason);
                                save.setVisibility(View.VISIBLE);
                            }
                            // Thumbnails are stored and drawn first for each side. The full-size
                            // paths below only draw when the matching thumbnail is empty, so a
                            // thumbnail is never replaced by the larger image.
                            if(attr.containsKey("frontThumb")){
                                temp.setIdCardThumbZ(attr.getString("frontThumb"));
                                if(!TextUtils.isEmpty(temp.getIdCardThumbZ())){
                                    Glide.with(IdCardActivity.this)
                                            .load(HttpConfig.BASE_URL + temp.getIdCardThumbZ())
                                            .placeholder(R.drawable.ic_empty)
                                            .error(R.drawable.ic_error)
                                            .centerCrop()
                                            .crossFade()
                                            .into(idcard_z);
                                }
                            }
                            if(attr.containsKey("backThumb")){
                                temp.setIdCardThumbF(attr.getString("backThumb"));
                                if(!TextUtils.isEmpty(temp.getIdCardThumbF())){
                                    Glide.with(IdCardActivity.this)
                                            .load(HttpConfig.BASE_URL + temp.getIdCardThumbF())
                                            .placeholder(R.drawable.ic_empty)
                                            .error(R.drawable.ic_error)
                                            .centerCrop()
                                            .crossFade()
                                            .into(idcard_f);
                                }
                            }
                            // The full-size path is always kept in temp, because the save checks
                            // and saveUser read it, even when it is not drawn.
                            if(attr.containsKey("front")){
                                temp.setIdCardHttpZ(attr.getString("front"));
                                if(!TextUtils.isEmpty(temp.getIdCardHttpZ()) && TextUtils.isEmpty(temp.getIdCardThumbZ())){
                                    Glide.with(IdCardActivity.this)
                                            .load(HttpConfig.BASE_URL + temp.getIdCardHttpZ())
                                            .placeholder(R.drawable.ic_empty)
                                            .error(R.drawable.ic_error)
                                            .centerCrop()
                                            .crossFade()
                                            .into(idcard_z);
                                }
                            }
                            if(attr.containsKey("back")){
                                temp.setIdCardHttpF(attr.getString("back"));
                                if(!TextUtils.isEmpty(temp.getIdCardHttpF()) && TextUtils.isEmpty(temp.getIdCardThumbF())){
                                    Glide.with(IdCardActivity.this)
                                            .load(HttpConfig.BASE_URL + temp.getIdCardHttpF())
                                            .placeholder(R.drawable.ic_empty)
                                            .error(R.drawable.ic_error)
                                            .centerCrop()
                                            .crossFade()
                                            .into(idcard_f);
                                }
                            }

                        }else{
                            // No record exists yet, so the user may fill in everything and pick
                            // both photos.
                            save.setVisibility(View.VISIBLE);
                            modify=true;
                        }
                    }
                }
            });
        }

        titleBarView= (TitleBarView)findViewById(R.id.titlebar);
        titleBarView.setTitle("身份信息");
        titleBarView.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        titleBarView.setRightBtnVisable(false);
        idcard_z = (ImageView)findViewById(R.id.idcard_z);
        idcard_f = (ImageView)findViewById(R.id.idcard_f);
        idcard_z.setOnClickListener(this);
        idcard_f.setOnClickListener(this);

        name=(EditText)findViewById(R.id.name);
        idcard=(EditText)findViewById(R.id.idcard);
    }

    /**
     * Runs after onCreate and again after returning from the camera or gallery. It fills a text
     * field only while that field is still empty, so anything the user typed is kept.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(!TextUtils.isEmpty(temp.getName()) && TextUtils.isEmpty(name.getText())){
            name.setText(temp.getName());
        }
        if(!TextUtils.isEmpty(temp.getIdCard()) && TextUtils.isEmpty(idcard.getText())){
            idcard.setText(temp.getIdCard());
        }
        // For each side the image is chosen in this order: a local file picked on this device,
        // then the server thumbnail, then the full server image. A newly picked photo therefore
        // wins over the stored one.
        if(!TextUtils.isEmpty(temp.getIdCardZ())){
            Glide.with(this)
                    .load(new File(temp.getIdCardZ()))
                    .placeholder(R.drawable.ic_empty)
                    .error(R.drawable.ic_error)
                    .centerCrop()
                    .crossFade()
                    .into(idcard_z);
        }else if(!TextUtils.isEmpty(temp.getIdCardThumbZ())){
            Glide.with(this)
                    .load(HttpConfig.BASE_URL + temp.getIdCardThumbZ())
                    .placeholder(R.drawable.ic_empty)
                    .error(R.drawable.ic_error)
                    .centerCrop()
                    .crossFade()
                    .into(idcard_z);
        }else if(!TextUtils.isEmpty(temp.getIdCardHttpZ())){
            Glide.with(this)
                    .load(HttpConfig.BASE_URL + temp.getIdCardHttpZ())
                    .placeholder(R.drawable.ic_empty)
                    .error(R.drawable.ic_error)
                    .centerCrop()
                    .crossFade()
                    .into(idcard_z);
        }
        if(!TextUtils.isEmpty(temp.getIdCardF())){
            Glide.with(this)
                    .load(new File(temp.getIdCardF()))
                    .placeholder(R.drawable.ic_empty)
                    .error(R.drawable.ic_error)
                    .centerCrop()
                    .crossFade()
                    .into(idcard_f);
        }else if(!TextUtils.isEmpty(temp.getIdCardThumbF())){
            Glide.with(this)
                    .load(HttpConfig.BASE_URL + temp.getIdCardThumbF())
                    .placeholder(R.drawable.ic_empty)
                    .error(R.drawable.ic_error)
                    .centerCrop()
                    .crossFade()
                    .into(idcard_f);
        }else if(!TextUtils.isEmpty(temp.getIdCardHttpF())){
            Glide.with(this)
                    .load(HttpConfig.BASE_URL + temp.getIdCardHttpF())
                    .placeholder(R.drawable.ic_empty)
                    .error(R.drawable.ic_error)
                    .centerCrop()
                    .crossFade()
                    .into(idcard_f);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.save:
                // The button is disabled before the checks to block a second tap. Each failed
                // check turns it back on. On the upload path it stays off until the request chain
                // fails or the screen closes on success.
                findViewById(R.id.save).setEnabled(false);
                // A photo counts as present if it was either picked locally or already has a
                // server path. The checks run in order: first photo, second photo, name, ID number
                // present, then ID number format. Only the first failure is reported.
                if(TextUtils.isEmpty(temp.getIdCardZ()) && TextUtils.isEmpty(temp.getIdCardHttpZ())){
                    ToastUtil.Toasts(getBaseContext(),"请选择手持身份证正面照片！");
                    findViewById(R.id.save).setEnabled(true);
                }else if (TextUtils.isEmpty(temp.getIdCardF()) && TextUtils.isEmpty(temp.getIdCardHttpF())){
                    ToastUtil.Toasts(getBaseContext(),"请选择身份证照片！");
                    findViewById(R.id.save).setEnabled(true);
                }else if (TextUtils.isEmpty(name.getText().toString())){
                    ToastUtil.Toasts(getBaseContext(),"姓名不能为空！");
                    findViewById(R.id.save).setEnabled(true);
                }else if (TextUtils.isEmpty(idcard.getText().toString())){
                    ToastUtil.Toasts(getBaseContext(),"身份证号不能为空！");
                    findViewById(R.id.save).setEnabled(true);
                }else if (!IdCardUtil.isIdCard(idcard.getText().toString())){
                    ToastUtil.Toasts(getBaseContext(),"身份证号码格式不正确！");
                    findViewById(R.id.save).setEnabled(true);
                }else{
                    // Uploads run front first, then back. With both changed, uploadSfzZ chains to
                    // uploadSfzF, which calls saveUser, so three requests run one after another.
                    // With only the back changed, one upload comes before saveUser. With neither
                    // changed, saveUser is called directly.
                    if(temp!=null && temp.isChangeZ()) {
                        uploadSfzZ();
                    }else if(temp!=null && temp.isChangeF()){
                        uploadSfzF();
                    }else{
                        saveUser();
                    }
                }
                break;
            case R.id.idcard_z:
                // side must be set before the dialog opens, because onActivityResult uses it to
                // decide which photo the result replaces.
                if(modify){
                    side=0;
                    new AvatarDialog().show(getSupportFragmentManager(),"");
                }
                break;
            case R.id.idcard_f:
                if(modify) {
                    side = 1;
                    new AvatarDialog().show(getSupportFragmentManager(), "");
                }
                break;
        }
    }

    /**
     * Name and ID number are trimmed before sending. Photo fields go out only when at least one
     * side changed. In that case all four server paths are sent, including whatever the unchanged
     * side holds from /api/userAttr.
     */
    private void saveUser(){
        RequestParams params=new RequestParams();
        params.put("name",name.getText().toString().trim());
        params.put("idCard",idcard.getText().toString().trim());
        if(temp!=null && (temp.isChangeF() || temp.isChangeZ())){
            params.put("change",Boolean.valueOf(true));
            params.put("idCardZ",temp.getIdCardHttpZ());
            params.put("idCardF",temp.getIdCardHttpF());
            params.put("idCardThumbZ",temp.getIdCardThumbZ());
            params.put("idCardThumbF",temp.getIdCardThumbF());
        }
        HttpConfig.post(this, "/api/idCard", params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                // On success, the returned user replaces both the stored copy and the
                // application's current user, and then the screen closes. Otherwise the server's
                // msg is shown, or a fixed message if msg is empty.
                if(res.getBoolean("success")){
                    User user=res.getObject("user",User.class);
                    DbUtil.saveUser(user);
                    MyApplication.setUser(user);
                    ToastUtil.Toasts(IdCardActivity.this,"信息已经提交成功，请等待审核");
                    finish();
                }else{
                    save.setEnabled(true);
                    if (!TextUtils.isEmpty(res.getString("msg"))) {
                        ToastUtil.Toasts(IdCardActivity.this, res.getString("msg"));
                    } else {
                        ToastUtil.Toasts(IdCardActivity.this, "保存用户信息失败!");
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

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled camera or gallery, change nothing.
        if (resultCode == Activity.RESULT_OK) {
            // The camera returns no path in data, so the path stored earlier through saveAvatar is
            // used. Marking the side as changed makes the next save upload it.
            if (requestCode == 101) {//相机页面回调
                if(side==0) {
                    temp.setIdCardZ(path);
                    temp.setChangeZ(true);
                    Glide.with(this).load(new File(path)).crossFade()
                            .placeholder(R.drawable.ic_empty)
                            .error(R.drawable.ic_error)
                            .centerCrop()
                            .into(idcard_z);
                }else {
                    temp.setIdCardF(path);
                    temp.setChangeF(true);
                    Glide.with(this).load(new File(path))
                            .crossFade()
                            .placeholder(R.drawable.ic_empty)
                            .error(R.drawable.ic_error)
                            .centerCrop()
                            .into(idcard_f);
                }
            }else if(requestCode == 100){//相册页面回调
                // The picked image's Uri is resolved to a file path through the MediaStore DATA
                // column. A missing column gives a null path.
                String[] proj = { MediaStore.Images.Media.DATA};
                Uri uri = data.getData();
                CursorLoader loader = new CursorLoader(this, uri, proj, null, null, null);
                Cursor cursor = loader.loadInBackground();
                cursor.moveToFirst();
                String path=cursor.getColumnIndex(proj[0]) < 0 ? null : cursor.getString(cursor.getColumnIndex(proj[0]));
                cursor.close();
                if (TextUtils.isEmpty(path)) return; // no file path from the gallery: the photo stays as it was
                if(side==0) {
                    temp.setIdCardZ(path);
                    temp.setChangeZ(true);
                    Glide.with(this).load(new File(path)).crossFade().centerCrop().into(idcard_z);
                }else{
                    temp.setIdCardF(path);
                    temp.setChangeF(true);
                    Glide.with(this).load(new File(path))
                            .crossFade()
                            .placeholder(R.drawable.ic_empty)
                            .error(R.drawable.ic_error)
                            .centerCrop()
                            .into(idcard_f);
                }
            }
        }
    }

    /**
     * Called by AvatarDialog. It only records the path for the camera result to use.
     */
    @Override
    public void saveAvatar(String path) {
        this.path=path;
    }

    /**
     * Uploads the local front photo with type image. On success it stores the returned full path
     * and thumbnail in temp so saveUser can send them. The chain then continues with the back
     * photo if that side changed, or with saveUser if it did not.
     */
    private void uploadSfzZ(){
        try {
            RequestParams params = new RequestParams();
            params.put("type", "image");
            // RequestParams.put with a File throws FileNotFoundException when the file does not
            // exist. That lands in the catch below, which re-enables save and shows an upload
            // failure message.
            params.put("file", new File(temp.getIdCardZ()));
            HttpConfig.post(this, "/api/uploadFile", params, new JsonHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                    if (res.getBoolean("success")) {
                        temp.setIdCardHttpZ(res.getString("path"));
                        temp.setIdCardThumbZ(res.getString("thumb"));
                        if (temp.isChangeF()) {
                            uploadSfzF();
                        } else {
                            saveUser();
                        }
                    } else {
                        // A rejected upload stops the chain. The server message is shown if there
                        // is one, and save is re-enabled.
                        if (!TextUtils.isEmpty(res.getString("msg"))) {
                            ToastUtil.Toasts(IdCardActivity.this, res.getString("msg"));
                        }
                        save.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    save.setEnabled(true);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            save.setEnabled(true);
            ToastUtil.Toasts(getBaseContext(),"上传身份证信息失败！");
        }
    }
    /**
     * Works like uploadSfzZ, but for the back photo. Success always proceeds to saveUser, because
     * the back photo is the last upload in the chain.
     */
    private void uploadSfzF(){
        try {
            RequestParams params = new RequestParams();
            params.put("type", "image");
            params.put("file", new File(temp.getIdCardF()));
            HttpConfig.post(this, "/api/uploadFile", params, new JsonHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                    if (res.getBoolean("success")) {
                        temp.setIdCardHttpF(res.getString("path"));
                        temp.setIdCardThumbF(res.getString("thumb"));
                        saveUser();
                    } else {
                        if (!TextUtils.isEmpty(res.getString("msg"))) {
                            ToastUtil.Toasts(IdCardActivity.this, res.getString("msg"));
                        }
                        save.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    save.setEnabled(true);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            save.setEnabled(true);
            ToastUtil.Toasts(getBaseContext(),"上传身份证信息失败！");
        }
    }
}
