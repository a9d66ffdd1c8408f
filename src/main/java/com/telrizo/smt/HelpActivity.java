/*
 * Shows help topics as a numbered list of titles loaded from /api/help, and opens
 * HelpDetailActivity with a web address for the tapped row. The adapter reads the activity's list
 * field directly, so the network callback swaps that field and calls notifyDataSetChanged to
 * redraw. Until a non-empty result arrives the list stays empty, and an unsuccessful response
 * shows the server's msg text.
 */
package com.telrizo.smt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.entity.Help;
import com.telrizo.smt.utils.DisplayUtils;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity{
    TitleBarView titleBarView;
    ListView list_view;
    /**
     * The list starts empty so the adapter reports zero rows before the request returns; it is
     * later replaced as a whole and never appended to.
     */
    List<Help> list = new ArrayList<Help>();
    HelpAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        titleBarView = (TitleBarView) findViewById(R.id.titlebar);
        titleBarView.setTitle("帮助与反馈");
        titleBarView.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        // The right-hand button does nothing (rightClick is empty), so it is hidden.
        titleBarView.setRightBtnVisable(false);
        list_view = (ListView) findViewById(R.id.list_view);
        adapter = new HelpAdapter(this);
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent i = new Intent(HelpActivity.this,HelpDetailActivity.class);
                i.putExtra("title","帮助与反馈");
                // The id comes from getItemId, which returns the row position, so the third row
                // opens BASE_URL + "/help/2".
                i.putExtra("url",HttpConfig.BASE_URL + "/help/"+adapter.getItemId(position));
                startActivity(i);
            }
        });

        HttpConfig.post(this, "/api/help", new RequestParams(), new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                if (res.getBoolean("success")) {
                    // The result string is parsed as a JSON array of Help, and a null or empty
                    // parse leaves the current list and display unchanged.
                    List<Help> helps = JSON.parseArray(res.getString("result"), Help.class);
                    if (helps != null && helps.size() > 0) {
                        list = helps;
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    ToastUtil.Toasts(HelpActivity.this,res.getString("msg"));
                }
            }
        });

    }


    /**
     * Renders each Help as a single TextView and reuses convertView when the ListView supplies
     * one.
     */
    class HelpAdapter extends BaseAdapter {
        Context context;
        public HelpAdapter(Context context){
            this.context = context;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Help getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast holds because every view this adapter hands out, and so every recycled one,
            // is a plain TextView created below.
            TextView t = (TextView)convertView;
            if (t == null){
                t = new TextView(context);
            }
            t.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // The row height is 45 dp converted to pixels through DisplayUtils and is set again on
            // every bind, along with gravity.
            t.setHeight(DisplayUtils.dip2px(context,45.0F));
            // Numbering starts at one: position+1 is added as integers before "." is appended, so
            // position 0 with title "Login" shows "1.Login".
            t.setText(position+1+"."+getItem(position).getTitle());
            return t;
        }
    }
}
