/*
 * Shows the root shop categories as a grid and routes taps on them. onCreate sets up the title bar
 * with a back button, then attaches a TypeAdapter. The adapter asks DbUtil to load shop types, and
 * in the callback it fills its list from the root types, drops the first entry named "全部" or "更多",
 * and refreshes the grid. The grid stays empty until that callback runs. A tap reads the ShopType
 * from the adapter: the "公益" category only shows a toast, and any other opens MapActivity with the
 * type as the "menu" extra.
 */
package com.telrizo.smt;

import android.content.Context;
import com.telrizo.smt.utils.HttpConfig;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.entity.ShopType;
import com.telrizo.smt.utils.DbUtil;
import com.telrizo.smt.utils.DisplayUtils;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class AllTypeActivity extends BaseActivity {
    private TitleBarView titleBarView;
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_shoptype);
        titleBarView = (TitleBarView) findViewById(R.id.titlebar);
        titleBarView.setTitle("更多分类");
        titleBarView.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
            }
        });
        // The right button is hidden; its click handler above is empty.
        titleBarView.setRightBtnVisable(false);
        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(new TypeAdapter(this));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because the grid's adapter is the TypeAdapter set just above, and
                // its getItem already returns a ShopType.
                ShopType menu = ((TypeAdapter) parent.getAdapter()).getItem(position);
                // Calling equals on the constant means a null category name does not throw; such a
                // category goes to MapActivity.
                if ("公益".equals(menu.getName())) {
                    ToastUtil.Toasts(AllTypeActivity.this, "公益广告正在开发中，敬请期待！");
                } else {
                    startActivity(new Intent(AllTypeActivity.this, MapActivity.class).putExtra("menu", menu));
                }
            }
        });

    }

    class TypeAdapter extends BaseAdapter {
        /**
         * Starts as an empty list so getCount returns 0 until the load callback replaces it.
         */
        List<ShopType> list = new ArrayList<>();
        private LayoutInflater mInflater;
        private final Context context;

        public TypeAdapter(Context context) {
            this.context = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The callback swaps in a new list and then calls notifyDataSetChanged so the grid
            // rebinds from it.
            DbUtil.loadShopTypes(AllTypeActivity.this, new Runnable() {
                @Override
                public void run() {
                    list = DbUtil.getRootShopType();
                    // Only the first matching entry is removed, so if both "全部" and "更多" are
                    // present the second stays. The break is required because removing from a list
                    // during a for-each loop throws ConcurrentModificationException on the next
                    // step.
                    for (ShopType s : list) {
                        if ("全部".equals(s.getName()) || "更多".equals(s.getName())) {
                            list.remove(s);
                            break;
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public ShopType getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, not a category id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {

                holder = new ViewHolder();
                // The view is inflated with no parent, so the root's layout params are replaced on
                // every bind below.
                convertView = mInflater.inflate(R.layout.fragment_home_item, null);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ShopType item = getItem(position);
            // Each cell fills its column's width and gets a fixed height of 75 dp converted to
            // pixels. This runs for recycled views too.
            holder.layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dip2px(context, 75)));

            // The icon URL is the base URL plus "/image/type/", the icon name and ".png". For
            // example, an icon named "food" loads BASE_URL/image/type/food.png. It is loaded as a
            // bitmap, and the downloaded source is cached on disk.
            Glide.with(AllTypeActivity.this)
                    .load(HttpConfig.BASE_URL + "/image/type/" + item.getIcon() + ".png")
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.image);

            Log.i("555", HttpConfig.BASE_URL + "/image/type/" + item.getIcon() + ".png");
            holder.name.setText(item.getName());
            return convertView;
        }

    }

    /**
     * Holds a cell's child views so getView looks them up once and reuses them through the view's
     * tag.
     */
    class ViewHolder {
        ImageView image;
        TextView name;
        LinearLayout layout;
    }
}
