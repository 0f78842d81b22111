/*
 * Builds the data for the error page from a header, an optional message and a stack-trace flag,
 * and takes its template, static version and environment from the shared cloud state.
 */
package insight.sites

import akka.http.scaladsl.server.RequestContext

import insight.cloud.{ CloudState, CloudAssets, Environment }
import insight.mustache.{ Renderable, Template }

/** View for showing an error. */
case class ErrorView(
  header: String, 
  preMessage: Option[String], 
  hasStackTrace: Boolean = false
)(state: CloudState[SiteTemplates], val ctx: RequestContext) 
extends CloudAssets with Renderable {
  def staticVersion = state.staticVersion
  def environment = state.environment
  def template: Template = state.templates.error

  // Assets
  val cssBundle = versioned("Error.bundle.css")
  /**
   * The live sign-in page is used only in Production; any other environment links to the local
   * development host.
   */
  val signinUrl = environment match {
    case Environment.Production => "https://zeta.example/signin"
    case _ => "http://local.zeta.example:9000/signin"
  }
}
