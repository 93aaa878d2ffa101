package unnamed

/** The DAO statement that forgets old push messages (variant 1). */
typealias CutoffArgs = DaoLambda<Int>
