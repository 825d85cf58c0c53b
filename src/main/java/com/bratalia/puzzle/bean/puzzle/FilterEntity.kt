package com.bratalia.puzzle.bean.puzzle

/**
 * A filter entry: thumbnail image, a 4x5 colour matrix (null means no filter), the shown name and
 * the name sent with analytics events.
 */
class FilterEntity(val imgRid: Int, val colormatrix: FloatArray?, val name: String, val namePY: String)
