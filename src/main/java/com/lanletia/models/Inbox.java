/*
 * Holds one inbox row built from Firestore data. setInboxData reads a conversation's lastMessage
 * map, initMessage reads one message document, and setReceiverAndSender fills a reply's parties
 * from an existing conversation. Both readers share read, which copies the common message fields;
 * text and number turn raw map values into strings and longs. The participant list is kept exactly
 * as it was handed in.
 */
package com.lanletia.models;

import com.google.firebase.firestore.DocumentSnapshot;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/** A conversation (from its lastMessage) or a single chat message, or a local notification. */
public class Inbox implements Serializable {

    private String documentId;
    private String conversationId;
    private String messageId;
    private String title;
    private String message;
    private String status;
    private String type;
    private String senderId;
    private String senderName;
    private String receiverId;
    private String receiverEmail;
    private String receiverName;
    private long date;
    private long priority;
    private boolean unread;
    private boolean oneWay;
    private boolean seen;
    private int jobOfferCount;
    /**
     * Stored by reference from setInboxData, so later changes to the caller's list show here.
     */
    private ArrayList<String> participants;

    /** Reads a conversation's lastMessage; a message without status counts as sent. */
    public void setInboxData(Map<String, Object> lastMessage, ArrayList<String> participants) {
        this.participants = participants;
        // read runs first and overwrites message, status, parties and date, so any values set
        // earlier through setters are lost.
        read(lastMessage);
        // A missing message_id falls back to an empty string, unlike the other text fields, which
        // fall back to null.
        messageId = text(lastMessage, "message_id", "");
        type = text(lastMessage, "type", null);
        // A missing or non-numeric priority reads as 0.
        priority = number(lastMessage, "priority");
        if (status == null) status = "sent";
    }

    /** Reads one document of a conversation's messages. */
    public void initMessage(DocumentSnapshot doc) {
        // The Firestore document id becomes the message id; read never touches messageId, so the
        // id survives.
        messageId = doc.getId();
        read(doc.getData());
        // Only a stored Boolean true counts; a missing key, a null or the string "true" all give
        // false.
        seen = Boolean.TRUE.equals(doc.getData().get("seen"));
        newMessage = Boolean.TRUE.equals(doc.getData().get("newMessage"));
    }

    /**
     * Each key maps to its own field. A key missing from the map sets its field to null or 0,
     * replacing what was there.
     */
    private void read(Map<String, Object> data) {
        message = text(data, "message", null);
        status = text(data, "status", null);
        senderId = text(data, "senderId", null);
        senderName = text(data, "senderName", null);
        receiverId = text(data, "receiverId", null);
        receiverEmail = text(data, "receiverEmail", null);
        receiverName = text(data, "receiverName", null);
        date = number(data, "date");
    }

    private static String text(Map<String, Object> data, String key, String fallback) {
        Object value = data.get(key);
        // String.valueOf turns non-string values into text, so a stored Long 5 reads as "5"; only
        // a missing or null value takes the fallback.
        return value != null ? String.valueOf(value) : fallback;
    }

    private static long number(Map<String, Object> data, String key) {
        Object value = data.get(key);
        // Any Number type is accepted: a Double 1.7 becomes 1 because longValue truncates, while a
        // string such as "12" gives 0.
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    /** A reply: the counterpart of the conversation stays the sender, the app user is the receiver. */
    public void setReceiverAndSender(User user, Inbox conversation) {
        senderId = conversation.getSenderId();
        senderName = conversation.getSenderName();
        receiverId = conversation.getReceiverId();
        receiverEmail = user.getEmail();
        // Null name parts become empty and trim removes the stray space, so a first name alone
        // comes out with no trailing space, and two missing parts give "".
        receiverName = (nonNull(user.getFirstName()) + " " + nonNull(user.getLastName())).trim();
        // Marks the reply as one the app user sends, the same flag initMessage reads back from
        // newMessage.
        newMessage = true;
    }

    private static String nonNull(String text) {
        return text != null ? text : "";
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessage_id(String messageId) {
        this.messageId = messageId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getReceiverEmail() {
        return receiverEmail;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getPriority() {
        return priority;
    }

    public void setPriority(long priority) {
        this.priority = priority;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setOneWay(boolean oneWay) {
        this.oneWay = oneWay;
    }

    public boolean isSeen() {
        return seen;
    }

    public int getJobOfferCount() {
        return jobOfferCount;
    }

    public void setJobOfferCount(int jobOfferCount) {
        this.jobOfferCount = jobOfferCount;
    }

    public ArrayList<String> getParticipants() {
        return participants;
    }

    /** Set on the messages the app user sends (the office's messages lack it). */
    private boolean newMessage;

    public boolean isNewMessage() {
        return newMessage;
    }
}
