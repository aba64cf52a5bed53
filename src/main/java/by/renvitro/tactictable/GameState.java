/*
 * Lists four game states; copyValues returns a cloned array of them.
 */
package by.renvitro.tactictable;

enum GameState {

	MENU, GAME, PAUSE, SETTINGS;

	public static GameState[] copyValues() {
		return values().clone();
	}
}
