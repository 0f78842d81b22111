package insight.io.authors

import spray.json._

/** username carries its sigil, "@" before the name chosen at sign-up. */
case class Author(username: String, email: String, fullname: String, webToken: String, passwordHash: String)

object Author extends DefaultJsonProtocol {
  implicit val format: RootJsonFormat[Author] = jsonFormat5(Author.apply)
}
