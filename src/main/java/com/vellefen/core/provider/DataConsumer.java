/*
 * Callbacks a DataProvider uses to hand loaded data or an error message back to its consumer,
 * tagged with the kind of load that was asked for.
 */
package com.vellefen.core.provider;

public interface DataConsumer {
    enum LoadingType{
        RELOAD(0),
        LOAD_NEW(1),   //下拉，刷新最新的数据
        LOAD_MORE(2),  //上拉，刷新更多的数据
        LOAD_CACHE(3),
        RESET(4);
        /**
         * The numeric code of each constant matches its position in declaration order, from RELOAD
         * at 0 to RESET at 4.
         */
        public int type;
        LoadingType(int type){
            this.type = type;
        }
    }
    void didFinishedLoadingData(DataProvider handler, Object data, LoadingType type);

    void didLoadDataFail(DataProvider handler, String errorMessage, LoadingType type);
}
