package unnamed

/** The DAO statement that stamps an incident's push receive time (variant 0). */
typealias ReceivedAtArgs = DaoLambda<Int>
