/*
 * Plain holder for a board's saved line paths and added pieces.
 */
package by.renvitro.tactictable;

import java.util.ArrayList;

public final class SaveData {
	ArrayList lines;
	ArrayList pieces;
}
