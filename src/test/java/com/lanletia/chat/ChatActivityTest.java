/*
 * Drives ChatActivity against Firestore data the tests write themselves. The constructor stores
 * user u1 (EMAIL) on the device and adds a one-way notice. Each test seeds the two-way
 * conversation office_EMAIL and its messages, builds MainActivityV4 and then ChatActivity, and
 * polls the rv_chat rows. The checks cover a first page of 20 rows shown newest first, live
 * arrival with read marking, sending, loading older pages, and the screen shown when no two-way
 * conversation exists.
 */
package com.lanletia.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.SetOptions;
import com.lanletia.AppController;
import com.lanletia.MainActivityV4;
import com.lanletia.R;
import com.lanletia.TestBackend;
import com.lanletia.fragments.rapid_deployment.ShiftScreensTest;
import com.lanletia.models.User;
import com.lanletia.standin.ShiftRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * EMAIL is used both as a participant value in conversation documents and as the suffix of the
     * conversation's document id.
     */
    private static final String EMAIL = "ann@x.test";
    private final CollectionReference conversations;
    private final DocumentReference conversation;
    private ChatActivity chat;

    /**
     * Runs for each test instance. TestBackend.server() comes first so that the app built later in
     * open() sends its requests to the local server.
     */
    public ChatActivityTest() {
        TestBackend.server();
        User user = new User();
        user.setUserID("u1");
        user.setEmail(EMAIL);
        user.setFirstName("Ann");
        user.setLastName("Lee");
        AppController.getInstance().getDBAccess().storeUser(user);
        conversations = FirebaseFirestore.getInstance().collection("dreamteam/dreamteam/conversations");
        conversation = conversations.document("office_" + EMAIL);
        // a one-way notice to the user sorts first and must be passed over
        conversations.document("a1").set(Map.of("participants", List.of(EMAIL, "all"), "isOneWay", true,
                "lastMessage", Map.of("message", "notice", "isOneWay", true)), SetOptions.merge());
    }

    /**
     * Each poll also advances the main looper's clock by 100 ms, so callbacks posted with a delay
     * get to run. The wait gives up after TestBackend's 15 s wall-clock limit.
     */
    private static boolean await(BooleanSupplier condition) {
        return TestBackend.waitFor(Duration.ofMillis(100), condition);
    }

    /**
     * Merges the conversation header: participants office and EMAIL, unread_count 2, and a
     * lastMessage naming m<messages> with date messages. It then adds m1 to m<messages> with dates
     * 1 upward, so a higher date means newer. For example, seedConversation(3) adds m1, m2 and m3,
     * with m3 the newest.
     */
    private void seedConversation(int messages) {
        conversation.set(Map.of("participants", List.of("office", EMAIL), "isOneWay", false, "senderName", "Dream Team",
                "unread_count", 2, "lastMessage", Map.of("message", "m" + messages, "senderId", "office",
                        "senderName", "Dream Team", "receiverId", "u1", "date", messages)), SetOptions.merge());
        for (int i = 1; i <= messages; i++) officeMessage("m" + i, i);
    }

    /**
     * Every seeded message goes from office to u1 with status sent and seen false. add() gives it
     * a generated document id.
     */
    private void officeMessage(String text, long date) {
        conversation.collection("messages").add(Map.of("message", text, "date", date, "senderId", "office",
                "receiverId", "u1", "status", "sent", "seen", false));
    }

    private RecyclerView open() {
        Robolectric.buildActivity(MainActivityV4.class).setup();
        chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        return chat.findViewById(R.id.rv_chat);
    }

    /**
     * Returns null when no view holder is bound at that position, for example a row scrolled off
     * or not yet laid out. A condition such as "m25".equals(row(...)) then yields false instead of
     * failing.
     */
    private static String row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.tv_message)).getText().toString();
    }

    /**
     * Takes the first document of the query's result as the caller's type, with an unchecked cast.
     * Returns null when the result has no documents.
     */
    private static <T> T first(Query query) {
        for (QueryDocumentSnapshot doc : query.get().getResult()) return (T) doc;
        return null;
    }

    @Test
    public void findsTheTwoWayConversationAndShowsItsLatestMessagesLive() {
        seedConversation(25);
        RecyclerView list = open();
        // With 25 messages seeded, the first page holds 20 rows and position 0 is m25, so the list
        // runs from newest to oldest.
        assertTrue(await(() -> list.getAdapter().getItemCount() == 20 && "m25".equals(row(list, 0))));
        assertEquals("Dream Team", ((MaterialToolbar) chat.findViewById(R.id.top_app_bar)).getTitle());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_send).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.progress_bar).getVisibility());

        // Date 26 is above every seeded date, so this message must become row 0.
        officeMessage("Are you free tomorrow?", 26);
        assertTrue(await(() -> "Are you free tomorrow?".equals(row(list, 0))));
        // After a message arrives while the chat is open, the conversation's unread_count (seeded
        // as 2) must be 0. The newest message, found by sorting on date descending, must be marked
        // seen.
        DocumentSnapshot doc = first(conversations.whereArrayContainsAny("participants", List.of("office")));
        assertEquals(0L, (long) doc.getLong("unread_count"));
        DocumentSnapshot newest = first(conversation.collection("messages").orderBy("date", Query.Direction.DESCENDING));
        assertEquals(true, newest.getBoolean("seen"));
    }

    @Test
    public void sendingAddsTheMessageAndRewritesTheLastMessage() {
        seedConversation(3);
        // Gives EMAIL a profile image on the server; receiverAvatar is later expected to carry
        // this URL. signUp stores the sign-up state the profile load needs.
        ShiftRoutes.of(TestBackend.server()).image(EMAIL, "https://img.test/ann.png");
        ShiftScreensTest.signUp(EMAIL);
        RecyclerView list = open();
        // Waits for both the first page and the loaded profile before sending, since the rewritten
        // conversation is expected to include the avatar.
        assertTrue(await(() -> "m3".equals(row(list, 0)) && MainActivityV4.instance.profileViewModel.getUserProfile().getValue() != null));
        EditText field = chat.findViewById(R.id.et_message);
        field.setText("On my way");
        View send = chat.findViewById(R.id.iv_send);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();

        // The 3 seeded messages plus the sent one make 4 rows, with the sent text at row 0. The
        // field is emptied and the send icon hidden again.
        assertTrue(await(() -> "On my way".equals(row(list, 0)) && list.getAdapter().getItemCount() == 4));
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, send.getVisibility());
        DocumentSnapshot sent = first(conversation.collection("messages").orderBy("date", Query.Direction.DESCENDING).limit(1));
        assertEquals("On my way", sent.getString("message"));
        assertEquals("sent", sent.getString("status"));
        // getString with a dotted path such as lastMessage.message reads a field nested inside the
        // lastMessage map.
        DocumentSnapshot doc = first(conversations.whereArrayContainsAny("participants", List.of("office")));
        assertEquals("On my way", doc.getString("lastMessage.message"));
        assertEquals(sent.getId(), doc.getString("lastMessage.message_id"));
        assertEquals("office", doc.getString("lastMessage.senderId"));
        assertEquals(EMAIL, doc.getString("lastMessage.receiverEmail"));
        assertEquals(List.of("office", EMAIL), doc.get("participants"));
        assertEquals("https://img.test/ann.png", doc.getString("receiverAvatar"));
    }

    @Test
    public void scrollingToTheOldestRowLoadsTheNextOlderPage() {
        seedConversation(25);
        // an older message not sent yet stays out of the pages too
        conversation.collection("messages").add(Map.of("message", "later", "date", 0L, "senderId", "office",
                "receiverId", "u1", "status", "scheduled", "seen", true));
        // A page is 20 rows. The scheduled message dated 0 would be the oldest by date, yet it
        // must not show up as a 26th row.
        RecyclerView list = open();
        assertTrue(await(() -> list.getAdapter().getItemCount() == 20));
        // Scrolling to row 19, the oldest row shown, loads the next older page and adds the
        // remaining 5 rows, for a total of 25.
        list.smoothScrollToPosition(19);
        assertTrue(await(() -> list.getAdapter().getItemCount() == 25));
        list.scrollToPosition(24);
        // After scrolling to the end, row 24 must be m1, the oldest message with status sent.
        assertTrue(await(() -> "m1".equals(row(list, 24))));
    }

    @Test
    public void withoutAConversationTheWelcomeShowsAndClosingReturnsTheUnreadCount() {
        // Only the one-way notice exists, so no two-way conversation is found. The welcome image
        // shows, while the list, spinner and send bar stay hidden.
        RecyclerView list = open();
        assertTrue(await(() -> chat.findViewById(R.id.iv_welcome).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.ll_send).getVisibility());

        // Pressing up finishes the chat with RESULT_OK. The -1 default shows that
        // total_unread_counts is actually set, and its value is 0.
        TestBackend.pressUp(chat.findViewById(R.id.top_app_bar));
        assertTrue(chat.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
        assertEquals(0, shadowOf(chat).getResultIntent().getIntExtra("total_unread_counts", -1));
    }
}
