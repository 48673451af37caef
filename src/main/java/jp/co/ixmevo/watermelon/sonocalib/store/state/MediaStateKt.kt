/*
 * Derives views of a MediaState for display: lists filtered by search text, copied lists, and
 * items grouped under index letters. The filters match without regard to case and return the
 * stored list itself when the text is empty. indexed() reads each item's sort key, converts it to
 * hiragana, strips a leading digit-underscore prefix and maps the first character to a letter with
 * getGroupingLetter. It then orders the groups so that A–Z come first, other letters next and #
 * last. Converted letters are kept in one file-level map, which every call shares.
 */
package jp.co.ixmevo.watermelon.sonocalib.store.state

import io.github.aakira.napier.Napier
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Artist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.PlaylistItem
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.data.entity.sortName
import jp.co.ixmevo.watermelon.sonocalib.data.entity.sortTitle
import jp.co.ixmevo.watermelon.sonocalib.util.nfd
import jp.co.ixmevo.watermelon.sonocalib.util.toHiragana

/**
 * textでフィルタリングされたリスト（Albums, Artists, Songs, Playlists）を取得する
 *
 * @param text フィルタ文字列
 * @return フィルタリングされたリスト
 */
fun MediaState.albums(text: String): List<Album> = when (text.isEmpty()) {
    true -> this.albums
    // An album matches if its title or its artist contains the text, so "abc" matches the title
    // "ABC Song".
    false -> this.albums.filter { (it.title.contains(text, true) || it.artist.contains(text, true)) }
}

fun MediaState.artists(text: String): List<Artist> = when (text.isEmpty()) {
    true -> this.artists
    false -> this.artists.filter { (it.name.contains(text, true)) }
}

fun MediaState.songs(text: String): List<Song> = when (text.isEmpty()) {
    true -> this.songs
    false -> this.songs.filter { (it.title.contains(text, true) || it.artist.contains(text, true)) }
}

fun MediaState.playlists(text: String, smartPlaylistName: String): List<Playlist> = when (text.isEmpty()) {
    true -> this.playlists
    false -> this.playlists
        .map {
            // Only when text is non-empty, playlists with canEdit false are matched under
            // smartPlaylistName instead of their own name.
            when (it.canEdit) {
                true -> it
                false -> it.copy(name = smartPlaylistName)
            }
        }
        .filter { it.name.contains(text, true) }
}

/**
 * Maps a raw sort key to its grouping letter and is never cleared here; a key is only added after
 * a successful conversion.
 */
private val groupingLetterCache = mutableMapOf<String, String>()

// 各要素のコピーを作成する
fun MediaState.Companion.refreshSongs(objects: List<Song>): List<Song> =
    objects.map { it.copy() }

/**
 * Passing songId = it.songId gives the same values as a plain copy().
 */
fun MediaState.Companion.refreshPlaylistItems(objects: List<PlaylistItem>): List<PlaylistItem> =
    objects.map { it.copy(songId = it.songId) }

/**
 * リストをグルーピング用の文字ごとにグルーピングし、ソートしたリストを作成する。
 * 一度変換した値はキャッシュに保存し使い回すことで処理速度を上げる
 *
 * @param objects グルーピング対象のリスト
 * @param onError 変換に失敗した時に呼ばれる
 * @return グルーピングしたソート済みのリスト
 */
fun <T> MediaState.Companion.indexed(objects: List<T>, onError: ((String, Throwable) -> Unit)? = null): List<Map.Entry<String, List<T>>> =
    objects
        .groupBy {
            // Items other than Album, Artist or Song get an empty sort key and a null type label.
            val (sortKey, type) = when (it) {
                is Album -> it.sortTitle to Album::class.simpleName
                is Artist -> it.sortName to Artist::class.simpleName
                is Song -> it.sortTitle to Song::class.simpleName
                else -> "" to null
            }

            // A cache hit skips conversion entirely.
            when (val cache = groupingLetterCache[sortKey]) {
                null -> {
                    try {
                        // Convert sort key from katakana to hiragana, remove prefix
                        // 数字+アンダースコアのプレフィックスを削除
                        val hiraganaSortKey = sortKey.toHiragana().replace("^[0-9]_".toRegex(), "")
                        // The regex removes exactly one digit and an underscore, so "1_abc"
                        // becomes "abc" but "12_abc" is kept.
                        val letter = hiraganaSortKey.getGroupingLetter()

                        groupingLetterCache[sortKey] = letter
                        letter
                    } catch (e: Throwable) {
                        Napier.e(sortKey, e)
                        // On failure the key is logged, reported with its type, left out of the
                        // cache so it is retried next call, and grouped under #.
                        onError?.invoke("MediaState.Companion.indexed: $type - $sortKey", e)
                        "#"
                    }
                }
                else -> cache
            }
        }
        .entries
        .sortedBy { it.sortKey }
        .toList()

// A-Z、その他の文字、#の順に並べるためのキー
private val Map.Entry<String, Any>.sortKey: String
    get() = when {
        "^[A-Z]$".toRegex().matches(key) -> "1_$this"
        // The tier prefix is put before the whole entry text, which starts with the key, so "A"
        // gives "1_A=[…]" and sorts before "2_あ=[…]" and "3_#=[…]".
        key == "#" -> "3_$this"
        else -> "2_$this"
    }

/**
 * 文字列をグルーピング用の文字に変換する
 *
 * @receiver 変換する文字列
 * @return グルーピング用の文字（A-Z or あ or か or さ or た or な or は or ま or や or ら or わ or #）
 */
fun String.getGroupingLetter(): String {
    // 半角アルファベットなら大文字に統一
    val s1 = (this.nfd.substring(0, 1)).uppercase()

    // グルーピング用の文字（A-Z or あ or か or さ or た or な or は or ま or ら or や or わ）に変換
    return if (!s1.matches("^[A-Z]$".toRegex())) {
        when {
            // Each range runs by code point and so takes in the small and voiced kana within it; が
            // lies between か and こ and maps to か.
            s1.matches("^[ぁ-おァ-オ]$".toRegex()) -> "あ"
            s1.matches("^[か-こカ-コ]$".toRegex()) -> "か"
            s1.matches("^[さ-そサ-ソ]$".toRegex()) -> "さ"
            s1.matches("^[た-とタ-ト]$".toRegex()) -> "た"
            s1.matches("^[な-のナ-ノ]$".toRegex()) -> "な"
            s1.matches("^[は-ほハ-ホ]$".toRegex()) -> "は"
            s1.matches("^[ま-もマ-モ]$".toRegex()) -> "ま"
            s1.matches("^[ゃ-よャ-ヨ]$".toRegex()) -> "や"
            s1.matches("^[ら-ろラ-ロ]$".toRegex()) -> "ら"
            // This range also holds ゐ, ゑ, を and ん, so ん groups under わ.
            s1.matches("^[わ-んワ-ン]$".toRegex()) -> "わ"
            else -> "#"
        }
    } else {
        // An A–Z first letter is returned as it is, so "apple" gives "A".
        s1
    }
}
