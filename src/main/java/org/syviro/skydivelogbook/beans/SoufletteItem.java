/*
 * Serializable record of one session: id, number, duree, wind tunnel, comments and date, with
 * non-null defaults. Two helpers split duree by 60 for display.
 */
package org.syviro.skydivelogbook.beans;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Date;

public class SoufletteItem implements Serializable {
	
	private long id = 0;
	private int numero = 0;
	private int duree = 0;
	private WindTunnel windTunnel = new WindTunnel();
	private String commentaires= "";
	private Date date = new Date();
	
	public String getCommentaires() {
		return commentaires;
	}
	public void setCommentaires(String commentaires) {
		this.commentaires = commentaires;
	}
	public int getDuree() {
		return duree;
	}
	public void setDuree(int duree) {
		this.duree = duree;
	}
	public WindTunnel getWindTunnel() {
		return windTunnel;
	}
	public void setWindTunnel(WindTunnel windTunnel) {
		this.windTunnel = windTunnel;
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
	public String getDureeHeures() {
		// Integer division truncates toward zero: duree 135 gives "2", 59 gives "0".
		return String.valueOf(this.duree/60);
	}
	public String getDureeMinutes() {
		DecimalFormat df = new DecimalFormat("00");
		// Remainder of duree after whole groups of 60, padded to two digits: 135 gives "15", 65
		// gives "05". A negative duree such as -75 gives "-15".
		return df.format(this.duree-(this.duree/60)*60);
	}
	
	
}
