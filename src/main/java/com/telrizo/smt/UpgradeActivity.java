/*
 * Shows the upgrade levels the server offers in a grid, lets the user pick one and a payment
 * channel, and pays for it through the Ping++ SDK. onResume posts to /api/updateCfg, replaces the
 * shared list, refreshes GridAdapter and fakes a tap on the first cell, which selects it and fills
 * the fee text. The pay button posts the chosen level and channel to /api/userUpdate, keeps the
 * returned orderNo and passes the charge to Pingpp.createPayment. The payment result comes back
 * through onActivityResult, where any outcome but success posts /api/cancelOrder with that
 * orderNo.
 */
package com.telrizo.smt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.dialog.AlertDialog;
import com.telrizo.smt.entity.User;
import com.telrizo.smt.entity.UserUpdateCfg;
import com.telrizo.smt.utils.DisplayUtils;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;
import com.pingplusplus.android.Pingpp;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 升级服务商
 */
public class UpgradeActivity extends BaseActivity {
    TitleBarView titlebar;
    RadioButton zhifubao,weixin;
    Button pay;
    TextView feeText;
    RecyclerView recyclerView;
    CommentateAdapter mAdapter;
    Map<String, Spanned> map= new HashMap<>();
    /**
     * Shared with GridAdapter, which reads this field on every call; it starts empty, so the grid
     * has no cells until the first /api/updateCfg response replaces it.
     */
    List<UserUpdateCfg> list = new ArrayList<>();
    GridView gridView;
    GridAdapter adapter;
    private ImageView avatar;
    /**
     * Set only when /api/userUpdate succeeds, and read by cancelOrder, so a cancel always refers
     * to the most recently created order.
     */
    private String orderNo;//定单ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        titlebar.setTitle("升级服务商");
        User user = MyApplication.getLoginUser();
        // The title follows the logged-in user's current level: 8 and 7 get their own titles, and
        // any other level keeps the title set just above.
        if(8 == user.getLeve()){
            titlebar.setTitle("升级服务商");
        }else if(7 == user.getLeve()){
            titlebar.setTitle("升级一星服务商");
        }
        titlebar.setRightBtnVisable(false);
        titlebar.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
            }
        });
        this.zhifubao = (RadioButton) this.findViewById(R.id.zhifubao);
        this.weixin = (RadioButton) this.findViewById(R.id.weixin);
        this.feeText = (TextView) this.findViewById(R.id.title);
        this.gridView = (GridView) this.findViewById(R.id.gridView);
        adapter = new GridAdapter();
        this.gridView.setAdapter(adapter);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting first keeps the highlighted cell and the level the pay button sends
                // equal to the tapped position.
                adapter.setPos(position);
                UserUpdateCfg cfg = adapter.getItem(position);
                String name="";
                // Lower codes are higher tiers, from 7 (trial) to 3 (four-star); any other code
                // leaves name empty. For example, level 5 with money 100 gives
                // "开通二星服务商需要您支付费用100元人民币。".
                if(cfg.getLeve()==7){
                    name="体验式服务商";
                }
                else if(cfg.getLeve()==6){
                    name="一星服务商";
                }
                else if(cfg.getLeve()==5){
                    name="二星服务商";
                }
                else if(cfg.getLeve()==4){
                    name="三星服务商";
                }
                else if(cfg.getLeve()==3){
                    name="四星服务商";
                }
                feeText.setText("开通" + name + "需要您支付费用"+cfg.getMoney()+"元人民币。");
            }
        });
        // setCompoundDrawables draws nothing without bounds, so both icons get the same 60dp
        // square converted to pixels and sit at the right edge of their radio buttons.
        int width = DisplayUtils.dip2px(this,60);
        Drawable drawable= getResources().getDrawable(R.drawable.zhi);
        drawable.setBounds(0,0,width,width);
        this.zhifubao.setCompoundDrawables(null,null,drawable,null);
        drawable = getResources().getDrawable(R.drawable.weixin2);
        drawable.setBounds(0,0,width,width);
        this.weixin.setCompoundDrawables(null,null,drawable,null);
        pay = (Button) findViewById(R.id.save);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot start a second order. It is enabled again when
                // the server refuses the order or the request fails, when a cancel succeeds, or
                // when payment returns without RESULT_OK. Before the levels have loaded there is
                // nothing to pay for.
                if (list.isEmpty()) return;
                pay.setEnabled(false);
                RequestParams params = new RequestParams();
                // Any state where the Alipay button is not checked sends "wx".
                if (zhifubao.isChecked()) {
                    params.put("way", "alipay");
                } else {
                    params.put("way", "wx");
                }
                // pos defaults to 0 and is set by every grid tap, including the simulated tap
                // after loading, so this is the highlighted level.
                params.put("leve", adapter.getItem(adapter.getPos()).getLeve());
                HttpConfig.post(UpgradeActivity.this,"/api/userUpdate", params, new JsonHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        if (res.getBoolean("success")) {
                            // 参数1 ： Activity
                            // 参数2 ： charge 获取服务端返回的参数
                            Pingpp.enableDebugLog(true); // 打开 Ping++ SDK 日志
                            // Stored before the payment screen opens, because the cancel that may
                            // follow in onActivityResult needs it.
                            orderNo = res.getString("orderNo");
                            // The SDK opens the payment flow and reports back through
                            // onActivityResult with Pingpp.REQUEST_CODE_PAYMENT.
                            Pingpp.createPayment(UpgradeActivity.this, res.getString("charge"));
                        } else {
                            pay.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        pay.setEnabled(true);
                    }
                });
            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the payment screen, so the levels are
        // fetched again and the selection goes back to the first cell.
        RequestParams params = new RequestParams();
        HttpConfig.post(this,"/api/updateCfg", params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res){
                if(res.getBoolean("success")){
                    // Assigning a new list is enough for the adapter, since getCount and getItem
                    // read the field and not a copy.
                    list = JSON.parseArray(res.getString("datas"), UserUpdateCfg.class);
                    adapter.notifyDataSetChanged();
                    if (list != null && list.size()>0) {
                        // performItemClick calls the grid's OnItemClickListener for position 0,
                        // which selects the first level and writes its fee text.
                        gridView.performItemClick(null,0,0);
                    }
                }
            }
        });
    }

    /**
     * onActivityResult 获得支付结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // The SDK returns "success", "fail", "cancel" or another string under the
                // pay_result extra.
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - 支付成功
				 * "fail"    - 支付失败
				 * "cancel"  - 取消支付
				 */
                if (result.equals("success")) {
                    // 支付成功
                    ToastUtil.Toasts(UpgradeActivity.this, "支付成功!");
                    // Only success closes the screen without cancelling the order.
                    finish();
                }
                else if (result.equals("fail")) {
                    // 支付失败
                    cancelOrder();
                    ToastUtil.Toasts(UpgradeActivity.this, "支付失败!");
                }
                else if (result.equals("cancel")) {
                    // 取消支付
                    cancelOrder();
                    ToastUtil.Toasts(UpgradeActivity.this, "取消支付!");
                }
                else {
                    // Unknown results are treated like a failure: the order is cancelled and the
                    // same failure toast is shown.
                    cancelOrder();
                    ToastUtil.Toasts(UpgradeActivity.this, "支付失败!");
                }
            }
            else {
                // This is the pay button; when the payment screen returns without RESULT_OK no
                // cancel is sent and the button is simply enabled again.
                findViewById(R.id.save).setEnabled(true);
            }
        }
    }

    /**
     * 取消定单
     */
    private void cancelOrder(){
        RequestParams params = new RequestParams();
        // Sends the order number from the last successful /api/userUpdate.
        params.put("orderNo", orderNo);
        HttpConfig.post(UpgradeActivity.this,"/api/cancelOrder", params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                // The pay button comes back only when the server confirms the cancel; a refused or
                // failed cancel leaves it disabled.
                if (res.getBoolean("success")) {
                    pay.setEnabled(true);
                }
            }
        });
    }

    /**
     * Joins the title and each non-empty message with newlines, for example ("A", "", "B") gives
     * "A\nB", and shows it in a dialog titled "提示".
     */
    public void showMsg(String title, String msg1, String msg2) {
        String str = title;
        if (msg1 != null && msg1.length() != 0) {
            str += "\n" + msg1;
        }
        if (msg2 != null && msg2.length() != 0) {
            str += "\n" + msg2;
        }

        AlertDialog.newInstance("提示", str).show(getSupportFragmentManager(), "");
    }
    /**
     * Cached in each cell's tag so a recycled cell skips the findViewById lookups.
     */
    class ViewHolder {
        public TextView name;
        public LinearLayout layout;
    }
    /**
     * Renders one cell per entry in the activity's list and remembers which position is selected.
     */
    class GridAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        /**
         * Selected position; it is an index into list and starts at the first cell.
         */
        private int pos =0;

        public GridAdapter() {
            mInflater = (LayoutInflater) UpgradeActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        public int getPos() {
            return pos;
        }
        public void setPos(int pos) {
            this.pos = pos;
            // Redraws the grid so the highlight moves to the new position.
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public UserUpdateCfg getItem(int i) {
            return list.get(i);
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.activity_upgrade_item, null);
                holder.name = (TextView) view.findViewById(R.id.item);
                holder.layout = (LinearLayout) view.findViewById(R.id.layout);
                view.setTag(holder);
            } else {
                // A recycled cell already holds its ViewHolder from the branch above.
                holder = (ViewHolder) view.getTag();
            }
            UserUpdateCfg cfg = getItem(position);
            // Uses the same level-to-name mapping as the grid's click listener.
            if(cfg.getLeve()==7){
                holder.name.setText("体验式服务商");
            }
            else if(cfg.getLeve()==6){
                holder.name.setText("一星服务商");
            }
            else if(cfg.getLeve()==5){
                holder.name.setText("二星服务商");
            }
            else if(cfg.getLeve()==4){
                holder.name.setText("三星服务商");
            }
            else if(cfg.getLeve()==3){
                holder.name.setText("四星服务商");
            }
            // Both branches set the background and text colour, so a recycled cell never keeps an
            // old highlight: the selected cell gets recharge_bg2 with white text and the others
            // get recharge_bg with blue text.
            if(position==pos){
                holder.name.setBackgroundResource(R.drawable.recharge_bg2);
                holder.name.setTextColor(getResources().getColor(R.color.white));
            }
            else{
                holder.name.setBackgroundResource(R.drawable.recharge_bg);
                holder.name.setTextColor(getResources().getColor(R.color.app_blue));
            }
            return view;
        }
    }
}
