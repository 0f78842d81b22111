/*
 * Describes each site host: the host names that routes match, a function that selects its landing
 * template from SiteTemplates, and its CSS bundle plus an optional JS bundle. The companion
 * objects are the fixed hosts, and AllHostNames joins their names for routes that are open to
 * every host.
 */
package insight.sites

import insight.mustache._

case class SiteHost(
  names: Seq[String],
  template: SiteTemplates => Template,
  cssBundle: String,
  jsBundle: Option[String] = None)

object SiteHost {
  /**
   * Cloud is the only host that has a JS bundle.
   */
  object Cloud extends SiteHost(
    names = Seq("console.example", "local.console.example"),
    _.cloudLanding,
    cssBundle = "Cloud.bundle.css",
    jsBundle = Some("Cloud.bundle.js"))

  object App extends SiteHost(
    names = Seq("dev.main.example", "main.example"),
    _.landing,
    cssBundle = "Landing.bundle.css")

  object WhatIs extends SiteHost(
    names = Seq("dev.guide.example", "guide.example"),
    _.landing,
    cssBundle = "Landing.bundle.css")

  object Open extends SiteHost(
    names = Seq("dev.public.example", "public.example"),
    _.landing,
    cssBundle = "Landing.bundle.css")

  object PTI extends SiteHost(
    names = Seq("dev.partner.example", "partner.example"),
    _.ptiLanding,
    cssBundle = "Landing.bundle.css")

  object Claimspace extends SiteHost(
    names = Seq(
      "dev.forum.example",
      "local.forum.example",
      "forum.example",
      "www.forum.example",
      "local.forum-b.example",
      "forum-b.example",
      "www.forum-b.example",
      "local.forum-c.example",
      "forum-c.example",
      "www.forum-c.example"),
    _.landing,
    cssBundle = "Landing.bundle.css")

  /**
   * Case-class equality compares fields, and each host's names list differs from the others, so
   * the host == checks in LandingView keep the hosts apart.
   */
  val AllHostNames: Seq[String] = Cloud.names ++ App.names ++ Open.names ++ PTI.names ++ Claimspace.names ++ WhatIs.names
}
