package insight.fs.cloud

package object action {
  /** The outcome of storing a new author; its text tells the user why it failed. */
  sealed abstract class WriteAuthor(text: String) {
    override def toString = text
  }

  object WriteAuthor {
    case object Success extends WriteAuthor("Success")
    case object UsernameTaken extends WriteAuthor("That username is taken.")
    case object EmailTaken extends WriteAuthor("That email already has an account.")
  }

  sealed trait CreateSubnet

  object CreateSubnet {
    case object Success extends CreateSubnet
    case object AlreadyExists extends CreateSubnet
    case class Failure(e: Throwable) extends CreateSubnet
  }

  sealed trait WriteVnet

  object WriteVnet {
    case object Success extends WriteVnet
  }
}
