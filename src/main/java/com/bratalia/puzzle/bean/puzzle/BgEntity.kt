package com.bratalia.puzzle.bean.puzzle

/**
 * A background entry: the image shown in the list (and used as background) and its colour.
 */
class BgEntity(val rid: Int, val color: Int)
