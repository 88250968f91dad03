/*
 * Outcome of a Connector send: an error flag plus a message.
 */
package com.startapp.scan2dms2.connectivity;

public class ConnectorResult {
	public boolean hasErrors;
	public String message;
}
