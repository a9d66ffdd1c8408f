/*
 * Drives phone-number registration, optionally as a shop, with an SMS code and a referrer.
 * onCreate reads optional social-login extras and wires the views. The SMS button checks the
 * number, starts the countdown thread, and posts to /api/sendMsg; that thread and the main-thread
 * handler share num. initPicker fills the shop-type picker from a DbUtil callback and the area
 * picker from the area.json asset. Their listeners set shopTypeId and areacodeName, which the
 * register button validates and posts to /api/register. On success it stores the returned user and
 * shop and opens MainActivity.
 */
package com.telrizo.smt;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.airsaid.pickerviewlibrary.OptionsPickerView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.entity.ShopType;
import com.telrizo.smt.entity.User;
import com.telrizo.smt.utils.DbUtil;
import com.telrizo.smt.utils.DisplayUtils;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.SpUtils;
import com.telrizo.smt.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.smt.qrcode.CaptureActivity;

import cz.msebera.android.httpclient.Header;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends BaseActivity {

    EditText username;
    EditText password;
    EditText validatecode;
    EditText parent;
    Button validatebtn;
    Button register;
    CheckBox fwtk;
    TextView fwtk_detail;
    TextView shop_type;
    TextView login;
    CheckBox isShop;
    /**
     * Social-login data from the launching intent; media decides whether qq or weixin open-id
     * fields go out with the registration and, when non-empty, changes the register button label.
     */
    String media;
    String uid;
    String name;
    String gender;
    String iconurl;

    private OptionsPickerView cityPickerView;

    private TextView areacode;

    /**
     * Seconds left in the SMS resend countdown, decremented by the countdown thread and put back
     * to 60 when it ends.
     */
    int num = 60;
    /**
     * Stays null until a shop type is picked and is sent as the shopType parameter.
     */
    Long shopTypeId = null;

    /**
     * Parallel lists built from area.json: index p is a province, mListCity.get(p) its cities, and
     * mListArea.get(p).get(c) the areas of city c.
     */
    private ArrayList<String> mListProvince = new ArrayList<>();
    private ArrayList<ArrayList<String>> mListCity = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<ArrayList<String>>> mListArea = new ArrayList<ArrayList<ArrayList<String>>>();
    /**
     * Holds "province-city-area" once the area picker confirms a full selection; null before that,
     * which the register check treats as empty.
     */
    private String areacodeName;

    /**
     * Created on the main thread, so it runs there. It receives what 123 from countdown with arg1
     * as seconds left: arg1 59 shows "59秒后重发", and arg1 0 re-enables the button and overwrites
     * that text with the original label.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 123) {
                validatebtn.setText(msg.arg1 + "秒后重发");
                if (msg.arg1 == 0) {
                    validatebtn.setEnabled(true);
                    validatebtn.setText("发送短信验证码");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plain registration passes no extras, so media stays null and the register label and
        // parameters stay unchanged.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            media = b.getString("media");
            uid = b.getString("uid");
            name = b.getString("name");
            gender = b.getString("gender");
            iconurl = b.getString("iconurl");
        }
        setContentView(R.layout.activity_register);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        validatecode = (EditText) findViewById(R.id.validatecode);
        parent = (EditText) findViewById(R.id.parent);
        validatebtn = (Button) findViewById(R.id.validatebtn);
        register = (Button) findViewById(R.id.register);
        fwtk = (CheckBox) findViewById(R.id.fwtk);
        // The register button is usable only while the terms box is ticked; the click handler
        // checks the box again.
        fwtk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                register.setEnabled(isChecked);
            }
        });
        fwtk_detail = (TextView) findViewById(R.id.fwtk_detail);
        shop_type = (TextView) findViewById(R.id.shop_type);
        login = (TextView) findViewById(R.id.login);
        areacode = (TextView) findViewById(R.id.areacode);

        // setCompoundDrawables draws with the drawable's own bounds, so each icon gets explicit
        // 40dp square bounds first.
        int iconSize = DisplayUtils.dip2px(this, 40);
        Drawable userIcon = getResources().getDrawable(R.drawable.user1);
        userIcon.setBounds(0, 0, iconSize, iconSize);
        username.setCompoundDrawables(userIcon, null, null, null);
        Drawable lockIcon = getResources().getDrawable(R.drawable.suo);
        lockIcon.setBounds(0, 0, iconSize, iconSize);
        password.setCompoundDrawables(lockIcon, null, null, null);

        // Request code 11 is what onActivityResult checks to take the scanned referrer.
        findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 11);
            }
        });

        isShop = (CheckBox) findViewById(R.id.isShop);
        //设置点击或取消点击时执行方法
        isShop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    shop_type.setVisibility(View.VISIBLE);
                    areacode.setVisibility(View.VISIBLE);
                } else {
                    shop_type.setVisibility(View.GONE);
                    areacode.setVisibility(View.GONE);
                }
            }
        });
        // The listener above fires only on later changes, so the initial checked state is applied
        // here by hand.
        if (isShop.isChecked()) {
            shop_type.setVisibility(View.VISIBLE);
            areacode.setVisibility(View.VISIBLE);
        } else {
            shop_type.setVisibility(View.GONE);
            areacode.setVisibility(View.GONE);
        }
        validatebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first to block repeated taps. Only the two validation failures
                // re-enable it here; after a send, the countdown's zero tick turns it back on.
                validatebtn.setEnabled(false);
                if (TextUtils.isEmpty(username.getText().toString())) {
                    ToastUtil.Toasts(RegisterActivity.this, "手机号不能为空！");
                    validatebtn.setEnabled(true);
                } else if (!username.getText().toString().matches("1\\d{10}")) {
                    ToastUtil.Toasts(RegisterActivity.this, "手机号格式不正确！");
                    validatebtn.setEnabled(true);
                } else {
                    // The countdown starts before the request and does not depend on its reply, so
                    // a failed send still waits out the full 60 seconds.
                    new Thread(countdown).start();
                    RequestParams params = new RequestParams();
                    params.put("mobile", username.getText().toString());
                    HttpConfig.post(RegisterActivity.this, "/api/sendMsg", params, new JsonHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                            if (res.getBoolean("success")) {
                                ToastUtil.Toasts(RegisterActivity.this, "短信验证码发送成功！");
                            } else {
                                ToastUtil.Toasts(RegisterActivity.this, "短信验证码发送失败," + res.getString("msg"));
                            }
                        }
                    });
                }
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        if (!TextUtils.isEmpty(media))
            register.setText("完    成");

        // Both pickers must exist before initPicker, which configures them; shopTypePickerView
        // gets its items only later, in the loadShopTypes callback.
        cityPickerView = new OptionsPickerView(this);

        areacode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityPickerView.show();
            }
        });

        shopTypePickerView = new OptionsPickerView(this);

        shop_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shopTypePickerView.show();
            }
        });

        // Runs after both picker fields are assigned, since it calls methods on each.
        initPicker();

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locked against double submits. Every failed check re-enables it, and so do a
                // server reply with success false and a failed request. After a successful register
                // it stays disabled.
                register.setEnabled(false);
                // The checks below run in order and only the first failure is shown; with a
                // 5-character password and no code, only the password message appears.
                String mobile = username.getText().toString();
                String pwd = password.getText().toString();
                String code = validatecode.getText().toString();
                String par = parent.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.Toasts(RegisterActivity.this, "手机号不能为空！");
                    register.setEnabled(true);
                } else if (!mobile.matches("1\\d{10}")) {
                    ToastUtil.Toasts(RegisterActivity.this, "手机号格式不正确！");
                    register.setEnabled(true);
                } else if (pwd.length() < 6) {
                    ToastUtil.Toasts(RegisterActivity.this, "密码长度不能少于6位！");
                    register.setEnabled(true);
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtil.Toasts(RegisterActivity.this, "验证码不能为空！");
                    register.setEnabled(true);
                } else if (TextUtils.isEmpty(par)) {
                    ToastUtil.Toasts(RegisterActivity.this, "推荐人手机号不能为空！");
                    register.setEnabled(true);
                } else if (isShop.isChecked() && TextUtils.isEmpty(shop_type.getText().toString())) {
                    ToastUtil.Toasts(RegisterActivity.this, "请选择商户类型！");
                    register.setEnabled(true);
                } else if (isShop.isChecked() && TextUtils.isEmpty(areacodeName)) {
                    ToastUtil.Toasts(RegisterActivity.this, "请选择商户位置所在的行政区划！");
                    register.setEnabled(true);
                } else if (!fwtk.isChecked()) {
                    ToastUtil.Toasts(RegisterActivity.this, "您只有同意服务条款后才能进行注册！");
                    register.setEnabled(true);
                } else {
                    RequestParams params = new RequestParams();
                    params.put("username", mobile);
                    params.put("password", pwd);
                    params.put("phoneCode", code);
                    params.put("parent", par);
                    // isShop, shopType and areacodeName are sent even when the box is unchecked,
                    // carrying whatever was picked earlier or null.
                    params.put("isShop", Boolean.valueOf(isShop.isChecked()));
                    params.put("shopType", shopTypeId);
                    params.put("areacodeName", areacodeName);
                    // A media value other than qq or weixin adds no open-id fields.
                    if (!TextUtils.isEmpty(media)) {
                        if ("qq".equals(media)) {
                            params.put("qqOpenId", uid);
                            params.put("qqName", name);
                        } else if ("weixin".equals(media)) {
                            params.put("weixinOpenId", uid);
                            params.put("weixinName", name);
                        }
                    }
                    HttpConfig.post(RegisterActivity.this, "/api/register", params, new JsonHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            if (response.getBoolean("success")) {
                                // Order here: local data cleared, then the new user and shop
                                // saved, then set on MyApplication before registerPushAlias is
                                // called.
                                DbUtil.clearDb();
                                User user = response.getObject("user", User.class);
                                Shop shop = response.getObject("shop",Shop.class);
                                DbUtil.saveUser(user,shop);
                                MyApplication.setUser(user);
                                MyApplication.setShop(shop);
                                MyApplication.registerPushAlias();
                                // These three flags are reset to false for the newly registered
                                // account.
                                SpUtils.setBoolean(MyApplication.getInstance(), "signCash", false);
                                SpUtils.setBoolean(MyApplication.getInstance(), "signGuide", false);
                                SpUtils.setBoolean(MyApplication.getInstance(), "fwsGuide", false);
                                // logged in, as after LoginActivity: MainActivity opens only then
                                SpUtils.setBoolean(MyApplication.getInstance(), "login", true);
                                // This activity is not finished, so it stays on the back stack
                                // under MainActivity.
                                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                                startActivity(intent);
                            } else {
                                register.setEnabled(true);
                                ToastUtil.Toasts(RegisterActivity.this, response.getString("msg"));
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // The base handler runs first; then the button is re-enabled so the
                            // user can retry.
                            super.onFailure(statusCode, headers, responseBody, error);
                            register.setEnabled(true);
                        }
                    });
                }
            }
        });
        fwtk_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RegisterActivity.this, WebActivity.class);
                i.putExtra("title", "服务条款");
                // The terms page is loaded from the server at BASE_URL plus /api/fwxy.
                i.putExtra("url", HttpConfig.BASE_URL + "/api/fwxy");
                startActivity(i);
            }
        });
    }


    /**
     * Runs on its own thread and only posts to the handler, because views may be touched only on
     * the main thread. Starting at 60 it sends 60 ticks (59 down to 0), one per second. It resets
     * num before the tick with 0, so the next send starts from 60 again.
     */
    Runnable countdown = new Runnable() {
        @Override
        public void run() {
            // Trace from 60: sends 59, 58, … 1; when num reaches 1 the loop stops, and the tick
            // with 0 comes from the line after the reset.
            while (num > 1) {
                num--;
                Message msg = new Message();
                msg.arg1 = num;
                msg.what = 123;
                handler.sendMessage(msg);
                try {
                    // Each send is followed by a sleep, so tick 1 arrives about 58 seconds after
                    // tick 59, and tick 0 one second later.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt only cuts one sleep short; the loop continues and the countdown
                    // still finishes.
                    e.printStackTrace();
                }
            }
            // Only reached after the loop ends. A second countdown cannot overlap, because the
            // send button stays disabled until the tick with 0, which is sent after the reset.
            num = 60;
            handler.sendMessage(handler.obtainMessage(123, 0, 0));
        }


    };


    /**
     * Has no items until the loadShopTypes callback calls setPicker.
     */
    private OptionsPickerView shopTypePickerView;

    /**
     * Same order as the names given to the shop-type picker, so a picker position is an index into
     * this list.
     */
    private List<ShopType> shopTypeList;

    private void initPicker() {
        // The picker is filled inside this callback, so it lists only the root shop types, by
        // name.
        DbUtil.loadShopTypes(this, new Runnable() {
            @Override
            public void run() {
                shopTypeList = DbUtil.getRootShopType();
                ArrayList<String> typeNames = new ArrayList<String>();
                for (ShopType s : shopTypeList) {
                    typeNames.add(s.getName());
                }
                shopTypePickerView.setPicker(typeNames);
                shopTypePickerView.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    //返回的分别是三个级别的选中位置
                    @Override
                    public void onOptionsSelect(int option1, int option2, int option3) {
                        // option1 indexes shopTypeList directly, because typeNames was built from
                        // it in the same order.
                        ShopType shoptype = shopTypeList.get(option1);
                        shopTypeId = shoptype.getId();
                        shop_type.setText(shoptype.getName());
                    }
                });
            }
        });

        AssetManager assets = getAssets();
        try {
            // Expects a JSON array of provinces, each with a "name" and a "child" array of cities,
            // each city with a "child" array of areas that have a "name".
            InputStream is = assets.open("area.json");
            // Reads the whole asset in a single read, sized by available().
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            String json = new String(buffer, "UTF-8");
            is.close();
            JSONArray jsonArray = JSON.parseArray(json);
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonP = jsonArray.getJSONObject(i);
                String province = jsonP.getString("name");
                ArrayList<String> cities = new ArrayList<String>();
                ArrayList<ArrayList<String>> cityAreas = new ArrayList<ArrayList<String>>();
                JSONArray jsonCs = jsonP.getJSONArray("child");
                for (int j = 0; j < jsonCs.size(); j++) {
                    JSONObject jsonC = jsonCs.getJSONObject(j);
                    String city = jsonC.getString("name");
                    cities.add(city);
                    ArrayList<String> areas = new ArrayList<String>();
                    JSONArray jsonAs = jsonC.getJSONArray("child");
                    for (int k = 0; k < jsonAs.size(); k++) {
                        JSONObject jsonA = jsonAs.getJSONObject(k);
                        areas.add(jsonA.getString("name"));
                    }
                    cityAreas.add(areas);
                }
                // All three lists get one entry per province together, so index p matches across
                // them.
                mListProvince.add(province);
                mListCity.add(cities);
                mListArea.add(cityAreas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //设置选择的三级单位
        cityPickerView.setTitle("选择城市");
        cityPickerView.setPicker(mListProvince, mListCity, mListArea, true);
        //设置是否循环滚动
        cityPickerView.setCyclic(false, false, false);
        //默认选中
        cityPickerView.setSelectOptions(0, 0, 0);
        cityPickerView.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            //返回的分别是三个级别的选中位置
            @Override
            public void onOptionsSelect(int option1, int option2, int option3) {
                // Checks every index before reading, so a selection that falls outside the lists
                // changes nothing; a city with an empty area list keeps option3 0 out of range and
                // leaves areacodeName as it was.
                if (mListCity.size() > option1 && mListCity.get(option1).size() > option2 &&
                        mListArea.size() > option1 && mListArea.get(option1).size() > option2
                        && mListArea.get(option1).get(option2).size() > option3) {
                    String prov = mListProvince.get(option1);
                    String city = mListCity.get(option1).get(option2);
                    String area = mListArea.get(option1).get(option2).get(option3);

                    // Three names joined with hyphens; this string is both shown and sent as
                    // areacodeName.
                    areacodeName = prov + "-" + city + "-" + area;
                    areacode.setText(areacodeName);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-empty scan result replaces the referrer field (an invite link gives its username
        // parameter). An empty result keeps what was typed.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            String result = data.getStringExtra(
                    "result");
            if (!TextUtils.isEmpty(result)) {
                // For "a?username=13800000000&x=1" the capture leaves "13800000000". Text without
                // a username parameter does not match, so it is used whole.
                parent.setText(result.replaceAll("^.*[?&]username=([^&#]*).*$", "$1"));
            }
        }
        // The base class gets the result after the referrer field is set.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
