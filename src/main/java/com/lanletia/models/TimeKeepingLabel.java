/*
 * Label and icon override for the time keeping card, with no fields of its own.
 */
package com.lanletia.models;

public class TimeKeepingLabel extends CardLabel {
}
