/*
 * Holds an immutable snapshot of the data folder, read by load through CloudFs.readAll. Lookups
 * scan the lists in order, and the first match wins. Writes made after loading are seen only once
 * a new Compilation is loaded.
 */
package insight.iocache

import java.nio.file.Path

import insight.fs.CloudFs
import insight.io.authors.Author
import insight.io.manifest.{SubnetManifest, VnetManifest}

/** A snapshot of the data folder's authors, subnets and vnets. */
class Compilation(authorList: Seq[Author], subnetList: Seq[SubnetManifest], vnetList: Seq[VnetManifest]) {
  object authors {
    def getByUsernameOrEmail(s: String): Option[Author] =
      authorList.find(a => a.username == s || a.username.drop(1) == s || a.email == s)

    /** token is an AuthToken cookie's value, "<username>-<webToken>-<seconds>". */
    def getByAuthToken(token: String): Option[Author] = {
      // Drops the trailing "-<seconds>". For example, "@ann-forged-1" gives "@ann-forged", which
      // matches no author unless that is ann's real token. A token without "-" gives "", which
      // never matches, because every username-webToken pair contains "-".
      val prefix = token.take(token.lastIndexOf('-'))
      authorList.find(a => prefix == s"${a.username}-${a.webToken}")
    }
  }

  object manifests {
    def subnets: Seq[SubnetManifest] = subnetList

    def subnet(id: String): Option[SubnetManifest] = subnetList.find(_.id == id)

    def requireVnet(id: String): VnetManifest =
      // Throws instead of answering None, so a subnet that names a missing vnet ends as a 500
      // error page.
      vnetList.find(_.id == id).getOrElse(throw new NoSuchElementException("No vnet " + id))
  }
}

object Compilation {
  def load(dir: Path): Compilation = new Compilation(
    CloudFs.readAll[Author](dir.resolve(CloudFs.AuthorsDir)),
    CloudFs.readAll[SubnetManifest](dir.resolve(CloudFs.SubnetsDir)),
    CloudFs.readAll[VnetManifest](dir.resolve(CloudFs.VnetsDir)))
}
