/*
 * Requests pages across the hosts and checks what each answers: its landing page, robots.txt, the
 * onboarding variants, redirects, the analytics opt-out cookies, the favicon and 404s. The last
 * test shows that a Local fixture re-reads its template files on every render.
 */
package insight.sites

import java.nio.file.{Files, Paths}

import akka.http.scaladsl.model.StatusCodes._
import akka.http.scaladsl.model.headers.RawHeader
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import insight.cloud.Environment

class SitesTest {
  val f = new Fixture

  @Test def landingPerHost(): Unit = {
    f.expect(f.get("http://forum.example/"), OK,
      "<title>Claimspace</title>", "Believe in reason.", "Icon-Brand-mixed", "/climate", "/covid19", "v1/Landing.bundle.css")
    f.expect(f.get("http://guide.example/"), OK, "Icon-Brand-whatis", """href="/cancer"""")
    val app = f.expect(f.get("http://main.example/"), OK, "<title>The Insight App</title>", "Icon-Brand-app")
    // The app host's landing page shows neither the brand line nor a list.
    assertFalse(app.contains("brand-line") || app.contains("<li>"))
    f.expect(f.get("http://partner.example/"), OK, "Insight for partners.")
    f.expect(f.get("http://console.example/"), OK, "Cloud.bundle.js", "action=\"/create-author\"")
  }

  @Test def signinPage(): Unit =
    f.expect(f.get("http://console.example/signin"), OK, "class=\"signin active\"")

  @Test def robotsOnKnownHostsOnly(): Unit = {
    // Every known host answers an empty robots.txt, and an unknown host gets a 404.
    for (host <- SiteHost.AllHostNames) assertEquals("", f.expect(f.get(s"http://$host/robots.txt"), OK))
    f.expect(f.get("http://unknown.example/robots.txt"), NotFound)
  }

  @Test def cancerOnboarding(): Unit = {
    f.expect(f.get("http://main.example/cancer?v=a"), OK, "Insight Into Cancer", "OnboardA.bundle.css")
    // v=imm picks the B bundle with the start-immediately flag.
    f.expect(f.get("http://main.example/cancer?v=imm"), OK, "OnboardB.bundle.js", "data-start-immediately")
    // Any other v also gets the B bundle, but without the flag.
    val plain = f.expect(f.get("http://main.example/cancer?v=other"), OK, "OnboardB.bundle.css")
    assertFalse(plain.contains("data-start-immediately"))
    // Any path below the cancer page gets the A variant.
    f.expect(f.get("http://main.example/cancer/anything"), OK, "OnboardA.bundle.css")
    // v=red and v=sci redirect instead of rendering.
    assertEquals("/os-cancer", f.location(f.get("http://main.example/cancer?v=red")))
    assertEquals("/os-cancer/science", f.location(f.get("http://main.example/cancer?v=sci")))
  }

  @Test def oneOffPages(): Unit = {
    f.expect(f.get("http://main.example/payments"), OK, "<h1>Payments</h1>", "OnboardA.bundle.css")
    f.expect(f.get("http://main.example/contact"), OK, "<h1>Contact</h1>")
  }

  @Test def downloadOnCloudOnly(): Unit = {
    val response = f.get("http://console.example/download/mac")
    // Downloads redirect to a versioned zip, but only on the console host.
    assertEquals((Found, "https://dist.gamma.example/downloads/0.2.22/app-mac.zip"), (response.status, f.location(response)))
    f.expect(f.get("http://main.example/download/mac"), NotFound)
  }

  @Test def analyticsOptOut(): Unit = {
    val off = f.get("http://app.beta.example/analytics/off")
    assertEquals((Found, "/"), (off.status, f.location(off)))
    // The opt-out cookie is set with an expiry and scoped to the parent domain of the requesting
    // host.
    assertTrue(off.headers.exists(_.value.contains("DisableAnalytics=true; Expires")), off.toString)
    assertTrue(off.headers.exists(_.value.contains("Domain=.beta.example")))
    // A host outside the known set gets its cookie scoped to a default domain.
    assertTrue(f.get("http://other.example/analytics/off").headers.exists(_.value.contains("Domain=.epsilon.example")))
    val on = f.get("http://app.beta.example/analytics/on").headers.map(_.value)
    // Opting back in overwrites the cookie with "deleted" on the same domain.
    assertTrue(on.exists(v => v.startsWith("DisableAnalytics=deleted") && v.contains("Domain=.beta.example")), on.toString)
  }

  @Test def hostRedirects(): Unit = {
    // The query string is kept across the redirect.
    assertEquals("http://www.site-a.example/ipcc-case-study?x=1", f.location(f.get("http://site-a.example/ipcc-case-study?x=1")))
    assertEquals("https://demo.site-e.example/ipcc", f.location(f.get("http://www.site-a.example/ipcc-case-study")))
    assertEquals("https://demo.site-e.example/home", f.location(f.get("http://demo.site-d.example/")))
    assertEquals(Found, f.get("http://site-e.example/demo").status)
  }

  @Test def faviconKeepsScheme(): Unit = {
    val response = f.get("http://main.example/favicon.ico")
    // Without X-Forwarded-Proto the redirect uses https, and with "http" it keeps http.
    assertEquals((MovedPermanently, "https://static.site-d.example/icons/favicon.ico"), (response.status, f.location(response)))
    assertEquals("http://static.site-d.example/icons/favicon.ico",
      f.location(f.get("http://main.example/favicon.ico", RawHeader("X-Forwarded-Proto", "http"))))
  }

  @Test def notFound(): Unit = {
    f.expect(f.get("http://main.example/nowhere"), NotFound, "404 - Page Not Found")
    // A POST with no matching route also gets the 404 page.
    f.expect(f.post("http://main.example/")(), NotFound, "404 - Page Not Found")
  }

  @Test def localTemplatesAreReadOnEveryRender(): Unit = {
    // The Local fixture compiles its templates again from disk on each render, while the
    // Production fixture f caches them.
    val local = new Fixture(Environment.Local)
    val file = Paths.get("insight-sites/src/main/html/NotFound.html")
    val original = Files.readString(file)
    try {
      // The template file is edited in place and restored in finally, even if the assertion fails.
      Files.writeString(file, original + "<!-- edited -->")
      f.expect(local.get("http://main.example/nowhere"), NotFound, "<!-- edited -->")
    } finally Files.writeString(file, original)
    // After the restore, the next render no longer shows the edit, which proves the file is read
    // again.
    assertFalse(f.body(local.get("http://main.example/nowhere")).contains("edited"))
  }
}
