package com.startapp.scan2dms2.connectivity;

import com.startapp.startappocr.ocrdb.Cloud;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * One e-mail sent over SMTP (JavaMail): server, port, SSL and sender from the cloud's uri data,
 * login from its user and password.
 */
public class Mail {
	private Cloud cloud;
	private String[] to;
	private String body;
	private final Multipart multipart = new MimeMultipart();

	public void setCloud(Cloud cloud) {
		this.cloud = cloud;
	}

	public void setTo(String[] to) {
		this.to = to;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void addAttachment(String fileName) throws Exception {
		MimeBodyPart part = new MimeBodyPart();
		part.attachFile(fileName);
		multipart.addBodyPart(part);
	}

	public boolean send() throws MessagingException {
		Cloud.UriData server = cloud.getUridata();
		String protocol = server.withSsl ? "smtps" : "smtp";
		Properties props = new Properties();
		props.put("mail." + protocol + ".host", server.server);
		props.put("mail." + protocol + ".port", server.port);
		props.put("mail." + protocol + ".auth", "true");
		Session session = Session.getInstance(props);

		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(server.email));
		for (String address : to)
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(address));
		message.setSubject(cloud.title);
		MimeBodyPart text = new MimeBodyPart();
		text.setText(body);
		multipart.addBodyPart(text, 0);
		message.setContent(multipart);

		Transport transport = session.getTransport(protocol);
		try {
			transport.connect(server.server, Integer.parseInt(server.port), cloud.user, cloud.password);
			transport.sendMessage(message, message.getAllRecipients());
		} finally {
			transport.close();
		}
		return true;
	}
}
