/*
 * Builds a route that answers every request reaching it with a 404 and the request's not-found
 * page.
 */
package insight.sites

import akka.http.scaladsl.model.StatusCodes
import akka.http.scaladsl.server._

import insight.akkautils

object NotFound {
	import akkautils._
	import Directives._
	import SiteViews._

	def route(views: PartialViewFactory): Route =
		extractRequestContext { ctx =>
			complete(StatusCodes.NotFound -> views(ctx).notFound())
		}
}

object NotFoundView extends StaticView(_.notFound)
