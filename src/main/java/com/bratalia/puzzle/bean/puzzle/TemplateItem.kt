/*
 * Plain holder of one template's data for the template list; the piece list is filled in place, as
 * only its contents can change.
 */
package com.bratalia.puzzle.bean.puzzle

import collage.piece.PieceState

/**
 * One template: preview and foreground paths ("assets://..."), its title, its pieces in order and
 * whether the template strip shows it as selected.
 */
class TemplateItem {
    var preview: String? = null
    var template: String? = null
    var title: String? = null
    val photoItemList: MutableList<PieceState> = ArrayList()
    var isSelected: Boolean = false
}
