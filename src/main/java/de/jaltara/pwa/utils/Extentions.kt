package de.jaltara.pwa.utils

/**
 * Holds no members; the top-level extension functions live in the ExtentionsKt facade.
 */
class Extentions {
}
