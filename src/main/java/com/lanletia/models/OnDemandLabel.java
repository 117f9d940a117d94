/*
 * Label and icon override for the on demand card, with no fields of its own.
 */
package com.lanletia.models;

public class OnDemandLabel extends CardLabel {
}
