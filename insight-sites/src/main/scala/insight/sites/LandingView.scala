/*
 * Turns LandingData into the render model for a host's landing page, deriving the template, title,
 * brand line, icon class, demo links and bundles from the host.
 */
package insight.sites

import akka.http.scaladsl.server._

import insight.cloud._
import insight.mustache._

case class LandingView(data: LandingData)(state: CloudState[SiteTemplates], val ctx: RequestContext) extends CloudAssets with Renderable {
  val staticVersion = state.staticVersion

  val environment = state.environment

  val template = data.host.template(state.templates)

  val isWhatIs = data.host == SiteHost.WhatIs

  val isClaimspace = data.host == SiteHost.Claimspace

  /**
   * PTI and Cloud fall through to the default title.
   */
  val pageTitle = data.host match {
    case SiteHost.App => "The Insight App"
    case SiteHost.Open => "Open Insight"
    case SiteHost.Claimspace => "Claimspace"
    case SiteHost.WhatIs => "What is..."
    case _ => "The Insight App"
  }

  val landing_name = pageTitle

  val landing_brand_line = data.host match {
    case SiteHost.Claimspace => Some("Believe in reason.")
    case _ => None
  }

  /**
   * WhatIs is checked first, then Claimspace, and every other host gets the app icon.
   */
  val landing_icon_class = 
    if (isWhatIs) "Icon-Brand-whatis"
    else if (isClaimspace) "Icon-Brand-mixed"
    else "Icon-Brand-app"

  /**
   * Claimspace lists three demos, WhatIs only Cancer, and other hosts none.
   */
  val demos = {
    if (isClaimspace) Seq(Demo("/climate", "Climate"), Demo("/cancer", "Cancer"), Demo("/covid19", "COVID-19"))
    else if (isWhatIs) Seq(Demo("/cancer", "Cancer"))
    else Nil
  }

  val signin = data.signin

  val cssBundle = versioned(data.host.cssBundle)

  val jsBundle = versioned(data.host.jsBundle.getOrElse(""))

  val author = data.author

  /**
   * Exactly one of isAuthor and isGuest is true.
   */
  val isAuthor = author.isDefined
  val isGuest = author.isEmpty
}
