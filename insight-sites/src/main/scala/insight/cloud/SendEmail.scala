/*
 * Sends plain-text mail through the single-method SendEmail trait. The SMTP implementation builds
 * its mail Session once from the host and port, then creates and sends each MimeMessage on a
 * background pool. A failed send is logged as a warning and never reaches the caller.
 */
package insight.cloud

import java.util.Properties
import java.util.logging.{Level, Logger}

import com.twitter.util.FuturePool
import jakarta.mail.{Message, Session, Transport}
import jakarta.mail.internet.{InternetAddress, MimeMessage}

/**
 * Because this trait has one abstract method, a lambda can stand in for it, as the test fixture
 * does to record mails instead of sending them.
 */
trait SendEmail {
  def apply(from: String, to: String, subject: String, body: String): Unit
}

/** Sends plain-text mail over SMTP from a background pool, so no page waits on the mail server. */
class SmtpSendEmail(host: String, port: Int) extends SendEmail {
  private val log = Logger.getLogger(getClass.getName)

  /**
   * The Session holds only the SMTP host and port, and every message built by apply shares it.
   */
  private val session = {
    val props = new Properties
    props.put("mail.smtp.host", host)
    props.put("mail.smtp.port", port.toString)
    Session.getInstance(props)
  }

  def apply(from: String, to: String, subject: String, body: String): Unit =
    // apply returns before the mail is sent, so the caller never learns whether the send worked.
    FuturePool.unboundedPool {
      val message = new MimeMessage(session)
      message.setFrom(new InternetAddress(from))
      message.setRecipients(Message.RecipientType.TO, to)
      message.setSubject(subject)
      message.setText(body)
      Transport.send(message)
    } onFailure { e =>
      log.log(Level.WARNING, "Could not send \"%s\" to %s".format(subject, to), e)
    }
}
