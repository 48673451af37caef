/*
 * Declares a parameterless marker annotation; with no meta-annotations, it gets Kotlin's default
 * runtime retention.
 */
package jp.co.ixmevo.watermelon.ui.theme

annotation class PreviewThemes
