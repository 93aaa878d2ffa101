package unnamed

/** The DAO statement that records a received push message once (variant 5). */
typealias DaoBlock = DaoLambda<Long>
