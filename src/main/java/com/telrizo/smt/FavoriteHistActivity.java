/*
 * Lists the logged-in user's favorite shops from /api/favoriteList in a pull-to-refresh list, page
 * by page. Pulling down resets to page 1 and replaces the rows; pulling up requests the next page
 * and appends its rows, until page equals totalPage. The refresh listeners and loadData share
 * page, totalPage and list, and each successful response resets page and totalPage from the
 * server. Tapping a row opens a chat with the favorite's user unless that is the logged-in user;
 * tapping a row's image opens VideoActivity with the shop.
 */
package com.telrizo.smt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.entity.Favorite;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.entity.User;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.utils.UserUtils;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FavoriteHistActivity extends BaseActivity {

	TitleBarView titleBar;
	PullToRefreshListView listView;
	CustomAdapter adapter;
	TextView empty;
	int num = 10;
	/**
	 * Sent with every request as the number of rows per page. The refusal branch of loadData also
	 * uses it to work out which page the shown rows reach.
	 */
	int pageSize = 15;
	/**
	 * Pages start at 1, the value pull-down resets to.
	 */
	int page = 1;
	/**
	 * Stays 0 until the first successful response, so a pull-up before then always asks for the
	 * next page.
	 */
	int totalPage = 0;
	/**
	 * Backing data for the adapter, which reads this field directly. Page 1 replaces it with a new
	 * list; later pages append to it.
	 */
	List<Favorite> list = new ArrayList<Favorite>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_hist);

		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setRightBtnVisable(false);
		titleBar.setTitle("我的收藏");
		titleBar.setTitleBarListener(new TitleBarView.BtnClickListener() {
			@Override
			public void rightClick() {

			}

			@Override
			public void leftClick() {
				finish();
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		adapter = new CustomAdapter(this);
		listView.setAdapter(adapter);
		empty = (TextView) findViewById(R.id.empty);
		listView.setEmptyView(empty);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ListView> pullToRefreshBase) {
				page = 1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> pullToRefreshBase) {
				// Only an exact match stops paging. The refresh indicator is then closed 200 ms
				// later instead of at once.
				if (page == totalPage) {
					ToastUtil.Toasts(FavoriteHistActivity.this, "已经没有数据了！");
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					}, 200);
				} else {
					// The page is advanced before the request. The response then overwrites it
					// with the server's pageNo; a refused request sets it back.
					page++;
					loadData();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				Intent intent = new Intent(FavoriteHistActivity.this, ChatActivity.class);
				Favorite f = (Favorite) parent.getAdapter().getItem(position);
				User user = f.getUser();
				// The chat path needs a logged-in user and a favorite whose user is absent or has
				// a different username. Otherwise, including when nobody is logged in, the
				// can't-chat-with-yourself toast shows.
				if (MyApplication.getLoginUser() != null && (user == null || !MyApplication.getLoginUser().getUsername().equals(user.getUsername()))) {
					// A favorite without a user or username falls through silently: no chat opens
					// and no toast shows.
					if (user != null && user.getUsername() != null) {
						UserUtils.getChatUser(user, f.getShop());
						intent.putExtra("userId", user.getUsername());
						startActivity(intent);
					}
				} else {
					ToastUtil.Toasts(FavoriteHistActivity.this, "不能和自己聊天！");
				}
			}
		});
		loadData();
	}

	/**
	 * Formats the favorite's modify date as year-month-day for the time label.
	 */
	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Requests the page held in the page field; callers set that field before calling.
	 */
	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("pageSize",pageSize);
		HttpConfig.post(this,"/api/favoriteList", params, new JsonHandler() {
			@Override
			public void onSuccess(final int statusCode, final Header[] headers, final JSONObject res) {
				if (MyApplication.debug) {
					System.out.println(res);
				}
				if (res.getBoolean("success")) {
					listView.onRefreshComplete();
					// Both values are unboxed into int fields, so a success response must include
					// totalPage and pageNo.
					totalPage = res.getInteger("totalPage");
					page = res.getInteger("pageNo");
					List<Favorite> li = JSON.parseArray(res.getJSONArray("rows").toString(), Favorite.class);
					// A response for page 1 replaces all rows, which is how pull-down drops stale
					// entries.
					if (page == 1) {
						list = li;
					} else {
						list.addAll(li);
					}
					if(list.size()==0){
						empty.setText("暂无数据");
						findViewById(R.id.empty).setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
					// For each new row, the chat user is prepared from the favorite's user and
					// shop when the row lacks a username or no chat user is found for that name.
					for(Favorite f:li){
						if(f.getUser()==null || f.getUser().getUsername()==null || UserUtils.getChatUser(f.getUser().getUsername())==null){
							UserUtils.getChatUser(f.getUser(), f.getShop());
						}
					}
				} else {
					// The rows shown stay, so page goes back to the last page they hold.
					page = Math.max(1, (list.size() + pageSize - 1) / pageSize);
					// In the line above, 32 rows give (32 + 14) / 15 = 3, and no rows give max(1,
					// 0) = 1.
					listView.onRefreshComplete();
					ToastUtil.Toasts(FavoriteHistActivity.this, "数据请求失败！");
				}
			}
		});
	}

	/**
	 * Reads the outer list field on every call, so replacing that list on page 1 takes effect at
	 * the next notifyDataSetChanged.
	 */
	class CustomAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		Context context;

		public CustomAdapter(Context context) {
			this.context = context;
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Favorite getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the favorite's id.
			return list.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final FavViewHolder holder;
			// A new row inflates the layout once and caches its views in a holder stored as the
			// view's tag. Recycled rows reuse that holder.
			if (convertView == null) {
				holder = new FavViewHolder();
				convertView = mInflater.inflate(R.layout.fragment_order_fav_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				convertView.setTag(holder);
			} else {
				holder = (FavViewHolder) convertView.getTag();
			}
			Favorite favorite = getItem(position);
			// The image is the favorite shop's thumbnail, a full address.
			Glide.with(FavoriteHistActivity.this).load(favorite.getShop() == null ? null : favorite.getShop().getThumbnail()).placeholder(R.drawable.ic_empty).error(R.drawable.ic_error)
					.centerCrop().crossFade().into(holder.image);
			Shop shop = favorite.getShop();
			if(shop!=null){
				// The name and address are filled only when the favorite has a shop. Empty values
				// give a blank name and a bare address label.
				if (!TextUtils.isEmpty(favorite.getShop().getName())) {
					holder.name.setText(favorite.getShop().getName());
				} else {
					holder.name.setText("");
				}
				if (!TextUtils.isEmpty(favorite.getShop().getAddress())) {
					holder.address.setText("地址："+favorite.getShop().getAddress());
				} else {
					holder.address.setText("地址:");
				}
			}
			// Without a modify date the label keeps only its prefix text.
			if(favorite.getModifyDate()!=null){
				holder.time.setText("收藏时间："+sdf.format(favorite.getModifyDate()));
			}else{
				holder.time.setText("收藏时间：");
			}
			
			// A new listener is set on every bind, so a recycled row opens the shop for its
			// current position, looked up when tapped.
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(final View view) {
					Intent intent = new Intent(FavoriteHistActivity.this, VideoActivity.class);
					intent.putExtra("shop", getItem(position).getShop());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches one row's views so getView skips findViewById on recycled rows.
	 */
	class FavViewHolder {
		TextView name;
		TextView time;
		TextView address;
		ImageView image;
	}

}
