/*
 * Builds one Akka HTTP route for the sites, tried in order with ~: the landing route first, then
 * signup, signin, dashboard and download only for cloud host names, then analytics.
 */
package insight.sites
import akka.http.scaladsl.server.Directives._
import akka.http.scaladsl.server.Route
import insight.cloud.SendEmail
import insight.sites.cloud._

import insight.fs.CloudFs
import insight.iocache.Compilation
import insight.io.authors.Author
import akka.http.scaladsl.server.Directive1

case class Sites(
  partialViews :  SiteViews.PartialViewFactory,
  extractAuthor : Directive1[Option[Author]],
  sendEmail : SendEmail
) {
  def route(cloudFs : CloudFs, getCompilation : () => Compilation, onUpdate : () => Unit, refreshAuthors : () => Unit, writeEarlyAdopter : String => Unit) : Route = extractRequestContext{ ctx =>
    // Partial views are built once per request from its context and shared by Landing and
    // Dashboard.
    val views = partialViews(ctx)

    Landing.route(views, getCompilation, writeEarlyAdopter, sendEmail) ~
    host(SiteHost.Cloud.names:_*){
      Signup.route(cloudFs, refreshAuthors) ~
      Signin.route(getCompilation) ~
      Dashboard.route(extractAuthor, getCompilation, cloudFs, onUpdate, views, ctx) ~
      Download.route
    } ~
    Analytics.route
  }
}
