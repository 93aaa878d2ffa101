package unnamed

/** The DAO statements over incidents' push receive times: read (variant 3) and upsert (variant 4). */
typealias RawQuery = DaoLambda<List<DaoLambda.Receipt>>
