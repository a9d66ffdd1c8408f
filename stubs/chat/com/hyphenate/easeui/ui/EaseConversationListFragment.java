// Stand-in for the Hyphenate chat SDK (EaseUI) class com.hyphenate.easeui.ui.EaseConversationListFragment.
// Here: a fragment built in code, a title bar over a ListView of the logged-in user's
// conversations from EMChatManager (latest first; each row the peer and the last message),
// reloaded by refresh() and on every onResume.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EaseConversationListFragment extends Fragment {
    protected EaseTitleBar titleBar;
    protected ListView conversationListView;
    protected List<EMConversation> conversationList = new ArrayList<>();
    private ArrayAdapter<EMConversation> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setUpView();
    }

    /** Builds the title bar and the list view. */
    protected void initView() {
        LinearLayout root = (LinearLayout) getView();
        titleBar = new EaseTitleBar(getActivity());
        titleBar.setTitle("会话");
        root.addView(titleBar);
        conversationListView = new ListView(getActivity());
        root.addView(conversationListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }

    /** Fills conversationList and gives the list view its adapter. */
    protected void setUpView() {
        conversationList.addAll(loadConversationList());
        adapter = new ArrayAdapter<EMConversation>(getActivity(),
                android.R.layout.simple_list_item_2, android.R.id.text1, conversationList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                EMConversation conversation = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(conversation.conversationId());
                ((TextView) view.findViewById(android.R.id.text2)).setText(conversation.getLastMessage().getBody());
                return view;
            }
        };
        conversationListView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** Reloads the conversations; call on the main thread. */
    public void refresh() {
        conversationList.clear();
        conversationList.addAll(loadConversationList());
        adapter.notifyDataSetChanged();
    }

    private List<EMConversation> loadConversationList() {
        List<EMConversation> list = new ArrayList<>(EMClient.getInstance().chatManager().getAllConversations().values());
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        return list;
    }
}
