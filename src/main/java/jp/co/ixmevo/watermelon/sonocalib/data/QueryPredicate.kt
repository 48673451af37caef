/*
 * Pairs a query selection with its arguments as strings, giving null instead of an empty array.
 */
package jp.co.ixmevo.watermelon.sonocalib.data

class QueryPredicate(
    val selection: String, vararg args: Any
) {
    private val _args = Array(args.size) { args[it].toString() }

    val selectionArgs: Array<String>?
        get() = if (_args.isEmpty()) null else _args
}
