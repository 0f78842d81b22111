package insight.cloud

sealed trait Environment

object Environment {
  case object Production extends Environment
  case object Local extends Environment

  /** The environment a setting names: "production" or "local". */
  def apply(name: String): Environment = name match {
    case "production" => Production
    case "local" => Local
  }
}
