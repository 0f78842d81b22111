/*
 * Serves a POST to create-author that reads its form fields, requires username, fullname, email
 * and password plus a fixed access code, and builds an author from them. It then writes the author
 * through CloudFs; on success it calls the caller's refresh callback and signs the author in.
 * Every outcome is answered as a JSON Result.
 */
package insight.sites.cloud

import insight.fs.CloudFs
import insight.fs.cloud.action.WriteAuthor
import insight.iohelp.Authors

object Signup extends akka.http.scaladsl.marshallers.sprayjson.SprayJsonSupport with spray.json.DefaultJsonProtocol {
  import akka.http.scaladsl.server.Directives._
  import spray.json._

  implicit val resultFormat = jsonFormat2(Result)
  case class Result(success: Boolean, error: Option[String] = None)

  def route(fs: CloudFs, refreshAuthors: () => Unit) =
    post {
      path("create-author") {
        formFieldMap { ffm =>
          val accessOpt = ffm.get("access")
          val usernameOpt = ffm.get("username")
          val fullnameOpt = ffm.get("fullname")
          val emailOpt = ffm.get("email")
          val passwordOpt = ffm.get("password")

          val params = Seq(usernameOpt, fullnameOpt, emailOpt, passwordOpt)

          // Missing fields are checked before the access code, so an incomplete form gets "Bad
          // Request" whatever code it sends.
          if (params.exists(_.isEmpty)) {
            complete(Result(false, Some("Bad Request")).toJson)
          } else if (accessOpt != Some("ACCESS_CODE_PLACEHOLDER")) {
            complete(Result(false, Some("Sorry, I don't recognize that access code :(")).toJson)
          } else {

            val author = Authors.mk(
              usernameOpt.get,
              emailOpt.get,
              passwordOpt.get,
              fullnameOpt.get)

            val result = fs.createAuthor(author)
            if (WriteAuthor.Success == result) {
              refreshAuthors()
              Signin.authorize(author) {
                complete(Result(true).toJson)
              }
            } else {
              // Any result other than WriteAuthor.Success becomes the error text through its
              // toString.
              complete(Result(false, Some(result.toString())).toJson)
            }
          }
        }
      }
    }
}
