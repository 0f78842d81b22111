/*
 * Sends Mac download requests on the cloud site hosts to one fixed archive URL.
 */
package insight.sites

import akka.http.scaladsl.model._
import akka.http.scaladsl.server.Directives._

/** Support for redirecting downloads */
object Download {
  val Destination = "https://dist.gamma.example/downloads/0.2.22/app-mac.zip"  

  def route = 
    // Other hosts are rejected here, so the download paths match only on cloud hosts.
    host(SiteHost.Cloud.names:_*) {
      pathPrefix("download") { 
        // Redirects with 302 Found.
        path("mac") { redirect(Uri(Destination), StatusCodes.Found) }
      }
    }
}
