/*
 * A read-only holder whose single field is filled from the feedback response; there is no setter.
 */
package com.selrevan.kaoyanword.model;

import java.io.Serializable;

/**
 * The backend's answer to a feedback post; result is "success" when kept.
 */
public class Reward implements Serializable {

	String result;

	public String getResult() {
		return result;
	}
}
