/*
 * Checks the mails the landing pages send to the alert address. An onboarding or auth form sends a
 * "New Auth" mail and appends the email to the early-adopters file. A tracked landing visit sends
 * a click notice unless the user agent contains the filter string. Forum-only pages must not
 * answer on other hosts.
 */
package insight.sites

import java.nio.file.Files

import akka.http.scaladsl.model.StatusCodes._
import akka.http.scaladsl.model.headers.`User-Agent`
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import Landing.AlertAddress

class MailTest {
  val f = new Fixture

  @Test def onboardAndAuthAlerts(): Unit = {
    val fields = Seq("name" -> "Ann", "email" -> "ann@x.example", "page" -> "p1", "screen" -> "2")
    // The User-Agent header is copied into the mail body as "agent".
    assertEquals("OK", f.body(f.post("http://main.example/onboard", fields: _*)(`User-Agent`("Tester/1"))))
    assertEquals("OK", f.body(f.post("http://forum.example/auth", "email" -> "bo@x.example")()))
    // Onboarding is refused on the forum host, while auth is accepted there.
    f.expect(f.post("http://forum.example/onboard", fields: _*)(), NotFound)
    val (from, to, subject, body) = f.mails.head
    assertEquals((AlertAddress, AlertAddress, "New Auth: ann@x.example"), (from, to, subject))
    // The body is one "key: value" line per field, between leading and trailing blank lines.
    assertEquals("\nname: Ann\nemail: ann@x.example\npage: p1\nscreen: 2\nagent: Tester/1\n\n", body)
    assertEquals("New Auth: bo@x.example", f.mails(1)._3)
    // Both emails are appended in the order they came, whichever form sent them.
    assertEquals("ann@x.example\nbo@x.example\n", Files.readString(f.dataDir.resolve(Main.EarlyAdopters)))
  }

  @Test def clickNoticeUnlessFiltered(): Unit = {
    // The refer parameter shows up in the mail as the referrer.
    f.get("http://main.example/cancer?v=red&refer=ad7", `User-Agent`("Tester/1"))
    assertEquals(Seq((AlertAddress, AlertAddress, Landing.ClickSubject,
      "\nuri: http://main.example/cancer?v=red&refer=ad7\nreferrer: ad7\nagent: Tester/1\n")), f.mails.toSeq)
    // An agent containing the filter string sends no mail, so the count stays at one.
    f.get("http://main.example/cancer?v=a", `User-Agent`(s"Bot ${Landing.FilterAgentString}"))
    assertEquals(1, f.mails.size)
  }

  @Test def joinAndVisionOnClaimspace(): Unit = {
    f.expect(f.get("http://forum.example/join"), OK, "<title>Claimspace - Join</title>", "<h1>Join Claimspace</h1>")
    f.expect(f.get("http://forum-b.example/vision"), OK, "<title>Claimspace - Vision</title>")
    // Join exists only on the forum hosts.
    f.expect(f.get("http://main.example/join"), NotFound)
  }
}
