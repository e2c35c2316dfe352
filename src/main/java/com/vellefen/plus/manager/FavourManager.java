/*
 * Forwards favourite and favourite-category requests to HttpVellefenPlusService and keeps no state
 * of its own; each result goes to the caller's ResponseWrapper. Calls to favourGet and
 * favourGetNotes also pass StaticCache.currentUserId beside the given user_id, while the other
 * methods send only their own arguments.
 */
package com.vellefen.plus.manager;

import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.net.ResponseWrapper;

public class FavourManager {
	static private FavourManager instance = new FavourManager();

	/**
	 * The field is already set when the class loads, so this normally returns that same object.
	 */
	public static FavourManager getInstance() {
		if (instance == null) {
			instance = new FavourManager();
		}
		return instance;
	}

	public void getFavourList(String user_id, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().favourGet(user_id, StaticCache.currentUserId, "", "",
				0, "", "", response);
	}

	/**
	 * Pages through one category by cat_id, with max_id as the upper bound and count as the page
	 * size.
	 */
	public void getFavourNotes(String user_id, String cat_id, int count, String max_id,
			ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().favourGet(user_id, StaticCache.currentUserId, "", cat_id,
				count, "0", max_id, response);
	}

	public void getFavours(String user_id, String note_id, int count, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().favourCatGet(user_id, note_id, count, response);
	}

	public void getFavourAllNotes(String user_id, int count, String max_id, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().favourGetNotes(user_id, StaticCache.currentUserId,
				count, "0", max_id, response);
	}

	public void createFavour(String user_id, String note_id, String cat_id, String name,
			String belong_id, String pos, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().favourCreate(user_id, note_id, cat_id, name, belong_id,
				pos, response);
	}

	public void deleteFavourNote(String user_id, String note_id, String cat_id, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().favourDelete(user_id, note_id, cat_id, response);
	}

	/**
	 * Removes a whole category by its id through favourDeleteCat, not a single note.
	 */
	public void deleteFavourNotes(String user_id, String cate_id, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().favourDeleteCat(user_id, cate_id, response);
	}

	public void changeFavour(String note_id, String cats, ResponseWrapper response) {
		HttpVellefenPlusService.getInstance().favourOrder(note_id, cats, response);
	}

}
