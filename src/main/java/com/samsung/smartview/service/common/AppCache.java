/*
 * Holds flags and keyboard state written by socket-handling threads and read by listeners on the
 * main thread; each RestEmpService gets its own AppCache. Every field is volatile, so each read
 * sees the latest write, but updates across several fields are not atomic together.
 */
package com.samsung.smartview.service.common;

/**
 * API for caching on application layer.
 */
public class AppCache {

    private volatile boolean isRemoteReady;
    
    public boolean isRemoteReady() {
        return isRemoteReady;
    }
    
    public void setRemoteReady(boolean isRemoteReady) {
        this.isRemoteReady = isRemoteReady;
    }

    private volatile boolean waitForTermination;

    /**
     * One keyboard-state object serves for the life of this cache, and handlers update it in place
     * rather than replacing it.
     */
    private final CachedKeyboardParams keyBoardParams = new CachedKeyboardParams();

    public CachedKeyboardParams getCachedKeyBoardParams(){
    	return this.keyBoardParams;
    }
    
    public static class CachedKeyboardParams {
    	
    	/**
    	 * A keyboard sync sets this to the decoded text when a done key is present, or otherwise
    	 * to the raw data received.
    	 */
    	private volatile String keyString;
    	
    	public void setKeyString(String keyString) {
    		
    		this.keyString = keyString;
    	}
    	
    	public String getKeyString() {
    		return this.keyString;
    	}
    	
    	private volatile boolean isDoneKey;
    	
    	public boolean isDoneKey() {
    		return isDoneKey;
    	}
    	
    	public void setDoneKey(boolean isDoneKey) {
    		
    		this.isDoneKey = isDoneKey;
    	}
    	
    	
    	private volatile boolean isKeyBoardDisplayed;
    	
    	public boolean isKeyBoardDisplayed() {
    		return isKeyBoardDisplayed;
    	}
    	
    	public void setKeyBoardDisplayed(boolean isKeyBoardDisplayed) {
    		
    		this.isKeyBoardDisplayed = isKeyBoardDisplayed;
    	}
    }

    public boolean isWaitForTermination() {
        return waitForTermination;
    }
    
    public void setWaitForTermination(boolean waitForTermination) {
        this.waitForTermination = waitForTermination;
    }
}
