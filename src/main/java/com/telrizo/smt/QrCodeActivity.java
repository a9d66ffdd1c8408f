/*
 * Shows the logged-in user's card (username, nickname, name and avatar) with a QR code that
 * encodes a registration link carrying that username, and lets the user share the same link.
 * Everything is filled once in onCreate. The user is read from MyApplication.getLoginUser() at
 * each use rather than kept in a field, and the share click reads it again when tapped.
 */
package com.telrizo.smt;

import android.graphics.Bitmap;
import com.telrizo.smt.utils.HttpConfig;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.utils.DisplayUtils;
import com.telrizo.smt.utils.QrUtils;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class QrCodeActivity extends BaseActivity {
    Button share;
    TextView username, nickName, name;
    ImageView avatar;
    ImageView qrcode;
    TitleBarView titleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        titleBarView = (TitleBarView) this.findViewById(R.id.titlebar);
        titleBarView.setTitle("二维码名片");
        titleBarView.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        // The right title-bar button is hidden, which is why rightClick has an empty body.
        titleBarView.setRightBtnVisable(false);
        username = (TextView) this.findViewById(R.id.username);
        nickName = (TextView) this.findViewById(R.id.nickName);
        name = (TextView) this.findViewById(R.id.name);
        avatar = (ImageView) this.findViewById(R.id.avatar);
        qrcode = (ImageView) this.findViewById(R.id.qrcode);

        // Each text view is set only when its value is non-empty, so a null or empty value leaves
        // the text the layout already gives that view.
        if (!TextUtils.isEmpty(MyApplication.getLoginUser().getUsername())) {
            username.setText(MyApplication.getLoginUser().getUsername());
        }
        if (!TextUtils.isEmpty(MyApplication.getLoginUser().getNickName())) {
            nickName.setText(MyApplication.getLoginUser().getNickName());
        }
        if (!TextUtils.isEmpty(MyApplication.getLoginUser().getName())) {
            name.setText(MyApplication.getLoginUser().getName());
        }
        if (!TextUtils.isEmpty(MyApplication.getLoginUser().getAvatar())) {
            // The avatar value is a path joined onto HttpConfig.BASE_URL. Glide shows the
            // placeholder while it loads and the error drawable if the load fails.
            Glide.with(this)
                    .load(HttpConfig.BASE_URL + MyApplication.getLoginUser().getAvatar())
                    .placeholder(R.drawable.ic_empty)
                    .error(R.drawable.ic_error)
                    .centerCrop()
                    .crossFade()
                    .into(avatar);
        }
        // The dip2px result serves as both width and height, so the QR bitmap is square.
        int widthPixels = DisplayUtils.dip2px(this, 200);
        // The encoded text is HttpConfig.BASE + "/reg.html?username=" + username, the same link
        // the share button sends, so scanning the code and opening the shared card lead to one
        // page.
        Bitmap bm = QrUtils.createQRCode(HttpConfig.BASE + "/reg.html?username=" + MyApplication.getLoginUser().getUsername(), widthPixels, widthPixels, null);
        qrcode.setImageBitmap(bm);

        this.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The shared web card carries the logo drawable as its thumbnail, plus the title
                // and description set below.
                UMImage thumb = new UMImage(QrCodeActivity.this, R.drawable.logo);
                UMWeb web = new UMWeb(HttpConfig.BASE + "/reg.html?username=" + MyApplication.getLoginUser().getUsername());
                web.setThumb(thumb);  //缩略图
                web.setDescription("视觅通,广告传媒发现您身边的好地方");//描述
                web.setTitle("视觅通");//标题
                // The share panel offers three targets: QQ, WeChat and WeChat Moments. open()
                // shows the panel, and each outcome comes back to the listener below.
                new ShareAction(QrCodeActivity.this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(web)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                     // Only a successful share gives feedback; the start, error
                                     // and cancel callbacks do nothing.
                                     ToastUtil.Toasts(QrCodeActivity.this,"分享成功");
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                            }
                        })
                        .open();
            }
        });
    }
}
