/*
 * Time punch type for the start of a break, with no fields.
 */
package com.lanletia.models;

public class BreakOut extends TimePunch {
}
