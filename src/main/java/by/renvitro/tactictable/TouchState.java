package by.renvitro.tactictable;

/**
 * touch gesture state tracked by the game view
 */
enum TouchState {
    /**
     * NONE is idle, CLICK follows a touch down, and DRAG starts once the move threshold is passed.
     */
    NONE, CLICK, DRAG;
}
