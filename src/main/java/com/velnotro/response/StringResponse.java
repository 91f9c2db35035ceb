/*
 * Adds one string data field to the base result.
 */
package com.velnotro.response;

public class StringResponse extends ApiResponse{
	public String data;
}
