/*
 * Base result plus three text fields that start as empty strings.
 */
package com.velnotro.response;

public class TextResponse extends ApiResponse{
	public String text = "";
	public String extra = "";
	public String detail = "";
}
