/*
 * Label and icon override for the more jobs card, with no fields of its own.
 */
package com.lanletia.models;

public class MoreJobs extends CardLabel {
}
