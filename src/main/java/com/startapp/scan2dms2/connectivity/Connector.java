/*
 * Sends a document with string key/value data to its Cloud, returning a ConnectorResult.
 */
package com.startapp.scan2dms2.connectivity;

import com.startapp.startappocr.ocrdb.Cloud;
import com.startapp.startappocr.ocrdb.Document;

import java.util.HashMap;

public interface Connector {
	void setCloud(Cloud cloud);
	Cloud getCloud();
	ConnectorResult send(Document document, HashMap<String,String> data);
}
