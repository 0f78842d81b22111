package insight.iohelp

/** A subnet's id: its name behind the "~" sigil. */
object SubnetId {
  def apply(name: String): String = "~" + name
}

/** A subnet's path on its vnet host: the id without its sigil. */
object SubnetFileId {
  def apply(id: String): String = id.drop(1)
}
