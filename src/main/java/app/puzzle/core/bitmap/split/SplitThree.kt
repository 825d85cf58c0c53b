package app.puzzle.core.bitmap.split

import app.bitmap.split.GridSplitter

/**
 * Three pieces across, one down.
 */
class SplitThree : GridSplitter(3, 1)
