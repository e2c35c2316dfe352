/*
 * Declares the callbacks a timeline item raises when tapped. User taps pass a user id or a list of
 * users, note actions pass a note id and image taps pass a photo URL. Tag and location taps pass a
 * location name, and location taps also pass coordinates and a distance.
 */
package com.vellefen.plus.ui;

import com.vellefen.plus.model.User;

import java.util.List;

public interface TimeLineClickCallBack {
    public void onAvatarClickCallBack(String userId);

    public void onUserNameClickCallBack(String userId);

    public void onWithUserClickCallBack(String userId);

    public void onWithUserMoreClickCallBack(List<User> users);

    public void onCommentClickCallBack(String noteId);

    public void onAllCommentClickCallBack(String noteId);

    public void onLikeClickCallBack(String noteId);

    public void onMoreClickCallBack(String noteId);

    public void onImageViewClickCallBack(String photoUrl);

    public void onTagsClickCallBack(String location_name);

    public void onLocationClickCallBack(String location_name, double latitude, double longitude, int distance);
}
