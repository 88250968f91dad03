/*
 * Stand-in for Google Play billing's purchase record; the stand-in never completes a purchase.
 */
package com.startapp.billing;

public class Purchase {
}
