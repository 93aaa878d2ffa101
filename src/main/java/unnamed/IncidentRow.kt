package unnamed

/** A row of the incidents table. */
typealias IncidentRow = IncidentEntity
