package com.lanletia.models;

/** The unread-jobs part of a job search answer; nothing reads its fields. */
public class JobCountUnread {
}
