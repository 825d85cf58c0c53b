/*
 * A single stateless hit test.
 */
package app.puzzle.core.util.touch;

/**
 * Hit tests for crop window handles.
 */
public class HandleUtil {

    /**
     * True when (x, y) is on a horizontal handle line: between its two ends and no more than
     * targetRadius above or below it.
     */
    public static boolean isInHorizontalTargetZone(float x, float y, float handleXStart, float handleXEnd,
                                                   float handleY, float targetRadius) {
        // Both ends are exclusive but the distance is inclusive: with ends 10 and 100, handleY 50
        // and radius 8, x 10 misses and y 58 hits.
        return x > handleXStart && x < handleXEnd && Math.abs(y - handleY) <= targetRadius;
    }
}
