/*
 * Crops a picture to a square avatar. The file from extra "path" is decoded at a reduced size and
 * shown. The OK button cuts out its centred square, scales it down to at most MAX_SIZE, writes it
 * as a JPEG in the cache directory and returns that file's path. A picture that cannot be decoded
 * finishes the page with a toast; a failed save keeps the page open with a toast.
 */
package com.telrizo.smt;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.view.TitleBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪头像：显示 extra "path" 的图片，"确定" 取其中央的正方形，存到缓存目录，
 * 以 RESULT_OK 和 extra "path"（裁剪后图片的路径）返回。
 */
public class ClipActivity extends BaseActivity {
    /** Longest side the picture is decoded at, and the edge of the saved square. */
    private static final int MAX_SIZE = 640;

    TitleBarView titleBarView;
    ImageView image;
    /**
     * Decoded once in onCreate and kept for clip, which crops from it.
     */
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip);
        titleBarView = (TitleBarView) findViewById(R.id.titlebar);
        titleBarView.setTitle("裁剪头像");
        titleBarView.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
            }
        });
        titleBarView.setRightBtnVisable(false);
        image = (ImageView) findViewById(R.id.image);
        bitmap = decode(getIntent().getStringExtra("path"));
        if (bitmap == null) {
            ToastUtil.Toasts(this, "无法打开图片！");
            finish();
            return;
        }
        image.setImageBitmap(bitmap);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = clip();
                if (path == null) {
                    ToastUtil.Toasts(ClipActivity.this, "保存图片失败！");
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("path", path));
                finish();
            }
        });
    }

    /** Decodes the file, sampled down so its longer side is near MAX_SIZE. */
    private Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without loading pixels. An unreadable
        // file leaves them at -1, so the loop does not run and the full decode below returns null.
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample while halving again would still leave the long side at least
        // MAX_SIZE. A 4000 x 3000 photo gives 2000, then 1000, both at least 640, so sample 4 and
        // a 1000 x 750 bitmap; the next step, 500, would fall short.
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIZE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** Crops the centred square, scales it to at most MAX_SIZE and saves it as JPEG in the cache dir. */
    private String clip() {
        int edge = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // For 1000 x 750 the edge is 750, and the square starts at x 125, y 0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - edge) / 2, (bitmap.getHeight() - edge) / 2, edge, edge);
        if (edge > MAX_SIZE) {
            square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
        }
        // The time stamp gives each crop its own file name.
        File file = new File(getCacheDir(), "clip_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
