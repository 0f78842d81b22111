/**
  * Views for subnet dashboards.
  */
package insight.sites.cloud

import akka.http.scaladsl.marshallers.sprayjson.SprayJsonSupport
import akka.http.scaladsl.model._
import akka.http.scaladsl.server._
import Directives._

import scala.concurrent.Promise
import scala.util.{Failure, Success}

import spray.json._

import insight.akkautils.ViewMarshaller
import insight.cloud._
import insight.fs.cloud.action.{CreateSubnet, WriteVnet}
import insight.io.authors.Author
import insight.io.manifest.{SubnetManifest, VnetManifest}
import insight.iocache.Compilation
import insight.iohelp._
import insight.mustache._
import insight.sites.{SiteTemplates, SiteViews}

object Dashboard extends SprayJsonSupport with DefaultJsonProtocol {

  case class CreateStatus(ready: Boolean)
  /**
   * Sent by the dashboard/status path; ready turns true once the compilation returned by
   * getCompilation holds the polled subnet id.
   */
  implicit val statusFormat = jsonFormat1(CreateStatus)

  /**
   * Reply to a dashboard POST; error is set only when enqueued is false, either for a duplicate id
   * or for a failed create.
   */
  case class Result(enqueued: Boolean, error: Option[String] = None)
  implicit val resultFormat = jsonFormat2(Result)

  /**
   * A signed-in author is required for the dashboard path: GET renders their subnets and POST
   * creates one. The status path beneath it does not call extractAuthor.
   */
  def route(
    extractAuthor: Directive1[Option[Author]],
    getCompilation: () => Compilation,
    fs: insight.fs.CloudFs,
    onUpdate: () => Unit,
    views: SiteViews,
    ctx: RequestContext
  ): Route =
    path("dashboard") {
      extractAuthor {
        // Signed-out visitors get an error thrown here instead of a completed response.
        case None         => throw CloudError.forbidden("Please sign in to view your dashboard.\n\n")
        case Some(author) =>
          val compilation = getCompilation()
          import compilation.manifests
          // Only subnets whose authorizations contain the author's username are listed or
          // rendered.
          val subnets: Seq[SubnetManifest] = manifests.subnets.filter { _.authorizations contains author.username }.toSeq

          get {
            val subnetViews = subnets map { subnet =>
              // Each subnet is paired with its default vnet via requireVnet, and the list is
              // sorted by subnet name.
              DashboardView.SubnetView(subnet, manifests.requireVnet(subnet.defaultVnet))
            } sortBy { _.name }
            complete { views.dashboard(DashboardData(author, subnetViews)) }
          } ~
          post {
            formFieldMap { ffm =>
              // Lowercasing happens before both the duplicate check and the create, so "Docs" and
              // "docs" name the same subnet.
              val subnetId   = ffm.get("subnetId")  map { _.toLowerCase }
              val subnetName = ffm.get("subnetName")
              // Only the exact string "true" publishes; any other value still counts as present
              // but means false.
              val publishMe  = ffm.get("publishMe") map { _ == "true" }
              val params = Seq(subnetId, subnetName, publishMe)
              // A form lacking any of the three fields, e.g. no publishMe, gets 400 before
              // anything is written.
              if (params exists { _.isEmpty }) {
                complete { StatusCodes.BadRequest }
              } else if (getCompilation().manifests.subnet(SubnetId(subnetId.get)).isDefined) {
                complete { Result(enqueued = false, error = Some("A project with that name already exists!")).toJson }
              } else {
                // Published subnets go on the open vnet and others on the global vnet.
                val vnetId = if (publishMe.get) VnetManifest.OpenId else VnetManifest.GlobalVnetId
                // The promise carries the outcome of the mapped future, including an exception
                // thrown by a Failure case, into onComplete below.
                val created = Promise[Unit]()
                fs.createSubnetAsync(subnetId.get, subnetName, Seq(author), vnetId) map {
                  case CreateSubnet.Failure(e) => throw e
                  case CreateSubnet.AlreadyExists => // do nothing
                  case CreateSubnet.Success =>
                    // When publishing, onUpdate runs only if adding the subnet id to the reserved
                    // vnet also succeeds. The vnet is read as stored now, under the data folder's
                    // lock, so that publishes at the same time each keep the other's id.
                    if (publishMe.get) fs.synchronized {
                      // The vnet is read again from fs instead of from the compilation, so a
                      // just-written subnet id is not lost.
                      val openVnet = fs.vnet(VnetManifest.OpenId)
                      val id = SubnetId(subnetId.get)
                      val update = openVnet.copy(subnets = openVnet.subnets + id)
                      val result = fs.updateVnet(update, Some("Add %s".format(id)))
                      if (result == WriteVnet.Success) onUpdate()
                    } else onUpdate()
                } respond { r => created.complete(r.asScala) }
                // The reply waits for createSubnetAsync, so a failed write is reported as an error;
                // clients poll dashboard/status to learn when a newer compilation holds the subnet.
                onComplete(created.future) {
                  case Success(_) => complete { Result(enqueued = true).toJson }
                  case Failure(e) => complete { Result(enqueued = false, error = Some(e.toString)).toJson }
                }
              }
            }
          }
      }
    } ~
    path("dashboard" / "status" / Segment) { subnetId =>
      // Polling needs only the id. The segment is not lowercased here, unlike the POST.
      val ready = getCompilation().manifests.subnet(SubnetId(subnetId)).isDefined
      complete { CreateStatus(ready).toJson }
    }
}

case class DashboardData(
  author:  Author,
  subnets: Seq[DashboardView.SubnetView]
)

object DashboardView {
  case class SubnetView(subnet: SubnetManifest, vnet: VnetManifest) {
    /**
     * The subnet id with its first character dropped.
     */
    val id      = subnet.id.drop(1)
    val name    = subnet.name
    val logo    = subnet.theme.logo
    val network = subnet.defaultVnet
    /**
     * A scheme-relative link built from the vnet's first host; prettyHref is the same text without
     * the leading slashes.
     */
    val href       = "//%s/%s".format(vnet.hosts.head, SubnetFileId(subnet.id))
    val prettyHref = "%s/%s".format(vnet.hosts.head, SubnetFileId(subnet.id))
    val prettyAuths = subnet.authorizations.mkString(", ")
  }
}

/**
 * Only data takes part in equality. state and ctx give the template, static version and
 * environment used for versioned assets.
 */
case class DashboardView(data: DashboardData)(
  state: CloudState[SiteTemplates],
  val ctx: RequestContext
) extends CloudAssets with Renderable {
  def staticVersion: String = state.staticVersion
  def environment: Environment = state.environment
  val template = state.templates.dashboard
  val cssBundle = versioned("Cloud.bundle.css")
  val jsBundle  = versioned("Cloud.bundle.js")
  override val favicon = cloudFavicon
  val author = data.author
  /**
   * The username with its first character dropped.
   */
  val authorId = author.username.drop(1)
  val subnets = data.subnets
  /**
   * Lets the template tell an empty dashboard from one with subnets.
   */
  val hasSubnets = data.subnets.nonEmpty
}
