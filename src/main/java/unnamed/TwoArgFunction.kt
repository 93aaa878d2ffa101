package unnamed

/** A function of two arguments (kotlin's Function2); a suspend lambda takes its continuation as the second. */
typealias TwoArgFunction = Function2<Any?, Any?, Any?>
