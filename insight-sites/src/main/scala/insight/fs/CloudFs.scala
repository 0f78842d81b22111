/*
 * Reads and writes the data folder, which holds one pretty-printed JSON file per author, subnet
 * and vnet, plus an appended vnet log. Each write holds the CloudFs instance's lock, so two
 * callers can't both pass the same uniqueness check. Compilation.load reads the same folders
 * through readAll, so a write shows up in lookups only after a new snapshot is loaded.
 */
package insight.fs

import java.nio.file.{Files, Path}
import java.nio.file.StandardOpenOption.{APPEND, CREATE}

import scala.jdk.CollectionConverters._
import scala.util.Using

import com.twitter.util.{Future, FuturePool}
import spray.json._

import insight.fs.cloud.action.{CreateSubnet, WriteAuthor, WriteVnet}
import insight.io.authors.Author
import insight.io.manifest.{SubnetManifest, Theme, VnetManifest}
import insight.iohelp.{SubnetFileId, SubnetId}

/** The data folder: one JSON file for each author, subnet and vnet. */
class CloudFs(dir: Path) {
  import CloudFs._

  /**
   * Reads every stored author on each call. Usernames are checked before emails, so a sign-up that
   * clashes on both gets UsernameTaken.
   */
  def createAuthor(author: Author): WriteAuthor = synchronized {
    val authors = readAll[Author](dir.resolve(AuthorsDir))
    if (authors.exists(_.username == author.username)) WriteAuthor.UsernameTaken
    else if (authors.exists(_.email == author.email)) WriteAuthor.EmailTaken
    else {
      // The file name drops the "@" sigil, so "@ann" is stored as authors/ann.json.
      write(AuthorsDir, author.username.drop(1), author.toJson)
      WriteAuthor.Success
    }
  }

  /**
   * Runs on a pool but takes the same lock as the other writes. Any exception, such as
   * createDirectories failing because a plain file already has the subnets folder's name, becomes
   * CreateSubnet.Failure instead of a failed future.
   */
  def createSubnetAsync(id: String, name: Option[String], authors: Seq[Author], vnetId: String): Future[CreateSubnet] =
    FuturePool.unboundedPool[CreateSubnet] {
      synchronized {
        // The id gets its "~" sigil, so "pub" becomes "~pub". Only the authors' usernames are
        // kept, as authorizations.
        val subnet = SubnetManifest(SubnetId(id), name, Theme(), vnetId, authors.map(_.username).toSet)
        // The existence check uses the sigil-free name, "pub.json", which is the same file that
        // write creates.
        if (Files.exists(file(SubnetsDir, SubnetFileId(subnet.id)))) CreateSubnet.AlreadyExists
        else {
          write(SubnetsDir, SubnetFileId(subnet.id), subnet.toJson)
          CreateSubnet.Success
        }
      }
    } handle { case e => CreateSubnet.Failure(e) }

  /** The vnet as stored now. */
  def vnet(id: String): VnetManifest = Files.readString(file(VnetsDir, id)).parseJson.convertTo[VnetManifest]

  /** Stores the vnet; message, when given, goes to the vnet log. */
  def updateVnet(vnet: VnetManifest, message: Option[String]): WriteVnet = synchronized {
    write(VnetsDir, vnet.id, vnet.toJson)
    // The log file is created on first use, and each message is appended as one line.
    message foreach { m => Files.writeString(dir.resolve(VnetLog), m + "\n", CREATE, APPEND) }
    WriteVnet.Success
  }

  private def file(folder: String, name: String) = dir.resolve(folder).resolve(name + ".json")

  private def write(folder: String, name: String, json: JsValue) = {
    // The folder is created before the first write, so an empty data folder works.
    Files.createDirectories(dir.resolve(folder))
    Files.writeString(file(folder, name), json.prettyPrint)
  }
}

object CloudFs {
  val AuthorsDir = "authors"
  val SubnetsDir = "subnets"
  val VnetsDir = "vnets"
  val VnetLog = "vnets.log"

  /** Every JSON file in folder, read as a T; none when the folder is missing. */
  def readAll[T: JsonReader](folder: Path): Seq[T] =
    // A missing folder yields Nil, which lets a fresh data folder load. Files not ending in .json
    // are skipped, and a malformed one throws.
    if (!Files.isDirectory(folder)) Nil
    else Using.resource(Files.list(folder))(_.iterator.asScala.toList)
      .filter(_.toString.endsWith(".json"))
      .map(path => Files.readString(path).parseJson.convertTo[T])
}
