/*
 * Builds the whole route the way Main does, over a new temporary data folder seeded with the open
 * and global vnets. Requests run in-process and block for up to 10 seconds. Mail is recorded in a
 * list instead of sent. Helpers post forms, read bodies and cookies, and sign up authors.
 */
package insight.sites

import java.nio.file.{Files, Path, Paths}

import scala.collection.mutable.ListBuffer
import scala.concurrent.Await
import scala.concurrent.duration._

import akka.actor.ActorSystem
import akka.http.scaladsl.model._
import akka.http.scaladsl.model.headers.{Cookie, `Set-Cookie`}
import akka.http.scaladsl.server.Route
import akka.http.scaladsl.unmarshalling.Unmarshal
import org.junit.jupiter.api.Assertions._

import insight.cloud.{Environment, SendEmail}

object Fixture {
  /**
   * One lazy ActorSystem is shared by every Fixture, so tests don't each start one.
   */
  implicit lazy val system: ActorSystem = ActorSystem("sites-test")
}

/** The whole route as the start builds it, over a fresh copy of the data folder. */
class Fixture(environment: Environment = Environment.Production) {
  import Fixture.system

  /**
   * Each Fixture gets its own temporary folder, so tests don't see each other's authors or
   * subnets.
   */
  val dataDir: Path = Files.createTempDirectory("sites")
  Files.createDirectories(dataDir.resolve("vnets"))
  // The seed files are read through a path relative to the working directory, which must be the
  // repository root.
  for (vnet <- Seq("open", "global"))
    Files.copy(Paths.get(s"insight-sites/data/vnets/$vnet.json"), dataDir.resolve(s"vnets/$vnet.json"))

  /**
   * Each entry is (from, to, subject, body), in the order the route sent them.
   */
  val mails = ListBuffer[(String, String, String, String)]()
  /**
   * A lambda serves as SendEmail and records each mail instead of sending it.
   */
  private val handler = Route.asyncHandler(
    Main.route(environment, "v1", dataDir, (from, to, subject, body) => mails += ((from, to, subject, body))))

  def run(request: HttpRequest): HttpResponse = Await.result(handler(request), 10.seconds)

  def get(uri: String, headers: HttpHeader*): HttpResponse = run(HttpRequest(uri = uri, headers = headers.toList))

  def post(uri: String, fields: (String, String)*)(headers: HttpHeader*): HttpResponse =
    // Fields are sent as a form-encoded body.
    run(HttpRequest(HttpMethods.POST, uri, headers.toList, FormData(fields: _*).toEntity))

  def body(response: HttpResponse): String = Await.result(Unmarshal(response.entity).to[String], 10.seconds)

  def cookie(response: HttpResponse): Cookie = {
    // Takes the first Set-Cookie header and fails if there is none.
    val set = response.header[`Set-Cookie`].get.cookie
    Cookie(set.name, set.value)
  }

  /** POST /create-author with a valid sign-up of bo, but for fields. */
  def createAuthor(fields: (String, String)*): HttpResponse = post("http://console.example/create-author",
    (Map("access" -> "ACCESS_CODE_PLACEHOLDER", "username" -> "bo", "fullname" -> "Bo", "email" -> "bo@x.example",
      "password" -> "pw") ++ fields).toSeq: _*)()

  /** Signs up a new author and answers the cookie that signs it in. */
  def signUp(username: String): Cookie = {
    val response = createAuthor("username" -> username, "fullname" -> s"Full $username", "email" -> s"$username@x.example")
    assertEquals("""{"success":true}""", body(response))
    cookie(response)
  }

  /** Asserts the status and that the body holds every part; answers the body. */
  def expect(response: HttpResponse, status: StatusCode, parts: String*): String = {
    val text = body(response)
    // The body is the failure message, so a wrong status shows the page that came back.
    assertEquals(status, response.status, text)
    parts foreach { part => assertTrue(text.contains(part), s"no $part in $text") }
    text
  }

  /**
   * Fails if the response has no Location header.
   */
  def location(response: HttpResponse): String = response.header[headers.Location].get.uri.toString
}
