package unnamed

/** The screen MainActivity shows. */
enum class ScreenType { INCIDENTS, SETTINGS, DETAIL }
