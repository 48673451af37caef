package jp.co.ixmevo.watermelon.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import jp.co.ixmevo.watermelon.ui.component.dialog.SimpleDialog

/**
 * システムパーミッションのダイアログが表示される前に
 * 説明する為のダイアログコンポーネント
 *
 * [shouldShowRequestPermissionRationale]資料にこう書いてある。
 * >This method returns true if the app has requested permission previously and the user denied the request.
 * >つまり、一度ダイアログが出た後でないと`true`を返してくれない。
 * >そこで、`SimpleDialog`でまず、権限が必要な理由を説明してあげることにする。
 * そのパターンのコンポーネントがこれ。
 * 上手な使い方
 * [shouldShowRequestPermissionRationale]で`true`が返ってきて初めて表示するべきやつ。
 * TODO: `@see`をつける
 */
@Composable
fun RationaleDialog(title: String? = null, text: String) {
    // Starts true so the dialog shows on first composition. Once dismissed, it stays hidden until
    // this leaves composition and the state is remembered anew.
    var showDialog by remember { mutableStateOf(true) }
    if(showDialog) {
        SimpleDialog(
            title = title,
            text = text,
            onDismiss = { showDialog = false }
        )
    }
}
