/*
 * Extends the library conversation list with two fixed header rows, for system notices and the
 * user's messages. Taps on these rows open NoticeActivity and MessageActivity; other taps open
 * ChatActivity for the matching conversation. It also hides the title bar's right-hand area and
 * lets a refresh run only when LifeUtils reports the fragment alive.
 */
package com.telrizo.smt;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.telrizo.smt.utils.LifeUtils;

public class ChatListFragment extends EaseConversationListFragment {
    @Override
    protected void initView() {
        super.initView();
        // The two fixed rows (positions 0 and 1) ahead of the conversations
        for (String name : new String[]{"系统公告", "我的消息"}) {
            // Inflated with the list as parent but not attached, so the row gets list layout
            // params and enters the list only through addHeaderView.
            TextView header = (TextView) LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_1, conversationListView, false);
            header.setText(name);
            conversationListView.addHeaderView(header);
        }
        titleBar.getRightLayout().setVisibility(View.GONE);
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(position==0) {
                    startActivity(new Intent(getActivity(), NoticeActivity.class));
                }else if(position==1){
                    startActivity(new Intent(getActivity(),MessageActivity.class));
                }else{
                    // Conversations start at position 2, so conversationList index is position - 2.
                    startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", conversationList.get(position-2).conversationId()));
                }
            }
        });
    }

    @Override
    public void refresh() {
        // A refresh that arrives after the fragment is no longer alive is dropped instead of
        // reaching the list.
        if(LifeUtils.isAlive(this))
            super.refresh();
    }
}
