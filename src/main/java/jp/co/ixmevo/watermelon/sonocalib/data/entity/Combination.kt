/*
 * Combination pairs an id and a title, turning the response's id into a string.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.entity

import jp.co.ixmevo.watermelon.sonocalib.data.api.Api

data class Combination(val id: String = "", val title: String = "")
{
    constructor(from: Api.CombinationResponse): this(from.id.toString(), from.title)
}
