/*
 * Serializable photo entry holding a path, two timestamps, a name and selection fields.
 */
package com.bratalia.puzzle.bean

import java.io.Serializable

class PhotoBean(
    var path: String? = null,
    var dataAdded: Long = 0,
    var dataModified: Long = 0
) : Serializable {

    var name = ""

    var isSelected: Boolean = false

    var selectNum: Int = 0
}
