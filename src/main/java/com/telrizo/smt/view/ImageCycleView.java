/*
 * Pages through image URLs in a ViewPager, one page per list entry, and flips to the next page on
 * a Handler timer. cycleTask posts itself again after each run, so one pending post keeps the loop
 * going; startImageCycle removes any pending post before posting and pauseImageCycle removes it.
 * Each page is a new ImageView whose loading and clicks go to the listener.
 */
package com.telrizo.smt.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 广告轮播：每个图片地址一页（ViewPager），图片由监听器的 displayImage 加载，点击交给 onImageClick。
 * startImageCycle 开始每 3 秒自动翻页，pauseImageCycle 停止。
 */
public class ImageCycleView extends FrameLayout {
    private static final long CYCLE_DELAY = 3000;

    private final ViewPager viewPager;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that creates the
     * view.
     */
    private final Handler handler = new Handler();
    private ArrayList<String> imageUrlList = new ArrayList<>();
    private ImageCycleViewListener listener;
    private boolean cycling;

    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            // Wraps to the first page: with three URLs, page 2 goes to (2 + 1) % 3 = 0; with zero
            // or one URL the page stays put.
            if (imageUrlList.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageUrlList.size());
            }
            // Reposts even when no page turned, so the timer keeps running until paused.
            handler.postDelayed(this, CYCLE_DELAY);
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置轮播图片地址；页码与列表下标一致
     */
    public void setImageResources(ArrayList<String> imageUrlList, ImageCycleViewListener imageCycleViewListener) {
        // The list is kept by reference and the adapter reads it on every call.
        this.imageUrlList = imageUrlList;
        this.listener = imageCycleViewListener;
        viewPager.setAdapter(new CycleAdapter());
        // Restarts the timer so the first flip on the new pages comes a full delay later.
        if (cycling) {
            startImageCycle();
        }
    }

    /**
     * 开始自动轮播
     */
    public void startImageCycle() {
        // Removing first keeps one chain of posts; a second start without it would run two chains
        // and flip twice as often.
        handler.removeCallbacks(cycleTask);
        cycling = true;
        handler.postDelayed(cycleTask, CYCLE_DELAY);
    }

    /**
     * 暂停自动轮播
     */
    public void pauseImageCycle() {
        cycling = false;
        handler.removeCallbacks(cycleTask);
    }

    private class CycleAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrlList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The listener must be set before pages are built, as both the load and the click call
            // it.
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClick(position, v);
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.displayImage(imageUrlList.get(position), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface ImageCycleViewListener {
        /**
         * 加载图片到 imageView
         */
        void displayImage(String imageURL, ImageView imageView);

        /**
         * 点击第 position 张图片
         */
        void onImageClick(int position, View imageView);
    }
}
