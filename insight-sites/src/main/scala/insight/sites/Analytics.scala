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
      path("off") {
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

          // Only the domain differs from DisableCookie.
          val c = CloudAnalytics.DisableCookie.copy(domain = Some(domain))

          setCookie(c) { done }
        }
      } ~
      path("on") {
        deleteCookie(CloudAnalytics.DisableCookie) { done }
      }
    }

  private def done = redirect(Uri(Destination), StatusCodes.Found)
}
