/*
 * Builds the join page's render model from the shared request state, taking the templates' join
 * entry and the Claimspace host's style bundles.
 */
package insight.sites

import akka.http.scaladsl.server._

import insight.cloud._
import insight.mustache._

case class JoinView(data: JoinData)(state: CloudState[SiteTemplates], val ctx: RequestContext) extends CloudAssets with Renderable {
  val staticVersion = state.staticVersion

  val environment = state.environment

  val template = state.templates.join

  val pageTitle = "Claimspace - Join"

  /**
   * The route passes a default JoinData, so before is true there.
   */
  val before = !data.joined

  val after = !before

  val cssBundle = versioned(SiteHost.Claimspace.cssBundle)

  val jsBundle = versioned(SiteHost.Claimspace.jsBundle.getOrElse(""))
}
