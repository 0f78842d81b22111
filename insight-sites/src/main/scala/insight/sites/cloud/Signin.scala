/*
 * Serves POST sign-in and sign-out endpoints that manage one authentication cookie. Sign-in reads
 * two form fields, looks the author up in the compilation that the caller supplies, checks the
 * password, and on success sets the cookie before answering with a JSON Result. Sign-out deletes
 * that cookie and redirects to the root.
 */
package insight.sites.cloud

import akka.http.scaladsl.model.StatusCodes._
import akka.http.scaladsl.model._
import akka.http.scaladsl.model.headers._
import akka.http.scaladsl.server.{Directive0, Route}
import akka.http.scaladsl.server.Directives._
import spray.json._
import akka.http.scaladsl.marshallers.sprayjson._
import com.twitter.util.Time
import insight.io.authors._
import insight.iohelp.Authors
import insight.iocache._

object Signin extends SprayJsonSupport with DefaultJsonProtocol {
  case class Result(success: Boolean, error: Option[String] = None)
  /**
   * The Option field is left out of the JSON when None, so Result(true) becomes {"success":true}.
   */
  implicit val resultFormat: RootJsonFormat[Result] = jsonFormat2(Result)

  val AuthCookieName = "AuthToken"
  val AuthCookieDomain = ".signin-host.example"
  val AuthCookiePath = "/"

  def authorize(author: Author): Directive0 = {
    // Cookie value is "<username>-<webToken>-<seconds since epoch>"
    // Example: username "ann", token "t1", 1000 seconds gives "ann-t1-1000".
    val cookieValue = f"${author.username}-${author.webToken}-${Time.now.inSeconds}"
    val auth = HttpCookie(AuthCookieName, cookieValue,
      expires = Some(DateTime.MaxValue),
      path = Some(AuthCookiePath),
      domain = Some(AuthCookieDomain),
      secure = true,
      httpOnly = true)
    setCookie(auth)
  }

  /**
   * The function is called on each sign-in request, so the author lookup uses the compilation
   * current at that time.
   */
  def route(getCompilation: () => Compilation): Route =
    post {
      path("signin") {
        formFieldMap { ffm =>
          (ffm.get("usernameOrEmail"), ffm.get("password")) match {
            case (Some(uOrE), Some(pwd)) =>
              getCompilation().authors.getByUsernameOrEmail(uOrE) match {
                case None => complete(Result(false, Some("User not found.")).toJson)
                // A found author with a wrong password falls through to the last case.
                case Some(author) if Authors.isValidWebTokenPassword(author, pwd) =>
                  authorize(author) {
                    complete(Result(true).toJson)
                  }
                case _ => complete(Result(false, Some("Your password was incorrect.")).toJson)
              }
            // A missing field gives a 400 response, not a JSON Result.
            case _ => complete(BadRequest)
          }
        }
      } ~
        path("signout") {
          // The name, domain and path must match the values used when the cookie was set, or the
          // browser keeps it.
          deleteCookie(AuthCookieName, AuthCookieDomain, AuthCookiePath) {
            redirect(Uri("/"), StatusCodes.Found)
          }
        }
    }
}
