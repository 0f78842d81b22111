package insight.cloud

/** What every view of a site shares: the static version, the environment and the templates. */
case class CloudState[T](staticVersion: String, environment: Environment, templates: T)
