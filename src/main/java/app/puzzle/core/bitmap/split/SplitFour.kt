package app.puzzle.core.bitmap.split

import app.bitmap.split.GridSplitter

/**
 * Two pieces across, two down.
 */
class SplitFour : GridSplitter(2, 2)
