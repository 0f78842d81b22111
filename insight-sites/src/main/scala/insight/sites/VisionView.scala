/*
 * Builds the vision page model from the shared request state, taking the templates' vision entry
 * and the Claimspace host's bundles.
 */
package insight.sites

import akka.http.scaladsl.server._

import insight.cloud._
import insight.mustache._

case class VisionView(data: VisionData)(state: CloudState[SiteTemplates], val ctx: RequestContext) extends CloudAssets with Renderable {
  val staticVersion = state.staticVersion

  val environment = state.environment

  val template = state.templates.vision

  val pageTitle = "Claimspace - Vision"

  val cssBundle = versioned(SiteHost.Claimspace.cssBundle)

  val jsBundle = versioned(SiteHost.Claimspace.jsBundle.getOrElse(""))
}
