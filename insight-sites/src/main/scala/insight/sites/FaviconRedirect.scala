/*
 * Answers requests for favicon.ico with a permanent redirect to a fixed static icon URL, keeping
 * the scheme given by the forwarded-protocol header, or https when absent.
 */
package insight.sites

import akka.http.scaladsl.model._
import akka.http.scaladsl.server._

import insight.cloud.SslRedirect

object FaviconRedirect {
  import Directives._

  val DefaultProto = "https"
  val DestFormat = "%s://static.site-d.example/icons/favicon.ico"

  def route(): Route =
    path("favicon.ico") {
      optionalHeaderValueByName(SslRedirect.ProtoHeader) { proto =>
        redirect(Uri(DestFormat.format(proto.getOrElse(DefaultProto))), StatusCodes.MovedPermanently)
      }
    }
}
