/*
 * Binding for the chat screen. bind runs the private constructor, which finds the toolbar, the
 * message list, the progress bar, the welcome image, and the send row with its text field and send
 * icon by id under the root. setReceiverName writes straight to the toolbar title, so each call
 * replaces the previous title.
 */
package com.lanletia.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.lanletia.R;

/**
 * Binding of chat_messaging_fragment; its variable receiverName is the toolbar title.
 */
public class ChatMessagingFragmentBinding extends ViewDataBinding {
    public final MaterialToolbar topAppBar;
    public final RecyclerView rvChat;
    public final ProgressBar progressBar;
    public final ImageView ivWelcome;
    public final LinearLayout llSend;
    public final EditText etMessage;
    public final ImageView ivSend;

    /**
     * Views are looked up once and without checks, so an id missing from the layout leaves that
     * field null.
     */
    private ChatMessagingFragmentBinding(View root) {
        super(root);
        topAppBar = root.findViewById(R.id.top_app_bar);
        rvChat = root.findViewById(R.id.rv_chat);
        progressBar = root.findViewById(R.id.progress_bar);
        ivWelcome = root.findViewById(R.id.iv_welcome);
        llSend = root.findViewById(R.id.ll_send);
        etMessage = root.findViewById(R.id.et_message);
        ivSend = root.findViewById(R.id.iv_send);
    }

    public static ChatMessagingFragmentBinding bind(View view) {
        return new ChatMessagingFragmentBinding(view);
    }

    public void setReceiverName(String receiverName) {
        topAppBar.setTitle(receiverName);
    }
}
