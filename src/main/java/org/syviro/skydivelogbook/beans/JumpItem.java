/*
 * Holds one logged jump as a serializable value object: id, sequence number, date, comments, and
 * the Materiel, Hauteur, Avion, DropZone and TypeSaut it refers to. Every field starts non-null,
 * so a fresh instance can be read without null checks, though the setters accept null. Getters
 * hand back the stored objects themselves, so changing a returned nested object changes this jump
 * too.
 */
package org.syviro.skydivelogbook.beans;

import java.io.Serializable;
import java.util.Date;

public class JumpItem implements Serializable {

	private long id = 0;
	private int numero = 0;
	/**
	 * Defaults to the moment this object is built, not to a fixed date.
	 */
	private Date date = new Date();
	private Materiel materiel = new Materiel();
	private Hauteur hauteur = new Hauteur(); 
	private Avion avion = new Avion();
	private DropZone dropZone = new DropZone();
	private TypeSaut typeSaut = new TypeSaut();
	private String commentaires = "";


	public String getCommentaires() {
		return commentaires;
	}

	public void setCommentaires(String commentaires) {
		this.commentaires = commentaires;
	}

	public Hauteur getHauteur() {
		return hauteur;
	}

	public void setHauteur(Hauteur hauteur) {
		this.hauteur = hauteur;
	} 

	public Avion getAvion() {
		return avion;
	}

	public void setAvion(Avion avion) {
		this.avion = avion;
	}

	public DropZone getDropZone() {
		return dropZone;
	}

	public void setDropZone(DropZone dropZone) {
		this.dropZone = dropZone;
	}

	public TypeSaut getTypeSaut() {
		return typeSaut;
	}

	public void setTypeSaut(TypeSaut typeSaut) {
		this.typeSaut = typeSaut;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getNumero() {
		return numero;
	}

	public void setNumero(int numero) {
		this.numero = numero;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Materiel getMateriel() {
		return materiel;
	}

	public void setMateriel(Materiel materiel) {
		this.materiel = materiel;
	}

}
