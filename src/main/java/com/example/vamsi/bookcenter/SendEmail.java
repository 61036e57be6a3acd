package com.example.vamsi.bookcenter;

import android.os.AsyncTask;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Mails a password to its owner: execute(email, password). The SMTP server is the one that
 * JavaMail's mail.smtp.host and mail.smtp.port system properties name.
 */
public class SendEmail extends AsyncTask<String, String, String> {

	@Override
	protected String doInBackground(String... args) {
		try {
			Session session = Session.getInstance(System.getProperties());
			Message message = new MimeMessage(session);
			message.setFrom();
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(args[0]));
			message.setSubject("Your BookCenter password");
			message.setText("Your password is: " + args[1]);
			Transport.send(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
