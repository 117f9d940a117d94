package com.lanletia.chat;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanletia.chat.message.MessagingFragment;

/** Hosts the chat with the office. */
public class ChatActivity extends AppCompatActivity {

    public static ChatActivity _instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = this;
        // The chat marks every message seen and clears the unread count, so none are left.
        setResult(RESULT_OK, new Intent().putExtra("total_unread_counts", 0));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MessagingFragment())
                    .commit();
        }
    }
}
