package insight.sites

import akka.http.scaladsl.model._
import akka.http.scaladsl.server.Directives._

import insight.cloud.CloudAnalytics

/** Support for blocking analytics */
object Analytics {
  val Destination = "/"

  /** Routes */
  def route =
    pathPrefix("analytics") {
      extractHost { host =>
        // Use the correct domain for the cookie
        val domain =
          // First matching suffix wins; any other host gets the epsilon domain, and the leading
          // dot covers its subdomains.
          if (host endsWith "alpha.example") ".alpha.example"
          else if (host endsWith "beta.example") ".beta.example"
          else if (host endsWith "gamma.example") ".gamma.example"
          else if (host endsWith "delta.example") ".delta.example"
          else ".epsilon.example"

        // Only the domain differs from DisableCookie; opting back in deletes the cookie with the
        // same domain, or the browser would keep it.
        val c = CloudAnalytics.DisableCookie.copy(domain = Some(domain))

        path("off") {
          setCookie(c) { done }
        } ~
        path("on") {
          deleteCookie(c) { done }
        }
      }
    }

  private def done = redirect(Uri(Destination), StatusCodes.Found)
}
