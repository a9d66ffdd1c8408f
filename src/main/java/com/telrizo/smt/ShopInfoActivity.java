/*
 * Shows and edits one shop profile, held in a single Shop object that comes from the launching
 * intent. Every dialog callback writes into that object, and onResume paints it back into the text
 * views. onCreate wires the rows and builds a two-level shop-type picker from locally loaded
 * types. It also sets up the save handler, which validates the object, posts it as JSON, stores
 * the returned shop locally and in application state, then asks for modify info to choose the next
 * screen before finishing. onActivityResult copies location fields back, and each dialog callback
 * returns a message string to reject input or null after applying it.
 */
package com.telrizo.smt;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.airsaid.pickerviewlibrary.OptionsPickerView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.dialog.DateRangeInputDialog;
import com.telrizo.smt.dialog.InputDialog;
import com.telrizo.smt.dialog.NumberDialog;
import com.telrizo.smt.dialog.RangeInputDialog;
import com.telrizo.smt.dialog.SexInputDialog;
import com.telrizo.smt.dialog.TextAreaDialog;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.entity.ShopType;
import com.telrizo.smt.utils.DbUtil;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code checked in onActivityResult to pick out a recording result that carries
     * result_type, file paths and duration.
     */
    private static final int REQUEST_RECORD = 2001;
    int edit = 1;
    TitleBarView titlebar;
    Button save;
    TextView name, benefit, benefit_time, radius, loaction;
    TextView sex, age, income, phone;
    TextView shopType;
    CheckBox disPhone;
    /**
     * Working copy of the shop. It is read from the intent, mutated by every dialog callback and
     * replaced by the server's copy after a successful save. Every handler dereferences it without
     * a null check.
     */
    Shop shop;
    private OptionsPickerView shopTypePickerView;

    /**
     * Year-month-day format for the benefit dates; both display paths join start and end with a
     * hyphen.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd");
    TextView content;
    private File tmpFile;
    /**
     * Maps a root type name to its id, and a composite "root-sub" name to the subtype id. It is
     * filled in the loadShopTypes callback and read when the picker reports a selection; a
     * repeated name overwrites the earlier id.
     */
    private Map<String, Long> shopTypeMap = new HashMap<>();

    /**
     * Root type names for the picker; sublist is parallel, so sublist.get(i) holds the subtype
     * names under list.get(i).
     */
    ArrayList<String> list = new ArrayList<>();
    ArrayList<List<String>> sublist = new ArrayList<>();
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry a Shop under the key "shop"; every later step relies on
        // this field being set.
        shop = (Shop) getIntent().getExtras().getSerializable("shop");
        this.setContentView(R.layout.activity_myshop_info);
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        titlebar.setTitle("商户信息");
        titlebar.setBtnText("", "");
        // The left button closes without saving; the right button does nothing.
        titlebar.setTitleBarListener(new TitleBarView.BtnClickListener() {
            public void rightClick() {

            }

            public void leftClick() {
                finish();
            }
        });
        radius = (TextView) findViewById(R.id.radius);
        name = (TextView) findViewById(R.id.name);
        content = (TextView) findViewById(R.id.content);
        loaction = (TextView) findViewById(R.id.loaction);
        sex = (TextView) findViewById(R.id.sex);
        age = (TextView) findViewById(R.id.age);
        phone = findViewById(R.id.phone);
        income = (TextView) findViewById(R.id.income);
        benefit = (TextView) findViewById(R.id.benefit);
        benefit_time = (TextView) findViewById(R.id.benefit_time);
        shopType = findViewById(R.id.shopType);
        disPhone = findViewById(R.id.disPhone);
        // Each row layout routes to onClick below, which dispatches on the view id. The type text
        // view and the save button get their own listeners instead.
        findViewById(R.id.content_layout).setOnClickListener(this);
        findViewById(R.id.phone_layout).setOnClickListener(this);
        findViewById(R.id.content_layout).setOnClickListener(this);
        findViewById(R.id.loaction_layout).setOnClickListener(this);
        findViewById(R.id.name_layout).setOnClickListener(this);
        findViewById(R.id.sex_layout).setOnClickListener(this);
        findViewById(R.id.age_layout).setOnClickListener(this);
        findViewById(R.id.income_layout).setOnClickListener(this);
        findViewById(R.id.radius_layout).setOnClickListener(this);
        findViewById(R.id.benefit_layout).setOnClickListener(this);
        findViewById(R.id.benefit_time_layout).setOnClickListener(this);
        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save is disabled while a request is in flight; every early return and the
                // failure path turn it back on. On success it stays disabled because the activity
                // finishes.
                save.setEnabled(false);
                if (shop.getType() == null) {
                    ToastUtil.Toasts(ShopInfoActivity.this, "请选择商户类型！");
                    save.setEnabled(true);
                    return;
                }
                // A coordinate that is null or below 0.00001 counts as not placed, so a default
                // 0.0 latitude or longitude fails here.
                if (shop.getLat() == null || shop.getLng() == null || shop.getLat() < 0.00001 || shop.getLng() < 0.00001) {
                    ToastUtil.Toasts(ShopInfoActivity.this, "请在地图上标记您的位置！");
                    save.setEnabled(true);
                    return;
                }
                if (TextUtils.isEmpty(shop.getName())) {
                    ToastUtil.Toasts(ShopInfoActivity.this, "请填写商户名称！");
                    save.setEnabled(true);
                    return;
                }
                // Content is checked from the text view, not the shop field. The two agree because
                // the content dialog sets both and onResume copies the field into the view.
                if (TextUtils.isEmpty(ShopInfoActivity.this.content.getText().toString())) {
                    ToastUtil.Toasts(ShopInfoActivity.this, "请填写商户说明！");
                    save.setEnabled(true);
                    return;
                }
                // Rarely hit, since onResume defaults the radius to 1500 before the user can press
                // save.
                if (shop.getRadius() == null) {
                    ToastUtil.Toasts(ShopInfoActivity.this, "请填写覆盖范围半径！");
                    save.setEnabled(true);
                    return;
                }
                // The checkbox is stored inverted: checked means disPhone is false. onResume
                // applies the same inversion when it loads the value.
                shop.setDisPhone(!disPhone.isChecked());
                RequestParams params = new RequestParams();
                // The whole shop object goes to the server as one JSON string under shopJson.
                params.put("shopJson", JSON.toJSONString(shop));
                HttpConfig.post(ShopInfoActivity.this, "/api/saveShop", params, new JsonHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        if (res.getBoolean("success")) {
                            ToastUtil.Toasts(ShopInfoActivity.this, "保存成功！");
                            // The server's copy replaces the local one, and its embedded user is
                            // persisted and published alongside it.
                            shop = JSON.parseObject(res.getString("shop"), Shop.class);
                            DbUtil.saveUser(shop.getUser(), shop);
                            MyApplication.setUser(shop.getUser());
                            DbUtil.saveShop(shop);
                            MyApplication.setShop(shop);
                            // Follow-up request that decides the next screen. If the type is null
                            // or 187, the video upload screen opens. Otherwise a missing regNo
                            // opens the registration screen, a missing video opens video upload,
                            // and if both are present no screen is started. The local shop here
                            // shadows the field.
                            HttpConfig.post(ShopInfoActivity.this, "/api/getShopModifyInfo", new RequestParams(), new JsonHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                                    if (res.getBoolean("success")) {
                                        Shop shop = JSON.parseObject(res.getString("shop"), Shop.class);
                                        if (shop.getType() == null || shop.getType() == 187) {
                                            startActivity(new Intent(ShopInfoActivity.this, VideoUploadActivity.class));
                                        } else {
                                            if (TextUtils.isEmpty(shop.getRegNo())) {
                                                startActivity(new Intent(ShopInfoActivity.this, RegnoActivity.class));
                                            } else if (TextUtils.isEmpty(shop.getVideo())) {
                                                startActivity(new Intent(ShopInfoActivity.this, VideoUploadActivity.class));
                                            }
                                        }
                                    }
                                    // Runs whether or not the follow-up reported success, so the
                                    // activity closes after any successful HTTP response.
                                    finish();
                                }
                            });

                        } else {
                            save.setEnabled(true);
                            ToastUtil.Toasts(ShopInfoActivity.this, "保存失败！");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        save.setEnabled(true);
                    }
                });
            }
        });

        shopTypePickerView = new OptionsPickerView(this);
        shopType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shopTypePickerView.show();
            }
        });
        // The callback rebuilds both picker lists and the name map. Clearing first keeps a rerun
        // from duplicating entries.
        DbUtil.loadShopTypes(ShopInfoActivity.this, new Runnable() {
            @Override
            public void run() {
                list.clear();
                sublist.clear();
                // These indices record where the shop's current type sits so the picker can open
                // on it. subTypeIndex comes from whichever root's children contain the shop's
                // subType id.
                int subTypeIndex = 0, typeIndex = 0;
                List<ShopType> shopTypeList = DbUtil.getRootShopType();
                int i = 0;
                for (ShopType s : shopTypeList) {
                    if (shop != null && shop.getType() != null) {
                        if (shop.getType().compareTo(s.getId()) == 0) {
                            typeIndex = i;
                        }
                    }
                    list.add(s.getName());
                    shopTypeMap.put(s.getName(), s.getId());
                    List<ShopType> subTypes = DbUtil.getShopTypeByParent(s.getId());
                    ArrayList<String> item = new ArrayList<String>();
                    int j = 0;
                    for (ShopType ss : subTypes) {
                        item.add(ss.getName());
                        // The composite key keeps subtype names apart across parents; child "B"
                        // under root "A" is stored as "A-B".
                        shopTypeMap.put(s.getName() + "-" + ss.getName(), ss.getId());
                        if (shop != null && shop.getSubType() != null) {
                            if (shop.getSubType().compareTo(ss.getId()) == 0) {
                                subTypeIndex = j;
                            }
                        }
                        j++;
                    }
                    i++;
                    sublist.add(item);
                }
                shopTypePickerView.setPicker(list, sublist, true);
                // When both indices are 0, the type was either the first entry or not found, and
                // the picker's default selection is left alone.
                if (typeIndex != 0 || subTypeIndex != 0) {
                    shopTypePickerView.setSelectOptions(typeIndex, subTypeIndex);
                }
                shopTypePickerView.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // Only two levels are used, so options3 is ignored. For options1=2 and
                        // option2=1, the root key is list.get(2) and the sub key is
                        // list.get(2)+"-"+sublist.get(2).get(1). Both are resolved through
                        // shopTypeMap.
                        String shoptype = list.get(options1);
                        String subtype = list.get(options1) + "-" + sublist.get(options1).get(option2);
                        shop.setType(shopTypeMap.get(shoptype));
                        shop.setSubType(shopTypeMap.get(subtype));
                        shopType.setText(subtype);
                    }
                });
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 权限判断
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
        // The text is cleared first, then set to the root name, then widened to "root-sub" when
        // the subtype resolves. This matches the format the picker writes.
        shopType.setText("");
        if (shop.getType() != null) {
            ShopType rootType = DbUtil.getShopTypeById(shop.getType());
            if (rootType != null) {
                shopType.setText(rootType.getName());
                if (shop.getSubType() != null) {
                    ShopType sub = DbUtil.getShopTypeById(shop.getSubType());
                    if (sub != null) {
                        shopType.setText(rootType.getName() + "-" + sub.getName());
                    }
                }
            }
        }
        // Longitude is shown before latitude; the text is blank unless both are set.
        if(shop.getLat()!=null&&shop.getLng()!=null){
            loaction.setText("经度：" + shop.getLng()
                    + " 纬度：" + shop.getLat());
        }else{
            loaction.setText("");
        }
        if(TextUtils.isEmpty(shop.getName())) {
            name.setText("");
        }else {
            name.setText(shop.getName());
        }
        if(TextUtils.isEmpty(shop.getContent())) {
            content.setText("");
        }else {
            content.setText(shop.getContent());
        }
        // The 1500 default is written into the shop itself, not just the view, and equals the
        // minimum the radius dialog accepts.
        if (shop.getRadius() == null) {
            shop.setRadius(1500);
        }
        radius.setText(shop.getRadius() + "");

        // Defaulting to "0" makes the sex label below take its first branch for a shop with no
        // value.
        if (TextUtils.isEmpty(shop.getSex())) {
            shop.setSex("0");
        }
        if(TextUtils.isEmpty(shop.getBenefit())){
            benefit.setText("");
        }else {
            benefit.setText(shop.getBenefit());
        }

        // The login username fills only the view when no phone is stored; shop.phone stays empty
        // until the phone dialog sets it.
        if (TextUtils.isEmpty(shop.getPhone())) {
            phone.setText(MyApplication.getLoginUser().getUsername());
        } else {
            phone.setText(shop.getPhone());
        }
        disPhone.setChecked(!shop.isDisPhone());
        // Only the start time is tested, and the end time is formatted on the assumption that it
        // is set too; the benefit time dialog always sets both together.
        if (shop.getBenefitStartTime() == null) {
            benefit_time.setText("");
        } else {
            benefit_time
                    .setText(sdf.format(shop.getBenefitStartTime()) + "-"
                            + sdf.format(shop.getBenefitEndTime()));
        }
        // "0" and "1" map to their own labels, and any other code, including an unknown one, gets
        // the third label.
        if ("0".equals(shop.getSex())) {
            sex.setText("不限");
        } else if ("1".equals(shop.getSex())) {
            sex.setText("男");
        } else {
            sex.setText("女");
        }

        age.setText(getStrFromNum(shop.getMinAge(), shop.getMaxAge()));
        income.setText(getStrFromNum(shop.getMinIncome(), shop.getMaxIncome()));

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // An empty name is rejected; any other text is stored in the shop and shown.
            case R.id.name_layout:
                InputDialog.newInstance("商户名称", shop.getName()).setCallback(new InputDialog.OnInputCallback() {
                    @Override
                    public String inputContent(final String text) {
                        if (TextUtils.isEmpty(text)) {
                            return "商户名称不能为空！";
                        }
                        shop.setName(text);
                        name.setText(text);
                        return null;
                    }
                }).show(getSupportFragmentManager(), "333");
                break;
            case R.id.phone_layout:
                InputDialog.newInstance("联系电话", shop.getPhone()).setCallback(new InputDialog.OnInputCallback() {
                    @Override
                    public String inputContent(final String text) {
                        if (TextUtils.isEmpty(text)) {
                            return "联系电话不能为空！";
                        } else if(!text.matches("1\\d{10}")){
                            return "手机号格式不正确！";
                        } else {
                            shop.setPhone(text);
                            phone.setText(text);
                            return null;
                        }
                    }
                }).show(getSupportFragmentManager(), "333");
                break;
            case R.id.loaction_layout:
                // Request code 123 is matched in onActivityResult, which copies the chosen
                // location back into this shop.
                startActivityForResult(new Intent(this, LocationActivity.class).putExtra("shop", shop), 123);
                break;
            case R.id.income_layout:
                // Null bounds open the dialog as 0. The nine-character limit keeps
                // Integer.parseInt inside int range, since 999999999 is below 2147483647. An empty
                // bound is stored as null, so the label becomes one-sided.
                RangeInputDialog.newInstance("适用人群收入", shop.getMinIncome() == null ? 0 : shop.getMinIncome(), shop.getMaxIncome() == null ? 0 : shop.getMaxIncome()).setCallback(new RangeInputDialog.OnInputCallback() {
                    @Override
                    public String inputContent(final String min, final String max) {
                        if (min.length() > 9 || max.length() > 9) {
                            return "收入过大！";
                        }
                        if (!TextUtils.isEmpty(min)) {
                            shop.setMinIncome(Integer.parseInt(min));
                        } else {
                            shop.setMinIncome(null);
                        }
                        if (!TextUtils.isEmpty(max)) {
                            shop.setMaxIncome(Integer.parseInt(max));
                        } else {
                            shop.setMaxIncome(null);
                        }
                        income.setText(getStrFromNum(shop.getMinIncome(), shop.getMaxIncome()));

                        return null;
                    }
                }).show(getSupportFragmentManager(), "333");
                break;
            case R.id.age_layout:
                // Unlike income, an empty age bound is stored as 0 rather than null, so the label
                // always takes the two-sided form, e.g. "0--30".
                RangeInputDialog.newInstance("适用人群年龄", shop.getMinAge() == null ? 0 : shop.getMinAge(), shop.getMaxAge() == null ? 0 : shop.getMaxAge()).setCallback(new RangeInputDialog.OnInputCallback() {
                    @Override
                    public String inputContent(final String min, final String max) {
                        if (min.length() > 9 || max.length() > 9) {
                            return "年龄过大！";
                        }

                        if (!TextUtils.isEmpty(min)) {
                            shop.setMinAge(Integer.parseInt(min));
                        } else {
                            shop.setMinAge(0);
                        }
                        if (!TextUtils.isEmpty(max)) {
                            shop.setMaxAge(Integer.parseInt(max));
                        } else {
                            shop.setMaxAge(0);
                        }

                        age.setText(getStrFromNum(shop.getMinAge(), shop.getMaxAge()));
                        return null;
                    }
                }).show(getSupportFragmentManager(), "333");

                break;
            case R.id.sex_layout:
                // The dialog's sex code is stored as given and mapped to a label with the same
                // rules onResume uses.
                SexInputDialog.newInstance("适用人群性别", shop.getSex()).setCallback(new SexInputDialog.OnInputCallback() {
                    @Override
                    public String inputContent(final String sex) {
                        shop.setSex(sex);
                        if ("0".equals(shop.getSex())) {
                            ShopInfoActivity.this.sex.setText("不限");
                        } else if ("1".equals(shop.getSex())) {
                            ShopInfoActivity.this.sex.setText("男");
                        } else {
                            ShopInfoActivity.this.sex.setText("女");
                        }
                        return null;
                    }
                }).show(ShopInfoActivity.this.getSupportFragmentManager(), "333");
                break;
            case R.id.benefit_layout:
                // Benefit text has no validation, so an empty string is accepted and stored.
                InputDialog.newInstance("优惠信息", shop.getBenefit() == null ? "" : shop.getBenefit()).setCallback(new InputDialog.OnInputCallback() {
                    @Override
                    public String inputContent(final String text) {
                        benefit.setText(text);
                        shop.setBenefit(text);
                        return null;
                    }
                }).show(getSupportFragmentManager(), "");
                break;
            case R.id.benefit_time_layout:
                // Both dates must be present before either is stored, so start and end are always
                // written as a pair.
                DateRangeInputDialog.newInstance("优惠时间", shop.getBenefitStartTime(), shop.getBenefitEndTime()).setCallback(new DateRangeInputDialog.OnInputCallback() {
                    @Override
                    public String inputContent(final Date start, final Date end) {
                        if (start == null) {
                            return "优惠开始时间不能为空！";
                        } else if (end == null) {
                            return "优惠结束时间不能为空！";
                        } else {
                            shop.setBenefitStartTime(start); shop.setBenefitEndTime(end);
                            benefit_time
                                    .setText(sdf.format(shop.getBenefitStartTime()) + "-"
                                            + sdf.format(shop.getBenefitEndTime()));
                            return null;
                        }
                    }
                }).show(getSupportFragmentManager(), "");
                break;
            case R.id.content_layout:
                TextAreaDialog.newInstance("商户详情", shop.getContent()).setCallback(new TextAreaDialog.OnInputCallback() {
                    @Override
                    public String inputContent(final String text) {
                        // The limit counts String.length, i.e. UTF-16 code units; exactly 200 is
                        // accepted.
                        if (text.length() > 200) {
                            return "不能超过200字！";
                        } else {
                            content.setText(text);
                            shop.setContent(text);
                            return null;
                        }
                    }
                }).show(ShopInfoActivity.this.getSupportFragmentManager(), "333");
                break;
            case R.id.radius_layout:
                // The dialog opens on 1500 when the radius is null or 0. Accepted values run from
                // 1500 to 99999999. For example, "900" is rejected as too small, "123456789" fails
                // the over-eight-characters branch, and "2000" is stored. Checking length before
                // Long.parseLong keeps the parse from overflowing, and eight digits also fit
                // Integer.parseInt.
                NumberDialog.newInstance("查看半径", shop.getRadius() == null || shop.getRadius() == 0 ? "1500" : shop.getRadius() + "").setCallback(new NumberDialog.OnInputCallback() {
                    @Override
                    public String inputContent(final String text) {
                        if (TextUtils.isEmpty(text.trim())) {
                            return "查看半径不能为空！";
                        } else if (text.trim().length() <= 8 && Long.parseLong(text.trim()) < 1500) {
                            return "半径不得小于1500米！";
                        } else if (text.trim().length() > 8) {
                            return "查看半径过大，不得超过10000000米！";
                        } else {
                            radius.setText(text.trim());
                            shop.setRadius(Integer.parseInt(text.trim()));
                            return null;
                        }
                    }
                }).show(getSupportFragmentManager(), "");
                break;
        }
    }

    /**
     * Builds the range label: (18, 30) gives "18--30", (2000, null) gives the first prefix plus
     * 2000, (null, 5000) gives the second prefix plus 5000, and two nulls give an empty string.
     */
    private String getStrFromNum(Integer min, Integer max) {
        if (min == null && max == null) return "";
        if (min != null && max != null) return "" + min + "--" + max;
        if (min != null) return "大于" + min;
        return "小于" + max;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled screen leaves the shop untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_RECORD) {
                if (data != null) {
                    // Type 4001 reports crop_path and duration, and 4002 reports output_path; each
                    // is only shown in a toast.
                    int resultType = data.getIntExtra("result_type", 0);
                    if (resultType == 4001) {
                        String path = data.getStringExtra("crop_path");
                        long duration = data.getLongExtra("duration", 0);

                        Toast.makeText(this, "文件路径为 " + path + " 时长为 " + duration, Toast.LENGTH_SHORT).show();

                    } else if (resultType == 4002) {
                        String path = data.getStringExtra("output_path");
                        Toast.makeText(this, "文件路径为 " + path, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == 123) {
                // Only longitude, latitude, address and area code are copied from the returned
                // shop. onResume runs after this and repaints the location text from the new
                // values.
                Shop located = (Shop) data.getExtras().getSerializable("shop");
                shop.setLng(located.getLng());
                shop.setLat(located.getLat());
                shop.setAddress(located.getAddress());
                shop.setAreaCode(located.getAreaCode());
            }
        }

    }

}
