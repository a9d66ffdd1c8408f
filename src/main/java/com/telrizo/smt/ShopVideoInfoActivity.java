/*
 * Lets a merchant review and edit a shop's description, registration image and video, then uploads
 * the changes in one multipart POST. onCreate reads the Shop passed in the intent, fills the views
 * from the shop's attr record first and the shop itself second, and wires the save button. Picks
 * and recordings come back through onActivityResult and saveAvatar, which set localRegno and
 * localVideo. Save sends those files only when they are set, and closes the screen when the server
 * reports success.
 */
package com.telrizo.smt;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.dialog.AvatarDialog;
import com.telrizo.smt.dialog.TextAreaDialog;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.entity.ShopAttr;
import com.telrizo.smt.entity.ShopType;
import com.telrizo.smt.entity.VideoInfo;
import com.telrizo.smt.utils.DbUtil;
import com.telrizo.smt.utils.FileUtils;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.video.configuration.CaptureConfiguration;
import com.telrizo.smt.video.configuration.PredefinedCaptureConfigurations;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * Also acts as the AvatarDialog callback, so an image path chosen in that dialog lands in
 * saveAvatar.
 */
public class ShopVideoInfoActivity extends BaseActivity implements View.OnClickListener, AvatarDialog.OnAvatarCallback {
    /**
     * Request code checked in onActivityResult; results under it only show a toast and change no
     * upload state.
     */
    private static final int REQUEST_RECORD = 2001;
    TitleBarView titlebar;
    Shop shop;
    TextView shopType;
    TextView name;
    TextView content;
    ImageView regno;
    TextView reason;
    Button save;
    int edit = 1;
    /**
     * Local video shown by the play button; it is set together with localVideo and is preferred
     * over the server copy when the file exists.
     */
    File tmpFile = null;
    /**
     * Paths of newly picked files on the device; while one is empty, save sends no file for that
     * field and relies on the already uploaded copy.
     */
    private String localRegno;
    private String localVideo;
    private String httpRegno;
    private String httpVideo;
    /**
     * Server-relative paths of copies already uploaded, prefixed with HttpConfig.BASE_URL when
     * loaded; save only checks that either these or the local paths are set.
     */
    String regNoURL = "";
    String videoURL = "";
    /**
     * Description loaded in onCreate, preferring attr's over the shop's; it also seeds the text
     * dialog.
     */
    String cont = "";
    private ShopAttr attr;

    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shop must be passed as a Serializable extra under "shop"; its attr may be null, and
        // every attr read below is guarded.
        shop = (Shop) getIntent().getExtras().getSerializable("shop");
        if (shop != null) {
            attr = shop.getAttr();

        }
        setContentView(R.layout.activity_shop_video_info);

        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        titlebar.setTitle("商户信息");
        titlebar.setBtnText("", "");
        titlebar.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
            }
        });
        shopType = (TextView) findViewById(R.id.shopType);
        name = (TextView) findViewById(R.id.name);
        content = (TextView) findViewById(R.id.content);
        regno = (ImageView) findViewById(R.id.regno);
        reason = (TextView) findViewById(R.id.reason);
        findViewById(R.id.content_layout).setOnClickListener(this);
        findViewById(R.id.regno_layout).setOnClickListener(this);
        findViewById(R.id.recording).setOnClickListener(this);
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.select).setOnClickListener(this);
        save = (Button) findViewById(R.id.save);
        // A non-empty remark on attr is shown as the rejection reason.
        if (shop != null && shop.getAttr() != null && !TextUtils.isEmpty(shop.getAttr().getRemark())) {
            reason.setText("驳回原因：" + shop.getAttr().getRemark());
        }
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so repeated taps cannot send twice; every early return and
                // failure path below turns it back on.
                save.setEnabled(false);
                if (TextUtils.isEmpty(content.getText().toString())) {
                    ToastUtil.Toasts(ShopVideoInfoActivity.this, "请填写商户说明！");
                    save.setEnabled(true);
                    return;
                } else if (TextUtils.isEmpty(localRegno) && TextUtils.isEmpty(regNoURL)) {
                    ToastUtil.Toasts(ShopVideoInfoActivity.this, "请选择营业执照！");
                    save.setEnabled(true);
                    return;
                } else if (TextUtils.isEmpty(localVideo) && TextUtils.isEmpty(videoURL)) {
                    ToastUtil.Toasts(ShopVideoInfoActivity.this, "请选择商户视频！");
                    save.setEnabled(true);
                    return;
                } else if (TextUtils.isEmpty(localVideo) && TextUtils.isEmpty(localRegno) && content.getText().toString().equals(shop.getContent())) {
                    ToastUtil.Toasts(ShopVideoInfoActivity.this, "您未进行更改！");
                    save.setEnabled(true);
                    return;
                } else {
                    try {
                        RequestParams params = new RequestParams();
                        // Only fields with a new local file are attached; id and content are
                        // always sent.
                        params.put("id", shop.getId());
                        params.put("content", content.getText().toString());
                        if (!TextUtils.isEmpty(localRegno)) {
                            params.put("regno", new File(localRegno));
                        }
                        if (!TextUtils.isEmpty(localVideo)) {
                            File file = new File(localVideo);
                            // The limit is 200 * 1024 * 1024 = 209,715,200 bytes; a larger file
                            // aborts before any request, with nothing sent.
                            if (file.length() > 200 * 1024 * 1024) {
                                ToastUtil.Toasts(ShopVideoInfoActivity.this, "视频文件不能超过200M！");
                                save.setEnabled(true);
                                return;
                            } else {
                                params.put("video", file);
                            }
                        }
                        HttpConfig.post(ShopVideoInfoActivity.this, "/api/saveShopVideo", params, new JsonHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                                // Success closes the screen with the button still disabled; a
                                // false flag leaves the screen open for another try.
                                if (res.getBoolean("success")) {
                                    ToastUtil.Toasts(ShopVideoInfoActivity.this, "保存成功！");
                                    finish();
                                } else {
                                    save.setEnabled(true);
                                    ToastUtil.Toasts(ShopVideoInfoActivity.this, "保存失败！");
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // Keeps JsonHandler's own failure handling, then re-enables the
                                // button.
                                super.onFailure(statusCode, headers, responseBody, error);
                                save.setEnabled(true);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        save.setEnabled(true);
                    }

                }
            }
        });
        if (shop != null) {
            if (TextUtils.isEmpty(shop.getName())) {
                name.setText("");
            } else {
                name.setText(shop.getName());
            }
        }
        if(attr!=null&&!TextUtils.isEmpty(attr.getContent())){
            cont = attr.getContent();
        }
        // Falls back to the shop's content only when attr supplied none.
        if (TextUtils.isEmpty(cont)&&!TextUtils.isEmpty(shop.getContent())) {
            cont = shop.getContent();

        }
        content.setText(cont);
        // Same attr-first fallback for the registration image; the resulting URL is shown at once
        // through Glide.
        if (attr != null && !TextUtils.isEmpty(attr.getRegNo())) {
            regNoURL = attr.getRegNo();
        }
        if (TextUtils.isEmpty(regNoURL)&&shop != null && !TextUtils.isEmpty(shop.getRegNo())) {
            regNoURL = shop.getRegNo();
        }
        if (!TextUtils.isEmpty(regNoURL)) {
            Glide.with(ShopVideoInfoActivity.this).load(HttpConfig.BASE_URL + regNoURL).asBitmap().into(regno);
        }
        // The video URL uses the same order but only feeds the save check; playback reads
        // shop.getVideo() instead.
        if(attr!=null&&!TextUtils.isEmpty(attr.getVideo())){
            videoURL = attr.getVideo();
        }
        if(TextUtils.isEmpty(videoURL)&&shop!=null&&!TextUtils.isEmpty(shop.getVideo())) {
            videoURL = shop.getVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera and audio permissions are requested separately, on every resume while still
        // denied, both with request code 1.
        if (ContextCompat.checkSelfPermission(ShopVideoInfoActivity.this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ShopVideoInfoActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    1);
        }
        if (ContextCompat.checkSelfPermission(ShopVideoInfoActivity.this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ShopVideoInfoActivity.this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    1);
        }
        // The type name is looked up in the local database on each resume; an unknown id leaves
        // the text as it is.
        if (shop.getType() != null) {
            ShopType type = DbUtil.getShopTypeById(shop.getType());
            if (type != null) {
                shopType.setText(type.getName());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content_layout:
                // The dialog opens with cont from onCreate; the callback writes only to the
                // content view, which is what save reads.
                TextAreaDialog.newInstance("商家说明", cont).setCallback(new TextAreaDialog.OnInputCallback() {
                    @Override
                    public String inputContent(String val) {
                        content.setText(val);
                        return null;
                    }
                }).show(getSupportFragmentManager(), "");
                break;
            case R.id.regno_layout:
                // The chosen image path comes back through saveAvatar; the request-101 result
                // reloads the preview from it.
                new AvatarDialog().show(getSupportFragmentManager(), "333");
                break;
            case R.id.select:
                // Request code 8 is handled in onActivityResult by turning the returned Uri into a
                // file path.
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 8);
                break;
            case R.id.recording:
                if (ContextCompat.checkSelfPermission(ShopVideoInfoActivity.this,
                        Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ShopVideoInfoActivity.this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            1);
                    // without the audio permission, offer picking an existing video instead
                    Intent pickIntent = new Intent();
                    pickIntent.setType("video/*");
                    pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(pickIntent, 8);
                } else {
                    // Recording goes to tmp.mp4 in the cache dir, so each new capture reuses the
                    // same file name; the result comes back under request code 9.
                    CaptureConfiguration configuration;
                    configuration =
                            new CaptureConfiguration(
                                    PredefinedCaptureConfigurations.CaptureResolution.RES_720P,
                                    PredefinedCaptureConfigurations.CaptureQuality.MEDIUM, 300, 50,
                                    true);

                    final Intent captureIntent = new Intent(ShopVideoInfoActivity.this, VideoCaptureActivity.class);
                    captureIntent.putExtra(VideoCaptureActivity.EXTRA_CAPTURE_CONFIGURATION, configuration);
                    captureIntent.putExtra(VideoCaptureActivity.EXTRA_OUTPUT_FILENAME, new File(getCacheDir(), "tmp.mp4").getAbsolutePath());
                    startActivityForResult(captureIntent, 9);
                }
                break;
            case R.id.play:

                Intent playIntent = new Intent(ShopVideoInfoActivity.this, VideoActivity2.class);
                // A picked or recorded file wins; otherwise the server copy of shop.getVideo() is
                // played, and with neither the user is asked to pick one.
                if (tmpFile != null && tmpFile.exists()) {
                    playIntent.putExtra("url", tmpFile.getAbsolutePath());
                } else {
                    if (TextUtils.isEmpty(shop.getVideo())) {
                        ToastUtil.Toasts(ShopVideoInfoActivity.this, "商户还未选择或上传视频，请您进行选择！");
                        return;
                    } else {
                        playIntent.putExtra("url", HttpConfig.BASE_URL + shop.getVideo());
                    }

                }
                startActivity(playIntent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so cancelled pickers and recordings leave the current choices
        // untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == 9) {
                VideoInfo v = new VideoInfo();
                v.setId(shop.getId());
                v.setState(0);
                // The path is read back from the result under the same extra key used for the
                // request.
                localVideo = data.getStringExtra(VideoCaptureActivity.EXTRA_OUTPUT_FILENAME);
                tmpFile = new File(localVideo);

            } else if (requestCode == 8) {
                Uri uri = data.getData();
                // An empty path from FileUtils leaves the previous choice in place; a good one is
                // also stored on shop, replacing its video value for this screen.
                final String path = FileUtils.getPathByUri4kitkat(this, uri);
                if (!TextUtils.isEmpty(path)) {
                    shop.setVideo(path);
                    localVideo = path;
                    tmpFile = new File(localVideo);

                }
            } else if (requestCode == 101) {
                // No data is read here; it reloads the preview from localRegno, which saveAvatar
                // sets.
                Glide.with(ShopVideoInfoActivity.this).load(new File(localRegno)).into(regno);
            } else if (requestCode == 100) {
                // Resolves the image Uri to a file path through the MediaStore DATA column; if the
                // column is missing the path stays null and nothing changes.
                String[] proj = {MediaStore.Images.Media.DATA};
                Uri uri = data.getData();
                CursorLoader loader = new CursorLoader(ShopVideoInfoActivity.this, uri, proj, null, null, null);
                Cursor cursor = loader.loadInBackground();
                cursor.moveToFirst();
                String path = cursor.getColumnIndex(proj[0]) < 0 ? null : cursor.getString(cursor.getColumnIndex(proj[0]));
                if (path != null && path.length() > 0) {
                    localRegno = path;
                    Glide.with(ShopVideoInfoActivity.this).load(new File(localRegno)).into(regno);
                }
            } else if (requestCode == REQUEST_RECORD && data !=null) {
                // Types 4001 and 4002 only show the file path, plus the duration for 4001; other
                // types are ignored.
                int resultType = data.getIntExtra("result_type", 0);
                if (resultType == 4001) {
                    String cropPath = data.getStringExtra("crop_path");
                    Toast.makeText(ShopVideoInfoActivity.this, "文件路径为 "+ cropPath + " 时长为 " + data.getLongExtra("duration", 0), Toast.LENGTH_SHORT).show();
                } else if (resultType == 4002) {
                    String outPath=data.getStringExtra("output_path");
                    Toast.makeText(ShopVideoInfoActivity.this, "文件路径为 " + outPath, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    @Override
    public void saveAvatar(String path) {
        // Only stores the path; the preview is refreshed in the request-101 branch.
        localRegno = path;
    }
}
