package insight.cloud

/** Addresses of the static assets, under the static version's path on the static host. */
trait CloudAssets {
  def staticVersion: String

  def versioned(name: String): String = CloudAssets.StaticFormat.format(staticVersion, name)

  def favicon: String = versioned("favicon.ico")

  def cloudFavicon: String = versioned("cloud-favicon.ico")
}

object CloudAssets {
  val StaticFormat = "//static.site-d.example/%s/%s"
}
