/*
 * Stand-in for Google Play billing's error of a query (see IabHelper).
 */
package com.startapp.billing;

public class IabException extends Exception {
}
