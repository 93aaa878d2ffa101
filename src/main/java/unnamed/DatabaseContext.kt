package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asContextElement

/** The context database work runs in (Room's getCoroutineContext): the IO dispatcher, marked as a transaction if asked. */
fun databaseContext(db: RoomDatabase, inTransaction: Boolean): CoroutineContext =
    if (!inTransaction) Dispatchers.IO
    else Dispatchers.IO + DispatcherElement(Dispatchers.IO) + db.threadLocal.asContextElement(Dispatchers.IO)
