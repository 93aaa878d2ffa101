package unnamed

/** A dependency type together with the annotation that qualifies it. */
data class QualifiedKey(val qualifier: Class<out Annotation>, val type: Class<*>)
