/*
 * Builds a renderable page whose template is picked by the supplied selector from the current
 * cloud state's site templates.
 */
package insight.sites

import insight.cloud.CloudState
import insight.mustache._
import akka.http.scaladsl.server.RequestContext

case class StaticView(choose: SiteTemplates => Template) {
  def apply(state: CloudState[SiteTemplates], ctx: RequestContext): Renderable = new Renderable {
    def template = choose(state.templates)
    private val pageTitle = "404 - Page Not Found"
  }
}
