/*
 * Shows one message passed by MessageActivity as the Serializable "msg" extra, with its date and
 * content. It also posts the message id to "/api/readMessage" so the server marks it read. With no
 * extra, the fields stay empty and no request is sent.
 */
package com.telrizo.smt;

import android.os.Bundle;
import android.widget.TextView;

import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.entity.Message;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.view.TitleBarView;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;

public class MessageActivityDetail extends BaseActivity {
    /**
     * Static and shared across instances; it formats only the date, unlike the list's minute-level
     * time.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    TitleBarView titleBar;
    TextView time;
    TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        Message msg = (Message) getIntent().getSerializableExtra("msg");
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setRightBtnVisable(false);
        titleBar.setTitle("我的消息");
        titleBar.setTitleBarListener(new TitleBarView.BtnClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        time = (TextView) findViewById(R.id.time);
        message = (TextView) findViewById(R.id.message);
        if (msg != null) {
            // A missing timestamp leaves the time field unset, while the content is still shown.
            if (msg.getTimestamp() != null) {
                time.setText(sdf.format(msg.getTimestamp()));
            }
            message.setText(msg.getContent());
            RequestParams params = new RequestParams();
            // The id is sent as a string, built by concatenation.
            params.put("id", "" + msg.getId());
            HttpConfig.post(this, "/api/readMessage", params, new JsonHandler());
        }
    }
}
