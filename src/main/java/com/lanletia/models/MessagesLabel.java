/*
 * Label and icon override for the messages card, with no fields of its own.
 */
package com.lanletia.models;

public class MessagesLabel extends CardLabel {
}
