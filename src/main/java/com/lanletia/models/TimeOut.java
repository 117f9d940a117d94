/*
 * Time punch type for a card's time out, read from time_out.
 */
package com.lanletia.models;

public class TimeOut extends TimePunch {
}
