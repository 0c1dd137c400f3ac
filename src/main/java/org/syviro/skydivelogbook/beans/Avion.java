package org.syviro.skydivelogbook.beans;

import java.io.Serializable;

/**
 * Serializable aircraft bean; the label starts empty rather than null.
 */
public class Avion implements Serializable {

	private long id = 0;
	/**
	 * Starts empty so a new bean never returns a null label. The setter still accepts null.
	 */
	private String libelle = "";

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLibelle() {
		return libelle;
	}

	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}

}
