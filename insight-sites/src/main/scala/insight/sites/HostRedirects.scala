/*
 * Builds one route of host-based redirects: listed bare or www hosts are moved to their canonical
 * host with a 302, and a few specific host and path pairs redirect to fixed demo URLs.
 */
package insight.sites

import akka.http.scaladsl.model._
import akka.http.scaladsl.server._

object HostRedirects {
  import Directives._

  private def reroute(from: String, to: String) =
    host(from) {
      extractUri { uri =>
        redirect(uri.withHost(to), StatusCodes.Found)
      }
    }

  def route(): Route =
    // Host reroutes run first, so site-a.example/ipcc-case-study first bounces to www, then to the
    // demo.
    reroute("site-a.example", "www.site-a.example") ~
      reroute("www.site-b.example", "site-b.example") ~
      reroute("www.site-c.example", "site-c.example") ~
      reroute("www.site-d.example", "site-d.example") ~
      reroute("www.site-e.example", "site-e.example") ~
      reroute("www.site-f.example", "site-f.example") ~
      host("www.site-a.example") {
        path("ipcc-case-study") {
          redirect(
            Uri("https://demo.site-e.example/ipcc"),
            StatusCodes.Found)
        }
      } ~
      host("demo.site-d.example") {
        pathSingleSlash {
          redirect(
            Uri("https://demo.site-e.example/home"),
            StatusCodes.Found)
        }
      } ~
      host("site-e.example") {
        path("demo") {
          redirect(
            Uri("https://demo.site-e.example/ipcc"),
            StatusCodes.Found)
        }
      }
}
