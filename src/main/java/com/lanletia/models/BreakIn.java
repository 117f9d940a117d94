/*
 * Time punch type for the end of a break, with no fields.
 */
package com.lanletia.models;

public class BreakIn extends TimePunch {
}
