package com.jalteren.sdk.datastream;

/**
 * Provide interface for data stream controller.
 */
public interface IDataStreamController {

    /**
     * Offers new item into the data stream queue.
     * @param item Item.
     */
    public void offer(DataStreamItem<?> item);
}
