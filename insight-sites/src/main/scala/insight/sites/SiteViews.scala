/*
 * Turns a shared CloudState of templates plus the current request's context into view objects.
 * partial fixes the state once and returns a function that builds a SiteViews per RequestContext.
 * Each method then wraps its data in a view carrying that same state and context.
 */
package insight.sites
import akka.http.scaladsl.server.RequestContext
import insight.mustache.Renderable
import insight.cloud.CloudState
import insight.sites.cloud.DashboardData
import insight.sites.cloud.DashboardView

object SiteViews {
  type PartialViewFactory = RequestContext => SiteViews
  def partial(state : CloudState[SiteTemplates]) : PartialViewFactory = ctx => SiteViews(state)(ctx)
}

case class SiteViews(state : CloudState[SiteTemplates])(ctx : RequestContext) {
  def notFound() : Renderable = NotFoundView(state, ctx)
  def landing(data : LandingData) : LandingView = new LandingView(data)(state, ctx)
  def onboard(data : OnboardData) : OnboardView = new OnboardView(data)(state, ctx)
  /**
   * The caller picks the template with a selector such as _.payments.
   */
  def oneOff(choose : SiteTemplates => insight.mustache.Template) : OneOffView = new OneOffView(choose)(state, ctx)
  def join(data : JoinData) : JoinView = new JoinView(data)(state, ctx)
  def vision(data : VisionData) : VisionView = new VisionView(data)(state, ctx)
  def dashboard(data : DashboardData) : DashboardView = new DashboardView(data)(state, ctx)
}
