package insight.io.manifest

import spray.json._

/** A network of subnets, served from its hosts. */
case class VnetManifest(id: String, hosts: Seq[String], subnets: Set[String])

object VnetManifest extends DefaultJsonProtocol {
  /** The open network, which published subnets join. */
  val OpenId = "open"
  val GlobalVnetId = "global"

  implicit val format: RootJsonFormat[VnetManifest] = jsonFormat3(VnetManifest.apply)
}
