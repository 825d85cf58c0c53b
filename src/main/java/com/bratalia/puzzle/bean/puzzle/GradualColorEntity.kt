package com.bratalia.puzzle.bean.puzzle

/**
 * A two-stop gradient, drawn from the start colour at top-left to the end colour at bottom-right.
 */
class GradualColorEntity(val colorStart: Int, val colorEnd: Int)
