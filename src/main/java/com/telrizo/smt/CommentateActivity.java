/*
 * Shows an upgrade screen for the logged-in user. A horizontal row of tabs picks one of six server
 * pages shown in a WebView, a button opens UpgradeActivity, and the screen shows the user's avatar
 * and whether their profile is complete. onCreate wires the views and sets the title from the
 * user's level. onResume fetches the user again and asks the server whether the upgrade button
 * should be shown. Stored system configuration rows are read into a name-to-HTML map twice: once
 * at start and again after DbUtil.loadSysConfig calls back.
 */
package com.telrizo.smt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.entity.SysConfig;
import com.telrizo.smt.entity.User;
import com.telrizo.smt.utils.DbUtil;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.LifeUtils;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentateActivity extends BaseActivity {

	TitleBarView titlebar;
	RecyclerView recyclerView;
	CommentateAdapter mAdapter;
	WebView webView;
	/**
	 * Keyed by SysConfig name, with the content parsed as HTML. A later row with the same name
	 * replaces the earlier one.
	 */
	Map<String, Spanned> map = new HashMap<String, Spanned>();
	/**
	 * Tab positions index this array, so the adapter's positions must stay within 0 to 5. Each
	 * name becomes the last path segment of the page URL under /api/sys/.
	 */
	String[] names = {"memberDesc","vipDesc","oneDesc","twoDesc","threeDesc","fourDesc"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commentate);
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle("升级服务商");
		User user = MyApplication.getLoginUser();
		// Requires a logged-in user with a non-null level, since intValue() unboxes it. Level 8
		// keeps the default title and level 7 gets the one-star title. Any other level keeps the
		// title set just above.
		if (8 == user.getLeve().intValue()) {
			titlebar.setTitle("升级服务商");
		} else if (7 == user.getLeve().intValue()) {
			titlebar.setTitle("升级一星服务商");
		}
		titlebar.setRightBtnVisable(false);
		titlebar.setTitleBarListener(new TitleBarView.BtnClickListener() {

			@Override
			public void rightClick() {

			}

			@Override
			public void leftClick() {
				finish();
			}
		});
		info = (TextView) findViewById(R.id.info);
		recyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
		webView = (WebView) findViewById(R.id.webView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		// Horizontal orientation lays the tabs out in one scrolling row instead of a vertical
		// list.
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		mAdapter = new CommentateAdapter(getBaseContext());
		mAdapter.setOnItemClickListener(new CommentateAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// The adapter records the selected position before the WebView switches to the
				// matching page.
				mAdapter.setPos(position);
				webView.loadUrl(HttpConfig.BASE_URL + "/api/sys/"+names[position]);
			}
		});
		recyclerView.setAdapter(mAdapter);

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(8 != MyApplication.getLoginUser().getLeve().intValue()){
					if(7 == MyApplication.getLoginUser().getLeve().intValue()){
					}
				}
				// Opens UpgradeActivity after the level checks above; no branch returns early.
				startActivity(new Intent(CommentateActivity.this, UpgradeActivity.class));
			}
		});

		// Fills the map from what is already stored locally, so the screen does not wait for the
		// configuration download.
		initData();

		// The first tab's page is shown until another tab is tapped.
		webView.loadUrl(HttpConfig.BASE_URL + "/api/sys/" + names[0]);

		DbUtil.loadSysConfig(this, new Runnable() {

			@Override
			public void run() {
				// The callback can arrive after the activity is finished, so the map is refreshed
				// only while the activity is still alive.
				if (LifeUtils.isAlive(CommentateActivity.this)) {
					initData();
				}
			}
		});
		avatar = (ImageView) findViewById(R.id.person_info);

		// The avatar path from the user is appended to BASE_URL. The default avatar shows while
		// loading and if loading fails.
		Glide.with(this).load(HttpConfig.BASE_URL + MyApplication.getLoginUser().getAvatar()).placeholder(R.drawable.avatar_default).error(R.drawable.avatar_default).centerCrop().crossFade()
				.into(avatar);
		info = (TextView) findViewById(R.id.info);
		RequestParams param = new RequestParams();
		param.put("id", MyApplication.getLoginUser().getId());
		// Only the response's success flag is read: false sets the incomplete-profile text and
		// true the completed one.
		HttpConfig.post(this,"/api/getUserInfoComplate", param,  new JsonHandler() {
			@Override
			public void onSuccess(final int statusCode, final Header[] headers, final JSONObject res) {
				if(!res.getBoolean("success")){
					info.setText("未完善资料");
				}else{
					info.setText("资料已完善");
				}
			}
		});
		info.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View view) {
				startActivity(new Intent(CommentateActivity.this, PersonalInfoActivity.class));
			}
		});
	}

	TextView info;
	@Override
	protected void onResume() {
		super.onResume();
			// Runs on every resume, so a user changed on another screen is fetched again, then
			// saved locally and in the application before the title is set from its level.
			RequestParams param = new RequestParams();
			param.put("id", MyApplication.getLoginUser().getId());
			HttpConfig.post(this,"/api/getUser", param, new JsonHandler() {
				@Override
				public void onSuccess(final int statusCode, final Header[] headers, final JSONObject res) {
					if (res.getBoolean("success")) {
						User user = res.getObject("user", User.class);
						DbUtil.saveUser(user);
						MyApplication.setUser(user);
						titlebar.setTitle(7 == user.getLeve().intValue() ? "升级一星服务商" : "升级服务商");
					}
				}
			});
		RequestParams params = new RequestParams();
		// Sends no parameters. The success flag alone decides whether the upgrade button is
		// visible or removed from the layout.
		HttpConfig.post(this,"/api/isUpdate", params, new JsonHandler() {
			@Override
			public void onSuccess(final int statusCode, final Header[] headers, final JSONObject res) {
				if(res.getBoolean("success")){
					findViewById(R.id.save).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.save).setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * A null list leaves the map unchanged. Entries are never cleared, so each run overwrites
	 * matching names and keeps any others.
	 */
	private void initData() {
		List<SysConfig> list = DbUtil.getAllSysConfig();
		if (list != null) {
			for (SysConfig s : list) {
				map.put(s.getName(), Html.fromHtml(s.getContent()));
			}
		}
	}
	private ImageView avatar;

}
