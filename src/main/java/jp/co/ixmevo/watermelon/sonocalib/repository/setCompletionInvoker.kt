/*
 * Stores a lambda in the shared reference that, when invoked later, calls notifyCompleted with the
 * captured repository, request code and sid; nothing is sent at assignment time.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import kotlin.jvm.internal.Ref

private fun setCompletionInvoker(
    invoker: Ref.ObjectRef<suspend () -> Unit>,
    repository: DownloadRepositoryImpl,
    requestCode: String,
    sid: String
) {
    invoker.element = { notifyCompleted(repository, requestCode, sid) }
}
