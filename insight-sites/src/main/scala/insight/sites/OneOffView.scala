/*
 * Renders a single page whose template is picked by the caller's choose function, such as payments
 * or contact, and styles it with the OnboardA CSS bundle.
 */
package insight.sites

import akka.http.scaladsl.server._

import insight.cloud._
import insight.mustache._

case class OneOffView(choose: SiteTemplates => Template)(state: CloudState[SiteTemplates], val ctx: RequestContext) extends CloudAssets with Renderable {
  val staticVersion = state.staticVersion

  val environment = state.environment

  val template = choose(state.templates)

  val cssBundle: String = versioned("OnboardA.bundle.css")
}
