/*
 * Builds one route for every host and starts the server. route wires together the templates, the
 * file store, an atomically swappable snapshot of the data folder, and cookie-based author lookup,
 * then tries the redirects, the sites and finally the not-found page. Any exception thrown inside
 * becomes an error page. main reads its settings from the insight.sites config block and binds the
 * route.
 */
package insight.sites

import java.io.{PrintWriter, StringWriter}
import java.nio.file.{Files, Path, Paths}
import java.nio.file.StandardOpenOption.{APPEND, CREATE}
import java.util.concurrent.atomic.AtomicReference

import akka.actor.ActorSystem
import akka.http.scaladsl.Http
import akka.http.scaladsl.model.StatusCodes
import akka.http.scaladsl.server._
import akka.http.scaladsl.server.Directives._
import com.typesafe.config.ConfigFactory

import insight.akkautils._
import insight.cloud._
import insight.fs.CloudFs
import insight.iocache.Compilation
import insight.sites.cloud.Signin

/** The start: serves every site from one server. */
object Main {
  /**
   * This file in the data folder gets one appended line per early-adopter email.
   */
  val EarlyAdopters = "early-adopters.txt"

  /** The whole route, over the data folder dataDir. */
  def route(environment: Environment, staticVersion: String, dataDir: Path, sendEmail: SendEmail): Route = {
    val state = CloudState(staticVersion, environment, new SiteTemplates(environment))
    val views = SiteViews.partial(state)
    val fs = new CloudFs(dataDir)
    // Request threads read the current snapshot, and refresh swaps in a whole new one, so a reader
    // never sees a half-loaded folder.
    val compilation = new AtomicReference(Compilation.load(dataDir))
    val getCompilation = () => compilation.get
    val refresh = () => compilation.set(Compilation.load(dataDir))
    // No AuthToken cookie, or one that matches no author in the current snapshot, yields None, and
    // the visitor is treated as a guest.
    val extractAuthor = optionalCookie(Signin.AuthCookieName) map { atOpt =>
      atOpt.map(_.value).flatMap(getCompilation().authors.getByAuthToken)
    }
    // Appends are serialized on the dataDir object, so concurrent emails don't interleave. The
    // file is created on first use.
    val writeEarlyAdopter: String => Unit = email => dataDir.synchronized {
      Files.writeString(dataDir.resolve(EarlyAdopters), email + "\n", CREATE, APPEND)
    }

    // Routes are tried in order, and the first to complete wins. NotFound comes last and catches
    // whatever the others reject.
    handleExceptions(errorHandler(state)) {
      HostRedirects.route() ~
        FaviconRedirect.route() ~
        Sites(views, extractAuthor, sendEmail).route(fs, getCompilation, refresh, refresh, writeEarlyAdopter) ~
        NotFound.route(views)
    }
  }

  private def errorHandler(state: CloudState[SiteTemplates]) = ExceptionHandler {
    // A CloudError shows its own status and message. Any other exception becomes a 500 page with
    // the full stack trace.
    case e: CloudError =>
      extractRequestContext { ctx =>
        complete(e.status -> ErrorView(e.status.reason, Some(e.message))(state, ctx))
      }
    case e =>
      extractRequestContext { ctx =>
        val trace = new StringWriter
        e.printStackTrace(new PrintWriter(trace))
        val status = StatusCodes.InternalServerError
        complete(status -> ErrorView(status.reason, Some(trace.toString), hasStackTrace = true)(state, ctx))
      }
  }

  def main(args: Array[String]): Unit = {
    val config = ConfigFactory.load().getConfig("insight.sites")
    implicit val system: ActorSystem = ActorSystem("sites")
    val sendEmail = new SmtpSendEmail(config.getString("smtp.host"), config.getInt("smtp.port"))
    val sites = route(
      Environment(config.getString("environment")),
      config.getString("static-version"),
      Paths.get(config.getString("data")),
      sendEmail)
    // The interface and port come from the config, like every other setting.
    Http().bindAndHandle(sites, config.getString("interface"), config.getInt("port"))
  }
}
