/*
 * Holds one cloud account record (title, address, user, password) that is read from and written as
 * a single tab-separated line, where a field stored as the text "null" means absent. It also
 * splits the address into a colon-separated mail setting and rebuilds it.
 */
package com.startapp.startappocr.ocrdb;

public class Cloud {
	public String title;
  	public String uri;
  	public String user;
  	public String password;
  	
  	public static Cloud parseCloud(String line) {
        // String.split drops trailing empty fields, so a line that ends in an empty password gives
        // three tokens and is rejected like any other line without four fields.
        String[] tokens = line.split("\t");
        if (tokens.length != 4)
        	return null;
        return new Cloud(tokens[0], tokens[1], tokens[2], tokens[3]);
    }
    
    public Cloud() {
    	title = null;
 	    uri = null;
 	    user = null;
 	    password = null;
    }
    
    public Cloud(String title, String uri, String user, String password) {
        // Maps the literal "null" that toString writes for a missing field back to null. A null
        // argument throws NullPointerException here.
        this.title = title.equals("null") ? null : title;
        this.uri = uri.equals("null") ? null : uri;
        this.user = user.equals("null") ? null : user;
        this.password = password.equals("null") ? null : password;
    }
    
    public String toString() {
        return this.title + "\t" + this.uri + "\t" + this.user  + "\t" + this.password;
    }
    
    public static class UriData {
    	public String email;
    	public boolean withSsl;
    	public String server;
    	public String port;
    	
    	public String toString() {
    		return this.email + ":" + this.server + ":" + this.port + ":" + (this.withSsl ? "ssl True" : "ssl False");
    	}
    }
    
    public UriData getUridata() {
    	// Expects the layout UriData.toString writes. For example, "me@x:mail.x:993:ssl True"
    	// gives email me@x, server mail.x, port 993 and withSsl true. Fewer than four
    	// colon-separated parts throw ArrayIndexOutOfBoundsException.
    	String[] tokens = this.uri.split(":");
    	UriData uriData = new UriData();
    	uriData.email = tokens[0];
    	uriData.server = tokens[1];
    	uriData.port = tokens[2];
    	uriData.withSsl = tokens[3].toUpperCase().equals("SSL TRUE");
    	return uriData;
    }
    
    public void setUridata(UriData uriData) {
    	this.uri = uriData.toString();
    }
}
