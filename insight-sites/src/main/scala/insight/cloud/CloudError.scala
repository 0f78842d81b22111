package insight.cloud

import akka.http.scaladsl.model.{StatusCode, StatusCodes}

/** An error that a route throws to answer with status and an error page showing message. */
case class CloudError(status: StatusCode, message: String) extends Exception(message)

object CloudError {
  def forbidden(message: String) = CloudError(StatusCodes.Forbidden, message)
}
