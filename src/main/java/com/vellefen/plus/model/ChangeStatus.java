/*
 * Keeps three process-wide boolean flags, for account, tag and note changes, in one shared
 * instance. Code sets a flag after an edit and reads it later. A flag stays set until another
 * setter call clears it.
 */
package com.vellefen.plus.model;

//这个类单纯的变量来记录各种资料的变化
public class ChangeStatus {
	
	private static ChangeStatus instance = new ChangeStatus();
	
	private boolean account = false;
	private boolean tag = false;
	private boolean note = false;
	

	
	private ChangeStatus(){	}
	
	
	public static ChangeStatus getInstance(){
		if (instance == null ) {
			instance = new ChangeStatus();
		}
		return instance;
	}
	
	
	public boolean accountChanged(){
		return account;
	}
	
	public void setAccountChange(boolean avatar) {
		this.account = avatar;
	}
	
	public boolean tagChanged() {
		return tag;
	}
	
	public void setTagChange(boolean tag) {
		this.tag = tag;
	}
	
	public boolean noteChanged() {
		return note;
	}
	
	public void setNoteChange(boolean note) {
		this.note = note;
	}
	
}
