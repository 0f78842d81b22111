/*
 * Tests project creation on the dashboard. Creation only enqueues work, so each test polls the
 * status endpoint until the subnet is ready. Published subnets must join the open vnet, and
 * failures must come back as JSON errors or error pages.
 */
package insight.sites

import java.nio.file.Files

import scala.concurrent.{Await, Future}
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._

import akka.http.scaladsl.model.StatusCodes._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class DashboardTest {
  val f = new Fixture

  def create(id: String, publish: String, author: akka.http.scaladsl.model.HttpHeader) = f.body(f.post(
    "http://console.example/dashboard", "subnetId" -> id, "subnetName" -> s"Name $id", "publishMe" -> publish)(author))

  /**
   * Polls every 50 ms and fails the test if the subnet isn't ready within 10 seconds.
   */
  def awaitReady(id: String): Unit = {
    val deadline = System.currentTimeMillis + 10000
    while (f.body(f.get(s"http://console.example/dashboard/status/$id")) != """{"ready":true}""") {
      assertTrue(System.currentTimeMillis < deadline, s"$id never ready")
      Thread.sleep(50)
    }
  }

  @Test def createPublishAndList(): Unit = {
    val ann = f.signUp("ann")
    // Before creation the status is false. The ids "Pub" and "Pub2" are expected under the
    // lower-case "pub".
    assertEquals("""{"ready":false}""", f.body(f.get("http://console.example/dashboard/status/pub")))
    f.expect(f.get("http://console.example/dashboard", ann), OK, "No projects yet.")
    // Two publishes run at once, and both must be enqueued and both must land in open.json, so
    // neither vnet update may overwrite the other.
    val publishes = Future.traverse(Seq("Pub", "Pub2"))(id => Future(create(id, "true", ann)))
    assertEquals(Seq("""{"enqueued":true}"""), Await.result(publishes, 20.seconds).distinct)
    assertEquals("""{"enqueued":true}""", create("priv", "false", ann))
    // Readiness must be awaited before listing, because creation finishes on another thread.
    awaitReady("pub")
    awaitReady("priv")
    f.expect(f.get("http://console.example/dashboard", ann), OK,
      "Full ann's projects", """href="//public.example/pub"""", "Name Pub", """href="//main.example/priv"""", "@ann")
    val open = Files.readString(f.dataDir.resolve("vnets/open.json"))
    // The closing quote keeps "~pub" from matching inside "~pub2".
    assertTrue(open.contains("~pub\""))
    assertTrue(open.contains("~pub2"))
    assertFalse(open.contains("~priv"))
    // A second author sees none of ann's projects, since they are listed by authorization.
    f.expect(f.get("http://console.example/dashboard", f.signUp("bo")), OK, "No projects yet.")
  }

  @Test def createRefusals(): Unit = {
    f.expect(f.get("http://console.example/dashboard"), Forbidden, "<h1>Forbidden</h1>", "Please sign in to view your dashboard.")
    val ann = f.signUp("ann")
    // A plain file named subnets makes creating that folder fail, and the exception name comes
    // back with enqueued false.
    Files.writeString(f.dataDir.resolve("subnets"), "")
    assertTrue(create("lost", "false", ann).startsWith("""{"enqueued":false,"error":"java.nio.file.FileAlreadyExistsException"""))
    Files.delete(f.dataDir.resolve("subnets"))
    // Without publishMe the form is rejected with a 400.
    assertEquals(BadRequest, f.post("http://console.example/dashboard", "subnetId" -> "x", "subnetName" -> "X")(ann).status)
    create("taken", "false", ann)
    awaitReady("taken")
    // An id that differs only in case counts as already existing.
    assertEquals("""{"enqueued":false,"error":"A project with that name already exists!"}""", create("TAKEN", "true", ann))
  }

  @Test def failureShowsStackTrace(): Unit = {
    Files.createDirectories(f.dataDir.resolve("subnets"))
    // The subnet names a vnet, "gone", that has no file, so loading the dashboard makes
    // requireVnet throw.
    Files.writeString(f.dataDir.resolve("subnets/lost.json"),
      """{"id":"~lost","theme":{},"defaultVnet":"gone","authorizations":["@ann"]}""")
    f.expect(f.get("http://console.example/dashboard", f.signUp("ann")), InternalServerError,
      "<h1>Internal Server Error</h1>", "<pre class=\"stack-trace\">java.util.NoSuchElementException: No vnet gone")
  }
}
