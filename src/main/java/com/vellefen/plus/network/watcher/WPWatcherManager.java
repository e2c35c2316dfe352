/*
 * Routes app-wide events by WatchKey: each key gets one WPObservable, created on first use, and
 * every notify method posts its payload to that key's observers. Listeners are registered against
 * an owner object, which records each (key, observer) pair so that removeListener can detach all
 * of that owner's observers at once. Both maps are static and concurrent and are shared by the
 * single eager instance. Observers must cast the update argument to the payload type their key
 * carries.
 */
package com.vellefen.plus.network.watcher;

import android.util.Pair;

import com.vellefen.core.utils.LogUtil;
import com.vellefen.plus.model.WPBoard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

public class WPWatcherManager {
    private static WPWatcherManager instance = new WPWatcherManager();

    public static WPWatcherManager getInstance() {
        return instance;
    }

    private static final Map<WatchKey, WPObservable> _observables = new ConcurrentHashMap<>();
    private static final Map<Object, List<Pair<WatchKey, Observer>>> _observers = new ConcurrentHashMap<>();

    private WPWatcherManager() {
    }

    /**
     * After the first call, this returns the same observable for a key every time, so adders and
     * notifiers meet at one instance.
     */
    public WPObservable getObservable(WatchKey key) {
        if (_observables.get(key) == null) {
            WPObservable observable = new WPObservable();
            _observables.put(key, observable);
        }
        return _observables.get(key);
    }

    /**
     * 增加一个监听器
     *
     * @param ref 监听器注册的对象
     * @param observer 监听器对象
     * @param key 监听器可以处理的消息
     */
    public void addListener(Object ref, Observer observer, WatchKey key) {
        // The owner object stays a key in this map, holding its observers, until removeListener is
        // called with it.
        if (!_observers.containsKey(ref)) {
            _observers.put(ref, new ArrayList<Pair<WatchKey, Observer>>());
        }
        _observers.get(ref).add(new Pair<>(key, observer));
        // java.util.Observable ignores an observer it already holds, but the pair is still
        // recorded again for this owner.
        getObservable(key).addObserver(observer);
    }

    /**
     * 删除这个对象所有的监听器
     *
     * @param ref 监听器注册的对象
     */
    public void removeListener(Object ref) {
        if (_observers.containsKey(ref)) {
            LogUtil.d(ref + "清理观察者");
            List<Pair<WatchKey, Observer>> pairList = _observers.get(ref);
            // Deleting by key and observer also detaches that observer if another owner registered
            // it under the same key, since the observable keeps only one entry for it.
            for (Pair<WatchKey,Observer> pair : pairList){
                getObservable(pair.first).deleteObserver(pair.second);
            }
            _observers.remove(ref);
        }
    }

    //--------BindBoard 相关-----------
    public void bindBoardEvent(String note, WPBoard boardId) {
        LogUtil.d("发送绑定专辑消息");
        // The payload is a Pair of the note string and the WPBoard.
        getObservable(WatchKey.bindBoard).notifyDataChange(new Pair<>(note, boardId));
    }

    public void addBindBoardWatcher(Object ref, Observer observer) {
        addListener(ref, observer, WatchKey.bindBoard);
    }

    public void unBindBoardEvent(String noteId) {
        LogUtil.d("发送解绑专辑消息");
        getObservable(WatchKey.unbindBoard).notifyDataChange(noteId);
    }

    public void addUnBindBoardListener(Object ref, Observer observer) {
        addListener(ref, observer, WatchKey.unbindBoard);
    }

    public void nofityNoteDelete(String noteId) {
        LogUtil.d("发送note删除消息");
        getObservable(WatchKey.noteDelete).notifyDataChange(noteId);
    }

    public void addNoteDeleteWatcher(Object ref, Observer observer) {
        addListener(ref, observer, WatchKey.noteDelete);
    }

    public void notifyBoardDelete(String boardId) {
        LogUtil.d("发送board删除消息");
        getObservable(WatchKey.boardDelete).notifyDataChange(boardId);
    }

    public void addBoardDeleteWatcher(Object ref, Observer observer) {
        addListener(ref, observer, WatchKey.boardDelete);
    }

    public void notifyBoardUpdate(String boardId, String boardName, String categoryId) {
        LogUtil.d("发送专辑更新消息");
        // The payload is a three-element String array ordered as board id, name, category id.
        getObservable(WatchKey.updateBoard).notifyDataChange(new String[]{
                boardId, boardName, categoryId
        });
    }

    public void addBoardUpdateWatcher(Object ref, Observer observer) {
        addListener(ref, observer, WatchKey.updateBoard);
    }


    public void addBoardUnSubscribe(Object ref, Observer observer) {
        addListener(ref, observer, WatchKey.unSubscribeBoard);
    }

    public void notifyBoardUnSubscribe(String boardId) {
        LogUtil.d("专辑解除订阅通知");
        getObservable(WatchKey.unSubscribeBoard).notifyDataChange(boardId);
    }

    public void addBoardSubscribe(Object ref, Observer observer) {
        addListener(ref, observer, WatchKey.subscribeBoard);
    }

    public void notifyBoardSubscribe(String boardId) {
        LogUtil.d("专辑订阅通知");
        getObservable(WatchKey.subscribeBoard).notifyDataChange(boardId);
    }

    public void addWeixinAuthWatcher(Object ref, Observer observer) {
        addListener(ref, observer, WatchKey.weixinAuth);
    }

    public void notifyWeixinAuth(String code) {
        getObservable(WatchKey.weixinAuth).notifyDataChange(code);
    }

    /**
     * Each constant names one event channel, and each channel carries the payload type set by its
     * notify method.
     */
    public enum WatchKey {
        bindBoard,
        unbindBoard,
        boardDelete,
        noteDelete,
        updateBoard,
        unSubscribeBoard,
        subscribeBoard,
        weixinAuth
    }
}
