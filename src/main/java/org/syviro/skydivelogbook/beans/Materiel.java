/*
 * Serializable value object with an id, a libelleVoilePrincipale label and a
 * surfaceVoilePrincipale number, defaulting to 0, an empty string and 0.
 */
package org.syviro.skydivelogbook.beans;

import java.io.Serializable;

public class Materiel implements Serializable {

	private long id = 0;
	private String libelleVoilePrincipale = "";
	/**
	 * Plain int with no range or unit check; any value set is kept as given.
	 */
	private int surfaceVoilePrincipale = 0;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLibelleVoilePrincipale() {
		return libelleVoilePrincipale;
	}

	public void setLibelleVoilePrincipale(String libelleVoilePrincipale) {
		this.libelleVoilePrincipale = libelleVoilePrincipale;
	}

	public int getSurfaceVoilePrincipale() {
		return surfaceVoilePrincipale;
	}

	public void setSurfaceVoilePrincipale(int surfaceVoilePrincipale) {
		this.surfaceVoilePrincipale = surfaceVoilePrincipale;
	}
	

	
}
