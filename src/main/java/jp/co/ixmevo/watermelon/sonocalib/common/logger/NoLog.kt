package jp.co.ixmevo.watermelon.sonocalib.common.logger

/**
 * Actions tagged [NoLog] will not be logged.
 */
interface NoLog
