/*
 * Holds one queued JSON request: a target URL, its JSON body, a creation timestamp, an absolute
 * expiry time and a retry counter with a limit. Callers bump the counter after each attempt and
 * call isValid to decide whether the item is still worth sending. The serialization hooks pass
 * through to the default field encoding.
 */
package com.selrotor.core.io;

import com.selrotor.core.log.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class JsonRequestItem implements IRestrictedFolderItem {
    private String url;
    private String jsonData;
    private int numberOfRetries;
    
    private long timestamp;
    private long expiryTime;
    private int maxRetries;

    static {
        new Logger();
    }

    public JsonRequestItem(String url, String jsonData, long expiryTime){
        // The item's timestamp defaults to the moment it is created.
        this(url, jsonData, System.currentTimeMillis(), expiryTime);
    }

    public JsonRequestItem(String url, String jsonData, long timestamp, long expiryTime){
        // Without an explicit limit an item allows five attempts.
        this(url, jsonData, timestamp, expiryTime, 5);
    }

    public JsonRequestItem(String url, String jsonData, long timestamp, long expiryTime, int maxRetries){
        this.url = url;
        this.jsonData = jsonData;
        this.numberOfRetries = 0;

        this.timestamp = timestamp;
        this.expiryTime = expiryTime;
        this.maxRetries = maxRetries;
    }

    private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
        try {
            inputStream.defaultReadObject();
        } catch (IOException ex) {
            throw ex;
        } catch (ClassNotFoundException ex) {
            throw ex;
        }
    }

    private void writeObject(ObjectOutputStream outputStream) throws IOException {
        try {
            outputStream.defaultWriteObject();
        } catch (IOException e) {
            throw e;
        }
    }

    @Override
    public long getItemTimestamp() {
        return timestamp;
    }

	public String getJsonData(){
        return jsonData;
    }

    public int getNumberOfRetries(){
        return numberOfRetries;
    }

    public String getUrl(){
        return url;
    }

    public int increaseNumberOfRetries(){
        // Pre-increment, so the new count is returned: the first call yields 1.
        return ++numberOfRetries;
    }

    @Override
	public boolean isValid(){
        // expiryTime is an absolute time in epoch milliseconds, not a duration, and reaching it
        // exactly already counts as expired.
        boolean isExpired = this.expiryTime <= System.currentTimeMillis();
        // a non-positive maximum means retries are unlimited
        boolean isRetriesLeft = true;
        if (this.maxRetries > 0){
            // With maxRetries 5, after the fifth increment numberOfRetries is 5 and the item is no
            // longer valid.
            isRetriesLeft = !(this.maxRetries <= this.numberOfRetries);
        }
		return !isExpired && isRetriesLeft;
	}
}
