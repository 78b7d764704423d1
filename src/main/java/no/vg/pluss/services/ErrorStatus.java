package no.vg.pluss.services;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the server's error body, e.g. {"errorCode":"158","errorMessage":"..."}.
 */
public class ErrorStatus {

    /**
     * Gson fills only keys present in the body, so a missing one leaves its field null.
     */
    @SerializedName("errorCode")
    private String errorCode;
    @SerializedName("errorMessage")
    private String errorMessage;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
