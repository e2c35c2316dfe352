/*
 * A Serializable holder for one favourite category parsed from JSON; it has no ORMLite
 * annotations. The constructor reads the scalar fields with opt calls, so missing keys become ""
 * or 0. It builds the nested Note only when the "note" key is present and not null. Preview notes
 * are filled separately through setPreviews.
 */
package com.vellefen.plus.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Favour implements Serializable {
	private static final long serialVersionUID = -6631024641738712951L;
	private String cat_name;			/* name of category*/
	private String cat_id;				/* id of category*/
	private int pos;				/* cover position*/
	private int belong_id;				/* id of my favorite*/
	private int note_count;
	private Note note;
	private List<Note> previews;
	int favour;
	
	public Favour() {}	
	
	
	/**
	 * A null object leaves all fields at their defaults and note null.
	 */
	public Favour(JSONObject jsonObject){
		if(jsonObject != null){
			
			this.cat_name = jsonObject.optString("cat_name");
			this.cat_id = jsonObject.optString("cat_id");
			this.pos = jsonObject.optInt("pos");
			this.belong_id = jsonObject.optInt("belong_id");
			this.note_count = jsonObject.optInt("note_count");
			this.favour = jsonObject.optInt("favour");
			if(!jsonObject.isNull("note")){
				this.note = new Note(jsonObject.optJSONObject("note"));	
			}
		}
	}
	 
	
	/**
	 * Replaces any earlier previews and keeps at most the first five entries; an array of 8 yields
	 * 5 notes and an array of 3 yields 3.
	 */
	public void setPreviews(JSONArray jsonArray){
		this.previews = new ArrayList<>();
		
		for(int i = 0; i < jsonArray.length() && i < 5; i ++){
			Note note = new Note(jsonArray.optJSONObject(i));
			this.previews.add(note);
		}
		
	}
	
	/**
	 * Returns null until setPreviews has been called.
	 */
	public List<Note> getPreviews(){
		return this.previews;
	}
	
	
	/**
	 * name of category
	 * @return
	 */
	public String getCat_name() {
		return cat_name;
	}
	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}
	
	
	/**
	 * id of category
	 * @return
	 */
	public String getCat_id() {
		return cat_id;
	}
	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}
	
	
	/**
	 * cover position
	 * @return
	 */
	public int getPos() {
		return pos;
	}
	public void setPos(int pos) {
		this.pos = pos;
	}
	
	
	/**
	 * id of my favorite
	 * @return
	 */
	public int getBelong_id() {
		return belong_id;
	}
	public void setBelong_id(int belong_id) {
		this.belong_id = belong_id;
	}
	
	
	/**
	 * 笔记本中记录条数
	 * @return
	 */
	public int getNote_count() {
		return note_count;
	}
	public void setNote_count(int note_count) {
		this.note_count = note_count;
	}
	
	
	/**
	 * 笔记内容
	 * @return
	 */
	public Note getNote() {
		return note;
	}
	public void setNote(Note note) {
		this.note = note;
	}
	
	
	public int getFavour() {
		return favour;
	}
	
	public void setFavour(int favour) {
		this.favour = favour;
	}
}
