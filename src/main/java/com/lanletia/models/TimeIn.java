/*
 * Time punch type for a card's time in, read from time_in.
 */
package com.lanletia.models;

public class TimeIn extends TimePunch {
}
