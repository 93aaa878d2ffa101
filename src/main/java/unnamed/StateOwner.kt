package unnamed

/** An owner of saved state; its name labels a creation-extras key. */
interface StateOwner
