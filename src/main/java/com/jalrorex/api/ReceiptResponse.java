/*
 * Mutable result holder for a receipt request: it carries the fetched Receipt, its numeric id and
 * a QR-code link, along with an error type, a message and an optional NabException.
 */
package com.jalrorex.api;

import androidx.annotation.Nullable;

import com.jalrorex.api.model.Receipt;

public class ReceiptResponse {

	private String mErrorType;
	private String mErrorMessage;
	private NabException exception;
	private Receipt mReceipt;
	private String qrCodeLink;
	/**
	 * Primitive int, so it reads 0 until setReceiptId is called.
	 */
	private int mReceiptId;

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public String getErrorType() {
		return mErrorType;
	}

	/**
	 * May be null, so callers must check it before use.
	 */
	@Nullable
	public NabException getException() {
		return exception;
	}

	public String getQrCodeLink() {
		return qrCodeLink;
	}

	public Receipt getReceipt() {
		return mReceipt;
	}

	public int getReceiptId() {
		return mReceiptId;
	}

	public void setErrorMessage(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	public void setErrorType(String errorType) {
		mErrorType = errorType;
	}

	public void setException(@Nullable NabException exception) {
		this.exception = exception;
	}

	public void setQrCodeLink(String qrCodeLink) {
		this.qrCodeLink = qrCodeLink;
	}

	public void setReceipt(Receipt receipt) {
		mReceipt = receipt;
	}

	public void setReceiptId(int receiptId) {
		mReceiptId = receiptId;
	}
}
