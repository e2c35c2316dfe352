package com.vellefen.core.provider;

import com.key.Constant;
import com.vellefen.plus.network.RequestManager;

/**
 * Loads pages of data for a DataConsumer. Subclasses fetch in doLoadNew / doLoadMore / loadCache
 * and report with loadFinished, whose code tells the consumer what happened:
 * 10000 cache loaded, 10001 newest page loaded, 10002 next page loaded, 10003 loading the newest
 * failed, 10004 loading the next page failed (or there is none: Constant.ERROR_NO_DATA), 10008 the
 * data changed in place.
 */
public abstract class DataProvider {

    private DataConsumer mConsumer;

    /**
     * True from the start of a load until loadFinished; a load asked for meanwhile is skipped.
     */
    public boolean isLoading = false;

    public boolean hasMore = true;

    /**
     * Set once the next page comes back empty; a new load of the newest page clears it.
     */
    public boolean isNoMoreData = false;

    protected DataProvider(DataConsumer consumer) {
        mConsumer = consumer;
    }

    public void loadNew() {
        if (!isLoading && checkArgs()) {
            isLoading = true;
            doLoadNew();
        }
    }

    public void loadMore() {
        if (!isLoading && checkArgs()) {
            isLoading = true;
            doLoadMore();
        }
    }

    /**
     * Subclasses read their cache here and report it with code 10000. One whose cache is empty may
     * report nothing (AtmeMsgTimelineProvider), so no load is marked as running.
     */
    public void loadCache() {
    }

    public void doLoadNew() {
    }

    public void doLoadMore() {
    }

    protected boolean checkArgs() {
        return true;
    }

    protected int getLoadCount() {
        return 20;
    }

    public String getRequestFilterTag() {
        return toString();
    }

    public String getCacheKey() {
        return null;
    }

    public void cancelRequest() {
        RequestManager.getRequestQueue().cancelAll(getRequestFilterTag());
    }

    public void reset() {
        isLoading = false;
        isNoMoreData = false;
        hasMore = true;
    }

    public DataConsumer getConsumer() {
        return mConsumer;
    }

    public void changeConsumer(DataConsumer consumer) {
        mConsumer = consumer;
    }

    public void clearConsumer() {
        cancelRequest();
        mConsumer = null;
    }

    protected void loadFinished(final Object data, final int code) {
        isLoading = false;
        if (code == 10001) {
            isNoMoreData = false;
        } else if (code == 10004 && Constant.ERROR_NO_DATA.equals(data)) {
            isNoMoreData = true;
        }
        UIRequestListener.runOnUi(new Runnable() {
            @Override
            public void run() {
                deliver(data, code);
            }
        });
    }

    private void deliver(Object data, int code) {
        DataConsumer consumer = mConsumer;
        if (consumer == null) {
            return;
        }
        switch (code) {
            case 10000:
                consumer.didFinishedLoadingData(this, data, DataConsumer.LoadingType.LOAD_CACHE);
                break;
            case 10001:
                consumer.didFinishedLoadingData(this, data, DataConsumer.LoadingType.LOAD_NEW);
                break;
            case 10002:
                consumer.didFinishedLoadingData(this, data, DataConsumer.LoadingType.LOAD_MORE);
                break;
            case 10003:
                consumer.didLoadDataFail(this, data == null ? null : String.valueOf(data), DataConsumer.LoadingType.LOAD_NEW);
                break;
            case 10004:
                consumer.didLoadDataFail(this, data == null ? null : String.valueOf(data), DataConsumer.LoadingType.LOAD_MORE);
                break;
            default:
                consumer.didFinishedLoadingData(this, data, DataConsumer.LoadingType.RESET);
                break;
        }
    }
}
