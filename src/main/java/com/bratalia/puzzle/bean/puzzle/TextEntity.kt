package com.bratalia.puzzle.bean.puzzle

import android.content.res.Resources

/**
 * An entity holding text rendered as an image. The editors only tell it apart from other entities:
 * it gets no delete popup.
 */
class TextEntity(path: String, res: Resources?) : ImageEntity(path, res)
