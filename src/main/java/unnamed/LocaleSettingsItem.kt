package unnamed

/** Marks a language/locale entry of the settings. */
interface LocaleSettingsItem
