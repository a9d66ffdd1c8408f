/*
 * Lets a shop view, choose or record, and upload its video, and pay a fee before replacing an
 * existing one. onCreate loads the shop from the server and sets which controls show and the
 * review message. Choosing a file or recording returns through onActivityResult, which stores the
 * path in localVideo and shows the save button; save uploads that file. The modify button either
 * reveals the choosing controls or, when the user's video fee is 0, runs a confirm dialog, a
 * payment way dialog, a server charge and a Pingpp payment. That payment's result also arrives in
 * onActivityResult, and cancelOrder is called for a failed or cancelled one.
 */
package com.telrizo.smt;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.dialog.AlertDialog;
import com.telrizo.smt.dialog.ConfirmDialog;
import com.telrizo.smt.dialog.PayWayDialog;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.entity.ShopAttr;
import com.telrizo.smt.utils.FileUtils;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.video.configuration.CaptureConfiguration;
import com.telrizo.smt.video.configuration.PredefinedCaptureConfigurations.CaptureQuality;
import com.telrizo.smt.video.configuration.PredefinedCaptureConfigurations.CaptureResolution;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;
import com.pingplusplus.android.Pingpp;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

public class VideoUploadActivity extends BaseActivity implements View.OnClickListener {
    TitleBarView titleBarView;
    private ImageView slt;
    /**
     * Path of the video chosen or recorded on this device; when set, it takes precedence for
     * playback and is what save uploads.
     */
    private String localVideo;
    Button save, modify;
    TextView msg;
    /**
     * Null until the info request succeeds; the play and save handlers check for that.
     */
    private Shop shop;
    /**
     * Order number returned with the charge, kept so cancelOrder can name the order after a failed
     * or cancelled payment.
     */
    public String orderNo;
    /**
     * Checked in onActivityResult alongside the literal codes 8 for the file picker and 9 for the
     * capture screen.
     */
    private static final int REQUEST_RECORD = 2001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_upload);


        titleBarView = (TitleBarView) findViewById(R.id.titlebar);
        titleBarView.setTitle("上传视频");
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

        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.select).setOnClickListener(this);
        findViewById(R.id.recording).setOnClickListener(this);
        save = (Button) findViewById(R.id.save);
        modify = (Button) findViewById(R.id.modify);
        save.setOnClickListener(this);
        modify.setOnClickListener(this);
        slt = (ImageView) findViewById(R.id.slt);
        msg = (TextView) findViewById(R.id.msg);

        //获取信息
        HttpConfig.post(this, "/api/getShopModifyInfo", new RequestParams(), new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                // The reply's shop decides the layout. With a stored video the page opens in view
                // mode: save disabled, modify shown and the choosing controls hidden. Without one,
                // save is shown.
                if (res.getBoolean("success")) {
                    shop = JSON.parseObject(res.getString("shop"), Shop.class);

                    if (!TextUtils.isEmpty(shop.getVideo())) {
                        save.setEnabled(false);
                        modify.setVisibility(View.VISIBLE);
                        findViewById(R.id.select).setVisibility(View.GONE);
                        findViewById(R.id.recording).setVisibility(View.GONE);
                        findViewById(R.id.bk1).setVisibility(View.GONE);
                        findViewById(R.id.bk2).setVisibility(View.GONE);
                    } else {
                        save.setVisibility(View.VISIBLE);
                    }

                    ShopAttr attr = shop.getAttr();
                    // Review states 2, 3 and 1 each give their own message, 3 with the server's
                    // remark. With no attribute or another state, a stored video alone is reported
                    // as approved; otherwise the message is left unchanged.
                    if (attr != null && attr.getState() == 2) {
                        msg.setText("视频审核通过");
                    } else if (attr != null && attr.getState() == 3) {
                        msg.setText("视频审核驳回，驳回原因：" + attr.getRemark());
                    } else if (attr != null && attr.getState() == 1) {
                        msg.setText("视频正在审核中");
                    } else if (!TextUtils.isEmpty(shop.getVideo())) {
                        msg.setText("视频审核通过");
                    }

                    // The thumbnail loads only when the server gives one.
                    if (!TextUtils.isEmpty(shop.getThumbnail()))
                        Glide.with(VideoUploadActivity.this).load(shop.getThumbnail()).into(slt);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play:
                Intent intent = new Intent(VideoUploadActivity.this, VideoActivity2.class);
                // Playback source, in order: the local file, the shop's aliVideo address, then the
                // stored video path prefixed with the server base URL. With none of them, a toast
                // asks for a video and nothing opens.
                if (!TextUtils.isEmpty(localVideo)) {
                    intent.putExtra("url", localVideo);
                } else if (shop != null && !TextUtils.isEmpty(shop.getAliVideo())) {
                    intent.putExtra("url", shop.getAliVideo());
                } else if (shop != null && !TextUtils.isEmpty(shop.getVideo())) {
                    intent.putExtra("url", HttpConfig.BASE_URL + shop.getVideo());
                } else {
                    ToastUtil.Toasts(this, "商户还未选择或上传视频，请您进行选择！");
                    return;
                }
                startActivity(intent);
                break;
            case R.id.select:
                Intent videoPicker = new Intent();
                videoPicker.setType("video/*");
                videoPicker.setAction(Intent.ACTION_GET_CONTENT);
                // Request 8 returns a content Uri, which onActivityResult turns into a path.
                startActivityForResult(videoPicker, 8);
                break;
            case R.id.save:
                // Disabled at once so a second tap cannot post again; the empty path, the missing
                // file and an unsuccessful reply each enable it again.
                save.setEnabled(false);
                RequestParams params = new RequestParams();
                try {
                    if (TextUtils.isEmpty(localVideo)) {
                        ToastUtil.Toasts(this, "请先选择视频！");
                        save.setEnabled(true);
                        return;
                    }
                    // params.put throws FileNotFoundException for a missing file, which is caught
                    // below.
                    params.put("video", new File(localVideo));
                    HttpConfig.post(this, "/api/saveVideo", params, new JsonHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                            if (res.getBoolean("success")) {
                                ToastUtil.Toasts(VideoUploadActivity.this, "保存成功！");
                                //首次上传视频后重新进入当前页面
                                if (shop != null && TextUtils.isEmpty(shop.getVideo())) {
                                    // Only after a first upload (the loaded shop had no video) is
                                    // a fresh copy of this page started, so it reloads in view
                                    // mode; either way this one closes.
                                    Intent i = new Intent(VideoUploadActivity.this, VideoUploadActivity.class);
                                    startActivity(i);
                                }
                                finish();
                            } else {
                                save.setEnabled(true);
                                ToastUtil.Toasts(VideoUploadActivity.this, "保存失败！");
                            }
                        }
                    });
                } catch (FileNotFoundException e) {
                    ToastUtil.Toasts(this, "不能找到文件" + localVideo + "。");
                    save.setEnabled(true);
                    e.printStackTrace();
                }
                break;
            case R.id.recording:
                // Without the microphone permission, the request is shown and the file picker
                // opens at the same time under request 8, so the user still gets a way to pick a
                // video; recording starts only on a later tap once the permission is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            1);

                    // 请求权限后同时打开视频选择
                    Intent picker = new Intent();
                    picker.setType("video/*");
                    picker.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(picker, 8);
                    break;
                }
                // Records at 720p and medium quality into tmp.mp4 in the cache directory; the
                // capture screen returns the path under the same extra key, which is read for
                // request 9.
                CaptureConfiguration configuration = new CaptureConfiguration(CaptureResolution.RES_720P, CaptureQuality.MEDIUM, 300, 50, true);
                Intent captureIntent = new Intent(VideoUploadActivity.this, VideoCaptureActivity.class);
                captureIntent.putExtra(VideoCaptureActivity.EXTRA_CAPTURE_CONFIGURATION, configuration);
                captureIntent.putExtra(VideoCaptureActivity.EXTRA_OUTPUT_FILENAME, new File(getCacheDir(), "tmp.mp4").getAbsolutePath());
                startActivityForResult(captureIntent, 9);
                break;
            case R.id.modify:
            {
                // A fee of 0 means the payment flow runs; any other value goes straight to
                // choosing a new video.
                if (MyApplication.getLoginUser().getVideoFee() == 0) {
                    ConfirmDialog.newInstance("提示", "修改视频需要支付200元视频制作费，您确定要修改吗？")
                            .setOklistener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PayWayDialog.newInstance("", "").setOklistener(new PayWayDialog.PayWaySelect() {
                                        @Override
                                        public void onPayWaySelect(String payWay) {
                                            RequestParams params = new RequestParams();
                                            params.put("way", payWay);
                                            //获取pingpp charge凭证
                                            HttpConfig.post(VideoUploadActivity.this, "/api/videoFee", params, new JsonHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                                                    // The charge is handed to Pingpp, which reports back
                                                    // through onActivityResult with
                                                    // REQUEST_CODE_PAYMENT; orderNo is stored first so
                                                    // cancelOrder can use it.
                                                    if (res.getBoolean("success")) {
                                                        Pingpp.enableDebugLog(true);
                                                        orderNo = res.getString("orderNo");
                                                        Pingpp.createPayment(VideoUploadActivity.this, res.getString("charge"));
                                                    } else {
                                                        ToastUtil.Toasts(VideoUploadActivity.this, res.getString("msg"));
                                                        modify.setEnabled(true);
                                                    }
                                                }
                                            });
                                        }
                                    }).show(getSupportFragmentManager(), "");
                                }
                            }).show(getSupportFragmentManager(), "");
                } else {
                    // Switches the page back to edit mode, showing the choosing controls and save
                    // in place of modify.
                    findViewById(R.id.select).setVisibility(View.VISIBLE);
                    findViewById(R.id.recording).setVisibility(View.VISIBLE);
                    findViewById(R.id.bk1).setVisibility(View.VISIBLE);
                    findViewById(R.id.bk2).setVisibility(View.VISIBLE);
                    modify.setVisibility(View.GONE);
                    save.setVisibility(View.VISIBLE);
                }
            }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Payment results are tested first, whatever the result code; the other requests are
        // handled only for RESULT_OK.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // A value other than success, fail or cancel is handled as a failure, and every
                // outcome but success cancels the order.
                String result = data.getExtras().getString("pay_result");
                //显示支付结果
                if (result.equals("success")) {
                    ToastUtil.Toasts(this, "支付成功!");
                    finish();
                } else if (result.equals("fail")) {
                    cancelOrder();
                    ToastUtil.Toasts(this, "支付失败!");
                } else if (result.equals("cancel")) {
                    cancelOrder();
                    ToastUtil.Toasts(this, "取消支付!");
                } else {
                    cancelOrder();
                    ToastUtil.Toasts(this, "支付失败!");

                }
            } else {
                // When the payment screen does not return RESULT_OK, only the save button is
                // enabled again and the order is left as it is.
                findViewById(R.id.save).setEnabled(true);
            }
        } else if (resultCode == Activity.RESULT_OK)
            if (requestCode == 9) {
                // Recorded file: its path becomes the video to upload and the page switches to
                // save mode.
                String path = data.getStringExtra(VideoCaptureActivity.EXTRA_OUTPUT_FILENAME);
                localVideo = path;
                save.setVisibility(View.VISIBLE);
                modify.setVisibility(View.GONE);
                save.setEnabled(true);
            } else if (requestCode == 8) {
                Uri uri = data.getData();
                // The picker's Uri is turned into a file path; an empty result leaves the previous
                // choice and buttons unchanged.
                String path = FileUtils.getPathByUri4kitkat(this, uri);
                if (!TextUtils.isEmpty(path)) {
                    localVideo = path;
                    save.setVisibility(View.VISIBLE);
                    modify.setVisibility(View.GONE);
                    save.setEnabled(true);
                }
            } else if (requestCode == REQUEST_RECORD && data != null) {
                // Type 4001 reads crop_path and duration, and 4002 reads output_path; both only
                // show a toast and leave localVideo unchanged.
                int resultType = data.getIntExtra("result_type", 0);
                if (resultType == 4001) {
                    String file = data.getStringExtra("crop_path");
                    long duration = data.getLongExtra("duration", 0);
                    Toast.makeText(this, "文件路径为 " + file +
                            " 时长为 " + duration, Toast.LENGTH_SHORT).show();
                } else if (resultType == 4002) {
                    String file = data.getStringExtra("output_path");
                    Toast.makeText(this, "文件路径为 " + file, Toast.LENGTH_SHORT).show();
                }
            }
    }

    private void cancelOrder() {
        // Sends the stored orderNo; modify is enabled again only when the server reports success.
        RequestParams params = new RequestParams();
        params.put("orderNo", orderNo);
        HttpConfig.post(VideoUploadActivity.this, "/api/cancelOrder", params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                if (res.getBoolean("success")) {
                    modify.setEnabled(true);
                }
            }
        });
    }

    public void showMsg(String title, String msg1, String msg2) {
        // Joins the title and each non-empty extra line with newlines, skipping null ones: title
        // "A", msg1 "" and msg2 "B" give "A\nB". The result is shown in an alert dialog under a
        // fixed heading.
        String msg = title;
        if (msg1 != null && msg1.length() != 0)
            msg += "\n" + msg1;
        if (msg2 != null && msg2.length() != 0)
            msg += "\n" + msg2;
        AlertDialog.newInstance("提示", msg).show(getSupportFragmentManager(), "");
    }
}
