/*
 * Result of creating a board: its id, name and category id.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.BaseType;
import com.vellefen.plus.model.WPBoard;

public class WPBoardCreate extends BaseType {
	@SerializedName("board_id")
	String boardId;
	@SerializedName("board_name")
	String boardName;
	@SerializedName("category_id")
	int categoryId;

	public String getBoardId() {
		return boardId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getBoardName() {
		return boardName;
	}

	/**
	 * Builds a WPBoard with just these three values; its other fields keep whatever a new WPBoard
	 * starts with.
	 */
	public WPBoard convert2Board() {
		WPBoard wpBoard = new WPBoard();
		wpBoard.setBoardId(boardId);
		wpBoard.setCategoryId(categoryId);
		wpBoard.setBoardName(boardName);
		return wpBoard;
	}
}
