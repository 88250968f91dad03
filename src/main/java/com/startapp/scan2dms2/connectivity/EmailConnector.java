/*
 * Emails a file in three ways: handing it to a mail app through an ACTION_SEND intent, letting the
 * user pick a mail client from the system chooser, or sending it directly over SMTP with Mail. For
 * SMTP, testMail runs SendTask, whose worker thread calls sendOverSmtp, and onPostExecute turns
 * the Boolean into a toast. The Connector methods only store a Cloud.
 */
package com.startapp.scan2dms2.connectivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.startapp.startappocr.ocrdb.Cloud;
import com.startapp.startappocr.ocrdb.Document;
import com.startapp.startappocr.ocrdb.Preferences;

import java.io.File;
import java.util.HashMap;

/**
 * Only cloud is instance state; the static helpers need no instance.
 */
public class EmailConnector implements Connector {
	Cloud cloud;

	@Override
	public void setCloud(Cloud cloud) {
		this.cloud=cloud;
	}

	@Override
	public Cloud getCloud() {
		return cloud;
	}

	@Override
	public ConnectorResult send(Document document, HashMap<String, String> data) {
		// hasErrors is set and message stays null, so every call of this send reports failure.
		ConnectorResult result=new ConnectorResult();
		result.hasErrors=true;
		return result;
	}

	/**
	 * Attaches the file as a file Uri and starts the sender as a new task, which lets a
	 * non-Activity context launch it; a missing or unreadable file only produces a toast and no
	 * intent is started.
	 */
	public static void sendWithMailApp(Context context, String fileName) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND, Uri.parse("mailto:"));
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"recipient@mail.example"});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "subject here");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "body text");
		
		File file = new File(fileName);
		if(!file.exists() || !file.canRead())
		{
			Toast.makeText(context, "Attachment Error", Toast.LENGTH_SHORT).show();

		}
		else
		{		
			Uri uri = Uri.fromFile(file);
			emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(emailIntent);
		}		
	}
	
	/**
	 * Blocks until Mail.send returns, so call it off the main thread, as SendTask does. Any
	 * exception, including from an attachment, yields false.
	 */
	public static Boolean sendOverSmtp(Context context, String fileName) {
		Boolean response;
		Mail m = new Mail();
		// Builds the SMTP account in memory, on port 465 with SSL on, plus the user and password
		// below, and hands it to Mail through setCloud.
		Cloud cloud = new Cloud();
		cloud.title = "MailCloud";
	      Cloud.UriData d = new Cloud.UriData();
	      d.email = "sender@mail.example";
	      d.port = "465";
	      d.server = "mail.example";
	      d.withSsl = true;
	      cloud.setUridata(d);
		cloud.user = "SMTP_USER_PLACEHOLDER";
		cloud.password = "SMTP_PASSWORD_PLACEHOLDER";
		m.setCloud(cloud);

	    m.setTo(new String[]{"recipient@mail.example"}); 
	    m.setBody("Email body."); 
	    
	    try  
	    { 
	    	m.addAttachment(fileName); 
	    	// info.txt from the Preferences.path folder goes with every message; if either
	    	// addAttachment throws, send is never reached.
	    	m.addAttachment(Preferences.path+"/info.txt"); 
	    	if(m.send()) 
	    	{ 
	    		response=true;
	    	} 
	    	else 
	    	{
	    		response=false;
	    	} 
	    } 
	    catch(Exception e) {
	        Log.e("MailApp", "Could not send email", e);
	        response=false;
    	} 
	    return response;	
	}
	
	/**
	 * Opens the system chooser for message/rfc822 handlers; with no such app, startActivity throws
	 * ActivityNotFoundException and a toast is shown instead.
	 */
	public static void chooseMailClient(Context context, String fileName) {
		final Intent emailIntent;
		emailIntent= new Intent(android.content.Intent.ACTION_SEND, Uri.parse("mailto:"));
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"other.recipient@mail.example"});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Salut");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "BauBau");
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(Intent.createChooser(emailIntent, "Choose an email client from..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, "No email client installed.", Toast.LENGTH_LONG).show();
		}

	}	
	
	/**
	 * Starts the SMTP send on a SendTask and returns at once. context is final because the
	 * anonymous subclass uses it later.
	 */
	public static void testMail(final Context context, String fileName)
	{
		SendTask task=new SendTask()
		{
			// Runs on the UI thread once sending ends, so the caller never waits for the send.
			@Override
			protected void onPostExecute(Boolean result)
			{
				// result comes from sendOverSmtp, which assigns true or false on every path, so
				// unboxing it here cannot hit null.
				if(result==true)
				{
					Toast.makeText(context, "Email was sent successfully.",Toast.LENGTH_LONG).show();			
				}
				else
				{
					Toast.makeText(context, "Email was not sent.", Toast.LENGTH_LONG).show();
				}
			}
		};
		// Arguments go in the order SendTask unpacks them: Context at index 0, file name at index
		// 1.
		task.execute(context,fileName);
	}
	
	  /**
	   * Runs sendOverSmtp on the task's worker thread. params must be a Context followed by a String
	   * file name.
	   */
	  static class SendTask extends AsyncTask<Object, Void, Boolean> 
	    {
	        @Override
	        protected Boolean doInBackground(Object... params) 
	        {
	        	return sendOverSmtp((Context)params[0], (String)params[1]);
	        } 	
	    }    	  
	
	
}
