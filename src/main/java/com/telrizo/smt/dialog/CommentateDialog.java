/*
 * Shows a dialog with a horizontal list of tabs; choosing a tab loads the server page
 * /api/sys/<name> in the WebView and shows the matching locally stored SysConfig text, rendered
 * from HTML, in a TextView. Texts are read first from the local database, then
 * DbUtil.loadSysConfig refreshes them, and its callback re-reads the map and redraws the selected
 * tab's text. Adapter positions index the names array, so the adapter's item order must match it.
 */
package com.telrizo.smt.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import com.telrizo.smt.utils.HttpConfig;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.telrizo.smt.CommentateAdapter;
import com.telrizo.smt.R;
import com.telrizo.smt.entity.SysConfig;
import com.telrizo.smt.utils.DbUtil;
import com.telrizo.smt.utils.DisplayUtils;
import com.telrizo.smt.utils.LifeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentateDialog extends DialogFragment {
    WebView webView;
    RecyclerView recyclerView;
    CommentateAdapter mAdapter;
    TextView content;

    /**
     * Maps SysConfig name to rendered text; initData adds or overwrites entries and never removes
     * any.
     */
    Map<String, Spanned> map = new HashMap<>();
    /**
     * Adapter position i selects names[i]; names[0] is shown when the dialog opens.
     */
    String[] names = new String[]{"memberDesc", "vipDesc", "oneDesc", "twoDesc", "threeDesc", "fourDesc"};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_commentate, null);
        webView = (WebView) view.findViewById(R.id.webView);
        recyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new CommentateAdapter(getActivity());
        mAdapter.setOnItemClickListener(new CommentateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mAdapter.setPos(position);
                String key = names[position];
                // The text is cleared first, so a tab with no stored text, or empty text, does not
                // keep the previous tab's content.
                content.setText("");
                if (!TextUtils.isEmpty(key)) {
                    Spanned val = map.get(key);
                    if (!TextUtils.isEmpty(val)) {
                        content.setText(map.get(key));
                    }
                }
                webView.loadUrl(HttpConfig.BASE_URL + "/api/sys/" + key);
            }
        });
        recyclerView.setAdapter(mAdapter);
        // content must be bound before initData and the first display below; the click listener
        // only reads it once the user taps a tab.
        content = (TextView) view.findViewById(R.id.context);
        initData();
        String key = names[0];
        webView.loadUrl(HttpConfig.BASE_URL + "/api/sys/" + key);
        if (!TextUtils.isEmpty(key)) {
            Spanned val = map.get(key);
            if (!TextUtils.isEmpty(val)) {
                content.setText(map.get(key));
            }
        }
        // The refresh callback touches views only when LifeUtils.isAlive accepts this dialog, and
        // it uses the adapter's current position so the tab the user has open is redrawn.
        DbUtil.loadSysConfig(getActivity(), new Runnable() {
            @Override
            public void run() {
                if (LifeUtils.isAlive(CommentateDialog.this)) {
                    initData();
                    content.setText(map.get(names[mAdapter.getPos()]));
                }
            }
        });
        return view;
    }

    private void initData() {
        List<SysConfig> list = DbUtil.getAllSysConfig();
        // A null list leaves the map as it was.
        if (list != null) {
            for (SysConfig s : list) {
                map.put(s.getName(), Html.fromHtml(s.getContent()));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window win = getDialog().getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        // The height is fixed at 450dp converted to pixels, and the content is centred.
        params.height = DisplayUtils.dip2px(getActivity(), 450);
        win.setAttributes(params);
    }
}
