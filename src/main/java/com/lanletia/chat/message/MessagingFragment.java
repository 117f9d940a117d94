/*
 * Shows one chat conversation for the signed-in user and keeps it in sync with Firestore.
 * onViewCreated loads the user and sets up the reversed list. getConversation then picks the first
 * conversation that contains the user's email, has a lastMessage and is marked two-way, and only
 * once it has set inbox does getMessages attach a live listener for the newest 20 messages.
 * Scrolling to the oldest loaded row pages further back through getOlderMessage, with earliestDate
 * as the cursor. Sending shows the message at once, writes it to the messages subcollection and
 * then merges a lastMessage summary into the conversation document.
 */
package com.lanletia.chat.message;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.SetOptions;
import com.lanletia.AppController;
import com.lanletia.MainActivityV4;
import com.lanletia.R;
import com.lanletia.chat.ChatActivity;
import com.lanletia.databinding.ChatMessagingFragmentBinding;
import com.lanletia.helpers.Commons;
import com.lanletia.models.Inbox;
import com.lanletia.models.User;
import com.lanletia.models.UserProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagingFragment extends Fragment {

    private static final String TAG = "MessagingFragment";
    private ChatMessagingFragmentBinding b;
    private FirebaseFirestore db;
    /**
     * Shared with the adapter; index 0 holds the newest message and later indexes hold older ones.
     */
    private List<Inbox> messageList;
    /**
     * Conversation opened by getConversation, null until a qualifying document is found;
     * getMessages, getOlderMessage, updateMessageToSeen and sendMsg all read its conversation id.
     */
    private Inbox inbox;
    private User user;
    /**
     * Date of the oldest message in messageList, reset after each snapshot and each older page;
     * getOlderMessage asks only for messages strictly older than it.
     */
    private long earliestDate;
    private MessagingAdapter adapter;
    /**
     * Kept so onDestroy can detach the live messages query.
     */
    private ListenerRegistration messageListener;
    /**
     * Lets only one older-page request run at a time; the scroll listener sets it and
     * getOlderMessage clears it on success or failure.
     */
    private boolean isRequestingOlderMessage = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        b = DataBindingUtil.inflate(inflater, R.layout.chat_messaging_fragment, container, false);
        return b.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        db = FirebaseFirestore.getInstance();
        user = AppController.getInstance().getDBAccess().getUser();

        getAvatarImage();
        b.topAppBar.setNavigationOnClickListener(view1 -> ChatActivity._instance.onBackPressed());
        initAdapter();

        getConversation();

        b.ivSend.setOnClickListener(view1 -> {

            // The keyboard is hidden before the text is read and sent.
            InputMethodManager imm = (InputMethodManager) b.getRoot().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(b.getRoot().getWindowToken(), 0);

            String message = b.etMessage.getText().toString();
            sendMsg(message);
            // Clearing the field fires onTextChanged with empty text, which hides the send button
            // again.
            b.etMessage.setText("");

        });

        b.etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Any character, whitespace included, makes the send button visible; an empty
                // field hides it.
                if (charSequence.toString().isEmpty()) b.ivSend.setVisibility(View.GONE);
                else b.ivSend.setVisibility(View.VISIBLE);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Sets unread_count to 0 on the conversation document; because this is an update rather than a
     * set, Firestore rejects it if that document does not exist.
     */
    private void clearUnreadCount(String conversationId) {

        FirebaseFirestore.getInstance()
                .collection("dreamteam/dreamteam/conversations")
                .document(conversationId)
                .update("unread_count", 0)
                .addOnSuccessListener(unused -> {

                });

    }

    /**
     * Searches conversations whose participants array holds the user's email and opens the first
     * one that qualifies, then switches the screen between the welcome image and the chat list.
     */
    private void getConversation() {

        List<String> users = new ArrayList<>();
        users.add(user.getEmail());
        FirebaseFirestore.getInstance()
                .collection("dreamteam/dreamteam/conversations")
                .whereArrayContainsAny("participants", users)
                .get().addOnCompleteListener(task1 -> {

                    if (task1.isSuccessful() && isAdded()) {

                        // The loop stops at the first conversation that passes every check, so
                        // later matches are ignored.
                        for (QueryDocumentSnapshot conversation: task1.getResult()) {

                            if (!conversation.contains("lastMessage")) continue;

                            Inbox i = new Inbox();

                            // When isOneWay is absent the conversation counts as one-way, so it
                            // opens only if the field is present and false.
                            boolean isOneWay = true;
                            if (conversation.contains("isOneWay")) {
                                isOneWay = conversation.getBoolean("isOneWay");
                            }

                            HashMap<String, Object> lastMessage = (HashMap)conversation.get("lastMessage");
                            ArrayList<String> participants = (ArrayList)conversation.get("participants");

                            i.setInboxData(lastMessage, participants);

                            // only conversations explicitly marked as two-way are opened
                            if (isOneWay) continue;

                            String sender = participants.get(0);
                            String receiver = participants.get(1);
                            // The id is built from the first two participants rather than taken
                            // from the document id; for participants ["A", "B"] it is "A_B", and
                            // that is the document every later read and write uses.
                            String convoId = sender + "_" + receiver;
                            clearUnreadCount(convoId);

                            // If the latest message is still scheduled, the summary is rebuilt
                            // from lastSentMessage when that field exists.
                            if (i.getStatus().equals("scheduled")) {
                                if (conversation.contains("lastSentMessage")) {
                                    lastMessage = (HashMap)conversation.get("lastSentMessage");
                                    i.setInboxData(lastMessage, participants);
                                }
                            }

                            i.setConversationId(convoId);
                            i.setUnread(false);
                            inbox = i;
                            b.setReceiverName(conversation.getString("senderName"));
                            // getMessages runs only after inbox is set, because its query needs
                            // the conversation id.
                            getMessages();
                            Log.d(TAG, "conversationId: " + convoId);
                            break;
                        }

                        // A null inbox means no document qualified, so the welcome image replaces
                        // the list; otherwise the progress bar is left for the messages listener
                        // to hide.
                        if (inbox == null) {
                            b.ivWelcome.setVisibility(View.VISIBLE);
                            b.rvChat.setVisibility(View.GONE);
                            b.progressBar.setVisibility(View.GONE);
                        }
                        else {
                            b.rvChat.setVisibility(View.VISIBLE);
                            b.llSend.setVisibility(View.VISIBLE);
                        }

                    }

                }).addOnFailureListener(e -> {

                    // The failure path shows the same empty state as a missing conversation and
                    // adds a toast when the error has a message.
                    if (isAdded()) {
                        b.ivWelcome.setVisibility(View.VISIBLE);
                        b.rvChat.setVisibility(View.GONE);
                        b.progressBar.setVisibility(View.GONE);
                        if (e.getLocalizedMessage() != null)
                            Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }

                });

    }

    /**
     * Observes the profile for this view's lifetime and copies its image URL into user, which
     * updateLastMsg later writes as receiverAvatar.
     */
    private void getAvatarImage(){

        MainActivityV4.instance.profileViewModel.getUserProfile().observe(getViewLifecycleOwner(), new Observer<UserProfile>() {
            @Override
            public void onChanged(UserProfile userProfile) {
                if(userProfile != null && userProfile.getProfileImageUrl() != null) {
                    user.setAvatar(userProfile.getProfileImageUrl());
                }
            }
        });

    }

    /**
     * Builds the list with messageList as the adapter's data and hooks paging to scrolling.
     */
    private void initAdapter() {

        messageList = new ArrayList<>();
        adapter = new MessagingAdapter(messageList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(b.getRoot().getContext());
        // With reverse layout, position 0 is drawn at the bottom, so the newest message sits next
        // to the input and older ones run upward.
        layoutManager.setReverseLayout(true);
        b.rvChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // reverse layout: the last position holds the oldest loaded message
                if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    // Scroll-state changes can repeat while the top row stays visible; the flag
                    // stops duplicate page requests.
                    if (!isRequestingOlderMessage) {
                        isRequestingOlderMessage = true;
                        getOlderMessage();
                    }
                }

            }
        });
        b.rvChat.setLayoutManager(layoutManager);
        b.rvChat.setAdapter(adapter);

    }

    /**
     * Listens to the newest 20 messages, newest first, and rebuilds the list on every change.
     */
    private void getMessages() {

        Log.d(TAG, "getMessages()");
        messageListener = db.collection("dreamteam/dreamteam/conversations")
                .document(inbox.getConversationId())
                .collection("messages")
                .orderBy("date", Query.Direction.DESCENDING)
                .limit(20)
                .addSnapshotListener((value, error) -> {

                    if (!isAdded()) return;

                    // Every snapshot rebuilds the list from the newest 20 messages, so pages added
                    // by getOlderMessage and sendMsg's local insert are replaced whenever the
                    // snapshot changes.
                    messageList.clear();

                    if (error != null) {
                        b.progressBar.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        return;
                    }

                    if (value != null) {
                        Log.d(TAG, "value size: " + value.size());
                        for (QueryDocumentSnapshot doc: value) {

                            Inbox i = new Inbox();
                            i.initMessage(doc);
                            // The seen update runs before the status check, so messages skipped
                            // below are marked seen too.
                            if (!i.isSeen()) updateMessageToSeen(doc.getId());
                            // A null status is kept and any status other than "sent", such as
                            // "scheduled", is skipped.
                            if (i.getStatus() != null && !i.getStatus().equals("sent")) continue;
                            Log.d(TAG, "last message: " + i.getMessage() + " // conversation id: " + i.getConversationId());
                            messageList.add(i);
                            clearUnreadCount(inbox.getConversationId());

                        }

                    }

                    b.progressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    // Jumps to position 0, the newest message at the bottom.
                    b.rvChat.scrollToPosition(0);

                    // The query is newest first, so the last element is the oldest; for dates 500,
                    // 400, 300 earliestDate becomes 300.
                    if (messageList.size() > 0) {
                        Inbox i = messageList.get(messageList.size() - 1);
                        earliestDate = i.getDate();
                    }

                });

    }

    /**
     * Merges only the seen flag, leaving the message's other fields as they are.
     */
    private void updateMessageToSeen(String messageId) {

        Map<String, Object> data = new HashMap<>();
        data.put("seen", true);

        FirebaseFirestore.getInstance()
                .collection("dreamteam/dreamteam/conversations")
                .document(inbox.getConversationId())
                .collection("messages")
                .document(messageId)
                .set(data, SetOptions.merge())
                .addOnSuccessListener(unused -> {
                    Log.d(TAG, "updateMessageToSeen message id: " + messageId);
                });

    }

    /**
     * Loads up to 20 messages older than earliestDate and appends them after the loaded ones,
     * applying the same status filter as getMessages.
     */
    private void getOlderMessage() {

        Log.d(TAG, "getOlderMessage()");
        db.collection("dreamteam/dreamteam/conversations")
                .document(inbox.getConversationId())
                .collection("messages")
                .whereLessThan("date", earliestDate)
                .orderBy("date", Query.Direction.DESCENDING)
                .limit(20)
                .get()
                .addOnSuccessListener(value -> {

                    Log.d(TAG, "Success get older message");

                    if (!isAdded()) return;

                    List<Inbox> olderList = new ArrayList<>();

                    if (value != null) {
                        Log.d(TAG, "value size: " + value.size());
                        for (QueryDocumentSnapshot doc: value) {

                            Inbox i = new Inbox();
                            i.initMessage(doc);
                            // filtered as the live list is
                            if (i.getStatus() != null && !i.getStatus().equals("sent")) continue;

                            Log.d(TAG, "Older Msg: " + i.getMessage());
                            olderList.add(i);

                        }
                    }

                    Log.d(TAG, "older msg list: " + olderList.size());
                    // An empty page leaves earliestDate unchanged, so reaching the top again
                    // repeats the same query.
                    if (olderList.size() > 0) {
                        // Orders the page newest first (dates 250, 100, 200 become 250, 200, 100),
                        // so appending keeps messageList newest to oldest and its last element
                        // becomes the next cursor.
                        Collections.sort(olderList, (o1, o2) -> Long.compare(o2.getDate(), o1.getDate()));
                        messageList.addAll(olderList);
                        Inbox i = messageList.get(messageList.size() - 1);
                        Log.d(TAG, "last message: " + i.getMessage());
                        earliestDate = i.getDate();
                        adapter.notifyDataSetChanged();
                    }

                    // Cleared even when nothing was added, so the next scroll to the top can
                    // request again.
                    isRequestingOlderMessage = false;

                })
                .addOnFailureListener(e -> isRequestingOlderMessage = false);

    }

    /**
     * Shows the message locally, writes it to the messages subcollection and, once that succeeds,
     * updates the conversation summary; the progress dialog stays until the second write succeeds
     * or either write fails.
     */
    private void sendMsg(String msg) {
        Commons.showProgressDialog(b.getRoot().getContext(), "Sending...");
        Log.d(TAG, "Message: "+msg);

        Inbox recentMessage = new Inbox();
        recentMessage.setReceiverAndSender(user, inbox);
        recentMessage.setDate(new Date().getTime());
        recentMessage.setMessage(msg);
        // Inserted at index 0, so it appears at the bottom of the reversed list before any write
        // completes.
        messageList.add(0, recentMessage);
        adapter.notifyItemInserted(0);
        b.rvChat.scrollToPosition(0);

        List<String> participants = new ArrayList<>();
        participants.add(user.getEmail());
        participants.add(recentMessage.getSenderId());

        Map<String, Object> data = new HashMap<>();
        // This timestamp is taken apart from recentMessage's, so the stored and displayed times
        // can differ slightly.
        data.put("date", new Date().getTime());
        data.put("message", msg);
        data.put("receiverId", recentMessage.getReceiverId());
        data.put("senderId", recentMessage.getSenderId());
        data.put("participants", participants);
        data.put("newMessage", true);
        // status "sent" passes the listener's filter, and seen true means the listener does not
        // issue a seen update for this message.
        data.put("sent", true);
        data.put("seen", true);
        data.put("status", "sent");

        FirebaseFirestore.getInstance()
                .collection("dreamteam/dreamteam/conversations")
                .document(inbox.getConversationId())
                .collection("messages")
                .add(data)
                .addOnSuccessListener(documentReference -> {
                    Log.d(TAG, "Message ID: " + documentReference.getId());
                    // The summary write is chained after the message write so it can store the new
                    // message's document id.
                    updateLastMsg(recentMessage, documentReference.getId());
                })
                .addOnFailureListener(this::onFailedSending);

    }

    /**
     * Merges a lastMessage summary, the participants, the avatar and a date into the conversation
     * document.
     */
    private void updateLastMsg(Inbox writeMessage, String msgId){

        List<String> participants = new ArrayList<>();
        participants.add(user.getEmail());
        participants.add(writeMessage.getSenderId());

        Map<String, Object> lastMsgData = new HashMap<>();
        Log.d(TAG, "receiverId: " + writeMessage.getReceiverId());
        Log.d(TAG, "receiverEmail: "+user.getEmail());
        lastMsgData.put("date", new Date().getTime());
        lastMsgData.put("message_id", msgId);
        lastMsgData.put("message", writeMessage.getMessage());
        lastMsgData.put("messageSanitize", writeMessage.getMessage());
        lastMsgData.put("senderId", writeMessage.getSenderId());
        lastMsgData.put("senderName", writeMessage.getSenderName());
        // seenBy is reset to an empty list on each send.
        lastMsgData.put("seenBy", new ArrayList<>());
        lastMsgData.put("receiverId", writeMessage.getReceiverId());
        lastMsgData.put("receiverEmail", writeMessage.getReceiverEmail());
        lastMsgData.put("receiverName", writeMessage.getReceiverName());
        lastMsgData.put("platform", "android");
        lastMsgData.put("sent", true);

        Map<String, Object> data = new HashMap<>();
        data.put("lastMessage", lastMsgData);
        // Participants come from inbox, not from the local list built above.
        data.put("participants", inbox.getParticipants());
        // Holds whatever URL the profile observer last copied, or the user's earlier avatar if
        // none has arrived.
        data.put("receiverAvatar", user.getAvatar());
        data.put("date", new Date().getTime());

        FirebaseFirestore.getInstance()
                .collection("dreamteam/dreamteam/conversations")
                .document(inbox.getConversationId())
                .set(data, SetOptions.merge())
                .addOnSuccessListener(unused -> {
                    Commons.hideProgressDialog();
                    Log.d(TAG, "Success update last message");
                })
                .addOnFailureListener(this::onFailedSending);

    }

    /**
     * Shared by both writes in sendMsg; the dialog is always hidden, but the alert is shown only
     * while the fragment is attached, since getString needs a host.
     */
    private void onFailedSending(Exception e) {
        Commons.hideProgressDialog();
        if (isAdded()) {
            Commons.displayMaterialAlertDialog(b.getRoot().getContext(), getString(R.string.error), e.getMessage(), true, () -> {
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The registration stays null when no conversation was opened, so there is nothing to
        // detach then.
        if (messageListener != null) messageListener.remove();

    }
}
