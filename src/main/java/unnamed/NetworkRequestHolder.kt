package unnamed

import android.net.NetworkRequest

/** A work's own network request, or null to use the one its NetworkType implies. */
class NetworkRequestHolder(@JvmField val request: NetworkRequest?)
