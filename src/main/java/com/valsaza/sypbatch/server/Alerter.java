package com.valsaza.sypbatch.server;

import java.util.Date;
import java.util.Properties;
import java.util.logging.Logger;

import com.valsaza.sypbatch.common.JobDef;
import com.valsaza.sypbatch.common.JobState;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * E-mails a job's alert address when the job is late, runs too long or fails, through the SMTP
 * server that mail.smtp.host and mail.smtp.port name, from mail.from.
 */
public class Alerter {
	private static Logger LOG = Logger.getLogger(Alerter.class.getName());

	private Session session;
	private String from;
	private long interval;

	public Alerter(Properties props) {
		Properties mailProps = new Properties();
		mailProps.setProperty("mail.smtp.host", props.getProperty("mail.smtp.host", "localhost"));
		mailProps.setProperty("mail.smtp.port", props.getProperty("mail.smtp.port", "25"));
		session = Session.getInstance(mailProps);
		from = props.getProperty("mail.from");
		interval = Math.max(1L, Long.parseLong(props.getProperty("alert.interval", "15")));
	}

	/**
	 * @return the minutes between repeats of an alert
	 */
	public final long getInterval() {
		return interval;
	}

	/** The job has been pending at least its maximum delay. */
	public final void late(JobDef jd) {
		send(jd, "Job " + jd.name + " is late", "Job '" + jd.name + "' has been pending for at least "
				+ jd.max_delay + " minutes.");
	}

	/** The job has been running at least its time limit. */
	public final void overrun(JobDef jd, long minutes) {
		send(jd, "Job " + jd.name + " runs too long", "Job '" + jd.name + "' has been running for "
				+ minutes + " minutes; its limit is " + jd.limit + ".");
	}

	/** The job failed. */
	public final void failed(JobDef jd, JobState js) {
		send(jd, "Job " + jd.name + " failed", "Job '" + jd.name + "' failed at " + js.created + ".");
	}

	private void send(final JobDef jd, final String subject, final String text) {
		if ((jd == null) || (jd.email_addr == null) || jd.email_addr.trim().equals(""))
			return;
		LOG.info("Alert to " + jd.email_addr + ": " + subject);
		// Sent in its own thread, so a slow mail server holds up neither the scheduler nor the messages
		new Thread(new Runnable() {
			public void run() {
				try {
					MimeMessage msg = new MimeMessage(session);
					msg.setFrom(new InternetAddress(from));
					msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(jd.email_addr));
					msg.setSubject(subject);
					msg.setSentDate(new Date());
					msg.setText(text);
					Transport.send(msg);
				} catch (Exception e) {
					LOG.warning("Failed to send alert to " + jd.email_addr + ": " + e);
				}
			}
		}).start();
	}
}
