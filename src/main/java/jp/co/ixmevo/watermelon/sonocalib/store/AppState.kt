/*
 * Empty marker interface for application state types.
 */
package jp.co.ixmevo.watermelon.sonocalib.store

interface AppState
