/*
 * Holds one height entry as a long id and an int height value, read and set through plain
 * accessors that check neither value.
 */
package org.syviro.skydivelogbook.beans;

import java.io.Serializable;

/**
 * Serializable exit height bean; the height starts at 0.
 */
public class Hauteur implements Serializable {

	private long id = 0;
	private int hauteur = 0;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getHauteur() {
		return hauteur;
	}

	public void setHauteur(int hauteur) {
		this.hauteur = hauteur;
	}

}
