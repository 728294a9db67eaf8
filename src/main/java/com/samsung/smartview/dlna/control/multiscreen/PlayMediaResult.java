package com.samsung.smartview.dlna.control.multiscreen;

/**
 * The Class is used to return result of PlayMedia Action.
 * <p/>
 * Contains action response and, if any error occurred, its code and text.
 */
public class PlayMediaResult {
    /**
     * Error code stays 0 and error text stays null until set; 0 equals
     * UPnPActionException.ACTION_ERROR_UNKNOWN.
     */
    private boolean isSuccess;
    private int actionErrorCode;
    private String actionErrorText;

    /**
     * Initialize object with action result.
     *
     * @param isSuccess containing returned value for action response.
     */
    public PlayMediaResult(boolean isSuccess) {
        super();
        this.isSuccess = isSuccess;
    }

    /**
     * @param isSuccess Set PlayMediaAction result.
     */
    public void setSuccess(boolean isSuccess) {
        // Changing the flag leaves any error code and text as they were.
        this.isSuccess = isSuccess;
    }

    /**
     * @return Return PlayMediaAction result.
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Return code describing error.
     *
     * @return error code
     */
    public int getActionErrorCode() {
        return actionErrorCode;
    }

    /**
     * Set error code for unsuccessful PlayMedia action.
     *
     * @param actionErrorCode error code
     * @return this
     */
    public PlayMediaResult setActionErrorCode(int actionErrorCode) {
        // Returns this, so the code and text setters can be chained after the constructor.
        this.actionErrorCode = actionErrorCode;
        return this;
    }

    /**
     * @return textual error description of unsuccessful PlayMedia action.
     */
    public String getActionErrorText() {
        return actionErrorText;
    }

    /**
     * Set textual description of error for unsuccessful PlayMedia action.
     *
     * @param actionErrorText error description
     * @return this
     */
    public PlayMediaResult setActionErrorText(String actionErrorText) {
        this.actionErrorText = actionErrorText;
        return this;
    }

    @Override
    public String toString() {
        return "PlayMediaResult{" +
                "isSuccess=" + isSuccess +
                ", actionErrorCode=" + actionErrorCode +
                '}';
    }
}
