/*
 * Lets a shop owner view and upload a business license image. On start it posts to
 * /api/getShopModifyInfo. If the returned shop already has a license path, a thumbnail is shown,
 * save is disabled and the modify button appears; otherwise the save button is shown. An image
 * path reaches localRegno either through saveAvatar or through onActivityResult, which previews it
 * and enables save. Saving uploads that file to /api/saveRegno, opens VideoUploadActivity when the
 * loaded shop has no video, and then closes the screen.
 */
package com.telrizo.smt;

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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.dialog.AvatarDialog;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

public class RegnoActivity extends BaseActivity implements AvatarDialog.OnAvatarCallback {
    TitleBarView titleBarView;
    private static final int REQUEST_RECORD = 2001;
    ImageView regno;
    /**
     * Filled only by a successful /api/getShopModifyInfo response and null until then, which the
     * image click handler and the save callback both check.
     */
    Shop shop;
    Button save;
    Button modify;
    /**
     * Set by the modify button and never reset here; once it is true, tapping the image always
     * opens the picker dialog.
     */
    boolean modifySign = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regno);
        titleBarView = (TitleBarView)findViewById(R.id.titlebar);
        titleBarView.setTitle("营业执照");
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

        regno = (ImageView)findViewById(R.id.regno);
        save = (Button)findViewById(R.id.save);
        modify = (Button)findViewById(R.id.modify);
        regno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only in modify mode, before shop info has loaded, or when the
                // shop has no stored license, so tapping the image alone cannot replace a license
                // already on file.
                if(modifySign || shop==null || TextUtils.isEmpty(shop.getRegNo())) {
                    new AvatarDialog().show(getSupportFragmentManager(), "333");
                }
            }
        });


        modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modifySign = true;
                new AvatarDialog().show(getSupportFragmentManager(), "333");
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so repeated taps cannot send several uploads; each failure branch
                // below turns it back on.
                save.setEnabled(false);
                RequestParams params = new RequestParams();
                try {
                    if(TextUtils.isEmpty(localRegno)){
                        ToastUtil.Toasts(RegnoActivity.this,"请先选择营业执照！");
                        save.setEnabled(true);
                    }else {
                        // RequestParams.put with a File throws FileNotFoundException when the file
                        // is absent, and the catch below reports that with the path.
                        params.put("regno",new File(localRegno));
                        HttpConfig.post(RegnoActivity.this, "/api/saveRegno", params, new JsonHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                                if(res.getBoolean("success")){
                                    ToastUtil.Toasts(RegnoActivity.this,"保存成功！");
                                    // The video step follows only when shop info loaded and the
                                    // shop has no video; either way this screen then closes.
                                    if(shop!=null && TextUtils.isEmpty(shop.getVideo())) {
                                        startActivity(new Intent(RegnoActivity.this, VideoUploadActivity.class));
                                    }
                                    finish();
                                }else{
                                    save.setEnabled(true);
                                    ToastUtil.Toasts(RegnoActivity.this,"保存失败！");
                                }
                            }
                        });
                    }
                } catch (FileNotFoundException e) {
                    ToastUtil.Toasts(RegnoActivity.this,"不能找到文件"+localRegno+"。");
                    save.setEnabled(true);
                    e.printStackTrace();
                }
            }
        });
        HttpConfig.post(RegnoActivity.this, "/api/getShopModifyInfo", new RequestParams(), new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                if(res.getBoolean("success")){
                    shop = JSON.parseObject(res.getString("shop"), Shop.class);
                    if(!TextUtils.isEmpty(shop.getRegNo())){
                        // The thumbnail URL inserts _thumb before every dot in the stored path, so
                        // a path like /up/a.jpg loads BASE_URL + /up/a_thumb.jpg.
                        Glide.with(RegnoActivity.this).load(HttpConfig.BASE_URL + shop.getRegNo().replace(".", "_thumb.")).asBitmap().into(regno);
                        save.setEnabled(false);
                        modify.setVisibility(View.VISIBLE);
                    }else{
                        save.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Local path of the image to upload; an empty or null value means nothing has been chosen, and
     * the save handler rejects it with a toast.
     */
    private String localRegno;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            // For code 101 nothing is read from the intent; the branch previews whatever path
            // localRegno already holds.
            if(requestCode == 101){
                Glide.with(this).load(new File(localRegno)).into(regno);
                save.setVisibility(View.VISIBLE);
                modify.setVisibility(View.GONE);
                save.setEnabled(true);
            }else if(requestCode == 100){
                String imgPath="";
                String[] proj = { MediaStore.Images.Media.DATA };
                Uri uri = data.getData();
                // For code 100 the returned content URI is queried for the MediaStore DATA column
                // and the first row's file path is used; an empty or null path leaves the previous
                // selection and buttons unchanged.
                CursorLoader cursorLoader = new CursorLoader(this, uri, proj, null, null, null);
                Cursor cursor = cursorLoader.loadInBackground();
                cursor.moveToFirst();
                //最后根据索引值获取图片路径
                imgPath = cursor.getString(cursor.getColumnIndex(proj[0]));
                if(imgPath!=null && imgPath.length()>0){
                    localRegno = imgPath;
                    Glide.with(this).load(new File(localRegno)).into(regno);
                    save.setVisibility(View.VISIBLE);
                    modify.setVisibility(View.GONE);
                    save.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void saveAvatar(String avatarPath) {
        localRegno = avatarPath;
    }
}
