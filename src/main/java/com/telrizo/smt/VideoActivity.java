/*
 * Shows one shop's details and plays its video in a SurfaceView, with rating, chat, favorite and
 * share actions and a list of users loaded from the server. onCreate reads the Shop from the
 * intent, fills the views, wires the click handlers and posts the shop id to /api/browse for that
 * list. When the surface exists, surfaceCreated points the MediaPlayer at the video and prepares
 * it asynchronously, and onPrepared starts playback and a poller thread. That thread sends message
 * 0 to mHandler about once a second, and the handler moves the seek bar and marks the clip
 * finished near its end. The polling flag is shared by the UI thread and the poller threads, and
 * onPause and onDestroy clear it to end polling.
 */
package com.telrizo.smt;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.vod.upload.common.utils.StringUtil;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.dialog.GifDialog;
import com.telrizo.smt.entity.Evaluate;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.entity.User;
import com.telrizo.smt.utils.Distribution;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.LifeUtils;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.utils.UserUtils;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity registers itself with its own MediaPlayer and SurfaceHolder as listener and
 * callback, so the playback callbacks below all run on this instance.
 */
public class VideoActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, SurfaceHolder.Callback {

    TitleBarView titlebar;

    private Display currDisplay;
    private MediaPlayer player;

    TextView shop_phone;
    ImageView slt;
    RatingBar score;
    TextView name, address, benefit, recruit, content;
    private SurfaceView surfaceView;

    private SurfaceHolder holder;
    BrowerAdapter browerAdapter;
    private RecyclerView recyclerView;

    boolean play = false;
    SeekBar seekBar;
    int position = 0;
    Shop shop;
    ImageView btn;

    boolean complete = false;
    boolean first = true;

    LinearLayout detail;

    private int vWidth;
    private int vHeight;
    /**
     * False from each surfaceCreated reset until onPrepared fires. The play button starts the
     * player only while this is true.
     */
    private boolean prepare = false;
    private int pos = 0;
    /**
     * Stays null when the intent carries no "location" extra. In that case the rating request goes
     * out without distance and coordinates.
     */
    private LatLng location;

    /**
     * The browse response replaces this list as a whole and does not append to it. The adapter
     * reads whatever list is current when it binds or counts.
     */
    private List<Evaluate> mDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // The caller must put a Shop under "shop". Nearly every later step dereferences it without
        // a null check, so a missing extra throws a NullPointerException at the first field read.
        shop = (Shop) getIntent().getSerializableExtra("shop");

        // getExtras() is checked first because it returns null when the intent has no extras at
        // all.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("location")) {
            location = getIntent().getParcelableExtra("location");
        }

        // The detail row passes the same Shop on to the appointment screen.
        detail = (LinearLayout) findViewById(R.id.detail);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VideoActivity.this, AppointmentActivity.class).putExtra("shop", shop));
            }
        });

        // The right title-bar button is the share button. Its icon is set further down, after the
        // listener.
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        titlebar.setTitle("商户视频");
        titlebar.setBtnText("", "");
        titlebar.setRightBtnVisable(true);
        titlebar.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                // Clearing polling lets the polling thread end instead of posting to a finished
                // activity.
                polling = false;
                finish();
            }

            @Override
            public void rightClick() {

                UMImage image = new UMImage(VideoActivity.this, R.drawable.logo);//资源文件

                // The shared page is addressed by the shop id under BASE_URL. Only a successful
                // share shows a toast, and start, error and cancel are left silent.
                final UMWeb web = new UMWeb(HttpConfig.BASE_URL + "/share/video/" + shop.getId());
                web.setThumb(image);  //缩略图
                web.setDescription("商户广告分享");//描述
                web.setTitle("视觅通");//标题

                new ShareAction(VideoActivity.this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        ToastUtil.Toasts(VideoActivity.this, "分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                }).open();

            }
        });

        Drawable image = getResources().getDrawable(R.drawable.v12);
        titlebar.setBtnIcon(null, image);

        name = (TextView) findViewById(R.id.shop_name);
        address = (TextView) findViewById(R.id.shop_address);
        benefit = (TextView) findViewById(R.id.shop_benefit);
        shop_phone = (TextView) findViewById(R.id.shop_phone);
        recruit = (TextView) findViewById(R.id.shop_radius);
        content = (TextView) findViewById(R.id.shop_content);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        browerAdapter = new BrowerAdapter();
        recyclerView.setAdapter(browerAdapter);

        slt = (ImageView) findViewById(R.id.slt);

        // An empty name or address leaves the text the layout already holds. The optional rows
        // below are hidden when empty.
        if (!TextUtils.isEmpty(shop.getName())) {
            name.setText(shop.getName());
        }
        if (!TextUtils.isEmpty(shop.getAddress())) {
            address.setText(shop.getAddress());
        }

        // The phone row is shown only when the shop allows it. If the shop has no phone, the
        // owner's username is shown in its place, which needs getUser() to be non-null.
        if (shop.isDisPhone()) {

            if (!TextUtils.isEmpty(shop.getPhone())) {
                shop_phone.setText(shop.getPhone());
            } else {
                shop_phone.setText(shop.getUser().getUsername());
            }

        } else {
            findViewById(R.id.phone_layout).setVisibility(View.GONE);
        }


        if (!TextUtils.isEmpty(shop.getBenefit())) {
            benefit.setText(shop.getBenefit());
        } else {
            findViewById(R.id.benefit_layout).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(shop.getRecruit())) {
            recruit.setText(shop.getRecruit());
        } else {
            findViewById(R.id.radius_layout).setVisibility(View.GONE);
        }

        // A description is always shown. An empty one is replaced with a fixed placeholder text.
        if (TextUtils.isEmpty(shop.getContent())) {
            content.setText("暂无介绍");
        } else {
            content.setText(shop.getContent());
        }

        // The thumbnail covers the video area until playback starts, and the play and finish paths
        // toggle it later. With no thumbnail it is hidden from the start.
        if (!StringUtil.isEmpty(shop.getThumbnail())) {
            Glide.with(this)
                    .load(shop.getThumbnail())
                    .into(slt);
        } else {
            slt.setVisibility(View.GONE);
        }


        // Loading is driven from the holder callback. The data source is set only in
        // surfaceCreated, so nothing is fetched until the surface exists.
        surfaceView = (SurfaceView) findViewById(R.id.video_surface);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        //noinspection deprecation
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // One player is kept for the whole activity and reused through reset(). The completion
        // listener is attached in surfaceCreated after the source is set.
        player = new MediaPlayer();
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnPreparedListener(this);

        player.setOnSeekCompleteListener(this);


        score = (RatingBar) findViewById(R.id.score);
        // Layer 2 of a RatingBar's progress drawable is the filled-star layer. Tinting it colors
        // only the selected stars.
        LayerDrawable stars = (LayerDrawable) score.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.star), PorterDuff.Mode.SRC_ATOP);

        Log.v("Begin:::", "surfaceDestroyed called");

        currDisplay = getWindowManager().getDefaultDisplay();

        btn = (ImageView) findViewById(R.id.btn);

        // If playback is not prepared yet, a tap only hides the button. onPrepared then starts the
        // video by itself.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn.setVisibility(View.GONE);
                if (prepare) {
                    slt.setVisibility(View.GONE);
                    seekBar.setVisibility(View.VISIBLE);
                    player.start();
                    // polling must be set before the thread starts, or the polling loop would end
                    // immediately.
                    polling = true;
                    new Thread(progressPoller).start();
                }
            }
        });

        // Tapping the video pauses it and brings back the play button. Clearing polling stops the
        // polling thread.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.pause();
                play = false;
                btn.setEnabled(true);
                btn.setVisibility(View.VISIBLE);
                polling = false;
            }
        });


        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The rating is rounded only for this check. 0.4 gives (int)(0.9) = 0 and is
                // rejected, and 2.5 gives 3. The raw float is still what gets sent.
                int rating = (int) (score.getRating() + 0.5);

                if (rating == 0) {
                    ToastUtil.Toasts(VideoActivity.this, "请选择评级！");
                    return;
                }

                EditText eva = (EditText) findViewById(R.id.evaluate);
                // At least 15 characters are required after trimming. Leading or trailing spaces
                // do not count toward the limit.
                if (eva.getText().toString().trim().length() < 15) {
                    ToastUtil.Toasts(VideoActivity.this, "请您录入至少15个字以上的评价内容！");
                    return;
                }

                // The button stays disabled while the request is in flight so it cannot be sent
                // twice. It is re-enabled only when the server answers with success false, so
                // after a success it stays disabled.
                findViewById(R.id.btnSubmit).setEnabled(false);

                RequestParams params = new RequestParams();
                params.put("score", score.getRating());
                params.put("evaluate", eva.getText().toString().trim());
                params.put("shopId", shop.getId());
                // This assumes a logged-in user. getLoginUser() is dereferenced without a check.
                params.put("userId", MyApplication.getLoginUser().getId());

                if (location != null) {

                    // Distribution takes longitude first and latitude second for both points, and
                    // the shop's getLng and getLat must be non-null. The distance is computed here
                    // on the client and sent along with the raw coordinates.
                    double distance = Distribution.getDistance(new Distribution(shop.getLng().doubleValue(), shop.getLat().doubleValue()), new Distribution(location.longitude, location.latitude));
                    params.put("distance", distance);
                    params.put("lng", location.longitude);
                    params.put("lat", location.latitude);
                }


                HttpConfig.post(VideoActivity.this, "/api/evaluate", params, new JsonHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        if (res.getBoolean("success")) {
                            ToastUtil.Toasts(VideoActivity.this, "评价成功,加" + res.getIntValue("point") + "分！");
                            // The dialog gets the points split into two parts. For point 12 and
                            // give 2, the arguments are 10 and 2.
                            GifDialog.newInstance(res.getIntValue("point") - res.getIntValue("give"), res.getIntValue("give")).setOkListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show(getSupportFragmentManager(), "");
                        } else {
                            ToastUtil.Toasts(VideoActivity.this, res.getString("msg"));
                            findViewById(R.id.btnSubmit).setEnabled(true);
                        }
                    }
                });
            }
        });

        findViewById(R.id.chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                params.put("id", shop.getId());
                // The owner is looked up by the shop id. Usernames are compared so that a shop
                // owner is not sent into a chat with themselves.
                HttpConfig.post(VideoActivity.this, "/api/getUser", params, new JsonHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        if (res.getBoolean("success")) {
                            // A missing or unparsable "user" gives null and the tap does nothing.
                            // A success-false answer is also ignored without a toast.
                            User owner = JSON.parseObject(res.getString("user"), User.class);
                            if (owner != null) {
                                UserUtils.getChatUser(owner, shop);
                                if (!MyApplication.getLoginUser().getUsername().equals(owner.getUsername())) {
                                    startActivity(new Intent(VideoActivity.this, ChatActivity.class).putExtra("userId", owner.getUsername()));
                                } else {
                                    ToastUtil.Toasts(VideoActivity.this, "不能和自己聊天！");
                                }
                            }
                        }
                    }
                });
            }

        });


        // Favoriting sends only the shop id, and the server's "msg" is shown when it refuses.
        findViewById(R.id.favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                params.put("shopId", shop.getId());
                HttpConfig.post(VideoActivity.this, "/api/favorite", params, new JsonHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        if (res.getBoolean("success")) {
                            ToastUtil.Toasts(VideoActivity.this, "收藏成功");
                        } else {
                            ToastUtil.Toasts(VideoActivity.this, res.getString("msg"));
                        }
                    }
                });
            }

        });


        // This request runs once per onCreate. On success the "list" array becomes mDatas and the
        // horizontal list is redrawn.
        RequestParams params = new RequestParams();
        params.put("shopId", shop.getId());

        HttpConfig.post(this, "/api/browse", params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                if (res.getBoolean("success")) {
                    mDatas = JSON.parseArray(res.getString("list"), Evaluate.class);
                    browerAdapter.notifyDataSetChanged();
                }
            }
        });


    }


    /**
     * Binds each Evaluate entry to an avatar image and a username.
     */
    class BrowerAdapter extends RecyclerView.Adapter<BrowerAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(
                    VideoActivity.this).inflate(R.layout.activity_video_item, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Evaluate item = mDatas.get(position);
            // A stored avatar is a path relative to BASE_URL and is loaded from the server.
            if (!TextUtils.isEmpty(item.getUser().getAvatar())) {
                Glide.with(VideoActivity.this)
                        .load(HttpConfig.BASE_URL + item.getUser().getAvatar())
                        .asBitmap()
                        .placeholder(R.drawable.ic_empty)//图片加载出来前，显示的图片
                        .error(R.drawable.ic_error)//图片加载失败后，显示的图片
                        .into(holder.image);
            } else {

                // Without an avatar, a local drawable is picked by position modulo 10, so position
                // 13 uses "avatar3". The lookup is by name, so the drawables avatar0 to avatar9
                // must exist.
                int index = position % 10;
                int id = getResources().getIdentifier("avatar" + index, "drawable", getPackageName());

                Glide.with(VideoActivity.this)
                        .load(id)
                        .asBitmap()
                        .placeholder(R.drawable.ic_empty)//图片加载出来前，显示的图片
                        .error(R.drawable.ic_error)//图片加载失败后，显示的图片
                        .into(holder.image);
            }

            holder.name.setText(item.getUser().getUsername());
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView name;
            ImageView image;

            public MyViewHolder(View view) {
                super(view);
                name = (TextView) view.findViewById(R.id.name);
                image = (ImageView) view.findViewById(R.id.image);
            }
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * reset() returns the player to its idle state so setDataSource is allowed again, since this
     * runs each time the surface is recreated. The video is then loaded again from the start.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            player.reset();
            prepare = false;
            player.setDisplay(holder);
            Log.v("Next:::", "surfaceDestroyed called");

            // The aliVideo address is used when present. Otherwise a video path that does not
            // start with "http" is prefixed with BASE_URL, so "/v/a.mp4" becomes BASE_URL +
            // "/v/a.mp4".
            String uri = shop.getAliVideo();

            if (TextUtils.isEmpty(uri)) {
                uri = shop.getVideo();

                if (!uri.startsWith("http")) {
                    uri = HttpConfig.BASE_URL + shop.getVideo();
                }
            }

            player.setDataSource(uri);
            player.prepareAsync();
            player.setOnCompletionListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v("Surface Destory:::", "surfaceDestroyed called");
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {

    }

    /**
     * Playback starts as soon as preparation ends, without waiting for the play button. A maximum
     * of 100 lets the handler set progress as a percentage.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepare = true;
        player.start();
        btn.setVisibility(View.GONE);

        slt.setVisibility(View.GONE);
        seekBar.setVisibility(View.VISIBLE);
        seekBar.setMax(100);
        player.start();
        // Same order as the play button: set polling first so the new polling thread keeps running.
        polling = true;
        new Thread(progressPoller).start();
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int whatInfo, int extra) {
        switch (whatInfo) {
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                break;

        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int whatError, int extra) {
        Log.v("Play Error:::", "onError called");
        switch (whatError) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.v("Play Error:::", "MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.v("Play Error:::", "MEDIA_ERROR_UNKNOWN");
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.v("Play Over:::", "onComletion called");
    }


    /**
     * Created as a field on the main thread, this Handler is bound to the main looper. That lets
     * handleMessage touch views even though the messages come from poller threads.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // Updates are skipped whenever LifeUtils.isAlive reports the activity as not
                    // alive.
                    if (LifeUtils.isAlive(VideoActivity.this)) {

                        if (polling && player.isPlaying()) {
                            if (player.getDuration() > 0) {
                                // The percentage uses int arithmetic. For 15000 ms of 60000 ms it
                                // gives 1500000 / 60000 = 25. It stays in int range while the
                                // position is under about 21,474,836 ms.
                                seekBar.setProgress(player.getCurrentPosition() * 100 / player.getDuration());
                            } else {
                                seekBar.setProgress(0);
                            }
                        }

                        // Finished is judged in whole seconds: the current second must reach the
                        // last full second minus one, and the clip must last at least one second.
                        // For a 30500 ms clip, 30500/1000 = 30, so this fires once the position
                        // reaches 29000 ms. It does not depend on polling, so a final message still
                        // arriving after a pause can mark the clip finished.
                        if (player != null && player.getCurrentPosition() / 1000 >= player.getDuration() / 1000 - 1 && player.getDuration() / 1000 > 0) {
                            //播放完毕
                            polling = false;
                            slt.setVisibility(View.VISIBLE);
                            seekBar.setVisibility(View.GONE);
                            // When the clip ends, the two views marked hidden are revealed next to
                            // the cover image.
                            findViewById(R.id.hidden).setVisibility(View.VISIBLE);
                            findViewById(R.id.hidden1).setVisibility(View.VISIBLE);
                            complete = true;
                        }

                        Log.e("video", player.getCurrentPosition() + "===" + player.getDuration() + "===" + ticks);

                        Log.e("video", player.getDuration() + "===" + polling + "+=======" + player.isPlaying() + "=========" + (player.getDuration() > 0 ? player.getCurrentPosition() * 100 / player.getDuration() : 0) + "====="
                                + seekBar.getMax() + "====" + player.getCurrentPosition());
                    }
                    break;
            }
        }
    };


    /**
     * Written on the UI thread and read by every poller thread. Clearing it is the only way a
     * poller loop ends.
     */
    boolean polling = false;
    /**
     * Counts messages sent by all poller threads together. It is only logged.
     */
    int ticks = 0;

    // Posts a progress update to mHandler once a second while polling is set
    Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            // The loop re-reads polling only after each one-second sleep. A thread can therefore post
            // one more message after polling is cleared. Every start of playback launches a new
            // thread with this runnable.
            while (polling) {
                try {
                    Thread.sleep(1000);
                    ticks++;
                    // Only what = 0 is handled, so every tick goes to the progress branch.
                    mHandler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Polling is cleared before release so pollers stop posting. stop() is called only while
     * playing, and release() frees the player whatever its state.
     */
    @Override
    protected void onDestroy() {
        polling = false;
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
        super.onDestroy();
    }

    /**
     * The position is saved and playback paused while the activity is hidden. Clearing polling
     * ends the current poller after its next tick.
     */
    @Override
    protected void onPause() {

        polling = false;
        if (player != null) {
            position = player.getCurrentPosition();
            if (player.isPlaying()) {
                player.pause();
            }
        }
        super.onPause();
    }


}
