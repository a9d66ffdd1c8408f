/*
 * Offers three choices in a dialog pinned to the bottom of the screen: take a photo, pick from the
 * album, or cancel. The camera path checks the CAMERA permission, creates a timestamped jpg in the
 * image cache directory, and hands that path to the host through OnAvatarCallback before it starts
 * capture with request code 101. The album path starts a picker with code 100. Both launches go
 * through the activity, so results reach the host's onActivityResult, and the dialog dismisses
 * itself after launching. The host activity has to implement OnAvatarCallback, or the cast in the
 * camera handler throws ClassCastException.
 */
package com.telrizo.smt.dialog;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.telrizo.smt.R;
import com.telrizo.smt.utils.DisplayUtils;
import com.telrizo.smt.utils.FileUtils;

import java.io.File;

/**
 * 选择图片：拍照（请求码101）或从相册选择（请求码100）。
 * 结果由宿主Activity的onActivityResult接收，宿主须实现OnAvatarCallback。
 */
public class AvatarDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_avatar, null);
        rootView.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission, the dialog asks for it through the activity, whose
                // onRequestPermissionsResult receives code 101, and then stays open. The user has
                // to tap camera again after granting it.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 101);
                    return;
                }
                // The file is named from the current milliseconds, so a tap at millis 1234 creates
                // 1234.jpg in the cache directory.
                File file = new File(FileUtils.getDiskImageCacheDir(getActivity()), System.currentTimeMillis() + ".jpg");
                // 先告诉宿主照片的保存路径，拍照返回101时宿主据此读取
                ((OnAvatarCallback) getActivity()).saveAvatar(file.getAbsolutePath());
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(getActivity(), "com.telrizo.smt.fileProvider", file);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(file);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // 用Activity发起，请求码原样回到宿主Activity
                getActivity().startActivityForResult(intent, 101);
                dismiss();
            }
        });
        rootView.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picked image comes back to the host with request code 100, its URI carried
                // in the result data.
                getActivity().startActivityForResult(intent, 100);
                dismiss();
            }
        });
        rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window win = getDialog().getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // The width is the screen width minus 20dp converted by DisplayUtils.dip2px; if that
        // conversion gives 60 px on a 1080 px screen, the dialog is 1020 px wide. The transparent
        // background lets the layout's own shape show.
        params.width = dm.widthPixels - DisplayUtils.dip2px(getContext(), 20);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
    }

    /**
     * 宿主Activity实现：拍照前收到照片将要保存的路径
     */
    public interface OnAvatarCallback {
        /**
         * Called before the camera starts, so the file may not exist yet and stays empty if
         * capture is abandoned.
         */
        void saveAvatar(String path);
    }
}
