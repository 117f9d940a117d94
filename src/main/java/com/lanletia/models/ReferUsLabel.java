/*
 * Label and icon override for the refer us card, with no fields of its own.
 */
package com.lanletia.models;

public class ReferUsLabel extends CardLabel {
}
