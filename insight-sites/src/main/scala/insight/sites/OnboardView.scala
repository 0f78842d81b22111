/*
 * Builds the cancer onboarding page model, mapping treatment A or B to its own template.
 */
package insight.sites

import akka.http.scaladsl.server._

import insight.cloud._
import insight.mustache._

case class OnboardView(data: OnboardData)(state: CloudState[SiteTemplates], val ctx: RequestContext) extends CloudAssets with Renderable {
  val staticVersion = state.staticVersion

  val environment = state.environment

  val template = data.treatment match {
    case OnboardTreatment.A => state.templates.onboardCancerA
    case OnboardTreatment.B => state.templates.onboardCancerB
  }

  val pageTitle: String = "Insight Into Cancer"

  /**
   * The prefix becomes the file names, so treatment A gives OnboardA.bundle.css and
   * OnboardA.bundle.js.
   */
  val cssBundle: String = versioned(s"${data.treatment.bundle}.bundle.css")

  val jsBundle: String = versioned(s"${data.treatment.bundle}.bundle.js")

  val startImmediately = data.startImmediately
}
