package unnamed

/** The connection change-tracking steps run on. */
typealias StepState = DatabaseConnection
