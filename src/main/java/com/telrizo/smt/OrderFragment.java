/*
 * A fragment that fetches the user's appointments from /api/appointmentList, 15 per page, into a
 * pull-to-refresh list. page, totalPage and appointmentList are shared by the refresh listeners,
 * loadData and CustomAdapter. A pull-down resets to page 1 and replaces the rows; a pull-up asks
 * for the next page and appends its rows. FavoriteAdapter builds rows for favoriteList with the
 * same item layout, but shows the modify date in place of the appointment start date.
 */
package com.telrizo.smt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.entity.Appointment;
import com.telrizo.smt.entity.Favorite;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of the user's appointments. Tapping a row opens VideoActivity with that
 * appointment's shop.
 */
public class OrderFragment extends Fragment implements View.OnClickListener {

	private PullToRefreshListView listView;
	private CustomAdapter adapter;

	/**
	 * On page 1 this reference is replaced by the parsed rows. Later pages are appended to it.
	 */
	List<Appointment> appointmentList = new ArrayList<>();
	List<Favorite> favoriteList = new ArrayList<>();
	
	/**
	 * Only the date is shown, for example 2020-01-05, with no time of day.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_order, container,
				false);
		// The adapter reads appointmentList from the fragment, so it can be created before any
		// data has arrived.
		adapter = new CustomAdapter(getActivity());

		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_list);
		listView.setAdapter(adapter);


		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				// Resetting page to 1 makes the next successful reply replace the list instead of
				// extending it.
				page = 1;
                loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {

				// Example: with totalPage 4 and page 4, no request is made and the refresh
				// indicator is ended 200 ms later. Any other value goes to the else branch.
				if (page == totalPage) {
					ToastUtil.Toasts(getActivity(), "已经没有数据了！");
					listView.postDelayed(new Runnable() {
						@Override public void run() {
							listView.onRefreshComplete();
						}
					}, 200);
				} else {
					// The page number goes up before the request is sent. The reply then sets it
					// to the server's pageNo, or to the last page the shown rows cover if the
					// request fails.
					page++;
                    loadData();
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), VideoActivity.class);
				// The item is looked up through the parent's adapter, not by indexing
				// appointmentList, so position is resolved by whichever adapter the ListView
				// actually holds.
				intent.putExtra("shop", ((Appointment) parent.getAdapter().getItem(position)).getShop());
				startActivity(intent);
			}
		});

        // This first request uses the current page field, which starts at 1.
        loadData();
		return rootView;
	}

    /**
     * pageSize is sent with each request. totalPage and page are replaced by the values in the
     * server reply.
     */
    int pageSize = 15;
    int page = 1;
    int totalPage = 0;

    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pageSize", pageSize);
        HttpConfig.post(getActivity(), "/api/appointmentList", params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                if (MyApplication.debug) System.out.println(res);
                if(res.getBoolean("success")){
                    totalPage = res.getInteger("totalPage");
                    // The replace-or-append decision below uses the pageNo the server returns, not
                    // the page that was sent.
                    page = res.getInteger("pageNo");
                    List<Appointment> li = JSON.parseArray(res.getJSONArray("rows").toString(), Appointment.class);
                    if (page == 1)
                        appointmentList = li;
                    else
                        appointmentList.addAll(li);
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }
                else {
                    // The rows shown stay, so page goes back to the last page they hold.
                    page = Math.max(1, (appointmentList.size() + pageSize - 1) / pageSize);
                    listView.onRefreshComplete();
                    ToastUtil.Toasts(getActivity(), "数据请求失败！");
                }
            }
        });
    }
	
	
	/**
	 * A TextView shows its own text in a short toast. Clicks from any other kind of view do
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			Toast.makeText(getContext(), t.getText(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds each appointment row from its shop's thumbnail, name and address and from the
	 * appointment's start date.
	 */
	class CustomAdapter extends BaseAdapter {
		Context context;
		private LayoutInflater mInflater;

		public CustomAdapter(Context context) {
			this.context = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return appointmentList.size();
		}

		@Override
		public Appointment getItem(int position) {
			return appointmentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return appointmentList.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppViewHolder holder;
			if (convertView == null) {
				holder = new AppViewHolder();
				convertView = mInflater.inflate(R.layout.fragment_order_fav_item, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				convertView.setTag(holder);
			} else {
				holder = (AppViewHolder) convertView.getTag();
			}

            // Each row reads its shop through getShop(), and both the shop and the start date are
            // formatted on every bind.
            Appointment app = getItem(position);

            // The row shows its shop's thumbnail. Glide shows ic_empty while loading and ic_error
            // on failure. into() on a recycled ImageView drops the load started for its previous row.
            Glide
                    .with(getActivity())
                    .load(app.getShop().getThumbnail())
                    .placeholder(R.drawable.ic_empty)
                    .error(R.drawable.ic_error)
                    .centerCrop()
                    .crossFade()
                    .into(holder.image);
			holder.name.setText(app.getShop().getName());
			holder.address.setText("地址：" + app.getShop().getAddress());
			// The start date is formatted with the fragment's shared date-only pattern.
			holder.time.setText("预约时间：" + sdf.format(app.getStartDate()));

			return convertView;
		}
	}

    /**
     * Builds rows from favoriteList the same way CustomAdapter does, using the same item layout
     * and a separate holder type, with the favorite's modify date in the time field.
     */
    class FavoriteAdapter extends BaseAdapter {
        private final Context context;
        private LayoutInflater mInflater;

        public FavoriteAdapter(Context context) {
            this.context = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return favoriteList.size();
        }

        @Override
        public Favorite getItem(int position) {
            return favoriteList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FavViewHolder holder;
            if (convertView == null) {
                holder = new FavViewHolder();
                convertView = mInflater.inflate(R.layout.fragment_order_fav_item, null);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.image);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.address = (TextView) convertView.findViewById(R.id.address);
                convertView.setTag(holder);
            } else {
                holder = (FavViewHolder) convertView.getTag();
            }

            Favorite favorite = getItem(position);

            Glide
                    .with(getActivity())
                    .load(favorite.getShop().getThumbnail())
                    .placeholder(R.drawable.ic_empty)
                    .error(R.drawable.ic_error)
                    .centerCrop()
                    .crossFade()
                    .into(holder.image);
            holder.name.setText(favorite.getShop().getName());
            holder.address.setText("地址：" + favorite.getShop().getAddress());
            holder.time.setText("收藏时间：" + sdf.format(favorite.getModifyDate()));

            return convertView;
        }

    }

	/**
	 * Holds the views of one inflated appointment row and is stored as its tag.
	 */
	class AppViewHolder {
		ImageView image;
		TextView name;
		TextView time;
		TextView address;
	}

    class FavViewHolder {
        ImageView image;
        TextView name;
        TextView time;
        TextView address;
    }

}
